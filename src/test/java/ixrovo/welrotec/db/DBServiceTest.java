package ixrovo.welrotec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private DBService db() {
		return new DBService(context);
	}

	@Test
	public void seededBoardsAreFilteredByHideAndOrderedByUse() {
		ArrayList<HashMap<String, String>> all = db().getChanns(false);
		ArrayList<HashMap<String, String>> shown = db().getChanns(true);
		assertEquals(70, all.size());
		assertTrue(shown.size() < all.size());
		for (HashMap<String, String> chann : shown) {
			assertEquals("0", chann.get("hide"));
		}
		String link = shown.get(5).get("link");
		db().ChannaddNum(link);
		assertEquals(link, db().getChanns(true).get(0).get("link"));
		db().UpDateChannState(1, link);
		assertEquals(shown.size() - 1, db().getChanns(true).size());
	}

	@Test
	public void addtoChannAddsOnlyNewTitles() {
		ArrayList<HashMap<String, String>> channs = new ArrayList<HashMap<String, String>>();
		for (String title : new String[] { "新板", "新板", db().getChanns(false).get(0).get("title") }) {
			HashMap<String, String> chann = new HashMap<String, String>();
			chann.put("title", title);
			chann.put("link", "http://127.0.0.1/new/futaba.htm");
			channs.add(chann);
		}
		db().addtoChann(channs);
		ArrayList<HashMap<String, String>> all = db().getChanns(false);
		assertEquals(71, all.size());
		assertEquals(1, all.stream().filter(c -> c.get("title").equals("新板")).count());
	}

	@Test
	public void favoritesAreKeptNewestFirstAndRemovedByPid() {
		db().addFavorites("t1", "1", "one", "m", "res/1.htm");
		db().addFavorites("t2", "2", "two", "m", "res/2.htm");
		db().addFavorites("t1", "1", "one", "m", "res/1.htm");
		assertEquals("1", db().getFavorites().get(0).get("pid"));
		assertEquals("two", db().getFavorites().get(1).get("content"));
		db().delFov("1");
		assertFalse(db().isFoved("1"));
		assertEquals(1, db().getFavorites().size());
	}

	@Test
	public void draftsAreListedNewestFirstAndDeletedById() {
		db().addDraft("", "first");
		db().addDraft("", "second");
		ArrayList<HashMap<String, Object>> drafts = db().getDrafts();
		assertEquals("second", drafts.get(0).get("content"));
		db().delDraft((Integer) drafts.get(0).get("_id"));
		drafts = db().getDrafts();
		assertEquals(1, drafts.size());
		assertEquals("first", drafts.get(0).get("content"));
	}

	@Test
	public void userRowKeepsItsCookiesUntilDeleted() {
		assertNull(db().getUser());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Cookies", new Cookie[] { new Cookie("127.0.0.1", "sid", "abc", "/", null, false) });
		map.put("uname", "name");
		map.put("email", "mail");
		db().saveUser(map);
		HashMap<String, Object> user = db().getUser();
		assertEquals("name", user.get("uname"));
		assertEquals("mail", user.get("eamil"));
		Cookie cookie = ((Cookie[]) user.get("Cookies"))[0];
		assertEquals("sid=abc", cookie.getName() + "=" + cookie.getValue());
		assertEquals("127.0.0.1", cookie.getDomain());
		db().delUser();
		assertNull(db().getUser());
	}
}
