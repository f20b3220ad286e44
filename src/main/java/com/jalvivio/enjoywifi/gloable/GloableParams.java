/*
 * Holds process-wide mutable state as public static fields that any class reads and writes
 * directly, with no locking: app and activity references, login identity and flags, image-loader
 * setup, locations, device IDs, screen sizes and preference key names. Values last only as long as
 * the process. Object fields start null, booleans false and numbers zero until some code assigns
 * them.
 */
package com.jalvivio.enjoywifi.gloable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.link.WifiOperationInfo;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class GloableParams {
	/**
	 * Stays null until assigned, so readers must allow for a missing list.
	 */
	public static List<Message> listMessage;
	/**
	 * application must be set before BeanFactory is first used, because BeanFactory's static
	 * initializer opens assets through it.
	 */
	public static Context application, context;
	public static Activity mAcitvity;

	/** 数据库版本号 */
	public final static int DATABASES_VERSON = 1;
	/** 缓存路径 */
	public static String cacheDir = "WIFI_CACHE";
	/** 缓存文件名 */
	public static String SP_NAME = "WIFI_DIR";
	/** 记录用户登录ID */
	public static String USERID = "";
	/** 记录用户登录密码 */
	public static String secret_key = "";
	/** 尺寸 */
	public static int[] disply;
	/** 是否登录 */
	public static boolean isLogin = false;

	public static boolean isFromLogin = false;
	/** 是否需要网络验证跳转 */
	public static boolean isNetVerification = false;
	/** 是否无网登录跳转 */
	public static boolean isLoginNoConnection = false;
	public static boolean isSpeedTest = false;
	/** 如果detailActivity从发现最近的地点fragment跳转 */
	public static boolean isDiscoverNet = false;
	/** webviewActivity 的错误标识 */
	public static boolean loadFail = false;

	public static boolean isFromEarnPontRegister = false;
	/** 语言环境 */

	public static String language = "";

	public final static String ERR_DESCRIPTION = "net::ERR_EMPTY_RESPONSE";

	/** 日志Tag */
	public static String TAG = "MainActivity";

	public static String splash_image = "splash_image";

	public static DisplayImageOptions cacheoption;
	public static ImageLoader imageloader;
	public static Bitmap userHead;
	public static String pushUrl;
	public static Location location;
	public static Location moveToLocation;
	/**
	 * 存放userHead图片
	 */
	public static Bitmap thirdLoginHead;
	public static String item_bottom_image = "item_bottom_image";
	public static String item_bottom_text_color = "item_bottom_text_color";
	public static String item_dialog_text_color = "item_dialog_text_color";
	public static String item_dialog_image = "item_dialog_image";
	/**
	 * imei and IMEI are separate fields that differ only in case; writing one leaves the other
	 * unchanged.
	 */
	public static String imei;
	public static String IMEI;
	public static boolean HAS_NET_WORK;
	/** WIFI 操作信息 */
	public static Map<String, WifiOperationInfo> messageMap;

	/** seo 操作按钮 标题 */
	public static String discover_down_title;
	/**
	 * Both default to 0.0, so an unset screen position reads as latitude 0, longitude 0 rather
	 * than as missing.
	 */
	public static double SECREEN_LATITUDE;
	public static double SECREEN_LONGITUDE;
	// 是否按返回键
	public static boolean isPauseHandler = false;
	public static String gcmToken = "";
	public static boolean isGetToken = false;
	public static boolean isDownloadApk;
	public static boolean isConnection;

	/**
	 * Each value equals its own identifier's text; these are key strings, not the sizes
	 * themselves.
	 */
	public static String ADAPTER_HEIGHT = "ADAPTER_HEIGHT";
	public static String ADAPTER_WIDTH = "ADAPTER_WIDTH";
	public static String TITLE_HEIGHT = "TITLE_HEIGHT";
	public static String ThirdUid = "";
	public static String ThirdToken = "";
	public static String downLoadPackage;
	public static String thirdUserName="";
	/**
	 * The window size starts at 0 and stays 0 until some code measures and stores it.
	 */
	public static int window_width;
	public static int window_height;
	public static boolean isWebViewLogin;
	/** 是否已经弹出过一次用户激活对话框 */
	public static boolean hasOpened = false;
	// 性别
	public static String gender;
	// 年龄
	public static int user_age;
	public static int sbar_height;
	public static UserInfoManager.UserInfo userInfo;
	/**
	 * These two codes are final, unlike the flags and values around them.
	 */
	public final static int TOKEN_EXCEPTION = 30008;
	public final static int OTHER_LOGIN = 30009;
	public static WiFiCardInfo errorCardInfo;
}
