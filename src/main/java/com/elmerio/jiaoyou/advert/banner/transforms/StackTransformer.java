/*
 * Leaves pages with negative position alone and shifts the others left by width times position;
 * for example, 0.5 on a 1000px page gives -500px.
 */
package com.elmerio.jiaoyou.advert.banner.transforms;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 堆积
 */
public class StackTransformer extends ABaseTransformer {
    @Override
    @SuppressLint("NewApi")
    protected void onTransform(View page, float position) {
      page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}
