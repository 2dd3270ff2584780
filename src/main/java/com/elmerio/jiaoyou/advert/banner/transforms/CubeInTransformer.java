/*
 * Rotates each page about a vertical axis at its inner edge so pages turn like cube faces.
 */
package com.elmerio.jiaoyou.advert.banner.transforms;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 立方翻入
 */
public class CubeInTransformer extends ABaseTransformer {
    @Override
    @SuppressLint("NewApi")
    protected void onTransform(View page, float position) {
        // For example, position 0.5 pivots on the left edge with rotationY -45, and position -0.5
        // pivots on the right edge with 45.
        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(0);
        page.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
