/*
 * Drives the device priority screen, its background service and the notification receiver through
 * Robolectric. The setup uses two bonded audio devices and an A2DP shadow that records connect
 * requests. Each test finds rows by the device name they show, not by a fixed position, because
 * the adapter's order is not assumed, and acts on row views laid out by TestSupport.row. Levels
 * chosen in a row's spinner are checked in the database as "name=level" strings. Tests that wait
 * on a background connect block on the static task handle the app exposes, then idle the main
 * looper so that task's results are posted.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.BluetoothDevice.BtPriority;
import com.tallazo.autobluetooth.bc.BluetoothDevice.Bluetooth_Adapter;
import com.tallazo.autobluetooth.bc.BluetoothDevice.ClickNotificationReceiver;
import com.tallazo.autobluetooth.bc.BluetoothDevice.DBHelper;
import com.tallazo.autobluetooth.bc.BluetoothDevice.PriorityService;
import com.tallazo.autobluetooth.bc.BluetoothDevice.Table1_Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 15-17: the BtPriority screen with its levels and connect button, PriorityService and the notification receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingA2dp.class)
public class PriorityScreenTest {
    private BluetoothDevice sony, jbl;

    @Before
    public void setUp() throws Exception {
        reset();
        grantBluetoothPermissions();
        // The service keeps its paired-device list in a static field, so it is cleared here;
        // otherwise a list built during an earlier test would outlive that test's application.
        PriorityService.mPairedDevices = null;
        sony = device("00:11:22:33:44:01", "Sony WH-1000XM4", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        jbl = device("00:11:22:33:44:02", "JBL Flip 5", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER, true);
        bond(sony, jbl);
    }

    private static RecyclerView openScreen() {
        return Robolectric.buildActivity(BtPriority.class).setup().get().findViewById(R.id.deviceList);
    }

    /**
     * Rows come back in getAllData order, so a multi-row assertion also checks that an update
     * keeps a record in place instead of re-adding it at the end.
     */
    private static List<String> levels(DBHelper db) {
        List<String> rows = new ArrayList<>();
        for (Table1_Model row : db.getAllData()) rows.add(row.getDevicename() + "=" + row.getPos());
        return rows;
    }

    private static String nameAt(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.bluetooth_name)).getText().toString();
    }

    /**
     * Fails with an AssertionError when no row shows the name, so a missing device cannot silently
     * index some other row.
     */
    private static int positionOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (nameAt(list, i).equals(name)) return i;
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Selects an entry as a user would: a touch-down first, then the selection, then a layout pass
     * via row() and an idle. The layout lets the spinner deliver its selection callback, and the
     * idle runs it, so the database write lands before the caller asserts.
     */
    private static void choose(RecyclerView list, int position, int level) {
        Spinner spinner = row(list, position).findViewById(R.id.spinnerdata);
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(level);
        row(list, position);
        idle();
    }

    @Test
    public void theScreenListsBondedDevicesAndStoresEachLevel() {
        RecyclerView list = openScreen();
        // Opening the screen starts the priority service; getNextStartedService consumes that
        // start from the queue.
        assertEquals(PriorityService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(2, list.getAdapter().getItemCount());
        int sonyRow = positionOf(list, "Sony WH-1000XM4"), jblRow = positionOf(list, "JBL Flip 5");
        // With no level stored for a device, its spinner sits at position 0, which the test treats
        // as Low.
        assertEquals("no level stored: Low", 0, ((Spinner) row(list, jblRow).findViewById(R.id.spinnerdata)).getSelectedItemPosition());

        DBHelper db = new DBHelper(app());
        choose(list, sonyRow, 2);
        // Rebinding position 0 and the speaker row with a payload checks two things. A rebound
        // holder shows its own device, not a recycled one. Binding a row that displays Low must
        // not delete any stored level.
        for (int rebound : new int[]{0, jblRow}) list.getAdapter().notifyItemChanged(rebound, "rebind");
        assertEquals("a rebound row binds its own views", "Sony WH-1000XM4", nameAt(list, sonyRow));
        assertEquals("JBL Flip 5", nameAt(list, jblRow));
        idle();
        assertEquals("JBL's rebound Low row deletes nothing", Collections.singletonList("Sony WH-1000XM4=2"), levels(db));
        choose(list, jblRow, 1);
        assertEquals(Arrays.asList("Sony WH-1000XM4=2", "JBL Flip 5=1"), levels(db));
        choose(list, jblRow, 2);
        assertEquals("JBL updated, not added; Sony keeps its level", Arrays.asList("Sony WH-1000XM4=2", "JBL Flip 5=2"), levels(db));
        // A second screen instance reads the stored levels back; two rows for two bonded devices
        // shows database records do not add extra rows.
        RecyclerView reopened = openScreen();
        assertEquals("each bonded device listed once", 2, reopened.getAdapter().getItemCount());
        assertEquals(2, ((Spinner) row(reopened, jblRow).findViewById(R.id.spinnerdata)).getSelectedItemPosition());
        // Choosing position 0 removes the record instead of storing a Low value, leaving only the
        // headphones' level.
        choose(list, jblRow, 0);
        assertEquals("Low deletes the record", Collections.singletonList("Sony WH-1000XM4=2"), levels(db));
        db.deleteAllTable2Data();
        assertEquals("table2 is emptied, table1 kept", Collections.singletonList("Sony WH-1000XM4=2"), levels(db));
    }

    @Test
    public void theConnectButtonConnectsTheTappedRowsDeviceOverA2dp() throws Exception {
        RecyclerView list = openScreen();
        int sonyRow = positionOf(list, "Sony WH-1000XM4"), jblRow = positionOf(list, "JBL Flip 5");
        row(list, jblRow).findViewById(R.id.connect).performClick();
        // The click starts the connect on a background task; get waits up to five seconds for it,
        // and idle then runs what it posted back to the main thread.
        Bluetooth_Adapter.connect_device_async.get(5, TimeUnit.SECONDS);
        idle();
        assertEquals(Collections.singletonList(jbl), RecordingA2dp.connected);
        // The "connected_device" preference holds a JSON list, empty after this connect.
        assertEquals("[]", app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("connected_device", null));

        // A second tap on the same row takes the other branch and switches the adapter off instead
        // of connecting.
        row(list, jblRow).findViewById(R.id.connect).performClick();
        assertFalse("the alternate tap turns Bluetooth off", adapter().isEnabled());
        // Tapping the other row afterwards still connects it, so the recorded requests are the
        // speaker, then the headphones.
        row(list, sonyRow).findViewById(R.id.connect).performClick();
        Bluetooth_Adapter.connect_device_async.get(5, TimeUnit.SECONDS);
        idle();
        assertEquals(Arrays.asList(jbl, sony), RecordingA2dp.connected);
    }

    @Test
    public void connectionEventsAreToldWithTheDeviceName() {
        ActivityController<BtPriority> screen = Robolectric.buildActivity(BtPriority.class).setup();
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, sony));
        assertEquals("Connected to Sony WH-1000XM4", ShadowToast.getTextOfLatestToast());
        broadcast(deviceIntent(BluetoothDevice.ACTION_FOUND, jbl));
        assertEquals("Found JBL Flip 5", ShadowToast.getTextOfLatestToast());
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_DISCONNECTED, sony));
        assertEquals("Disconnected from Sony WH-1000XM4", ShadowToast.getTextOfLatestToast());
        // Destroying the screen unregisters its receiver; resetting the toast record first means a
        // null proves no toast followed the next broadcast.
        screen.destroy();
        ShadowToast.reset();
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, sony));
        assertNull("the closed screen no longer listens", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffTheScreenAsksToTurnItOn() {
        // With the adapter disabled, the screen shows a toast and never attaches an adapter to the
        // list.
        shadowOf(adapter()).setEnabled(false);
        RecyclerView list = openScreen();
        assertEquals("Turn On Bluetooth First", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }

    @Test
    public void theServiceConnectsOnlyDevicesStoredAtHighUntilItIsStopped() throws Exception {
        DBHelper db = new DBHelper(app());
        // The speaker is stored at level "2" and the headphones at "1"; only the level-2 device
        // should be connected by the service.
        for (String[] level : new String[][]{{"JBL Flip 5", "2"}, {"Sony WH-1000XM4", "1"}}) {
            Table1_Model row = new Table1_Model();
            row.setDevicename(level[0]);
            row.setPos(level[1]);
            db.insert_table1_data(row);
        }
        openScreen();
        ServiceController<PriorityService> service = Robolectric.buildService(PriorityService.class).create();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification with id 0, and its content intent reopens the
        // priority screen.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Bluetooth priority", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BtPriority.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Advancing the clock one second lets the scheduled connect start; the test then waits on
        // the task it created.
        idleFor(1);
        PriorityService.connect_device_async.get(5, TimeUnit.SECONDS);
        idle();
        assertEquals(Collections.singletonList(jbl), RecordingA2dp.connected);

        service.destroy();
        // The last task handle is kept so that three more seconds of clock time after the stop can
        // be checked for a replacement; an unchanged handle means no new connect ran.
        Bluetooth_Adapter.Connect_Device last = PriorityService.connect_device_async;
        idleFor(3);
        assertSame("no new connect after the stop", last, PriorityService.connect_device_async);
    }

    @Test
    public void notificationActionsOpenBluetoothSettingsOrThePriorityScreen() {
        // The action "connect" opens the system Bluetooth settings and "priority" opens the
        // priority screen; an unrecognised action such as "other" starts nothing.
        new ClickNotificationReceiver().onReceive(app(), new Intent("connect"));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        new ClickNotificationReceiver().onReceive(app(), new Intent("priority"));
        assertEquals(BtPriority.class.getName(), startedClass());
        new ClickNotificationReceiver().onReceive(app(), new Intent("other"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
