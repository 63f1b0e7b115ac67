/*
 * Robolectric tests of the screens' ads in an environment where no ad loads, so every request ends
 * in failure. One test checks that the banner on DeviceListActivity and the native ad on
 * SettingActivity both hide their ad_layout containers. The other checks that back still finishes
 * DeviceDetailActivity when no interstitial has loaded.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.DeviceDetailActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.DeviceListActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the screens' ads over the ad stand-in, which never loads one. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        reset();
        grantBluetoothPermissions();
    }

    @Test
    public void aFailedBannerOrNativeAdHidesItsContainer() {
        Activity banner = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ViewGroup bannerContainer = banner.findViewById(R.id.ad_layout);
        // Checked right after setup, before any load result: the banner view is already the
        // container's first child.
        assertTrue("the banner is asked for", bannerContainer.getChildAt(0) instanceof AdView);
        Activity nativeAd = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Visibility is read only after idle(), when both failures are expected to have set the
        // containers to GONE.
        idle();
        assertEquals(View.GONE, bannerContainer.getVisibility());
        assertEquals(View.GONE, nativeAd.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void aFailedInterstitialDoesNotKeepTheScreenOpen() {
        // The detail screen is opened for a bonded device whose address is passed as the "address"
        // extra.
        bond(device("00:11:22:33:44:01", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, true));
        DeviceDetailActivity activity = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("address", "00:11:22:33:44:01")).setup().get();
        idle();
        // With no interstitial loaded, back must still end with the activity finishing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
