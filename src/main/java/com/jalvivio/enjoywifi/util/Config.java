/*
 * Collects the app's fixed settings as static fields: server base addresses and the endpoints
 * built on them, preference and share keys, integer codes for link results, connection ways and
 * Wi-Fi types, timeouts, and country and dialing-code tables. Most fields are final;
 * SPLASH_PAGE_IMAGE, CHANNEL_ID and APP_WALL_BRIDETIA are not and can change at run time. Final
 * strings and primitives built from literals are compile-time constants, which the compiler copies
 * into the classes that use them, so changing one requires rebuilding those classes too.
 */
package com.jalvivio.enjoywifi.util;

public class Config {
	public static final String SHAREDPREFERENCES_NAME = "wifi_pref";
	public static final String SAVEFILE = "data/data/com.jalvivio.enjoywifi/test.txt";

	/**
	 * 正式
	 */
	public static final String useURl = "http://api.example";
	/**
	 * The web-page paths below are joined by plain concatenation, and each suffix supplies its own
	 * leading slash, so this base must not end with one.
	 */
	public static final String useURl_WEB = "http://pages.example";
    public static final String url_mall = "http://pages.example/index.php/pointmall/index";
	public static final String url_earn = "http://pages.example/site/earn_poins";
	public static final String ENJOY_USER_STATIS = "http://api.example/v1/statistics/";
    
	public static final String FIND_WIFI_URL_EN = useURl_WEB+"/find";
	public static final String FIND_WIFI_URL_ID = useURl_WEB+"/find/id";
	public static final String FIND_URL = useURl_WEB+"/site/discovery";
	
	public static final String SHARE_WIFI_EN = useURl_WEB+"/share";
	public static final String SHARE_WIFI_ID = useURl_WEB+"/share/id";
	
	/**
	 * Binding types are strings, so compare them with equals rather than as numbers.
	 */
	public static final String BIND_PHONE = "0";
	public static final String BIND_FACEBOOK = "2";


	public static final String WIFI_ID = "@wifi.id";
	
	public static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	
    /**
     * 8 hours in milliseconds: 1000*60*60*8 = 28,800,000. This is computed in int, well under its
     * limit, and then widened to long.
     */
    public static final long HAS_CLICK_TIME = 1000*60*60*8;
	
	/**
	 * At -1, this sits outside the zero-and-up range of the other int codes in this class.
	 */
	public static final int CARD_ERROR = -1;
	public static String SPLASH_PAGE_IMAGE = "10";
	/**
	 * 广告渠道号
	 */
	public static String CHANNEL_ID = "0";

	/** brideTia 专用渠道号 */
	public static long APP_WALL_BRIDETIA = 1149;

	/********************** userConnectionResult value ****************************************/
	public static final int USER_LINK_WIFI_ACTION_FAILED = 101;
	public static final int USER_LINK_WIFI_ACTION_SUCCESS = 102;
	public static final int USER_LINK_WIFI_ACTION_NO_NET = 103;
	public static final int USER_LINK_WIFI_ACTION_PASS_ERROR = 104;

	/**
	 * Connection-way codes sit in the 200s and link results in the 100s, so the two groups never
	 * share a value.
	 */
	public static final int USER_CONNECTION_WAY_CLICK_NOT_SAVED_LOCAL = 201;
	public static final int USER_CONNECTION_WAY_INPUT_PASS = 202;
	public static final int USER_CONNECTION_WAY_AUTO = 203;
	public static final int USER_CONNECTION_WAY_LOCAL_SAVED = 204;

	/**
	 * Wi-Fi type codes run 0 to 3 and 5 to 10; no constant here takes 4.
	 */
	public static final int ENJOY_WIFI_TYPE_ENJOYFREE_WPA = 0;// EnjoyFree_WPA
	public static final int ENJOY_WIFI_TYPE_ENJOYFREE_WEP = 1;// EnjoyFree_WEP
	public static final int ENJOY_WIFI_TYPE_LOCAL_SAVED = 2;// 自动连接保存在本地的SSID和密码的wifi
	public static final int ENJOY_WIFI_TYPE_FREEWIFF = 3;// 是免费的wifi
															// 用户点击时直接就连接无需输入密码还不知道是什么加密类型
	public static final int ENJOY_WIFI_TYPE_PASSWORD_WEP = 5;// 是WEP加密，但是密码不是预设密码
	public static final int ENJOY_WIFI_TYPE_PASSWORD_WPA = 6;// 是WPA加密，但是密码不是预设密码
	public static final int ENJOY_WIFI_TYPE_PASSWORD_OTHER = 7;// 未知加密方式，密码为未知
	public static final int ENJOY_WIFI_TYPE_PASSWORD_COMPANY = 8;// 企业网，用户输入企业网名称和密码
	public static final int ENJOY_WIFI_TYPE_VERIFICATION_WIFI = 9;// 这是验证WIFI
																	// 1.点击时需要获取这个WIFI的密码，
																	// 2.提示用户获取到的密码是否正确，正确打开网页
																	// 否者用户自己输入密码
	public static final int ENJOY_WIFI_TYPE_INPUT_PASS_LINK = 10;// 用户输入密码连接。

