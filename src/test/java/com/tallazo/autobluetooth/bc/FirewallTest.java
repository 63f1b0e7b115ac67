/*
 * Tests for the Bluetooth firewall service, run under Robolectric. Each test starts the service
 * with startFirewall, sends system broadcasts, and then checks what the service's receivers did:
 * the notifications they posted, the rows they wrote to the log database, or whether they switched
 * the adapter off. The fields buds and car are built fresh in setUp. Car is made trusted in only
 * one test, so connections from the two devices cover both branches of the trust check. Preference
 * switches are set before the service starts, and a change to the log switch is picked up by
 * calling onStartCommand again.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.SpannedString;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.BluetoothNotifier.BlueToothReceiver;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.BlueToothService;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.BtModel;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.DBHelper;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.LogModel;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.LogReceiver;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.LogsAdapter;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.MySharedPreference;
import com.tallazo.autobluetooth.bc.BluetoothNotifier.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 21-24: the Bluetooth firewall service, its receivers, the log and the notification buttons. */
@RunWith(RobolectricTestRunner.class)
public class FirewallTest {
    /**
     * The system NotificationManager. Its shadow lets the tests read posted notifications by id,
     * and a null result means that id was never posted or was cancelled.
     */
    private NotificationManager notifications;
    /**
     * Both devices are bonded test devices. Buds is never added to the trusted table.
     */
    private BluetoothDevice buds, car;

    @Before
    public void setUp() throws Exception {
        reset();
        // Permissions are granted up front. Two tests later deny BLUETOOTH_CONNECT to show that
        // the receivers then do nothing.
        grantBluetoothPermissions();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        buds = device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        car = device("00:11:22:33:44:02", "Car", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, true);
    }

    /**
     * Runs create and then startCommand(0, 1), the way the system starts a service. It returns the
     * instance so a test can call onStartCommand again with later start ids.
     */
    private static BlueToothService startFirewall() {
        return Robolectric.buildService(BlueToothService.class, new Intent()).create().startCommand(0, 1).get();
    }

