/*
 * Gives a view a press effect: addAnimTo puts a touch listener on it that, on a finger down,
 * animates the view's scale to the push-in values and, on up or cancel, back to the pop-out
 * values, each with its own duration and interpolator. The setters change those fields and return
 * the same object for chaining. The listener reads the fields at each touch, so a setter called
 * after addAnimTo still applies to the next press.
 */
package com.selrabex.exportcontact.bounceview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Scales a view down while it is pressed (push in) and back when it is let go (pop out). The touch
 * is not consumed, so the view's click still fires.
 */
public class BounceView implements BounceViewAnim {
    private AccelerateDecelerateInterpolator pushInInterpolator = new AccelerateDecelerateInterpolator();
    private AccelerateDecelerateInterpolator popOutInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Durations are in milliseconds, as ViewPropertyAnimator.setDuration takes them; the defaults
     * shrink the view to 0.9 over 100 ms and restore it to 1 over 100 ms.
     */
    private int pushInAnimDuration = 100;
    private int popOutAnimDuration = 100;
    private float pushInScaleX = 0.9f;
    private float pushInScaleY = 0.9f;
    private float popOutScaleX = 1f;
    private float popOutScaleY = 1f;

    @SuppressLint("ClickableViewAccessibility")
    private BounceView(View view) {
        // setOnTouchListener replaces any touch listener the view already had, so only one of
        // these works per view.
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Cancelling the running animation first lets a quick re-press start from the
                // current scale rather than finishing the pop-out.
                v.animate().cancel();
                v.animate().scaleX(pushInScaleX).scaleY(pushInScaleY)
                        .setDuration(pushInAnimDuration).setInterpolator(pushInInterpolator).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().cancel();
                v.animate().scaleX(popOutScaleX).scaleY(popOutScaleY)
                        .setDuration(popOutAnimDuration).setInterpolator(popOutInterpolator).start();
            }
            // False leaves the event to the view's own handling, which is where its click comes
            // from on the up event.
            return false;
        });
    }

    public static BounceView addAnimTo(View view) {
        return new BounceView(view);
    }

    @Override
    public BounceViewAnim setInterpolatorPushIn(AccelerateDecelerateInterpolator interpolator) {
        pushInInterpolator = interpolator;
        return this;
    }

    @Override
    public BounceViewAnim setInterpolatorPopOut(AccelerateDecelerateInterpolator interpolator) {
        popOutInterpolator = interpolator;
        return this;
    }

    @Override
    public BounceViewAnim setPushInAnimDuration(int duration) {
        pushInAnimDuration = duration;
        return this;
    }

    @Override
    public BounceViewAnim setPopOutAnimDuration(int duration) {
        popOutAnimDuration = duration;
        return this;
    }

    @Override
    public BounceViewAnim setScaleForPopOutAnim(float scaleX, float scaleY) {
        popOutScaleX = scaleX;
        popOutScaleY = scaleY;
        return this;
    }

    @Override
    public BounceViewAnim setScaleForPushInAnim(float scaleX, float scaleY) {
        pushInScaleX = scaleX;
        pushInScaleY = scaleY;
        return this;
    }
}
