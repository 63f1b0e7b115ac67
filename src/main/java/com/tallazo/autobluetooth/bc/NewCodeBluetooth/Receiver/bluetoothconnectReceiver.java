/*
 * On screen-on, reads the auto-connect switch and the saved priority list (JSON under
 * "pairedList"). It matches each saved entry to a bonded device by trimmed address. It then asks
 * A2DP to connect every match that isn't connected. Connection state and the connect call both go
 * through hidden BluetoothDevice and BluetoothA2dp methods found by reflection. Each connect opens
 * its own profile proxy and runs in that proxy's callback.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;

import java.util.ArrayList;
import java.util.Set;

/**
 * Registered by MyService for SCREEN_ON and SCREEN_OFF. When the screen turns on with
 * "autoConnect" set, each saved priority device that is bonded and not connected is connected over
 * A2DP, in saved order. SCREEN_OFF needs nothing.
 */
public class bluetoothconnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SCREEN_ON does anything; every other action, SCREEN_OFF included, returns here.
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }
        // "autoConnect" and "pairedList" both live in the private "preference" file.
        SharedPreferences preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing happens when the switch is off or the device has no Bluetooth adapter.
        if (!preferences.getBoolean("autoConnect", false) || adapter == null) {
            return;
        }
        // With no saved list, the default "" goes to Gson, which returns null for empty input; the
        // check below stops there.
        ArrayList<BluetoothModel> savedList = new Gson().fromJson(preferences.getString("pairedList", ""),
                new TypeToken<ArrayList<BluetoothModel>>() {
                }.getType());
        if (savedList == null) {
            return;
        }
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        // The saved list is the outer loop, so connect requests are issued in priority order even
        // though each one completes asynchronously.
        for (BluetoothModel model : savedList) {
            for (BluetoothDevice device : bondedDevices) {
                // Addresses are trimmed on both sides before comparing. Connection state is read
                // as each pair is checked.
                if (device.getAddress().trim().equals(model.getAddress().trim()) && !isConnected(device)) {
                    connectDevice(context, adapter, device);
                }
            }
        }
    }

    private boolean isConnected(BluetoothDevice device) {
        try {
            // isConnected is a hidden method, called by reflection. Any failure to find or call it
            // is rethrown as IllegalStateException out of onReceive.
            return (boolean) device.getClass().getMethod("isConnected").invoke(device);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void connectDevice(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        // The proxy arrives asynchronously in onServiceConnected; only then is connect called.
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    try {
                        // connect is a hidden A2DP method called by reflection. A failure is only
                        // logged, and the other devices still get their requests.
                        BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class).invoke(proxy, device);
                    } catch (Exception e) {
                        Log.e("bluetoothconnect", "connect failed", e);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.A2DP);
    }
}
