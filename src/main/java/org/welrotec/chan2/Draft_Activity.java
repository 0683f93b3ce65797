package org.welrotec.chan2;

import ixrovo.welrotec.db.DBService;
import ixrovo.welrotec.loader.DataLoderDraft;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;

/**
 * Lists the drafts that SendService saved from failed posts on one page. A tap opens the row's
 * copy button; a long press deletes the draft.
 */
public class Draft_Activity extends BaseListActivity implements
		AdapterView.OnItemLongClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.drafts);
		getSlidingMenu().setSlidingEnabled(false);
		// Drafts have no thumbnail, hence favorites mode.
		adaper = new ListViewAdaper(this, data, 3,
				preferences.getBoolean("noimg", false), true, null);
		loader = new DataLoderDraft();
		totalpage = 1;
		actualListView.setOnItemLongClickListener(this);
		actualListView.setAdapter(adaper);
		getdata(new ListDataToLoad(1, false, false, false, false, false, false));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// As in the other lists, data[p - 1] is row p and count - 2 is the footer.
		if (position != parent.getCount() - 2) {
			new DBService(this).delDraft((Integer) data.get(position - 1).get("_id"));
			getdata(new ListDataToLoad(1, false, false, false, false, false, false));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
