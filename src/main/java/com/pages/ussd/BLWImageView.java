/*
 * ImageView that tints its drawable with one colour while pressed and another colour, or none,
 * when released. The setters store ARGB ints as decimal strings. dispatchSetPressed parses them
 * back each time the pressed state changes.
 */
package com.pages.ussd;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BLWImageView extends ImageView {
    /**
     * Colour matrix that halves red, green and blue and keeps alpha.
     */
    final ColorMatrix dimMatrix = new ColorMatrix(
            new float[]{
                    0.5f, 0, 0, 0, 0,
                    0, 0.5f, 0, 0, 0,
                    0, 0, 0.5f, 0, 0,
                    0, 0, 0, 1, 0
            });
    private String normalColor = null;
    private String pressedColor = null;

    public BLWImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BLWImageView(Context context) {
        super(context);
    }

    public BLWImageView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public void setColorById(int colorId) {
        normalColor = "" + getContext().getResources().getColor(colorId);
    }

    public void setColorPressedById(int colorId) {
        pressedColor = String.valueOf(getContext().getResources().getColor(colorId));
    }
    
    /**
     * Takes a raw ARGB value. -2 clears the pressed colour, so 0xFFFFFFFE cannot be set this way.
     */
    public void setColorPress(int colorId) {
    	if( -2 == colorId )
    		pressedColor = null;
    	else
    		pressedColor = String.valueOf(colorId);
    }
    
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);

        if (getDrawable() == null)
            return;

        // SRC_IN paints the colour through the drawable's alpha, which keeps its shape. When
        // pressed with no pressed colour, the current filter stays. When released with no normal
        // colour, the filter is removed.
        if (pressed) {
            if (pressedColor != null)
                getDrawable().setColorFilter(new PorterDuffColorFilter(Integer.valueOf(pressedColor), PorterDuff.Mode.SRC_IN));
        } else {
            if (normalColor != null)
                getDrawable().setColorFilter(new PorterDuffColorFilter(Integer.valueOf(normalColor), PorterDuff.Mode.SRC_IN));
            else
                getDrawable().setColorFilter(null);
        }
    }
}
