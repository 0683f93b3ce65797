/*
 * Lists channels read from DBService on a screen whose sliding menus cannot be dragged open.
 * Tapping a row flips that channel's hide value between 0 and 1 in the database, then re-reads the
 * whole list. Each load runs on a new background thread, and the result replaces mData and the
 * adapter's list together on the UI thread.
 */
package org.welrotec.chan2;

import ixrovo.welrotec.db.DBService;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelListActivity extends SlidingFragmentActivity implements AdapterView.OnItemClickListener {

	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private ChannelAdapter mAdapter;
	private ListView mListView;

	private SharedPreferences preferences;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences=getSharedPreferences("achprefer",MODE_PRIVATE);
		boolean night_style= preferences.getBoolean("night_style", false);
		
		if (night_style) {
			setTheme(R.style.Theme_nightstyle);
		} else {
			setTheme(R.style.Theme_hstyle);
		}
		
		setBehindContentView(R.layout.menu_frame);
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_right);

		setContentView(R.layout.channellist_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getString(R.string.channel_list));
		
		SlidingMenu sm = getSlidingMenu();
		// Sliding is switched off, so the side menus cannot be dragged open here.
		sm.setSlidingEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		mListView = (ListView) findViewById(R.id.channel_list);
		mListView.setOnItemClickListener(this);

		mAdapter = new ChannelAdapter(this, mData);

		mListView.setAdapter(mAdapter);

        getData();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void getData() {
		new Thread() {
			public void run() {
				// Each call starts its own thread, so overlapping loads may finish in any order
				// and the last one posted wins.
				DBService db = new DBService(ChannelListActivity.this);
				// mData is replaced on the UI thread together with the adapter's list, so a tap
				// always indexes the list on screen.
				final ArrayList<HashMap<String, String>> channs = db.getChanns(false);
				runOnUiThread(new Runnable() {
					public void run() {
						mData = channs;
						mAdapter.setData(mData);
						mAdapter.notifyDataSetChanged();
					}
				});

			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> chann = mData.get(position);
		String strlink = chann.get("link");
		String strhide = chann.get("hide");

		// 切换频道的显示状态
		try {
			// Any non-zero hide becomes 0 and 0 becomes 1; a missing or non-numeric hide makes the
			// tap do nothing.
			int hide = Integer.parseInt(strhide);
			if (hide == 0) {
				hide = 1;
			} else {
				hide = 0;
			}
			// The update runs on the UI thread, before getData re-reads the list so the checkbox
			// shows the new state.
			DBService db = new DBService(this);
			db.UpDateChannState(hide, strlink);

			getData();

		} catch (NumberFormatException ex) {

		}

	}
}
