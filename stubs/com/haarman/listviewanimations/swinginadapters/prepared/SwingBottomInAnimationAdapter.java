/*
 * Stand-in for the old package name of the served ListViewAnimations adapter: a thin subclass of
 * com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter.
 */
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.BaseAdapter;

public class SwingBottomInAnimationAdapter extends
		com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}
}
