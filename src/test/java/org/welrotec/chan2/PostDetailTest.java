/*
 * Drives the thread screen, Post_Detail_Activity, under Robolectric against the board served by
 * AppTest. It covers opening a thread from the main list, paging forward and back, the jump
 * dialog, favourites, share, copy and the picture viewer. Most tests begin with openThread, which
 * posts a thread with a picture and 35 replies, taps it in MainActivity and builds the detail
 * screen from the intent that tap started, so the extras the list passes are checked on the way.
 * Loads finish off the main thread, so each step that loads is followed by waitFor on the data
 * size and settled before anything is asserted. To make a request fail, a test points mlink or an
 * image URL at a second HttpServer on a free port, then puts it back.
 */
package org.welrotec.chan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;

import com.sun.net.httpserver.HttpServer;

import ixrovo.welrotec.db.DBService;
import ixrovo.welrotec.net.ImageDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PostDetailTest extends AppTest {

	/** A thread with a picture and 35 replies, opened from the main list as a tap opens it. */
	private Post_Detail_Activity openThread() throws Exception {
		// An 8x8 PNG in a temp file gives the opening post a picture, which the picture test
		// downloads.
		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		post("スレ本文", null, picture.getPath());
		for (int i = 0; i < 35; i++) {
			// The first reply holds a bracketed tag and a line break; the copy test expects both
			// gone, leaving "一行目二行目".
			post(i == 0 ? "一行目 [x]\n二行目" : "レス" + i, "101", "");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main list holds one entry, the thread, once the board has loaded.
		waitFor(() -> main.data.size() == 1);
		// Position 1, not 0, is the first data row: data index 0 is shown at list position 1 in
		// every test here.
		main.actualListView.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("101", intent.getStringExtra("pid"));
		// The reply count travels as a string, here "35".
		assertEquals("35", intent.getStringExtra("comments"));
		Post_Detail_Activity activity = Robolectric.buildActivity(Post_Detail_Activity.class, intent)
				.setup().get();
		// 31 entries are the opening post plus a first page of 30 replies; the other 5 replies
		// make up page 2.
		waitFor(() -> activity.data.size() == 31 && settled(activity));
		return activity;
	}

	/**
	 * Selecting the position and idling the main looper lays the row out; getChildAt only covers
	 * rows on screen, so the adapter position is turned into a child index by subtracting the
	 * first visible position.
	 */
	private View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void threadOpensWithItsRepliesAndPagesToTheEnd() throws Exception {
		Post_Detail_Activity activity = openThread();
		// The title is "No." followed by the thread number.
		assertEquals("No.101", activity.getSupportActionBar().getTitle());
		assertEquals("101", activity.data.get(0).get("pid"));
		// The opening entry carries the page count as a string, and it matches totalpage: 35
		// replies at 30 per page need 2 pages.
		assertEquals("2", activity.data.get(0).get("pagesize"));
		assertEquals(2, activity.totalpage);
		ListView list = activity.actualListView;
		// Bringing the second-to-last position into view loads the next page.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> activity.data.size() == 36 && settled(activity));
		// 36 = 31 + 5; index 0 is the post and index 1 the first reply, so index 35 is reply i =
		// 34, "レス34".
		assertEquals("レス34", activity.data.get(35).get("content").toString().trim());
		// a footer refresh the server answers with 500, then one that brings a new reply
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			// Each request gets status 500 and, with length -1, no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		String thread = activity.mlink;
		// Only the port in mlink changes, so the same path is asked of the failing server.
		activity.mlink = thread.replace(":" + server.getPort(), ":" + failing.getAddress().getPort());
		list.performItemClick(null, list.getCount() - 2, 0);
		// After the failed refresh the footer text reads the "nothing" string and the list is
		// unchanged.
		waitFor(() -> settled(activity) && activity.getString(R.string.nothing).equals(((TextView) activity.footview
				.findViewById(R.id.list_footview_text)).getText().toString()));
		failing.stop(0);
		// The real link is restored before the next refresh.
		activity.mlink = thread;
		post("レス35", "101", "");
		list.performItemClick(null, list.getCount() - 2, 0);
		// 37 = the 36 entries kept plus the one new reply, and the opening post stays at index 0.
		waitFor(() -> activity.data.size() == 37 && settled(activity));
		assertEquals("101", activity.data.get(0).get("pid"));
		assertEquals("レス35", activity.data.get(36).get("content").toString().trim());
	}

	@Test
	public void footerRefreshOfPage2AfterOneOfPage1KeepsPage1() throws Exception {
		post("スレ本文", null, "");
		for (int i = 0; i < 29; i++) {
			post("レス" + i, "101", "");
		}
		// The intent is built by hand with the same extras the main list passes, so MainActivity
		// is not needed.
		Intent intent = new Intent().putExtra("pid", "101").putExtra("mblink", mblink)
				.putExtra("mreplylink", link).putExtra("chann", "res/101.htm").putExtra("comments", "29");
		Post_Detail_Activity activity = Robolectric.buildActivity(Post_Detail_Activity.class, intent).setup().get();
		waitFor(() -> activity.data.size() == 30 && settled(activity));
		ListView list = activity.actualListView;
		for (int i = 29; i < 32; i++) {
			post("レス" + i, "101", "");
		}
		list.performItemClick(null, list.getCount() - 2, 0);
		waitFor(() -> activity.data.size() == 31 && settled(activity));
		list.setSelection(list.getCount() - 2);
		waitFor(() -> activity.data.size() == 33 && settled(activity));
		post("レス32", "101", "");
		list.performItemClick(null, list.getCount() - 2, 0);
		// Waiting for any change, not for 34, lets a refresh that drops page 1 fail on the
		// assertion instead of timing out.
		waitFor(() -> activity.data.size() != 33 && settled(activity));
		assertEquals(34, activity.data.size());
		assertEquals("101", activity.data.get(0).get("pid"));
	}

	@Test
	public void jumpDialogClampsThePageAndPullDownLoadsThePreviousOne() throws Exception {
		Post_Detail_Activity activity = openThread();
		Menu menu = menu(activity);
		// Menu item 111 is expected to show dialog 1001, the page jump dialog.
		click(activity, menu, 111);
		AlertDialog dialog = shownDialog(activity, 1001);
		// The dialog shows the current page over the total, 1 of 2.
		assertEquals("現在ページ1/2", ((TextView) dialog.findViewById(R.id.jumpage_pagesize)).getText().toString());
		((EditText) dialog.findViewById(R.id.jump_edit)).setText("9");
		// "9" is past the last page, so it is clamped to page 2. The list then holds only page 2's
		// 5 replies.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.data.size() == 5 && settled(activity));
		assertEquals(2, activity.indexpage);
		// pull-down puts page 1 in front
		activity.onRefresh(activity.pulllistview);
		// 36 = page 1's 31 entries put in front of page 2's 5.
		waitFor(() -> activity.data.size() == 36 && settled(activity));
		assertEquals("101", activity.data.get(0).get("pid"));
		dialog = shownDialog(activity, 1001);
		((EditText) dialog.findViewById(R.id.jump_edit)).setText("0");
		// "0" is below the first page and is clamped up to page 1, which gives 31 entries.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.data.size() == 31 && settled(activity));
		assertEquals(1, activity.indexpage);
		// blank input only closes the dialog
		dialog = shownDialog(activity, 1001);
		// With the field left empty the button starts no load, so the screen stays settled.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(settled(activity));
	}

	@Test
	public void favoriteMenuAddsAndRemovesAndFavoritesListOpensTheThread() throws Exception {
		Post_Detail_Activity activity = openThread();
		Menu menu = menu(activity);
		// Each press flips the item's title, shows a toast and adds or removes the thread in
		// DBService.
		click(activity, menu, R.id.menu_item_favorites);
		assertEquals(activity.getString(R.string.favorited), menu.findItem(R.id.menu_item_favorites).getTitle());
		assertEquals(activity.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new DBService(activity).isFoved("101"));
		click(activity, menu, R.id.menu_item_favorites);
		assertEquals(activity.getString(R.string.favorite), menu.findItem(R.id.menu_item_favorites).getTitle());
		assertEquals(activity.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
		assertFalse(new DBService(activity).isFoved("101"));
		// A third press favourites the thread again, so the Favorites screen has one entry to
		// open.
		click(activity, menu, R.id.menu_item_favorites);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The favourites entry in the left menu starts Favorites_Activity.
		main.mLeftFrag.getView().findViewById(R.id.slidleft_favorite).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Favorites_Activity favorites = Robolectric.buildActivity(Favorites_Activity.class, intent).setup().get();
		waitFor(() -> favorites.data.size() == 1 && settled(favorites));
		favorites.actualListView.performItemClick(null, 1, 1);
		Intent thread = shadowOf(favorites).getNextStartedActivity();
		// The intent from a favourite carries the number, board link and thread path needed to
		// reopen the thread.
		assertEquals(Post_Detail_Activity.class.getName(), thread.getComponent().getClassName());
		assertEquals("101", thread.getStringExtra("pid"));
		assertEquals(mblink, thread.getStringExtra("mblink"));
		assertEquals("res/101.htm", thread.getStringExtra("chann"));
	}

	@Test
	public void shareGivesTheFirstPostAndTheLink() throws Exception {
		// the provider's button takes the tap itself, so the intent is there before any menu click
		Post_Detail_Activity activity = openThread();
		// ActivityChooserModel.get returns the model kept for a history file name. With the name
		// ShareActionProvider uses, getIntent gives the share intent the screen set.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Object chooser = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		Method getIntent = model.getMethod("getIntent");
		getIntent.setAccessible(true);
		String text = ((Intent) getIntent.invoke(chooser)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the opening post's body and ends with the board link.
		assertTrue(text.trim().startsWith("スレ本文"));
		assertTrue(text.endsWith(mblink));
	}

	@Test
	public void rowTapOpensCopyWhichPutsTheTextWithoutTagsOnTheClipboard() throws Exception {
		Post_Detail_Activity activity = openThread();
		ListView list = activity.actualListView;
		// Position 2 is the first reply, whose text holds the tag and the line break.
		View row = row(list, 2);
		View optline = row.findViewById(R.id.opt_line);
		// A tap on a row opens its option line.
		list.performItemClick(row, 2, 2);
		assertEquals(View.VISIBLE, optline.getVisibility());
		// Copy puts the reply on the clipboard with the tag and line break removed.
		row.findViewById(R.id.home_item_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("一行目二行目", clipboard.getText().toString());
		assertEquals(activity.getString(R.string.copyed), ShadowToast.getTextOfLatestToast());
		// A second tap closes the option line; the test waits for it to become GONE, so it may
		// finish after the tap returns.
		list.performItemClick(row, 2, 2);
		waitFor(() -> optline.getVisibility() == View.GONE);
	}

	@Test
	public void pictureTapDownloadsThePictureAndShowsIt() throws Exception {
		// Downloaded pictures are saved to external storage, so the storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Post_Detail_Activity activity = openThread();
		// Position 1 is the opening post, the one with the picture.
		View row = row(activity.actualListView, 1);
		row.findViewById(R.id.home_item_img).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String url = intent.getStringExtra("img");
		// The viewer receives the full picture's URL, /b/src/101.png, not the thumbnail's.
		assertTrue(url.endsWith("/b/src/101.png"));
		ImgView_Activity viewer = Robolectric.buildActivity(ImgView_Activity.class, intent).setup().get();
		android.widget.ImageView image = (android.widget.ImageView) viewer.findViewById(R.id.img_view);
		waitFor(() -> image.getDrawable() != null);
		// The progress bar reaches 100 once the whole picture has arrived.
		assertEquals(100, ((ProgressBar) viewer.findViewById(R.id.img_progress)).getProgress());
		// A saved picture is named by the URL's hashCode plus ".png" under 2chanimg.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "2chanimg/" + url.hashCode() + ".png").exists());
		// a picture the board doesn't have
		intent.putExtra("img", url.replace("101", "999"));
		// Post 999 does not exist, so the viewer shows its failure text.
		ImgView_Activity missing = Robolectric.buildActivity(ImgView_Activity.class, intent).setup().get();
		waitFor(() -> missing.findViewById(R.id.img_fail_text).getVisibility() == View.VISIBLE);
		// a transfer that breaks off leaves no part of the picture to be taken for all of it
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			// Length 0 asks for a chunked response, so the client cannot tell from the length that
			// it is incomplete; after 4096 bytes the handler throws and the connection breaks.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[4096]);
			exchange.getResponseBody().flush();
			throw new IOException("cut off");
		});
		cut.start();
		intent.putExtra("img", url.replace(":" + server.getPort(), ":" + cut.getAddress().getPort()));
		ImgView_Activity broken = Robolectric.buildActivity(ImgView_Activity.class, intent).setup().get();
		waitFor(() -> broken.findViewById(R.id.img_fail_text).getVisibility() == View.VISIBLE);
		cut.stop(0);
		// No file is left under the cut URL's hash, so a later view will not show a partial
		// picture.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "2chanimg/"
				+ intent.getStringExtra("img").hashCode() + ".png").exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, DownloadImg throws IOException instead of saving.
		assertThrows(IOException.class, () -> new ImageDownload().DownloadImg(url));
	}
}
