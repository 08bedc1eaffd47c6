package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * This ScrollView variant hands touch events over to the parent sliding panel
 * when it is at the top of its scroll area and the finger moves down.
 */
public class ScrollableScrollView extends ScrollView{

	/** The parent sliding up panel layout; its touch handling is enabled while this view ignores touches */
	private SlidingUpPanelLayout parentPanel = null;

	/**
	 * The reference position for deciding direction. It moves to the last turning point when the
	 * finger reverses.
	 */
	private float previousY;
	
	private float currentY;
		
	private boolean touchIgnored = false;
	
	
	public ScrollableScrollView(Context context, AttributeSet aSet) {
		super(context, aSet);
	}
	
	/**
	 * The sliding panel takes touches exactly while this view ignores them.
	 */
	private void setTouchIgnore(boolean ignore) {
		touchIgnored = ignore;
		parentPanel.setTouchEnabled(ignore);
	}
	
	public SlidingUpPanelLayout getParentScrollableView() {
		return parentPanel;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if (touchIgnored) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	
		
		// Without a panel this acts as a plain ScrollView.
		if (parentPanel == null) {
			return super.onTouchEvent(ev);
		}
		
		boolean handled = false;
		final int eventaction = ev.getActionMasked();
		final float ypos = ev.getY();
		handled = false;
		
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN :
			previousY = ypos;
			// Each gesture starts with this view owning the touches.
			setTouchIgnore(false);
			break;
		case MotionEvent.ACTION_MOVE :
			
			// direction changed between two moves
			if (
				(ypos > previousY && ypos < currentY)
				||
				(ypos < previousY && ypos > currentY)
			) {
				previousY = currentY; // "skip" a turn
			}
			
			currentY = ypos;
			final View view = this.getChildAt(getChildCount()-1);
			
			final boolean directionDown = (ypos > previousY);
			// The view is at the top when the scroll offset equals the last child's top.
			final boolean reachedTop = (getScrollY() == view.getTop());
			final boolean incrementCondition = directionDown && reachedTop;
			
			if (incrementCondition) {
				setTouchIgnore(true);
			} else {
				if (touchIgnored) {
					setTouchIgnore(false);
				}
			}
			
			break;
		case MotionEvent.ACTION_UP :
			// Between gestures the panel stays draggable until the next ACTION_DOWN.
			setTouchIgnore(true);
			break;
		case MotionEvent.ACTION_CANCEL :
			setTouchIgnore(true);
			break;					
		default:
			break;
		}
			
		// parents may intercept touches only while this view ignores them
		getParent().requestDisallowInterceptTouchEvent(!touchIgnored);
		
		// Ignored moves are not consumed, so they reach the panel.
		if (touchIgnored && eventaction == MotionEvent.ACTION_MOVE) {
			return false;
		} else {
			return super.onTouchEvent(ev) || handled;
		}
	}	
	
	/**
	 * Sets the sliding up panel whose touch handling is switched on and off by this view.
	 * @param parentScrollableView the sliding up panel
	 */
	public void setParentScrollableView(SlidingUpPanelLayout parentScrollableView) {
		this.parentPanel = parentScrollableView;
	}

}
