/*
 * Lists the phone's bonded Bluetooth devices with a category label and lets the user tick the ones
 * to keep, saving the ticked set as JSON under "pairedList". onCreate builds two parallel lists
 * from the bonded set, one model per device and one checked flag per row. It pre-ticks rows that
 * match names in PrioritiesDeviceActivity.preferenceArrayList, a static list that activity fills
 * before opening this one. Checkbox callbacks then add entries to or remove them from
 * selectedList. The update button serializes selectedList and closes, so the calling screen can
 * reload it in its onResume.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters.PairedDeviceAdapter;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;
import java.util.Set;

@SuppressWarnings( { "deprecation" } )
public class PairedDeviceActivity extends AppCompatActivity
{
   
    Context context ;
    ImageView back ;
    RecyclerView paired_rvBluetoothDevices ;
    AppCompatButton paired_updateDevice ;
    LinearLayout no_device_layout ;
    PairedDeviceAdapter pairedDeviceAdapter ;
    BluetoothAdapter adapter ;
    SharedPreferences preferences ;
    
    
    // One model per bonded device, in the bonded set's iteration order; row i of the list is
    // arrayList.get(i).
    ArrayList<BluetoothModel> arrayList = new ArrayList<>() ;
    // Kept parallel to arrayList: index i holds whether row i starts ticked, so both lists must
    // always grow together.
    ArrayList<Boolean> booleanArrayList = new ArrayList<>() ;
    // The selection written on update. It starts as a copy of the saved entries, so saved devices
    // that are no longer bonded stay in it and are written back unless a name-matched untick
    // removes them.
    ArrayList<BluetoothModel> selectedList = new ArrayList<>() ;
    // Reused across loop passes; every branch of the category chain reassigns it before it is
    // read.
    String type ;
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState ) ;
        setContentView( R.layout.activity_paired_device ) ;
       
        context = PairedDeviceActivity.this ;
        // Same file name and mode as PrioritiesDeviceActivity, so both screens read and write the
        // same "pairedList" key.
        preferences = getSharedPreferences( "preference", MODE_PRIVATE ) ;
        back = findViewById( R.id.back ) ;
        paired_rvBluetoothDevices = findViewById( R.id.paired_rvBluetoothDevices ) ;
        paired_updateDevice = findViewById( R.id.paired_updateDevice ) ;
        no_device_layout = findViewById( R.id.no_device_layout ) ;
      
        back.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onBackPressed() ;
            }
        } ) ;
        
        paired_rvBluetoothDevices.setLayoutManager( new LinearLayoutManager( context, RecyclerView.VERTICAL, false ) ) ;
       
        adapter = BluetoothAdapter.getDefaultAdapter() ;
        // An empty bonded set leaves both lists empty, which later selects the "no device" layout.
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices() ;
        // Group each bonded device by its Bluetooth device class
        for( BluetoothDevice device : pairedDevices ){
            BluetoothClass bluetoothClass = device.getBluetoothClass() ;
            // Compares the full device class (major plus minor bits) against fixed constants, so a
            // device lands in the first group that lists its exact class.
            if( bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VCR || bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY ){
                type = getResources().getString( R.string.audio_video_group ) ;
            }
            else if( bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_SERVER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP || bluetoothClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_WEARABLE ){
                type = getResources().getString( R.string.computer_group ) ;
            }
            else if( bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_ISDN || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_SMART
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED || bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS ){
                type = getResources().getString( R.string.phone_group ) ;
            }
            else if( bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_CONTROLLER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_GAME || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_ROBOT || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_UNCATEGORIZED ||
                    bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.TOY_VEHICLE){
                type = getResources().getString( R.string.toy_group ) ;
            }
            else if( bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_GLASSES || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_HELMET || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_JACKET || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_PAGER
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH || bluetoothClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_UNCATEGORIZED ){
                type = getResources().getString( R.string.wearable_group ) ;
            }
            else if( bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_BLOOD_PRESSURE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_GLUCOSE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_PULSE_OXIMETER || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_DATA_DISPLAY
                    || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_PULSE_RATE || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_THERMOMETER ||bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_WEIGHING || bluetoothClass.getDeviceClass() == BluetoothClass.Device.HEALTH_UNCATEGORIZED ){
                type = getResources().getString( R.string.health_group ) ;
            }
            else{
                // Any class value not named in the branches above gets the unknown label, so every
                // bonded device still produces a row.
                type = getResources().getString( R.string.device_details_unknown ) ;
            }
            if( type != null ){
                // The model takes name, address, bond state and label; its false flag is appended
                // in the same step to keep the indices aligned.
                arrayList.add( new BluetoothModel( device.getName(), device.getAddress(), device.getBondState(), type ) ) ;
                booleanArrayList.add( false ) ;
            }
        }
        // Null when nothing has been saved yet, because Gson returns null for the empty default
        // string; the selection then starts empty and no row is pre-ticked.
        if(PrioritiesDeviceActivity.preferenceArrayList!=null){
            // Seeding the selection means pressing update without touching any box rewrites the
            // same saved entries.
            selectedList.addAll( PrioritiesDeviceActivity.preferenceArrayList ) ;
            for(int i=0;i<arrayList.size();i++){
                for( int j=0;j< PrioritiesDeviceActivity.preferenceArrayList.size();j++ ){
                    // Matching is by name substring, not by address: a saved name "Car" also
                    // checks a bonded "Car Audio", and one saved entry can check several rows.
                    // A device without a cached name compares as "null".
                    if(String.valueOf( arrayList.get( i ).getName() ).contains( String.valueOf( PrioritiesDeviceActivity.preferenceArrayList.get(j).getName() ) )){
                      booleanArrayList.set( i,true );
                    }
                }
            }
           
        }
        if(arrayList==null){
            paired_rvBluetoothDevices.setVisibility( View.GONE );
            no_device_layout.setVisibility( View.VISIBLE );
        }
        else{
            // Zero bonded devices shows the placeholder instead of an empty list.
            if(arrayList.size()!=0){
                paired_rvBluetoothDevices.setVisibility( View.VISIBLE );
                no_device_layout.setVisibility( View.GONE );
                // The adapter receives the checked flags for initial box states; the listener gets
                // the row's data and its CheckBox and acts on the box's current checked state.
                pairedDeviceAdapter = new PairedDeviceAdapter(context, arrayList, booleanArrayList, new PairedDeviceAdapter.PairedDeviceListener() {
                    @Override
                    public void onClick(String name, String address, int status, String type, CheckBox checkBox) {
                        // Ticking appends a new model; the list is not checked for an entry with
                        // the same name or address first.
                        if(checkBox.isChecked()){
                            selectedList.add(new BluetoothModel(name, address, status,type));
                        }
                        else{
                            // Unticking removes every selected entry whose name contains the
                            // unticked name. For example, unticking "Car" removes both "Car" and
                            // "Car Audio".
                            for(int i=0;i<selectedList.size();i++){
                                if(String.valueOf(selectedList.get(i).getName()).contains(String.valueOf(name))){
                                    // Removing shifts later entries left; the post-decrement makes
                                    // the loop's i++ land on the same index again, so the shifted
                                    // entry is also tested.
                                    selectedList.remove(i--);
                                }
                            }
                        }
                    }
                } );
                paired_rvBluetoothDevices.setAdapter( pairedDeviceAdapter );
            }
           else{
               paired_rvBluetoothDevices.setVisibility( View.GONE );
               no_device_layout.setVisibility( View.VISIBLE );
            }
        }
 
        paired_updateDevice.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
               // Writes a JSON array of BluetoothModel objects; PrioritiesDeviceActivity parses
               // the same key back with a TypeToken for ArrayList<BluetoothModel>.
               String listString = new Gson().toJson(selectedList) ;
                // apply() updates the in-memory preferences at once, so the calling screen's
                // onResume already sees the new list even before the disk write ends.
                preferences.edit().putString( "pairedList",listString ).apply();
               // Closing returns to the screen that started this one; nothing is saved on plain
               // back, only on update.
               onBackPressed();
            }
        } );
    }
    @Override
    public void onResume(){
        // The list is built once in onCreate, so changes to bonded devices made while this screen
        // is paused are not picked up.
        super.onResume();
       
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
