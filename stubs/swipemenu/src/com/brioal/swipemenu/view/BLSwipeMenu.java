package com.brioal.swipemenu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stands in for the outside swipe-menu widget (com.brioal.swipemenu, which no registry serves),
 * with the members the app calls. Its first child is the menu, its second the content on top: a
 * swipe to the right slides the content aside by the menu offset and shows the menu, a swipe to
 * the left or c() slides it back.
 */
public class BLSwipeMenu extends FrameLayout {

    private int menuOffset;
    private boolean open;
    private float downX;
    private final int touchSlop;

    public BLSwipeMenu(Context context) {
        this(context, null);
    }

    public BLSwipeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the menu shows. */
    public boolean a() {
        return open;
    }

    /** Hides the menu. */
    public void c() {
        setOpen(false);
    }

    /** Takes the activity's colour resource colorRes as the menu's background. */
    public void a(Activity activity, int colorRes) {
        getChildAt(0).setBackgroundColor(activity.getResources().getColor(colorRes));
    }

    /** How far, in pixels, the content slides aside when the menu shows. */
    public void setMenuOffset(int offset) {
        menuOffset = offset;
    }

    /** The library's animation style: this stand-in slides in one style only, so it keeps none. */
    public void setStyleCode(int code) {
    }

    private void setOpen(boolean show) {
        open = show;
        View content = getChildAt(1);
        if (content != null) content.setTranslationX(show ? menuOffset : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        float dx = ev.getX() - downX;
        return open ? dx < -touchSlop : dx > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) setOpen(dx > 0);
        }
        return action != MotionEvent.ACTION_CANCEL;
    }
}
