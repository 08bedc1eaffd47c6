/*
 * Stand-in for ChatKit's com.stfalcon.chatkit.commons.ImageLoader (the library is not served):
 * loads an image url into a message view.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
