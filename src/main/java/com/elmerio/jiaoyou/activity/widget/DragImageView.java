/*
 * Shows one image through an image matrix. fit() scales and centres the image, and touch handling
 * edits the matrix for one-finger panning and two-finger pinching. Each gesture starts from
 * savedMatrix, the matrix as it was when the gesture began, and rebuilds matrix from it on every
 * move rather than adding deltas. needFit marks an image that still has to be fitted once the view
 * has a size.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elmerio.jiaoyou.activity.BaseActivity;

/**
 * 看大图：单指拖动，双指缩放，轻点一下关闭所在页面。每次换图都缩放到适合可见区域并居中。
 */
public class DragImageView extends ImageView {

	private BaseActivity activity;
	private int screen_W, screen_H;
	private boolean needFit;
	/**
	 * The scale chosen by the last fit(). It is the lower bound checked when a gesture ends.
	 */
	private float fitScale = 1f;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float startDist;
	private boolean zooming, moved;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void bind(BaseActivity activity) {
		this.activity = activity;
		needFit = true;
		fit();
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 异步加载的图片晚于 bind 到达，也要重新适配
		needFit = true;
		// Before the first layout the width is 0, so fitting waits for onLayout, which sees
		// needFit.
		if (getWidth() > 0)
			fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || needFit)
			fit();
	}

	/** 图片按比例缩放到视图（未布局时用屏幕可见区域）内并居中 */
	private void fit() {
		Drawable d = getDrawable();
		int w = getWidth() > 0 ? getWidth() : screen_W;
		int h = getHeight() > 0 ? getHeight() : screen_H;
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 1080 by 1920 view and a 540 by 540 image give min(2, 3.56) = 2. The image is
		// then shifted by (0, 420) to centre the resulting 1080 px square.
		fitScale = Math.min((float) w / dw, (float) h / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((w - dw * fitScale) / 2, (h - dh * fitScale) / 2);
		setImageMatrix(matrix);
		needFit = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			zooming = false;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = distance(event);
			// Fingers closer than 10 px do not start a pinch, and later moves keep panning with
			// the first finger.
			if (startDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				zooming = true;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				// The scale is relative to the finger distance at the second touch and is applied
				// about the two fingers' midpoint. For example, 100 px growing to 150 px zooms 1.5
				// times.
				float scale = distance(event) / startDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			} else if (!zooming) {
				float dx = event.getX() - start.x, dy = event.getY() - start.y;
				if (Math.abs(dx) > 10 || Math.abs(dy) > 10)
					moved = true;
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 松开一指后剩下的手指从当前位置继续拖动
			zooming = false;
			// Picks the other of the first two pointers as the finger that stays down.
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			start.set(event.getX(rest), event.getY(rest));
			savedMatrix.set(matrix);
			break;
		case MotionEvent.ACTION_UP:
			float[] values = new float[9];
			matrix.getValues(values);
			// 缩得比适配还小就还原
			if (values[Matrix.MSCALE_X] < fitScale)
				fit();
			// The bound activity is finished only if the touch never passed 10 px in either
			// direction and never pinched.
			if (!moved && activity != null)
				activity.finish();
			break;
		case MotionEvent.ACTION_CANCEL:
			// 被父视图（如 ViewPager 翻页）接管时撤回这次拖动
			matrix.set(savedMatrix);
			setImageMatrix(matrix);
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
