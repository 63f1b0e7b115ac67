/*
 * Runs a Bluetooth discovery scan, lists each found device under a group label taken from its
 * exact device class, and pairs or unpairs a device when its row is tapped. getData starts
 * discovery, takes a snapshot of the bonded devices, loads the saved group filter and installs a
 * fresh adapter over new lists. broadcastReceiver then fills those lists on every ACTION_FOUND,
 * and uses discovery start and finish to show the scan dialog or the list. A tap records the
 * device and its row, so that mPairReceiver can update that row when the bond state changes.
 * Leaving the screen removes the saved filter.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallazo.autobluetooth.bc.AdNetworkClass;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters.BluetoothDeviceAdapter;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScanDeviceActivity extends AppCompatActivity {
    Context context;
    RecyclerView rvBluetoothDevices;
    BluetoothDeviceAdapter bluetoothDeviceAdapter;
    /**
     * Rows shown by bluetoothDeviceAdapter. getData replaces this list, and broadcastReceiver
     * appends to whichever list is current.
     */
    ArrayList<BluetoothModel> bluetoothArrayList;
    /**
     * Addresses already listed, kept in step with bluetoothArrayList so that repeated ACTION_FOUND
     * broadcasts for one device add only one row.
     */
    ArrayList<String> arrayList;
    BluetoothAdapter adapter;
    /**
     * Group labels loaded from the "filterList" preference. When it is null or empty, every found
     * device is listed.
     */
    public static ArrayList<String> filterList;
    /**
     * dialog1 is the scan progress dialog and dialog2 is the pairing wait dialog. Both are created
     * once in onCreate and reused.
     */
    Dialog dialog, dialog1, dialog2;
    SharedPreferences preferences;
    /**
     * Snapshot of bonded devices that decides whether a tap pairs or unpairs. It is refreshed by
     * getData and after each completed bond change.
     */
    Set<BluetoothDevice> pairedDevices;
    /**
     * Device from the last tap. mPairReceiver ignores bond changes for any other device.
     */
    BluetoothDevice device;
    LinearLayout re_scan_layout;
    BluetoothDeviceAdapter.ViewHolder holder;
    ImageView back, fbFilter;
    /**
     * Group label of the most recent ACTION_FOUND device, computed before the filter is checked.
     */
    String type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        context = this;

        back = findViewById(R.id.back);
        re_scan_layout = findViewById(R.id.re_scan_layout);
        rvBluetoothDevices = findViewById(R.id.rvBluetoothDevices);
        fbFilter = findViewById(R.id.fbFilter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bluetoothArrayList = new ArrayList<>();
        arrayList = new ArrayList<>();
        filterList = new ArrayList<>();
        dialog1 = new Dialog(context);
        dialog2 = new Dialog(context);
        preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);

        // Both receivers are registered before getData starts discovery, so the DISCOVERY_STARTED
        // broadcast that opens the scan dialog is not missed. onDestroy unregisters them.
        adapter = BluetoothAdapter.getDefaultAdapter();
        context.registerReceiver(mPairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(broadcastReceiver, filter);
        getData();
        // Rescanning calls getData, which builds new lists and a new adapter, so earlier results
        // disappear.
        re_scan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        rvBluetoothDevices.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));



        // Opens the filter screen and finishes this one. The filter is read back only from the
        // "filterList" preference, in getData.
        fbFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanDeviceActivity.this, FilterDevicesActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * Restarts a scan. The lists are replaced first because broadcastReceiver adds to the fields
     * and the new adapter must see the same list objects. Discovery runs asynchronously, and its
     * results reach the adapter only through broadcastReceiver.
     */
    public void getData() {
        bluetoothArrayList = new ArrayList<>();
        arrayList = new ArrayList<>();
        adapter.startDiscovery();
        pairedDevices = adapter.getBondedDevices();
        filterList = new ArrayList<>();
        // A null result or an empty list both make broadcastReceiver show every group. A non-empty
        // list limits the rows to the labels it contains.
        String filters = preferences.getString("filterList", "");
        filterList = new Gson().fromJson(filters, new TypeToken<ArrayList<String>>(){}.getType());
        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(context, bluetoothArrayList, new BluetoothDeviceAdapter.ScanDeviceListener() {
            @Override
            public void onClick(String name, String address, BluetoothDeviceAdapter.ViewHolder holder1) {
                // Saving the row and the device here is what lets mPairReceiver update the tapped
                // row later.
                holder = holder1;
                device = adapter.getRemoteDevice(address);
                boolean isPaired = false;
                // isPaired is overwritten on every pass, so only the break keeps a true match.
                // With no matching address, it ends false.
                for (BluetoothDevice device1 : pairedDevices) {
                    isPaired = device1.getAddress().trim().equals(address);
                    if (isPaired)
                        break;
                }
                // Unpairing shows no dialog. Pairing shows a non-cancelable dialog that is closed
                // either by mPairReceiver or by pairDevice when createBond does not start.
                if (isPaired) {
                    unpairDevice(device);
                } else {
                    View view2 = getLayoutInflater().inflate(R.layout.pair_device_dialog, null);
                    dialog2.setContentView(view2);
                    dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog2.setCancelable(false);
                    dialog2.show();
                    pairDevice(device);
                }
            }
        });
        rvBluetoothDevices.setAdapter(bluetoothDeviceAdapter);
    }

    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bond changes are only reflected in the UI after a row has been tapped, because
            // holder is the row the last tap came from. Only the tapped device's changes update it.
            if (holder != null && ScanDeviceActivity.this.device.equals(device)) {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                    // BONDING to BONDED means pairing completed. The row switches to "Unpair" and
                    // the snapshot is refreshed, so the next tap on this row unpairs.
                    if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        Toast.makeText(context, "Paired", Toast.LENGTH_SHORT).show();
                        holder.tvBluetoothPairUnpair.setText("Unpair");
                        holder.tvBluetoothPairUnpair.setBackgroundResource(R.drawable.unpair_bg);
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        }
                        pairedDevices = adapter.getBondedDevices();
                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                        Toast.makeText(context, "Unpaired", Toast.LENGTH_SHORT).show();
                        holder.tvBluetoothPairUnpair.setText("Pair");
                        holder.tvBluetoothPairUnpair.setBackgroundResource(R.drawable.pair_bg);
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        }
                        pairedDevices = adapter.getBondedDevices();
                    } else {
                        // BONDING to NONE means the bond attempt ended without a bond. The wait
                        // dialog is closed, and if TrasparentActivity is the top activity of the
                        // top running task, it is finished through its static reference.
                        if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                            if (dialog2 != null) {
                                dialog2.dismiss();
                            }
                            ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            if (mngr != null) {
                                List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
                                if (!taskList.isEmpty()) {
                                    if (TrasparentActivity.class.getName().equals(taskList.get(0).topActivity.getClassName())) {
                                        TrasparentActivity.trasparent.finish();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Drives the scan UI. On DISCOVERY_STARTED it shows the scan dialog and hides the list. On
     * DISCOVERY_FINISHED it reverses both. On ACTION_FOUND it labels the device and may add a row.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                BluetoothScanDialog();
                rvBluetoothDevices.setVisibility(View.INVISIBLE);
                Log.d("chcccccc:", "DISCOVERY_STARTED");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                dialog1.dismiss();
                rvBluetoothDevices.setVisibility(View.VISIBLE);
                Log.d("chcccccc:", "DISCOVERY_FINISHED");
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The label depends on the exact device class. For example, AUDIO_VIDEO_HEADPHONES
                // gets audio_video_group and COMPUTER_LAPTOP gets computer_group, while classes
                // that are not listed fall through to device_details_unknown.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VCR || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                    type = getResources().getString(R.string.audio_video_group);
                } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_SERVER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_WEARABLE) {
                    type = getResources().getString(R.string.computer_group);
                } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_ISDN || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_SMART || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED) {
                    type = getResources().getString(R.string.phone_group);
                } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_GLASSES || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_HELMET
                 || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_JACKET || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_PAGER
                 || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_UNCATEGORIZED || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                    type = getResources().getString(R.string.wearable_group);
                } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_BLOOD_PRESSURE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_DATA_DISPLAY
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_GLUCOSE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_PULSE_OXIMETER
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_PULSE_RATE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_THERMOMETER
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_UNCATEGORIZED || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_WEIGHING) {
                    type = getResources().getString(R.string.health_group);
                } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_CONTROLLER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_GAME || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_ROBOT
                || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_UNCATEGORIZED || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_VEHICLE) {
                    type = getResources().getString(R.string.toy_group);
                } else {
                    type = getResources().getString(R.string.device_details_unknown);
                }
                if (type == null) {
                    return;
                } else {
                    // With no filter, or an empty filter, every device is added. Otherwise a
                    // device is added only when its label equals a trimmed filter entry. For
                    // example, a filter holding only the computer label admits a laptop and skips
                    // headphones.
                    if (filterList == null) {
                        BluetoothModel bluetoothModel = new BluetoothModel(device.getName(),
                                device.getAddress(),
                                device.getBondState(), type);
                        // Only the first sighting of an address is kept. Later broadcasts for the
                        // same address do not update its name or bond state.
                        if(!arrayList.contains(device.getAddress())){
                            arrayList.add(device.getAddress());
                            bluetoothArrayList.add(bluetoothModel);
                        }
                        bluetoothDeviceAdapter.notifyDataSetChanged();
                    } else {
                        if(filterList.size() > 0){
                            for (int i = 0; i < filterList.size(); i++) {
                                if(type.equals(filterList.get(i).trim())) {
                                    BluetoothModel bluetoothModel = new BluetoothModel(device.getName(),
                                            device.getAddress(),
                                            device.getBondState(), type);
                                    if(!arrayList.contains(device.getAddress())){
                                        arrayList.add(device.getAddress());
                                        bluetoothArrayList.add(bluetoothModel);
                                    }
                                    bluetoothDeviceAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            BluetoothModel bluetoothModel = new BluetoothModel(device.getName(),
                                    device.getAddress(),
                                    device.getBondState(), type);
                            if(!arrayList.contains(device.getAddress())){
                                arrayList.add(device.getAddress());
                                bluetoothArrayList.add(bluetoothModel);
                            }
                            bluetoothDeviceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Reuses dialog1. Because it cannot be cancelled, it stays open until DISCOVERY_FINISHED
     * dismisses it.
     */
    public void BluetoothScanDialog() {
        View view1 = getLayoutInflater().inflate(R.layout.bluetooth_scan_dialog, null);
        dialog1.setContentView(view1);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.setCancelable(false);
        dialog1.show();
    }

    public void pairDevice(BluetoothDevice device) {
        try {
            // createBond is looked up by reflection. When it fails or returns false no bond-state
            // broadcast follows, so the pairing dialog is closed here.
            @SuppressLint("SoonBlockedPrivateApi") Method method = device.getClass().getMethod("createBond", (Class[]) null);
            if (!(boolean) method.invoke(device, (Object[]) null)) {
                dialog2.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog2.dismiss();
        }
    }

    /**
     * Calls removeBond through reflection and ignores the result. The row only changes when
     * mPairReceiver receives the BONDED to NONE broadcast.
     */
    public void unpairDevice(BluetoothDevice device) {
        try {
            @SuppressLint("SoonBlockedPrivateApi") Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the saved filter, so the next visit lists every group, then returns to the main
     * screen. commit writes synchronously before the new activity starts.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        preferences.edit().remove("filterList").commit();
        Intent intent = new Intent(ScanDeviceActivity.this, Bt_AutoConnect_Main_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Unregisters the two receivers registered in onCreate. It also removes the saved filter on
     * every destroy, including when the filter button finishes this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPairReceiver != null) {
            context.unregisterReceiver(mPairReceiver);
        }
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
        preferences.edit().remove("filterList").commit();
    }

    /**
     * Loads the banner ad again each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }


    private void AdMobConsent() {
        LoadBannerAd();
    }
    private void LoadBannerAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, adContainer);
    }
}
