/*
 * Downloads an APK from a URL into F.USER_APK_LOCAL and then opens the system installer on it, all
 * from the thread that runs it. A 404 shows a toast on the main thread; other status codes do
 * nothing, and any exception is only printed.
 */
package com.elmerio.jiaoyou.runnable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateRunnable implements Runnable {

	private Context activity;
	private String url;
	private String fileName;

	public UpdateRunnable(String url, String fileName, Context context) {
		this.url = url;
		this.fileName = fileName;
		this.activity = context;
	}

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();

				if (is == null) {
					throw new RuntimeException("isStream is null");
				}
				// Names of 20 or more characters are cut to their first 20, so a 25-character name
				// keeps characters 0 to 19; the shortened name is also the one passed to the
				// installer.
				if (fileName.length() >= 20) {
					fileName = fileName.substring(0, 20);
				}

				File file = new File(F.USER_APK_LOCAL, fileName);

				// Try-with-resources closes both the response stream and the file even if writing
				// throws.
				try (InputStream input = is; FileOutputStream fos = new FileOutputStream(file)) {

					byte[] buf = new byte[1024];

					while (true) {
						int ch = is.read(buf);
						// read returns -1 at the end of the stream, which ends the loop.
						if (ch <= 0) {
							break;
						}
						fos.write(buf, 0, ch);
					}
				}

				installNewApk(fileName);

			} else if (httpResponse.getStatusLine().getStatusCode() == 404) {
				// The toast is shown on the main thread, so this worker thread ends.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(activity, "未找到对应的Apk文件！", Toast.LENGTH_LONG);
						toast.show();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void installNewApk(String fileName) {

		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is needed because the stored Context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(new File(F.USER_APK_LOCAL, fileName)), "application/vnd.android.package-archive");

		activity.startActivity(intent);
	}

}
