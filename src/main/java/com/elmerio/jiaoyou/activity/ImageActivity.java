/*
 * Shows one photo at full width in a DragImageView, taking a remote "source" or a "local" path
 * from the intent and finishing when both are blank. initData normalises the address and tries
 * local copies and the address itself, in small and big variants, until a bitmap loads, then
 * scales it to screen width. For a remote big image, or when the download action is tapped,
 * downLoadImageFile shows the saved big file or starts UpdateThread under a progress dialog. The
 * thread saves into F.USER_PIC_LOCAL, reports percent through handler, and finally posts to
 * refreshHandler, whose refresh() reloads the image.
 */
package com.elmerio.jiaoyou.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.DragImageView;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.ImageUtil.PhotoType;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageActivity extends BaseActivity implements View.OnClickListener {
    private DragImageView imageView;
    private String source;
    private String local;
    private View back;
    private TextView title_name;
    private TextView title_work;
    private int window_width;
    private int window_height;
    private int state_height;
    private View title_layout;
    /**
     * Only one download thread is referenced; each progress() call replaces it.
     */
    private UpdateThread thread = null;
    private ProgressDialog pBar;
    /**
     * True when the image came from the source extra; only then does initData start a download by
     * itself.
     */
    private boolean isNetworking;
    private String url;

    private ViewTreeObserver viewTreeObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image);
        setStatuebar(this, true);
        source = getIntent().getStringExtra("source");
        local = getIntent().getStringExtra("local");
        initView();
        initData();
    }

    public void initView() {
        imageView = (DragImageView) findViewById(R.id.image_view);
        window_width = ScreenUtil.getScreenWidth(this);
        window_height = ScreenUtil.getScreenHeight(this);
        title_layout = findViewById(R.id.title_layout);
        back = findViewById(R.id.back);
        title_work = (TextView) findViewById(R.id.more);
        title_name = (TextView) findViewById(R.id.title_name);
        // The title bar starts hidden; showTitle toggles it.
        title_layout.setVisibility(View.GONE);
    }

    public void initData() {
        back.setOnClickListener(this);
        title_work.setText(getResources().getString(R.string.download_imgae));
        title_work.setOnClickListener(this);
        title_work.setVisibility(View.GONE);
        title_name.setText(getResources().getString(R.string.image_information));
        title_name.setVisibility(View.GONE);

        // A non-blank source wins over local, even when both extras are set.
        if (StringUtil.isNotBlank(source)) {
            url = source;
            isNetworking = true;
        } else {
            url = local;
            isNetworking = false;
        }
        Bitmap bmp = null;
        if (StringUtil.isBlank(url)) {
            finish();
        } else {

            // Everything from the last '?' on is cut unless '?' is the first character, so
            // "x/a.jpg?v=2" becomes "x/a.jpg". Whitespace is then removed and one image host name
            // is swapped for another.
            if (url.lastIndexOf("?") > 0) {
                url = url.substring(0, url.lastIndexOf("?"));
            }
            url = url.replaceAll("\\s", "");
            url = url.replaceAll("img.legacy-host.example", "img.image-host.example");

            // First try: the local file named from the address as given.
            bmp = ImageUtil.getThumbnailBitMap(F.USER_PIC_LOCAL + StringUtil.getPicLocalUrl(url),
                    163840L);
            // Second try: the small variant, local copy first, then the address itself. If this
            // succeeds, url keeps the small form until the rewrite below.
            if (bmp == null) {
                url = url.replaceAll(PhotoType.SMALL.fromRegex, PhotoType.SMALL.toRegex);
                bmp = ImageUtil.getThumbnailBitMap(F.USER_PIC_LOCAL + StringUtil.getPicLocalUrl(url),
                        163840L);
                if (bmp == null) {
                    bmp = ImageUtil.getThumbnailBitMap(url, 163840L);
                }
            }
            // Third try: the big variant, again the local copy first and then the address.
            if (bmp == null) {
                url = url.replaceAll(PhotoType.BIG.fromRegex, PhotoType.BIG.toRegex);
                bmp = ImageUtil.getThumbnailBitMap(F.USER_PIC_LOCAL + StringUtil.getPicLocalUrl(url),
                        163840L);
                if (bmp == null) {
                    bmp = ImageUtil.getThumbnailBitMap(url, 163840L);
                }
            }

            // Whatever loaded, url ends in the big form, so both the automatic download and the
            // more action fetch the big image.
            url = url.replaceAll(PhotoType.BIG.fromRegex, PhotoType.BIG.toRegex);
            if (bmp != null) {
                bmp = getBitmap(bmp, window_width, window_height);
                imageView.setImageBitmap(bmp);
                imageView.bind(this);
            }

            // Only network images whose address contains /big/ after its first character are
            // fetched here; local images are shown as found.
            if (url.indexOf("/big/") > 0 && isNetworking) {
                downLoadImageFile(url);
            }
            viewTreeObserver = imageView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener runs on every layout but measures only once: the top of the
                    // visible frame gives the status bar height, and the image view gets the
                    // height below it, for example 1280 minus 50 gives 1230.
                    if (state_height == 0) {
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        state_height = frame.top;
                        imageView.setScreen_H(window_height - state_height);
                        imageView.setScreen_W(window_width);
                    }
                }
            });

        }
    }

    @Override
    public void receiveMessage(Object msg) {
    }

    /**
     * Scales by the width ratio on both axes, so the bitmap fills the screen width and keeps its
     * aspect ratio; a 720 px wide screen and a 360 by 200 bitmap give factor 2.0 and a 720 by 400
     * result. The height may exceed the screen.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int screenWidth, int screenHight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale_w = ((float) screenWidth) / w;
        float scale_h = ((float) screenHight) / h;
        matrix.postScale(scale_w, scale_w);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        return newbmp;
    }

    public void showTitle(boolean isShow) {
        if (isShow) {
            title_layout.setVisibility(View.VISIBLE);
        } else {
            title_layout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Downloads the current url, which initData left in the big form.
                downLoadImageFile(url);
                break;
        }

    }

    /**
     * A readable local copy is shown at once; otherwise the picture directory is created if absent
     * and the download starts.
     */
    private void downLoadImageFile(String url) {

        String fileName = StringUtil.getPicLocalUrl(url);
        Bitmap bmp = ImageUtil.getThumbnailBitMap(F.USER_PIC_LOCAL + fileName, 0L);
        if (bmp != null) {
            bmp = getBitmap(bmp, window_width, window_height);
            imageView.setImageBitmap(bmp);
            imageView.bind(this);
        } else {
            File dirFile = new File(F.USER_PIC_LOCAL);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            progress(getResources().getString(R.string.downloading_images),
                    getResources().getString(R.string.wait_moment_download_images), url);
        }

    }

    /**
     * Any existing file of that name is deleted first, so a partial earlier file is not reused.
     * The dialog cannot be cancelled by touch, but its key listener dismisses it on Back; that
     * does not stop the thread.
     */
    private void progress(String title, String message, String url) {
        String fileName = StringUtil.getPicLocalUrl(url);
        File imageFile = new File(F.USER_PIC_LOCAL, fileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        pBar = new ProgressDialog(this);
        thread = new UpdateThread(url, fileName);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setMessage(message);
        pBar.setTitle(title);
        pBar.setProgress(0);
        pBar.setMax(100);
        pBar.setCancelable(false);
        pBar.setOnKeyListener(onKeyListener);
        pBar.show();
        thread.start();
    }

    /**
     * Downloads one address into F.USER_PIC_LOCAL under the given file name.
     */
    class UpdateThread extends Thread {

        private String url;
        private String fileName;

        public UpdateThread(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            String key_str = StringUtil.getPicLocalUrl(url);
            ImageUtil.getBitmap(F.USER_PIC_LOCAL + key_str);
            long filereadLength = 0;
            long fileLength = 0;
            HttpResponse httpResponse = null;
            HttpEntity httpEntity = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            InputStream isStream = null;
            FileOutputStream fos = null;

            try {
                httpResponse = httpClient.execute(httpGet);
                // Only status 200 and 404 are handled; any other status goes straight to finally,
                // which still posts the refresh.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    httpEntity = httpResponse.getEntity();
                    isStream = httpEntity.getContent();
                    fileLength = httpEntity.getContentLength();
                    if (isStream == null) {
                        throw new RuntimeException("isStream is null");
                    }
                    File saveFile = new File(F.USER_PIC_LOCAL, fileName);
                    fos = new FileOutputStream(saveFile);
                    // Reads 1 KB at a time until read returns 0 or less. After each chunk it posts
                    // the percent done as the message code, so 51200 of 204800 bytes gives 25.
                    int i = 0;
                    byte[] buf = new byte[1024];
                    while (true) {
                        i = isStream.read(buf);
                        filereadLength += i;
                        if (i <= 0) {
                            break;
                        }
                        fos.write(buf, 0, i);
                        handler.sendEmptyMessage((int) (filereadLength * 100 / fileLength));
                    }
                    pBar.cancel();
                } else if (httpResponse.getStatusLine().getStatusCode() == 404) {

                    // The toast is shown on the main thread, so this thread goes on to the finally
                    // block and ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(ImageActivity.this, getResources().getString(R.string.not_find_corresponding_image));
                        }
                    });
                    pBar.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download closes the dialog and drops the partial file, so refresh()
                // does not decode it.
                pBar.cancel();
                new File(F.USER_PIC_LOCAL, fileName).delete();
            } finally {
                if (isStream != null) {
                    try {
                        isStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The refresh is posted on every outcome, so refresh() runs after a success, a
                // 404, another status or an error alike.
                refreshHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Runs refresh() on the main thread for any message it receives.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh();
        }
    };

    /**
     * Returning false lets the dialog's own key handling run after the dismiss.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                pBar.dismiss();
            }
            return false;
        }
    };

    /**
     * Shows the saved file scaled to screen width if it decodes; otherwise it hands url to
     * ImageUtil.setImageFast for the big photo type.
     */
    public void refresh() {

        String fileName = StringUtil.getPicLocalUrl(url);
        Bitmap bmp = ImageUtil.getThumbnailBitMap(F.USER_PIC_LOCAL + fileName, 0L);
        if (bmp != null) {
            bmp = getBitmap(bmp, window_width, window_height);
            imageView.setImageBitmap(bmp);
            imageView.bind(this);
        } else {
            ImageUtil.setImageFast(url, imageView, PhotoType.BIG);
        }

    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // msg.what carries the percent; at 100 or more the dialog is cancelled before the bar
            // is set.
            if (msg.what >= 100) {
                pBar.cancel();
            }
            pBar.setProgress(msg.what);
            super.handleMessage(msg);

        }

    };

}
