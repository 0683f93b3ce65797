/*
 * Covers writing posts: a new thread from the main menu, a reply that quotes a row and attaches a
 * large picture, and failed sends that are kept as drafts. The send helper presses the compose
 * screen's send item, then runs SendService by hand on the intent it started, optionally with more
 * texts at once, and waits until all notifications are gone. Results are checked by reading the
 * board back through HtmlParser, or by opening the drafts screen.
 */
package org.welrotec.chan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import ixrovo.welrotec.net.HtmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PostingTest extends AppTest {

	/**
	 * Runs SendService on the intent the compose screen started, and on the same intent with each
	 * other text while that one is still sending, until every notification is gone.
	 */
	private void send(Activity edit, String... others) throws Exception {
		// Pressing send closes the compose screen and starts the service.
		click(edit, menu(edit), Edit_Activity.MENU_SEND);
		assertTrue(edit.isFinishing());
		Intent intent = shadowOf(edit).getNextStartedService();
		SendService service = Robolectric.buildService(SendService.class, intent).create().get();
		// The service is driven directly: start id 1 for the first text and 2 for each other one.
		service.onStartCommand(intent, 0, 1);
		for (String other : others) {
			// Each other send is a copy of the same intent with only the content changed.
			service.onStartCommand(new Intent(intent).putExtra("content", other), 0, 2);
		}
		NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification per send in progress shows that all the sends are running at once.
		assertEquals(1 + others.length, shadowOf(notifications).size());
		waitFor(() -> shadowOf(notifications).size() == 0);
	}

	@Test
	public void newThreadFromTheMainMenuIsPostedToTheBoard() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> settled(main));
		click(main, menu(main), R.id.menu_item_content_new);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Edit_Activity edit = Robolectric.buildActivity(Edit_Activity.class, intent).setup().get();
		// The compose title names the board, title from AppTest.
		assertTrue(edit.getTitle().toString().contains(title));
		((EditText) edit.findViewById(R.id.edit_content)).setText("新しいスレ");
		send(edit);
		assertEquals(edit.getString(R.string.sending_success), ShadowToast.getTextOfLatestToast());
		// Page 1 of the board lists the newest thread first, at index 0.
		List<HashMap<String, Object>> threads = HtmlParser.getPost(link, link, 1);
		assertEquals("新しいスレ", threads.get(0).get("content").toString().trim());
	}

	@Test
	public void longPressQuotesTheRowAndTheReplyGoesWithACompressedPicture() throws Exception {
		post("元のスレ", null, "");
		post("一行目\n二行目", "101", "");
		Intent thread = new Intent().putExtra("pid", "101").putExtra("mblink", mblink)
				.putExtra("mreplylink", link).putExtra("chann", "res/101.htm").putExtra("comments", "1");
		Post_Detail_Activity detail = Robolectric.buildActivity(Post_Detail_Activity.class, thread).setup().get();
		waitFor(() -> detail.data.size() == 2 && settled(detail));
		ListView list = detail.actualListView;
		// A long press on position 2, the reply, opens the compose screen in reply mode with that
		// row quoted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		Edit_Activity edit = Robolectric.buildActivity(Edit_Activity.class, intent).setup().get();
		assertEquals(edit.getString(R.string.reply_title, "101"), edit.getTitle().toString());
		EditText content = (EditText) edit.findViewById(R.id.edit_content);
		// Each quoted line gets a ">" in front and ends with a line break.
		assertEquals(">一行目\n>二行目\n", content.getText().toString());
		content.append("同意");
		// a noisy picture over the board's 2048000 byte limit
		Bitmap bitmap = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
		// A fixed seed makes the noise the same on every run; random colours barely compress, so
		// the PNG ends up over the limit.
		Random random = new Random(1);
		for (int y = 0; y < 1000; y++) {
			for (int x = 0; x < 1200; x++) {
				bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
			}
		}
		File picture = File.createTempFile("big", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(picture.length() > 2048000);
		// The picture item starts an activity for a result, answered here with the file's URI.
		click(edit, menu(edit), Edit_Activity.MENU_PICTURE);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		send(edit);
		assertEquals(edit.getString(R.string.sending_success), ShadowToast.getTextOfLatestToast());
		// Index 0 is the opening post and index 1 the first reply, so index 2 is the new reply.
		HashMap<String, Object> reply = HtmlParser.getPostDetail(mblink, "res/101.htm", 1).get(2);
		assertTrue(reply.get("content").toString().contains("同意"));
		String img = reply.get("img").toString();
		// The board stores the attachment as a JPEG no larger than 2048000 bytes, and the file
		// picked is left in place.
		assertTrue(img.endsWith(".jpg"));
		int size = new URL(img).openConnection().getContentLength();
		assertTrue(size > 0 && size <= 2048000);
		assertTrue(picture.exists());
	}

	@Test
	public void failedSendIsKeptAsADraftThatCanBeCopiedAndDeleted() throws Exception {
		// With the server stopped, every send fails.
		server.stop();
		// from false with a pid and mlink makes the compose screen a reply to thread 101.
		Intent intent = new Intent().putExtra("from", false).putExtra("pid", "101").putExtra("mlink", link);
		Edit_Activity edit = Robolectric.buildActivity(Edit_Activity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.edit_content)).setText("届かない書き込み");
		// Two sends run at once; each failure must save its own text.
		send(edit, "もうひとつ");
		assertEquals(edit.getString(R.string.sending_fail), ShadowToast.getTextOfLatestToast());

		// A new compose screen opens the drafts list from its draft item.
		edit = Robolectric.buildActivity(Edit_Activity.class, intent).setup().get();
		click(edit, menu(edit), Edit_Activity.MENU_DRAFT);
		Draft_Activity drafts = Robolectric.buildActivity(Draft_Activity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		waitFor(() -> drafts.data.size() == 2 && settled(drafts));
		// each send keeps its own text
		assertEquals(new HashSet<>(Arrays.asList("届かない書き込み", "もうひとつ")), new HashSet<>(Arrays.asList(
				drafts.data.get(0).get("content"), drafts.data.get(1).get("content"))));
		ListView list = drafts.actualListView;
		// Position 1 is data index 0, the first draft.
		android.view.View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		list.performItemClick(row, 1, 1);
		// Tapping the row opens its options; copy then puts that draft's text on the clipboard.
		row.findViewById(R.id.home_item_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) drafts.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(drafts.data.get(0).get("content"), clipboard.getText().toString());
		// the end text the list's last page sets again on each layout asks for no new layout
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("list_footview_text")));
		// Each long press on position 1 deletes the first draft, so the count falls 2, 1, 0. size
		// is copied because the lambda needs an effectively final value.
		for (int left = 1; left >= 0; left--) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
			int size = left;
			waitFor(() -> drafts.data.size() == size && settled(drafts));
		}
		// An empty list shows the nocomments text.
		assertEquals(drafts.getString(R.string.nocomments),
				((android.widget.TextView) drafts.findViewById(R.id.time_out_text)).getText().toString());
	}
}
