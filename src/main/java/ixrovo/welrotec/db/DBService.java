/*
 * Wraps the database opened through DBOpenHelper with calls for the board list, favorites, one
 * saved login with its cookies, and drafts. The constructor opens one handle that every method
 * shares. Each public method runs its SQL on that handle and then closes it, so one instance
 * serves one call and a new DBService is needed for the next. Board, favorite and draft rows go to
 * callers as lists of HashMaps keyed by lowercase names. Cookies are stored in the USER table as
 * JSON text and come back as Cookie objects.
 */
package ixrovo.welrotec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBService {
	private DBOpenHelper dbHelper;
	private SQLiteDatabase db;
	private Context mContext;

	public DBService(Context context) {
		this.mContext = context;
		dbHelper = new DBOpenHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			// Falls back to a read-only handle when a writable one cannot be opened; the write
			// methods below then fail when they execute.
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Inserts each map's title and link as a new board with count 0, leaving MBLINK null and HIDE
	 * at its default 0. A title already present, whether seeded or earlier in the same list, is
	 * skipped. An empty list only closes the handle.
	 */
	public void addtoChann(ArrayList<HashMap<String, String>> channs) throws SQLException {
		for(int i=0;i<channs.size();i++){
			HashMap<String, String> map = channs.get(i);
			String title = map.get("title");
			String link = map.get("link");
			
			Cursor cursor = db.rawQuery("SELECT TITLE FROM CHANN WHERE TITLE = ?", new String[] { title });
			boolean isexist = cursor.moveToFirst();
			cursor.close();
			if(!isexist)db.execSQL("INSERT INTO CHANN(TITLE,NUMFORTIME,LINK)VALUES(?,?,?)",new Object[] { title, 0,link });
			
		}
		db.close();
	}
	/**
	 * Adds one to the count of every row whose LINK matches, so a board at 3 goes to 4 and rises
	 * in getChanns order; an unknown link changes nothing.
	 */
	public void ChannaddNum(String link) {
		db.execSQL("UPDATE CHANN SET NUMFORTIME=NUMFORTIME+1 WHERE LINK = ?", new String[] { link });
		db.close();
	}
	/**
	 * With filter true only HIDE 0 rows come back, and false returns all rows. Rows arrive
	 * most-used first, and each map holds strings, with hide as "0" or "1".
	 */
	public ArrayList<HashMap<String, String>> getChanns(boolean filter){
		ArrayList<HashMap<String, String>> channs = new ArrayList<HashMap<String, String>>();
		Cursor cursor;
		if(filter){
			 cursor = db.rawQuery("SELECT TITLE,LINK,MBLINK,HIDE FROM CHANN  WHERE HIDE = 0 ORDER BY NUMFORTIME DESC", null);
		}else{
			 cursor = db.rawQuery("SELECT TITLE,LINK,MBLINK,HIDE FROM CHANN ORDER BY NUMFORTIME DESC", null);	
		}	
		
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			String title = cursor.getString(cursor.getColumnIndex("TITLE"));
			String link = cursor.getString(cursor.getColumnIndex("LINK"));
			String mblink = cursor.getString(cursor.getColumnIndex("MBLINK"));
			int hide = cursor.getInt(cursor.getColumnIndex("HIDE"));
			map.put("title", title);
			map.put("link", link);
			map.put("mblink", mblink);
			map.put("hide", String.valueOf(hide));
			channs.add(map);
		}
		cursor.close();
		db.close();
		return channs;
	}
	/**
	 * The hide value binds as text; the INTEGER affinity of HIDE stores "1" as the number 1, so
	 * the HIDE = 0 filter in getChanns still matches.
	 */
	public void UpDateChannState(int hide,String link){
		db.execSQL("UPDATE CHANN SET HIDE = ? WHERE LINK = ?", new String[] { String.valueOf(hide),link });
		db.close();
	}
	/**
	 * True when at least one favorite row has this PID.
	 */
	public boolean isFoved(String pid) {
		Cursor cursor = db.rawQuery("SELECT PID FROM FAVORITES WHERE PID = ?", new String[] { pid });
		boolean isexist = cursor.moveToFirst();
		cursor.close();
		db.close();
		return isexist;
	}
	/**
	 * Inserts without a duplicate check; two calls with one PID leave two rows, and delFov removes
	 * both.
	 */
	public void addFavorites(String timeandid,String pid,String content,String mblink,String chann) {
		db.execSQL("INSERT INTO FAVORITES(TIMEANDID,PID,CONTENT,MBLINK,CHANN)VALUES(?,?,?,?,?)", new Object[] { timeandid, pid, content,mblink,chann });
		db.close();
	}

	/**
	 * Newest first by _ID; comments and thimg are put as empty strings so every map carries those
	 * keys.
	 */
	public ArrayList<HashMap<String, Object>> getFavorites() {
		ArrayList<HashMap<String, Object>> fovs = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = db.rawQuery("SELECT TIMEANDID,PID,CONTENT,MBLINK,CHANN FROM FAVORITES ORDER BY _ID DESC", null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> fov = new HashMap<String, Object>();

			fov.put("timeandid", cursor.getString(cursor.getColumnIndex("TIMEANDID")));
			fov.put("pid", cursor.getString(cursor.getColumnIndex("PID")));
			fov.put("content", cursor.getString(cursor.getColumnIndex("CONTENT")));
			fov.put("comments", "");
			fov.put("thimg", "");
			fov.put("chann", cursor.getString(cursor.getColumnIndex("CHANN")));
			fov.put("mblink", cursor.getString(cursor.getColumnIndex("MBLINK")));
			fovs.add(fov);
		}
		cursor.close();
		db.close();
		return fovs;
	}

	public void delFov(String pid) {
		db.execSQL("DELETE FROM FAVORITES WHERE PID = ?", new String[] { pid });
		db.close();
	}

	/**
	 * Removes every stored login, so the next getUser returns null.
	 */
	public void delUser() {
		Log.i("db", "delUser");
		db.execSQL("DELETE FROM USER");
		db.close();
	}

	/**
	 * Reads a Cookie[] under Cookies, plus uname and email, from the map; a null Cookies array
	 * throws in the loop. Only name, value, path and domain are kept. Rows are appended, so an
	 * earlier login stays unless delUser ran first.
	 */
	public void saveUser(HashMap<String, Object> map) {
		Log.i("db", "saveUser");
		Cookie[] cks = (Cookie[]) map.get("Cookies");
		// store the cookies as a JSON array
		JSONArray jsonarray = new JSONArray();
		for (Cookie ck : cks) {
			JSONObject job = new JSONObject();
			try {
				job.put("name", ck.getName());
				job.put("value", ck.getValue());
				job.put("path", ck.getPath());
				job.put("domain", ck.getDomain());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonarray.put(job);
		}
		db.execSQL(
				"INSERT INTO USER (USERNAME,USEREMAIL,COOKIES)VALUES(?,?,?)",
				new Object[] { (String) map.get("uname"), (String) map.get("email"), jsonarray.toString() });
		db.close();
	}

	/**
	 * Builds the user from the first row returned, with the email under the key eamil. Returns
	 * null when the table is empty or the stored JSON cannot be read back. For example, a cookie
	 * whose path was null has no path key, because put drops a key given a null value, and
	 * getString then throws.
	 */
	public HashMap<String, Object> getUser() {
		Cursor cursor = db.rawQuery("SELECT USERNAME,USEREMAIL,COOKIES FROM USER", null);
		HashMap<String, Object> user = new HashMap<String, Object>();
		if (cursor.moveToFirst()) {
			user.put("uname", cursor.getString(cursor.getColumnIndex("USERNAME")));
			user.put("eamil", cursor.getString(cursor.getColumnIndex("USEREMAIL")));

			String ckstring = cursor.getString(cursor.getColumnIndex("COOKIES"));
			try {// rebuild the cookies from the stored JSON array
				JSONArray jsonarray = new JSONArray(ckstring);
				Cookie[] jcks = new Cookie[jsonarray.length()];
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					Cookie cookie = new Cookie();
					cookie.setName(jsonobject.getString("name"));
					cookie.setValue(jsonobject.getString("value"));
					cookie.setPath(jsonobject.getString("path"));
					cookie.setDomain(jsonobject.getString("domain"));
					jcks[i] = cookie;
				}
				user.put("Cookies", jcks);
				cursor.close();
				db.close();
				return user;
			} catch (JSONException e) {
				e.printStackTrace();
				cursor.close();
				db.close();
				user = null;
			}
		} else {
			cursor.close();
			db.close();
			user = null;
		}
		return user;
	}
	
	public void addDraft(String imgpath,String content){
		db.execSQL("INSERT INTO DRAFT(IMGPATH,CONTENT)VALUES(?,?)", new Object[] { imgpath,content});
		db.close();
	}
	/**
	 * Newest first; _id comes back as an Integer to pass to delDraft.
	 */
	public ArrayList<HashMap<String, Object>> getDrafts(){
		ArrayList<HashMap<String, Object>> fovs = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = db.rawQuery("SELECT _ID,IMGPATH,CONTENT FROM DRAFT ORDER BY _ID DESC", null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> fov = new HashMap<String, Object>();

			fov.put("imgpath", cursor.getString(cursor.getColumnIndex("IMGPATH")));
			fov.put("content", cursor.getString(cursor.getColumnIndex("CONTENT")));
			fov.put("_id", cursor.getInt(cursor.getColumnIndex("_ID")));
			fov.put("comments", "");
			fovs.add(fov);
		}
		cursor.close();
		db.close();
		return fovs;
	}
	/**
	 * Deletes the draft with this _id; an unknown id removes nothing.
	 */
	public void delDraft(int _id){
		db.execSQL("DELETE FROM DRAFT WHERE _ID = ?", new String[] { String.valueOf(_id) });
		db.close();
	}
}
