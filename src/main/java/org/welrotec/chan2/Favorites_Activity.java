package org.welrotec.chan2;

import ixrovo.welrotec.loader.DataloaderimplFavo;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

/**
 * Lists the stored favorites on one page; a tap opens the thread.
 */
public class Favorites_Activity extends BaseListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.favorite);
		getSlidingMenu().setSlidingEnabled(false);
		// mMblink stays null, so each row's own mblink goes to the thread.
		listitemintent = new Intent(this, Post_Detail_Activity.class);
		adaper = new ListViewAdaper(this, data, 2,
				preferences.getBoolean("noimg", false), true, null);
		loader = new DataloaderimplFavo();
		totalpage = 1;
		actualListView.setAdapter(adaper);
		getdata(new ListDataToLoad(1, false, false, false, false, false, false));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
