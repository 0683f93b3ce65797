package org.welrotec.chan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import futaba.BoardServer;
import ixrovo.welrotec.db.DBOpenHelper;
import ixrovo.welrotec.db.DBService;
import ixrovo.welrotec.net.HttpSend;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Starts the board stand-in for each test and points the first shown board at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BoardServer server;
	protected String link;
	protected String mblink;
	protected String title;

	@Before
	public void pointFirstBoard() throws Exception {
		server = BoardServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort();
		link = base + "/b/futaba.htm";
		mblink = base + "/v.php?b";
		Context context = RuntimeEnvironment.getApplication();
		title = new DBService(context).getChanns(true).get(0).get("title");
		SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
		db.execSQL("UPDATE CHANN SET LINK = ?, MBLINK = ? WHERE TITLE = ?",
				new Object[] { link, mblink, title });
		db.close();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Posts to the first board through the app's own sender; pid null starts a thread. */
	protected void post(String com, String pid, String picPath) throws Exception {
		HttpSend.NewPost(com, pid, picPath, link, pid != null);
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Whether every load the list screen queued has ended. */
	protected static boolean settled(BaseListActivity activity) {
		ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.executorService;
		return executor.getTaskCount() == executor.getCompletedTaskCount();
	}

	/**
	 * The dialog the activity last asked for, built and shown as the framework does it:
	 * Robolectric's showDialog calls only onCreateDialog(int), which these activities leave alone.
	 */
	protected static AlertDialog shownDialog(Activity activity, int id) throws Exception {
		assertEquals(Integer.valueOf(id), shadowOf(activity).getLastShownDialogId());
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class,
				Bundle.class);
		create.setAccessible(true);
		prepare.setAccessible(true);
		AlertDialog dialog = (AlertDialog) create.invoke(activity, id, null);
		dialog.show();
		prepare.invoke(activity, id, dialog, null);
		return dialog;
	}

	/** The options menu, as the window builds it. */
	protected static Menu menu(Activity activity) throws Exception {
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
				.getConstructor(Context.class).newInstance(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Selects a menu item, or the action bar's home, which is in no menu. */
	protected static void click(Activity activity, Menu menu, int id) {
		MenuItem item = menu.findItem(id);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item != null ? item : new RoboMenuItem(id));
	}
}
