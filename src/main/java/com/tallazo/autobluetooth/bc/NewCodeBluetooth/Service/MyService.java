/*
 * Runs as a foreground service that watches for Bluetooth ACL connections and reacts to
 * audio/video and wearable devices. onStartCommand registers the connection receiver, posts a
 * persistent notification, and registers a screen on/off receiver. When a device connects and the
 * overlay switch stored through Pref is on, connectDevice sorts it into a group by its Bluetooth
 * class. On Android O and later it then opens TrasparentActivity with the device's name and
 * address. The static type field exposes the most recent group, and the receiver field records
 * whether the screen receiver is registered so it can be unregistered later.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.Bt_AutoConnect_Main_Activity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.TrasparentActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Receiver.bluetoothconnectReceiver;
import com.tallazo.autobluetooth.bc.Pref;
import com.tallazo.autobluetooth.bc.R;

import java.util.List;

public class MyService extends Service {
    /**
     * Screen on/off receiver. It is non-null only after a start with a non-null intent, and the
     * next start and onDestroy check it before unregistering.
     */
    bluetoothconnectReceiver receiver;

    /**
     * Group name set by the last connectDevice call, or null when that device fell in neither
     * group.
     */
    public static String type;

    public static NotificationManager notificationManager;

    private Context mContext;
    boolean flag;
    String channelId;
    Pref pref;
    SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        pref = new Pref();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Acts only on ACL_CONNECTED, and only while the "overlayswitch" value read through Pref is
     * true.
     */
    private final BroadcastReceiver mDeviceConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
            if (pref.getBooleanValue_overlay(context, "overlayswitch")) {
                if(isAppForground(context)) {
                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        connectDevice(device);
                        Log.d("CheckType:", "ACL_CONNECTED" );
                    }
                }
                else {
                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        connectDevice(device);
                        Log.d("CheckType:", "ACL_CONNECTED  else" );
                    }
                }
                Log.d("CheckType:", "onReceive" );
            }
        }
    };

    /**
     * type is reset to null first, so a device outside both groups leaves it null and no activity
     * is launched. Audio/video classes map to audio_video_group and wearable classes to
     * wearable_group.
     */
    public void connectDevice(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        type = null;

        // Example: a car stereo reports AUDIO_VIDEO_CAR_AUDIO, so type becomes audio_video_group
        // and the activity opens. A health device matches neither list and is ignored.
        if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VCR || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER) {
            type = getResources().getString(R.string.audio_video_group);
        } else if (bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_UNCATEGORIZED || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_GLASSES || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_HELMET || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_JACKET || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_PAGER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
            type = getResources().getString(R.string.wearable_group);
        }
        if (type != null) {
            // Only on Android O and later is the activity launched; on older versions a classified
            // device leads to nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent intent2 = new Intent(getApplicationContext(), TrasparentActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("deviceName", device.getName());
                intent2.putExtra("deviceAddress", device.getAddress());
                startActivity(intent2);
            }
        }
    }

    /**
     * Returns false only when a top task exists and belongs to another package. It returns true
     * when the ActivityManager is null or no task is reported.
     */
    public boolean isAppForground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // A limit of 1 asks for at most the top task, so index 0 is the front task.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registered before the null-intent check, so connection events are received even when the
        // start intent is null. onDestroy unregisters it, and a repeated start first unregisters
        // the receivers of the previous one.
        if (receiver != null) {
            unregisterReceiver(mDeviceConnectionReceiver);
            unregisterReceiver(receiver);
            receiver = null;
        }
        registerReceiver(mDeviceConnectionReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        Log.d("CheckType:", "onStartCommand" );
        if (intent != null) {
            // The notification names this channel, which is created below on Android O and later.
            channelId = "Auto Bluetooth";
            // A tap on the notification opens the main screen, under request code 445.
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            Intent notificationIntent = new Intent(mContext, Bt_AutoConnect_Main_Activity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 445, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("Auto Bluetooth Service Running...")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // The channel must exist before startForeground posts the notification on Android O
            // and later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Auto Bluetooth Service Running...", NotificationManager.IMPORTANCE_DEFAULT);
                // The channel has no sound, lights or vibration, so the persistent notification
                // stays silent.
                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // 7319 is the notification id; the service stays in the foreground until it is
            // stopped.
            startForeground(7319, notification);
            receiver = new bluetoothconnectReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            registerReceiver(receiver, intentFilter);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every onStartCommand registers this receiver, so it is unregistered here without a
        // check.
        unregisterReceiver(mDeviceConnectionReceiver);
        Log.d("CheckType:", "onDestroy" );
        if (receiver != null) {
            unregisterReceiver(this.receiver);
        }
    }
}