	// 时间相关
	/** 给予用户对话框消失之前的缓冲时间 **/
	public static final int WAIT_DEVICE_HOTSPOT_CONNECT_TIMEOUT = 20 * 1000;
	// 最大 受用时间
	public static final int USING = 15;

	// 绝对已用时间
	public static final int USED_UP = 20;

	// 已分配
	public static final int ALLOATED = 18;
	// h5 页面加载超时
	public static final int LOAD_WEB_TIMEOUT = 1000 * 60 * 6;

	/**
	 * ENJOY_WIFI
	 */
	public static final String ENJOY_HOW_TO_EARN_POINT = useURl_WEB
			+ "/site/guidance";
	/**
	 * The id in this link matches this app's package, com.jalvivio.enjoywifi.
	 */
	public static final String ENJOY_GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi";
	public static final String ENJOY_OPERATION_SIGN = "[1,2,3,4,5,6,7,8,11,12,13,14,15,16,17,18,19,20]";
	public static final String ENJOY_WIFI_TOOGLE_STATE = "toogle_state";
	/**
	 * Each API path ends with a slash, so callers append endpoint names without one.
	 */
	public static final String ENJOY_WIFI_URL = useURl + "/v1/wifi/";
	public static final String ENJOY_WIFI_USER_CARD = useURl+"/v1/card/";
	public static final String ENJOY_WIFI_URL_ACTIVITY = useURl + "/v1/activity/";
	public static final String ENJOY_WIFI_URL_NOTIFY = useURl + "/v1/notify/";
	public static final String ENJOY_WIFI_OPERATION = useURl + "/v1/config/";
	public static final String ENJOY_WIFI_URL_USER = useURl + "/v1/user/";
	public static final String STATUS_LINK_ALWAYS_SHOW = "link_always_show";
	public static final String STATUS_DEFAULT_LINK = "default_link";
	public static final String STATUS_BAR_STATE = "status_bar";
	public static final String STATUS_TOP_LINK_VIER = "top_link_view";
	public static final String LAYOUT_IS_SHOW = "layoutIsShow";

	/**
	 * 分享URL
	 */
	public static final String SHARE_WECHAT = "wechat";
	public static final String SHARE_MESSAGE = "message";
	public static final String SHARE_LINE = "line";
	public static final String SHARE_FACEBOOK = "facebook";
	public static final String SHARE_WHATSAPP = "whatsapp";
	public static final String SHARE_TWITTER = "twitter";
	public static final String SHARE_COPY = "copy";
	public static final String SHARE_MORE = "more";
	public static final String SHARE_BBM = "bbm";
	public static final String GET_SHARE_LINK_URL = "http://short.example/shorten?url=http://app.example/dl";

	/**
	 * Parallel to PHONE_CODE: both hold 21 entries matched by index. For example, index 1
	 * "Indonesia" pairs with 62 and index 5 "United States" with 1. The Emirates entry uses
	 * non-breaking spaces, so string comparisons must use the same characters.
	 */
	public static final String[] COUNTRY_LIST = new String[] { "India",
			"Indonesia", "Pakistan", "Bangladesh", "Iraq", "United States",
			"Philippines", "Egypt", "United\u00A0Arab\u00A0Emirates",
			"Malaysia", "Syria", "Romania", "Algeria", "Nepal", "Myanmar",
			"Brazil", "Thailand", "Saudi Arabia", "Singapore", "Vietnam",
			"China" };
	/**
	 * Reordering or inserting here without the same change in COUNTRY_LIST shifts every later
	 * pairing.
	 */
	public static final int[] PHONE_CODE = new int[] { 91, 62, 92, 880, 964,
			1, 63, 20, 971, 60, 963, 40, 213, 977, 95, 55, 66, 966, 65, 84, 86 };

	/**
	 * 关键点保存
	 */
	public static final String PIC_CACHE_PATH = "data/data/com.jalvivio.enjoywifi/operation";

	public static final String NETSTR = "<title>百度一下,你就知道</title>";
	public static final String BAIDU_URL = "http://www.baidu.com";
	public static final String TEST_SPEED_URL = "http://files.example/wulijuanzi.apk";
	public static final String LINK_INPUT_ERROR = "Enter a URL";
	public static final String MEINV = "url=meinv";
	public static final String ZIXUN = "url=zixun";
	public static final String YOUXI = "url=youxi";
	public static final String GAOXIAO = "url=gaoxiao";
	public static final String FACEBOOK_HOMEPAGE = "https://www.facebook.com/examplepage";
	public static final String SD_PATH = "Environment.getExternalStorageDirectory().getAbsolutePath()+\"/cardImages\"";
}
