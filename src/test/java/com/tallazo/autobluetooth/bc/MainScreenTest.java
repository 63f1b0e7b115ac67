/*
 * Tests for the launcher screen, Bt_AutoConnect_Main_Activity, with the RecordingA2dp shadow
 * installed; its connected list shows which devices the app asked to connect. Each test launches
 * the screen through the package's launch intent, clicks its switches and buttons, and then reads
 * toasts, dialogs, started activities and services, and saved preferences. Two preference files
 * are used. "MyPref" holds the auto_connect flag set by the service switch. "preference" holds the
 * saved priority list, the autoConnect flag and the deviceTimeout that the reconnect run waits
 * out.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.Bt_AutoConnect_Main_Activity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.DeviceListActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.ScanDeviceActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

/** Jobs 1-3: the launcher screen, its Bluetooth and service switches, and auto-connect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingA2dp.class)
public class MainScreenTest {
    /**
     * The toast text expected when Scan is pressed while the service switch is off, as the
     * service-switch test checks.
     */
    private static final String SERVICE_OFF_TOAST = "Ear Phone Connect Service On ";

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Resolves the launch intent from the PackageManager and asserts that it targets the main
     * activity. A manifest change to the launcher fails here, before setup() runs create, start
     * and resume.
     */
    private ActivityController<Bt_AutoConnect_Main_Activity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(Bt_AutoConnect_Main_Activity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Bt_AutoConnect_Main_Activity.class, launcher).setup();
    }

    /**
     * Prints each visible, non-empty text depth-first, adding [on] or [off] for checkboxes. A
     * hidden view returns before the recursion, so its whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println("  " + ((TextView) view).getText() + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The README's start command runs this: the launcher screen, as Android starts it, printed. */
    @Test
    public void launcherScreenStarts() {
        grantBluetoothPermissions();
        Bt_AutoConnect_Main_Activity activity = launch().get();
        System.out.println("Bt_AutoConnect_Main_Activity shows:");
        printTexts(activity.getWindow().getDecorView());
        // The Bluetooth checkbox mirrors the adapter, which is enabled here.
        assertTrue(((CheckBox) activity.findViewById(R.id.sw_bluetooth_on_off)).isChecked());
        for (int id : new int[]{R.id.btn_Scan, R.id.btn_Device_list, R.id.btn_settings, R.id.iv_back, R.id.priorities_device}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
    }

    /**
     * A click on the Bluetooth checkbox does not change it: it keeps the adapter's state and opens
     * a dialog whose positive button leads to the system Bluetooth settings.
     */
    @Test
    public void bluetoothSwitchMirrorsTheAdapterAndOffersTheSettings() {
        grantBluetoothPermissions();
        ActivityController<Bt_AutoConnect_Main_Activity> controller = launch();
        CheckBox bluetooth = controller.get().findViewById(R.id.sw_bluetooth_on_off);

        bluetooth.performClick();
        assertTrue("stays on while the adapter is on", bluetooth.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work before the started activity is read.
        idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        shadowOf(adapter()).setEnabled(false);
        // A pause and resume make the activity read the adapter state again. Only after this does
        // the box show off.
        controller.pause().resume();
        assertFalse(bluetooth.isChecked());
        bluetooth.performClick();
        assertFalse("stays off until the user turns the adapter on", bluetooth.isChecked());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * With auto_connect saved and no permissions granted, the launch asks for permissions with
     * request code 100. A Device list click then waits on a new request. A denial shows a toast,
     * an empty result starts nothing, and a grant resumes the pending action by opening
     * DeviceListActivity.
     */
    @Test
    public void aGrantResumesThePendingActionAndADenialToasts() {
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("auto_connect", true).commit();
        Bt_AutoConnect_Main_Activity activity = launch().get();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.findViewById(R.id.btn_Device_list).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(100, asked, denied);
        assertEquals("Please grant the permission to proceed further", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertNull(shadowOf(app()).getNextStartedActivity());

        grantBluetoothPermissions();
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this reports every
        // permission granted.
        activity.onRequestPermissionsResult(100, asked, new int[asked.length]);
        assertEquals(DeviceListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * While the service is off, Scan only toasts. Turning the switch on starts MyService, stores
     * auto_connect true and lets Scan open ScanDeviceActivity. Turning it off stops the service
     * and stores false.
     */
    @Test
    public void serviceSwitchStartsTheServiceAndGatesTheButtons() {
        grantBluetoothPermissions();
        Bt_AutoConnect_Main_Activity activity = launch().get();
        ShadowApplication shadowApp = shadowOf(app());
        while (shadowApp.getNextStoppedService() != null) ;

        activity.findViewById(R.id.btn_Scan).performClick();
        assertEquals(SERVICE_OFF_TOAST, ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedActivity());

        CheckBox service = activity.findViewById(R.id.swAutoConnect_Service);
        service.performClick();
        assertEquals(MyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertTrue(app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("auto_connect", false));
        activity.findViewById(R.id.btn_Scan).performClick();
        assertEquals(ScanDeviceActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        service.performClick();
        assertEquals(MyService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("auto_connect", true));
    }

    /**
     * Saves the priority list with an extra "Gone" entry first, whose address is never bonded,
     * followed by the given devices. It also saves autoConnect on and deviceTimeout 20. Calling it
     * with no devices saves only the Gone entry.
     */
    private static void savePriorities(BluetoothDevice... devices) {
        BluetoothModel[] models = new BluetoothModel[devices.length + 1];
        models[0] = new BluetoothModel("Gone", "00:11:22:33:44:99");
        for (int i = 0; i < devices.length; i++) models[i + 1] = new BluetoothModel(devices[i].getName(), devices[i].getAddress());
        app().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putString("pairedList", savedList(models)).putBoolean("autoConnect", true).putInt("deviceTimeout", 20).commit();
    }

    /**
     * Buds and car are both bonded and saved, but car is already connected. After the 20 timeout
     * only buds is asked to connect, and Gone is skipped because it is not bonded.
     */
    @Test
    public void autoConnectConnectsSavedBondedDevicesAfterTheTimeout() {
        grantBluetoothPermissions();
        BluetoothDevice buds = device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        BluetoothDevice car = device("00:11:22:33:44:02", "Car", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, true);
        shadowOf(car).setConnected(true);
        bond(buds, car);
        savePriorities(car, buds);

        Bt_AutoConnect_Main_Activity activity = launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.priorities_device).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.swAutoConnect)).isChecked());
        // Waiting 19 and then 1 places the two checks on either side of the saved deviceTimeout of
        // 20.
        idleFor(19);
        assertTrue(RecordingA2dp.connected.isEmpty());
        idleFor(1);
        assertEquals(Collections.singleton(buds), new HashSet<>(RecordingA2dp.connected));
    }

    /**
     * With the adapter off at launch the priorities button is hidden. The STATE_ON broadcast shows
     * it and starts a reconnect run. The list, not a set, is compared, so a second run would show
     * buds twice.
     */
    @Test
    public void autoConnectAlsoRunsWhenTheAdapterTurnsOnLater() {
        grantBluetoothPermissions();
        BluetoothDevice buds = device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        bond(buds);
        savePriorities(buds);
        shadowOf(adapter()).setEnabled(false);
        Bt_AutoConnect_Main_Activity activity = launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.priorities_device).getVisibility());

        shadowOf(adapter()).setEnabled(true);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.priorities_device).getVisibility());
        idleFor(20);
        assertEquals("one reconnect run per state change", Collections.singletonList(buds), RecordingA2dp.connected);
    }

    /**
     * Only Gone is saved, and the bonded phone is not in the list. The priorities stay hidden and
     * the switch unchecked even though autoConnect was saved on, and nothing is connected after
     * the timeout.
     */
    @Test
    public void withNoSavedDeviceStillBondedThePrioritiesStayHidden() {
        grantBluetoothPermissions();
        bond(device("00:11:22:33:44:05", "Phone", BluetoothClass.Device.PHONE_SMART, true));
        savePriorities();
        Bt_AutoConnect_Main_Activity activity = launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.priorities_device).getVisibility());
        assertFalse(((CheckBox) activity.findViewById(R.id.swAutoConnect)).isChecked());
        idleFor(20);
        assertTrue(RecordingA2dp.connected.isEmpty());
    }
}
