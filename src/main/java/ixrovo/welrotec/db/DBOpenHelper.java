/*
 * Creates the app's SQLite database file under version 5 and, on first creation, builds four
 * tables and fills the board table with a fixed list of rows. Android's SQLiteOpenHelper calls
 * onCreate only when the file does not yet exist, and runs it inside one transaction, so either
 * the full schema and seed list land or none of it does. DBService builds this helper, opens the
 * database through it and runs all later reads and writes. The seeded rows are what its board
 * queries return before any board is added or used.
 */
package ixrovo.welrotec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state of its own; the name and version passed to the superclass decide which file is
 * opened and whether onCreate or onUpgrade runs.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * The null argument selects SQLite's default cursor factory; raising the version number above
	 * 5 makes the framework call onUpgrade instead of onCreate on devices that already hold the
	 * file.
	 */
	public DBOpenHelper(Context context) {
		super(context, "ixrovo.db", null, 5);
	}

	/**
	 * Runs once per database file; a device that already has the file keeps its tables and board
	 * rows, so changes made here reach only fresh installs or cleared app data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// TITLE is the key, so two boards cannot share a title and the seed rows below must all be
		// distinct. NUMFORTIME counts visits and drives sort order, LINK is the column DBService
		// updates by, and HIDE is 0 for shown and 1 for hidden.
		db.execSQL("CREATE TABLE CHANN (TITLE TEXT PRIMARY KEY NOT NULL,NUMFORTIME INTEGER NOT NULL DEFAULT 0,LINK TEXT,MBLINK TEXT,HIDE INTEGER NOT NULL DEFAULT 0)");
		// Single-login store: saveUser appends a row holding the cookies as JSON text, getUser
		// reads the first row returned, and delUser empties the table.
		db.execSQL("CREATE TABLE USER (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USERNAME TEXT,USEREMAIL TEXT,COOKIES TEXT)");
		// Bookmarked threads, looked up and deleted by PID in isFoved and delFov; the
		// AUTOINCREMENT _ID gives the newest-first order that getFavorites sorts by.
		db.execSQL("CREATE TABLE FAVORITES (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TIMEANDID TEXT,PID TEXT,CONTENT TEXT,MBLINK TEXT,CHANN TEXT)");
		// Saved post drafts; the _ID here is what getDrafts hands out and what delDraft deletes
		// by.
		db.execSQL("CREATE TABLE DRAFT (_ID INTEGER PRIMARY KEY AUTOINCREMENT, IMGPATH TEXT,CONTENT TEXT)");
		// default board list: title, usage count, board link, mobile link, hidden flag
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u8868',0,'http://dat.2chan."
				+ "net/img2/futaba.htm'," + "'http://dat.2chan.net/v.php?img2',0)");
		// These inserts name no columns, so values bind by the CHANN column order above; adding or
		// reordering a column there makes every insert here fail or put values in the wrong
		// column.
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u5b9f\u6cc1',0,'http://dec.2chan.net/"
				+ "18/futaba.htm','http://dec.2chan.net/v.php?18',0)");
		// HIDE 1 seeds this board hidden: getChanns(true) leaves it out, and it shows only when
		// the list is read unfiltered or after UpDateChannState sets it to 0.
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u88cfdec',0,'http://dec."
				+ "2chan.net/b/futaba.htm','http://dec.2chan.net/v.php?b',1)");
		// Titles are written as Java unicode escapes, which the compiler turns into characters
		// before SQLite sees the string; a title containing a single quote would end the SQL
		// literal early, and none here does.
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u88cfjun',0,'http://jun.2chan."
				+ "net/b/futaba.htm','http://jun.2chan.net/v.php?b',1)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u88cfmay',0,'http://may"
				+ ".2chan.net/b/futaba.htm','http://may.2chan.net/v.php?b',1)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u88cfimg',0,'http://img."
				+ "2chan.net/b/futaba.htm','http://img.2chan.net/v.php?b',1)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u88cfdat',0,'http://dat."
				+ "2chan.net/b/futaba.htm','http://dat.2chan.net/v.php?b',1)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143ID',0,'http://may."
					+ "2chan.net/id/futaba.htm','http://may.2chan.net/v.php?id',1)");
		// HIDE 0 marks a board that is listed by default, including in the filtered list.
		db.execSQL("INSERT INTO CHANN VALUES ('\u30b9\u30d4\u30b0\u30e9',0,'http://dat.2chan."
				+ "net/23/futaba.htm','http://dat.2chan.net/v.php?23',0)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u30cd\u30bf',0,'http://dat.2chan."
				+ "net/16/futaba.htm'," + "'http://dat.2chan.net/v.php?16',1)");	
		db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u696d\u754c',0,'http://dat.2chan."
						+ "net/43/futaba.htm','http://dat.2chan.net/v.php?43',0)");
		// The split string pieces are constants, so Java joins them at compile time; the varying
		// indentation of the continuation lines carries no meaning.
		db.execSQL("INSERT INTO CHANN VALUES ('\u91ce\u7403',0,'http://zip.2chan."
								+ "net/1/futaba.htm','http://zip.2chan.net/v.php?1',0)");		
		db.execSQL("INSERT INTO CHANN VALUES ('\u30b5\u30c3\u30ab\u30fc',0,'http://zip.2chan."
									+ "net/12/futaba.htm','http://zip.2chan.net/v.php?12',0)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u9ebb\u96c0',0,'http://may.2chan."
										+ "net/25/futaba.htm','http://may.2chan.net/v.php?25',0)");
	    	db.execSQL("INSERT INTO CHANN VALUES ('\u3046\u307e',0,'http://may.2chan."
												+ "net/26/futaba.htm','http://may.2chan.net/v.php?26',0)");
	    	db.execSQL("INSERT INTO CHANN VALUES ('\u306d\u3053',0,'http://may.2chan."
															+ "net/27/futaba.htm','http://may.2chan.net/v.php?27',0)");
	    	// Each MBLINK uses the same host as its LINK, with the board's path segment moved into
	    	// the query string, so the two columns must be kept in step when a board moves.
	    	db.execSQL("INSERT INTO CHANN VALUES ('\u3069\u3046\u3076\u3064',0,'http://dat.2chan."
																	+ "net/d/futaba.htm','http://dat.2chan.net/v.php?d',0)");
	    	db.execSQL("INSERT INTO CHANN VALUES ('\u3057\u3087\u304f\u3076\u3064',0,'http://zip.2chan."
																	+ "net/z/futaba.htm','http://zip.2chan.net/v.php?z',0)");
	    	db.execSQL("INSERT INTO CHANN VALUES ('\u866b',0,'http://dat.2chan."
																			+ "net/w/futaba.htm','http://dat.2chan.net/v.php?w',0)");
	    	db.execSQL("INSERT INTO CHANN VALUES ('\u30a2\u30af\u30a2',0,'http://dat.2chan."
																					+ "net/49/futaba.htm','http://dat.2chan.net/v.php?49',0)");
		// Every seed row starts with NUMFORTIME 0, so until boards are used getChanns sorts on
		// ties and the order among them is whatever SQLite returns.
		db.execSQL("INSERT INTO CHANN VALUES ('\u6599\u7406',0,'http://dat.2chan."
					+ "net/t/futaba.htm','http://dat.2chan.net/v.php?t',0)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u7518\u5473',0,'http://dat.2chan."
						+ "net/20/futaba.htm','http://dat.2chan.net/v.php?20',0)");
		db.execSQL("INSERT INTO CHANN VALUES ('\u30e9\u30fc\u30e1\u30f3',0,'http://dat.2chan."
										+ "net/21/futaba.htm','http://dat.2chan.net/v.php?21',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u306e\u308a\u3082\u306e',0,'http://dat.2chan."
										+ "net/e/futaba.htm','http://dat.2chan.net/v.php?e',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u8f2a',0,'http://dat.2chan."
										+ "net/j/futaba.htm','http://dat.2chan.net/v.php?j',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u81ea\u8ee2\u8eca',0,'http://nov.2chan."
										+ "net/37/futaba.htm','http://nov.2chan.net/v.php?37',0)");		
			db.execSQL("INSERT INTO CHANN VALUES ('\u30ab\u30e1\u30e9',0,'http://dat.2chan."
					+ "net/45/futaba.htm','http://dat.2chan.net/v.php?45',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u5bb6\u96fb',0,'http://dat.2chan."
					+ "net/48/futaba.htm','http://dat.2chan.net/v.php?48',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u9244\u9053',0,'http://dat.2chan."
					+ "net/r/futaba.htm','http://dat.2chan.net/v.php?r',0)");		
			// Because TITLE is the key, a later addtoChann call that lists one of these titles
			// finds it and skips it, keeping this row's MBLINK and HIDE values.
			db.execSQL("INSERT INTO CHANN VALUES ('\u30b2\u30fc\u30e0',0,'http://jun.2chan."
					+ "net/31/futaba.htm','http://jun.2chan.net/v.php?31',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u30cd\u30c8\u30b2',0,'http://nov.2chan."
					+ "net/28/futaba.htm','http://nov.2chan.net/v.php?28',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u30bd\u30b7\u30e3\u30b2',0,'http://dec.2chan."
					+ "net/56/futaba.htm','http://dec.2chan.net/v.php?56',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u30cd\u30c3\u30c8\u30ad\u30e3\u30e9',0,'http://dat.2chan."
					+ "net/10/futaba.htm','http://dat.2chan.net/v.php?10',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u306a\u308a\u304d\u308a',0,'http://nov.2chan."
					+ "net/34/futaba.htm','http://nov.2chan.net/v.php?34',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u81ea\u4f5c\u7d75',0,'http://zip.2chan."
					+ "net/11/futaba.htm','http://zip.2chan.net/v.php?11',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u81ea\u4f5c\u7d75\u88cf',0,'http://zip.2chan."
					+ "net/14/futaba.htm','http://zip.2chan.net/v.php?14',1)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u5973\u88c5',0,'http://zip.2chan."
					+ "net/32/futaba.htm','http://zip.2chan.net/v.php?32',1)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u3070\u3089',0,'http://zip.2chan."
					+ "net/15/futaba.htm','http://zip.2chan.net/v.php?15',1)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u3086\u308a',0,'http://zip.2chan."
					+ "net/7/futaba.htm','http://zip.2chan.net/v.php?7',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u3084\u304a\u3044',0,'http://zip.2chan."
					+ "net/8/futaba.htm','http://zip.2chan.net/v.php?8',1)");
			// HIDE 1 here as well; the hidden flag does not depend on the host, so boards on the
			// same host can differ in default visibility.
			db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u30b0\u30ed',0,'http://cgi.2chan."
					+ "net/o/futaba.htm','http://cgi.2chan.net/v.php?o',1)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u4e8c\u6b21\u5143\u30b0\u30ed\u88cf',0,'http://jun.2chan."
					+ "net/51/futaba.htm','http://jun.2chan.net/v.php?51',1)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u3048\u308d\u3052',0,'http://zip.2chan."
					+ "net/5/futaba.htm','http://zip.2chan.net/v.php?5',1)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u81ea\u4f5cPC',0,'http://zip.2chan."
					+ "net/3/futaba.htm','http://zip.2chan.net/v.php?3',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u7279\u64ae',0,'http://cgi.2chan."
					+ "net/g/futaba.htm','http://cgi.2chan.net/v.php?g',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u308d\u307c',0,'http://zip.2chan."
					+ "net/2/futaba.htm','http://zip.2chan.net/v.php?2',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u304a\u3082\u3061\u3083',0,'http://dat.2chan."
					+ "net/44/futaba.htm','http://dat.2chan.net/v.php?44',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u6a21\u578b',0,'http://dat.2chan."
					+ "net/v/futaba.htm','http://dat.2chan.net/v.php?v',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u6a21\u578b\u88cf',0,'http://dat.2chan."
					+ "net/y/futaba.htm','http://dat.2chan.net/v.php?y',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u30d5\u30a3\u30ae\u30e5\u30a2',0,'http://dat.2chan."
					+ "net/46/futaba.htm','http://dat.2chan.net/v.php?46',0)");		
			// Plain ASCII titles like this one need no escapes and match like any other TEXT key.
			db.execSQL("INSERT INTO CHANN VALUES ('3DCG',0,'http://dat.2chan."
					+ "net/x/futaba.htm','http://dat.2chan.net/v.php?x',1)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u653f\u6cbb',0,'http://nov.2chan."
					+ "net/35/futaba.htm','http://nov.2chan.net/v.php?35',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u7d4c\u6e08',0,'http://nov.2chan."
					+ "net/36/futaba.htm','http://nov.2chan.net/v.php?36',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u4e09\u6b21\u5b9f\u6cc1',0,'http://dec.2chan."
					+ "net/50/futaba.htm','http://dec.2chan.net/v.php?50',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u97d3\u56fd\u7d4c\u6e08',0,'http://dat.2chan."
					+ "net/38/futaba.htm','http://dat.2chan.net/v.php?38',0)");		
			db.execSQL("INSERT INTO CHANN VALUES ('\u8ecd',0,'http://cgi.2chan."
					+ "net/f/futaba.htm','http://cgi.2chan.net/v.php?f',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u8ecd\u88cf',0,'http://may.2chan."
					+ "net/39/futaba.htm','http://may.2chan.net/v.php?39',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u6570\u5b66',0,'http://cgi.2chan."
					+ "net/m/futaba.htm','http://cgi.2chan.net/v.php?m',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('flash',0,'http://cgi.2chan."
					+ "net/i/futaba.htm','http://cgi.2chan.net/v.php?i',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u58c1\u7d19',0,'http://cgi.2chan."
					+ "net/k/futaba.htm','http://cgi.2chan.net/v.php?k',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u58c1\u7d19\u4e8c',0,'http://dat.2chan."
					+ "net/l/futaba.htm','http://dat.2chan.net/v.php?l',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u6771\u65b9',0,'http://may.2chan."
					+ "net/40/futaba.htm','http://may.2chan.net/v.php?40',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u6771\u65b9\u88cf',0,'http://nov.2chan."
					+ "net/q/futaba.htm','http://nov.2chan.net/v.php?q',1)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u304a\u7d75\u304b\u304d',0,'http://zip.2chan."
					+ "net/p/futaba.htm','http://zip.2chan.net/v.php?p',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u843d\u66f8\u304d',0,'http://cgi.2chan."
					+ "net/u/futaba.htm','http://cgi.2chan.net/v.php?u',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u843d\u66f8\u304d\u88cf',0,'http://dat.2chan."
					+ "net/46/futaba.htm','http://dat.2chan.net/v.php?46',1)");		
			db.execSQL("INSERT INTO CHANN VALUES ('\u30cb\u30e5\u30fc\u30b9\u8868',0,'http://zip.2chan."
					+ "net/6/futaba.htm','http://zip.2chan.net/v.php?6',0)");	
			db.execSQL("INSERT INTO CHANN VALUES ('\u767a\u96fb',0,'http://dec.2chan."
					+ "net/52/futaba.htm','http://dec.2chan.net/v.php?52',0)");
			db.execSQL("INSERT INTO CHANN VALUES ('\u6771\u65e5\u672c\u5927\u9707\u707d',0,'http://dec.2chan."
					+ "net/46/futaba.htm','http://dec.2chan.net/v.php?46',0)");
			// Last seed row; when onCreate returns without an exception the framework commits the
			// transaction and records version 5, while any throw here rolls back every table and
			// row above.
			db.execSQL("INSERT INTO CHANN VALUES ('\u96d1\u8ac7',0,'http://img.2chan."
					+ "net/9/futaba.htm','http://img.2chan.net/v.php?9',0)");
}

	/**
	 * Called when an existing file holds a version lower than 5; with an empty body the stored
	 * tables and rows stay as they were, and the version is still raised to 5.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
