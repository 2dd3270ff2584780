package com.elmerio.jiaoyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.elmerio.jiaoyou.F;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * Remote images go through universal-image-loader; local files are decoded here with a sample
 * size so big pictures don't take full memory.
 */
public class ImageUtil {

    /** Size variant of a server picture url: url.replaceAll(fromRegex, toRegex) moves it to this size. */
    public enum PhotoType {
        SMALL("/big/", "/small/"),
        BIG("/small/", "/big/");

        public String fromRegex;
        public String toRegex;

        PhotoType(String fromRegex, String toRegex) {
            this.fromRegex = fromRegex;
            this.toRegex = toRegex;
        }
    }

    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a local file; when the file is bigger than maxSize bytes it is sampled down (by 2, 4, ...)
     * until size / sample^2 fits. maxSize 0 decodes at full size. Null if the file is missing.
     */
    public static Bitmap getThumbnailBitMap(String path, long maxSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleForSize(new File(path).length(), maxSize, 1);
        return BitmapFactory.decodeFile(path, opts);
    }

    /** As getThumbnailBitMap, and the longest side is at most maxLength pixels. */
    public static Bitmap getThumbnailBitMapByMaxLength(String path, int maxLength, int maxSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        while (maxLength > 0 && longest / (sample * 2) >= maxLength) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleForSize(new File(path).length(), maxSize, sample);
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null || maxLength <= 0) {
            return bmp;
        }
        longest = Math.max(bmp.getWidth(), bmp.getHeight());
        if (longest > maxLength) {
            float scale = (float) maxLength / longest;
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        }
        return bmp;
    }

    private static int sampleForSize(long fileLength, long maxSize, int sample) {
        while (maxSize > 0 && fileLength / ((long) sample * sample) > maxSize) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap readBitMap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** A circle cut from the centre of the bitmap. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return out;
    }

    /** Shows the local picture file, or defaultRes when it can't be read. */
    public static void setLocalImage(ImageView view, String path, int defaultRes) {
        Bitmap bmp = getThumbnailBitMap(path, F.MAX_PHOTO_SHOW_SIZE);
        if (bmp != null) {
            view.setImageBitmap(bmp);
        } else {
            view.setImageResource(defaultRes);
        }
    }

    public static void setViewImage(ImageView view, String url, int defaultRes) {
        display(url, view, defaultRes, true, true, false, 0, null, null);
    }

    /** roundPx > 0 draws the picture with rounded corners of that radius. */
    public static void setViewImage(ImageView view, String url, int defaultRes, boolean cacheInMemory,
                                    boolean cacheOnDisk, boolean considerExif, int roundPx, PhotoType type) {
        display(toType(url, type), view, defaultRes, cacheInMemory, cacheOnDisk, considerExif, roundPx, null, null);
    }

    /** Loads the url's variant of the given size; faces (SMALL) fall back to the default avatar. */
    public static void setImageFast(String url, ImageView view, PhotoType type) {
        int defaultRes = type == PhotoType.SMALL ? F.DEFAULT_AVT : F.PHOTO_DEFAULT;
        display(toType(url, type), view, defaultRes, true, true, false, 0, null, null);
    }

    /** Progress is only reported while downloading to the disk cache (cacheOnDisk true). */
    public static void setImageFast(String url, ImageView view, PhotoType type, int defaultRes, boolean cacheOnDisk,
                                    ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        display(toType(url, type), view, defaultRes, true, cacheOnDisk, false, 0, listener, progressListener);
    }

    private static String toType(String url, PhotoType type) {
        return url == null ? null : url.replaceAll(type.fromRegex, type.toRegex);
    }

    private static void display(String url, ImageView view, int defaultRes, boolean cacheInMemory, boolean cacheOnDisk,
                                boolean considerExif, int roundPx, ImageLoadingListener listener,
                                ImageLoadingProgressListener progressListener) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExif);
        if (roundPx > 0) {
            builder.displayer(new RoundedBitmapDisplayer(roundPx));
        }
        loader.displayImage(url, view, builder.build(), listener, progressListener);
    }
}
