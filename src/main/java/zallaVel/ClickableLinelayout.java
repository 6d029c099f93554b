/*
 * Swaps the background on touch: pressedColor from the first finger down until the gesture ends
 * with up or cancel, normalColor otherwise, while clicks still go through the normal View touch
 * handling.
 */
package zallaVel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A clickable LinearLayout tile whose background is one colour, and another while it is pressed.
 */
public class ClickableLinelayout extends LinearLayout {
    private final int normalColor;
    private final int pressedColor;

    public ClickableLinelayout(Context context, int normalColor, int pressedColor) {
        super(context);
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        setBackgroundColor(normalColor);
        // Being clickable makes the base onTouchEvent consume ACTION_DOWN, so the later ACTION_UP
        // or ACTION_CANCEL that restores normalColor is delivered here.
        setClickable(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(pressedColor);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(normalColor);
                break;
            default:
                break;
        }
        // The base result is passed on unchanged, so click listeners still fire after the colour
        // change.
        return super.onTouchEvent(event);
    }
}
