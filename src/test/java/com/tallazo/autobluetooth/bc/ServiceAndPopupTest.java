/*
 * Covers the overlay setting, the foreground auto-connect service, its popup activity and the
 * reconnect run on screen-on, with three bonded devices and the recording A2DP shadow. The service
 * registers a receiver for Bluetooth and screen events. When the overlay preference is on, an
 * audio device's connection starts the popup with that device's name and address. The popup shows
 * the music volume and polls the device's battery on the main looper, so tests advance the clock
 * with idleFor. The static MyService.type is shared by the popup and the service and is cleared
 * before each test.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.SettingActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.TrasparentActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Receiver.bluetoothconnectReceiver;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/** Jobs 10-13: the overlay setting, the auto-connect service, its device popup and the screen-on reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingA2dp.class)
public class ServiceAndPopupTest {
    private BluetoothDevice phone, buds, car;

    @Before
    public void setUp() throws Exception {
        reset();
        MyService.type = null;
        grantBluetoothPermissions();
        phone = device("00:11:22:33:44:01", "Phone", BluetoothClass.Device.PHONE_SMART, true);
        buds = device("00:11:22:33:44:02", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true);
        car = device("00:11:22:33:44:03", "Car", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, true);
        bond(phone, buds, car);
    }

    private static MyService startService() {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, as for a started
        // service.
        return Robolectric.buildService(MyService.class, new Intent()).create().startCommand(0, 1).get();
    }

    @Test
    public void theOverlaySwitchNeedsTheDrawOverAppsPermission() {
        // Without the draw-over-apps permission, tapping the box leaves it unchecked, asks for the
        // permission with request code 101 and stores nothing.
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox overlay = activity.findViewById(R.id.swDeviceDetails);
        overlay.performClick();
        assertFalse(overlay.isChecked());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(101, request.requestCode);
        assertFalse(Pref.getBooleanValue_overlay(activity, "overlayswitch"));

        ShadowSettings.setCanDrawOverlays(true);
        // The result callback checks the permission again, now granted, and only then checks the
        // box and stores true.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(overlay.isChecked());
        assertTrue(Pref.getBooleanValue_overlay(activity, "overlayswitch"));
        overlay.performClick();
        assertFalse(Pref.getBooleanValue_overlay(activity, "overlayswitch"));
    }

    @Test
    public void theServiceRunsInTheForegroundAndPopsUpAudioConnections() {
        Pref.setBooleanValue_overaly(app(), "overlayswitch", true);
        MyService service = startService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Auto Bluetooth Service Running...", notification.extras.getString(Notification.EXTRA_TITLE));
        boolean screenReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // Both screen actions must sit in one receiver's filter; the loop ORs that condition
            // over every registered receiver.
            screenReceiver |= wrapper.broadcastReceiver instanceof bluetoothconnectReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(screenReceiver);

        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, phone));
        // A phone-class connection starts no activity, while the audio buds below do get the
        // popup.
        assertNull("a phone gets no popup", shadowOf(app()).getNextStartedActivity());
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, buds));
        Intent popup = shadowOf(app()).getNextStartedActivity();
        assertEquals(TrasparentActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Buds", popup.getStringExtra("deviceName"));
        assertEquals(buds.getAddress(), popup.getStringExtra("deviceAddress"));
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, phone));
        // The popup shown for the buds does not carry over to a later phone connection.
        assertNull("a phone after the buds still gets no popup", shadowOf(app()).getNextStartedActivity());

        Pref.setBooleanValue_overaly(app(), "overlayswitch", false);
        broadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, car));
        // The preference is read on each connection, so turning it off stops popups without
        // restarting the service.
        assertNull("switch off: no popup", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void thePopupShowsVolumeAndBatteryAndDoneClosesIt() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(15);
        // Worked number: volume 7 of a maximum of 15 gives 7 × 100 / 15 = 46.67, shown as 46%, so
        // the fraction is dropped rather than rounded.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MyService.type = "Audio/Video";
        // The other devices get known levels, so a reading taken from any address but the popup's
        // own would show up as a wrong value.
        for (BluetoothDevice device : new BluetoothDevice[]{phone, buds}) shadowOf(device).setBatteryLevel(BluetoothDevice.BATTERY_LEVEL_UNKNOWN);
        shadowOf(car).setBatteryLevel(35);
        TrasparentActivity activity = Robolectric.buildActivity(TrasparentActivity.class,
                new Intent().putExtra("deviceName", "Buds").putExtra("deviceAddress", buds.getAddress())).setup().get();
        assertEquals("Buds", ((TextView) activity.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("46%", ((TextView) activity.findViewById(R.id.tvVolume)).getText().toString());

        idleFor(1);
        // One second in, the progress view is still shown because the buds report no level; the
        // car's 35 is ignored because the read goes by address.
        assertEquals("no level from Buds yet (Car's 35 is not its own): still waiting", View.VISIBLE, activity.findViewById(R.id.batteryProgress).getVisibility());
        shadowOf(buds).setBatteryLevel(80);
        // Once the buds report a level, the next poll one second later shows it.
        idleFor(1);
        TextView battery = activity.findViewById(R.id.tvBatteryPercentage);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals("80%", battery.getText().toString());

        activity.findViewById(R.id.tvDone).performClick();
        assertTrue(activity.isFinishing());
        // Done finishes the popup and clears the shared type.
        assertNull(MyService.type);

        ActivityController<TrasparentActivity> left = Robolectric.buildActivity(TrasparentActivity.class,
                new Intent().putExtra("deviceAddress", phone.getAddress())).setup();
        idleFor(1);
        // Leaving through pause, stop and destroy without pressing Done must also stop the
        // polling, so a later level never reaches the view.
        left.pause().stop().destroy();
        shadowOf(phone).setBatteryLevel(50);
        idleFor(1);
        assertEquals("left without Done: no more reads", View.VISIBLE, left.get().findViewById(R.id.batteryProgress).getVisibility());
    }

    @Test
    public void screenOnReconnectsSavedBondedDevicesThatAreNotConnected() {
        // The car is already connected, and "Gone" has an address that is not bonded, so only the
        // buds qualify for reconnect.
        shadowOf(car).setConnected(true);
        app().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("autoConnect", true)
                .putString("pairedList", savedList(new BluetoothModel("Gone", "00:11:22:33:44:99"),
                        new BluetoothModel("Car", car.getAddress()), new BluetoothModel("Buds", buds.getAddress()))).commit();
        startService();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen-off triggers no connect.
        assertTrue(RecordingA2dp.connected.isEmpty());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(Collections.singletonList(buds), RecordingA2dp.connected);

        // With auto-connect off, screen-on connects nothing new, so only the one earlier request
        // remains.
        app().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("autoConnect", false).commit();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, RecordingA2dp.connected.size());
    }
}
