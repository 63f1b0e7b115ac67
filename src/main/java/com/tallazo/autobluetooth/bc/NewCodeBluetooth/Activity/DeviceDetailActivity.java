/*
 * Shows one Bluetooth device, taken from the "name", "address" and "type" intent extras, and lets
 * the user pair or unpair it. The starting bond state comes from searching the adapter's bonded
 * set. A click calls createBond or removeBond through reflection, and the result arrives later
 * through mPairReceiver, which updates the labels and refreshes pairedDevices. The receiver lives
 * from onCreate to onDestroy. A native ad loads on every resume, and a back press shows an
 * interstitial whose success callback finishes the screen.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.tallazo.autobluetooth.bc.AdNetworkClass;
import com.tallazo.autobluetooth.bc.MyInterstitialAdsManager;
import com.tallazo.autobluetooth.bc.R;
import com.tallazo.autobluetooth.bc.eu_consent_Helper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class DeviceDetailActivity extends AppCompatActivity {
    TextView detail_tvDeviceName, detail_tvDeviceAddress, detail_tvDeviceType, detail_tvBondState;
    AppCompatButton btn_PairUnpairDevice;
    Context context;
    Context context1;
    String name, address, type;
    BluetoothDevice device;
    BluetoothAdapter adapter;
    /**
     * Snapshot of bonded devices that the click handler reads to choose pair or unpair, so it has
     * to be refreshed after each finished bond change.
     */
    Set<BluetoothDevice> pairedDevices;
    Resources resourcesLang;
    SharedPreferences preferences;
    Dialog dialog2;
    /**
     * True when the device's address was found in the bonded set at creation.
     */
    boolean flag;
    ImageView back;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        context = this;

        back = findViewById(R.id.back);
        detail_tvDeviceName = findViewById(R.id.detail_tvDeviceName);
        detail_tvDeviceAddress = findViewById(R.id.detail_tvDeviceAddress);
        detail_tvBondState = findViewById(R.id.detail_tvBondState);
        detail_tvDeviceType = findViewById(R.id.detail_tvDeviceType);
        btn_PairUnpairDevice = findViewById(R.id.btn_PairUnpairDevice);

        LoadInterstitialAd();

        adapter = BluetoothAdapter.getDefaultAdapter();
        preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);

        dialog2 = new Dialog(context);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        type = intent.getStringExtra("type");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Requires the "address" extra to be a valid Bluetooth hardware address, because the
        // framework rejects malformed ones.
        device = adapter.getRemoteDevice(address);

        // A device with no name shows the localized unknown-device text instead of an empty label.
        if (name == null) {
            detail_tvDeviceName.setText(getResources().getString(R.string.device_details_unknown));

        } else {
            detail_tvDeviceName.setText(name);
        }
        detail_tvDeviceAddress.setText(address);
        detail_tvDeviceType.setText(type);

        flag = false;
        pairedDevices = adapter.getBondedDevices();
        for (BluetoothDevice pr : pairedDevices) {
            // Exact, case-sensitive comparison of the trimmed bonded address with the extra, so
            // for example "AA:BB:CC:DD:EE:FF" does not match "aa:bb:cc:dd:ee:ff".
            if (pr.getAddress().trim().equals(address)) {
                flag = true;
                break;
            }
        }
        // The button names the action a click will take: "Unpair" when bonded, "Paired" (a pair
        // request) otherwise.
        if (flag) {
            btn_PairUnpairDevice.setText("Unpair");
            detail_tvBondState.setText("Paired");
        } else {
            btn_PairUnpairDevice.setText("Paired");
            detail_tvBondState.setText("Unpaired");
        }

        // Registered before the click handler can start a bond change so the result is seen, and
        // unregistered in onDestroy.
        context.registerReceiver(mPairReceiver, new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));

        btn_PairUnpairDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device = adapter.getRemoteDevice(address);

                // The choice depends on pairedDevices, which the receiver reloads after each
                // finished transition, so after a successful pair the next click unpairs.
                boolean isFoundPaired = false;
                for (BluetoothDevice pr : pairedDevices) {
                    isFoundPaired = pr.getAddress().equals(address);
                    if (isFoundPaired) {
                        break;
                    }
                }

                if (isFoundPaired) {
                    unpairDevice(device);
                } else {
                    pairDevice(device);
                }
            }
        });
    }

    /**
     * Handles only bond changes for this screen's address and acts on three transitions: BONDING
     * to BONDED, BONDED to NONE, and BONDING to NONE. Others, such as NONE to BONDING, leave the
     * screen unchanged until the change completes. A missing state extra reads as ERROR, which
     * matches no branch.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = -1;
            int prevState = -1;
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && address.equals(device.getAddress())) {
                state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    Toast.makeText(context,
                            "Paired", Toast.LENGTH_SHORT).show();
                    btn_PairUnpairDevice.setText("Unpair");
                    detail_tvBondState.setText("Paired");
                    dialog2.dismiss();
                    // Reloaded so the click handler now finds the device and offers unpair.
                    pairedDevices = adapter.getBondedDevices();
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    Toast.makeText(context,
                            "Unpaired", Toast.LENGTH_SHORT).show();
                    btn_PairUnpairDevice.setText("Paired");
                    detail_tvBondState.setText("Unpaired");
                    dialog2.dismiss();
                    pairedDevices = adapter.getBondedDevices();
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    // Pairing failed or was cancelled: close the transparent activity if it is on top
                    dialog2.dismiss();
                    // getRunningTasks(1) returns at most the frontmost task. Its top activity is
                    // compared by class name, so the static TrasparentActivity instance is
                    // finished only when it is showing.
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    if (!taskInfo.isEmpty()) {
                        ComponentName topActivity = taskInfo.get(0).topActivity;
                        if (topActivity.getClassName().equals(TrasparentActivity.class.getName())) {
                            TrasparentActivity.trasparent.finish();
                        }
                    }
                }
            }
        }
    };

    // Calls the hidden BluetoothDevice.createBond() via reflection
    public void pairDevice(BluetoothDevice device){
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Calls the hidden BluetoothDevice.removeBond() via reflection
    public void unpairDevice(BluetoothDevice device){
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the native ad is requested again each time the screen returns
        // to the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadNativeAd();
    }

    private void LoadNativeAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        FrameLayout fl_adplaceholder = this.findViewById(R.id.native_ad_layout);
        // A new NativeAdView is inflated for each load and handed to AdNetworkClass together with
        // its placeholder and container.
        NativeAdView native_ad_view = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);

        AdNetworkClass.ShowNativeAd(DeviceDetailActivity.this, fl_adplaceholder, ad_layout, native_ad_view);
    }

    private void LoadInterstitialAd() {
        // Created in onCreate, so onBackPressed normally finds it. Only a successful interstitial
        // triggers BackScreen here, and the failure callback does nothing.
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

    @Override
    protected void onPause() {
        super.onPause();

        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver stops getting bond broadcasts once
        // the screen is gone.
        unregisterReceiver(mPairReceiver);

        AdNetworkClass.DestroyNativeAd();
    }

    @Override
    public void onBackPressed() {
        if(interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(DeviceDetailActivity.this);
        } else {
            BackScreen();
        }

        // Runs whatever the interstitial does, so a back press always finishes this activity, with
        // 0,0 turning off the exit animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared open-ad flag again on leaving, the same flag PrivacyPolicyActivity
        // clears while it is open.
        eu_consent_Helper.is_show_open_ad = true;

        finish();
        overridePendingTransition(0, 0);
    }
}
