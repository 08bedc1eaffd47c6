package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyrotia.audioguide.ui.activities.LinkHandlerActivity;

/**
 * Movement method for texts with links: a tapped web link opens through the screen's
 * LinkHandlerActivity.openUrl (in-app browser or external viewer); other links and other
 * screens keep the default handling.
 */
public final class LinkMovementHelper extends LinkMovementMethod {

    private final Context context;

    private LinkMovementHelper(Context context) {
        this.context = context;
    }

    public static MovementMethod getInstance(Context context) {
        return new LinkMovementHelper(context);
    }

    public static MovementMethod createMovementMethod(Context context) {
        return getInstance(context);
    }

    public static MovementMethod getMovementMethod(Context context) {
        return getInstance(context);
    }

    public static MovementMethod create(Context context) {
        return getInstance(context);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && context instanceof LinkHandlerActivity) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                String url = links[0].getURL();
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
                    ((LinkHandlerActivity) context).openUrl(url);
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
