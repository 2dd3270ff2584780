/*
 * Adapter over a caller-owned photo list. Count and items come straight from the list, and each
 * row reuses the image view built by PhotoGalleryAdpter.galleryImage.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

/**
 * Album strip: one picture per photo, a local file before the server copy.
 */
public class PersonInfoGalleryAdpter extends BaseAdapter {

	private BaseActivity activity;
	private List<UserPhotoDo> data;

	public PersonInfoGalleryAdpter(BaseActivity activity, List<UserPhotoDo> data) {
		this.activity = activity;
		// The list is held rather than copied, so changes to it show after notifyDataSetChanged.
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
		// Ids are positions, so they are not stable across reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = PhotoGalleryAdpter.galleryImage(activity, convertView, parent);
		UserPhotoDo photo = data.get(position);
		// A non-blank local path wins, with F.PHOTO_DEFAULT as its fallback image. Otherwise the
		// server photo loads at SMALL size.
		if (StringUtil.isNotBlank(photo.getPhotoLocal())) {
			ImageUtil.setLocalImage(image, photo.getPhotoLocal(), F.PHOTO_DEFAULT);
		} else {
			ImageUtil.setImageFast(photo.getPhoto(), image, ImageUtil.PhotoType.SMALL);
		}
		return image;
	}
}
