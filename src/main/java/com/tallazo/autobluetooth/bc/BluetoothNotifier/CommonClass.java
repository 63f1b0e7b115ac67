/*
 * Posts an auto-cancelling notification on the "default" channel, with a content intent and two
 * action buttons, for the receiver's notification helpers.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tallazo.autobluetooth.bc.R;

public class CommonClass {
    /**
     * The content PendingIntent's identity comes from request_code and the intent, and
     * FLAG_UPDATE_CURRENT replaces the extras of an existing one with that identity. A null
     * content shows only the title.
     */
    public static void Notification(Intent intent, Context context, String title, String content,
                                    int notification_id, int request_code, NotificationCompat.Action action1, NotificationCompat.Action action2) {
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
String CHANNEL_ID = "default";
// The channel name is the notification title. Re-creating an existing channel updates its name, so
// the name shown in settings takes the latest title.
CharSequence name = title;
Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setContentTitle(title)
        .setContentText(content)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .addAction(action1)
        .addAction(action2)
        .setWhen(System.currentTimeMillis())
        .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setSound(null, null);
        mChannel.enableLights(false);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(false);
        notificationManager.createNotificationChannel(mChannel);
        }
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notification_id, notification);
        }
        }
