/*
 * Holds the state that list adapters share (inflater, row data and display flags), which
 * subclasses read while binding rows. Its own count, item and view methods return empty defaults,
 * so the list shows nothing unless a subclass overrides them. The setters only store values and
 * trigger no redraw.
 */
package org.welrotec.chan2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public class MBaseAdaper extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<HashMap<String, Object>> data;
	protected boolean noimg;
	/**
	 * Reply link that ListViewAdaper passes on when a row's reply button is tapped.
	 */
	protected String mreplylink;
	protected boolean isjump;
	protected boolean isbottomrefersh;
	protected boolean isfov;

	protected boolean ismultiple;

	protected Post_Detail_Activity.ReplyButtonCkListener mReplyButtonCkListener;

	public void setReplylink(String mreplylink) {
		this.mreplylink = mreplylink;
	}

	public boolean isIsbottomrefersh() {
		return isbottomrefersh;
	}

	public void setIsbottomrefersh(boolean isbottomrefersh) {
		this.isbottomrefersh = isbottomrefersh;
	}

	/**
	 * A count of zero keeps an unsubclassed adapter from ever calling getView, which returns null
	 * here.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void setMultiple(boolean ismultiple) {
		this.ismultiple = ismultiple;
	}

	public void setReplyButtonListener(Post_Detail_Activity.ReplyButtonCkListener listener) {
		mReplyButtonCkListener = listener;
	}

	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	public void setViewType(boolean noimg) {
		this.noimg = noimg;
	}

	/**
	 * ListViewAdaper combines isjump with isbottomrefersh to decide the first row's orange line.
	 */
	public void setIsjump(boolean isjump) {
		this.isjump = isjump;
	}

	public boolean isIsjump() {
		return this.isjump;
	}


}
