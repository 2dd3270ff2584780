/*
 * Tilts pages about their top centre by -15 degrees per unit of position.
 */
package com.elmerio.jiaoyou.advert.banner.transforms;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 上方旋转
 */
public class RotateUpTransformer extends ABaseTransformer {
    private static final float ROT_MOD = -15f;

    @Override
    @SuppressLint("NewApi")
    protected void onTransform(View page, float position) {
        final float width = page.getWidth();
        // For example, position 1 gives -15 and position -0.5 gives 7.5.
        final float rotation = ROT_MOD * position;

        page.setPivotX(width * 0.5f);
        page.setPivotY(0f);
        // Resets translationX to 0 on every call, so only the rotation moves the page.
        page.setTranslationX(0f);
        page.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
