package com.tallazo.autobluetooth.bc.BluetoothDevice;

/**
 * One bonded device as listed by BtPriority and PriorityService. device_type is the device's
 * BluetoothDevice.getType() as text.
 */
public class Blutooth {
    String name;
    String device_type;
    String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
