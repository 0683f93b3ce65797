/*
 * Shows channel rows from a list of string maps, each with a title and a checkbox that is ticked
 * when the row's hide value parses to 0.
 */
package org.welrotec.chan2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mData;

	public ChannelAdapter(Context context, ArrayList<HashMap<String, String>> Data) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mData = Data;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows to update.
	 */
	public void setData(ArrayList<HashMap<String, String>> Data){
		mData = Data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.channellist_item, null);

		TextView titleView = (TextView) view
				.findViewById(R.id.channelist_item_text);
		CheckBox selView = (CheckBox) view
				.findViewById(R.id.channelist_item_selected);

		HashMap<String, String> map = mData.get(position);
		titleView.setText(map.get("title"));

		// hide 为 0 表示频道显示
		try {
			String strhide = map.get("hide");
			// A missing or non-numeric hide throws NumberFormatException, which is ignored,
			// leaving the checkbox as the layout sets it.
			int hide = Integer.parseInt(strhide);
			if (hide == 0) {
				selView.setChecked(true);
			} else {
				selView.setChecked(false);
			}
		} catch (NumberFormatException ex) {

		}

		return view;
	}
}
