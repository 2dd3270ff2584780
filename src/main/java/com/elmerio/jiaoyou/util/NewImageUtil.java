/*
 * Prepares camera and album pictures for display and upload: a temp file and a crop Intent send
 * the system crop output to a Uri, and the decode helpers read pictures back small. decodeSampled
 * reads only the bounds to pick a power-of-two sample size, zipImage scales the decode to fit the
 * box and keeps shrinking it while its JPEG is too large, and saveJPEG writes at the quality
 * jpegSize measures.
 */
package com.elmerio.jiaoyou.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.elmerio.jiaoyou.F;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera / album pictures: temp file for the crop output, the crop Intent, shrinking and saving
 * as JPEG at F.DEFAULT_PHOTO_QUALITY.
 */
public class NewImageUtil {

    /** A new file name under F.USER_PIC_LOCAL; the file itself is written later by the crop. */
    public static File getCaptureTempFile() {
        File dir = new File(F.USER_PIC_LOCAL);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
    }

    /** Crop of source written as JPEG to output; circleCrop asks for a round crop frame (avatars). */
    public static Intent getCropIntent(Uri source, Uri output, boolean circleCrop, int aspectX, int aspectY,
                                       int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (circleCrop) {
            intent.putExtra("circleCrop", "true");
        }
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false the crop passes no bitmap back in the result Intent, so the
        // picture must be read from the output Uri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /** The picture sampled down to about 480x800. */
    public static Bitmap getSmallBitmap(String path) {
        return decodeSampled(path, 480, 800);
    }

    /**
     * The picture scaled into maxWidth x maxHeight, then shrunk further until its JPEG at
     * F.DEFAULT_PHOTO_QUALITY (what saveJPEG writes) is at most maxSizeKB.
     */
    public static Bitmap zipImage(String path, int maxWidth, int maxHeight, int maxSizeKB) {
        Bitmap bmp = decodeSampled(path, maxWidth, maxHeight);
        if (bmp == null) {
            return null;
        }
        // Sampling only halves, so the decode can still exceed the box: a 3000x2000 photo for
        // 1000x1000 samples at 2 to 1500x1000, giving scale min(0.667, 1.0) and 1000x667.
        float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
        if (scale < 1f) {
            bmp = scale(bmp, scale);
        }
        // Each pass re-encodes to measure the size; the 16-pixel floor ends the loop for pictures
        // that cannot get under the limit, and maxSizeKB of 0 or less skips it.
        while (maxSizeKB > 0 && bmp.getWidth() > 16 && bmp.getHeight() > 16
                && jpegSize(bmp) > maxSizeKB * 1024) {
            bmp = scale(bmp, 0.8f);
        }
        return bmp;
    }

    /**
     * IOExceptions are only printed, so the caller is not told whether the file was written.
     */
    public static void saveJPEG(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, F.DEFAULT_PHOTO_QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample only while one more halving still leaves both sides at least the
        // requested size, so the decode never falls below the box; an unreadable image leaves
        // outWidth at -1, sample stays 1 and the final decode returns null.
        while (reqWidth > 0 && reqHeight > 0
                && opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static Bitmap scale(Bitmap bmp, float scale) {
        // Math.max keeps each side at least one pixel, because createScaledBitmap rejects a zero
        // width or height.
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
    }

    private static int jpegSize(Bitmap bmp) {
        // Encodes into memory only to count the bytes; the compressed data is dropped.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, F.DEFAULT_PHOTO_QUALITY, out);
        return out.size();
    }
}
