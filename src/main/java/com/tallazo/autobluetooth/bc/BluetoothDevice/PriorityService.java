/*
 * Started service that once a second lists the bonded Bluetooth devices, compares their names with
 * the table1 rows from DBHelper, and starts a Bluetooth_Adapter.Connect_Device task for each
 * device matching a row whose pos is "2". Its public static fields are shared with BtPriority;
 * both classes assign mBTAdapter and mBTArrayAdapter, and each holds whichever value was set last.
 * On creation it also posts a notification that opens BtPriority, and onBind returns null, so it
 * can be started but not bound.
 */
package com.tallazo.autobluetooth.bc.BluetoothDevice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.ArrayAdapter;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;
import java.util.Set;

public class PriorityService extends Service {

    Context context;
    /**
     * Created in onCreate on the main thread, so the polling Runnable also runs on the main
     * thread.
     */
    Handler handler;
    int notificationId;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Rebuilt each tick; indexes into this list are what Connect_Device receives.
     */
    ArrayList<Blutooth> BT_array = new ArrayList<>();
    /**
     * Holds the most recently started task; each match replaces it.
     */
    public static Bluetooth_Adapter.Connect_Device connect_device_async = null;
    DBHelper db;

    public static BluetoothAdapter bluetoothAdapter = null;
    public static ArrayList<Blutooth> mBTArrayData = new ArrayList<>();
    public static ArrayAdapter<String> mBTArrayAdapter;

    // bluetoothAdapter
    public static BluetoothAdapter mBTAdapter = null;
    public static boolean from_manually = false;

    public static Set<BluetoothDevice> mPairedDevices;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = PriorityService.this;

        db = new DBHelper(this);
        handler = new Handler();
        // every second, connect paired devices whose stored priority is "2"
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Log.d("call", "service");
                PriorityService.mBTArrayAdapter = new ArrayAdapter<>(PriorityService.this, android.R.layout.simple_list_item_1);
                PriorityService.mBTAdapter = BluetoothAdapter.getDefaultAdapter();
                // A fresh list is needed because listPairedDevices only appends; reusing the old
                // one would grow it by the bonded count every second.
                BT_array = new ArrayList<>();
                listPairedDevices();
                // Each getAllData() call re-reads the whole table and opens and closes the
                // database.
                if (db.getAllData().size() != 0) {
                    for (int i = 0; i < db.getAllData().size(); i++) {
                        Log.d("getname", "" + db.getAllData().get(i).getDevicename());

                        for (int j = 0; j < BT_array.size(); j++) {
                            Log.d("getnametwo", "" + BT_array.get(j).getName());

                            // Example: a row ("Car", "2") with BT_array ["Phone", "Car"] starts
                            // Connect_Device(1, mBTAdapter), again on each tick while both hold; a
                            // row with pos "1" starts nothing.
                            if (db.getAllData().get(i).getDevicename().equals(BT_array.get(j).getName()) && db.getAllData().get(i).getPos().equals("2")) {
                                Log.d("dataaa", "" + j + "," + BT_array.get(j).getName());
                                connect_device_async = new Bluetooth_Adapter.Connect_Device(j, mBTAdapter);
                                connect_device_async.execute();
                                Log.d("dataaa", "" + "jgjhj" + mBTAdapter);
                            }
                        }
                    }
                }
                // Reposting at the end, not at a fixed rate, starts the next run one second after
                // this one finishes.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
        createNotification();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the one-second loop, so a stopped service connects nothing more.
        handler.removeCallbacksAndMessages(null);
    }

    private void listPairedDevices() {
        // The bonded set is read before the enabled check; with the adapter off nothing is added,
        // BT_array stays empty and run finds no matches.
        mPairedDevices = mBTAdapter.getBondedDevices();

        if (mBTAdapter.isEnabled()) {
            if (mPairedDevices != null) {
                for (BluetoothDevice device : mPairedDevices) {
                    Blutooth model = new Blutooth();
                    model.setName(device.getName());
                    model.setDevice_type(String.valueOf(device.getType()));
                    model.setAddress(device.getAddress());
                    BT_array.add(model);
                    new LinearLayoutManager(this);

                    Log.d("mBTArrayData", "" + BT_array.size());

                }
            }
        } else {
            Log.d("BtOff", "");
        }

    }

    public void createNotification() {
        Intent intent = new Intent(this, BtPriority.class);
        // notificationId is never assigned in this class, so the request code is 0. From API 23,
        // FLAG_IMMUTABLE keeps the intent from being changed by the receiver; Android 12 and later
        // require a mutability flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_EVENT);
        builder.setContentTitle("Bluetooth priority");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // Channels exist only from API 26; creating channel "1" again on a later call keeps the
        // existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("1", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("1");
        }
        // The fixed id 0 makes a later call replace this notification rather than add another.
        notificationManager.notify(0, builder.build());

    }
}
