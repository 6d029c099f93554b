/*
 * Horizontal slide-out menu: the first child is laid out just off the left edge, the second fills
 * the view, and the whole layout scrolls between scrollX -menuWidth (menu open) and 0 (closed).
 * onInterceptTouchEvent decides whether a gesture belongs to the menu, and onTouchEvent then drags
 * the scroll position. On release, closeMenu or openMenu animates to the nearer end through the
 * Scroller, which computeScroll steps on each frame. state records which end was chosen last and
 * controls which drags are intercepted.
 */
package com.pages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pages.log.Logger;

public class SlideMenu extends FrameLayout {
    private Scroller scroller;
    /**
     * 0 means closed and 1 means open; it is set when an animation starts, not when it finishes.
     */
    private int state =0;
    private boolean canSlide = false;
    /**
     * Taken from the first child's layout width, so that child needs a fixed pixel width;
     * MATCH_PARENT or WRAP_CONTENT are negative constants.
     */
    private int menuWidth;
    private int downX;
    private View leftView;
    private View rightView;
    private int downY;

    public SlideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SlideMenu(Context context) {
        super(context);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires at least two children: the first is the menu and the second is the content.
        leftView = getChildAt(0);
        rightView = getChildAt(1);
        menuWidth = leftView.getLayoutParams().width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canSlide = false;
                downX = (int) event.getX();
                downY = (int) event.getY();
                Logger.info("downX---------"+downX);
                Logger.info("downY---------"+downY);
                // While closed, only a touch that starts within 120px of the left edge may open
                // the menu; while open, a touch anywhere may close it.
                if(state == 0){
                    if(downX<120){
                        canSlide = true;
                    }
                }else if(state == 1){
                    canSlide = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                Logger.info("isCanSlide---------"+canSlide);
                int dy = (int) (event.getY() - downY);
                // Once more than 7px of vertical travel is seen, canSlide stays false for the rest
                // of the gesture, because only ACTION_DOWN sets it again.
                if(Math.abs(dy)>7){//距离过大，判定当前为竖向滑动
                    canSlide = false;
                }
                if (canSlide) {
                    int dx = (int) (event.getX() - downX);
                    // Intercepts a rightward drag of at least 8px when not open, or a leftward one
                    // of at least 8px when not closed; returning true sends the rest of the
                    // gesture to onTouchEvent.
                    if(state != 1 && dx >= 8){
                        return true;
                    }else if(state != 0 && dx <= -8){
                        return true;
                    }

                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 布局，摆放左右两个子view
        leftView.layout(-menuWidth, 0, 0, bottom - top);
        rightView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int dx = moveX - downX;
                // The scroll moves against the finger: dragging right by 30 from scrollX 0 gives
                // toX -30, revealing 30px of menu, and the result is clamped to [-menuWidth, 0].
                int toX = getScrollX() - dx;
                if (toX < -menuWidth) {
                    toX = -menuWidth;
                }
                if (toX > 0) { // 1.非法值判断
                    toX = 0;
                }
                scrollTo(toX, 0); // 2.移动
                // Moving downX on each event makes dx the change since the last event rather than
                // since the down.
                downX = moveX;
                break;
            case MotionEvent.ACTION_UP:
                // 3. 根据当前位置，判断打开或者关闭
                int scrollX = getScrollX();
                // The halfway point decides the result: with menuWidth 300, scrollX -100 closes
                // the menu and -200 opens it.
                if (scrollX > -menuWidth / 2) {
                    closeMenu();
                } else {
                    openMenu();
                }
                break;
        }
        // Consumes every event so the whole gesture stays with this view.
        return true;
    }

    // 驱动Scroller的平滑滚动
    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation is done, which ends the invalidate
        // cycle.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    /**
     * 关闭菜单
     */
    private void closeMenu() {
        state = 0;
        // Scrolls from the current position back to 0 over 400ms; the invalidate drives
        // computeScroll.
        scroller.startScroll(getScrollX(), 0, 0 - getScrollX(), 0, 400);
        invalidate(); // 重新绘制
    }

    /**
     * 打开菜单
     */
    private void openMenu() {
        state = 1;
        scroller.startScroll(getScrollX(), 0, -menuWidth - getScrollX(), 0, 400);
        invalidate(); // 重新绘制
    }
}
