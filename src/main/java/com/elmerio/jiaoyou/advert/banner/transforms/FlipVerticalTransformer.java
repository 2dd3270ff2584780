/*
 * Flips pages about their horizontal centre line, by 180 degrees per unit of position.
 */
package com.elmerio.jiaoyou.advert.banner.transforms;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 垂直翻转
 */
public class FlipVerticalTransformer extends ABaseTransformer {
    @Override
    @SuppressLint("NewApi")
    protected void onTransform(View page, float position) {
        float rotation = -180f * position;
        // The page is hidden once the rotation passes 90 degrees, i.e. when |position| exceeds
        // 0.5, so its back face never shows; for example, 0.6 gives -108 and alpha 0.
        page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationX(rotation);
    }
}
