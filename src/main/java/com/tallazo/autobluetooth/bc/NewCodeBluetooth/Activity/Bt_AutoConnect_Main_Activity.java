/*
 * Builds the auto-connect home screen. onCreate wires the switches and buttons, getData joins the
 * JSON list of saved devices in the "preference" store with the adapter's bonded set, and onResume
 * repeats that refresh each time the screen returns. The joined list, the bonded set and the
 * autoConnect flag are shared by getData, the adapter-state receiver and autoConnect, which waits
 * deviceTimeout seconds and then asks the A2DP proxy to connect each saved device not yet
 * connected. Hidden BluetoothDevice and BluetoothA2dp methods are reached through reflection.
 * Native ads are paused and destroyed along with the activity lifecycle.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.tallazo.autobluetooth.bc.AdNetworkClass;
import com.tallazo.autobluetooth.bc.BluetoothDevice.PriorityService;
import com.tallazo.autobluetooth.bc.MyInterstitialAdsManager;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Service.MyService;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Utils.MySharedPreference;
import com.tallazo.autobluetooth.bc.R;
import com.tallazo.autobluetooth.bc.eu_consent_Helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Main screen for auto-connect: it mirrors the Bluetooth adapter state in a switch, starts or
 * stops MyService, and reconnects saved priority devices over A2DP once Bluetooth is on. Most
 * actions first check PERMISSIONS and, if any is missing, record in number which action the
 * permission result resumes.
 */
