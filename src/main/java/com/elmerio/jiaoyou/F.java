/*
 * Holds app-wide settings and shared mutable state as static fields. The fixed values cover server
 * and image URLs, image size and compression limits, storage paths, the database name, and integer
 * codes for handler messages and requests. The mutable fields include the logged-in user, the
 * Application, the channel id, the socket address, the previous screen state, and the emoji lists
 * and caches. These are shared by reference with no locking here; only user is volatile. Each of
 * them must be assigned before anything reads it. Protocol reads user, MAX_SYS_UID and
 * USER_PIC_LOCAL.
 */
package com.elmerio.jiaoyou;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class F {
	
	public static final String PACK_NAME = "\u672c\u5730\u964c\u7ea6";
	public static final String PACK_ID = "84";
	public static boolean isOpenWx = false;
	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	public static final int VEST = 4858000;
	public static Integer versionCode;
	/**
	 * Holds "getFail" until some other code assigns a channel.
	 */
	public static String CHANNEL_ID = "getFail";
	
	public static final String JUMP_URL = "http://api.app.example/aus/app/jump";
	
	public static final int DISK_CACHE_SIZE = 0;
	public static final float MEMORY_CACHE_SIZE = 0.0f;
	
	public static final int DEFAULT_PHOTO_QUALITY = 90;
	public static final Bitmap.CompressFormat DEFAULT_UPLOAD_PHOTO_FORMAT = Bitmap.CompressFormat.JPEG;
	public static final Bitmap.CompressFormat DEFAULT_DOWNLOAD_PHOTO_FORMAT = Bitmap.CompressFormat.PNG;
	
	/**
	 * These bounds are not final, so a run-time change is seen by every later reader.
	 */
	public static int MAX_WIDTH = 200;
	public static int MAX_HEIGHT = 300;
	
	/** \u591a\u5c11kb\u4e4b\u5185 **/
	public static int MAX_SIZE_KB = 50;
	
	public static final int CHAT_FORM = 1;
	public static final int CODE_DRAW = 2;
	public static final int WEB_TYPE = 2;
	
	
	public static final String CHAT_SOURCE = "android";
	
	public static final String PROXY_SERVER_URL = "http://api.app.example/aus";


	public static final String BOY_FACE = "http://img0.images.example/res/img/picture/ap/small/png/68/141016/1413456120952.png";
	public static final String GIRL_FACE = "http://img0.images.example/res/img/picture/ap/small/png/11/141016/1413456121510.png";
	
	public static final int[] SOCKET_RETRY = {0, 3000, 3000, 3000};
	
	/**
	 * The host is empty and the port is 0 until assigned, so socket code needs real values set
	 * first.
	 */
	public static String   SOCKET_IP = "";
	public static int    SOCKET_PORT = 0;
	public static final int THREAD_SIZE =10;
	

	public static final String INTENT_IS_AUTO_LOGIN = "intentIsAutoLogin";
	
	/**
	 * Handler codes are not unique across this class. For example, 12 is also REQUEST_NOTIFY_CODE,
	 * 10 is shared by REQUEST_NOTIFY_CODE_PIC and REQUEST_WORK_HANDLER, and 2 is used by
	 * CODE_DRAW, WEB_TYPE and NORMAL_REQUEST. A code therefore identifies a message only within
	 * one receiver.
	 */
	public static final int NOT_FRIEND = 13;
	public static final int NOT_FRIEND_HANDLER = 12;
	public static final int LOGIN_HANDLER = 1;
	public static final int AUTO_LOGIN_HANDLER = 5;
	public static final int SEARCH_FRIEND_HANDLER = 6;
	public static final int ADD_FRIEND_HANDLER = 7;
	public static final int RECENT_HANDLER = 8;
	public static final int REQUEST_HANDLER = 9;
	public static final int UPDATE_FRIEND = 15;
	public static final int UPDATE_VERSION = 16;
	/** 上传聊天语音**/
	public static final int UPLOAD_CHAT_VOICE = 17;
	/** 加载好友列表 **/
	public static final int LOAD_FRIEND_LIST = 3;
	/** 加载好友在线列表 **/
	public static final int LOAD_FRIEND_ONLINE_LIST = 4;
	/** 上传好友列表 **/
	public static final int UPLOAD_FRIENDS = 18;
	public static final int SINGLE_HANDLER = 11;
	
	public static final int UPLOAD_USER_ICON = 14;	

	public static final boolean DB_DEBUG = true;
	public static final String DB_NAME = "aus.db";
	
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	
	/** \u5fc3\u8df3\u5468\u671f **/
	public static final int HEART_PERIOD = 20;
	
	public static final String KEY_RESULT = "key_result";
	
	/**
	 * Each path is built once, when F is first loaded, from the external storage root plus a fixed
	 * subpath. A later change of the storage root is not picked up. USER_PHOTO_LOCAL uses a
	 * different parent folder from the other three.
	 */
	public static final String USER_APK_LOCAL = Environment.getExternalStorageDirectory() + "/0/Downloader/apk/";
	public static final String USER_VOICE_LOCAL = Environment.getExternalStorageDirectory() + "/0/Downloader/voice/";
	public static final String USER_PIC_LOCAL = Environment.getExternalStorageDirectory() + "/0/Downloader/pic6/";
	public static final String USER_PHOTO_LOCAL = Environment.getExternalStorageDirectory() + "/xunai/Downloader/pic/";
	
	public static final String LOCATIN_DB_SQL = "location.sql";
	
	/**
	 * Holds the logged-in user, or null until set. Volatile makes a new assignment visible to
	 * other threads. Protocol.getChatFromTrans and getTransFromChat read its uid without a null
	 * check, so it must be set before either runs.
	 */
	public static volatile UserDo user= null;
	
	public static final int BIAOQING_DEL = R.drawable.del_btn_nor;
	public static final int ASYNC_HANDLER_POOL_SIZE = 100;
	
	/** \u8d85\u8fc7\u8fd9\u4e2a\u56fe\u7247\u5927\u5c0f\uff0c\u5373\u5f15\u8d77\u4e0a\u4f20\u538b\u7f29 **/
	public static final long MAX_PHOTO_UPLOAD_SIZE = 200 * 1024;
	/** \u8d85\u8fc7\u8fd9\u4e2a\u56fe\u7247\u5927\u5c0f\uff0c\u5373\u5f15\u8d77\u663e\u793a\u538b\u7f29 **/
	public static final long MAX_PHOTO_SHOW_SIZE = 160 * 1024;
	
	/**
	 * Null until assigned, so it must be set before any code reaches the Application through F.
	 */
	public static Application APPLICATION = null;
	
	/** \u9ed8\u8ba4\u5934\u50cf **/
	public static final int DEFAULT_AVT = R.drawable.default_avatar;
	/** \u9ed8\u8ba4\u7167\u7247 **/
	public static final int PHOTO_DEFAULT = R.drawable.photo_default;
	/** \u9ed8\u8ba4\u7684\u56e0\u56fe\u914d\u56fe\u7247 **/
	public static final int DEFAULT_DOWNLOAD_MAP = R.drawable.download_image_icon;
	
	/**
	 * ORIGIN is the initial value of PRE_SYSTEM_STATE, held before any other state is recorded.
	 */
	public static enum SystemState {
		/** \u6700\u521d\u59cb\u6001 **/
		ORIGIN,/** \u524d\u53f0 **/ TOP,/** \u540e\u53f0 **/ BACK,/** \u9501\u5c4f **/ LOCK;
		
	}
	/** \u5148\u524d\u5c4f\u5e55\u88c5\u4e3a **/
	public static SystemState PRE_SYSTEM_STATE = SystemState.ORIGIN;
	
	public static final float DEFAULT_IMG_K = 2f;
	
	/**
	 * Height divided by width, 4/3 ≈ 1.333, so a width of 300 gives a height of 400.
	 */
	public static final float DEFAULT_HEIGHT_DIVISION_WIDTH = 4f/3f;
	
	/** \u597d\u53cb\u5217\u8868\u72b6\u6001\u7684\u6700\u5c0f\u5237\u65b0\u65f6\u95f4\uff0c\u5373\u5341\u5206\u949f **/
	public static final long FRIEND_LIST_STATE_MIN_TIME = 1000 * 60 * 10;
	
	/**
	 * The references are final but the contents are not. These lists and the two maps below are
	 * plain ArrayList and HashMap, so filling and reading them from different threads needs
	 * outside coordination.
	 */
	public static final List<XmlUtil.BiaoqingDo> txBiaoqings = new ArrayList<XmlUtil.BiaoqingDo>();
	public static final List<XmlUtil.BiaoqingDo> qqBiaoqings = new ArrayList<XmlUtil.BiaoqingDo>();
	
	/**
	 * Two indexes over emoji entries, one by integer id and one by string value. An entry added to
	 * one is found through the other only if it is added to both.
	 */
	public static final Map<Integer, XmlUtil.BiaoqingDo> biaoqingIdCache = new HashMap<Integer, XmlUtil.BiaoqingDo>();
	public static final Map<String, XmlUtil.BiaoqingDo> biaoqingValueCache = new HashMap<String, XmlUtil.BiaoqingDo>();
	
	/**
	 * Protocol.isSysMessage treats any uid below this as a system sender, so 999 counts as system
	 * and 1000 does not. The field is not final, so changing it changes that test everywhere.
	 */
	public static int MAX_SYS_UID = 1000;
	public static final int NIGHT_BEGIN = 18;
	public static final int NIGHT_END = 6;
	
	public static final int DISCOVERY_SCREEN_RATIO = 480;
	
	/** \u8bba\u575b\u8be6\u60c5\u6bcf\u9875\u663e\u793a\u7684\u6d88\u606f\u6570\u91cf **/
	public static final int FORUM_DETAIL_PER_PAGE = 30;
	
	/** \u5982\u679c\u79bb\u5e95\u90e8\u76ee\u524d\u7f13\u5b58\u7684\u4fe1\u606f\u6bd4\u8fd9\u4e2a\u5c11\u65f6\u8fdb\u884c\u6570\u636e\u62c9\u53d6 **/
	public static final int FORUM_DETAIL_PRE_LOAD_COUNT = 10;
	
	public static final int NORMAL_REQUEST = 2;
	public static final int MORE_REQUEST = 3;
	public static final int REQUEST_NOTIFY_CODE = 12;
	public static final int REQUEST_NOTIFY_CODE_PIC = 10;
	public static final int REQUEST_NOTIFY_CODE_CAMERA = 11;
	public static final int REQUEST_WORK_HANDLER = 10;
}
