/*
 * Shows a settings screen with one checkbox for an overlay option, stored through Pref under
 * "overlayswitch". Turning the box on first checks the permission to draw over other apps. Without
 * that permission, the box is reset and the system permission screen opens with request code 101,
 * and onActivityResult turns the option on if the user grants it. The screen also reads three int
 * settings from the "preference" file and shows a native ad that is paused and destroyed along
 * with the activity.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.tallazo.autobluetooth.bc.AdNetworkClass;
import com.tallazo.autobluetooth.bc.Pref;
import com.tallazo.autobluetooth.bc.R;

public class SettingActivity extends AppCompatActivity {
    LinearLayout retry_count_linearLayout;
    ImageView back;
    CheckBox swDeviceDetails;
    Context context;
    boolean flag1, flag2, flag3, deviceDetailFlag;
    SharedPreferences preferences;
    TextView tvRetryCount;
    /**
     * These three values are read with a default of 1 when they are missing.
     */
    int retryCountStr;
    int retryAfterStr;
    int deviceTimeoutStr;
    Pref pref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;

        pref=new Pref();
        preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        swDeviceDetails = findViewById(R.id.swDeviceDetails);
        // The stored state is applied before the listener is attached at the later step, so this
        // initial setChecked does not write the value back.
        boolean value = Pref.getBooleanValue_overlay(this,"overlayswitch");


        if (value) {
            swDeviceDetails.setChecked(true);
        }else {
            swDeviceDetails.setChecked(false);
        }
        Log.d("checkvalue:", ""+Pref.getBooleanValue_overlay(this,"overlayswitch"));

        retryCountStr = preferences.getInt("retryCount", 1);
        retryAfterStr = preferences.getInt("retryAfterPos", 1);
        deviceTimeoutStr = preferences.getInt("deviceTimeoutPos", 1);



        swDeviceDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if (isChecked){
                   if(!Settings.canDrawOverlays(context)){
                       // Unchecking the box here calls the listener again with false, which saves
                       // false. As a result, a tap without permission leaves the option stored as
                       // off while the permission screen opens.
                       swDeviceDetails.setChecked(false);
                       Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                       intent.setData(Uri.parse("package:"+getPackageName()));
                       startActivityForResult(intent,101);
                   }else {
                       // The box is already checked, so this call triggers no second listener
                       // call. Only the save below runs.
                       swDeviceDetails.setChecked(true);
                      pref.setBooleanValue_overaly(SettingActivity.this,"overlayswitch",true);
                   }

               }else {
                   swDeviceDetails.setChecked(false);
                   pref.setBooleanValue_overaly(SettingActivity.this,"overlayswitch",false);
               }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When permission was granted, checking the box fires the listener with true, which now
        // passes the permission check and saves true. The next line saves true again. A denial
        // leaves the box off.
        if (requestCode == 101){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    swDeviceDetails.setChecked(true);
                    pref.setBooleanValue_overaly(SettingActivity.this,"overlayswitch",true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadNativeAd();
    }

    private void LoadNativeAd() {
        RelativeLayout smallnative_adcontainer = findViewById(R.id.ad_layout);
        // Inflates a new native ad view on every resume and hands it to AdNetworkClass together
        // with the two containers.
        AdNetworkClass.ShowNativeAd(this, findViewById(R.id.native_ad_layout), smallnative_adcontainer, (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null));
    }
    /**
     * Pauses the native ad while the screen is hidden. onDestroy then releases it through
     * AdNetworkClass.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AdNetworkClass.PauseNativeAd();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNetworkClass.DestroyNativeAd();
    }
}
