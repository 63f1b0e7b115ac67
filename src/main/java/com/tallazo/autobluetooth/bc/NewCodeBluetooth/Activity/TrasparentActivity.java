/*
 * Shows one Bluetooth device, passed in through the "deviceName" and "deviceAddress" intent
 * extras, with its name, the current music-stream volume as a percentage, and its battery level
 * once the device reports one. onCreate binds the views, computes the volume once and schedules
 * the first battery read on mHandler. getBatteryLevel then reschedules itself on that same handler
 * until it gets a nonzero level. onBackPressed and onDestroy both clear mHandler, and
 * onBackPressed also resets MyService.type. The running instance is published in the static field
 * trasparent.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Service.MyService;
import com.tallazo.autobluetooth.bc.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Screen showing one device's name, the current media volume and that device's battery level.
 */
public class TrasparentActivity extends AppCompatActivity {
    CardView cvBottomView;
    ImageView ivDeviceImage;
    TextView tvDeviceName,tvDeviceType,tvBatteryPercentage,tvVolume;
    AppCompatButton tvDone;
    ProgressBar pbBattery,batteryProgress;
    Handler mHandler = new Handler();
    Context context;
    BluetoothAdapter adapter;
    /**
     * Starts at 0, which getBatteryLevel reads as "no level yet"; it only ever takes a reading
     * that is not -1.
     */
    int batteryLevel;
    String deviceAddress;
    /**
     * Set to the running instance in onCreate; this class never resets it.
     */
    public static Activity trasparent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trasparent);
        context = TrasparentActivity.this;

        cvBottomView = findViewById(R.id.cvBottomView);
        ivDeviceImage = findViewById(R.id.ivDeviceImage);
        tvDeviceName = findViewById(R.id.tvDeviceName);
        tvDeviceType = findViewById(R.id.tvDeviceType);
        pbBattery = findViewById(R.id.pbBattery);
        batteryProgress = findViewById(R.id.batteryProgress);
        tvBatteryPercentage = findViewById(R.id.tvBatteryPercentage);
        tvVolume = findViewById(R.id.tvVolume);
        tvDone = findViewById(R.id.tvDone);

        trasparent = TrasparentActivity.this;
        adapter = BluetoothAdapter.getDefaultAdapter();

        Intent intent = getIntent();
        String deviceName = intent.getStringExtra("deviceName");
        // If this extra is absent, no bonded address equals it, so batteryLevel stays 0.
        deviceAddress = intent.getStringExtra("deviceAddress");

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing Done through onBackPressed means a tap also resets MyService.type and
                // stops the battery polling.
                onBackPressed();
            }
        });

        tvDeviceName.setText(deviceName);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The float cast keeps the division from truncating to 0; for example, volume 7 of max 15
        // gives 0.4667 * 100 = 46.67, which the int cast turns into 46.
        int progress = (int) (((float) volume / maxVolume) * 100);
        String volText = String.valueOf(progress);
        tvVolume.setText(volText+"%");

        // The first battery read waits 500 ms on mHandler, so leaving the screen cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBatteryLevel();
            }
        },500);
        Log.d("CheckType:", "TrasparentActivity");

    }


    /**
     * Reads the battery through the hidden getBatteryLevel method of the bonded device this screen
     * was opened for; -1 leaves the level unchanged. Any reflection failure is rethrown as a
     * RuntimeException.
     */
    @SuppressLint("MissingPermission")
    public void getBatteryLevel(){
        // Scans the bonded devices and skips every one whose address differs from deviceAddress,
        // so at most the matching device is read.
        for (BluetoothDevice bt : adapter.getBondedDevices()) {
            if (!bt.getAddress().equals(deviceAddress)) continue;
            // Fetches a fresh device object from the adapter for the same address, and the hidden
            // method is invoked on it.
            BluetoothDevice device = adapter.getRemoteDevice(bt.getAddress());
            try {
                Method method = device.getClass().getMethod("getBatteryLevel");
                // The reflective call returns a boxed Integer, which the cast unboxes; a null
                // result would throw here.
                int level = (int) method.invoke(device);
                if (level != -1) {
                    batteryLevel = level;
                }

            } catch (IllegalAccessException | NoSuchMethodException |
                     InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        // 0 counts as "not read yet". Polling repeats every 100 ms until a nonzero level arrives
        // or the screen is left (onBackPressed or onDestroy clears mHandler).
        if (batteryLevel==0){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBatteryLevel();
                }
            },100);
        }else {
            // Once a level is known, the spinner is hidden and the percentage text takes its
            // place.
            pbBattery.setProgress(batteryLevel);
            batteryProgress.setVisibility(View.GONE);
            tvBatteryPercentage.setVisibility(View.VISIBLE);
            tvBatteryPercentage.setText(batteryLevel+"%");
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the static type on MyService as the screen is left.
        MyService.type = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that skip onBackPressed, so a pending battery read never runs after the
        // screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
