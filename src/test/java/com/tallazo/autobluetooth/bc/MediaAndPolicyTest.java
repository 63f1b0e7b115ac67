/*
 * Tests for the volume screen, the ad banner's handling of saved consent values, and the two
 * privacy-policy screens. The volume test fixes the stream maximum and checks that slider progress
 * goes straight to the stream volume, while a percentage of the maximum is shown and saved in
 * "mypref". The banner test writes values into the FastSave preference file and reads the banner's
 * unit id by reflection. The policy tests check the WebView's URL, the loading dialog, the
 * is_show_open_ad flag, and getTextFromWeb against a local HttpServer.
 */
package com.tallazo.autobluetooth.bc;

import static com.tallazo.autobluetooth.bc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.sun.net.httpserver.HttpServer;
import com.tallazo.autobluetooth.bc.BluetoothDevice.BtPriority;
import com.tallazo.autobluetooth.bc.BluetoothMedia.VolumeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Jobs 18-20: the volume sliders, the banner's consent flags and the two privacy-policy screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndPolicyTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * With a maximum of 15, progress 6 gives 6/15 = 40 % and progress 3 gives 3/15 = 20 %. Before
     * anything is saved, the media label already reads "20 %".
     */
    @Test
    public void theSlidersSetTheStreamsAndSaveTheirPercentages() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 15 makes both slider values come out as whole percentages.
        shadowOf(audio).setStreamMaxVolume(15);
        VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        TextView media = activity.findViewById(R.id.audio_prec);
        assertEquals("nothing saved yet", "20 %", media.getText().toString());

        ((SeekBar) activity.findViewById(R.id.Media_volume)).setProgress(6);
        ((SeekBar) activity.findViewById(R.id.call_volume)).setProgress(3);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals("40 %", media.getText().toString());
        assertEquals("20 %", ((TextView) activity.findViewById(R.id.call_prec)).getText().toString());
        // The percentages are stored as floats, so they are compared within 0.01.
        assertEquals(40f, app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getFloat("perc_audio", 0), 0.01f);
        assertEquals(20f, app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getFloat("perc_call", 0), 0.01f);
    }

    /** The unit id of the one banner in the layout (the stand-in keeps it in a private field). */
    private static String bannerUnit(ViewGroup layout) throws Exception {
        // Callers pause and resume once after setup, so a resume that adds a second banner fails
        // this count.
        assertEquals("one banner, however often the screen resumes", 1, layout.getChildCount());
        assertTrue("the stand-in is asked for a banner", layout.getChildAt(0) instanceof AdView);
        // The unit id is private in BaseAdView, so it is read through reflection.
        Field unit = BaseAdView.class.getDeclaredField("adUnitId");
        unit.setAccessible(true);
        return (String) unit.get(layout.getChildAt(0));
    }

    /**
     * With the store flag, adtype "1", a banner code and a pub id saved, VolumeActivity and
     * BtPriority each add one banner carrying the saved unit. With no active network, BtPriority
     * hides its ad layout instead.
     */
    @Test
    public void theBannerFollowsTheConsentFlags() throws Exception {
        app().getSharedPreferences(FastSave.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true)
                .putString(eu_consent_Helper.adtype, "1").putString(eu_consent_Helper.banner_code, "banner-unit")
                .putString(eu_consent_Helper.pub_id_code, "pub-1").commit();
        ViewGroup loading = Robolectric.buildActivity(VolumeActivity.class).setup().pause().resume().get().findViewById(R.id.ad_layout);
        assertEquals("banner-unit", bannerUnit(loading));
        ViewGroup priority = Robolectric.buildActivity(BtPriority.class).setup().pause().resume().get().findViewById(R.id.ad_layout);
        assertEquals("banner-unit", bannerUnit(priority));
        // pub_id_code must stay the preference key name; the value loaded from the preferences
        // goes into pub_id.
        assertEquals("the key stays a key", "pub_id_code", eu_consent_Helper.pub_id_code);
        assertEquals("pub-1", eu_consent_Helper.pub_id);

        // A null active network info makes the device look offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View offline = Robolectric.buildActivity(BtPriority.class).setup().get().findViewById(R.id.ad_layout);
        assertEquals(View.GONE, offline.getVisibility());
    }

    /**
     * On create the screen loads the policy page and shows the loading dialog, with
     * is_show_open_ad false. Back finishes the screen and sets the flag true.
     */
    @Test
    public void thePrivacyPolicyLoadsUnderALoadingDialog() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.privacy_web_view);
        assertEquals("http://privacy-policy.example/PrivacyPolicy.html", shadowOf(page).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fetching Privacy & Policy", ((TextView) dialog.findViewById(R.id.dialog_loading_txt_message)).getText().toString());
        assertFalse(eu_consent_Helper.is_show_open_ad);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(eu_consent_Helper.is_show_open_ad);
    }

    /**
     * getTextFromWeb returns the remote file's lines without their line endings, and returns an
     * empty list when nothing answers on the port. On the WebView client, each page start closes
     * the previous dialog and opens a new one, and a page finish closes the current dialog.
     */
    @Test
    public void theConsentPolicyReadsItsAddressFromARemoteTextFile() throws Exception {
        // Port 0 lets the system choose a free port; getAddress().getPort() reports which one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/PolicyLink.txt", exchange -> {
            byte[] body = "https://policy.example/page.html\nsecond line\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        eu_consent_PrivacyPolicyActivity activity = Robolectric.buildActivity(eu_consent_PrivacyPolicyActivity.class).setup().get();
        try {
            assertEquals(Arrays.asList("https://policy.example/page.html", "second line"),
                    activity.getTextFromWeb("http://127.0.0.1:" + server.getAddress().getPort() + "/PolicyLink.txt"));
        } finally {
            server.stop(0);
        }
        // Binds a socket to a free port and closes it at once, leaving a port that nothing listens
        // on.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue("nothing answers", activity.getTextFromWeb("http://127.0.0.1:" + closedPort + "/PolicyLink.txt").isEmpty());

        WebView page = activity.findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://policy.example/", null);
        Dialog redirected = ShadowDialog.getLatestDialog();
        // A second page start, as after a redirect, must close the dialog that the first start
        // opened.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://policy.example/page.html", null);
        assertFalse("the redirect's dialog is closed", redirected.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fetching Privacy & Policy", ((TextView) dialog.findViewById(R.id.dialog_loading_txt_message)).getText().toString());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://policy.example/page.html");
        assertFalse(dialog.isShowing());
    }
}
