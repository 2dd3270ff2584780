/*
 * Turns pages about a vertical axis at mid-height, on the left edge for positions from 0 up and
 * the right edge below 0.
 */
package com.elmerio.jiaoyou.advert.banner.transforms;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 立方翻出
 */
public class CubeOutTransformer extends ABaseTransformer {
    @Override
    @SuppressLint("NewApi")
    protected void onTransform(View page, float position) {
        page.setPivotX((position < 0f) ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        // For example, position 0.5 pivots on the left edge with rotationY 45, and position -0.5
        // on the right edge with -45.
        page.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
