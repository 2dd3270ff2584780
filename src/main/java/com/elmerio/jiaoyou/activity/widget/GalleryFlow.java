/*
 * A Gallery whose click callback is narrowed to the position alone, by wrapping the given listener
 * in a standard AdapterView listener.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 相册横向画廊，点击只回传位置。
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final IOnItemClickListener listener) {
		// The parent, view and id are dropped; only the position reaches the listener.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}
}
