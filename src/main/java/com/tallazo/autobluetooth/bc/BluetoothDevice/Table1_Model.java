/*
 * Mutable holder for one table1 row, filled by DBHelper.getAllData and read by its insert and
 * update methods.
 */
package com.tallazo.autobluetooth.bc.BluetoothDevice;

public class Table1_Model {
    public int _id;
    public String devicename;
    /**
     * Kept as text; PriorityService compares it with the string "2", so a value must be stored in
     * exactly that form to match.
     */
    public String pos;

    public String adapter_pos;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getAdapter_pos() {
        return adapter_pos;
    }

    public void setAdapter_pos(String adapter_pos) {
        this.adapter_pos = adapter_pos;
    }
}
