/*
 * Adds teardown to the ad banner activity: on destroy it walks the content view tree, detaches
 * each drawable's callback and removes child views. On create it also enables loading vector
 * drawables from resources.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Adds recycling of images and their views
 */
public class ViewRecyclingActivity extends AdBannerActivity {
	/**
	 * Clearing the callback stops the drawable from keeping a reference to the view it was
	 * attached to.
	 */
	private static void recycleDrawable(Drawable drawable) {
    	if (drawable != null){
    		drawable.setCallback(null);
    	}
	}
	
	protected void recycleViewTree(View view){
		if(view == null) return;
		if(view.getBackground()!=null){
			recycleDrawable(view.getBackground());
		}
		if(view instanceof ImageView && view !=null){
			if(((ImageView) view).getDrawable()!=null){
				recycleDrawable(((ImageView) view).getDrawable());
			}
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
		// children are visited before their parent empties itself.
		if(view instanceof ViewGroup &&  !(view instanceof AdapterView)){
	        for (int i= 0; i<((ViewGroup)view).getChildCount() ; i++){
	        	recycleViewTree(((ViewGroup)view).getChildAt(i));
	        }
	        ((ViewGroup)view).removeAllViews();//release its children
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The first child of android.R.id.content is the root of the layout set by setContentView,
		// and teardown starts there.
		recycleViewTree((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	}
}
