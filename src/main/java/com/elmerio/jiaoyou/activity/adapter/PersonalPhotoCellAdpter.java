/*
 * Shows a user's photos as grid cells plus one trailing cell with an add image. Photo cells can
 * delete their photo while delete mode is on. setIsShowDelete switches the delete buttons and
 * redraws the grid. A delete click shows a loading dialog on the activity and hands the photo to a
 * DeletePhotoRunnable through ThreadUtil.execute, together with a DeletePhotoHandler for the same
 * activity.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.handler.DeletePhotoHandler;
import com.elmerio.jiaoyou.runnable.DeletePhotoRunnable;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.List;

public class PersonalPhotoCellAdpter extends BaseAdapter implements
		View.OnClickListener {
	private BaseActivity activity;
	List<UserPhotoDo> data;
	private boolean isShowDelete;

	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		this.notifyDataSetChanged();
	}

	public PersonalPhotoCellAdpter(BaseActivity activity,
			List<UserPhotoDo> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// One extra cell for the add button after the last photo, so an empty list still shows one
		// cell.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Callers get no item back; cells read photos straight from data by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FunViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.aus_personal_photo_cell, null);
			viewHolder = new FunViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.delete = convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FunViewHolder) convertView.getTag();
		}

		viewHolder.delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		viewHolder.delete.setOnClickListener(this);

		// The last position is the add cell: its delete button stays hidden whatever isShowDelete
		// says.
		if (position == data.size()) {
			viewHolder.image.setImageResource(R.drawable.add_img);
			viewHolder.delete.setVisibility(View.GONE);
		} else {
			UserPhotoDo photo = data.get(position);
			// The photo rides in the delete button's tag so onClick knows which one to remove.
			viewHolder.delete.setTag(photo);
			// A local file path is preferred and shown as a thumbnail capped at
			// F.MAX_PHOTO_SHOW_SIZE; otherwise the remote photo is loaded small, with the default
			// avatar as the placeholder.
			if (StringUtil.isNotBlank(photo.getPhotoLocal())) {
				viewHolder.image.setImageBitmap(ImageUtil
						.getThumbnailBitMap(photo.getPhotoLocal(), F.MAX_PHOTO_SHOW_SIZE));
			} else {
				ImageUtil.setViewImage(viewHolder.image, photo.getPhoto(),
						R.drawable.default_avatar, false, false, false, 0,
						ImageUtil.PhotoType.SMALL);
			}
		}
		return convertView;
	}

	static class FunViewHolder {
		ImageView image;
		View delete;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete:
			// The dialog is shown before the delete is queued.
			activity.showLoadingDialog("删除照片中...");
			UserPhotoDo photo = (UserPhotoDo) view.getTag();
			ThreadUtil.execute(new DeletePhotoRunnable(photo,
					new DeletePhotoHandler(activity)));
			break;
		}

	}
}
