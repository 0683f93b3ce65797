package tv.avfun.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a view from no height to its full height (type 0) or closes it (type 1).
 */
public class ExpandCollapseAnimation extends Animation {

	private View mAnimatedView;
	private int mEndHeight;
	private int mType;

	/**
	 * Type 0 makes the view VISIBLE at once with no height, since its caller only sets the
	 * animation on a GONE view; type 1 leaves the view GONE at its end.
	 */
	public ExpandCollapseAnimation(View view, int duration, int type) {
		setDuration(duration);
		mAnimatedView = view;
		mType = type;
		View parent = (View) view.getParent();
		int width = parent == null ? 0 : parent.getWidth();
		view.measure(View.MeasureSpec.makeMeasureSpec(width,
				width == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mEndHeight = view.getMeasuredHeight();
		if (type == 0) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		ViewGroup.LayoutParams params = mAnimatedView.getLayoutParams();
		int height = (int) (mEndHeight * interpolatedTime);
		if (interpolatedTime < 1.0f) {
			params.height = mType == 0 ? height : mEndHeight - height;
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (mType == 1) {
				mAnimatedView.setVisibility(View.GONE);
			}
		}
		mAnimatedView.requestLayout();
	}
}
