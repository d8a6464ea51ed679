/*
 * Runs paired view animations and keeps no state of its own. The target fades while the layout
 * below slides by totalHeight over the same duration. Hiding sets the target to GONE once the
 * slide ends. Showing makes the target VISIBLE first, then slides the layout below down from its
 * old position.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Hides or shows a layout while the layout below it slides by the given height, so the content
 * under it moves instead of jumping.
 */
public class AnimationUtilsExecutor {

    public static void startAnimationHideLayout(final View target, final LinearLayout below,
                                                int totalHeight, long duration) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(duration);

        // Moves along the y axis from 0 to -totalHeight pixels; e.g. 120 lifts the layout by 120,
        // the space the target gives up.
        Animation slideUp = new TranslateAnimation(0, 0, 0, -totalHeight);
        slideUp.setDuration(duration);
        // The target leaves the layout only when the slide has ended, so the layout below lands
        // where the slide left it.
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
                // Clearing the finished slide puts the layout back at its laid-out position, which
                // now matches where the slide ended because the target is gone.
                below.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        target.startAnimation(fadeOut);
        below.startAnimation(slideUp);
    }

    public static void startAnimationShowLayout(final View target, final LinearLayout below,
                                                int totalHeight, long duration) {
        // The target takes its place at once, and the layout below starts where it was before
        // and slides down into its new place.
        target.setVisibility(View.VISIBLE);

        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);

        // Starts at -totalHeight, the old position once the target is visible again, and ends at
        // 0, its new laid-out place.
        Animation slideDown = new TranslateAnimation(0, 0, -totalHeight, 0);
        slideDown.setDuration(duration);

        target.startAnimation(fadeIn);
        below.startAnimation(slideDown);
    }
}
