/*
 * Binds paired devices to rows with a name, address, type icon and a checkbox. Each checkbox's
 * state comes from booleanArrayList, which runs in parallel with arrayList by index. A checkbox
 * tap forwards the device's name, address, bond state and type, together with the checkbox itself,
 * to PairedDeviceListener. The adapter never writes booleanArrayList, so the owner must update it
 * for a check to survive a rebind.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;

public class PairedDeviceAdapter extends RecyclerView.Adapter<PairedDeviceAdapter.ViewHolder> {
    Context context;
    Resources resourcesLang;
    ArrayList<BluetoothModel> arrayList;
    PairedDeviceListener pairedDeviceListener;
    /**
     * Checked flags by row index; it must be at least as long as arrayList, or binding a row past
     * its end throws IndexOutOfBoundsException.
     */
    ArrayList<Boolean> booleanArrayList;

    public PairedDeviceAdapter(Context mContext, ArrayList<BluetoothModel> arrayList, ArrayList<Boolean> booleanArrayList, PairedDeviceListener pairedDeviceListener) {
        context = mContext;
        this.arrayList = arrayList;
        this.booleanArrayList = booleanArrayList;
        this.pairedDeviceListener = pairedDeviceListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.paired_device_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        BluetoothModel data = arrayList.get(position);
        // Resetting the checkbox from the list on every bind clears any state left from the
        // holder's previous row. The flag is read by the holder's adapter position, while the
        // model uses the position argument.
        viewHolder.paired_ivSelected.setChecked(booleanArrayList.get(viewHolder.getAdapterPosition()));

        viewHolder.paired_tvDeviceName.setText(data.getName());
        viewHolder.paired_tvDeviceAddress.setText(data.getAddress());
        if (data.getType().equals(context.getString(R.string.audio_video_group))) {
            Glide.with(context).load(R.drawable.img_audio_video).into(viewHolder.paired_ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.computer_group))) {
            Glide.with(context).load(R.drawable.img_computer_grop).into(viewHolder.paired_ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.phone_group))) {
            Glide.with(context).load(R.drawable.img_phone).into(viewHolder.paired_ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.wearable_group))) {
            Glide.with(context).load(R.drawable.img_wearable).into(viewHolder.paired_ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.health_group))) {
            Glide.with(context).load(R.drawable.img_health).into(viewHolder.paired_ivDeviceType);
        } else {
            Glide.with(context).load(R.drawable.img_unknown).into(viewHolder.paired_ivDeviceType);
        }

        // A click listener rather than a checked-change listener, so the setChecked during bind
        // triggers no callback; by the time this runs, the click has already toggled the box.
        viewHolder.paired_ivSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the CheckBox lets the listener read its new state or revert it.
                pairedDeviceListener.onClick(data.getName(),data.getAddress(),data.getBondState(),data.getType(),viewHolder.paired_ivSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout liner_main;
        ImageView paired_ivDeviceType;
        TextView paired_tvDeviceName, paired_tvDeviceAddress;
        CheckBox paired_ivSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            liner_main = itemView.findViewById(R.id.liner_main);
            paired_ivDeviceType = itemView.findViewById(R.id.paired_ivDeviceType);
            paired_tvDeviceName = itemView.findViewById(R.id.paired_tvDeviceName);
            paired_tvDeviceAddress = itemView.findViewById(R.id.paired_tvDeviceAddress);
            paired_ivSelected = itemView.findViewById(R.id.paired_ivSelected);
        }
    }
    /**
     * Implemented by the list's owner; bondState is taken from the model as stored, not queried
     * from Bluetooth here.
     */
    public interface PairedDeviceListener{
        void onClick(String name, String address,int bondState,String type,CheckBox checkBox);
    }
}
