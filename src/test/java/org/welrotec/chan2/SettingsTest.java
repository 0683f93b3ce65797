/*
 * Checks the settings screen: its boxes are stored in the "achprefer" preferences, and
 * MainActivity reads them when it is built, for the night theme, the list animation adapter and
 * hidden thumbnails. It also covers clearing the picture cache, the version line, opening the
 * board list and feedback. The last test toggles a board in ChannelListActivity and checks that
 * the main screen's right menu shows one board fewer after resume.
 */
package org.welrotec.chan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import ixrovo.welrotec.db.DBService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AppTest {

	@Test
	public void boxesAreStoredAndTheScreensFollowThem() throws Exception {
		post("スレ", null, "");
		Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		// Clicking a row toggles its setting; the animation box is checked directly.
		settings.findViewById(R.id.set_noimg_t).performClick();
		settings.findViewById(R.id.set_night_style).performClick();
		((CheckBox) settings.findViewById(R.id.set_animfalg_rb)).setChecked(true);
		SharedPreferences preferences = settings.getSharedPreferences("achprefer", 0);
		assertTrue(preferences.getBoolean("noimg", false));
		assertTrue(preferences.getBoolean("night_style", false));
		assertTrue(preferences.getBoolean("animfalg", false));

		// The main screen is built after the settings change, so it reads them at creation.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.data.size() == 1 && settled(main));
		assertEquals(R.style.Theme_nightstyle, main.getThemeResId());
		// The list adapter is wrapped by the header adapter, and inside is the animation adapter.
		assertTrue(((HeaderViewListAdapter) main.actualListView.getAdapter())
				.getWrappedAdapter() instanceof SwingBottomInAnimationAdapter);
		// A thumbnail URL is set, so the image is hidden because of the noimg setting and not for
		// lack of an image.
		main.data.get(0).put("thimg", "http://127.0.0.1/thumb.png");
		View row = main.adaper.getView(0, null, main.actualListView);
		assertEquals(View.GONE, row.findViewById(R.id.home_item_img).getVisibility());

		// A second click stores noimg as false again.
		settings.findViewById(R.id.set_noimg_t).performClick();
		assertFalse(preferences.getBoolean("noimg", true));
	}

	@Test
	public void clearCacheVersionBoardListAndFeedback() throws Exception {
		Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		// A file is made where FileCache keeps a URL's picture; clearing must delete it and
		// disable the button.
		File cached = new tv.avfun.util.lzlist.FileCache(settings).getFile("http://127.0.0.1/a.jpg");
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.set_clear).performClick();
		assertFalse(cached.exists());
		assertFalse(settings.findViewById(R.id.set_clear).isEnabled());
		// The version line is the version string followed by "1.0".
		assertEquals(settings.getString(R.string.version) + "1.0",
				((TextView) settings.findViewById(R.id.set_version)).getText().toString());
		settings.findViewById(R.id.set_channellist).performClick();
		assertEquals(ChannelListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.set_feedback).performClick();
		// Feedback is checked by its "feedback start" log under the "umeng" tag.
		assertTrue(ShadowLog.getLogsForTag("umeng").stream().anyMatch(l -> l.msg.equals("feedback start")));
	}

	@Test
	public void boardListTogglesABoardAndTheRightMenuFollowsOnResume() throws Exception {
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView right = main.mRightFrag.getListView();
		// getChanns(true) gives the boards shown in the right menu, and getChanns(false) all
		// boards.
		int shown = new DBService(main).getChanns(true).size();
		waitFor(() -> right.getCount() == shown);
		controller.pause();

		ChannelListActivity boards = Robolectric.buildActivity(ChannelListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) boards.findViewById(R.id.channel_list);
		ArrayList<HashMap<String, String>> all = new DBService(main).getChanns(false);
		waitFor(() -> list.getCount() == all.size());
		for (int i = 0; i < all.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A board's box is checked exactly when its hide value is "0".
			assertEquals(all.get(i).get("hide").equals("0"), ((CheckBox) row.findViewById(R.id.channelist_item_selected)).isChecked());
		}
		// Tapping row 0 hides that board, so its box clears and one board fewer is shown.
		list.performItemClick(null, 0, 0);
		waitFor(() -> !((CheckBox) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.channelist_item_selected)).isChecked());
		assertEquals(shown - 1, new DBService(main).getChanns(true).size());

		// Resuming reloads the right menu from the database.
		controller.resume();
		waitFor(() -> right.getCount() == shown - 1);
	}
}
