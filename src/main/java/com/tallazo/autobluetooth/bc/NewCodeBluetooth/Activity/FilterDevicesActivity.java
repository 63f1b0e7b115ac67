/*
 * Shows one checkbox per device group, pre-checks them from ScanDeviceActivity.filterList, and
 * saves the checked group labels as a JSON array under "filterList" in the "preference" store
 * before reopening ScanDeviceActivity. The labels are the same string resources the device lists
 * use as group names, so entries match only by exact text. An interstitial ad is prepared in
 * onCreate. Back navigation and the ad's success callback both finish this screen.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.Gson;
import com.tallazo.autobluetooth.bc.AdNetworkClass;
import com.tallazo.autobluetooth.bc.MyInterstitialAdsManager;
import com.tallazo.autobluetooth.bc.R;
import com.tallazo.autobluetooth.bc.eu_consent_Helper;

import java.util.ArrayList;

public class FilterDevicesActivity extends AppCompatActivity {
    CheckBox cbComputer, cbPhones, cbHealth, cbWearable, cbAudioVideo, cbPeripheral, cbNetworking, cbUnknown;
    AppCompatButton apply_filter;
    ImageView back;
    SharedPreferences preferences;
    Context context, context1;
    ArrayList<String> arrayList;
    /**
     * Set once in onCreate by LoadInterstitialAd and kept for the life of the activity.
     */
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_devices);
        context = this;
        preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        // The manager is built before the views are bound. From here on it is non-null, so
        // onBackPressed always takes its ad branch.
        LoadInterstitialAd();
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cbComputer = findViewById(R.id.cbComputer);
        cbPhones = findViewById(R.id.cbPhones);
        cbHealth = findViewById(R.id.cbHealth);
        cbWearable = findViewById(R.id.cbWearable);
        cbAudioVideo = findViewById(R.id.cbAudioVideo);
        cbPeripheral = findViewById(R.id.cbPeripheral);
        cbNetworking = findViewById(R.id.cbNetworking);
        cbUnknown = findViewById(R.id.cbUnknown);
        apply_filter = findViewById(R.id.apply_filter);

        // Each stored entry is trimmed and compared with every group label. An entry that matches
        // none is ignored, and a duplicate just checks the same box again.
        if (ScanDeviceActivity.filterList != null) {
            if (ScanDeviceActivity.filterList.size() > 0) {
                for (int j = 0; j < ScanDeviceActivity.filterList.size(); j++) {
                    if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.computer_group))) {
                        cbComputer.setChecked(true);
                    } else if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.phone_group))) {
                        cbPhones.setChecked(true);
                    } else if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.health_group))) {
                        cbHealth.setChecked(true);
                    } else if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.wearable_group))) {
                        cbWearable.setChecked(true);
                    } else if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.audio_video_group))) {
                        cbAudioVideo.setChecked(true);
                    } else if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.peripheral_group))) {
                        cbPeripheral.setChecked(true);
                    } else if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.networking_group))) {
                        cbNetworking.setChecked(true);
                    } else if (ScanDeviceActivity.filterList.get(j).trim().equals(getString(R.string.device_details_unknown))) {
                        cbUnknown.setChecked(true);
                    }
                }
            }
        }
        apply_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list is built on each tap, with labels added in the fixed checkbox
                // order. For example, checking Phones and Unknown stores a two-element array with
                // the phone label first. With nothing checked, an empty array is saved.
                arrayList = new ArrayList<>();
                if (cbComputer.isChecked()) {
                    arrayList.add(getString(R.string.computer_group));
                }
                if (cbPhones.isChecked()) {
                    arrayList.add(getString(R.string.phone_group));
                }
                if (cbHealth.isChecked()) {
                    arrayList.add(getString(R.string.health_group));
                }
                if (cbWearable.isChecked()) {
                    arrayList.add(getString(R.string.wearable_group));
                }
                if (cbAudioVideo.isChecked()) {
                    arrayList.add(getString(R.string.audio_video_group));
                }
                if (cbPeripheral.isChecked()) {
                    arrayList.add(getString(R.string.peripheral_group));
                }
                if (cbNetworking.isChecked()) {
                    arrayList.add(getString(R.string.networking_group));
                }
                if (cbUnknown.isChecked()) {
                    arrayList.add(getString(R.string.device_details_unknown));
                }
                Gson gson = new Gson();
                // Gson writes the list as a JSON array of strings, so whoever reads this key must
                // parse it back into a string list.
                String toJson = gson.toJson(arrayList);
                preferences.edit().putString("filterList", toJson).apply();
                // The scan screen is started anew and this screen is finished, rather than
                // returning a result to a caller.
                Intent intent = new Intent(FilterDevicesActivity.this, ScanDeviceActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Same navigation as the apply button, but nothing is saved.
     */
    public void back() {
        Intent intent = new Intent(context, ScanDeviceActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, ScanDeviceActivity.class);
        startActivity(i);
        finish();
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            Intent intent = new Intent(this, ScanDeviceActivity.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void AdMobConsent() {

        LoadBannerAd();

    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // The anonymous subclass supplies the callbacks: success runs BackScreen, and failure does
        // nothing.
        interstitialAdManager = new MyInterstitialAdsManager(this, eu_consent_Helper.admob_interstial_ad_id_autoconnect) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    private void BackScreen() {
        // Sets the shared open-ad flag in eu_consent_Helper before finishing with no transition
        // animation.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
