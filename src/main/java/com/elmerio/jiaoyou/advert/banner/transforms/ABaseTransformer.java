package com.elmerio.jiaoyou.advert.banner.transforms;

import android.view.View;

/**
 * 翻页动画的基类：子类在 onTransform 里按页面位置（-1 左一页，0 当前页，1 右一页）变换页面。
 */
public abstract class ABaseTransformer {

    protected abstract void onTransform(View page, float position);

    /** 是否保留 ViewPager 默认的左右平移 */
    protected boolean isPagingEnabled() {
        return false;
    }
}
