/*
 * Swings pages about their bottom centre like a pendulum, tilting in proportion to position.
 */
package com.elmerio.jiaoyou.advert.banner.transforms;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 下方旋转
 */
public class RotateDownTransformer extends ABaseTransformer {
    private static final float ROT_MOD = -15f;

    @Override
    @SuppressLint("NewApi")
    protected void onTransform(View page, float position) {
        final float width = page.getWidth();
        final float height = page.getHeight();
        // The two factors give 18.75 degrees per unit of position: position 1 tilts 18.75
        // clockwise, and -1 tilts 18.75 the other way.
        final float rotation = ROT_MOD * position * -1.25f;

        page.setPivotX(width * 0.5f);
        page.setPivotY(height);
        page.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
