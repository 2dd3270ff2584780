/*
 * Banner page holder: createView makes one ImageView for this holder, and UpdateUI binds an
 * AdvertsDo to it by loading the ad's image and setting a click that either opens the ad link or
 * starts a download.
 */
package com.elmerio.jiaoyou.advert.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.ImageUtil;

public class NetworkImageHolderView implements CBPageAdapter.Holder<AdvertsDo> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // Kept in a field because UpdateUI draws into this same view, so UpdateUI must only be
        // called after createView.
        imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, int position, final AdvertsDo data) {
        // The placeholder is set before the load so a reused view drops the previous ad's image.
        imageView.setImageResource(R.drawable.photo_default);
        ImageUtil.setImageFast(data.getImageUrl(), imageView, ImageUtil.PhotoType.BIG);
        // The listener is replaced on every UpdateUI, so a reused view always acts on the latest
        // data.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //tag为2时打开网页链接，否则下载文件
                if (data.getTag() == 2){
                    // The cast requires the holder to be given a BaseActivity context for ads with
                    // tag 2.
                    AusUtil.goWebView((BaseActivity) context, data.getLinkUrl());
                }else {
                    DownloadService.downNewFile(data, context);
                }

            }
        });
    }
}
