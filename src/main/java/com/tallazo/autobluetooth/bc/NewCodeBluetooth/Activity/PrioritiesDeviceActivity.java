/*
 * Shows the saved devices that are still bonded, in saved order, as a drag-reorderable list, and
 * records on exit whether auto-connect should be on. getData parses the "pairedList" JSON into the
 * public static preferenceArrayList, which PairedDeviceActivity reads to pre-tick its rows. It
 * then joins that list with the bonded devices by address to build the visible rows. getData runs
 * in onCreate and again in every onResume, so returning from the picker refreshes the list. Rows
 * are dragged through an ItemTouchHelper driven by ItemMoveCallback, and the adapter starts drags
 * through requestDrag.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters.PriorityDeviceAdapter;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.other.ItemMoveCallback;
import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;
import java.util.Set;

@SuppressWarnings( { "deprecation" } )
public class PrioritiesDeviceActivity extends AppCompatActivity  implements PriorityDeviceAdapter.StartDragListener
{
    Context context ;
    ImageView back ;
    LinearLayout add_device_layout,priorities_addDevice,plusBtn ;
    RecyclerView rv_priorities ;
    PriorityDeviceAdapter priorityDeviceAdapter ;
    SharedPreferences preferences ;
    // The rows on screen: saved entries whose address is still bonded, with live names and saved
    // labels.
    ArrayList<BluetoothModel> priorityArrayList ;
    // Static so the picker screen can read the last parsed selection; it is replaced on each
    // getData and is null when nothing is saved.
    public static ArrayList<BluetoothModel> preferenceArrayList ;
    ItemTouchHelper touchHelper;
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState ) ;
        setContentView( R.layout.activity_priorities_device ) ;
        context = PrioritiesDeviceActivity.this ;
        back = findViewById( R.id.back ) ;
        add_device_layout = findViewById( R.id.add_device_layout ) ;
        rv_priorities = findViewById( R.id.rv_priorities ) ;
        priorities_addDevice = findViewById( R.id.priorities_addDevice ) ;
        plusBtn = findViewById( R.id.plusBtn ) ;
        preferences = getSharedPreferences( "preference", MODE_PRIVATE ) ;
       
        back.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
               onBackPressed();
            }
        } );
        rv_priorities.setLayoutManager(new LinearLayoutManager( context, RecyclerView.VERTICAL, false ));
        getData();
        priorities_addDevice.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Both this button and plusBtn open the same picker; its saved result is loaded in
                // onResume.
                startActivity( new Intent( context, PairedDeviceActivity.class ) );
            }
        } );
      plusBtn.setOnClickListener( new View.OnClickListener()
      {
          @Override
          public void onClick( View v )
          {
              startActivity( new Intent( context, PairedDeviceActivity.class ) );
          }
      } );

      
    }
    public void getData(){
        priorityArrayList = new ArrayList<>();
        preferenceArrayList = new ArrayList<>();
        Gson gson = new Gson() ;
        // The empty default makes Gson return null, which skips the join and leaves the list
        // empty.
        String s = preferences.getString( "pairedList","" ) ;
        // The TypeToken carries the generic element type, which a plain class literal would lose
        // through erasure.
        preferenceArrayList = gson.fromJson( s, new TypeToken<ArrayList<BluetoothModel>>(){}.getType() ) ;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter() ;
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices() ;
        if( PrioritiesDeviceActivity.preferenceArrayList != null ){
            for( int i=0;i< PrioritiesDeviceActivity.preferenceArrayList.size();i++ ){
                    for( BluetoothDevice device : pairedDevices ){
                        // The join is by address, not by name. Example: saved [B, A] with only A
                        // bonded gives a single row A; with both bonded the rows follow the saved
                        // order, B then A.
                        if(  PrioritiesDeviceActivity.preferenceArrayList.get(i).getAddress().equals(device.getAddress() )){
                            // Name and bond state come from the live device, while the category
                            // label comes from the saved entry.
                            priorityArrayList.add(new BluetoothModel(device.getName(), device.getAddress(), device.getBondState(), PrioritiesDeviceActivity.preferenceArrayList.get(i).getType() ) );
                        }
                    }
            }
        }
        if(priorityArrayList==null){
            rv_priorities.setVisibility( View.GONE );
            priorities_addDevice.setVisibility( View.GONE );
            add_device_layout.setVisibility( View.VISIBLE );
        }
        else{
            if(priorityArrayList.size()!=0){
                add_device_layout.setVisibility( View.GONE );
                priorities_addDevice.setVisibility( View.VISIBLE );
                rv_priorities.setVisibility( View.VISIBLE );
                // This activity is passed as the StartDragListener, so the adapter's drag handles
                // end up in requestDrag.
                priorityDeviceAdapter = new PriorityDeviceAdapter(context, priorityArrayList,this) ;
                ItemTouchHelper.Callback callback = new ItemMoveCallback( priorityDeviceAdapter );
                // touchHelper is set only when rows exist; requestDrag relies on it. The helper of an
                // earlier list is detached first.
                if( touchHelper != null ) touchHelper.attachToRecyclerView( null ) ;
                touchHelper = new ItemTouchHelper( callback ) ;
                touchHelper.attachToRecyclerView( rv_priorities ) ;
                rv_priorities.setAdapter( priorityDeviceAdapter );
            }
            else{
                rv_priorities.setVisibility( View.GONE );
                priorities_addDevice.setVisibility( View.GONE );
                add_device_layout.setVisibility( View.VISIBLE );
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // onResume also runs right after onCreate, so the first open builds the list twice; later
        // calls pick up what the picker saved.
        getData();
    }
    @Override
    public void onBackPressed()
    {
        // Auto-connect is switched on exactly when at least one saved device is still bonded and
        // shown.
        if(priorityArrayList!=null&&priorityArrayList.size()!=0){
            preferences.edit().putBoolean( "autoConnect",true ).apply();
        }
        else{
            preferences.edit().putBoolean( "autoConnect",false ).apply();

        }
        // finish() is called directly without super.onBackPressed(); the preference is written
        // before closing.
        finish() ;
    }
    
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder ) ;
    }
}
