/*
 * Turns Bluetooth adapter, device connection and package broadcasts into stored log rows. Each
 * onReceive makes a DBHelper, picks a message for a LogModel from the action and its extras,
 * stamps it with the current date and time, and inserts it, showing a toast when the insert
 * returns -1. Boot-completed broadcasts return before anything is written, and on Android 12 and
 * later nothing is logged unless BLUETOOTH_CONNECT is granted. Actions, states or scan modes with
 * no matching case still reach the insert with the data left unset.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogReceiver extends BroadcastReceiver {
    /**
     * These fields are overwritten on every broadcast; GetAppName relies on context having been
     * set by onReceive first.
     */
    Context context;
    DBHelper dbHelper;
    String appname;
    @Override
    public void onReceive(Context mContext, Intent intent) {
        context=mContext;
        dbHelper = new DBHelper(mContext);
        LogModel logModel =new LogModel();
        String action = intent.getAction();
        //if phone has just started
        if (intent.getAction() != null && context != null) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                Log.d(TAG, "onReceive: BOOT_COMPLETED");
                return;
            }
        }
        // Only the two ACL cases use the device; other broadcasts carry no device extra, so here
        // it is null for them.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // From API 31, reading a device name needs BLUETOOTH_CONNECT; without it the method
        // returns at once, so package events go unlogged as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        switch(action)
        {
            case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                // BluetoothAdapter.ERROR is the fallback when the extra is missing, and it matches
                // no case, so no message is set.
                int scan_mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
                switch (scan_mode) {
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                        Log.d("Check", "SCAN_MODE_CONNECTABLE_DISCOVERABLE");
                        logModel.setData("Scan mode changed to DISCOVERABLE");
                        break;
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                        Log.d("Check", "SCAN_MODE_CONNECTABLE");
                        logModel.setData("Scan mode to changed to CONNECTABLE");
                        break;
                    case BluetoothAdapter.SCAN_MODE_NONE:
                        Log.d("Check", "SCAN_MODE_NONE");
                        logModel.setData("Scan mode changed to NONE");
                        break;
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                Log.d("Check", "ACTION_DISCOVERY_STARTED");
                logModel.setData("Device Discovery Started");
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // As above, a missing state extra gives ERROR and leaves the message unset.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("Check", "STATE_OFF");
                        logModel.setData("BlueTooth Turned OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("Check", "STATE_TURNING_OFF");
                        logModel.setData("BlueTooth Turning OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("Check", "STATE_ON");
                        logModel.setData("BlueTooth ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("Check", "STATE_TURNING_ON");
                        logModel.setData("BlueTooth Turning ON");
                        break;
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                Log.d("Check", "ACTION_DISCOVERY_FINISHED");
                logModel.setData("Device Discovery Finished");
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.d("Check", "ACTION_ACL_CONNECTED" + "  " + device.getName());
                // A device with no name is shown as the text "null", since string concatenation
                // turns a null name into that word, followed by its address in brackets.
                logModel.setData("Connection remote device is: " + device.getName() + "("+device.getAddress()+")");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                Log.d("Check", "ACTION_ACL_DISCONNECTED");
                logModel.setData("Connection released device is: " + device.getName() +"("+device.getAddress()+")");
                break;
            case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED:
                Log.d("Check", "ACTION_LOCAL_NAME_CHANGED");
                logModel.setData("ACTION_LOCAL_NAME_CHANGED");
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                Log.d("Check", "ACTION_BOND_STATE_CHANGED");
                logModel.setData("ACTION_BOND_STATE_CHANGED");
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                Log.d("Check", "ACTION_PACKAGE_ADDED");
                // For a data Uri of "package:com.example.app", the scheme-specific part is
                // "com.example.app", which GetAppName turns into the app's label.
                appname = intent.getData().getSchemeSpecificPart();
                logModel.setData(GetAppName(appname)+" is Installed");
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // Here the whole Uri text is logged, scheme included, for example
                // "package:com.example.app is UnInstalled!!".
                appname = String.valueOf(intent.getData());
                logModel.setData(appname+" is UnInstalled!!");
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                appname = intent.getData().getSchemeSpecificPart();
                logModel.setData(GetAppName(appname)+" is Replaced");
                break;
            case Intent.ACTION_PACKAGE_CHANGED:
                appname =intent.getData().getSchemeSpecificPart();
                Log.d("Check", "ACTION_PACKAGE_CHANGED");
                logModel.setData(GetAppName(appname)+" is Updated");
                break;
        }

        // Date is day-month-year with dashes; this is the string deleteLogData_Date later compares
        // against.
        String date = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.getDefault()).format(new Date());

        // Time uses a 12-hour clock with an AM/PM marker whose text follows the device locale.
        String time = new SimpleDateFormat(
                "hh:mm:ss aa", Locale.getDefault()).format(new Date());
        logModel.setDate(date);
        logModel.setTime(time);
        // A -1 from the insert means SQLite rejected the row, for example when the message was
        // never set and so breaks the NOT NULL data column.
        if(dbHelper.insertLogData(logModel) == -1) {
            Toast.makeText(context,"Something wrong",Toast.LENGTH_SHORT).show();
        }

    }

    String TAG = LogReceiver.class.getName();
    /**
     * Uses the context saved by onReceive to reach the PackageManager, so it can only run after a
     * broadcast has set that field.
     */
    private String GetAppName(String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        String app_name = "";
        // Look up the label of the given package; empty if it is not installed
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                app_name = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_name;
    }

}
