/*
 * Renders scanned Bluetooth LE devices as rows showing name, address, current and running-average
 * RSSI, and last-seen time. Devices that parse as an iBeacon also get an extra section. An
 * optional advertisement record type selects one AdRecord to show as hex under each device; it is
 * read from the spinner preference at construction and can be changed through updateConfig.
 * calculateAccuracy estimates a distance from calibrated TX power and RSSI without using any
 * adapter state.
 */
package com.tallazo.autobluetooth.bc.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.device.BeaconType;
import com.blakequ.bluetooth_manager_lib.device.BeaconUtils;
import com.blakequ.bluetooth_manager_lib.device.BluetoothLeDevice;
import com.blakequ.bluetooth_manager_lib.device.adrecord.AdRecord;
import com.blakequ.bluetooth_manager_lib.device.ibeacon.IBeaconDevice;
import com.blakequ.bluetooth_manager_lib.util.ByteUtils;
import com.tallazo.autobluetooth.bc.R;
import com.tallazo.autobluetooth.bc.utils.Constants;
import com.tallazo.autobluetooth.bc.utils.PreferencesUtils;

import java.util.Date;

public class DeviceListAdapter extends BaseArrayListAdapter<BluetoothLeDevice> {

	/**
	 * The ad record type to display; -1 means the record row is hidden.
	 */
	private int scrodKey;

	public DeviceListAdapter(Context context) {
		super(context);
		scrodKey = PreferencesUtils.getInt(context, "spinner", -1);
	}

	/**
	 * Only stores the key; rows already drawn keep their old record text until getView binds them
	 * again.
	 */
	public void updateConfig(int currentKey) {
		scrodKey = currentKey;
	}

	/**
	 * A recycled row may still show the iBeacon section or record from a previous device, so each
	 * branch below sets visibility explicitly in both directions.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_device, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			viewHolder.deviceRssi = (TextView) convertView.findViewById(R.id.device_rssi);
			viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			viewHolder.deviceLastUpdated = (TextView) convertView.findViewById(R.id.device_last_update);
			viewHolder.ibeaconMajor = (TextView) convertView.findViewById(R.id.ibeacon_major);
			viewHolder.ibeaconMinor = (TextView) convertView.findViewById(R.id.ibeacon_minor);
			viewHolder.ibeaconDistance = (TextView) convertView.findViewById(R.id.ibeacon_distance);
			viewHolder.ibeaconUUID = (TextView) convertView.findViewById(R.id.ibeacon_uuid);
			viewHolder.ibeaconTxPower = (TextView) convertView.findViewById(R.id.ibeacon_tx_power);
			viewHolder.ibeaconSection = convertView.findViewById(R.id.ibeacon_section);
			viewHolder.ibeaconDistanceDescriptor = (TextView) convertView.findViewById(R.id.ibeacon_distance_descriptor);
			viewHolder.deviceRecord = (TextView) convertView.findViewById(R.id.ibeacon_scan_record);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BluetoothLeDevice item = getItem(position);

		String deviceName = item.getName();
		double rssi = item.getRssi();

		// A null or empty advertised name falls back to the unknown_device string.
		if (deviceName != null && deviceName.length() > 0) {
			viewHolder.deviceName.setText(deviceName);
		} else {
			viewHolder.deviceName.setText(R.string.unknown_device);
		}

		if (BeaconUtils.getBeaconType(item) == BeaconType.IBEACON) {
			IBeaconDevice ibeacon = new IBeaconDevice(item);
			// Accuracy is formatted with the shared two-digit pattern before it is placed into the
			// meters string.
			String accuracy = Constants.DOUBLE_TWO_DIGIT_ACCURACY
					.format(ibeacon.getAccuracy());

			viewHolder.deviceIcon.setImageResource(R.mipmap.ic_device_ibeacon);
			viewHolder.ibeaconSection.setVisibility(View.VISIBLE);
			viewHolder.ibeaconMajor.setText(String.valueOf(ibeacon.getMajor()));
			viewHolder.ibeaconMinor.setText(String.valueOf(ibeacon.getMinor()));
			viewHolder.ibeaconTxPower.setText(String.valueOf(ibeacon.getCalibratedTxPower()));
			viewHolder.ibeaconUUID.setText(ibeacon.getUUID());
			viewHolder.ibeaconDistance.setText(mContext.getString(R.string.formatter_meters, accuracy));
			viewHolder.ibeaconDistanceDescriptor.setText(ibeacon.getDistanceDescriptor().toString());
		} else {
			viewHolder.deviceIcon.setImageResource(R.mipmap.ic_bluetooth);
			viewHolder.ibeaconSection.setVisibility(View.GONE);
		}

		// The current RSSI is a double here, so a reading of -59 is passed into the dB format as
		// -59.0.
		String rssiString = mContext.getString(R.string.formatter_db,
				String.valueOf(rssi));
		String rssiAverageString = mContext.getString(R.string.formatter_db,
				String.valueOf(item.getRunningAverageRssi()));
		viewHolder.deviceLastUpdated.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(item.getTimestamp())));
		viewHolder.deviceAddress.setText(item.getAddress());
		viewHolder.deviceRssi.setText(rssiString + " / " + rssiAverageString);
		if (scrodKey != -1) {
			// A device that lacks the chosen record type gets its record row hidden instead of
			// keeping stale text.
			AdRecord obtainedRecord = item.getAdRecordStore().getRecord(scrodKey);
			if (obtainedRecord != null) {
				viewHolder.deviceRecord.setVisibility(View.VISIBLE);
				viewHolder.deviceRecord.setText(obtainedRecord
						.getHumanReadableType() + "：" + ByteUtils.byteArrayToHexString(obtainedRecord.getData()));
			} else {
				viewHolder.deviceRecord.setVisibility(View.GONE);
			}
		} else {
			viewHolder.deviceRecord.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		ImageView deviceIcon;
		TextView deviceRssi;
		TextView deviceLastUpdated;
		TextView ibeaconMajor;
		TextView ibeaconMinor;
		TextView ibeaconUUID;
		TextView ibeaconTxPower;
		TextView ibeaconDistance;
		TextView ibeaconDistanceDescriptor;
		View ibeaconSection;
		TextView deviceRecord;
	}

	/**
	 * Calculates the accuracy of an IBeacon device based upon a calibrated
	 * TX-Power and the current RSSI value
	 * 
	 * @param txCalibratedPower
	 *            the calibrated TX power of the IBeacon
	 * @param rssi
	 *            the current RSSI value from the IBeacon
	 * @return the distance to the IBeacon in meters
	 */
	public double calculateAccuracy(int txCalibratedPower, double rssi) {
	    
	    // An RSSI of 0 is treated as no reading and returns a distance of 0.
	    if (rssi == 0) {
	        return 0;
	    }
	    
	    // This is the ratio of measured to calibrated power; since both values are negative, a
	    // weaker signal gives a ratio above 1.
	    double ratio = rssi * 1.0 / txCalibratedPower;
	    // A ratio below 1 is raised to the 10th power, for example rssi -50 with tx -59 gives
	    // 0.85^10 ≈ 0.19 m. Otherwise the fitted curve is used, for example rssi equal to tx gives
	    // 0.89976 + 0.111 ≈ 1.01 m.
	    if (ratio < 1.0) {
	        return Math.pow(ratio,10);
	    }
	    else {
	        return (0.89976) * Math.pow(ratio,7.7095) + 0.111;
	    }
	}
}