public class Bt_AutoConnect_Main_Activity extends AppCompatActivity {
    /**
     * Request code shared by every permission request in this class; onRequestPermissionsResult
     * acts only on this code.
     */
    private static final int PERMISSION_CODE = 100;
    Context context;
    SharedPreferences preferences;
    Dialog dialog;
    AppCompatButton btn_Scan, btn_Device_list, btn_settings;
    ImageView iv_back;
    /**
     * Runtime permission set chosen in onCreate by SDK level; each guarded action checks all of
     * them together.
     */
    String[] PERMISSIONS;
    /**
     * autoConnectCheck holds the swAutoConnect value to replay after a permission grant; flag
     * caches the stored "autoConnect" preference read by getData and the state receiver.
     */
    boolean autoConnectCheck, flag;
    /**
     * arrayList is the saved list decoded from "pairedList" and may be null;
     * bluetoothModelArrayList keeps only entries whose address is currently bonded, built with the
     * bonded device's current name.
     */
    ArrayList<BluetoothModel> arrayList, bluetoothModelArrayList;
    /**
     * Bonded devices captured by the latest getData; autoConnect searches this snapshot, not a
     * fresh query.
     */
    Set<BluetoothDevice> pairedDevices;
    BluetoothAdapter adapter;
    /**
     * Deferred action the permission result resumes: 0 getData, 1 bluetoothOnOff, 2 scan, 3
     * autoConnectBtn, 4 deviceList. Each new request overwrites it, so only the latest action
     * runs.
     */
    int number;
    /**
     * Switch value saved alongside number 1 for bluetoothOnOff after a grant.
     */
    boolean bluetoothCheck;
    CheckBox sw_bluetooth_on_off, swAutoConnect, swAutoConnect_Service;
    LinearLayout priorities_device;
    LocationManager manager;
    Handler handler = new Handler();
    MyInterstitialAdsManager interstitialAdManager;
    /**
     * Guards registerReceiver in getData so repeated calls from onResume do not register
     * mBroadcastReceiver1 twice.
     */
    boolean stateReceiverRegistered;
    LocationManager locationManager;
    MySharedPreference mySharedPreference;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_auto_connect_main);

        context = this;
        // The interstitial manager is created first, so onBackPressed and scan find it non-null.
        LoadInterstitialAd();
        mySharedPreference = MySharedPreference.getPreferences(this);
        manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Stop the PriorityService when the app opens
        Intent serviceIntent = new Intent(this, PriorityService.class);
        stopService(serviceIntent);
        //get GPS Provider Check
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // The location prompt appears only when the GPS provider is disabled; setup continues
            // behind it either way.
            customDialog_Location_manager();
        }
        Log.d("CheckLocation:", "" + manager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sw_bluetooth_on_off = findViewById(R.id.sw_bluetooth_on_off);
        swAutoConnect = findViewById(R.id.swAutoConnect);
        priorities_device = findViewById(R.id.priorities_device);
        btn_Scan = findViewById(R.id.btn_Scan);
        btn_Device_list = findViewById(R.id.btn_Device_list);
        btn_settings = findViewById(R.id.btn_settings);

        //use for Service start:-
        swAutoConnect_Service = findViewById(R.id.swAutoConnect_Service);
        // The stored flag is applied before the listener is attached, so restoring the switch does
        // not start or stop MyService.
        if (mySharedPreference.getAutoConnectClick()) {
            swAutoConnect_Service.setChecked(true);
        } else {
            swAutoConnect_Service.setChecked(false);
        }

        swAutoConnect_Service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle both changes MyService and persists the choice, so the next onCreate
                // restores the switch from getAutoConnectClick.
                if (b) {
                    startService(new Intent(Bt_AutoConnect_Main_Activity.this, MyService.class));
                    mySharedPreference.setAutoConnectClick(true);
                } else {
                    stopService(new Intent(Bt_AutoConnect_Main_Activity.this, MyService.class));
                    mySharedPreference.setAutoConnectClick(false);
                }
            }
        });
        //use for Service end:-

        preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);

        // On Android 12 (S) and later, scan and connect are runtime permissions, so they join the
        // array; older levels add only fine location to the install-time Bluetooth permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PERMISSIONS = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            PERMISSIONS = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        adapter = BluetoothAdapter.getDefaultAdapter();
        // Here getData runs before any switch listener below is attached, so its setChecked calls
        // restore the UI without triggering actions; without permissions, number 0 makes the grant
        // resume getData.
        if (!checkPermissions(context, PERMISSIONS)) {
            number = 0;
            getPermissions();
        } else {
            getData();
        }

        // CompoundButton calls this only when the checked value actually changes, including
        // changes made by setChecked elsewhere in this class, such as in onResume, getData and the
        // receiver.
        sw_bluetooth_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // From Android 13 (TIRAMISU) the switch does not toggle the adapter; it is
                    // reset to the real state and the user is offered the system Bluetooth
                    // settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        boolean isBluetoothOn = isBluetoothEnabled(Bt_AutoConnect_Main_Activity.this);
                        if (isBluetoothOn) {
                            Log.d("useee:", "bt on");
                        } else {
                            // setChecked(false) re-enters this listener with b false; Bluetooth is
                            // still off there, so the nested call finds no change to make and only
                            // logs.
                            sw_bluetooth_on_off.setChecked(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Bt_AutoConnect_Main_Activity.this);
                            builder.setMessage("Are you sure want to Open Bluetooth Page");

                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    } else {
                        // Below Android 13 the adapter is toggled through bluetoothOnOff once all
                        // PERMISSIONS are granted; otherwise the action is deferred under number 1
                        // and the switch is forced off until a grant.
                        if (!checkPermissions(context, PERMISSIONS)) {
                            number = 1;
                            bluetoothCheck = b;
                            getPermissions();
                            sw_bluetooth_on_off.setChecked(false);
                        } else {
                            bluetoothOnOff(b);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        boolean isBluetoothOn = isBluetoothEnabled(Bt_AutoConnect_Main_Activity.this);
                        if (isBluetoothOn) {
                            // Reverting to true re-enters the listener with b true; the adapter is
                            // on there, so the nested call only logs.
                            sw_bluetooth_on_off.setChecked(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Bt_AutoConnect_Main_Activity.this);
                            builder.setMessage("Are you sure want to Open Bluetooth Page");

                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            sw_bluetooth_on_off.setChecked(false);
                            Log.d("useee:", "bt offf");
                        }
                    } else {
                        if (!checkPermissions(context, PERMISSIONS)) {
                            number = 1;
                            bluetoothCheck = b;
                            getPermissions();
                            sw_bluetooth_on_off.setChecked(false);
                        } else {
                            bluetoothOnOff(b);
                        }
                    }
                }
            }
        });

        btn_Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scan, device list and settings stay locked until the MyService switch has been
                // turned on, read from the stored flag rather than from the switch itself.
                if (mySharedPreference.getAutoConnectClick()) {
                    if (!checkPermissions(context, PERMISSIONS)) {
                        number = 2;
                        getPermissions();
                    } else {
                        scan();
                    }
                } else {
                    Toast.makeText(Bt_AutoConnect_Main_Activity.this, "Ear Phone Connect Service On ", Toast.LENGTH_SHORT).show();

                }
            }
        });

        swAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The permission check comes first for either value; when it is deferred, the
                // switch is unchecked and number 3 replays autoConnectBtn with the saved value.
                if (!checkPermissions(context, PERMISSIONS)) {
                    number = 3;
                    autoConnectCheck = b;
                    getPermissions();
                    swAutoConnect.setChecked(false);
                } else {
                    autoConnectBtn(b);
                }
            }
        });

        priorities_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, PrioritiesDeviceActivity.class));
            }
        });

        btn_Device_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mySharedPreference.getAutoConnectClick()) {
                    if (!checkPermissions(context, PERMISSIONS)) {
                        number = 4;
                        getPermissions();
                    } else {
                        deviceList();
                    }
                } else {
                    Toast.makeText(Bt_AutoConnect_Main_Activity.this, "Ear Phone Connect Service On ", Toast.LENGTH_SHORT).show();

                }

            }
        });

        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mySharedPreference.getAutoConnectClick()) {
                    startActivity(new Intent(context, SettingActivity.class));
                } else {
                    Toast.makeText(Bt_AutoConnect_Main_Activity.this, "Ear Phone Connect Service On ", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }


    /**
     * Same confirm-and-open-settings dialog as the Android 13 branches of the Bluetooth switch;
     * "Yes" launches ACTION_BLUETOOTH_SETTINGS.
     */
    private void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Bt_AutoConnect_Main_Activity.this);
        builder.setMessage("Are you sure want to Open Bluetooth Page");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void customDialog_Location_manager() {
        // The content view is passed only to give the inflated layout its parameters; attachToRoot
        // false leaves attaching the view to the dialog.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.location_manager_dialog, viewGroup, false);
        // The builder applies the TransparentBackground style around the custom layout.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.TransparentBackground);
        builder.setView(dialogView);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location settings; GPS state is read again only in the next
                // onCreate.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Taps outside the dialog do not close it, so the two buttons are the way to dismiss it by
        // touch.
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Rebuilds both lists on each call and then syncs the switches. Example: saved [A, B] with
     * bonded {B, C} leaves bluetoothModelArrayList holding only B, under its current bonded name.
     */
    public void getData() {
        arrayList = new ArrayList<>();
        bluetoothModelArrayList = new ArrayList<>();

        pairedDevices = adapter.getBondedDevices();

        // The decoded list may be null when nothing usable is stored, which the null check below
        // handles.
        arrayList = new Gson().fromJson(preferences.getString("pairedList", ""), new TypeToken<ArrayList<BluetoothModel>>() {
        }.getType());

        // getData can run before Bluetooth is on, so adapter state changes are handled in
        // mBroadcastReceiver1. It is registered on the first run only; onDestroy unregisters it.
        if (!stateReceiverRegistered) {
            registerReceiver(mBroadcastReceiver1, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            stateReceiverRegistered = true;
        }

        // The nested loop compares every saved entry with every bonded device, so a saved address
        // listed twice yields two entries.
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                for (BluetoothDevice bt : pairedDevices) {
                    if (arrayList.get(i).getAddress().equals(bt.getAddress())) {
                        bluetoothModelArrayList.add(new BluetoothModel(bt.getName(), bt.getAddress()));
                    }
                }
            }
        }

        // With the adapter on, auto-connect starts only if the stored flag is true and at least
        // one saved device is bonded; otherwise the priority panel is hidden and the switch
        // cleared. With it off, the receiver makes the same decision when STATE_ON arrives.
        if (adapter.isEnabled()) {
            sw_bluetooth_on_off.setChecked(true);

            boolean bool = preferences.getBoolean("autoConnect", false);
            Log.d("CheckValueCheck:", "" + bool);
            flag = bool;
            if (flag) {
                if (bluetoothModelArrayList == null || bluetoothModelArrayList.size() == 0) {
                    priorities_device.setVisibility(View.GONE);
                    swAutoConnect.setChecked(false);
                } else {
                    priorities_device.setVisibility(View.VISIBLE);
                    swAutoConnect.setChecked(true);

                    // A fresh delayed pass is scheduled each time this path runs, so every
                    // onResume with the flag set schedules another one.
                    autoConnect();
                }
            } else {
                priorities_device.setVisibility(View.GONE);
                swAutoConnect.setChecked(false);
            }
        } else {
            sw_bluetooth_on_off.setChecked(false);
        }
    }

    /**
     * Turning on goes through the system enable prompt with request code 0, whose result reaches
     * onActivityResult, which acts only on code 121; turning off disables the adapter directly and
     * clears the dependent UI.
     */
    public void bluetoothOnOff(boolean isChecked) {
        if (isChecked) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
        } else {
            adapter.disable();

            sw_bluetooth_on_off.setChecked(false);
            priorities_device.setVisibility(View.GONE);
            swAutoConnect.setChecked(false);
        }
    }

    /**
     * Opens ScanDeviceActivity and finishes this screen; when an interstitial manager exists, it
     * is also asked to show its ad against this activity.
     */
    public void scan() {

        startActivity(new Intent(this, ScanDeviceActivity.class));
        finish();

        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);

        } else {
            startActivity(new Intent(this, ScanDeviceActivity.class));
            finish();

        }
    }


    /**
     * Requires the adapter to be on, else it toasts and unchecks. It only acts when no priority
     * device is bonded: checking opens PrioritiesDeviceActivity and unchecks, while unchecking
     * stores autoConnect false. With at least one bonded priority device, neither value changes
     * anything here.
     */
    public void autoConnectBtn(boolean isCheck) {
        if (!adapter.isEnabled()) {
            Toast.makeText(context, "Please turn on your Bluetooth", Toast.LENGTH_SHORT).show();
            swAutoConnect.setChecked(false);
            return;
        } else {
            if (bluetoothModelArrayList == null || bluetoothModelArrayList.size() == 0) {
                if (isCheck) {
                    startActivity(new Intent(context, PrioritiesDeviceActivity.class));
                    swAutoConnect.setChecked(false);
                } else {
                    priorities_device.setVisibility(View.GONE);
                    swAutoConnect.setChecked(false);

                    preferences.edit().putBoolean("autoConnect", false).apply();
                }
            }
        }

    }

    /**
     * Requires the adapter to be on; callers have already checked permissions.
     */
    public void deviceList() {
        if (!adapter.isEnabled()) {
            Toast.makeText(context, "Please turn on your Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(context, DeviceListActivity.class));
    }

    /**
     * Reacts only to ACTION_STATE_CHANGED. OFF clears the auto-connect UI, ON repeats getData's
     * decision using the lists from the latest getData, and the transitional states do nothing.
     */
    private final BroadcastReceiver mBroadcastReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing, and it matches no case below.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.d("TAG1", "onReceive: " + state);
                switch (state) {

                    case BluetoothAdapter.STATE_OFF:
                        swAutoConnect.setChecked(false);
                        priorities_device.setVisibility(View.GONE);
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    case BluetoothAdapter.STATE_ON:
                        Log.d("TAG1", "onReceive:1 " + state);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 500);

                        // The flag is re-read from preferences because it may have changed since
                        // getData last ran.
                        flag = preferences.getBoolean("autoConnect", false);
                        if (!flag) {
                            priorities_device.setVisibility(View.GONE);
                            swAutoConnect.setChecked(false);
                        } else {
                            if (bluetoothModelArrayList == null || bluetoothModelArrayList.size() == 0) {
                                priorities_device.setVisibility(View.GONE);
                                swAutoConnect.setChecked(false);
                            } else {
                                priorities_device.setVisibility(View.VISIBLE);
                                swAutoConnect.setChecked(true);

                                autoConnect();
                            }
                        }

                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:

                        break;
                }
            }
        }
    };

    /**
     * After deviceTimeout seconds (default 15, so 15 × 1000 = 15000 ms), walks the priority list
     * in order and requests an A2DP connect for each bonded match not already connected. The
     * Runnable reads the fields when it runs, so a getData in between changes what it sees.
     */
    public void autoConnect() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice bluetoothDevice = null;
                for (int i = 0; i < bluetoothModelArrayList.size(); i++) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (bluetoothModelArrayList.get(i).getAddress().trim().equals(device.getAddress().trim())) {
                            bluetoothDevice = device;
                            break;
                        }
                    }
                    // bluetoothDevice keeps the previous iteration's match, so this address
                    // comparison confirms it belongs to the current entry before connecting.
                    if (bluetoothDevice != null && bluetoothDevice.getAddress().trim().equals(bluetoothModelArrayList.get(i).getAddress().trim())) {
                        if (!isConnected(bluetoothDevice)) {
                            connectDevice(bluetoothDevice);
                        }
                    }
                }
            }
        }, preferences.getInt("deviceTimeout", 15) * 1000);
    }

    /**
     * getProfileProxy binds asynchronously, and the connect happens in onServiceConnected with the
     * A2DP proxy. connect is a hidden BluetoothA2dp method reached by reflection; lookup or
     * invocation failures are printed and no connect is made.
     */
    public void connectDevice(final BluetoothDevice device) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    Method connect = null;
                    try {
                        // If the lookup fails there is nothing to invoke, so the callback returns
                        // early.
                        connect = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        connect.invoke(proxy, device);
                    } catch (IllegalAccessException | InvocationTargetException e) {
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
     * Calls the hidden isConnected method on the device's runtime class. Any reflective failure is
     * rethrown as an unchecked IllegalStateException wrapping the cause, so it propagates to the
     * caller, here the autoConnect Runnable.
     */
    public boolean isConnected(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("isConnected");
            return (boolean) m.invoke(device);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts bonding through createBond, looked up by reflection; errors are only printed.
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
     * Removes a bond through removeBond, looked up by reflection; errors are only printed.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 121 with RESULT_OK leads anywhere: it opens ScanDeviceActivity and
        // finishes this screen.
        if (requestCode == 121) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, ScanDeviceActivity.class));
                finish();
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array counts as all granted.
     */
    public boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    public void getPermissions() {
        // The user's answer arrives later in onRequestPermissionsResult, which reads number to
        // choose what to resume.
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Example: tapping btn_Device_list without permission sets number 4, and if every result
        // is granted, deviceList runs. An empty result array or any denial only shows a toast, and
        // the action is dropped.
        switch (requestCode) {
            case PERMISSION_CODE:
                if (grantResults.length > 0) {
                    if (checkResults(grantResults)) {
                        if (number == 0) {
                            getData();
                        } else if (number == 1) {
                            bluetoothOnOff(bluetoothCheck);
                        } else if (number == 2) {
                            scan();
                        } else if (number == 3) {
                            autoConnectBtn(autoConnectCheck);
                        } else if (number == 4) {
                            deviceList();
                        }
                    } else {
                        Toast.makeText(context, "Please grant the permission to proceed further", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(context, "Please grant the permission to proceed further", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Same rule as checkPermissions, applied to result codes: any denial fails and an empty array
     * passes, which is why the caller checks the length first.
     */
    private boolean checkResults(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Null-safe, so a device without a Bluetooth adapter reports false instead of failing.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs after onCreate attached the listener, so a changed value here goes through the
        // Bluetooth switch listener.
        if (isBluetoothEnabled(this)) {
            sw_bluetooth_on_off.setChecked(true);
            Log.d("useee:", "bt on");
        } else {
            sw_bluetooth_on_off.setChecked(false);
            Log.d("useee:", "bt offf");
        }

        // The lists are refreshed only when every permission is granted.
        if (checkPermissions(context, PERMISSIONS)) {
            getData();
        }
        // commit writes the filterList removal synchronously; the apply on the next line is
        // asynchronous.
        preferences.edit().remove("filterList").commit();
        preferences.edit().putString("attemptDevice", "00:00:00:00:00:00").apply();

        // AdMobConsent only loads the native ad, and it does so on every resume.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadNativeAd();

    }

    private void LoadNativeAd() {
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        // Passes the ad containers and a freshly inflated NativeAdView to AdNetworkClass; the ad
        // is paused in onPause and destroyed in onDestroy.
        AdNetworkClass.ShowNativeAd(Bt_AutoConnect_Main_Activity.this,
                findViewById(R.id.native_ad_layout),
                relativeLayout,
                (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null));
    }

    private void LoadInterstitialAd() {
        // Anonymous subclass whose success and failure callbacks are empty, so the ad's outcome
        // does not change this screen.
        interstitialAdManager = new MyInterstitialAdsManager(Bt_AutoConnect_Main_Activity.this,
                eu_consent_Helper.admob_interstial_ad_id_autoconnect) {
            @Override
            public void onSuccessInterstitialAd() {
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

        // Unregistering is wrapped because getData, which registers the receiver, never runs if
        // permissions were never granted; unregistering then throws IllegalArgumentException,
        // which is logged here.
        if (mBroadcastReceiver1 != null) {
            try {
                unregisterReceiver(mBroadcastReceiver1);
            } catch (IllegalArgumentException e) {
                Log.e("Bt_AutoConnect_Main_Activity:", "Receiver was not registered: " + e.getMessage());
            }
        }

        preferences.edit().putString("attemptDevice", "00:00:00:00:00:00").apply();

        AdNetworkClass.DestroyNativeAd();
    }

    @Override
    public void onBackPressed() {
        // Since onCreate always assigns interstitialAdManager, BackScreen is reached here only
        // when the manager is null; super.onBackPressed and the zero-duration transition run in
        // both cases.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared is_show_open_ad flag before finishing; overridePendingTransition(0, 0)
        // suppresses the exit animation.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

}
