package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models;

/**
 * One device row; saved lists store it as JSON with Gson. type is the text of a group string
 * resource.
 */
public class BluetoothModel {
    String name;
    String address;
    int bondState;
    String type;

    public BluetoothModel(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public BluetoothModel(String name, String address, int bondState, String type) {
        this.name = name;
        this.address = address;
        this.bondState = bondState;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getBondState() {
        return bondState;
    }

    public String getType() {
        return type;
    }
}
