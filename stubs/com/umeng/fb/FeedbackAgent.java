/*
 * Stand-in for the Umeng feedback service, which can't be reached here. It sends nothing and only
 * logs each call under the tag "umeng".
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
		Log.i("umeng", "feedback sync");
	}

	public void startFeedbackActivity() {
		Log.i("umeng", "feedback start");
	}
}
