/*
 * Lists the phone's bonded Bluetooth devices, labels each with a group name taken from its device
 * class, and lets a tap either remove the bond or start an A2DP connection. onResume rebuilds the
 * list through getData, which also registers a receiver that onPause unregisters. The receiver
 * refreshes the bonded set after bond changes and relabels the last tapped row when a link comes
 * up. Taps on unconnected audio/video or wearable devices pass through a retry limit. That limit
 * is kept partly in the field numberofAttempt and partly in the "preference" store (keys
 * attemptDevice, retryTime, retryCount, retryAfter), whose attemptDevice entry onDestroy
 * overwrites.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.AdNetworkClass;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters.DeviceListAdapter;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DeviceListActivity extends AppCompatActivity {
    RecyclerView rv_devicelist;
    Context context, context1;
    ImageView back;
    SharedPreferences preferences;
    ArrayList<BluetoothModel> arrayList;
    DeviceListAdapter deviceListAdapter;
    /**
     * Row of the most recent tap. The receiver writes the connection label into it, so it is null
     * until the first tap.
     */
    DeviceListAdapter.ViewHolder holder;
    Dialog dialog;
    BluetoothAdapter adapter;
    /**
     * Bonded set read in getData and replaced by the receiver after bond changes. The click
     * handler searches it by address.
     */
    Set<BluetoothDevice> pairedDevices;
    /**
     * Device matched by a tap's address lookup; it keeps its value between taps.
     */
    BluetoothDevice result;
    /**
     * Group label of the device being handled in getData's loop, overwritten on each iteration.
     */
    String type;
    LinearLayout no_device_list_layout;
    /**
     * Taps counted toward retryCount for the device stored under attemptDevice. It lives only in
     * this instance and starts at 0, unlike the stored address, which persists.
     */
    int numberofAttempt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        context = this;
        dialog = new Dialog(context);
        // Same private preference store that the filter screen writes to; this screen keeps its
        // retry state there.
        preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        back = findViewById(R.id.back);
        rv_devicelist = findViewById(R.id.rv_devicelist);
        no_device_list_layout = findViewById(R.id.no_device_list_layout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rv_devicelist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    /**
     * Rebuilds the row list from the bonded devices on every call, so the rows show bonds as of
     * the last resume.
     */
    public void getData() {
        arrayList = new ArrayList<>();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Only bonded devices are read, so nearby unpaired devices never appear in this list.
        pairedDevices = adapter.getBondedDevices();
        for (BluetoothDevice d : pairedDevices) {
            BluetoothClass bluetoothClass = d.getBluetoothClass();
            // Each branch compares the full device class (major plus minor bits) with the listed
            // constants. A car audio unit therefore gets the audio/video label and a smartphone
            // the phone label. A class no branch names, such as a keyboard or any peripheral or
            // networking class, falls through to the unknown label.
            if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VCR
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR) {
                type = getString(R.string.audio_video_group);
            } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_SERVER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_WEARABLE) {
                type = getString(R.string.computer_group);
            } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_ISDN
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_SMART
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED) {
                type = getString(R.string.phone_group);
            } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_GLASSES
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_HELMET
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_JACKET
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_PAGER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_UNCATEGORIZED
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                type = getString(R.string.wearable_group);
            } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_BLOOD_PRESSURE
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_DATA_DISPLAY
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_GLUCOSE
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_PULSE_RATE
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_THERMOMETER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_UNCATEGORIZED
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_PULSE_OXIMETER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_WEIGHING) {
                type = getString(R.string.health_group);
            } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_CONTROLLER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_GAME
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_VEHICLE
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_UNCATEGORIZED
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_ROBOT) {
                type = getString(R.string.toy_group);
            } else {
                type = getString(R.string.device_details_unknown);
            }
            // Name, address, bond state and label are copied into the model. This list is handed
            // to the adapter, and the click handler later removes rows from it by position.
            arrayList.add(new BluetoothModel(d.getName(), d.getAddress(), d.getBondState(), type));
        }
        if (arrayList == null) {
            rv_devicelist.setVisibility(View.GONE);
            no_device_list_layout.setVisibility(View.VISIBLE);
        } else {
            // With no bonded devices the empty-state layout is shown instead of the list, and no
            // adapter is created.
            if (arrayList.size() != 0) {
                rv_devicelist.setVisibility(View.VISIBLE);
                no_device_list_layout.setVisibility(View.GONE);
                // The listener receives only strings from the row, plus the row's view holder,
                // which the receiver later uses.
                deviceListAdapter = new DeviceListAdapter(context, arrayList, new DeviceListAdapter.DeviceListListener() {
                    @Override
                    public void onClick(String devicename, String address, String type, DeviceListAdapter.ViewHolder viewHolder) {
                        holder = viewHolder;
                        // Finds the live BluetoothDevice by trimmed address, because the row
                        // carries only text.
                        for (BluetoothDevice b : pairedDevices) {
                            if (address.trim().equals(b.getAddress().trim())) {
                                result = b;
                                break;
                            }
                        }
                        if (result != null) {
                            if (result.getAddress().trim().equals(address)) {
                                // isConnected throws IllegalStateException when the hidden method
                                // can't be reached, and that exception ends this tap.
                                if (isConnected(result)) {
                                    // Tapping a device that is already connected removes its bond
                                    // and drops its row. notifyDataSetChanged redraws the whole
                                    // list rather than animating a single removal.
                                    unpairDevice(result);
                                    arrayList.remove(viewHolder.getAdapterPosition());
                                    deviceListAdapter.notifyDataSetChanged();
                                } else {
                                    // Only audio/video and wearable devices get a connect attempt.
                                    // Every other group is unpaired and removed, just like a
                                    // connected device.
                                    if (type.equals(getString(R.string.audio_video_group)) || type.equals(getString(R.string.wearable_group))) {
                                        // Allowed taps per device before a wait is imposed;
                                        // defaults to 1 when never set.
                                        int retryCount = preferences.getInt("retryCount", 1);
                                        // A tap on a device other than the remembered one restarts
                                        // the count at 1, remembers the new device, clears any
                                        // wait stamp and connects.
                                        if (!preferences.getString("attemptDevice", "").trim().equals(result.getAddress().trim())) {
                                            numberofAttempt = 0;
                                            numberofAttempt++;
                                            preferences.edit().putString("attemptDevice", result.getAddress()).apply();
                                            preferences.edit().putString("retryTime", "").apply();
                                            connectDevice(result);
                                        } else if (retryCount == numberofAttempt) {
                                            long seconds = 0;
                                            int retryAfter = preferences.getInt("retryAfter", 15);
                                            String defaultretryTime = preferences.getString("retryTime", "");
                                            String currentDateandTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                                            SimpleDateFormat dd = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                            dd.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
                                            // The stamp is overwritten before the comparison, so
                                            // each tap inside the wait restarts the wait from that
                                            // tap.
                                            preferences.edit().putString("retryTime", currentDateandTime).apply();
                                            Date d1 = null;
                                            Date d2 = null;

                                            try {
                                                d1 = dd.parse(currentDateandTime);
                                                // With no earlier stamp, parsing the empty string
                                                // throws ParseException, which is caught. seconds
                                                // stays 0, and the empty-string check below shows
                                                // the toast.
                                                d2 = dd.parse(defaultretryTime);

                                                // in milliseconds
                                                long diff = d1.getTime() - d2.getTime();
                                                // Both times carry only hours, minutes and seconds
                                                // and so parse onto the same base day. A stamp taken
                                                // before midnight and compared after it therefore
                                                // gives a negative difference.
                                                seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            if ("".equals(defaultretryTime)) {
                                                Toast.makeText(DeviceListActivity.this, "Your attempt is over retry after sometimes", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (seconds > retryAfter) {
                                                    numberofAttempt = 0;
                                                    numberofAttempt++;
                                                    preferences.edit().putString("attemptDevice", result.getAddress()).apply();
                                                    preferences.edit().putString("retryTime", "").apply();
                                                    connectDevice(result);
                                                } else {
                                                    Toast.makeText(DeviceListActivity.this, "Your attempt is over retry after sometimes", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            // Below the limit: count this tap, keep the device
                                            // remembered, clear any stamp and try connecting
                                            // again.
                                            numberofAttempt++;
                                            preferences.edit().putString("attemptDevice", result.getAddress()).apply();
                                            preferences.edit().putString("retryTime", "").apply();
                                            connectDevice(result);
                                        }
                                    } else {
                                        unpairDevice(result);
                                        arrayList.remove(viewHolder.getAdapterPosition());
                                        deviceListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
                rv_devicelist.setAdapter(deviceListAdapter);
            } else {
                rv_devicelist.setVisibility(View.GONE);
                no_device_list_layout.setVisibility(View.VISIBLE);
            }
        }
        // The receiver is registered here, and getData runs only from onResume, so each
        // registration pairs with the unregister in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(mDeviceReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so bonds removed elsewhere disappear from the list when the screen
        // comes back.
        getData();
        AdMobConsent();
    }

    /**
     * Requests the A2DP proxy asynchronously, and the connect call happens in the callback. This
     * method therefore returns before any attempt is made. Success is seen only through the ACL
     * broadcast that mDeviceReceiver handles, and reflection errors are only printed.
     */
    public void connectDevice(BluetoothDevice b) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // The listener is registered for A2DP alone, so this check keeps the reflective
                // call to proxies of that profile.
                if (profile == BluetoothProfile.A2DP) {
                    // BluetoothA2dp.connect is hidden, so it is called via reflection
                    try {
                        Method method = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
                        method.invoke(proxy, b);
                    } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.A2DP);
    }

    /**
     * Calls BluetoothDevice's hidden isConnected method by reflection. Any failure, including the
     * method being absent, is rethrown as IllegalStateException instead of returning false.
     */
    public boolean isConnected(BluetoothDevice bluetoothDevice) {
        Method m;
        try {
            m = bluetoothDevice.getClass().getMethod("isConnected", (Class[]) null);
            return (boolean) m.invoke(bluetoothDevice, (Object[]) null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts bonding through createBond, found by reflection. Errors are printed and otherwise
     * ignored.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the bond through the hidden removeBond method. The call does not wait; the outcome
     * arrives later as ACTION_BOND_STATE_CHANGED, which mDeviceReceiver uses to refresh
     * pairedDevices.
     */
    public void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles two broadcasts: bond changes refresh the set the click handler searches, and ACL
     * connections relabel the last tapped row.
     */
    private final BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                // ERROR is the fallback when an extra is missing, so such a broadcast matches
                // neither bond branch.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR);

                // Only a finished bonding (BONDING to BONDED) or a removed bond (BONDED to NONE)
                // refreshes pairedDevices. The visible rows are not rebuilt here.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    pairedDevices = adapter.getBondedDevices();
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    pairedDevices = adapter.getBondedDevices();
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // The label is set on the last tapped row, whichever device actually connected.
                if (context != null && holder != null && holder.tvBluetoothPairUnpair != null) {
                    Toast.makeText(context, "Connected", Toast.LENGTH_SHORT).show();
                    holder.tvBluetoothPairUnpair.setText("Unpaired");
                } else {
                    Log.e("DeviceListActivity", "holder or tvBluetoothPairUnpair is null");
                }
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration made in getData during onResume.
        unregisterReceiver(mDeviceReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Overwrites the remembered device address with a fixed value, so the persisted
        // attemptDevice no longer names the last device tapped in this instance.
        preferences.edit().putString("attemptDevice", "00:00:00:00:00:00").apply();
    }

    /**
     * Only forwards to the banner loader; it is called on every resume.
     */
    private void AdMobConsent() {
        LoadBannerAd();
    }
    private void LoadBannerAd() {
        // Shows a banner inside the ad_layout view through the shared ad helper.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

}
