/*
 * Turns a container half a turn about its vertical axis with a Camera and swaps which of two child
 * views is visible when the turn is edge-on, so the hidden side never shows mirrored. The
 * framework calls initialize before applyTransformation, which gives the centre the rotation uses.
 * A call to reverse swaps the two views and the sign of the angle, so the same pair can be flipped
 * back by a second instance.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view it runs on half a turn around its vertical axis; at the half-way point the
 * front view is hidden and the back view shown, or the other way round after reverse().
 * The animation is started on the common parent of the two views.
 */
public class FlipAnimation extends Animation {

    /**
     * Length of one flip in milliseconds.
     */
    private static final long DEFAULT_DURATION = 300;

    /**
     * Reused for every frame; save and restore keep each frame's rotation from adding to the last.
     */
    private final Camera mCamera = new Camera();
    private View mFromView;
    private View mToView;
    private float mCenterX;
    private float mCenterY;
    /**
     * False after reverse, which turns every angle negative so the flip runs the other way.
     */
    private boolean mForward = true;
    /**
     * Set on the first frame past half-way so the visibilities are changed once and not on every
     * later frame.
     */
    private boolean mIsSwapped = false;

    public FlipAnimation(View fromView, View toView) {
        mFromView = fromView;
        mToView = toView;
        setDuration(DEFAULT_DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Flips back from the second view to the first one.
     */
    public void reverse() {
        // Only the fields are changed, so this needs to be called before the animation starts.
        mForward = false;
        View temp = mToView;
        mToView = mFromView;
        mFromView = temp;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The rotation axis runs through the middle of the animated view, for example x 200 for a
        // width of 400.
        mCenterX = width / 2f;
        mCenterY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle grows linearly with the interpolated time, 0 to 180 degrees, e.g. 0.25 gives 45.
        final double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);

        // In the second half the other view is shown and turned the rest of the way, so it is
        // never drawn mirrored.
        if (interpolatedTime >= 0.5f) {
            // Example: time 0.75 gives 135, then -45, so the second view turns from -90 back to 0
            // and ends face on.
            degrees -= 180.f;
            if (!mIsSwapped) {
                mFromView.setVisibility(View.GONE);
                mToView.setVisibility(View.VISIBLE);
                mIsSwapped = true;
            }
        }

        // Negating after the half-way shift keeps the same pattern mirrored: 0 to -90, then 90
        // back to 0.
        if (!mForward) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // The camera rotates about the origin; moving the view so its centre is at the origin, and
        // back after, makes it turn about its own centre.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
