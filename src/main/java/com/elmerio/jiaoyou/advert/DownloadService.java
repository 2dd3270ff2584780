/*
 * Starts app downloads for ads through static methods that any context can call. downNewFile
 * rejects an ad whose id is already in the static download map or whose link is null. Otherwise it
 * records the id with progress 0 and builds a progress notification layout, then downFile picks a
 * local file name and hands a coupon request and the file download to background runnables. The
 * service itself only stores itself in the static context field when created.
 */
package com.elmerio.jiaoyou.advert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.handller.GetCouponHandler;
import com.elmerio.jiaoyou.advert.runnable.GetAdCouponRunnable;
import com.elmerio.jiaoyou.runnable.UpdateRunnable;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

	private static NotificationManager nm;
	private static Notification notification;
	public static Context context;
	/**
	 * Maps ad id to a progress value starting at 0; an id already present makes downNewFile refuse
	 * that ad.
	 */
	public static Map<Integer, Integer> download = new HashMap<Integer, Integer>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void downNewFile(AdvertsDo model,Context con) {

		int notificationId = model.getId();
		if (download.containsKey(notificationId)) {
			Toast.makeText(con, "您已添加了该下载", Toast.LENGTH_SHORT).show();
		}else if(model.getLinkUrl()==null){
			Toast.makeText(con, "下载失败", Toast.LENGTH_SHORT).show();
		} else {
			nm = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.tickerText = model.getAppName();
			notification.icon =  R.drawable.icon;
			notification.contentView = new RemoteViews(con.getPackageName(),
					R.layout.layout_notification);
			notification.contentView.setProgressBar(
					R.id.noti_progress_bar, 100, 0, false);
			notification.contentView.setTextViewText(
					R.id.noti_progress_textview, "0%");
			notification.contentView.setTextViewText(R.id.noti_textview,
					model.getAppName());
			notification.contentView.setImageViewResource(
					R.id.noti_imageview,  R.drawable.icon);

			download.put(notificationId, 0);
			downFile(model, con);
		}
	}

	private static void downFile(AdvertsDo model,Context con) {
		Toast.makeText(con, "精彩应用正在下载", Toast.LENGTH_SHORT).show();
		// The name is the app name plus the current time in milliseconds, and names of 20 or more
		// characters are cut to their first 16 plus .apk. For example "Game" plus a 13-digit time
		// gives 21 characters and becomes "Game", the first 12 digits and .apk.
		String fileName = model.getAppName() + System.currentTimeMillis()
				+ ".apk";
		File dirFile = new File(F.USER_APK_LOCAL);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		if (fileName.length() >= 20)
			fileName = fileName.substring(0, 16) + ".apk";

		File downLoadApk = new File(F.USER_APK_LOCAL, fileName);
		if (downLoadApk.exists()) {
			downLoadApk.delete();
		}

		ThreadUtil.execute(new GetAdCouponRunnable(con, model.getId() + "",new GetCouponHandler(con)));
		ThreadUtil.execute(new UpdateRunnable(model.getLinkUrl(), fileName,con));
	}

}
