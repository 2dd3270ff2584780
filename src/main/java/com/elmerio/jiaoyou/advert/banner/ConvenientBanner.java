/*
 * A FrameLayout that stacks a ViewPager with a row of indicator dots along its bottom edge. The
 * dots depend on both the adapter's page count and the two image ids, so setPages and
 * setPageIndicator each rebuild them once both are known, and each page change repaints them. Auto
 * turning is a runnable that reposts itself every turningTime ms until the view is detached.
 */
package com.elmerio.jiaoyou.advert.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 广告轮播：ViewPager 翻页，底部一排指示点，startTurning 后定时翻到下一页（最后一页后回到第一页）。
 */
public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager viewPager;
    private final LinearLayout indicators;
    /**
     * The unselected and selected image ids, kept so that setPages can rebuild the dots for a new
     * adapter.
     */
    private int[] indicatorIds;
    private int turningTime;

    private final Runnable turning = new Runnable() {
        @Override
        public void run() {
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            // Wraps to the first page: with 3 pages, page 2 moves to (2 + 1) % 3 = 0. With one
            // page or none nothing moves, but the runnable keeps rescheduling itself.
            if (count > 1)
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        // 8 dp converted to pixels, for example 24 px at density 3.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicators.setPadding(pad, pad, pad, pad);
        addView(indicators, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator, List<T> datas) {
        viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
        if (indicatorIds != null)
            setPageIndicator(indicatorIds);
        return this;
    }

    /** 两个图片资源：未选中、选中 */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorId) {
        indicatorIds = pageIndicatorId;
        indicators.removeAllViews();
        // If this is called before setPages, count is 0 and no dots are made until setPages calls
        // back here.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(pad, 0, pad, 0);
            indicators.addView(dot);
        }
        updateIndicators();
        return this;
    }

    private void updateIndicators() {
        if (indicatorIds == null)
            return;
        // Only the current page's dot gets index 1, the selected image. For example, on page 2 of
        // 4 the third dot is marked.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            ((ImageView) indicators.getChildAt(i)).setImageResource(
                    indicatorIds[i == viewPager.getCurrentItem() ? 1 : 0]);
        }
    }

    public ConvenientBanner<T> startTurning(int autoTurningTime) {
        turningTime = autoTurningTime;
        // Removing the callback first keeps a repeated call from running two chains at once.
        removeCallbacks(turning);
        postDelayed(turning, autoTurningTime);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Turning does not restart on reattach; startTurning has to be called again.
        removeCallbacks(turning);
        super.onDetachedFromWindow();
    }
}
