/*
 * Wraps one float ValueAnimator that runs from 0 to 1, or from 1 to 0 when reversed. Duration,
 * interpolator and update listeners are passed straight to the animator as they are set. The end
 * listener is attached only when getAnimator is called, so endListener must be assigned before
 * that call.
 */
package com.cyrotia.audioguide.ui.components.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Builds float value animators running from 0 to 1, or from 1 to 0 when reversed.
 */
final class ValueAnimatorBuilder {

    final ValueAnimator animator;
    OnEndListener endListener;

    protected ValueAnimatorBuilder() {
        this(false);
    }

    protected ValueAnimatorBuilder(boolean reverse) {
        animator = reverse ? ValueAnimator.ofFloat(1, 0) : ValueAnimator.ofFloat(0, 1);
    }

    /**
     * Each call adds another end wrapper while endListener is set. Calling this twice makes onEnd
     * run twice per animation end.
     */
    public final ValueAnimator getAnimator() {
        if (endListener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    endListener.onEnd();
                }
            });
        }
        return animator;
    }

    public final ValueAnimatorBuilder setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public final ValueAnimatorBuilder setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public final ValueAnimatorBuilder addUpdateListener(final OnUpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // The cast to Float holds because the animator is always built with ofFloat.
                listener.onUpdate((Float) animation.getAnimatedValue());
            }
        });
        return this;
    }

    interface OnUpdateListener {
        void onUpdate(float value);
    }

    interface OnEndListener {
        void onEnd();
    }

}
