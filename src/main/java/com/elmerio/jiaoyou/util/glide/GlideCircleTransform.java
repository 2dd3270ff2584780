/*
 * Glide transformation that passes each loaded bitmap to ImageUtil.toRoundBitmap, ignoring the
 * target size and the bitmap pool.
 */
package com.elmerio.jiaoyou.util.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.elmerio.jiaoyou.util.ImageUtil;

/** Glide 3 transformation: the picture cut to a circle from its centre. */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageUtil.toRoundBitmap(toTransform);
    }

    @Override
    public String getId() {
        // The class name alone serves as the cache key, which is enough because the transform has
        // no settings.
        return getClass().getName();
    }
}
