/*
 * A foreground service that keeps BlueToothReceiver, and optionally a LogReceiver, registered on
 * the application context while it runs. onCreate registers BlueToothReceiver for Bluetooth state,
 * package and device or discovery broadcasts. Each onStartCommand with an intent posts the ongoing
 * notification and calls startForeground, then re-registers LogReceiver when the log switch is on.
 * onDestroy unregisters both, and START_STICKY asks the system to restart the service after it is
 * killed.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tallazo.autobluetooth.bc.R;

public class BlueToothService extends Service {

    private static final String TAG = "BlueToothService";
    BlueToothReceiver blueToothReceiver;
    LogReceiver receiver;
    MySharedPreference mySharedPreference;
    Context context;

    @Override
    public void onCreate() {
        context=this;
        blueToothReceiver=new BlueToothReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The same receiver instance is registered three times, once per filter.
        getApplicationContext().registerReceiver(blueToothReceiver, filter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");

        IntentFilter otherFilter = new IntentFilter();
        otherFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        otherFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // ACTION_FOUND, disconnect, discovery-finished and scan-mode broadcasts also reach
        // BlueToothReceiver, where no branch handles them.
        otherFilter.addAction(BluetoothDevice.ACTION_FOUND);
        otherFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        otherFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        otherFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);

        getApplicationContext().registerReceiver(blueToothReceiver, packageFilter);
        getApplicationContext().registerReceiver(blueToothReceiver, otherFilter);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, so the foreground notification is posted only
        // for explicit starts.
        if (intent!=null){
            createNotification(intent);
            Log.d("TAG", "SERVICE RUNNING>>>>>>");
        }
        // This runs on every start, so turning the log switch on takes effect at the next start
        // command. Turning it off leaves an already registered LogReceiver in place.
        callLogReceiver();
        Log.d("TAGssss", "INSIDE SERVICE RUNNING>>>>>>");
        return START_STICKY;
    }

    private void createNotification(Intent notificationintent) {

        // The request code comes from the caller's extra, or 0 when it is absent, and the start
        // intent itself is wrapped as the activity PendingIntent for a tap.
        int REQUEST_CODE = notificationintent.getIntExtra("bluetooth_request_code", 0);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23 on, so older devices use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, notificationintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, notificationintent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int NOTIFICATION_ID = 5001;
        String CHANNEL_ID = "default";
        CharSequence name = "Auto blueTooth firewall service running..";
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("Auto blueTooth firewall service running..")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();
                // On API 26 and later the "default" channel must exist for the notification to
                // show. CommonClass uses the same channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setSound(null, null);
                    mChannel.enableLights(false);
                    mChannel.setLightColor(Color.BLUE);
                    mChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(mChannel);
                }
                // The fixed id 5001 means repeated starts update one ongoing notification rather
                // than adding new ones.
                startForeground(NOTIFICATION_ID, notification);
    }

    private void callLogReceiver() {
        mySharedPreference = MySharedPreference.getPreferences(context);
        if (mySharedPreference.getLogSwitch()) {

            // A repeated start replaces the LogReceiver of the previous one.
            if (receiver != null) {
                // unregisterReceiver removes every filter registered for that receiver, so one
                // call undoes all three registrations below.
                getApplicationContext().unregisterReceiver(receiver);
            }
            receiver = new LogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            IntentFilter filter_bl_state = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            IntentFilter filter_all_blevents = new IntentFilter();
            filter_all_blevents.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter_all_blevents.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter_all_blevents.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter_all_blevents.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter_all_blevents.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            getApplicationContext().registerReceiver(receiver, filter_all_blevents);
            getApplicationContext().registerReceiver(receiver, filter_bl_state);
            getApplicationContext().registerReceiver(receiver, filter);
            Log.d("service", "start");
        } else {
            Log.d("condition", "Switch is off");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // receiver is null when the log switch was off on every start of this service.
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
        }
        // This single call removes all three filters that onCreate registered for
        // blueToothReceiver.
        getApplicationContext().unregisterReceiver(blueToothReceiver);
        super.onDestroy();
    }
}
