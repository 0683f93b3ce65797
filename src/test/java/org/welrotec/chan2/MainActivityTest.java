package org.welrotec.chan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.database.sqlite.SQLiteDatabase;

import ixrovo.welrotec.db.DBOpenHelper;
import ixrovo.welrotec.db.DBService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	private MainActivity start(int rows) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> activity.data.size() == rows && settled(activity));
		return activity;
	}

	private static void acknowledgeHint(MainActivity activity, int id) throws Exception {
		shownDialog(activity, id).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String footer(BaseListActivity activity) {
		return ((TextView) activity.footview.findViewById(R.id.list_footview_text)).getText().toString();
	}

	@Test
	public void startShowsFirstBoardThreads() throws Exception {
		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		post("はじめてのスレ", null, picture.getPath());
		post("返信です", "101", "");
		post("ふたつめ", null, "");
		MainActivity activity = start(2);
		assertEquals(title, activity.getSupportActionBar().getTitle());
		assertTrue(activity.mLeftFrag.isAdded());
		ListView right = activity.mRightFrag.getListView();
		assertEquals(new DBService(activity).getChanns(true).size(), right.getCount());
		View row = activity.actualListView.getAdapter().getView(2, null, activity.actualListView);
		assertEquals("はじめてのスレ", ((TextView) row.findViewById(R.id.home_item_title)).getText().toString().trim());
		assertTrue(((TextView) row.findViewById(R.id.home_item_time_id)).getText().toString().matches("\\d\\d/\\d\\d\\(.\\)\\d\\d:\\d\\d"));
		assertTrue(((TextView) row.findViewById(R.id.home_item_comment)).getText().toString().endsWith("1"));
		ImageView thumb = (ImageView) row.findViewById(R.id.home_item_img);
		waitFor(() -> thumb.getDrawable() != null);
		// the slide hints: right menu first, then the left one, until each is acknowledged
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		// shown over the rows, each menu hides them
		for (int frame : new int[] { R.id.menu_frame, R.id.menu_frame_right }) {
			assertEquals(PixelFormat.OPAQUE, activity.findViewById(frame).getBackground().getOpacity());
		}
		acknowledgeHint(activity, 1);
		activity.onRefresh(activity.pulllistview);
		waitFor(() -> settled(activity));
		acknowledgeHint(activity, 2);
		assertTrue(activity.preferences.getBoolean("isknowleft", false));
	}

	@Test
	public void scrollingToTheBottomLoadsNextPagesUntilTheEnd() throws Exception {
		for (int i = 0; i < 12; i++) {
			post("スレ" + i, null, "");
		}
		MainActivity activity = start(10);
		ListView list = activity.actualListView;
		list.setSelection(list.getCount() - 2);
		waitFor(() -> activity.data.size() == 12 && settled(activity));
		assertEquals(2, activity.indexpage);
		list.setSelection(list.getCount() - 2);
		waitFor(() -> footer(activity).equals(activity.getString(R.string.nothing)));
		// pull-down reloads page 1 only
		activity.onRefresh(activity.pulllistview);
		waitFor(() -> activity.data.size() == 10);
	}

	@Test
	public void failedLoadShowsRetryWhoseTapReloads() throws Exception {
		int port = server.getPort();
		server.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView retry = (TextView) activity.findViewById(R.id.time_out_text);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.retry), retry.getText().toString());
		server = futaba.BoardServer.start(port);
		post("スレ", null, "");
		retry.performClick();
		waitFor(() -> activity.data.size() == 1 && activity.pulllistview.getVisibility() == View.VISIBLE);
	}

	@Test
	public void emptyBoardShowsNoComments() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView text = (TextView) activity.findViewById(R.id.time_out_text);
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.nocomments), text.getText().toString());
		assertFalse(text.isEnabled());
	}

	@Test
	public void switchingBoardLoadsItClosesTheMenuAndCountsItsUse() throws Exception {
		String second = new DBService(RuntimeEnvironment.getApplication()).getChanns(true).get(1).get("title");
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("UPDATE CHANN SET LINK = ?, MBLINK = ? WHERE TITLE = ?",
				new Object[] { link.replace("/b/", "/c/"), mblink.replace("?b", "?c"), second });
		db.close();
		post("スレ", null, "");
		MainActivity activity = start(1);
		ListView right = activity.mRightFrag.getListView();
		activity.getSlidingMenu().showSecondaryMenu(true);
		right.performItemClick(right.getChildAt(1), 1, 1);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals(second, activity.getSupportActionBar().getTitle());
		waitFor(() -> activity.getString(R.string.nocomments).equals(
				((TextView) activity.findViewById(R.id.time_out_text)).getText().toString()));
		assertEquals(second, new DBService(activity).getChanns(true).get(0).get("title"));
	}

	@Test
	public void homeTogglesLeftMenuAndBackClosesMenuThenExitsOnSecondPress() throws Exception {
		post("スレ", null, "");
		MainActivity activity = start(1);
		// more than 2 s after the start, so that the first back press only warns
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		activity.getSlidingMenu().showContent();
		click(activity, menu(activity), android.R.id.home);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
