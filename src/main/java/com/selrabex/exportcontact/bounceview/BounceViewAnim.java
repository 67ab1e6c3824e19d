/*
 * A fluent setup contract for a press-and-release animation. Each setter returns the interface
 * type so calls can be chained, and each sets the interpolator, duration or target scale for the
 * push-in or pop-out phase.
 */
package com.selrabex.exportcontact.bounceview;

import android.view.animation.AccelerateDecelerateInterpolator;

public interface BounceViewAnim {
    BounceViewAnim setInterpolatorPushIn(AccelerateDecelerateInterpolator interpolator);

    BounceViewAnim setInterpolatorPopOut(AccelerateDecelerateInterpolator interpolator);

    BounceViewAnim setPushInAnimDuration(int duration);

    BounceViewAnim setPopOutAnimDuration(int duration);

    BounceViewAnim setScaleForPopOutAnim(float scaleX, float scaleY);

    BounceViewAnim setScaleForPushInAnim(float scaleX, float scaleY);
}
