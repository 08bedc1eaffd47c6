/*
 * Shows a direction arrow inside an inflated hotels layout, or hides the whole panel. setState
 * records the direction and picks the matching drawable. It only works after the non-edit-mode
 * constructor has found the arrow image; before that, or in the layout editor, calls are ignored.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.ArrowView;

public class ArrowPanel extends RelativeLayout implements ArrowView {

    /**
     * The enum comes from the other ArrowPanel class. The panel starts out hidden until setState
     * is called.
     */
    private com.cyrotia.audioguide.ui.components.ArrowPanel.ArrowDirection state = com.cyrotia.audioguide.ui.components.ArrowPanel.ArrowDirection.hidden;

    private ImageView arrowImage;

    public ArrowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the arrow image becomes a child of the panel.
        inflater.inflate(R.layout.arrow_panel_hotels, this);

        // In the layout editor the arrow image is never looked up, so arrowImage stays null and
        // setState does nothing.
        if (isInEditMode()) {
            return;
        }

        arrowImage = (ImageView) findViewById(R.id.arrow_image);

    }

    private void setVisibile(boolean visible) {
        // Only VISIBLE and GONE count as already settled. A panel that is currently INVISIBLE
        // always gets its visibility set again.
        if (visible && getVisibility() == View.VISIBLE ||
                !visible && getVisibility() == View.GONE) {
            return;
        }
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public MarginLayoutParams getLayoutParams() {
        // This assumes the parent hands out MarginLayoutParams; any other params type fails the
        // cast with ClassCastException.
        return (MarginLayoutParams) super.getLayoutParams();
    }

    @Override
    public com.cyrotia.audioguide.ui.components.ArrowPanel.ArrowDirection getState() {
        return state;
    }

    @Override
    public void setState(com.cyrotia.audioguide.ui.components.ArrowPanel.ArrowDirection state) {
        // Without the image the new state is not even stored, so getState keeps returning the old
        // direction.
        if (null == arrowImage) {
            return;
        }
        this.state = state;
        // The panel is shown first and then hidden again only in the hidden case, so every other
        // direction ends up visible.
        setVisibile(true);
        // Any direction without its own case below keeps ic_arrow_forward. The hidden case also
        // sets this image, even though the panel is hidden.
        int imageResource = R.drawable.ic_arrow_forward;
        switch (this.state) {
            case hidden:
                setVisibile(false);
                break;
            case back:
                imageResource = R.drawable.ic_arrow_back;
                break;
            case right:
                imageResource = R.drawable.ic_arrow_right;
                break;
            case slight_right:
                imageResource = R.drawable.ic_arrow_slight_right;
                break;
            case hard_right:
                imageResource = R.drawable.ic_arrow_hard_right;
                break;
            case left:
                imageResource = R.drawable.ic_arrow_left;
                break;
            case slight_left:
                imageResource = R.drawable.ic_arrow_slight_left;
                break;
            case hard_left:
                imageResource = R.drawable.ic_arrow_hard_left;
                break;
            default:
                break;
        }
        arrowImage.setImageResource(imageResource);
    }
}
