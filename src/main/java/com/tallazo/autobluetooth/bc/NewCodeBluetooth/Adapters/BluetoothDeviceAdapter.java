/*
 * Binds scanned Bluetooth devices to rows showing name, address, a type icon and a Pair/Unpair
 * button. The icon comes from matching the model's type against localized group strings, and
 * anything unmatched gets the unknown image. The button label is decided at bind time by whether
 * the row's address is among the adapter's bonded devices. A button tap only forwards the name,
 * address and holder to ScanDeviceListener, which decides what happens next. The adapter keeps the
 * caller's list by reference, so edits show after the caller notifies the adapter.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ViewHolder> {
    Context context,context1;
    Resources resourcesLang;
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    ArrayList<BluetoothModel> arrayList;
    ScanDeviceListener scanDeviceListener;
    /**
     * Overwritten with a fresh bonded set on every bind.
     */
    Set<BluetoothDevice> pairedDevices;

    public BluetoothDeviceAdapter(Context mContext, ArrayList<BluetoothModel> arrayList,ScanDeviceListener scanDeviceListener) {
        context = mContext;
        this.arrayList = arrayList;
        this.scanDeviceListener = scanDeviceListener;
        bluetoothManager = (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter comes from the BluetoothManager system service, looked up through the
        // application context.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_nearby_device, parent, false);
        return new ViewHolder(listItem);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull final BluetoothDeviceAdapter.ViewHolder viewHolder, int position) {
        BluetoothModel data = arrayList.get(position);
        viewHolder.tvDeviceName.setText(data.getName());
        viewHolder.tvDeviceAddress.setText(data.getAddress());

        viewHolder.liner_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The flag is held in a one-element array. The loop stops at the first match, so the flag
        // ends true only if some bonded address equals the row's, both trimmed; "AA:BB " matches
        // "AA:BB". An empty bonded set leaves it false.
        boolean[] isTrue = {false};
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bt : pairedDevices) {
            isTrue[0] = bt.getAddress().trim().equals(data.getAddress().trim());
            if (isTrue[0]){
                break;
            }
        }
        // Text and background are both set on every bind, so a recycled holder never keeps the
        // previous row's label or style.
        if (isTrue[0]){
            viewHolder.tvBluetoothPairUnpair.setText("Unpair");
            viewHolder.tvBluetoothPairUnpair.setBackgroundResource(R.drawable.unpair_bg);
        }else {
            viewHolder.tvBluetoothPairUnpair.setText("Pair");
            viewHolder.tvBluetoothPairUnpair.setBackgroundResource(R.drawable.pair_bg);
        }


        // getType() must be non-null here; it is compared against each group string in turn, and
        // the first equal one picks the image.
        if (data.getType().equals(context.getString(R.string.audio_video_group))) {
            Glide.with(context).load(R.drawable.img_audio_video).into(viewHolder.ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.computer_group))) {
            Glide.with(context).load(R.drawable.img_computer_grop).into(viewHolder.ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.phone_group))) {
            Glide.with(context).load(R.drawable.img_phone).into(viewHolder.ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.wearable_group))) {
            Glide.with(context).load(R.drawable.img_wearable).into(viewHolder.ivDeviceType);
        } else if (data.getType().equals(context.getString(R.string.health_group))) {
            Glide.with(context).load(R.drawable.img_health).into(viewHolder.ivDeviceType);
        } else {
            Glide.with(context).load(R.drawable.img_unknown).into(viewHolder.ivDeviceType);
        }

        viewHolder.tvBluetoothPairUnpair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder is passed so the listener can change the public
                // tvBluetoothPairUnpair, for example after a pair or unpair.
                scanDeviceListener.onClick(data.getName(),data.getAddress(),viewHolder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Static holder that looks up the row's views once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout liner_main;
        ImageView ivDeviceType;
        TextView tvDeviceName,tvDeviceAddress ;
        public TextView tvBluetoothPairUnpair;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            liner_main = itemView.findViewById(R.id.liner_main);
            ivDeviceType = itemView.findViewById(R.id.ivDeviceType);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            tvDeviceAddress = itemView.findViewById(R.id.tvDeviceAddress);
            tvBluetoothPairUnpair = itemView.findViewById(R.id.tvBluetoothPairUnpair);
        }
    }

    /**
     * Implemented by the screen that owns the list; it receives the tapped row's name and address
     * plus its holder.
     */
    public interface ScanDeviceListener {
        void onClick(String name, String address,ViewHolder viewHolder);
    }

}