    /**
     * Returns true when any receiver registered with the application is an instance of the given
     * class and its filter lists the action. This checks registrations without sending a
     * broadcast.
     */
    private static boolean registered(Class<?> receiver, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.isInstance(wrapper.broadcastReceiver) && wrapper.intentFilter.hasAction(action)) return true;
        }
        return false;
    }

    /**
     * Adds an installed package labelled "Speaker" with the given requested permissions. In these
     * tests a package that asks for BLUETOOTH_CONNECT or BLUETOOTH_ADMIN gets a notification when
     * it is added, and one that asks only for INTERNET does not.
     */
    private static void installSpeakerApp(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = new SpannedString("Speaker");
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * The package name travels as a "package:" URI. The uninstall log row shows this whole string
     * for a package that was never installed.
     */
    private static Intent packageAdded(String packageName) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
    }

    /**
     * An adapter change to STATE_ON. The receiver answers it with the Allow/Deny notification.
     */
    private static Intent stateOn() {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
    }

    /**
     * First, the foreground notification title and the receiver registrations, with no LogReceiver
     * while the log switch is off. Then, after the switch is turned on and the service is started
     * twice more, a single state broadcast must leave exactly one log row. Two rows would mean
     * each start registered another LogReceiver.
     */
    @Test
    public void theServiceRunsInTheForegroundWithItsReceivers() {
        MySharedPreference.getPreferences(app()).setLogSwitch(false);
        BlueToothService service = startFirewall();
        assertEquals("Auto blueTooth firewall service running..",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(registered(BlueToothReceiver.class, BluetoothDevice.ACTION_ACL_CONNECTED));
        assertTrue(registered(BlueToothReceiver.class, Intent.ACTION_PACKAGE_ADDED));
        assertFalse("log switch off", registered(LogReceiver.class, BluetoothAdapter.ACTION_STATE_CHANGED));

        MySharedPreference.getPreferences(app()).setLogSwitch(true);
        service.onStartCommand(new Intent(), 0, 2);
        assertTrue(registered(LogReceiver.class, BluetoothAdapter.ACTION_STATE_CHANGED));
        service.onStartCommand(new Intent(), 0, 3);
        // STATE_OFF is a logged event (see the log test), so the number of rows equals the number
        // of LogReceivers that heard it.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals("one LogReceiver however often the service starts", 1, new DBHelper(app()).getLogData().size());
    }

    /**
     * The adapter-on and discovery-started events each post under their own id, and an added
     * package with a Bluetooth permission posts under a third. A connection reuses the adapter-on
     * id 9658, so its text replaces that notification's text.
     */
    @Test
    public void theReceiverNotifiesBluetoothOnDiscoveryBluetoothAppsAndConnections() {
        installSpeakerApp("com.example.speaker", Manifest.permission.BLUETOOTH_CONNECT);
        installSpeakerApp("com.example.notes", Manifest.permission.INTERNET);
        startFirewall();

        broadcast(stateOn());
        Notification on = shadowOf(notifications).getNotification(9658);
        assertEquals("Bluetooth is On", on.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Arrays.asList("Allow", "Deny"), titles(on));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals("Discovery Started", shadowOf(notifications).getNotification(9660).extras.getString(Notification.EXTRA_TITLE));

        // The notes package asks only for INTERNET, so nothing appears under the app notification
        // id.
        broadcast(packageAdded("com.example.notes"));
        assertNull("no Bluetooth permission: no notification", shadowOf(notifications).getNotification(9659));
        broadcast(packageAdded("com.example.speaker"));
        Notification app = shadowOf(notifications).getNotification(9659);
        assertEquals("Speaker", app.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Arrays.asList("Allow", "Deny"), titles(app));

        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        assertEquals("Connection from bluetooth device ::Buds",
                shadowOf(notifications).getNotification(9658).extras.getString(Notification.EXTRA_TEXT));
        // With neither guard switched on, a connection only notifies and the adapter stays
        // enabled.
        assertTrue("BB-Guard and strict mode are off", adapter().isEnabled());
    }

    /**
     * Collects the button labels in order, so the Allow/Deny pair is compared as one list.
     */
    private static List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) titles.add(action.title.toString());
        return titles;
    }

    /**
     * With BB-Guard on, a connection from an address missing from the trusted table switches the
     * adapter off, and a trusted one leaves it on. The adapter is switched back on before each
     * later step, because the step before it left the adapter off.
     */
    @Test
    public void bbGuardTurnsBluetoothOffForAnUntrustedConnection() {
        MySharedPreference.getPreferences(app()).setBB_Guard_Switch(true);
        startFirewall();
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        assertFalse("no trusted device: off", adapter().isEnabled());

        BtModel trusted = new BtModel();
        trusted.setBtName("Car");
        trusted.setAddress(car.getAddress());
        new DBHelper(app()).insertTrustedDeviceData(trusted);
        // Re-enables the adapter, which the first untrusted connection turned off. Without this,
        // the "stays on" check below could not pass.
        shadowOf(adapter()).setEnabled(true);
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, car));
        assertTrue("trusted: stays on", adapter().isEnabled());
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        assertFalse("untrusted: off", adapter().isEnabled());

        shadowOf(adapter()).setEnabled(true);
        // Without BLUETOOTH_CONNECT the receiver does not switch the adapter off, even for the
        // untrusted buds.
        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        assertTrue("no BLUETOOTH_CONNECT: left on", adapter().isEnabled());
    }

    /**
     * The saved timeout is 5. After 4 units of idle time the adapter is still on, and after the
     * fifth it is off. Together these pin the switch-off to the moment the saved timeout ends
     * after the connection.
     */
    @Test
    public void strictModeTurnsBluetoothOffWhenItsTimeoutEnds() {
        MySharedPreference.getPreferences(app()).setStrictModeSwitch(true);
        MySharedPreference.getPreferences(app()).save_current_timeout(5);
        startFirewall();
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        idleFor(4);
        assertTrue(adapter().isEnabled());
        idleFor(1);
        assertFalse(adapter().isEnabled());
    }

    /**
     * Six broadcasts produce five rows in the order they were sent. Each row's text and time are
     * then checked against what LogsAdapter binds into txtLog and txtTime.
     */
    @Test
    public void eachEventIsLoggedAndTheLogsAdapterShowsTheRows() {
        installSpeakerApp("com.example.speaker", Manifest.permission.INTERNET);
        startFirewall();
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        // 99 is not one of the adapter's scan-mode constants, so no row is expected for it.
        broadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED).putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, 99));
        // This package was never installed, so its row carries the raw "package:" string rather
        // than a label.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        // An installed package is logged by its label "Speaker", whatever permissions it requests.
        broadcast(packageAdded("com.example.speaker"));

        ArrayList<LogModel> rows = new DBHelper(app()).getLogData();
        List<String> expected = Arrays.asList("BlueTooth Turned OFF", "Device Discovery Started",
                "Connection remote device is: Buds(00:11:22:33:44:01)", "package:com.example.gone is UnInstalled!!", "Speaker is Installed");
        // The list exists only to make LogsAdapter bind its rows. A layout manager is set so
        // row(list, i) has views to read.
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.setAdapter(new LogsAdapter(app(), rows));
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), rows.get(i).getData());
            assertEquals(expected.get(i), ((TextView) row(list, i).findViewById(R.id.txtLog)).getText().toString());
            assertEquals(rows.get(i).getTime(), ((TextView) row(list, i).findViewById(R.id.txtTime)).getText().toString());
        }
        assertEquals("the unknown scan mode is not logged", expected.size(), rows.size());

        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Even a logged event type writes nothing once BLUETOOTH_CONNECT is denied.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("no BLUETOOTH_CONNECT: nothing logged", expected.size(), new DBHelper(app()).getLogData().size());
    }

    /** Fires a notification button as the system would and runs the activity it opens. */
    private static Intent press(Notification notification, String title) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                PendingIntent button = action.actionIntent;
                // Sends the button's PendingIntent as the system would. The activity it targets is
                // then read back from the started-activity queue.
                button.send();
                Intent opened = shadowOf(app()).getNextStartedActivity();
                assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
                // The activity is already finishing right after create, so its effect is complete
                // before the caller's checks run.
                assertTrue(Robolectric.buildActivity(NotificationActivity.class, opened).create().get().isFinishing());
                return opened;
            }
        }
        // No button carries that label.
        throw new AssertionError("no button " + title);
    }

    /**
     * Allow on the state notification cancels it, leaves the adapter on and opens nothing further.
     * Deny on it cancels it and switches the adapter off. Deny on the app notification cancels it
     * and opens the uninstall screen (ACTION_DELETE) for that package.
     */
    @Test
    public void notificationButtonsDismissDisableBluetoothOrUninstall() throws Exception {
        installSpeakerApp("com.example.speaker", Manifest.permission.BLUETOOTH_ADMIN);
        startFirewall();
        broadcast(stateOn());
        press(shadowOf(notifications).getNotification(9658), "Allow");
        assertNull(shadowOf(notifications).getNotification(9658));
        assertTrue(adapter().isEnabled());
        // press already consumed the NotificationActivity start, so any further start would have
        // come from Allow.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Allow cancelled the notification, so a new state-on broadcast posts it again for the
        // Deny press.
        broadcast(stateOn());
        press(shadowOf(notifications).getNotification(9658), "Deny");
        assertNull(shadowOf(notifications).getNotification(9658));
        assertFalse(adapter().isEnabled());

        broadcast(packageAdded("com.example.speaker"));
        // The speaker asks for BLUETOOTH_ADMIN, which is enough for the app notification to be
        // posted.
        press(shadowOf(notifications).getNotification(9659), "Deny");
        assertNull(shadowOf(notifications).getNotification(9659));
        Intent uninstall = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.speaker", uninstall.getDataString());
    }
}
