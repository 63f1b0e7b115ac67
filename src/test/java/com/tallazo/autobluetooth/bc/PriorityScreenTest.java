package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 15-17: the BtPriority screen with its levels and connect button, PriorityService and the notification receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingA2dp.class)
public class PriorityScreenTest {
    private BluetoothDevice jbl, car;

    @Before
    public void setUp() throws Exception {
        reset();
        grantBluetoothPermissions();
        PriorityService.mBTArrayData.clear();
        PriorityService.mPairedDevices = null;
        jbl = device("00:11:22:33:44:01", "JBL TUNE215BT", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        car = device("00:11:22:33:44:02", "Car", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, true);
        bond(jbl, car);
    }

    private static RecyclerView openScreen() {
        return Robolectric.buildActivity(BtPriority.class).setup().get().findViewById(R.id.deviceList);
    }

    private static List<String> levels(DBHelper db) {
        List<String> rows = new ArrayList<>();
        for (Table1_Model row : db.getAllAlarm()) rows.add(row.getDevicename() + "=" + row.getPos());
        return rows;
    }

    private static int positionOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.bluetooth_name)).getText().toString().equals(name)) return i;
        }
        throw new AssertionError("no row for " + name);
    }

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
        assertEquals(PriorityService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(2, list.getAdapter().getItemCount());
        int carRow = positionOf(list, "Car");
        assertEquals("no level stored: Low", 0, ((Spinner) row(list, carRow).findViewById(R.id.spinnerdata)).getSelectedItemPosition());

        DBHelper db = new DBHelper(app());
        choose(list, carRow, 2);
        assertEquals(Collections.singletonList("Car=2"), levels(db));
        choose(list, carRow, 1);
        assertEquals("updated, not added", Collections.singletonList("Car=1"), levels(db));
        assertEquals(1, ((Spinner) row(openScreen(), carRow).findViewById(R.id.spinnerdata)).getSelectedItemPosition());
        choose(list, carRow, 0);
        assertTrue("Low deletes the record", levels(db).isEmpty());
    }

    @Test
    public void theConnectButtonConnectsTheHeadsetOverA2dp() throws Exception {
        RecyclerView list = openScreen();
        row(list, 0).findViewById(R.id.connect).performClick();
        Bluetooth_Adapter.connect_device_async.get(5, TimeUnit.SECONDS);
        idle();
        assertEquals(Collections.singletonList(jbl), RecordingA2dp.connected);
        assertEquals("[]", app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("connected_device", null));
    }

    @Test
    public void connectionEventsAreToldWithTheDeviceName() {
        openScreen();
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, car));
        assertEquals("Connected to Car", ShadowToast.getTextOfLatestToast());
        broadcast(deviceIntent(BluetoothDevice.ACTION_FOUND, jbl));
        assertEquals("Found JBL TUNE215BT", ShadowToast.getTextOfLatestToast());
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_DISCONNECTED, car));
        assertEquals("Disconnected from Car", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffTheScreenAsksToTurnItOn() {
        shadowOf(adapter()).setEnabled(false);
        RecyclerView list = openScreen();
        assertEquals("Turn On Bluetooth First", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }

    @Test
    public void theServiceConnectsOnlyDevicesStoredAtHighAndPostsItsNotification() throws Exception {
        DBHelper db = new DBHelper(app());
        for (String[] level : new String[][]{{"JBL TUNE215BT", "2"}, {"Car", "1"}}) {
            Table1_Model row = new Table1_Model();
            row.setDevicename(level[0]);
            row.setPos(level[1]);
            db.insert_table1_data(row);
        }
        openScreen();
        PriorityService service = Robolectric.buildService(PriorityService.class).create().get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Bluetooth priority", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BtPriority.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        idleFor(1);
        PriorityService.connect_device_async.get(5, TimeUnit.SECONDS);
        idle();
        assertEquals(Collections.singletonList(jbl), RecordingA2dp.connected);
        service.stopSelf();
    }

    @Test
    public void notificationActionsOpenBluetoothSettingsOrThePriorityScreen() {
        new ClickNotificationReceiver().onReceive(app(), new Intent("connect"));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        new ClickNotificationReceiver().onReceive(app(), new Intent("priority"));
        assertEquals(BtPriority.class.getName(), startedClass());
        new ClickNotificationReceiver().onReceive(app(), new Intent("other"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
