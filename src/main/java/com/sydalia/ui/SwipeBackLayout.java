/*
 * Moves an activity's content into this frame so that a swipe to the right starting at the left
 * edge drags the page and can finish the activity. attachToActivity must run first to reparent the
 * decor view's child. onInterceptTouchEvent takes over the gesture once the finger has moved more
 * than 10 px right. onTouchEvent then shifts the content by that distance. On release it calls
 * finish on the constructor's activity, not on attachToActivity's.
 */
package com.sydalia.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that a swipe to the right from the left edge slides the page away
 * and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    Activity activity;
    float downX;
    boolean dragging;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Moves the decor view's content into this layout. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup content = (ViewGroup) decor.getChildAt(0);
        // The content must leave the decor view before addView, since a view has only one parent.
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Only a press in the left tenth can start a swipe: below 108 px on a 1080 px width.
            dragging = downX < getWidth() / 10f;
        }
        return dragging && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - downX > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return false;
        // Clamped at 0, so dragging back left stops the page at its resting place.
        float dx = Math.max(0, ev.getX() - downX);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            getChildAt(0).setTranslationX(dx);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // On a 1080 px width, a release past 360 px finishes the activity; a shorter one
            // springs the page back.
            if (dx > getWidth() / 3f) activity.finish();
            else getChildAt(0).setTranslationX(0);
        }
        return true;
    }
}
