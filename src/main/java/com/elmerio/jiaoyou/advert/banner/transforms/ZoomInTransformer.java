/*
 * Scales each page about its centre by one minus its distance from position 0 within one page, and
 * hides pages beyond position ±1.
 */
package com.elmerio.jiaoyou.advert.banner.transforms;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 缩小进入
 */
public class ZoomInTransformer extends ABaseTransformer {
    @Override
    @SuppressLint("NewApi")
    protected void onTransform(View page, float position) {
        // For example, positions -0.25 and 0.25 both give a scale of 0.75.
        final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
