package com.tallazo.autobluetooth.bc.BluetoothNotifier;

/**
 * One trusted device: BB-Guard leaves Bluetooth on when a device with this address connects.
 */
public class BtModel {
    int id;
    String btName;
    String address;
    String type;

    public void setId(int id) {
        this.id = id;
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
