/*
 * Shows local pictures named by URI strings in a grid, each decoded as a thumbnail and drawn as a
 * round bitmap, with the first cell marked by a selected background. The caller supplies the URI
 * list and the layout params that are applied to each image when its cell is first inflated. A
 * click handler for the image id decodes the stored URI again and shows it without the round crop.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GridViewPicAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context = null;
	private LayoutInflater mInflater;
	private Integer itemWidthHeight = 0;
	private List<String> stringUriList = null;
	Map<String, Bitmap> cache = new WeakHashMap<String, Bitmap>();
    private RelativeLayout.LayoutParams params;
	/**
	 * params is shared by every cell and applied only when a cell is inflated.
	 */
	public GridViewPicAdapter(Context context, List<String> stringUriList,RelativeLayout.LayoutParams params) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.stringUriList = stringUriList;
		this.params=params;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return stringUriList != null ? stringUriList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		String stringUri = stringUriList.get(position);
		Log.d("cccc", "stringUri "+stringUri.toString());
		if (convertView == null) {
			ViewHolder holder =new ViewHolder();
			convertView = mInflater.inflate(R.layout.gridview_pic_adapter, null);
			holder.limg = ((ImageView) convertView.findViewById(R.id.ItemImage));
			holder.limg.setLayoutParams(params);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Each bind decodes the thumbnail again, passing 204800L to getThumbnailBitMap; no bitmap
		// is kept between binds.
		Bitmap face = ImageUtil.getThumbnailBitMap(stringUri,
				204800L);
		// When decoding returns null, the holder's URI, image and background are left as they
		// were.
		if (face != null) {
			// The URI is stored so a click can decode it again.
			holder.face = stringUri;
			holder.limg.setImageBitmap(ImageUtil.toRoundBitmap(face));
			// Only position 0 shows the selected background; a recycled view loses it.
			if(position==0){
				holder.limg.setBackgroundResource(R.drawable.choose_face_selected_style);
			}else{
				holder.limg.setBackgroundResource(0);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView limg;
		private String face;
	}

	@Override
	public void onClick(View v) {
		if (R.id.ItemImage == v.getId()) {
			ViewHolder holder = (ViewHolder) v.getTag();
			String face = holder.face;
			if (StringUtil.isNotBlank(face)) {
				Bitmap faceBit = ImageUtil.getThumbnailBitMap(face,
						204800L);
				if (faceBit != null) {
					holder.limg.setImageBitmap(faceBit);
				}
			}
		}
	}
}
