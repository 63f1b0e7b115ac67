package com.tallazo.autobluetooth.bc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.Bt_AutoConnect_Main_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void launcherScreenStarts() {
        Bt_AutoConnect_Main_Activity activity = Robolectric.buildActivity(Bt_AutoConnect_Main_Activity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        CheckBox bt = activity.findViewById(R.id.sw_bluetooth_on_off);
        assertNotNull(bt);
        assertTrue(activity.findViewById(R.id.btn_Scan).hasOnClickListeners());
    }
}
