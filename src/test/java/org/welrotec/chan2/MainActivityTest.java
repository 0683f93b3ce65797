package org.welrotec.chan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsFirstBoardThreads() throws Exception {
		post("はじめてのスレ", null, "");
		post("返信です", "101", "");
		post("ふたつめ", null, "");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getSupportActionBar() != null);
		assertTrue(activity.mLeftFrag.isAdded());
		assertTrue(activity.mRightFrag.isAdded());
		waitFor(() -> activity.data.size() == 2);
		assertEquals(title, activity.getSupportActionBar().getTitle());
		ListView right = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(right.getCount() > 0);
		assertEquals(View.VISIBLE, activity.pulllistview.getVisibility());
	}
}
