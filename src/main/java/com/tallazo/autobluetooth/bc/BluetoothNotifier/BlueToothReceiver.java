/*
 * Reacts to Bluetooth and package broadcasts according to switches in MySharedPreference. It posts
 * notifications when Bluetooth turns on, discovery starts, a device connects or a newly added app
 * requests a Bluetooth permission. On each device connection, the BB-Guard switch turns the
 * adapter off unless the device is in DBHelper's trusted list, and the Strict Mode switch turns it
 * off after a stored number of seconds. Notifications go through CommonClass.Notification with
 * button PendingIntents built by NotificationActivity, and the fields are rebuilt on every
 * onReceive.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;
import java.util.List;

public class BlueToothReceiver extends BroadcastReceiver {
    private static final String TAG = BlueToothReceiver.class.getSimpleName();
    /**
     * The package name of the added app. onReceive sets it and getAllBluetoothPermissions reads
     * it, so it must be assigned before that call.
     */
    String appName = "";
    DBHelper dbHelper;
    /**
     * The device of the current broadcast. It is null for state-change and package broadcasts,
     * which carry no EXTRA_DEVICE, and is read only on ACTION_ACL_CONNECTED paths.
     */
    BluetoothDevice device;
    MySharedPreference mySharedPreference;

    @Override
    public void onReceive(Context context, Intent intent) {
        checkSelfPermission(context);
        // A new DBHelper and preference handle are made per broadcast, so each event sees the
        // current switch values and trusted devices.
        dbHelper = new DBHelper(context);
        mySharedPreference = MySharedPreference.getPreferences(context);
        final String action = intent.getAction();
        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // The feature blocks are independent, so one ACL_CONNECTED broadcast can post a
        // notification, trigger BB-Guard and start the Strict Mode timer.
        if (mySharedPreference.load_bt_on()) {
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is absent, so a missing state never matches
                // STATE_ON.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.d(TAG, "STATE_ON");
                    bluetooth_on_notification(intent, context);
                }
            }
        }

        if (mySharedPreference.load_chk_discovery()) {
            //Discovery_started
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                bluetooth_discovery_notification(intent, context);
            }
        }

        if (mySharedPreference.load_chk_installation()) {
            //Installed app with bluetooth permission
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Package broadcasts carry a "package:" data URI whose scheme-specific part is the
                // bare package name.
                appName = intent.getData().getSchemeSpecificPart();
                try {
                    getAllBluetoothPermissions(context, intent);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mySharedPreference.load_chk_connection()) {
            //Connected to bluetooth device
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                connected_device_notification(intent, context);
                Log.d("BT", "Connected");
            }

        }

        //Bb-Guard
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The trusted list is loaded for every broadcast, although only the ACL_CONNECTED branch
        // uses it.
        ArrayList<BtModel> Li_data = dbHelper.getTrustedDeviceData();

        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            if (mySharedPreference.getBB_Guard_Switch()) {
                // With no trusted devices saved, any connection turns the adapter off.
                if (Li_data.isEmpty()) {
                    if (mBluetoothAdapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ActivityCompat.checkSelfPermission(context,
                                    Manifest.permission.BLUETOOTH_CONNECT)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Returning here ends onReceive, so Strict Mode is also skipped
                                // for this broadcast.
                                return;
                            }
                        }
                        mBluetoothAdapter.disable();
                    }
                } else {
                    // Disable only when the connected device matches none of the trusted devices
                    boolean trusted = false;
                    // The loop visits every entry even after a match, and trusted only moves from
                    // false to true. With trusted devices A and B and device B connecting, the
                    // second comparison sets it, so the adapter stays on.
                    for (int i = 0; i < Li_data.size(); i++) {
                        if (Li_data.get(i).getAddress().equals(device.getAddress())) {
                            Log.d("checke:", "if");
                            trusted = true;
                        } else {
                            Log.d("checke:", "else");
                        }
                    }
                    // Unlike the empty-list case, a missing permission here skips only the
                    // disable, and Strict Mode below still runs.
                    if (!trusted && mBluetoothAdapter.isEnabled() && checkSelfPermission(context)) {
                        mBluetoothAdapter.disable();
                    }
                }
            }
        }


        //Strict Mode
        if (mySharedPreference.getStrictModeSwitch()) {
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // The timeout is stored in seconds. A value of 30 becomes a 30000 ms timer that
                // ticks each second and disables the adapter when it finishes.
                int time = mySharedPreference.get_current_timeout();
                time = time * 1000;
                new CountDownTimer(time, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d("Seconds:", "activity::" + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        Log.d("Seconds:", "activity::" + "done!");
                        // The enabled state and the permission are checked when the timer ends,
                        // not when it starts.
                        if (mBluetoothAdapter.isEnabled() && checkSelfPermission(context)) {
                            mBluetoothAdapter.disable();
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * False on API 31+ without BLUETOOTH_CONNECT. Code that must not run without it, such as
     * disabling the adapter, checks the result.
     */
    private boolean checkSelfPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the connection notice with a single Ok button. The device name comes from the device
     * field, so this runs only for broadcasts that carry EXTRA_DEVICE.
     */
    private void connected_device_notification(Intent intent, Context context) {
        checkSelfPermission(context);
        // Notification id BT_ON_ID is shared with the Bluetooth-on notification, so whichever is
        // posted later replaces the other.
        PendingIntent pendingIntent = NotificationActivity.getDismissIntent(Constant.BT_ON_ID,
                context, Constant.BT_ON_REQUEST_CODE);
        NotificationCompat.Action action2 =
                new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Ok", pendingIntent)
                        .build();

        CommonClass.Notification(intent, context, "BlueTooth Firewall Demo",
                "Connection from bluetooth device ::" + device.getName(),
                Constant.BT_ON_ID, Constant.BT_ON_REQUEST_CODE, action2, null);
    }

    private void bluetooth_on_notification(Intent intent, Context context) {
        // Request codes 125 and 126 differ, so the Allow and Deny PendingIntents stay distinct and
        // neither overwrites the other.
        PendingIntent pendingIntent = NotificationActivity.getDismissIntent(Constant.BT_ON_ID,
                context, 125);
        PendingIntent disableIntent = NotificationActivity.disableBTIntent(Constant.BT_ON_ID,
                context, 126);

        NotificationCompat.Action action1 =
                new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Allow", pendingIntent)
                        .build();
        NotificationCompat.Action action2 =
                new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Deny", disableIntent)
                        .build();
        // Request code BT_ON_REQUEST_CODE is the same one used for the connection notification. With
        // FLAG_UPDATE_CURRENT the later content intent updates the earlier one's extras.
        CommonClass.Notification(intent, context, "Bluetooth is On",
                null, Constant.BT_ON_ID, Constant.BT_ON_REQUEST_CODE, action1, action2);
    }

    /**
     * getAppDenyIntent receives the package name for the Deny button, while Allow uses the
     * getDismissIntent PendingIntent. Request codes 127 and 128 keep the two apart.
     */
    private void app_installation_notification(Intent intent, Context context, String app_name, String package_name) {
        PendingIntent pendingIntent =
                NotificationActivity.getDismissIntent(Constant.APP_INSTALLATION_ID, context, 127);
        PendingIntent appDenyIntent =
                NotificationActivity.getAppDenyIntent(Constant.APP_INSTALLATION_ID, context, 128, package_name);
        NotificationCompat.Action action1 =
                new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Allow", pendingIntent)
                        .build();
        NotificationCompat.Action action2 =
                new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Deny", appDenyIntent)
                        .build();
        CommonClass.Notification(intent, context, app_name,
                "These App has all bluetooth action",
                Constant.APP_INSTALLATION_ID, Constant.APP_INSTALLATION_REQUEST_CODE, action1, action2);

    }

    private void bluetooth_discovery_notification(Intent intent, Context context) {
        PendingIntent pendingIntent =
                NotificationActivity.getDismissIntent(Constant.BT_DISCOVERY_ID, context, 124);
        // Allow and Deny share one PendingIntent, so both buttons dismiss the notification.
        NotificationCompat.Action action1 =
                new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Allow", pendingIntent)
                        .build();
        NotificationCompat.Action action2 =
                new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Deny", pendingIntent)
                        .build();
        CommonClass.Notification(intent, context, "Discovery Started",
                "An application has started device discovery....",
                Constant.BT_DISCOVERY_ID, Constant.BT_DISCOVERY_REQUEST_CODE, action1, action2);
    }

    /**
     * Scans installed applications for the one whose package equals appName, and posts a
     * notification for each of its requested permissions that contains the Bluetooth prefix. A
     * NameNotFoundException from getPackageInfo ends the scan and reaches the catch in onReceive.
     */
    private void getAllBluetoothPermissions(Context context, Intent appintent) throws
            PackageManager.NameNotFoundException {
        final PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (final ApplicationInfo app : apps) {
            if ((app.flags > 0)) {
                // Permission info is fetched for every app with non-zero flags before its name is
                // compared with appName.
                PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
                if (appName.equals(app.packageName)) {
                    if (info.requestedPermissions != null) {
                        for (int i = 0; i < info.requestedPermissions.length; i++) {
                            // This is a substring match, so every BLUETOOTH_* permission counts.
                            // An app requesting several of them posts one notification per
                            // permission, and each replaces the previous one under APP_INSTALLATION_ID.
                            if (info.requestedPermissions[i].contains("android.permission.BLUETOOTH")) {
                                app_installation_notification(appintent, context, GetAppName(appName, context),
                                        appName);
                                Log.d("name:", info.packageName + " " + info.requestedPermissions[i]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the user-visible label, or an empty string when the package is not found.
     */
    private String GetAppName(String Package_name, Context context) {
        String name = "";
        final PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(Package_name, 0);
            if (applicationInfo != null) {
                name = pm.getApplicationLabel(applicationInfo).toString();
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

}
