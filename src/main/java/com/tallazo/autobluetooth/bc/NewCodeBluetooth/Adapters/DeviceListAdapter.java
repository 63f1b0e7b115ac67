/*
 * Binds a device list to the same row layout as the scan list. A row tap opens
 * DeviceDetailActivity with the row's name, address and type as extras. The icon comes from the
 * row's type string. The button label is worked out from the bonded set and a reflective
 * isConnected call. A button tap forwards name, address, type and holder to DeviceListListener.
 * The bonded set is read from the default adapter on each bind, so labels match the Bluetooth
 * state at the moment a row is bound.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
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
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Activity.DeviceDetailActivity;
import com.tallazo.autobluetooth.bc.NewCodeBluetooth.Models.BluetoothModel;
import com.tallazo.autobluetooth.bc.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    Context context;
    Resources resourcesLang;
    ArrayList<BluetoothModel> arrayList;
    DeviceListListener deviceListListener;

    public DeviceListAdapter(Context mContext, ArrayList<BluetoothModel> arrayList,DeviceListListener deviceListListener) {
        context = mContext;
        this.arrayList = arrayList;
        this.deviceListListener = deviceListListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_nearby_device, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        // Reads the model through the holder's adapter position rather than the position
        // parameter.
        BluetoothModel data = arrayList.get(viewHolder.getAdapterPosition());
        viewHolder.tvDeviceName.setText(data.getName());
        viewHolder.tvDeviceAddress.setText(data.getAddress());

        viewHolder.liner_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the detail screen from the constructor context, passing the row's three
                // fields under the keys "name", "address" and "type".
                Intent intent = new Intent(context,DeviceDetailActivity.class);
                intent.putExtra("name",data.getName());
                intent.putExtra("address",data.getAddress());
                intent.putExtra("type",data.getType());
                context.startActivity(intent);
            }
        });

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


        // A device that is not bonded shows "Pair", as a new row does. A bonded device with a
        // matching address sets its own label. The bonded address is trimmed but the row's address
        // is not.
        viewHolder.tvBluetoothPairUnpair.setText("Pair");
        // Fetched fresh on every bind, so a rebind picks up devices bonded or removed since.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice bt : pairedDevices) {
            if (bt.getAddress().trim().equals(data.getAddress())) {
                // For a bonded match, a live connection gives "Unpair" and no connection gives
                // "Unpaired". The loop does not break, so if several bonded entries match, the
                // last one sets the label.
                if (isConnected(bt))
                {
                    viewHolder.tvBluetoothPairUnpair.setText("Unpair");
                }else {
                    viewHolder.tvBluetoothPairUnpair.setText("Unpaired");
                }

            }
        }


        // Unlike the scan list's callback, this one also passes the device type.
        viewHolder.tvBluetoothPairUnpair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceListListener.onClick(data.getName(),data.getAddress(),data.getType(),viewHolder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Inner, non-static holder, so each instance keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout liner_main;
        ImageView ivDeviceType;
        TextView tvDeviceName, tvDeviceAddress;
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
     * Calls the no-argument isConnected method on the device by reflection; the null class and
     * argument arrays both mean "no parameters". Any failure, whether the method is missing,
     * access is denied or the call throws, comes back as an IllegalStateException raised inside
     * onBindViewHolder.
     */
    private boolean isConnected(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("isConnected", (Class[]) null);
            return (boolean) m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Receives the tapped row's name, address, type and holder.
     */
    public interface DeviceListListener{
        void onClick(String name, String address,String type,ViewHolder viewHolder);
    }
}
