/*
 * Gives each test the same starting point. It clears static preference holders left by earlier
 * tests, installs an A2DP proxy whose connect calls are recorded, and enables the adapter. Devices
 * are created through the shadow adapter with a name, class and bond state, and bond sets the
 * whole bonded list at once. Broadcasts and row lookups first idle the main looper or lay out the
 * list, so callers assert on settled state.
 */
package com.tallazo.autobluetooth.bc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Host set-up shared by the tests: Bluetooth devices, permissions, the A2DP proxy and the app's singletons. */
public class TestSupport {
    /**
     * Grants both the older and the newer Bluetooth permissions plus fine location, so code gated
     * on any of them runs.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT};

    /** Records the devices that the app asks the A2DP profile to connect. */
    @Implements(BluetoothA2dp.class)
    public static class RecordingA2dp extends ShadowBluetoothA2dp {
        /**
         * Static and shared by every test in the process, which is why reset clears it.
         */
        public static final List<BluetoothDevice> connected = new ArrayList<>();

        @Implementation
        protected boolean connect(BluetoothDevice device) {
            connected.add(device);
            // Reports success without opening any link, so callers proceed as if connected.
            return true;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Clears the process-wide singletons that outlive one test's application, and installs the A2DP proxy. */
    public static void reset() throws Exception {
        // Both holders cache a preferences object in a static field; nulling it by reflection
        // makes the next use bind to the current test's application.
        for (Class<?> c : new Class<?>[]{com.tallazo.autobluetooth.bc.NewCodeBluetooth.Utils.MySharedPreference.class,
                com.tallazo.autobluetooth.bc.BluetoothNotifier.MySharedPreference.class}) {
            Field f = c.getDeclaredField("myPreferences");
            f.setAccessible(true);
            f.set(null, null);
        }
        RecordingA2dp.connected.clear();
        // A registered profile proxy lets getProfileProxy hand the app an A2DP object that
        // RecordingA2dp backs.
        shadowOf(adapter()).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        shadowOf(adapter()).setEnabled(true);
    }

    public static void grantBluetoothPermissions() {
        shadowOf(app()).grantPermissions(BLUETOOTH_PERMISSIONS);
    }

    /** A device that createBond/removeBond can pair and unpair. */
    public static BluetoothDevice device(String address, String name, int deviceClass, boolean bonded) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBluetoothClass(new BluetoothClass(deviceClass));
        shadow.setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        // createBond is allowed by default; tests call setCreatedBond(false) to make it fail.
        shadow.setCreatedBond(true);
        return device;
    }

    public static void bond(BluetoothDevice... devices) {
        // Replaces the bonded set rather than adding to it, so a later call drops devices bonded
        // by an earlier one.
        shadowOf(adapter()).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    public static String savedList(BluetoothModel... models) {
        // Serializes with Gson into the JSON list shape the app reads from preferences.
        return new com.google.gson.Gson().toJson(Arrays.asList(models));
    }

    public static Intent deviceIntent(String action, BluetoothDevice device) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Idling runs the receivers before returning, so the caller sees their effects.
        idle();
    }

    /** The row view at position, after a layout pass of the list. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // A fixed 1080 by 4000 pixel layout binds every row of these short lists;
        // findViewHolderForAdapterPosition gives null for a position that was not laid out.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String startedClass() {
        // Consumes the next started activity, so two calls in a row see two different starts;
        // returns null when none is queued.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long seconds) {
        // Unlike idle, this advances the clock, so tasks posted with a delay of up to that many
        // seconds also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
