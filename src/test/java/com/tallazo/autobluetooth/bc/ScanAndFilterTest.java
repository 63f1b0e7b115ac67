/*
 * Exercises the scan screen and the filter screen with five devices of different Bluetooth
 * classes, only the laptop bonded. Discoveries are simulated by broadcasting ACTION_FOUND intents,
 * and listed rows are read back by name in adapter order. The filter is a JSON string array stored
 * under "filterList" in the "preference" file. The scan screen reads it on each scan, and the
 * filter screen writes it on apply and then reopens the scan screen.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.FilterDevicesActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.ScanDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4 and 5: scanning with its groups, filter and de-duplication, and the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndFilterTest {
    private BluetoothDevice buds, laptop, phone, toy, keyboard;

    @Before
    public void setUp() throws Exception {
        reset();
        grantBluetoothPermissions();
        buds = device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, false);
        laptop = device("00:11:22:33:44:02", "Laptop", BluetoothClass.Device.COMPUTER_LAPTOP, true);
        phone = device("00:11:22:33:44:03", "Phone", BluetoothClass.Device.PHONE_SMART, false);
        toy = device("00:11:22:33:44:04", "Robot", BluetoothClass.Device.TOY_ROBOT, false);
        keyboard = device("00:11:22:33:44:05", "Keys", BluetoothClass.Device.PERIPHERAL_KEYBOARD, false);
        bond(laptop);
    }

    /**
     * Lays out each row through TestSupport.row, so every position must be bound; names come back
     * in adapter order.
     */
    private static List<String> listed(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tvDeviceName)).getText().toString());
        }
        return names;
    }

    /**
     * Each broadcast is idled before the next, so devices arrive one at a time as discovery would
     * report them.
     */
    private void find(BluetoothDevice... devices) {
        for (BluetoothDevice device : devices) broadcast(deviceIntent(BluetoothDevice.ACTION_FOUND, device));
    }

    @Test
    public void scanListsFoundDevicesOnceAndTheRowButtonPairsOrUnpairs() {
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvBluetoothDevices);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // While discovery runs, the list is hidden behind a progress dialog; the finished
        // broadcast shows the list again.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The headphones are reported twice yet listed once, because found devices are
        // de-duplicated.
        find(buds, laptop, buds);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Buds", "Laptop"), listed(list));

        TextView budsButton = row(list, 0).findViewById(R.id.tvBluetoothPairUnpair);
        assertEquals("Pair", budsButton.getText().toString());
        // With createBond made to fail, the click closes the pairing dialog. With it allowed, the
        // dialog stays open and the shadow marks the device bonded at once.
        shadowOf(buds).setCreatedBond(false);
        budsButton.performClick();
        assertFalse("pairing refused: the dialog closes", ShadowDialog.getLatestDialog().isShowing());
        shadowOf(buds).setCreatedBond(true);
        budsButton.performClick();
        assertTrue("pairing dialog", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BluetoothDevice.BOND_BONDED, buds.getBondState());
        // The row label and the toast change only on this BONDING-to-BONDED broadcast, not on the
        // createBond call itself.
        broadcast(deviceIntent(BluetoothDevice.ACTION_BOND_STATE_CHANGED, buds)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        assertEquals("Paired", ShadowToast.getTextOfLatestToast());
        assertEquals("Unpair", budsButton.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TextView laptopButton = row(list, 1).findViewById(R.id.tvBluetoothPairUnpair);
        assertEquals("Unpair", laptopButton.getText().toString());
        laptopButton.performClick();
        // The laptop was already bonded, so its button removes the bond.
        assertEquals(BluetoothDevice.BOND_NONE, laptop.getBondState());

        activity.findViewById(R.id.fbFilter).performClick();
        assertEquals(FilterDevicesActivity.class.getName(), startedClass());
        // The filter button replaces the scan screen rather than stacking on top of it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSavedFilterKeepsOnlyItsGroups() {
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvBluetoothDevices);
        find(buds, laptop, phone, toy, keyboard);
        assertEquals("nothing saved: every device", 5, list.getAdapter().getItemCount());

        save("[]");
        // A re-scan clears the earlier results, so only the two devices found afterwards appear;
        // an empty array filters nothing out.
        activity.findViewById(R.id.re_scan_layout).performClick();
        find(buds, phone);
        assertEquals("an empty filter: every device", Arrays.asList("Buds", "Phone"), listed(list));

        // Only the headphones are dropped. The padded " Phone " still admits the phone, and the
        // keyboard is kept, so its peripheral class falls into one of the saved groups.
        save("[\" Phone \",\"Toy\",\"Unknown\",\"Computer\"]");
        activity.findViewById(R.id.re_scan_layout).performClick();
        find(buds, laptop, phone, toy, keyboard);
        assertEquals(Arrays.asList("Laptop", "Phone", "Robot", "Keys"), listed(list));
    }

    private static void save(String filterList) {
        // commit() writes synchronously, so the re-scan that follows reads the new value.
        app().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("filterList", filterList).commit();
    }

    @Test
    public void theFilterScreenStartsFromTheLastFilterAndApplySavesIt() {
        // The screen preselects boxes from this static list; the leading space in " Phone" still
        // checks the phone box.
        ScanDeviceActivity.filterList = new ArrayList<>(Arrays.asList(" Phone", "Health"));
        FilterDevicesActivity activity = Robolectric.buildActivity(FilterDevicesActivity.class).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.cbPhones)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbHealth)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbComputer)).isChecked());

        activity.findViewById(R.id.cbComputer).performClick();
        activity.findViewById(R.id.cbHealth).performClick();
        activity.findViewById(R.id.apply_filter).performClick();
        // Checking Computer and unchecking Health saves Computer and Phone. The phone entry loses
        // its space, and Computer comes first, so the saved order is not the click order.
        assertEquals("[\"Computer\",\"Phone\"]",
                app().getSharedPreferences("preference", Context.MODE_PRIVATE).getString("filterList", null));
        assertEquals(ScanDeviceActivity.class.getName(), startedClass());
        assertTrue(activity.isFinishing());
    }
}
