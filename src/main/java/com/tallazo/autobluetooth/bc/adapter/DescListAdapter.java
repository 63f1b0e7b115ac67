/*
 * Binds each GATT descriptor in the list to a two-line row: a short UUID on one line, and the
 * resolved attribute name plus the value in hex when present on the other.
 */
package com.tallazo.autobluetooth.bc.adapter;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.device.resolvers.GattAttributeResolver;
import com.blakequ.bluetooth_manager_lib.util.ByteUtils;
import com.tallazo.autobluetooth.bc.R;

public class DescListAdapter extends BaseArrayListAdapter<BluetoothGattDescriptor> {

    public DescListAdapter(Context context) {
        super(context);
    }

    /**
     * Rows are recycled: a row is inflated and its TextViews are cached in a ViewHolder tag only
     * when convertView is null; otherwise the cached holder is reused, so findViewById runs once
     * per row view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.descUuid = (TextView) convertView.findViewById(R.id.tv_item2);
            viewHolder.descValue = (TextView) convertView.findViewById(R.id.tv_item1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BluetoothGattDescriptor item = getItem(position);

        // Characters 4 to 8 of the UUID string are the 16-bit short form of a Bluetooth base UUID,
        // for example 00002902-0000-1000-8000-00805f9b34fb shows as 2902.
        viewHolder.descUuid.setText("uuid: " + item.getUuid().toString().substring(4, 8));
        // The value is appended as hex only when it is non-null and non-empty; otherwise only the
        // name is shown, and the resolver falls back to the unknown string when it has no name.
        if (item.getValue() != null
                && item.getValue().length > 0) {
            viewHolder.descValue.setText("Name:" + GattAttributeResolver.getAttributeName(item.getUuid().toString(), mContext.getString(R.string.unknown)) + "\nValue:" + ByteUtils.byteArrayToHexString(item.getValue()));
        } else {
            viewHolder.descValue.setText("Name:" + GattAttributeResolver.getAttributeName(item.getUuid().toString(), mContext.getString(R.string.unknown)));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView descUuid;
        TextView descValue;
    }
}
