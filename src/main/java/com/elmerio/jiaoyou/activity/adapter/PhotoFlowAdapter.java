/*
 * Pages a user's photos full size in a ViewPager. Each page's view is cached by position, so a
 * page that is destroyed and later built again reuses its view. Local photos load as thumbnails.
 * Remote photos load through ImageUtil with two listeners that show and fill a progress bar on the
 * page. Pages already cached keep their content after setData; only positions not yet built read
 * the new list.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.widget.DragImageView;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFlowAdapter extends PagerAdapter {
	private BaseActivity activity;
	private List<UserPhotoDo> data;
	/**
	 * Holds one page's image view and progress bar, plus a main-thread handler that drives that
	 * progress bar.
	 */
	public class Item {
		public Handler handler;
		public DragImageView image_view;
		public ProgressBar progress;
	}

	public PhotoFlowAdapter(List<UserPhotoDo> data, BaseActivity activity) {
		this.data = data;
		this.activity = activity;
		views = new HashMap<Integer, View>();
	}
	
	/**
	 * Maps position to page view and is never cleared, so every built page stays in memory while
	 * the adapter lives.
	 */
	private Map<Integer, View> views;
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		System.out.println("destroyItem:"+position);
		// Removes the view from the pager only; the map entry remains so instantiateItem can add
		// the same view back.
		container.removeView(views.get(position));
	}
	private View convertView;
	private Item item;
	public void setData(List<UserPhotoDo> data) {
		this.data = data;
	}
	/**
	 * 自己缓存视图，再次实例化时根据位置返回缓存
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A cached view is re-added and returned as is, with no new inflation or image load.
		if(views.get(position)!=null){
			container.addView(views.get(position));
			return views.get(position);
		}
		System.out.println("instantiateItem:"+position);
		convertView = LayoutInflater.from(activity).inflate(
				R.layout.aus_photo_flow_item, null);

		item = new Item();
		item.image_view = (DragImageView) convertView
				.findViewById(R.id.image_view);
		item.progress = (ProgressBar) convertView.findViewById(R.id.progress);
		item.progress.setVisibility(View.GONE);
		item.progress.setMax(100);
		// 接收消息

		item.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("handler get process:" + msg.what);
				// The handler reads the adapter's item field when each message arrives.
				if (msg.what == -1) {
					item.progress.setVisibility(View.GONE);
				} else {
					item.progress.setProgress(msg.what);
				}
			};
		};

		UserPhotoDo photo = data.get(position);
		if (StringUtil.isNotBlank(photo.getPhotoLocal())) {
			item.image_view.setImageBitmap(ImageUtil
					.getThumbnailBitMap(photo.getPhotoLocal(), F.MAX_PHOTO_SHOW_SIZE));
		} else {
			// Rewrites the remote URL with the BIG type's fromRegex and toRegex patterns before
			// loading it.
			String photoUri = photo.getPhoto().replaceAll(
					ImageUtil.PhotoType.BIG.fromRegex,
					ImageUtil.PhotoType.BIG.toRegex);
			ImageUtil.setImageFast(photoUri, item.image_view,
					ImageUtil.PhotoType.BIG, R.drawable.default_avatar, true,
					new ProgressImageLoadingListener(item.progress),
					new ProgressImageLoadingProgressListener(item.progress));
		}
		// Binds the drag-capable image view to the activity after its image is set.
		item.image_view.bind(activity);

		// Cached before being added, so destroyItem and later instantiateItem calls find it.
		views.put(position, convertView);
		container.addView(convertView);
		return convertView;
	}

	/**
	 * 必须重写
	 */
	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return data != null ? data.size() : 0;
	}

	/**
	 * 必须重写
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is enough.
		return view == object;
	}

	private class ProgressImageLoadingListener implements ImageLoadingListener {
		private ProgressBar progressBar;

		public ProgressImageLoadingListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			// Each new load starts with a visible bar at 0; cancel, complete and fail all hide it
			// again.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

	}

	private class ProgressImageLoadingProgressListener implements
			ImageLoadingProgressListener {
		private ProgressBar progressBar;

		public ProgressImageLoadingProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
			// Turns bytes loaded into a percentage: 512 of 2048 gives 512 * 100 / 2048 = 25.
			progressBar.setProgress(arg2 * 100 / arg3);
		}

	}
}
