/*
 * Tests for the priority list and the paired-device picker. Both work on a Gson list of
 * BluetoothModel stored under "pairedList" in the "preference" file. setUp bonds buds, car and
 * watch. Saved entries whose address is not bonded, such as "Gone", are left out of the list. A
 * drag rewrites the saved order, and the picker pre-checks saved devices and saves whatever is
 * checked. Leaving the priority screen saves autoConnect as true when it listed at least one
 * device, and false when it showed the add prompt instead.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.PairedDeviceActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.PrioritiesDeviceActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 and 9: the priority list with its drag order, and the paired-device picker. */
@RunWith(RobolectricTestRunner.class)
public class PrioritiesTest {
    private BluetoothDevice buds, car, watch;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        reset();
        grantBluetoothPermissions();
        buds = device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        car = device("00:11:22:33:44:02", "Car", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, true);
        watch = device("00:11:22:33:44:03", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH, true);
        bond(buds, car, watch);
        preferences = app().getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    /**
     * Writes exactly the given models, with no extra entry, unlike the helper of the same name in
     * MainScreenTest.
     */
    private void savePriorities(BluetoothModel... models) {
        preferences.edit().putString("pairedList", savedList(models)).commit();
    }

    /**
     * Decodes through a TypeToken so Gson builds BluetoothModel elements, then returns their
     * addresses in the saved order.
     */
    private List<String> savedAddresses() {
        List<BluetoothModel> saved = new Gson().fromJson(preferences.getString("pairedList", ""),
                new TypeToken<ArrayList<BluetoothModel>>() {}.getType());
        List<String> addresses = new ArrayList<>();
        for (BluetoothModel model : saved) addresses.add(model.getAddress());
        return addresses;
    }

    /**
     * The device name shown in the row bound at that position.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.priority_tvDeviceName)).getText().toString();
    }

    /**
     * The saved order is Car, Gone, Buds, which lists two rows: Car, Buds. Moving row 1 onto row 0
     * saves Buds before Car and redraws row 0 as Buds. Back then saves autoConnect true because
     * the list is not empty.
     */
    @Test
    public void savedBondedDevicesAreListedAndADragSavesTheNewOrder() throws Exception {
        savePriorities(new BluetoothModel("Car", car.getAddress(), 12, "Audio/Video"),
                new BluetoothModel("Gone", "00:11:22:33:44:99", 12, "Phone"),
                new BluetoothModel("Buds", buds.getAddress(), 12, "Audio/Video"));
        PrioritiesDeviceActivity activity = Robolectric.buildActivity(PrioritiesDeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_priorities);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Car", name(list, 0));
        assertEquals("Buds", name(list, 1));

        // Touching the handle starts the drag; the drag moves Buds above Car.
        View handle = row(list, 1).findViewById(R.id.priority_ivPrioritizeDevice);
        long now = SystemClock.uptimeMillis();
        // A press on the handle is what starts the drag. The point (10, 10) is given relative to
        // the handle.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Both the callback and the helper are private fields, so they are fetched by reflection.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field(ItemTouchHelper.class, "mCallback")
                .get(field(PrioritiesDeviceActivity.class, "touchHelper").get(activity));
        assertEquals("up and down, no swipe", ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(1)));
        // onMove is called directly to stand for the drag having crossed row 0.
        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        assertEquals(Arrays.asList(buds.getAddress(), car.getAddress()), savedAddresses());
        assertEquals("Buds", name(list, 0));

        activity.findViewById(R.id.priorities_addDevice).performClick();
        assertEquals(PairedDeviceActivity.class.getName(), startedClass());
        activity.onBackPressed();
        assertTrue(preferences.getBoolean("autoConnect", false));
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Only Gone is saved, so the add prompt shows instead of the list. After the plus button opens
     * the picker, back saves autoConnect false even though it was saved true.
     */
    @Test
    public void withNoSavedDeviceStillBondedTheAddPromptShowsAndAutoConnectIsOff() {
        preferences.edit().putBoolean("autoConnect", true).commit();
        savePriorities(new BluetoothModel("Gone", "00:11:22:33:44:99", 12, "Phone"));
        PrioritiesDeviceActivity activity = Robolectric.buildActivity(PrioritiesDeviceActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_device_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_priorities).getVisibility());
        activity.findViewById(R.id.plusBtn).performClick();
        assertEquals(PairedDeviceActivity.class.getName(), startedClass());
        activity.onBackPressed();
        assertFalse(preferences.getBoolean("autoConnect", true));
    }

    /**
     * Car is saved. A fourth bonded device with a null name is still listed, and only Car starts
     * checked. Checking Watch and pressing Update saves Car then Watch, without Buds, and closes
     * the picker.
     */
    @Test
    public void thePickerPreChecksSavedDevicesAndUpdateSavesTheChoice() {
        savePriorities(new BluetoothModel("Car", car.getAddress(), 12, "Audio/Video"));
        bond(buds, car, watch, device("00:11:22:33:44:04", null, BluetoothClass.Device.PHONE_SMART, true));
        Robolectric.buildActivity(PrioritiesDeviceActivity.class).setup();
        PairedDeviceActivity activity = Robolectric.buildActivity(PairedDeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.paired_rvBluetoothDevices);
        assertEquals("a device without a name is listed too", 4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            String name = ((TextView) row.findViewById(R.id.paired_tvDeviceName)).getText().toString();
            CheckBox box = row.findViewById(R.id.paired_ivSelected);
            // The row's name is the failure message, so a failure shows which row had the wrong
            // check state.
            assertEquals(name, name.equals("Car"), box.isChecked());
            if (name.equals("Watch")) box.performClick();
        }
        activity.findViewById(R.id.paired_updateDevice).performClick();
        assertEquals(Arrays.asList(car.getAddress(), watch.getAddress()), savedAddresses());
        assertTrue(activity.isFinishing());
    }
}
