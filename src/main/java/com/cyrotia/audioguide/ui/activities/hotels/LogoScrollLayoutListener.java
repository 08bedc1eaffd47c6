/*
 * Scrolls a horizontal logo strip across the full width of its image once that image has been
 * measured. The listener ignores layout passes while the width is still 0, then unregisters itself
 * so the animation starts only once. It then stops any running animation and drives scrollX
 * linearly to the width. The duration is scaleForDensity(width)·2/10, truncated to whole seconds
 * before multiplying by 1000, so 123 gives 24 s.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

final class LogoScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private void animateScroll(int maxScrollX, final ImageView imageView, final HorizontalScrollView horizontalScrollView)
	{
		HotelInfoStartPageActivity.stopScrollAnimation(this.activity);
		long animationDuration = (long)(HotelInfoStartPageActivity.scaleForDensity(maxScrollX, imageView.getContext()) * 2.0F / 10.0f) * 1000L;
		activity.scrollAnimator = ObjectAnimator.ofInt(horizontalScrollView, "scrollX", new int[] { maxScrollX });
		activity.scrollAnimator.setInterpolator(new LinearInterpolator());
		activity.scrollAnimator.setDuration(animationDuration);
		activity.scrollAnimator.start();
	}

	@Override
	public final void onGlobalLayout()
	{
		final int maxScrollX = this.imageView.getMeasuredWidth();
		if (maxScrollX > 0)
		{
			this.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			final Activity activity = (Activity)this.imageView.getContext();
			activity.runOnUiThread(() -> animateScroll(maxScrollX, imageView, scrollView));
		}
	}

	LogoScrollLayoutListener(HotelInfoStartPageActivity activity, ImageView imageView, HorizontalScrollView scrollView)
	{
		super();
		this.activity = activity;
		this.imageView = imageView;
		this.scrollView = scrollView;
	}

	final ImageView imageView;
	final HotelInfoStartPageActivity activity;
	final HorizontalScrollView scrollView;
}
