/*
 * Shows one row per Bluetooth device from BT_array, each with a connect button and a
 * Low/Default/High priority spinner, and records each device's chosen level in DBHelper. A first
 * tap on a connect button turns the phone's Bluetooth on and starts a Connect_Device task. That
 * task asks for an A2DP or HEADSET profile proxy, and when the proxy arrives the static listener
 * connects the device at selected_device_position through reflection. Row views, the spinner
 * listeners and the "mypref" SharedPreferences keys ("ontouch1", "checktouch", "cardclick",
 * "checkpos") are tied together: the touch listener records which row was touched, and the
 * selection listener reads it back to decide which row may write.
 */
package com.tallazo.autobluetooth.bc.BluetoothDevice;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Bluetooth_Adapter extends RecyclerView.Adapter<Bluetooth_Adapter.MyBlutooth> {
    /**
     * Shared by every instance and by the static listener, which looks devices up in it by index;
     * the constructor replaces it.
     */
    public static ArrayList<Blutooth> BT_array;
    /**
     * Static so the static listener and Connect_Device can reach preferences and start profile
     * proxies without an instance.
     */
    public static Context mContext;
    public static Connect_Device connect_device_async;
    /**
     * Index into BT_array of the device the next proxy callback should connect; it stays -1 until
     * a task runs, and the listener's lookup then throws and is caught.
     */
    public static int selected_device_position = -1;
    public static BluetoothProfile.ServiceListener listener;
    /**
     * One toggle for the whole adapter, not per row: 1 means the next connect tap enables
     * Bluetooth and connects, 2 means it disables Bluetooth.
     */
    int checkcardview = 1;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int clicked_card_position;
    public static boolean from_manually = false;
    public static String connected_profile;
    DBHelper db;
    int touched_position;
    String spinpos;
    int spinner_position;
    String touched_device_name;


    public Bluetooth_Adapter(Context context, ArrayList<Blutooth> array, DBHelper dbHelper) {
        this.mContext = context;
        this.BT_array = array;
        this.db = dbHelper;
    }


    @NonNull
    @Override
    public MyBlutooth onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.bluetoothadapterlayout, null, true);
        return new MyBlutooth(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyBlutooth holder, final int position) {
        // Both handles are fetched again on each bind; the row listeners below use whichever pair
        // was fetched last.
        editor = mContext.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
        prefs = mContext.getSharedPreferences("mypref", Context.MODE_PRIVATE);



        holder.mTextView.setText(BT_array.get(position).getName());

        // The position is kept in the tag so the click handler reads the row it was bound to.
        holder.connect.setTag(position);
        holder.connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int con_pos = (int) v.getTag(); //get the position

                if (checkcardview == 1) {

                    PriorityService.mBTAdapter.enable();

                    from_manually = true;

                    // Connects the device of the tapped row.
                    for (int i = 0; i < BT_array.size(); i++) {
                        if (i == con_pos) {
                            Log.d("connectpos", "" + i);
                            // Only one task is started, for the row whose index equals con_pos; an
                            // index outside BT_array starts none.
                            connect_device_async = new Connect_Device(i, PriorityService.mBTAdapter);
                            connect_device_async.execute();
                        }
                    }

                    checkcardview = 2;
                } else if (checkcardview == 2) {

                    // Disabling the adapter is how this button disconnects; it drops every
                    // Bluetooth link, not just this row's device.
                    PriorityService.mBTAdapter.disable();

                    checkcardview = 1;
                }
            }
        });
        // Index order is the stored level: 0 is "Low", 1 "Default", 2 "High", so a saved pos of
        // "2" selects "High".
        categories = new ArrayList<String>();
        categories.add("Low");
        categories.add("Default");
        categories.add("High");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        holder.spinnerdata.setAdapter(dataAdapter);

        // Read and logged only; the spinner's selection comes from the database below.
        spinner_position = prefs.getInt("checkpos", 2);

        Log.d("spinpos", "" + spinner_position);

        Log.d("checkpositiondata", "" + touched_device_name);

        if (db.getAllData().size() != 0) {

            for (int i = 0; i < db.getAllData().size(); i++) {

                // A stored level is applied only when the row's device name matches a record; for
                // example a record ("Car", "1") sets the "Car" row to "Default".
                if (db.getAllData().get(i).getDevicename().equals(BT_array.get(position).getName())) {

                    Log.d("select", "if " + db.getAllData().get(i).getDevicename() + "," + BT_array.get(position).getName());

                    // The stored level is a string, so a value that does not parse as an integer
                    // throws here.
                    holder.spinnerdata.setSelection(Integer.parseInt(db.getAllData().get(i).getPos()));
                }
            }
        } else {
            holder.spinnerdata.setSelection(0);

        }


        holder.cardview.setTag(position);
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cardPosition = (int) v.getTag(); //get the position
                Toast.makeText(mContext, cardPosition + "", Toast.LENGTH_SHORT).show();

                editor.putInt("cardclick", cardPosition);
                editor.apply();


            }
        });

        holder.spinnerdata.setTag(position);

        // Runs before the spinner opens and returns false so the spinner still handles the touch;
        // it records the touched row and device name that onItemSelected later reads.
        holder.spinnerdata.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touched_position = (int) v.getTag(); //get the position
                Log.d("pos", "" + touched_position);
                editor.putString("ontouch1", BT_array.get(touched_position).getName());
                editor.apply();

                editor.putString("checktouch", "yes");
                editor.apply();
                return false;
            }
        });


        // Also fires when the selection is set while binding, not only on a user choice, which is
        // why the writes below are gated.
        holder.spinnerdata.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {

                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(13);
                // Device name saved by the touch listener, not necessarily this row's name; the
                // position check below keeps the two aligned.
                touched_device_name = prefs.getString("ontouch1", "");
                Log.d("ontouch1", "" + prefs.getString("ontouch1", ""));

                clicked_card_position = prefs.getInt("cardclick", 0);
                Log.d("cardclick", "" + clicked_card_position);

                editor.putInt("checkpos", pos);
                editor.apply();

                Log.d("start_", "" + pos);

                spinpos = categories.get(pos);
                editor.putString("posstring", spinpos);
                Log.d("posstring", "" + spinpos);
                editor.apply();

                Log.d("checktouch", "" + prefs.getString("checktouch", "no"));
                // Until some spinner has been touched, selections from binding write nothing to
                // the database.
                if (prefs.getString("checktouch", "no").equals("yes")) {

                    // Any level above "Low" is saved; choosing "Low" removes the device's records
                    // instead.
                    if (pos != 0) {

                        // Only the row that was touched last writes. Listeners on other rows that
                        // fire during binding skip this block, as they skip the delete below.
                        if (position == touched_position) {
                            // Example: touching the "Car" row and picking "High" checks for
                            // ("Car", "2"); if found, every "Car" record is rewritten to level
                            // "2", otherwise a new record is inserted.
                            boolean itemexists = db.checkIfRecordExist(touched_device_name, String.valueOf(pos));
                            if (itemexists) {
                                //if available update data

                                Log.d("check:", "exit");

                                // Each record of this device gets the new level and row index.
                                for (int i = 0; i < db.getAllData().size(); i++) {

                                    Table1_Model BluetoothDevice_table1 = new Table1_Model();

                                    BluetoothDevice_table1.setDevicename(touched_device_name);
                                    BluetoothDevice_table1.setPos(String.valueOf(pos));
                                    // The row index is stored with the level; it can go stale if
                                    // BT_array is reordered.
                                    BluetoothDevice_table1.setAdapter_pos(String.valueOf(position));

                                    if (touched_device_name.equals(db.getAllData().get(i).getDevicename())) {
                                        db.updateAllData(db.getAllData().get(i).get_id(), BluetoothDevice_table1);
                                        Log.d("check:", "update");
                                    }

                                }

                            } else {
                                //if not insert data


                                Log.d("check:", "not exit");

                                Table1_Model BluetoothDevice_table1 = new Table1_Model();

                                BluetoothDevice_table1.setDevicename(touched_device_name);
                                BluetoothDevice_table1.setPos(String.valueOf(pos));
                                BluetoothDevice_table1.setAdapter_pos(String.valueOf(position));

                                db.insert_table1_data(BluetoothDevice_table1);

                                Log.d("check:", "insert");


                            }
                        }
                    } else if (position == touched_position) {

                        if (db.getAllData().size() != 0) {

                            // getAllData() is read again on each pass, so the loop bound shrinks
                            // as records are deleted.
                            for (int i = 0; i < db.getAllData().size(); i++) {
                                if (touched_device_name.equals(db.getAllData().get(i).getDevicename())) {

                                    db.delete_single_data(touched_device_name);

                                    Log.d("insetdata", "delete " + touched_device_name);
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    List<String> categories = new ArrayList<>();

    @Override
    public int getItemCount() {
        return BT_array.size();
    }


    /**
     * Each holder keeps the views of its own row.
     */
    public static class MyBlutooth extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public Spinner spinnerdata;
        View cardview;
        public Button connect;
        public View connected_state;


        public MyBlutooth(@NonNull View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.bluetooth_name);
            cardview = itemView.findViewById(R.id.cardview);
            connect = itemView.findViewById(R.id.connect);
            spinnerdata = itemView.findViewById(R.id.spinnerdata);
            connected_state = itemView.findViewById(R.id.connected_state);
            // Holders are never reused for other rows, so each keeps the listeners set for its own
            // position.
            setIsRecyclable(false);


        }


    }


    static {

        // Built once when the class loads and shared by every Connect_Device task, which routes
        // its callbacks through here.
        listener = new BluetoothProfile.ServiceListener() {


            public void onServiceConnected(int profile, BluetoothProfile proxy) {

                BluetoothDevice device = null;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // The address comes from the current BT_array, so it must still hold the row
                    // that selected_device_position was set for.
                    device = adapter.getRemoteDevice(BT_array.get(selected_device_position).getAddress());

                    Log.d("getclass", "" + device.getName());

                    if (profile == BluetoothProfile.HEADSET) {
                        // Profile_HEADSET;
                        if (device.getBondState() != BluetoothDevice.BOND_BONDED)
                            return;
                        // The connect method is reached through reflection; a null result means it
                        // is absent on this platform and nothing is connected.
                        Method connect = getConnectMethod_Headset();

                        if (connect == null || device == null)
                            return;

                        try {
                            connect.setAccessible(true);
                            connect.invoke(proxy, device);
                        } catch (InvocationTargetException ite) {
                            ite.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else if (profile == BluetoothProfile.A2DP) {
                        // Profile_A2DP;
                        if (device.getBondState() != BluetoothDevice.BOND_BONDED)
                            return;
                        Method connect = getConnectMethod_A2DP();

                        if (connect == null || device == null)
                            return;

                        try {
                            connect.setAccessible(true);
                            // Check if Device is connected or not
                            int state = proxy.getConnectionState(device);

                            if (state == BluetoothA2dp.STATE_CONNECTED) {

                                connected_profile = "Connected";
                            } else {

                                connected_profile = "disconnected";
                            }


                            SharedPreferences.Editor editor1 = mContext.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
                            // Saves the string form of the proxy's connected-device list under
                            // "connected_device" for other readers of "mypref".
                            editor1.putString("connected_device", String.valueOf(proxy.getConnectedDevices()));
                            editor1.apply();
                            connect.invoke(proxy, device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (profile == BluetoothProfile.HEALTH) {
                        // Profile_HEALTH
                        Toast.makeText(mContext, "Profile_HEALTH_Connected", Toast.LENGTH_SHORT).show();
                    } else if (profile == BluetoothProfile.GATT) {
                        // Profile_GATT
                        Toast.makeText(mContext, "Profile_GATT_Connected", Toast.LENGTH_SHORT).show();
                    } else if (profile == BluetoothProfile.GATT_SERVER) {
                        // Profile_GATT_SERVER
                        Toast.makeText(mContext, "Profile_GATT_Server", Toast.LENGTH_SHORT).show();
                    } else if (profile == BluetoothProfile.SAP) {
                        // Profile_SAP
                        Toast.makeText(mContext, "Profile_SAP_Connected", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onServiceDisconnected(int profile) {
            }
        };
    }

    /**
     * Returns null when the class declares no connect(BluetoothDevice); callers treat null as
     * "cannot connect".
     */
    public static Method getConnectMethod_Headset() {
        Method connect;

        try {
            connect = BluetoothHeadset.class.getDeclaredMethod("connect", BluetoothDevice.class);

        } catch (NoSuchMethodException nsme) {
            return null;
        }

        return connect;
    }

    /**
     * Same lookup as getConnectMethod_Headset but on BluetoothA2dp, used on the A2DP branch.
     */
    public static Method getConnectMethod_A2DP() {
        Method connect;
        try {
            connect = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);

        } catch (NoSuchMethodException nsme) {
            return null;
        }

        return connect;
    }

    /*CONNECTING TO DEVICE IN BACKGROUND*/
    public static class Connect_Device extends AsyncTask<String, Void, Boolean> {
        int pos;
        BluetoothAdapter bt_adapter;
        // Points the shared listener at this task's device when its proxy arrives, so tasks started
        // before their proxies arrive each connect their own device.
        BluetoothProfile.ServiceListener task_listener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                selected_device_position = pos;
                listener.onServiceConnected(profile, proxy);
            }

            public void onServiceDisconnected(int profile) {
            }
        };

        public Connect_Device(int pos, BluetoothAdapter bt_adapter) {
            this.pos = pos;
            this.bt_adapter = bt_adapter;
        }


        public void onPostExecute(Boolean result) {
            Log.e("TAGclass:", "onpost" + result);


        }

        /**
         * Only starts the proxy request; getProfileProxy returns at once and the connect happens
         * later in task_listener, so true means the request was made, not that the device
         * connected.
         */
        public Boolean doInBackground(String... arg0) {
            try {
                // Android 8.0 (API 26) and later use the A2DP profile; older versions use HEADSET.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Connect A2DP service
                    selected_device_position = pos;
                    bt_adapter.getProfileProxy(mContext, task_listener, BluetoothProfile.A2DP);
                } else { // Connect HEADSET class
                    selected_device_position = pos;
                    bt_adapter.getProfileProxy(mContext, task_listener, BluetoothProfile.HEADSET);
                }

                return true;
            } catch (Exception ex) {
                Log.e("TAGclass", "error", ex);
                return false;


            }

        }

        @Override
        public void onPreExecute() {
        }


    }

}
