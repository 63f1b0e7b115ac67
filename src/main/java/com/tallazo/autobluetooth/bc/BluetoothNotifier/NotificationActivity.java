/*
 * Starts without a screen of its own, cancels the notification whose id came as an extra, and runs
 * the action chosen by the extras: turn Bluetooth off, or open the system uninstall prompt for a
 * package. The static builders make the PendingIntents for the notification buttons. Each one
 * starts from notificationIntent and adds the action's extras. Each PendingIntent needs its own
 * request code, because the intents differ only in their extras.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Target of the firewall notifications' buttons. It cancels the notification, then does the
 * button's action, if any: turn Bluetooth off, or start the uninstall of the named package.
 */
public class NotificationActivity extends Activity {
    /**
     * Extra key for the id of the notification to cancel; read with a default of -1 when it is
     * absent.
     */
    private static final String NOTIFICATION_ID = "notification_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(intent.getIntExtra(NOTIFICATION_ID, -1));
        // The constant is on the left of equals, so a missing extra (null) just fails the test.
        // When both actions are present, disabling Bluetooth wins.
        if (Constant.BT_VALUE.equals(intent.getStringExtra(Constant.DISABLE_BT))) {
            BluetoothAdapter.getDefaultAdapter().disable();
        } else if (Constant.UNINSTALL_APP_VALUE.equals(intent.getStringExtra(Constant.UNINSTALL_APP))) {
            // ACTION_DELETE with a package: URI opens the system's uninstall prompt; the user
            // still confirms it.
            startActivity(new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + intent.getStringExtra(Constant.UNINSTALL_APP_PG_NAME))));
        }
        // Finishes right away, so the activity shows no screen.
        finish();
    }

    /**
     * Carries no action extra, so tapping it only cancels the notification.
     */
    public static PendingIntent getDismissIntent(int notificationId, Context context, int requestCode) {
        return pendingIntent(context, requestCode, notificationIntent(notificationId, context));
    }

    public static PendingIntent disableBTIntent(int notificationId, Context context, int requestCode) {
        Intent intent = notificationIntent(notificationId, context);
        intent.putExtra(Constant.DISABLE_BT, Constant.BT_VALUE);
        return pendingIntent(context, requestCode, intent);
    }

    public static PendingIntent getAppDenyIntent(int notificationId, Context context, int requestCode, String packageName) {
        Intent intent = notificationIntent(notificationId, context);
        intent.putExtra(Constant.UNINSTALL_APP, Constant.UNINSTALL_APP_VALUE);
        intent.putExtra(Constant.UNINSTALL_APP_PG_NAME, packageName);
        return pendingIntent(context, requestCode, intent);
    }

    private static Intent notificationIntent(int notificationId, Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        // NEW_TASK is needed to start an activity from a notification, and CLEAR_TASK starts it in
        // a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        return intent;
    }

    private static PendingIntent pendingIntent(Context context, int requestCode, Intent intent) {
        // PendingIntents with the same component and request code count as one.
        // FLAG_UPDATE_CURRENT then replaces the extras of the earlier one, so two buttons sharing
        // a code would run the same action. FLAG_IMMUTABLE stops the sender from filling in the
        // intent.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
