package com.selrabex.exportcontact.bounceview;

import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Every setter returns the animator, so configuration calls can be chained in one expression.
 */
public interface BounceViewAnim {
    BounceViewAnim setInterpolatorPushIn(AccelerateDecelerateInterpolator accelerateDecelerateInterpolator);

    BounceViewAnim setInterpolatorPopOut(AccelerateDecelerateInterpolator accelerateDecelerateInterpolator);

    BounceViewAnim setPushInAnimDuration(int i);

    BounceViewAnim setPopOutAnimDuration(int i);

    BounceViewAnim setScaleForPopOutAnim(float f, float f2);

    BounceViewAnim setScaleForPushInAnim(float f, float f2);
}
