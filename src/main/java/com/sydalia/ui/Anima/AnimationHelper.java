package com.sydalia.ui.Anima;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides views with a short animation of ms milliseconds, starting after delay ms. The
 * "in" forms make the view visible first; the "out" forms leave it GONE at the end.
 */
public class AnimationHelper {

    public void fadeIn(View view, int ms, int delay) {
        run(view, new AlphaAnimation(0f, 1f), ms, delay, false);
    }

    public void fadeOut(View view, int ms, int delay) {
        run(view, new AlphaAnimation(1f, 0f), ms, delay, true);
    }

    /** Slides in from the right edge of the view. */
    public void slideIn(View view, int ms, int delay) {
        run(view, slide(1f, 0f), ms, delay, false);
    }

    /** Slides out to the right. */
    public void slideOut(View view, int ms, int delay) {
        run(view, slide(0f, 1f), ms, delay, true);
    }

    private static Animation slide(float fromX, float toX) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    }

    private static void run(final View view, Animation animation, int ms, int delay, final boolean hide) {
        // Cleared first: ending an earlier "out" animation hides the view.
        view.clearAnimation();
        animation.setDuration(ms);
        animation.setStartOffset(delay);
        if (hide) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }

                public void onAnimationRepeat(Animation a) {
                }

                public void onAnimationEnd(Animation a) {
                    view.setVisibility(View.GONE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
    }
}
