/*
 * Persists the app's on/off switches, Bluetooth check flags, a dialog flag, pattern-lock data and
 * a timeout in one private SharedPreferences file named my_pref, through a lazily created single
 * instance. getPreferences must be called first, because its constructor fills the static
 * sharedPreferences and editor fields that every getter and setter then uses. All setters write
 * through one shared editor. The switch, check and dialog methods save with apply, which writes
 * asynchronously, while the password, pattern, recovery and timeout setters use commit, which
 * writes synchronously. Each getter supplies its own default for a key that was never written.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

    /**
     * Single shared instance, created on the first getPreferences call and never reset by this
     * class.
     */
    private static MySharedPreference myPreferences;
    /**
     * One editor is reused by every setter, so edits from different setters share it until apply
     * or commit runs.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;

    private MySharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("my_pref",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.apply();
    }

    /**
     * Only the context passed on the very first call is used; later calls return the cached
     * instance and ignore their argument.
     */
    public static MySharedPreference getPreferences(Context context) {
        if (myPreferences == null)
            myPreferences = new MySharedPreference(context);
        return myPreferences;
    }

    public void setLogSwitch(boolean on){
        editor.putBoolean("log_switch",on);
        editor.apply();
    }
    /**
     * Returns true when log_switch has never been saved; the firewall switch below has the same
     * default.
     */
    public boolean getLogSwitch(){
        return sharedPreferences.getBoolean("log_switch", true);
    }

    public void setFirewallSwitch(boolean on){
        editor.putBoolean("firewall_switch",on);
        editor.apply();
    }
    public boolean getFirewallSwitch(){
        return sharedPreferences.getBoolean("firewall_switch", true);
    }

    public void setBB_Guard_Switch(boolean on){
        editor.putBoolean("strict_mode_switch",on);
        editor.apply();
    }

    /**
     * Returns false until a value is saved; the setter and getter pair below also defaults to
     * false.
     */
    public boolean getBB_Guard_Switch(){
        return sharedPreferences.getBoolean("strict_mode_switch", false);
   }


    public void setStrictModeSwitch(boolean on){
        editor.putBoolean("blue_borne_guard_switch",on);
        editor.apply();
    }

    public boolean getStrictModeSwitch(){
        return sharedPreferences.getBoolean("blue_borne_guard_switch", false);
    }

    public  void save_chk_bt_on(boolean bt_pre) {
        editor.putBoolean("chk_bluetooth_on", bt_pre);
        editor.apply();
    }


    /**
     * All five chk_ flags default to true, so each check reads as enabled until false is saved for
     * it.
     */
    public boolean load_bt_on() {
        return sharedPreferences.getBoolean("chk_bluetooth_on", true);
    }

    public  void save_chk_connection(boolean bt_pre) {
        editor.putBoolean("chk_connection", bt_pre);
        editor.apply();
    }

    public boolean load_chk_connection() {
        return sharedPreferences.getBoolean("chk_connection", true);
    }

    public  void save_chk_pairing(boolean bt_pre) {
        editor.putBoolean("chk_pairing", bt_pre);
        editor.apply();
    }

    public boolean load_chk_pairing() {
        return sharedPreferences.getBoolean("chk_pairing", true);
    }

    public  void save_chk_discovery(boolean bt_pre) {
        editor.putBoolean("chk_device_discovery", bt_pre);
        editor.apply();
    }

    public boolean load_chk_discovery() {
        return sharedPreferences.getBoolean("chk_device_discovery", true);
    }


    public  void save_chk_installation(boolean bt_pre) {
        editor.putBoolean("chk_app_installation", bt_pre);
        editor.apply();
    }

    public boolean load_chk_installation() {
        return sharedPreferences.getBoolean("chk_app_installation", true);
    }

    public void save_dialog_box(boolean val) {
        editor.putBoolean("is_dialog_appear", val);
        editor.apply();
    }

    public boolean load_dialog_box() {
        return sharedPreferences.getBoolean("is_dialog_appear", false);
    }

    /**
     * Removing the key makes load_dialog_box fall back to false, the same result as never having
     * saved it.
     */
    public void remove_dialog_box() {
        editor.remove("is_dialog_appear").apply();
    }

    /**
     * commit writes to disk before returning, unlike the apply calls above; its boolean result is
     * ignored here.
     */
    public void save_password(boolean is_change) {
        editor.putBoolean("is_password_set", is_change);
        editor.commit();
    }

    public boolean get_save_password() {
        return sharedPreferences.getBoolean("is_password_set", false);
    }

    public void save_pattern_password(String  pattern) {
        editor.putString("pattern_password", pattern);
        editor.commit();
    }

    public String get_pattern_password() {

        // Returns an empty string when no pattern has been saved.
        return sharedPreferences.getString("pattern_password", "");
    }

    public void save_recovery_question(int questioNum) {
        editor.putInt("question_number", questioNum);
        editor.commit();
    }

    /**
     * Returns 0 when no question has been saved.
     */
    public int get_recovery_question() {
        return sharedPreferences.getInt("question_number",0);
    }

    public void save_recovery_answer(String answer) {
        editor.putString("answer", answer);
        editor.commit();
    }

    public String get_recovery_answer() {
        return sharedPreferences.getString("answer","");
    }


    public void save_current_timeout(int current_timeout) {
        editor.putInt("current_timeout", current_timeout);
        editor.commit();
    }

    /**
     * Returns 20 until a timeout is saved.
     */
    public int get_current_timeout() {
        return sharedPreferences.getInt("current_timeout",20);
    }

}
