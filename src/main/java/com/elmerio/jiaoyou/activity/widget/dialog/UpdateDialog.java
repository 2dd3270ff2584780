/*
 * Offers an app update, downloads the package with a progress bar, then asks whether to install
 * it. showDialog shows a prompt with the update's tip text, and the update button calls
 * downLoadApkFile, which creates the download folder and calls progress. progress deletes any old
 * file with the same name, shows a ProgressDialog and starts UpdateThread, which streams the HTTP
 * body to disk and sends percentages to handler. On success the thread calls haveDownLoad, which
 * posts an install-or-discard dialog to the caller's handler; installing opens the system
 * installer for the saved file.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.domain.UpdateDo;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新弹窗
 */
public class UpdateDialog {
	/**
	 * Handler supplied by the caller; the finished-download dialog is posted to it because
	 * haveDownLoad runs on the download thread.
	 */
	private Handler haveDownHandler;
	private Context context;
	private ProgressDialog pBar;
	private TextView tip;
	private Button buttonOk;
	private Button buttonNo;
	private TxDialog txDialog;
	private TextView content;
	private UpdateDo update;
	private PropertiesUtil prop;
	UpdateThread thread = null;
	private int size;

	/**
	 * context must be an Activity, because showDialog and initView cast it to one.
	 */
	public UpdateDialog(Context context, Handler handler, UpdateDo update) {
		this.context = context;
		this.update = update;
		haveDownHandler = handler;
		size = ScreenUtil.getScreenWidth(context);
	}

	public void showDialog() {
		LinearLayout layout = (LinearLayout) ((Activity) context).getLayoutInflater()
				.inflate(R.layout.confirm_dialog, null);
		initView(layout);
	}

	private void initView(LinearLayout layout) {
		// Cancels a dialog left from an earlier showDialog before the new one is built.
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;
		}

		tip = (TextView) layout.findViewById(R.id.tip);
		buttonOk = (Button) layout.findViewById(R.id.ok);
		content = (TextView) layout.findViewById(R.id.content);
		buttonNo = (Button) layout.findViewById(R.id.cancle);

		tip.setText("新版本提示");
		content.setText(update.getTip());

		buttonOk.setText("更新");
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				downLoadApkFile(update.getUrl());
			}
		});

		buttonNo.setText("以后再说");
		buttonNo.setOnClickListener(buttonNoOnclick);

		txDialog = new TxDialog((Activity) context, R.style.dialog);
		txDialog.setDialogSize((int) (size * 0.92), ScreenUtil.getScreenWidth(context));
		txDialog.setMyContentView(layout);
		txDialog.show();
	}

	private void downLoadApkFile(String url) {
		File dirFile = new File(F.USER_APK_LOCAL);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		progress("正在下载", "请稍等", url);
	}

	/**
	 * 显示进度条方法 由这里开始下载
	 * @param url
	 */
	private void progress(String title, String message, String url) {
		// The file name comes from the last path part of the URL; a leftover file with that name
		// is deleted so the download writes a new file.
		String fileName = getApkName(url);
		File downLoadApk = new File(F.USER_APK_LOCAL, fileName);
		if (downLoadApk.exists()) {
			downLoadApk.delete();
		}
		pBar = new ProgressDialog(context);
		thread = new UpdateThread(url, fileName);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setMessage(message);
		pBar.setTitle(title);
		pBar.setProgress(0);
		pBar.setMax(100);
		// Not cancelable, so the back key reaches the dialog only through onKeyListener.
		pBar.setCancelable(false);
		pBar.setOnKeyListener(onKeyListener);
		pBar.show();
		thread.start();

	}

	/**
	 * A back press dismisses the progress dialog but returns false. The download thread keeps
	 * running, and its progress messages still go to pBar.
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
	 * Built as a field with no Looper argument, so it runs on the thread that constructed this
	 * object. Each message's what is a percentage, and 100 or more cancels the bar.
	 */
	private Handler handler = new Handler() {
		/**
		 * handleMessage会处理在其他线程中使用Handler而引发的事件
		 */
		public void handleMessage(Message msg) {
			if (msg.what >= 100) {
				pBar.cancel();
			}
			pBar.setProgress(msg.what);

			super.handleMessage(msg);
		}
	};

	class UpdateThread extends Thread {
		private String url;
		private String fileName;

		public UpdateThread(String url, String fileName) {
			super();
			this.url = url;
			this.fileName = fileName;
		}
		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Only status 200 writes a file; 404 shows a toast, and any other status or an
				// exception just cancels the bar.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 返回的则是相应的返回流
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					long fileSize = httpEntity.getContentLength();
					// 判断返回的流是否为空的流
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					File file = new File(F.USER_APK_LOCAL, fileName);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					// 每次读取的字节数
					int ch = 0;
					int total = 0;
					// Each chunk of up to 1024 bytes is written and then a percentage is sent. For
					// example, 512 KB read of a 2048 KB body gives 512*100/2048 = 25. The 100L
					// makes the product a long, so large files do not overflow int.
					while (true) {
						ch = is.read(buf);
						total += ch;
						if (ch <= 0) {
							break;
						}
						// 写入输出流里面
						fos.write(buf, 0, ch);
						// 给自己发一个消息
						// 换算成百分比
						int per = (int) (total * 100L / fileSize);
						handler.sendEmptyMessage(per);
					}
					is.close();
					fos.close();
					// 下载完成后，进行的方法
					haveDownLoad(fileName);

				} else if (httpResponse.getStatusLine().getStatusCode() == 404) {
					// Looper.prepare gives this worker thread a message queue so Toast.makeText
					// can be called here; Looper.loop then runs that queue and does not return
					// unless the looper is quit.
					Looper.prepare();
					Toast toast = Toast.makeText(context, "未找到对应的Apk文件！", Toast.LENGTH_LONG);
					pBar.cancel();
					toast.show();
					Looper.loop();
				} else {
					pBar.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
				pBar.cancel();
			}
		}
	}

	/**
	 * Called on the download thread; the dialog is built inside the posted Runnable, so it runs on
	 * the thread of haveDownHandler. Cancel deletes the downloaded file, and install opens it.
	 */
	protected void haveDownLoad(final String fileName) {
		pBar.cancel();
		haveDownHandler.post(new Runnable() {
			@Override
			public void run() {
				Dialog installDialog = new AlertDialog.Builder(context).setTitle("下载完成").setMessage("是否安装新的应用")
						.setPositiveButton("安装", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								installNewApk(fileName);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								File downLoadApk = new File(F.USER_APK_LOCAL, fileName);
								if (downLoadApk.exists()) {
									downLoadApk.delete();
								}
							}
						}).create();
				installDialog.setCancelable(false);
				installDialog.show();
			}
		});
	}

	private void installNewApk(String fileName) {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
		// The data is a file Uri with the package-archive MIME type, so the system installer
		// handles it.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(new File(F.USER_APK_LOCAL, fileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * Returns the part of url from its last '/' onward, slash included, e.g. "a/b/app.apk" gives
	 * "/app.apk"; new File(dir, that) still resolves it inside dir. A blank url falls back to a
	 * fixed name.
	 */
	public static String getApkName(String url) {
		if(StringUtil.isNotBlank(url)){
			return url.substring(url.lastIndexOf("/"), url.length());
		}
		return "test.apk";

	}

	private View.OnClickListener buttonNoOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (txDialog != null) {
				txDialog.cancel();
				txDialog = null;
			}
		}
	};

}
