/*
 * A RelativeLayout that inflates the arrow panel layout into itself and shows a single arrow image
 * for the current direction. setState records the direction, picks that direction's drawable and
 * toggles the panel between VISIBLE and GONE, hiding it for hidden. In the layout editor the image
 * is never looked up, so setState does nothing there.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.nidwalden.R;

public class ArrowPanel extends RelativeLayout implements ArrowView {

    /**
     * The state starts as hidden, but the panel's visibility is not touched until the first
     * setState call.
     */
    private ArrowDirection state = ArrowDirection.hidden;
    private ImageView arrowImage;

    public ArrowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arrow_panel, this);

        if (isInEditMode()) {
            return;
        }

        arrowImage = (ImageView)findViewById(R.id.arrow_image);
    }

    /**
     * Skips setVisibility when the panel already matches. An INVISIBLE panel asked to hide is set
     * to GONE.
     */
    private void setVisibile(boolean visible) {
        if ( visible && getVisibility() == View.VISIBLE  || !visible && getVisibility() == View.GONE )
            return;

        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public MarginLayoutParams getLayoutParams() {
        // The cast assumes the parent supplied margin-capable layout parameters.
        return (MarginLayoutParams)super.getLayoutParams();
    }

    @Override
    public ArrowDirection getState() {
        return state;
    }

    @Override
    public void setState(ArrowDirection state) {
        // Before the image is found, as in edit mode, the call is ignored and the state is not
        // recorded.
        if (arrowImage == null)
            return;

        this.state = state;

        // in every case except state:hidden we switch the visibility on here. For state:hidden
        // we switch it off explicitly in the switch below
        setVisibile(true);

        // Forward is the default drawable. It is also applied for hidden, which only changes
        // visibility.
        int resId = R.drawable.ic_arrow_forward;
        switch (state) {
            case hidden: setVisibile(false); break;
            case forward: break;
            case back: resId = R.drawable.ic_arrow_back; break;
            case right: resId = R.drawable.ic_arrow_right; break;
            case slight_right: resId = R.drawable.ic_arrow_slight_right; break;
            case hard_right: resId = R.drawable.ic_arrow_hard_right; break;
            case left: resId = R.drawable.ic_arrow_left; break;
            case slight_left: resId = R.drawable.ic_arrow_slight_left; break;
            case hard_left: resId = R.drawable.ic_arrow_hard_left; break;
            default: break;
        }
        arrowImage.setImageResource(resId);
    }

    // Direction shown by the arrow; each value except hidden selects its own drawable
    public enum ArrowDirection {
        hidden,
        forward,
        back,
        right,
        slight_right,
        hard_right,
        left,
        slight_left,
        hard_left
    }
}
