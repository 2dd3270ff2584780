/*
 * Adds no behavior: both constructors pass straight to CircularImage, so layouts can use it under
 * this name.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片，与 CircularImage 相同。
 */
public class CirclImageView extends CircularImage {

	public CirclImageView(Context context) {
		super(context);
	}

	public CirclImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
