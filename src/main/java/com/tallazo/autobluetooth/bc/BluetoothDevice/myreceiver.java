/*
 * Shows a short toast naming the device for four ACL and discovery broadcasts, and ignores
 * anything else.
 */
package com.tallazo.autobluetooth.bc.BluetoothDevice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Registered by BtPriority: tells the user, with the device's name, when a device connects, is
 * about to disconnect, disconnects or is found.
 */
public class myreceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Broadcasts that carry no device extra are dropped before the action is read.
        if (device == null) {
            return;
        }
        String event;
        switch (intent.getAction()) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                event = "Connected to ";
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                event = "Disconnecting from ";
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                event = "Disconnected from ";
                break;
            case BluetoothDevice.ACTION_FOUND:
                event = "Found ";
                break;
            // Any other action returns without a toast.
            default:
                return;
        }
        // The toast reads as the event prefix plus the name, e.g. "Connected to " and "Buds" give
        // "Connected to Buds".
        Toast.makeText(context, event + device.getName(), Toast.LENGTH_SHORT).show();
    }
}
