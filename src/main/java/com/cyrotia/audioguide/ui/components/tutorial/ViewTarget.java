package com.cyrotia.audioguide.ui.components.tutorial;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

/**
 * Represents a view to focus the sequence on
 */
final class ViewTarget extends TooltipBuilder {

    final View view;
    int offsetX = 0;
    int offsetY = 0;

    ViewTarget(View view, CharSequence title, CharSequence text, int offsetX, int offsetY) {
        super(title, text);

        if (view == null) {
            throw new IllegalArgumentException("Given null view to target");
        }

        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Waits for the layout to complete and populate the {@link #bounds} with the final
     * coordinates of the view.
     */
    @Override
    public final void whenLaidOut(final Runnable action) {
        final View view = this.view;

        final Runnable layoutRunnable = new Runnable() {
            @Override
            public final void run() {
                // Extract the screen location for this view target
                int[] location = new int[2];
                // Bounds are screen coordinates shifted by the offsets. A 50x40 view at (100, 200)
                // with offset (10, -5) gives Rect(110, 195, 160, 235).
                ViewTarget.this.view.getLocationOnScreen(location);

                // Create a rectangle from it
                bounds = new Rect(
                        location[0] + offsetX, location[1] + offsetY,
                        location[0] + ViewTarget.this.view.getWidth() + offsetX,
                        location[1] + ViewTarget.this.view.getHeight() + offsetY
                );

                // Notify waiter
                action.run();
            }
        };

        // Measure at once only when the view is laid out and the view has a non-zero width and height.
        // A zero-sized view waits for the next layout pass.
        if (ViewCompat.isLaidOut(view) && view.getWidth() > 0 && view.getHeight() > 0) {
            // View already has layout - extract coordinates immediately
            layoutRunnable.run();
            return;
        }

        // Else wait for the layout to finish first
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Remove this listener as we only need it once
                ViewTreeObserver observer = viewTreeObserver.isAlive() ? viewTreeObserver : view.getViewTreeObserver();
                // The captured observer may have died since registration, and removing from a dead
                // observer throws, so the view's current observer is used instead.
                ViewRemover.removeLayoutListener(observer, this);

                // Populate the rectangle now the layout is done
                layoutRunnable.run();
            }
        });
    }

}
