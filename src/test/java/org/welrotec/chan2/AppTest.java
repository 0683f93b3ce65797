package org.welrotec.chan2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import futaba.BoardServer;
import ixrovo.welrotec.db.DBOpenHelper;
import ixrovo.welrotec.db.DBService;
import ixrovo.welrotec.net.HttpSend;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The options menu, as the window builds it. */
	protected static Menu menu(Activity activity) throws Exception {
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
				.getConstructor(Context.class).newInstance(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	protected static void click(Activity activity, Menu menu, int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}
}
