/*
 * Lets the user set the media and voice-call stream volumes with two seek bars, and shows a banner
 * ad at the bottom when the stored ad settings allow it. onCreate binds the views and wires each
 * bar to its AudioManager stream. It then fills the percentage labels from the "mypref"
 * preferences, which the bar listeners write on every change. Each onResume copies the ad
 * configuration from FastSave into eu_consent_Helper's static fields. AdMobConsent then chooses
 * between LoadAd, which builds the request and inserts a new banner view sized by getAdSize, and
 * Hide_Ad_Layout.
 */
package com.tallazo.autobluetooth.bc.BluetoothMedia;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.tallazo.autobluetooth.bc.R;
import com.tallazo.autobluetooth.bc.eu_consent_Class;
import com.tallazo.autobluetooth.bc.eu_consent_Helper;

public class VolumeActivity extends AppCompatActivity {

    SeekBar Media_volume, call_volume;
    AdManagerAdRequest banner_manager_request;
    AdRequest banner_adRequest;
    AdView adView;
    RelativeLayout rel_ad_layout;
    AdManagerAdView adManagerAdView;
    /**
     * Only the call-volume listener reads this field. It starts at 1 and becomes the call bar's
     * max once call_volume_seek runs; the media listener uses its own local instead.
     */
    int maxVolume = 1, mpos;
    /**
     * The last stored call and media percentages, read in onCreate only to fill the labels.
     */
    float aprec, cprec;
    /**
     * The media-stream AudioManager, assigned in Media_volume_seek and captured by its listener.
     */
    private AudioManager audioManager = null;
    ImageView volume_back;
    TextView audio_prec, call_prec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume);
        Media_volume = findViewById(R.id.Media_volume);
        call_volume = findViewById(R.id.call_volume);
        call_prec = findViewById(R.id.call_prec);
        audio_prec = findViewById(R.id.audio_prec);
        volume_back = findViewById(R.id.volume_back);
        // Both setup methods dereference the SeekBar fields, so they must run after the
        // findViewById calls above.
        Media_volume_seek();
        call_volume_seek();
        // The labels show the percentage last stored by a bar listener, or 20 when none is stored;
        // they are not recomputed from the current stream volume. The int cast truncates, so 46.67
        // shows as 46 %.
        cprec = getSharedPreferences("mypref", MODE_PRIVATE).getFloat("perc_call", 20);
        call_prec.setText((int) cprec + " %");
        aprec = getSharedPreferences("mypref", MODE_PRIVATE).getFloat("perc_audio", 20);
        audio_prec.setText((int) aprec + " %");
        volume_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds the call bar to STREAM_VOICE_CALL, with the bar range equal to the stream's index
     * range, so one bar step is one volume step.
     */
    private void call_volume_seek() {
        getSharedPreferences("mypref", MODE_PRIVATE).getFloat("perc_call", 20);
        try {
            final AudioManager callAudioManager;
            callAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            call_volume.setMax(callAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
            // The progress is set before the listener is attached, so loading the current volume
            // neither changes the stream nor writes a percentage.
            call_volume.setProgress(callAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            maxVolume = call_volume.getMax();
            call_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Flag 0 changes the volume without showing the system volume panel. The
                    // fromUser argument is not checked, so programmatic progress changes also
                    // reach the stream.
                    callAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress(), 0);
                    // This is the percentage of the stream maximum: progress 3 of max 7 gives
                    // 42.857, which is stored as a float and shown as 42 %.
                    float vol = (((float) seekBar.getProgress() / (float) maxVolume) * 100);
                    SharedPreferences.Editor edit = getSharedPreferences("mypref", MODE_PRIVATE).edit();
                    edit.putFloat("perc_call", vol);
                    // apply writes asynchronously, so each drag step does not block the UI thread
                    // on disk.
                    edit.apply();

                    call_prec.setText((int) vol + " %");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same wiring as call_volume_seek, but for STREAM_MUSIC and the "perc_audio" key.
     */
    public void Media_volume_seek() {
        try {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            Media_volume.setMax(audioManager.getStreamMaxVolume(
                    AudioManager.STREAM_MUSIC));
            Media_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // This local shadows the maxVolume field, so the media percentage always uses the
            // media bar's max; progress 6 of 15 stores 40.0.
            int maxVolume = Media_volume.getMax();
            Media_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                    float vol = (((float) seekBar.getProgress() / (float) maxVolume) * 100);
                    SharedPreferences.Editor edit = getSharedPreferences("mypref", MODE_PRIVATE).edit();
                    edit.putFloat("perc_audio", vol);
                    edit.apply();

                    audio_prec.setText((int) vol + " %");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The copies run on every resume, so values saved to FastSave elsewhere reach the ad
            // code the next time this screen is shown.
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "");
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "");
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "");
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "");
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code, "");
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "");
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "");

            // onResume already runs on the UI thread, so runOnUiThread executes AdMobConsent
            // immediately instead of posting it.
            runOnUiThread(new Runnable() {
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * A banner loads only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true, and an EEA_USER also needs ADS_CONSENT_SET. An EEA
     * user without consent set reaches neither call, so the ad layout keeps its current state.
     * Every other path hides it.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }
            } else {
                Hide_Ad_Layout();
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" requests non-personalized ads from AdMob. The bundle is
            // attached only when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = (new AdManagerAdRequest.Builder())
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }

            } else {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = new AdRequest.Builder()
                            .build();
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = (new AdManagerAdRequest.Builder())
                            .build();
                }
            }

            // Type "1" uses a plain AdView and type "2" an AdManagerAdView, both with the banner
            // unit. Any other type builds no request and adds no view. Each load replaces the
            // banner of the previous resume.
            if (eu_consent_Helper.ad_type.equals("1")) {
                adView = new AdView(this);
                // The size is computed on each load, so it follows the width and orientation at
                // the time of this resume.
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
                adView.loadAd(banner_adRequest);
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rel_ad_layout = findViewById(R.id.ad_layout);
                //add the ad layout into layout
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adView, adParams);

            } else if (eu_consent_Helper.ad_type.equals("2")) {
                adManagerAdView = new AdManagerAdView(this);
                AdSize adSize = getAdSize();
                adManagerAdView.setAdSize(adSize);
                adManagerAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
                adManagerAdView.loadAd(banner_manager_request);
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rel_ad_layout = findViewById(R.id.ad_layout);
                //add the ad layout into layout
                rel_ad_layout.removeAllViews();
                rel_ad_layout.addView(adManagerAdView, adParams);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive size. For example,
     * 1080 px at density 2.75 gives 392.7, which truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
