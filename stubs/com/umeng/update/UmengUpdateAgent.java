/*
 * Stand-in for the Umeng update service, which can't be reached here. Its check finds no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("umeng", "update: no update");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}
}
