/*
 * Shows strings as single-line rows, with new items added at the head, and caps the list at ten so
 * that the entry at the end is dropped.
 */
package com.tallazo.autobluetooth.bc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallazo.autobluetooth.bc.R;

public class NotifyListAdapter extends BaseArrayListAdapter<String> {

	public NotifyListAdapter(Context context) {
		super(context);
	}

	/**
	 * When ten or more strings are held, the one at the last index is deleted before the new one
	 * is added; with 10 items, index 9 goes and the count stays at 10.
	 */
	@Override
	public void addHead(String item) {
		int index = getCount();
		if (getCount() >= 10) {
			index = index - 1;
			delete(index);
		}
		super.addHead(item);
	}

	/**
	 * Reuses the cached TextView for recycled rows and sets its text to the string at this
	 * position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_one, null);
			viewHolder = new ViewHolder();
			viewHolder.descValue = (TextView) convertView.findViewById(R.id.tv_item1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.descValue.setText(getItem(position));
		return convertView;
	}

	static class ViewHolder {
		TextView descValue;
	}
}
