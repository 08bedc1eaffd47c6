/*
 * Draws its bitmap cropped into a circle inside a view measured from the width spec alone. Flags
 * come from app-namespace XML attributes, two of them also settable in code. For a country flag,
 * onDraw crops the bitmap to a centered square, scales it to the density-scaled flagDiameter,
 * masks it to a circle and draws it at the top-left; otherwise CircleBitmaps.toCircle rounds it,
 * optionally over a black shadow circle, and it is drawn centered. If building the round bitmap
 * throws, the original bitmap is drawn centered instead.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView{
    
	/**
	 * edgeCut and usePadding are passed to CircleBitmaps.toCircle; usePadding also shifts the
	 * shadow circle.
	 */
	private boolean edgeCut = true;
	private boolean usePadding = false;
	private boolean dropShadow = false;
	/**
	 * When set, onDraw takes the flag path and ignores dropShadow.
	 */
	private boolean countryFlag = false;
	/**
	 * In dp; onDraw multiplies it by display density, so 40 at density 2.0 gives an 80 px circle.
	 */
	private int flagDiameter = 0;


    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Each attribute is read by name from the app namespace; an absent one keeps the default
        // given here.
        this.edgeCut = 
    		attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "edge_cut", true);
        this.usePadding =
        		attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "usePadding", false);
        this.dropShadow =
        		attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "dropShadow", false);        
        this.countryFlag =
        		attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "countryFlag", false);        
        this.flagDiameter =
        		attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "flagDiameter", 0);
    }

    // The width spec is used for both dimensions, which makes the view square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // load the bitmap
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return; // nothing to do!
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return; // nothing to do!
        }

        // Only bitmap drawables are drawn; any other drawable leaves the view blank.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap b = ((BitmapDrawable) drawable).getBitmap();

        if (null != canvas) {
            if (null != b) {

                // circle diameter
                int diameter = (int) (canvas.getWidth() * 0.95f);
                
                if (countryFlag) {
                    final float scale = getResources().getDisplayMetrics().density;

                    diameter = (int)((float)flagDiameter * scale);
                }
                
                Bitmap roundBitmap = null;

                try {
                	if (countryFlag) {
                		Bitmap bmpScaled = null;
                		
                		// Bitmaps not already diameter-square are cropped to a centered square and
                		// scaled. If both sides are short the whole bitmap is stretched; if only
                		// one side is short, a square of that side is cut from the middle of the
                		// other; otherwise a square one pixel under the short side. E.g. 100x60
                		// with diameter 80: the 60x60 square at x=20 is scaled to 80x80.
                		if ((b.getWidth() != diameter) || (b.getHeight() != diameter)) {
                			Bitmap b1 = null;
                			int w = b.getWidth();
                			int h = b.getHeight();
                			if (diameter > w && diameter > h) {
                				bmpScaled = Bitmap.createScaledBitmap(b, diameter, diameter, false);
                				b1 = null;
                			}
                			else {
                    	        if (diameter > w) {
                    	        	b1 = Bitmap.createBitmap(b, 0, h / 2 - w / 2, w, w);
                    	        } else if (diameter > h) {
                    	        	b1 = Bitmap.createBitmap(b, w / 2 - h / 2, 0, h, h);
                    	        } else {
                    	            int min = Math.min(w, h) - 1;
                    	            b1 = Bitmap.createBitmap(b, w / 2 - min / 2, h / 2 - min / 2, min, min);
                    	        }
                    	        
                    	        bmpScaled = Bitmap.createScaledBitmap(b1, diameter, diameter, false);
                			}
                	        
                	        // b1 is a temporary crop, recycled once scaled; it stays null in the
                	        // stretch branch.
                	        if (b1 != null)
                	        	b1.recycle();
                		}
                		else
                			bmpScaled = b.copy(b.getConfig(), true);
                		
                		
                		roundBitmap = Bitmap.createBitmap(bmpScaled.getWidth(), bmpScaled.getHeight(), Bitmap.Config.ARGB_8888);
                	    Canvas canvas2 = new Canvas(roundBitmap);
                	    Paint paint = new Paint();
                	    Rect rect = new Rect(0, 0, bmpScaled.getWidth(), bmpScaled.getHeight());
                	 
                	    paint.setAntiAlias(true);
                	    paint.setFilterBitmap(true);
                	    paint.setDither(true);
                	    canvas2.drawARGB(0, 0, 0, 0);
                	    paint.setColor(Color.parseColor("#BAB399"));
                	    // The circle is painted opaque first; SRC_IN then keeps bitmap pixels only
                	    // inside it, leaving the corners transparent.
                	    canvas2.drawCircle(bmpScaled.getWidth()/ 2, bmpScaled.getHeight() / 2,
                	                      bmpScaled.getWidth()/ 2, paint);

                	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                	    canvas2.drawBitmap(bmpScaled, rect, rect, paint);
                	    
                	    bmpScaled.recycle();
                	}
                    else if (!this.dropShadow) {
                		roundBitmap = CircleBitmaps.toCircle(b, diameter, this.edgeCut, this.usePadding);
                    }
                	else {
                		// draw a shadow circle and put the rounded bitmap on top of it
                		if (b != null) {
                			// The shadow bitmap is 10 px larger than the circle, leaving room for
                			// the 3 px shadow offset and 2 px blur.
                			int shadowSize = diameter + 10;
                			Bitmap shadow = Bitmap.createBitmap(shadowSize, shadowSize, Bitmap.Config.ARGB_8888);
                			Canvas shadowCanvas = new Canvas(shadow);
                			shadowCanvas.drawARGB(0, 0, 0, 0);
                			Paint shadowPaint = new Paint();
                			shadowPaint.setAntiAlias(true);
                			shadowPaint.setFilterBitmap(true);
                			shadowPaint.setDither(true);
                			shadowPaint.setColor(Color.BLACK);
                			shadowPaint.setShadowLayer(2.0f, 3.0f, 3.0f, Color.BLACK);
                			// With padding the shadow circle is nudged 0.7 px right and down and
                			// grown by 0.1 px.
                			if (this.usePadding) {
                				shadowCanvas.drawCircle(diameter / 2 + 0.7f, diameter / 2 + 0.7f, diameter / 2 + 0.1f, shadowPaint);
                			} else {
                				shadowCanvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, shadowPaint);
                			}
                			Bitmap rounded = CircleBitmaps.toCircle(b, diameter, this.edgeCut, this.usePadding);
                			roundBitmap = Bitmap.createBitmap(shadow.getWidth(), shadow.getHeight(), Bitmap.Config.ARGB_8888);
                			Canvas combinedCanvas = new Canvas(roundBitmap);
                			Paint combinedPaint = new Paint();
                			combinedCanvas.drawBitmap(shadow, 0.0f, 0.0f, combinedPaint);
                			// Both bitmaps share the top-left origin, so the shadow shows at the
                			// lower right of the rounded image.
                			combinedCanvas.drawBitmap(rounded, 0.0f, 0.0f, combinedPaint);
                		} else {
                			roundBitmap = null;
                		}
                	}                		
                	
                } catch (Throwable t) {
                    // Catching Throwable also covers OutOfMemoryError from the bitmap allocations
                    // above.
                    roundBitmap = null; // fall back to the original bitmap
                }

                // Centering offsets are half the spare space: a 200x200 canvas with diameter 190
                // draws at (5, 5).
                if (null != roundBitmap) {
                    
                    if (countryFlag) {
                    	// draw the flag
                    	canvas.drawBitmap(roundBitmap, 0, 0, null);
                    }
                    else {
                    	// draw the rounded bitmap centered
                    	canvas.drawBitmap(roundBitmap, (canvas.getWidth() / 2) - (diameter / 2),
                    			(canvas.getHeight() / 2) - (diameter / 2), null);
                    }
                    
                    // Recycled right after drawing, so each onDraw call builds it again.
                    roundBitmap.recycle();
                	
                } else {
                	canvas.drawBitmap(b, (canvas.getWidth() / 2) - (diameter / 2),
                			(canvas.getHeight() / 2) - (diameter / 2), null);	
                }
            }
        }
    }

    /**
     * Takes effect on the next draw; the setter does not invalidate the view.
     */
    public void setEdgeCut(boolean edgeCut) {
		this.edgeCut = edgeCut;
	}

	/**
	 * Also applies only from the next draw.
	 */
	public void setDropShadow(boolean dropShadow) {
		this.dropShadow = dropShadow;
	}
}
