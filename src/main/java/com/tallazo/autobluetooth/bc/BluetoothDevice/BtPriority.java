/*
 * Screen that lists the phone's bonded Bluetooth devices and shows a banner ad. onCreate first
 * fills static fields of PriorityService, starts that service and registers a broadcast receiver.
 * It then builds one Blutooth model per bonded device into the shared PriorityService.mBTArrayData
 * list, which feeds a Bluetooth_Adapter. onResume copies stored ad settings into eu_consent_Helper
 * statics, and AdMobConsent then picks whether LoadAd fills the ad layout or Hide_Ad_Layout
 * removes it. onDestroy unregisters the receiver that onCreate registered.
 */
package com.tallazo.autobluetooth.bc.BluetoothDevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.tallazo.autobluetooth.bc.R;
import com.tallazo.autobluetooth.bc.eu_consent_Class;
import com.tallazo.autobluetooth.bc.eu_consent_Helper;

public class BtPriority extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * The list of this instance.
     */
    public RecyclerView devices_list_view;

    ImageView back;
    DBHelper db;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    myreceiver receiver;
    Button btnpair;

    /**
     * LoadAd builds only one of adView and adManagerAdView per call, chosen by
     * eu_consent_Helper.ad_type "1" or "2", each with its matching request field below.
     */
    AdView adView;
    RelativeLayout rel_ad_layout;
    // view admanager
    AdManagerAdView adManagerAdView;

    AdManagerAdRequest banner_manager_request;

    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_priority);
        db = new DBHelper(this);
        devices_list_view = findViewById(R.id.deviceList);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();


            }
        });
        // These static assignments must come before listPairedDevices, which clears this adapter
        // and reads mBTAdapter.
        PriorityService.mBTArrayAdapter = new ArrayAdapter<>(BtPriority.this, android.R.layout.simple_list_item_1);
        PriorityService.mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        Intent serviceIntent = new Intent(this, PriorityService.class);
        // Starting a service that is already running creates no second instance; it only delivers
        // another start request, so reopening the screen keeps the one polling loop of
        // PriorityService.
        startService(serviceIntent);
        IntentFilter filter1 = new IntentFilter();

        filter1.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter1.addAction(BluetoothDevice.ACTION_FOUND);


        receiver = new myreceiver();
        // Registration here is paired with unregisterReceiver in onDestroy; dropping either half
        // leaves the receiver registered past the activity's life.
        registerReceiver(receiver, filter1);
        listPairedDevices();



    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Rebuilds the on-screen list from the bonded device set; both shared lists are cleared first,
     * so repeated calls do not stack duplicates.
     */
    private void listPairedDevices() {
        PriorityService.mBTArrayAdapter.clear();
        PriorityService.mBTArrayData.clear();
        // Without BLUETOOTH_CONNECT the bonded set is not read, and mPairedDevices keeps whatever
        // it last held, from an earlier call or from PriorityService; if nothing has set it yet it
        // is null, and the loop below throws into the catch, which only logs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Security exception");
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            PriorityService.mPairedDevices = PriorityService.mBTAdapter.getBondedDevices();
        }
        Log.d("ceddd:", "" + PriorityService.mPairedDevices);

        // With Bluetooth off nothing is added to the cleared lists, and only the toast appears.
        if (PriorityService.mBTAdapter.isEnabled()) {
            try {
                for (BluetoothDevice device : PriorityService.mPairedDevices) {

                    Blutooth model = new Blutooth();
                    model.setName(device.getName());
                    model.setDevice_type(String.valueOf(device.getType()));
                    model.setAddress(device.getAddress());
                    // mBTArrayData is a static list shared with the service; it is cleared above
                    // with the string adapter.
                    PriorityService.mBTArrayData.add(model);
                    // A layout manager and a fresh Bluetooth_Adapter are set on every pass, each
                    // over the same shared list, so the one set after the final pass covers every
                    // device added.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    devices_list_view.setLayoutManager(linearLayoutManager);

                    Bluetooth_Adapter adapter = new Bluetooth_Adapter(this, PriorityService.mBTArrayData, db);

                    devices_list_view.setAdapter(adapter);
                }
            } catch (Exception e) {
                Log.d("ShowAlllEX:", "" + e);
            }
        } else {
            Toast.makeText(this, "Turn On Bluetooth First", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onBackPressed() {
        // super runs first, which finishes the activity by default; then "checktouch" is stored as
        // "no" in the private "mypref" file, and apply writes it asynchronously.
        super.onBackPressed();
        SharedPreferences sharedPreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("checktouch", "no");
        editor.apply();

    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Each ad id and setting is reread from FastSave on every resume; a missing key gives
            // an empty string, and an empty ad_type later makes LoadAd build nothing.
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "");
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "");
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "");
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "");
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code, "");
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "");
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "");
            // onResume already runs on the UI thread, so runOnUiThread runs AdMobConsent at once
            // rather than queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            // Any exception, including one from AdMobConsent since it runs synchronously here, is
            // discarded, so no ad decision is made on that resume.
            e.toString();

        }
    }
    /**
     * Ads load only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; an EEA user also needs ADS_CONSENT_SET. Example:
     * EEA_USER true with ADS_CONSENT_SET false matches no branch, so the layout keeps its current
     * state. Every other failed check hides it.
     */
    private void AdMobConsent() {
        // decide whether to load or hide the banner based on stored consent flags
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(BtPriority.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    //check if user consent set or not
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        //check user is from google play list or not
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

                            //load ads
                            LoadAd();
                        } else {
                            //hide ads
                            Hide_Ad_Layout();

                        }
                    }
                } else {
                    //check user is from google play list or not
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

                        //load ads
                        LoadAd();

                    } else {
                        //hide ads
                        Hide_Ad_Layout();

                    }

                }
            } else {

                //hide ads
                Hide_Ad_Layout();

            }
        } else {

            //hide ads
            Hide_Ad_Layout();

        }
    }
    /**
     * GONE removes the layout together with its space; nothing in this class sets it visible
     * again.
     */
    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * "1" builds an AdRequest and an AdView, "2" an AdManagerAdRequest and an AdManagerAdView,
     * both with the same banner unit id; any other ad_type, including the empty default, builds
     * nothing and leaves the layout as it is.
     */
    private void LoadAd() {
        try {
            //show non personalized ads when that setting is stored

            Bundle extras = new Bundle();
            // "npa" set to "1" is the extra the AdMob adapter reads to request non-personalized
            // ads; this bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    //admob default
                    banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    //admanager default
                    banner_manager_request = (AdManagerAdRequest) new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }
            } else if (eu_consent_Helper.ad_type.equals("1")) {
                //admob default
                banner_adRequest = new AdRequest.Builder().build();
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                //admanager default
                banner_manager_request = new AdManagerAdRequest.Builder().build();

            }
            // admob ad
            if (eu_consent_Helper.ad_type.equals("1")) {
                adView = new AdView(this);
                AdSize adSize = getAdSize();
                //setup the ad size
                adView.setAdSize(adSize);
                //setup ad unit id
                adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
                //load the ad
                adView.loadAd(banner_adRequest);
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                rel_ad_layout = findViewById(R.id.ad_layout);
                // Clearing first keeps exactly one banner in the layout when onResume runs again.
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adView, adParams);

            } else if (eu_consent_Helper.ad_type.equals("2")) {
                //admanager ad
                adManagerAdView = new AdManagerAdView(this);
                AdSize adSize = getAdSize();
                //setup the ad size
                adManagerAdView.setAdSize(adSize);

                //setup id
                adManagerAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);

                adManagerAdView.loadAd(banner_manager_request);

                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adManagerAdView, adParams);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the adaptive
     * banner call takes. Example: 1080 px at density 2.625 gives 411.4, truncated to 411, and the
     * returned size is the anchored banner for 411 dp in the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the receiver is released; the service started in onCreate keeps running after the
        // screen closes.
        unregisterReceiver(receiver);
    }



}
