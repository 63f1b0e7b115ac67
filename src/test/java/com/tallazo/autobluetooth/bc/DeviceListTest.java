/*
 * Robolectric tests of the bonded-device list and the device detail screen. TestSupport helpers
 * bond devices and send broadcasts, and the tests read A2DP connects from RecordingA2dp.connected.
 * Each test builds an activity, clicks rows or buttons, and checks started intents, labels, bond
 * states, toasts and recorded connects. setUp moves the default time zone so the local clock reads
 * about midday, and restoreTimeZone puts the saved zone back after each test. This matters because
 * the retry cool-down compares times of day stored as HH:mm:ss text.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.DeviceDetailActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.DeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 6 and 7: the bonded-device list with its groups and retry rule, and the device detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingA2dp.class)
public class DeviceListTest {
    /**
     * The toast expected once a device's tries are used up and the cool-down starts.
     */
    private static final String ATTEMPT_OVER = "Your attempt is over retry after sometimes";
    /**
     * The default zone is captured when the test is built. It is process-wide, so it must be
     * restored or it would affect later tests.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        reset();
        grantBluetoothPermissions();
        // The cool-down compares times of day: run it at midday, away from midnight.
        int hours = (12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Worked example: at 15:00 UTC, hours = (12 - 15 + 24) % 24 = 21, which is over 12 and
        // becomes -3, giving "GMT-3" where it is 12:00. At 03:00 UTC, hours = 9, giving "GMT+9".
        // Offsets stay within -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", hours > 12 ? hours - 24 : hours)));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Bonds the given devices, builds DeviceListActivity through setup(), and returns its device
     * list.
     */
    private RecyclerView showList(BluetoothDevice... bonded) {
        bond(bonded);
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        return activity.findViewById(R.id.rv_devicelist);
    }

    /**
     * Finds a row by the address it shows, so checks don't depend on row order. It throws
     * AssertionError naming the address when no row matches.
     */
    private static View rowOf(RecyclerView list, BluetoothDevice device) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.tvDeviceAddress)).getText().toString().equals(device.getAddress())) return row;
        }
        throw new AssertionError("no row for " + device.getAddress());
    }

    @Test
    public void rowsOpenTheDetailAndTheButtonConnectsOrUnpairs() {
        BluetoothDevice buds = device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        BluetoothDevice phone = device("00:11:22:33:44:02", "Phone", BluetoothClass.Device.PHONE_SMART, true);
        BluetoothDevice watch = device("00:11:22:33:44:03", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH, true);
        // The watch is marked connected before the list is built, so its row should offer
        // "Unpair".
        shadowOf(watch).setConnected(true);
        RecyclerView list = showList(buds, phone, watch);
        assertEquals(3, list.getAdapter().getItemCount());

        // A row click should start DeviceDetailActivity with name, address and group text as
        // extras; headphones fall in "Audio/Video".
        rowOf(list, buds).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Buds", detail.getStringExtra("name"));
        assertEquals(buds.getAddress(), detail.getStringExtra("address"));
        assertEquals("Audio/Video", detail.getStringExtra("type"));

        TextView budsButton = rowOf(list, buds).findViewById(R.id.tvBluetoothPairUnpair);
        // A bonded audio device that isn't connected shows "Unpaired". Its click should send one
        // A2DP connect, recorded in RecordingA2dp.connected.
        assertEquals("Unpaired", budsButton.getText().toString());
        budsButton.performClick();
        assertEquals(Collections.singletonList(buds), RecordingA2dp.connected);
        // The ACL connect broadcast that follows should produce the "Connected" toast.
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());

        assertEquals("Unpair", ((TextView) rowOf(list, watch).findViewById(R.id.tvBluetoothPairUnpair)).getText().toString());
        // The connected watch's button removes its bond. The phone's button unbonds too, since a
        // phone is neither audio nor wearable.
        rowOf(list, watch).findViewById(R.id.tvBluetoothPairUnpair).performClick();
        assertEquals("connected: unpaired", BluetoothDevice.BOND_NONE, watch.getBondState());
        rowOf(list, phone).findViewById(R.id.tvBluetoothPairUnpair).performClick();
        assertEquals("not audio or wearable: unpaired", BluetoothDevice.BOND_NONE, phone.getBondState());
        // Two unpairs leave one row of three. The connect count stays at 1, so neither unpair
        // click also connected.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, RecordingA2dp.connected.size());
    }

    @Test
    public void aRowWhoseDeviceIsNoLongerBondedOffersPair() {
        BluetoothDevice phone = device("00:11:22:33:44:02", "Phone", BluetoothClass.Device.PHONE_SMART, true);
        BluetoothDevice speaker = device("00:11:22:33:44:04", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER, true);
        shadowOf(speaker).setConnected(true);
        RecyclerView list = showList(device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true), phone, speaker);
        assertEquals("Unpair", ((TextView) rowOf(list, speaker).findViewById(R.id.tvBluetoothPairUnpair)).getText().toString());
        // Bonding only buds (fetched by address) and the phone drops the speaker from the bonded
        // set without touching its row.
        bond(adapter().getRemoteDevice("00:11:22:33:44:01"), phone);
        rowOf(list, phone).findViewById(R.id.tvBluetoothPairUnpair).performClick();
        // Unpairing the phone rebinds the list. The speaker, now found unbonded, is expected to
        // offer "Pair" even though it was connected.
        assertEquals("unpaired in the settings, rebound", "Pair", ((TextView) rowOf(list, speaker).findViewById(R.id.tvBluetoothPairUnpair)).getText().toString());
    }

    @Test
    public void devicesAreGroupedByTheirBluetoothClass() {
        // Seven devices, one per group. A keyboard falls under peripheral, which is expected to
        // map to "Unknown".
        int[] classes = {BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, BluetoothClass.Device.COMPUTER_DESKTOP,
                BluetoothClass.Device.PHONE_CELLULAR, BluetoothClass.Device.WEARABLE_GLASSES, BluetoothClass.Device.HEALTH_GLUCOSE,
                BluetoothClass.Device.TOY_GAME, BluetoothClass.Device.PERIPHERAL_KEYBOARD};
        BluetoothDevice[] devices = new BluetoothDevice[classes.length];
        // Addresses run from 00:11:22:33:45:00 to 00:11:22:33:45:06 and names from D0 to D6.
        for (int i = 0; i < classes.length; i++) devices[i] = device("00:11:22:33:45:0" + i, "D" + i, classes[i], true);
        RecyclerView list = showList(devices);
        List<String> groups = new ArrayList<>();
        // Each row is clicked in turn and the "type" extra of the next started intent is read,
        // giving the groups in array order.
        for (BluetoothDevice device : devices) {
            rowOf(list, device).performClick();
            groups.add(shadowOf(app()).getNextStartedActivity().getStringExtra("type"));
        }
        assertEquals(Arrays.asList("Audio/Video", "Computer", "Phone", "Wearable", "Health", "Toy", "Unknown"), groups);
    }

    @Test
    public void connectsAreLimitedByRetryCountThenACoolDown() {
        BluetoothDevice buds = device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        BluetoothDevice car = device("00:11:22:33:44:02", "Car", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, true);
        SharedPreferences preferences = app().getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Written with commit before the list is built: two tries, then 15 seconds of cool-down.
        preferences.edit().putInt("retryCount", 2).putInt("retryAfter", 15).commit();
        RecyclerView list = showList(buds, car);
        View budsButton = rowOf(list, buds).findViewById(R.id.tvBluetoothPairUnpair);

        budsButton.performClick();
        budsButton.performClick();
        assertEquals(2, RecordingA2dp.connected.size());
        // The third click on the same device exceeds the count of 2, so it shows ATTEMPT_OVER
        // instead of connecting.
        budsButton.performClick();
        assertEquals("third try: cool-down starts", ATTEMPT_OVER, ShadowToast.getTextOfLatestToast());
        // retryTime is set 10 seconds back, inside the 15-second window, so connecting stays
        // blocked.
        preferences.edit().putString("retryTime", secondsAgo(10)).commit();
        budsButton.performClick();
        assertEquals("10 s of 15: still waiting", 2, RecordingA2dp.connected.size());
        // Set 16 seconds back, past 15, so the next click connects again: three recorded connects.
        preferences.edit().putString("retryTime", secondsAgo(16)).commit();
        budsButton.performClick();
        assertEquals(3, RecordingA2dp.connected.size());

        // Car isn't the stored attemptDevice, so it connects at once as entry 3, and attemptDevice
        // becomes car's address.
        rowOf(list, car).findViewById(R.id.tvBluetoothPairUnpair).performClick();
        assertEquals("another device starts its own count", car, RecordingA2dp.connected.get(3));
        assertEquals(car.getAddress(), preferences.getString("attemptDevice", ""));
    }

    /**
     * Formats now minus the given seconds as local HH:mm:ss, like retryTime. The midday zone from
     * setUp keeps a few seconds back on the same day; e.g. 12:00:05 minus 16 s is 11:59:49.
     */
    private static String secondsAgo(int seconds) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - seconds * 1000L));
    }

    @Test
    public void theDetailScreenShowsTheDeviceAndFollowsItsBond() {
        // The device has a null name, so the detail screen should show "Unknown".
        BluetoothDevice buds = device("00:11:22:33:44:01", null, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        bond(buds);
        // The type text is passed as an extra and expected to appear unchanged.
        DeviceDetailActivity activity = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent()
                .putExtra("address", buds.getAddress()).putExtra("type", "Audio/Video")).setup().get();
        TextView bondState = activity.findViewById(R.id.detail_tvBondState);
        TextView button = activity.findViewById(R.id.btn_PairUnpairDevice);
        assertEquals("Unknown", ((TextView) activity.findViewById(R.id.detail_tvDeviceName)).getText().toString());
        assertEquals(buds.getAddress(), ((TextView) activity.findViewById(R.id.detail_tvDeviceAddress)).getText().toString());
        assertEquals("Audio/Video", ((TextView) activity.findViewById(R.id.detail_tvDeviceType)).getText().toString());
        assertEquals("Paired", bondState.getText().toString());

        // The first click removes the bond. bond() with no devices then empties the bonded set,
        // and the BOND_NONE broadcast should turn the label to "Unpaired" and the button to
        // "Paired".
        button.performClick();
        assertEquals(BluetoothDevice.BOND_NONE, buds.getBondState());
        bond();
        broadcast(bondChange(buds, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED));
        assertEquals("Unpaired", bondState.getText().toString());
        assertEquals("Paired", button.getText().toString());

        // setCreatedBond(true) lets createBond succeed, so the click bonds. The BONDED broadcast
        // then flips the label to "Paired" and the button to "Unpair".
        shadowOf(buds).setCreatedBond(true);
        button.performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, buds.getBondState());
        bond(buds);
        broadcast(bondChange(buds, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING));
        assertEquals("Paired", bondState.getText().toString());
        assertEquals("Unpair", button.getText().toString());
    }

    /**
     * Builds ACTION_BOND_STATE_CHANGED for the device, with new and previous states as extras, as
     * the screen gets it from the system.
     */
    private static Intent bondChange(BluetoothDevice device, int state, int previous) {
        return deviceIntent(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
    }
}
