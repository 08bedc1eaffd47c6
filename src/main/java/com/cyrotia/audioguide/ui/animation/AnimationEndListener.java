package com.cyrotia.audioguide.ui.animation;

import android.view.animation.Animation;

/* Base listener for callers that only need to handle onAnimationEnd */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    /**
     * onAnimationEnd stays abstract, so every subclass must still supply it.
     */
    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
