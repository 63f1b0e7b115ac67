/*
 * Holds an app's name, icon, package and admin flag, all as text. The constructor sets all four,
 * and this class offers getters only.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

/**
 * One installed app that requests Bluetooth permissions.
 */
public class AppModel {
    String name;
    String icon;
    String packages;
    String isAdmin;

    public AppModel(String name, String icon, String packages, String isAdmin) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
        this.isAdmin = isAdmin;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackages() {
        return packages;
    }

    public String getIsAdmin() {
        return isAdmin;
    }
}
