/*
 * Shows the saved Bluetooth devices as a reorderable list, one row per BluetoothModel with its
 * name, address and a group icon. Pressing a row's handle image asks the StartDragListener to
 * begin a drag. When a row is moved, onRowMoved (from ItemMoveCallback.ItemTouchHelperContract)
 * swaps the entries in the list, tells the RecyclerView, and saves the whole list as JSON under
 * "pairedList" in the "preference" file. The adapter keeps the caller's list instance, so
 * reordering here also reorders the caller's list.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.other.ItemMoveCallback;
import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;
import java.util.Collections;

public class PriorityDeviceAdapter extends RecyclerView.Adapter<PriorityDeviceAdapter.ViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    Context context;
    /**
     * The caller's own list instance; its order is the priority order that onRowMoved saves.
     */
    ArrayList<BluetoothModel> arrayList;
    StartDragListener startDragListener;
    SharedPreferences preferences;
    Resources resourcesLang;

    public PriorityDeviceAdapter(Context context, ArrayList<BluetoothModel> arrayList, StartDragListener startDragListener) {
        this.context = context;
        this.arrayList = arrayList;
        this.startDragListener = startDragListener;
        // This is the same "preference" file that onRowMoved writes "pairedList" into.
        preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public PriorityDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_priority_device, parent, false);
        return new PriorityDeviceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PriorityDeviceAdapter.ViewHolder viewHolder, int position) {
        BluetoothModel priorityDeviceModal = arrayList.get(position);
        viewHolder.priority_tvDeviceName.setText(priorityDeviceModal.getName());
        viewHolder.priority_tvDeviceAddress.setText(priorityDeviceModal.getAddress());
        // The icon is chosen by comparing the model's type with group names read from string
        // resources, so a type must hold exactly one of those strings to match; any other value
        // gets img_unknown.
        if (priorityDeviceModal.getType().equals(context.getString(R.string.audio_video_group))) {
            Glide.with(context).load(R.drawable.img_audio_video).into(viewHolder.priority_ivDeviceType);
        } else if (priorityDeviceModal.getType().equals(context.getString(R.string.computer_group))) {
            Glide.with(context).load(R.drawable.img_computer_grop).into(viewHolder.priority_ivDeviceType);
        } else if (priorityDeviceModal.getType().equals(context.getString(R.string.phone_group))) {
            Glide.with(context).load(R.drawable.img_phone).into(viewHolder.priority_ivDeviceType);
        } else if (priorityDeviceModal.getType().equals(context.getString(R.string.wearable_group))) {
            Glide.with(context).load(R.drawable.img_wearable).into(viewHolder.priority_ivDeviceType);
        } else if (priorityDeviceModal.getType().equals(context.getString(R.string.health_group))) {
            Glide.with(context).load(R.drawable.img_health).into(viewHolder.priority_ivDeviceType);
        } else {
            Glide.with(context).load(R.drawable.img_unknown).into(viewHolder.priority_ivDeviceType);
        }

        // A new listener is set on every bind, replacing the one a recycled holder had; it
        // captures this viewHolder so the drag starts on the row that was touched.
        viewHolder.priority_ivPrioritizeDevice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The drag starts as soon as the finger goes down on the handle, with no
                        // long press needed.
                        startDragListener.requestDrag(viewHolder);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after the drag request.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Collections.swap exchanges the two entries, and notifyItemMoved shows the same change;
        // for example, a move from 2 to 3 exchanges the items at indices 2 and 3.
        Collections.swap(arrayList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The full list is serialized again on every move, and apply() writes it to disk in the
        // background.
        preferences.edit().putString("pairedList", new Gson().toJson(arrayList)).apply();
    }

    @Override
    public void onRowSelected(ViewHolder myViewHolder) {

    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout liner_main;
        ImageView priority_ivDeviceType;
        TextView priority_tvDeviceName;
        TextView priority_tvDeviceAddress;
        ImageView priority_ivPrioritizeDevice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            liner_main= itemView.findViewById(R.id.liner_main);
            priority_ivDeviceType = itemView.findViewById(R.id.priority_ivDeviceType);
            priority_tvDeviceName = itemView.findViewById(R.id.priority_tvDeviceName);
            priority_tvDeviceAddress = itemView.findViewById(R.id.priority_tvDeviceAddress);
            priority_ivPrioritizeDevice = itemView.findViewById(R.id.priority_ivPrioritizeDevice);
        }
    }


    /**
     * Lets the adapter hand a touched row to whatever object starts the drag.
     */
    public interface StartDragListener {
        void requestDrag(RecyclerView.ViewHolder viewHolder);
    }
}
