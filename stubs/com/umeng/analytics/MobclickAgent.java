/*
 * Stand-in for the Umeng analytics service, which can't be reached here. It sends nothing and
 * only logs each call under the tag "umeng".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onError(Context context) {
		Log.i("umeng", "onError");
	}

	public static void onResume(Context context) {
		Log.i("umeng", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("umeng", "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		Log.i("umeng", "onEvent " + event);
	}
}
