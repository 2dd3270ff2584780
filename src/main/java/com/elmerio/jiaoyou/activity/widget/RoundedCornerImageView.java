/*
 * Clips the image to a rounded rectangle covering the whole view. The shape is rebuilt from the
 * current size on every draw.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片，圆角半径（dp）由 setRoundness 设置，默认 5dp。
 */
public class RoundedCornerImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float roundness = 5;

	public RoundedCornerImageView(Context context) {
		super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoundness(float roundness) {
		this.roundness = roundness;
		// Redraws at once, because the radius is only read in onDraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Converts the radius from dp to pixels; the default of 5 at density 3 gives 15 px.
		float r = roundness * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, r, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
