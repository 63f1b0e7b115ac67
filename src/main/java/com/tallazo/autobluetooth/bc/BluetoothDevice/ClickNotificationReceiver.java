/*
 * Turns broadcasts with the action "connect" or "priority" into screens: the system Bluetooth
 * settings for the first, the BtPriority activity for the second, and any other action does
 * nothing. Both launches add FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an
 * activity and cannot start one in an existing task.
 */
package com.tallazo.autobluetooth.bc.BluetoothDevice;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ClickNotificationReceiver extends BroadcastReceiver{
    NotificationManager notificationManager;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(intent.getAction().equals("connect"))
        {
            btconnect(context);

        }else if (intent.getAction().equals("priority")) {
            btpority(context);

        }
    }

    public void btconnect(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // MULTIPLE_TASK together with NEW_TASK opens a new task on each tap instead of bringing an
        // existing settings task to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    private void btpority(Context context) {
        Intent intent = new Intent(context,BtPriority.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }
}
