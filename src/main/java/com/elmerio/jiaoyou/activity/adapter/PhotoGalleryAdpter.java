/*
 * Shows one user face per gallery cell. getView gets a recycled or new ImageView from
 * galleryImage, then passes it to ImageUtil.setViewImage with that user's face and F.DEFAULT_AVT.
 * The constructor keeps the caller's list itself, and getCount needs that list to be non-null.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.ImageUtil;

import java.util.List;

/**
 * Strip of users' faces (visitors on LookmeActivity).
 */
public class PhotoGalleryAdpter extends BaseAdapter {

	private BaseActivity activity;
	private List<UserDo> data;

	public PhotoGalleryAdpter(BaseActivity activity, List<UserDo> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a user when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = galleryImage(activity, convertView, parent);
		ImageUtil.setViewImage(image, data.get(position).getFace(), F.DEFAULT_AVT);
		return image;
	}

	/** The gallery's cell, reused or new: 3:4, as high as the gallery (a fixed height in the layouts). */
	static ImageView galleryImage(Context context, View convertView, ViewGroup parent) {
		// Every cell is an ImageView made below, so a recycled convertView is always one of them
		// and the cast holds.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The width comes from the parent's layout height divided by the ratio constant. It is
			// set only when a cell is created, so a reused cell keeps its first width.
			int height = parent.getLayoutParams().height;
			image.setLayoutParams(new Gallery.LayoutParams((int) (height / F.DEFAULT_HEIGHT_DIVISION_WIDTH),
					Gallery.LayoutParams.MATCH_PARENT));
		}
		return image;
	}
}
