/*
 * Animates a SlidingUpPanelLayout's panel height from 0 to a target height over a set duration,
 * setting the new height and requesting a layout on each animation frame.
 */
package com.lordatra.musicnew.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingUpPanelResizeAnimation extends Animation {
    private SlidingUpPanelLayout mLayout;
    private float mTo;
    private float mFrom = 0;

    public SlidingUpPanelResizeAnimation(SlidingUpPanelLayout layout, float panelHeightTo, int duration) {
        mLayout = layout;
        this.mTo = panelHeightTo;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: with mTo 200 at interpolatedTime 0.5 this gives 100, truncated to
        // int below.
        float height = (mTo - mFrom) * interpolatedTime + mFrom;
        mLayout.setPanelHeight((int)height);
        mLayout.requestLayout();
    }

}
