/*
 * Left sliding-menu panel that inflates slidleft_layout and passes the id of a tapped view to a
 * listener set by the host; only the favorite row is wired to it.
 */
package org.welrotec.chan2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SlidLeftFragment extends Fragment implements View.OnClickListener {
	private View mView;
	/**
	 * Set by the host through setFragmentItemClickListener; while it is null, taps are ignored.
	 */
	SlidLeftFragmentClickListener mclickListener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.slidleft_layout, null);
		return mView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run by this point, so mView holds the inflated layout.
		final LinearLayout favorite = (LinearLayout) mView
				.findViewById(R.id.slidleft_favorite);
		favorite.setOnClickListener(this);
	}

	public void setFragmentItemClickListener(
			final SlidLeftFragmentClickListener clickListener) {
		mclickListener = clickListener;
	}

	@Override
	public void onClick(final View v) {
		if (mclickListener != null) {
			mclickListener.ItemClick(v.getId());
		}

	}

	public interface SlidLeftFragmentClickListener {
		public void ItemClick(int itemID);
	}

}
