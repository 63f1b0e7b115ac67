package com.tallazo.autobluetooth.bc.BluetoothNotifier;

/**
 * One row of the log table: the event text with the date and time it was stored.
 */
public class LogModel {
    int id;
    String data;
    String time;
    String date;

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
