/*
 * Sends usage-analytics events to two SDKs at once, Umeng's MobclickAgent and FlurryAgent, and
 * stores Wi-Fi connection records in a local table through UserActionDaoImpl. Most methods have
 * one shape: build a map with a device id and TimeUtil.getTime of the current clock, pass it to
 * MobclickAgent.onEventValue under a fixed numeric event id with value 1, then build a second map
 * and log it to Flurry under a fixed upper-case name. The methods from comeInCheckFinishPage down,
 * plus linkOkShare, log to Flurry only. The three UserAction methods wrap DAO calls in
 * WiFiAsyncTask subclasses, and getAllUserAction shares the static userActions field with its own
 * background query. The analytics methods need no call order: each builds fresh maps and touches
 * no shared field.
 */
package com.jalvivio.enjoywifi.util;

import android.app.Activity;

import com.jalvivio.enjoywifi.db.base.user.UserActionDao;
import com.jalvivio.enjoywifi.db.base.user.impl.UserActionDaoImpl;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatiesUtil {

	static List<UserAction> userActions;
	/**
	 * discover的点击计数
	 */
	public static void disCoverClick(Activity mInstance){
		// Reference shape for the methods below. The Umeng map always gets device_id from
		// Util.getDeviceId and time, while the Flurry map built afterwards gets only time, so
		// per-device breakdowns exist on the Umeng side alone.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		// The time is read separately for each SDK, so the two payloads can differ by however long
		// the Umeng call took; nothing relies on them matching.
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		// The trailing 1 is Umeng's numeric event value, so every call adds one unit to this event
		// id's total. The id string must stay unique per event, or Umeng cannot tell two events
		// apart.
		MobclickAgent.onEventValue(mInstance, "1123581324", map, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		// The Flurry event name is the only link between this method and Flurry reports. Renaming
		// the string starts a new series in Flurry and leaves the old one behind.
		FlurryAgent.logEvent("DISCOVER_CLICK",flurry_event);
	}
	
	/**
	 * Wifi_Menu的点击计数
	 */
	public static void linkCoverClick(Activity mInstance){
		// Same two-payload shape as disCoverClick. The Flurry side reports under LINK_CLICK, which
		// matches neither the method name nor its doc wording, so any search by Flurry name must
		// use this literal.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581329", map, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LINK_CLICK",flurry_event);
	}
	
	/**
	 * Mine的点击计数
	 */
	public static void mineClick(Activity mInstance){
		// Fires the mine-tab pair of events. Umeng gets device_id and time; Flurry receives
		// MINE_CLICK with only the time key.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581330", map, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MINE_CLICK",flurry_event);
	}
	
	/**
	 * MapActivity的点击计数
	 * 连接暂停 == 地图 wifi仍然在连接,或者无法连接
	 */
	public static void mapClick(Activity mInstance){
		// Flurry logs this under MENU_MAP_CLICK, so the map entry point is counted as a menu event
		// there. Umeng gets the usual device_id and time pair.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581331", map, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MENU_MAP_CLICK",flurry_event);
	}
	
	/**
	 * Map wifi的点击计数
	 */
	public static void shareWifiClick(Activity mInstance){
		// Counts the share-Wi-Fi entry on the map. The Flurry map carries only time.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581332", map, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SHARE_WIFI_CLICK",flurry_event);
	}
	
	/**
	 * MapShare Wifi Dialog 点击的计数->点击shareWifi出来的那个dialog的点击计数
	 */
	public static void shareWifiDialogClick(Activity mInstance) {
		// The map is named mapParam here, but it is used exactly like the map in the methods
		// above. Its Flurry counterpart is SHARE_WIFI_BUTTON_CLICK, which names a button although
		// the doc describes the dialog.
		Map<String, String> mapParam = new HashMap<>();
		mapParam.put("device_id", Util.getDeviceId(mInstance));
		mapParam.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581333", mapParam, 1);
		
		Map<String,String> flurry_evnet=new HashMap<>();
		flurry_evnet.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SHARE_WIFI_BUTTON_CLICK",flurry_evnet);
	}
	
	/**
	 * MapShare Wifi Dialog 中的share的点击计数
	 */
	public static void shareDialogShareButtonClick(Activity mInstance){
		// Flurry records this share-button press as SHARE_DIALOG_CONNECT_BUTTON_CLICK, so reports
		// see it as a connect action. Only Umeng receives the device id.
		Map<String, String> param=new HashMap<>();
		param.put("device_id", Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581334", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time",TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SHARE_DIALOG_CONNECT_BUTTON_CLICK", flurry_event);
	}
	
	/**
	 * How to earn points Dialog 的点击计数
	 */
	public static void howToEarnPointClick(Activity mInstance){
		// Counts opens of the points-help dialog. The payloads are the standard device_id plus
		// time for Umeng and time alone for Flurry.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance,"1123581335",param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HOW_TO_EARN_POINT_CLICK",flurry_event);
	}
	
	/**
	 * Wifi 分享成功,选中按钮,并连接成功的点击计数
	 */
	public static void shareWifiIsSelectClick(Activity mInstance){
		// Paired with shareWifiIsNotSelectClick; the two differ only in event id and Flurry name.
		// The Flurry name here has two underscores between SELECT and LINK, and any report query
		// must match that string exactly.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581336", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SHARE_IS_SELECT__LINK_SUCCESS",flurry_event);
	}
	/**
	 * Wifi 分享成功,不选中按钮,并连接成功的点击计数
	 */
	public static void shareWifiIsNotSelectClick(Activity mInstance){
		// Counterpart of shareWifiIsSelectClick for the unchecked case. Callers choose which of
		// the two to fire based on the checkbox state, since neither method inspects it.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581337", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SHARE_IS_NOT_SELECT_LINK_SUCCESS",flurry_event);
	}
	/**
	 * 在ItemActivity 登记密码 -> 连接成功的点击计数
	 */
	public static void itemInputPassToLinkClick(Activity mInstance){
		// Counts connections made after the user registers a password on the item screen. Flurry
		// gets only the timestamp.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581338", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("ITEM_INPUT_PASS_LINK_CLICK",flurry_event);
	}
	
	/**
	 * 在小banner 的点击计数
	 */
	public static void bannerClickCount(Activity mInstance){
		// Counts small-banner taps. Umeng receives device_id and time; Flurry gets
		// BANNER_CLICK_COUNT with time.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581339", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("BANNER_CLICK_COUNT",flurry_event);
	}
	
	/**
	 * 在discover页面 current Activity 的点击计数
	 */
	public static void currentActivityClick(Activity mInstance){
		// Counts taps on the current-activity entry of the discover page, with the standard two
		// payloads.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581340", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("CURRENT_ACTIVITY_CLICK",flurry_event);
	}
	
	/**
	 * Share With Frend的点击计数
	 */
	public static void shareWithFriendsClick(Activity mInstance){
		// Counts entry into the share-with-friends screen. The per-channel button presses are
		// counted separately by shareWithFriendsButtonClick.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581341", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SHARE_WITH_FRIENDS_CLICK",flurry_event);
	}
	/**
	 * share with friends 中facebook Message wechat...的点击计数按钮
	 * @param mInstance
	 * @param type
	 */
	public static void shareWithFriendsButtonClick(Activity mInstance,String type){
		// Unlike most methods, both SDKs receive the caller's type string, so a channel label
		// passed here appears in both reports. The value is stored as given, with no check for
		// null or empty.
		Map<String, String> param=new HashMap<>();
		param.put("type",type);
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581342", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("type",type);
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SHARE_WITH_FRIENDS_BUTTON_CLICK",flurry_event);
	}
	
	/**
	 * LOGIN REGISTER的Button的点击计数
	 */
	public static void registerLoginClick(Activity mInstance){
		// Counts presses of the combined login/register button. The later registerClick and
		// loginClick events count the individual paths.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581343", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LOGIN_REGISTER_BUTTON_CLICK",flurry_event);
	}
	
	/**
	 * 注册的点击计数
	 *  (为区别  点击注册 && 输入密码后, 点击注册成功跳转到地图页面)*/
	public static void registerClick(Activity mInstance){
		// Counts register presses. The success path is counted separately by regesterSuccess.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581344", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("REGISTER_CLICK",flurry_event);
	}
	
	/**
	 * 登录的点击计数
	 */
	public static void loginClick(Activity mInstance){
		// Counts login presses. Successful logins are counted by faceBookLoginSuccess and
		// phoneNumberLoginSuccess.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581345", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LOGIN_CLICK",flurry_event);
	}
	
	/**
	 * 找回验证码的点击计数-> 进入 Find password界面
	 */
	public static void findPwdClick(Activity mInstance){
		// Counts entry into the find-password screen. findPwdReceiveCodePage and findPwdSuccess
		// track the later steps.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581346", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("FIND_PWD_CLICK",flurry_event);
	}

	/**
	 * Navagation list 中的点击计数 -> 点击后,进入menu界面,同时显示wifi的list列表
	 */
	public static void mapListClick(Activity mInstance){
		// Counts taps on the navigation list entry. Flurry names it MAP_LIST_CLICK.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581371", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MAP_LIST_CLICK",flurry_event);
	}
	
	
	/**
	 * Navagation 界面定位点击计数 -> 定位到当前位置
	 */
	public static void mapLocationClick(Activity mInstance){
		// Counts taps on the locate-me control of the navigation screen, with the standard
		// payloads.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581348", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MAP_LOCATION_CLICK",flurry_event);
	}
	
	/**
	 * Navagation 中 刷新按钮的点击计数
	 */
	public static void mapRefreshClick(Activity mInstance){
		// Counts navigation refresh taps. Umeng gets the device id; Flurry gets only the time.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581349", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MAP_REFRESH_CLICK",flurry_event);
	}
	
	/**
	 * 刷新包的statubar点击跳到HeaderMall
	 */
	public static void statuBarClickToHead(Activity mInstance){
		// Counts status-bar taps that lead to the header mall. statuBarClickToDiscover is the
		// sibling for the discover target.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581350", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("STATUBAR_CLICK_TO_HEAD",flurry_event);
	}
	/**
	 * 刷新包 statu点击跳到 discover
	 */
	public static void statuBarClickToDiscover(Activity mInstance){
		// Sibling of statuBarClickToHead for the discover target, with its own event id and Flurry
		// name.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581351", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("STATUBAR_CLICK_TO_DISCOVER",flurry_event);
	}
	
	/**
	 * 地图界面的auth wifi点击后进入details页面
	 */
	public static void titleDetailPage(Activity mInstance){
		// Counts entries to the details page from the map's auth-Wi-Fi title. Flurry reports it as
		// TITLE_DETAIL_PAGE.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581352", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("TITLE_DETAIL_PAGE",flurry_event);
	}
	
	
	/**
	 * 在地图上点击进入details页面
	 */
	public static void listItemClickPageDetail(Activity mInstance){
		// Counts entries to the details page from a list or map item. It is distinct from
		// titleDetailPage, so the two entry routes can be compared.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581353", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LIST_ITEM_DETAIL_PAGE",flurry_event);
	}
	/**
	 * 进入SpeedTest Layout的页面 分为从首页进入和地图页面进入, 此处是点击进入
	 */
	public static void speedTestLayoutPage(Activity mInstance){
		// Counts arrivals on the speed-test screen. The button press inside it is counted by
		// speedTestLayoutPageButton.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581354", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SPEED_TEST_LAYOUT_PAGE",flurry_event);
	}
	/**
	 * 进入SpeedTest page 点击button按钮
	 */
	public static void speedTestLayoutPageButton(Activity mInstance){
		// Counts presses of the speed-test start button, with the standard two payloads.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581355", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("SPEED_TEST_LAYOUT_PAGE_BUTTON",flurry_event);
	}
	
	/**
	 * 给Home发送点击Wifi Tobtn点击计数 
	 */
	public static void wifiToogle(Activity mInstance){
		// Sends the same Umeng event id as wifiToogleOpen, so Umeng cannot separate closing from
		// opening. Only the Flurry names, HOME_WIFI_CLOSE here and HOME_WIFI_OPEN there, tell them
		// apart.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581356", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HOME_WIFI_CLOSE",flurry_event);
	}
	/**
	 * 给Home发送点击Wifi Tobtn点击计数 
	 */
	public static void wifiToogleOpen(Activity mInstance){
		// Open-side twin of wifiToogle. It shares that method's Umeng id; only the Flurry name
		// differs.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581356", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HOME_WIFI_OPEN",flurry_event);
	}
	/**
	 * HomeMall中的Feedback的点击计数
	 */
	public static void headMallFeedBack(Activity mInstance){
		// Counts feedback taps in the header mall. Flurry logs it as HOME_FEEDBACK, not under a
		// head-mall name.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581357", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HOME_FEEDBACK",flurry_event);
	}
	
	/**
	 * HomeMall中的FAQ的点击计数 
	 */
	public static void headMallFeedFAQ(Activity mInstance){
		// Counts FAQ taps in the header mall. The Flurry name is HOME_FAQ.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581358", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HOME_FAQ",flurry_event);
	}
	
	/**
	 * Header Mall 中 UserCenter 的点击计数 
	 */
	public static void headMallUserCenter(Activity mInstance){
		// Counts user-center taps in the header mall. The Flurry literal spells USRE, and queries
		// must use that spelling.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581359", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HEAD_MALL_USRE_CENTER",flurry_event);
	}
	
	/**
	 * HEAD MALL 中设置按钮的 点击计数 
	 */
	public static void headMallSettings(Activity mInstance){
		// Counts taps on the header-mall settings button. Flurry records it as HOME_SETTING.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581360", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HOME_SETTING",flurry_event);
	}
	/**
	 * HEAD MALL 中 rateUS的 点击计数 
	 */
	public static void headMallRateUs(Activity mInstance){
		// Counts taps on rate-us in the header mall. The settings-screen version is counted
		// separately by settingRateUs.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581361", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("HOME_RATE_US",flurry_event);
	}
	
	/**
	 * 进入积分商城的 点击计数
	 */
	public static void minePointMallClick(Activity mInstance){
		// Counts entries to the points mall from the mine page. goToPointMall counts the route
		// from the link-success page.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581362", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MINE_POINT_MALL_CLICK",flurry_event);
	}
	
	/**
	 * 进去 积分领取信息界面的 点击计数
	 */
	public static void mineEarnPointClick(Activity mInstance){
		// Counts entries to the earn-points screen from the mine page, with the standard two
		// payloads.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581363", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MINE_EARN_POINT_CLICK",flurry_event);
	}
	
	/**
	 * mine 中的消息的点击计数
	 */
	public static void mineMessageClick(Activity mInstance){
		// Counts message-list opens from the mine page. The taps on individual items are counted
		// by messageItemClick.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581364", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MINE_MESSAGE_CLICK",flurry_event);
	}
	
	/**
	 * 消息中点击其中的Item的点击计数
	 */
	public static void messageItemClick(Activity mInstance,int type){
		// The int type is turned into a string by concatenating an empty string, so 3 is sent as
		// "3". Only the Umeng map receives it; the Flurry map below carries just the time.
		Map<String, String> param=new HashMap<>();
		
		param.put("type", type+"");
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581365", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MESSAGE_ITEM_CLICK",flurry_event);
	}
	
	
	/**
	 * 点击编辑/取消按钮的按钮的点击计数
	 */
	public static void messageEditClick(Activity mInstance){
		// One event covers both the edit and the cancel state of the toggle, so the two states are
		// not told apart.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581366", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MESSAGE_EDIT_CLICK",flurry_event);
	}
	/**
	 * MINE页面点击的设置按钮的点击计数
	 */
	public static void mineSettingClick(Activity mInstance){
		// Counts taps on the mine-page settings button. Flurry names it MINE_SETTING_CLICK,
		// distinct from the header mall's HOME_SETTING.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581367", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("MINE_SETTING_CLICK",flurry_event);
	}
	
	/**
	 * Mine界面点击进入content的点击计数
	 */
	public static void userInfoEditPage(Activity mInstance){
		// Counts entries to the profile editor. Flurry logs it as USER_INFO_EDIT_PAGE_IN.
		Map<String, String> param=new HashMap<>();
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581369", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("USER_INFO_EDIT_PAGE_IN",flurry_event);
	}
	
	/**
	 * Mine界面点击进入  具体content 界面的点击计数
	 * 参数: 1头像,2 生日,3email,4性别,5真实姓名
	 */
	public static void userInfoEditPageItem(Activity mInstance,String item){
		// The item code, for example "2" for the birthday field per the doc above, reaches Umeng
		// only. The Flurry event carries just the time, under a name spelled USRE.
		Map<String, String> param=new HashMap<>();
		param.put("item",item);
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581370", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("USRE_INFO_EDIT_ITEM",flurry_event);
	}
	
	/**
	 * 连接成功但分享失败的计数, errorid 为失败的错误码
	 */
	public static void linkSuccessShareFailed(Activity mInstance,String errorid){
		// The errorid string goes only into the Umeng payload, so per-error breakdowns exist only
		// there. Flurry records the bare event.
		Map<String, String> param=new HashMap<>();
		param.put("errorid",errorid);
		param.put("device_id",Util.getDeviceId(mInstance));
		param.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581372", param, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LINK_SUCCESS_SHARE_FAILED",flurry_event);
	}
	
	/**
	 * wifi connect 操作的所有的记录信息
	 */
	public static void addUserAction(final UserAction action){
		//add connector imei
		action.setConnectDate(TimeUtil.getZeroTime());
		// The connector id comes from the global GloableParams.context rather than from an
		// Activity, because this method takes none. Both setters run on the caller's thread before
		// the task starts, so the record is complete by the time the background insert reads it; a
		// null action fails here, not in the task.
		action.setConnectorImei(Util.getDeviceId(GloableParams.context));
		// The DAO is created inside the background method, so each call opens its own DAO instance
		// for a single insert. The action parameter is final so the anonymous subclass can capture
		// it.
		new WiFiAsyncTask() {
			@Override
			protected void doInbackgroud() {
				//db opertaion
				UserActionDao userActionDao=new UserActionDaoImpl();
				userActionDao.addItem(action);
			}
			
		}.execute();
	}
	
	
	/**
	 * 查询在后台异步进行,这里返回的是上一次查询得到的结果
	 */
	public static List<UserAction> getAllUserAction(){
		// Each call starts a fresh query task. When the query finishes it overwrites the static
		// cache, which a later call will return.
		new WiFiAsyncTask() {
			
			@Override
			protected void doInbackgroud() {
				UserActionDao userActionDao=new UserActionDaoImpl();
				userActions=userActionDao.getAllUserActions();
			}
		}.execute();
		// The field is read as soon as execute() returns, without waiting for the task started
		// above. The first call therefore returns null unless an earlier query has already filled
		// the cache.
		return userActions;
	}
	/**
	 *  删除更新成功的数据
	 */
	public static void deleteUserActionUpdateSuccess(final List<UserAction> userActions){
		// Deletes the records in the list passed in, not those in the static cache, because the
		// parameter shadows the field. Whatever rule deleteUpdateSuccess uses to pick rows belongs
		// to the DAO.
		new WiFiAsyncTask() {
			
			@Override
			protected void doInbackgroud() {
				UserActionDao userActionDao=new UserActionDaoImpl();
				userActionDao.deleteUpdateSuccess(userActions);
			}
		}.execute();
	}
	
	


	/* 打开APP*/
	public static void firstopenApp(Activity mInstance){
		// This method and userConnectFreeWifi take the Umeng device id from
		// PhoneStateUtil.getIMEI_OR_MAC instead of Util.getDeviceId, so their device_id values may
		// be formed differently from the other events.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", PhoneStateUtil.getIMEI_OR_MAC(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581373", map, 1);


		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", PhoneStateUtil.getIMEI_OR_MAC(mInstance));
		FlurryAgent.logEvent("NEWUSER_OPENAPPS",flurry_event);

	}

    /* 从Welcome界面1到Welcom界面2*/
    public static void welcomePageOneToTwo(Activity mInstance){
        // Counts the 1→2 step of the welcome pages. The four welcome methods map to Flurry names
        // as follows: 1→2 is NEWUSER_WELLCOME1, 2→3 is WELLCOME2, 3→2 is WELLCOME3 and 2→1 is
        // WELLCOME4, so the suffix numbers the transition, not the page.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581374", map, 1);


        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        map.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("NEWUSER_WELLCOME1",flurry_event);

    }

	/* 从Welcome界面2到Welcome界面3*/
	public static void welcomePageTwoToThree(Activity mInstance){
		// Forward step from page 2 to page 3; in Flurry it is NEWUSER_WELLCOME2.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581375", map, 1);


		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("NEWUSER_WELLCOME2",flurry_event);

	}

	/* 从Welcome页面3到Welcom界面2*/
	public static void welcomePageThreeToTwo(Activity mInstance){
		// Backward step from page 3 to page 2. It has its own Umeng id and the Flurry name
		// NEWUSER_WELLCOME3.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581376", map, 1);
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("NEWUSER_WELLCOME3",flurry_event);

	}
	/* 从Welcome界面2到Welcome界面1*/
	public static void welcomePageTwoToOne(Activity mInstance){
		// Backward step from page 2 to page 1, logged in Flurry as NEWUSER_WELLCOME4.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581377", map, 1);
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("NEWUSER_WELLCOME4",flurry_event);

	}

	/* 从inAppPage1 界面里面的Try_NOw按钮进入地图*/
	public static void inAppPage1(Activity mInstance){
		// Counts Try Now presses on the first in-app page. The three inAppPage methods differ only
		// in event id and in the trailing digit of NEWUSER_TRYNOW.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581378", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("NEWUSER_TRYNOW1",flurry_event);

	}
	/* 从inAppPage2 界面里面的Try_NOw按钮进入地图*/
	public static void inAppPage2(Activity mInstance){
		// Try Now on the second in-app page; in Flurry it is NEWUSER_TRYNOW2.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581379", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("NEWUSER_TRYNOW2",flurry_event);

	}

	/* 从inAppPage3 界面里面的Try_NOw按钮进入地图*/
	public static void inAppPage3(Activity mInstance){
		// Try Now on the third in-app page; in Flurry it is NEWUSER_TRYNOW3.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581380", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("NEWUSER_TRYNOW3",flurry_event);

	}

	/* 点击wifi弹出密码输入的计数*/
	public static void showPassInputCount(Activity mInstance){
		// Counts the password prompt shown after a Wi-Fi tap. It heads the USERSHARE1_ family of
		// Flurry names that follow.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581381", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CLICKWIFI",flurry_event);

	}


	/* 分享Wifi并连接的计数*/
	public static void userShareCount(Activity mInstance){
		// Counts connections where the user chose to share. noShareCount is its opposite branch.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581382", map, 1);


		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_SHARE_CONNECT",flurry_event);
	}

	/* 不分享Wifi*/
	public static void noShareCount(Activity mInstance){
		// Opposite branch of userShareCount, counted under USERSHARE1_NO_SHARE_CONNECT.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581383", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_NO_SHARE_CONNECT",flurry_event);
	}

	/* 用户知道密码了,并分享成功*/
	public static void passOkShareSucess(Activity mInstance){
		// Counts a successful share by a user who already had the password. passOkShareFailed and
		// passOkShareFailedByOther cover the failure outcomes.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581384", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CONNECT_OK_SHARE_OK",flurry_event);
	}


	/* 用户自己有密码，去分享失败了*/
	public static void passOkShareFailed(Activity mInstance){
		// Counts a failed share by a user who had the password. The case where someone else had
		// already shared it is counted separately.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581385", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CONNECT_OK_SHARE_FAILED",flurry_event);
	}



	/* 用户自己有密码,报别人分享掉了*/
	public static void passOkShareFailedByOther(Activity mInstance){
		// Counts the outcome where the network was already shared by someone else, under its own
		// id, so it is not mixed with other share failures.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581386", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CONNECT_OK_SHARED_BY_OTHER",flurry_event);
	}


	/* 用户自己有密码,也不愿去分享*/
	public static void linkOkNoShare(Activity mInstance){
		// Counts users with a password who declined to share. linkOkShare counts the accepting
		// case, but only to Flurry.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581387", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CONNECT_OK_NOSHARE",flurry_event);
	}

	/* 用户自己有密码,而愿意去分享*/
	public static void linkOkShare(Activity mInstance){
		// Unlike its neighbours, this method makes no Umeng call and puts device_id into the
		// Flurry map, so the accept-to-share case appears only in Flurry.
		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		flurry_event.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CONNECT_OK_SHARE",flurry_event);
	}



	/* 输入密码连接失败,并分享*/
	public static void inputConnectFailedShare(Activity mInstance){
		// Counts a failed password connection followed by a share. Flurry names it
		// USERSHARE1_CONNECT_FAILURE, with no share suffix.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581388", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CONNECT_FAILURE",flurry_event);
	}

	/* 输入密码连接失败,不分享*/
	public static void inputConnectFailedNoShare(Activity mInstance){
		// Counts a failed password connection without a share. It is paired with
		// inputConnectFailedShare.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581389", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USERSHARE1_CONNECT_FAILURE_NO_SHARE",flurry_event);
	}


	/* 用户点击主界面上免费wifi的连接次数*/
	public static void userConnectFreeWifi(Activity mInstance){
		// Taps on a free Wi-Fi entry on the main screen. Like firstopenApp, its Umeng device id
		// comes from PhoneStateUtil.getIMEI_OR_MAC.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", PhoneStateUtil.getIMEI_OR_MAC(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581390", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_FREE_WIFI",flurry_event);
	}

	/* 点击免费WiFi连接成功的次数*/
	public static void userConnectFreeWifiOk(Activity mInstance){
		// Counts successful free Wi-Fi connections. Its ratio to userConnectFreeWifi gives a
		// success rate per event pair.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581391", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CONNECT_FREE_WIFI_OK",flurry_event);
	}


	/* 点击已保存的WiFi的次数*/
	public static void userConnectSavedWifi(Activity mInstance){
		// Counts taps on already-saved networks. userConnectSavedWifiSuccess counts the ones that
		// connect.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581392", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_SAVED_WIFI",flurry_event);
	}


	/* 已保存的Wifi连接成功*/
	public static void userConnectSavedWifiSuccess(Activity mInstance){
		// Success side of userConnectSavedWifi, with its own event id.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581393", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CONNECT_SAVED_WIFI_OK",flurry_event);
	}


	/* null wifi连接页面中的verfication按钮的按钮的点击计数*/
	public static void userLinkVerficaWifi(Activity mInstance){
		// Counts taps on the verification button of the no-Wi-Fi connect page.
		// userLinkPublicWifiVerficationSuccess counts the successes.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581394", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_VERFICATION_WIFI",flurry_event);
	}



	/* 连接需要认证的Wify页面,点击verfication按钮验证wify按钮*/
	public static void userClickVerfication(Activity mInstance){
		// Counts taps on the verify button of an auth-required network page. Flurry records it as
		// USER_CLICK_VERFICATION.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581395", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_VERFICATION",flurry_event);
	}



	/* null wifi连接页面中的verfication按钮的按钮的点击成功次数*/
	public static void userLinkPublicWifiVerficationSuccess(Activity mInstance){
		// Success side of userLinkVerficaWifi. Flurry names it USER_CLICK_VERFICATION_SUCCESS.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581396", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_VERFICATION_SUCCESS",flurry_event);
	}


	/* 总共用户通过计算点击自动连接的总的次数*/
	public static void wifiAutoConnect(Activity mInstance){
		// The body is identical to wifiClickAutoConnect, with the same Umeng id and the same
		// Flurry name, so once sent the two calls cannot be told apart.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581397", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_AUTO_CONNECT",flurry_event);
	}

	/* 开始点击自动连接*/
	public static void wifiClickAutoConnect(Activity mInstance){
		// Same events as wifiAutoConnect. Choosing between the two methods has no effect on what
		// is reported.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581397", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_AUTO_CONNECT",flurry_event);
	}

	/* 搜索范围内有可以连接的需要验证的网络*/
	public static void switWifiAuthConnectCanConn(Activity mInstance){
		// Fired when the auto-connect scan finds an auth-required network in range.
		// switWifiAuthConnectNoConn covers the empty result.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581398", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_AUTO_CONNECT_HAS",flurry_event);
	}

	/* 搜索范围内没有可以连接的需要验证的网络*/
	public static void switWifiAuthConnectNoConn(Activity mInstance){
		// Empty-result counterpart of switWifiAuthConnectCanConn, with its own id and Flurry name.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581399", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_AUTO_CONNECT_NONE",flurry_event);
	}


	/* 自己连接wifi服务,自动连接成功的数量*/
	public static void autoSuccess(Activity mInstance){
		// Counts successful automatic connections. Flurry names it
		// USER_CLICK_AUTO_CONNECT_SUCCESS.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581400", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("USER_CLICK_AUTO_CONNECT_SUCCESS",flurry_event);
	}

	/*  点击Home地球上的按钮刷新wifi条目*/
	public static void homeRefreshWifi(Activity mInstance){
		// Shares its Umeng id with homeRefreshWifiHas. Umeng sees manual refreshes and first-open
		// automatic searches as one event; only the Flurry names differ.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581401", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("HOME_REFRESH_WIFI",flurry_event);
	}


	/*  第一次打开界面的时候自动搜索wifi,此时有answer(有数据显示)*/
	public static void homeRefreshWifiHas(Activity mInstance){
		// Automatic first search that found data. It sends the same Umeng id as homeRefreshWifi
		// but its own Flurry name, HOME_REFRESH_WIFI_HAS_DATAS.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581401", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("HOME_REFRESH_WIFI_HAS_DATAS",flurry_event);
	}



	/*  点击  设置 语言按钮,设置底部该计数(语言选择)*/
	public static void settingLangrage(Activity mInstance){
		// Shares its Umeng id with settingAutoConnect, so Umeng merges language taps with
		// auto-connect taps; Flurry keeps SETTING_LANGUAGE separate.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581402", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("SETTING_LANGUAGE",flurry_event);
	}


	/*    设置  界面的 自动连接   计数*/
	public static void settingAutoConnect(Activity mInstance){
		// Sends the same Umeng id as settingLangrage; only the Flurry name SETTING_AUTOCONNECT
		// tells it apart.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581402", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("SETTING_AUTOCONNECT",flurry_event);
	}



	/*    设置  界面的 评价我们   计数*/
	public static void settingRateUs(Activity mInstance){
		// Rate-us from the settings screen, kept apart from headMallRateUs by a different id and
		// Flurry name.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581403", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("SETTING_RATEUS",flurry_event);
	}


	/*    设置  界面的 FAQ     计数*/
	public static void settingFAQ(Activity mInstance){
		// FAQ from the settings screen. headMallFeedFAQ counts the header-mall entry.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581404", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("SETTING_FAQ",flurry_event);
	}


	/*    设置  界面的 点击LastVersion按钮     计数*/
	public static void settingVersion(Activity mInstance){
		// Counts taps on the latest-version item in settings. Flurry names it SETTING_LASTVERSION.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581406", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("SETTING_LASTVERSION",flurry_event);
	}


	/*    设置  界面的 点击about我们   计数*/
	public static void settingAbout(Activity mInstance){
		// Counts taps on About in settings, with the standard two payloads.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581407", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("SETTING_ABOUT",flurry_event);
	}


	/*   feedback 他们的建议        点击计数*/
	public static void submitCount(Activity mInstance){
		// Counts feedback submit presses. submitSuccessCount counts the ones that were sent.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581408", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("FEED_BACK_COUNT",flurry_event);
	}



	/*    用户反馈建议发送成功的次数*/
	public static void submitSuccessCount(Activity mInstance){
		// Success side of submitCount. Comparing the two counts shows how many submissions failed
		// to send.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581409", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("FEED_BACK_SUCCESS_COUNT",flurry_event);
	}


	/*   用户点击 mine的My Share Wifi列表*/
	public static void mineMyShareWifi(Activity mInstance){
		// Counts opens of the My Share Wi-Fi list on the mine page.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581410", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		map.put("device_id", Util.getDeviceId(mInstance));
		FlurryAgent.logEvent("MINE_MY_SHARE_WIFI",flurry_event);
	}



    /*   点击 mine的facebook按钮*/
    public static void faceBookLoginClick(Activity mInstance){
        // From here down to linkWrongPass, most methods give Flurry only the time and Umeng the
        // device id plus time.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581411", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        FlurryAgent.logEvent("FACEBOOK_LOGIN_CLICK",flurry_event);
    }

    /*   点击  LoginView页面中的fbButton*/
    public static void loginPageHomeLogin(Activity mInstance){
        // Counts presses of the login button on the login view. Flurry logs it as
        // LOGIN_REGISTER_PAGE_LOGIN.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581412", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        FlurryAgent.logEvent("LOGIN_REGISTER_PAGE_LOGIN",flurry_event);
    }


	/*   注册界面点击验证按钮*/
	public static void registerViewNext(Activity mInstance){
		// Counts presses of the verify/next button on the register view.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581413", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("REGISTER_VIEW_NEXT_CLICK",flurry_event);
	}


	/*   进入验证码界面*/
	public static void comeInReceiveCodeView(Activity mInstance){
		// Counts arrivals on the verification-code screen. findPwdReceiveCodePage counts the move
		// from there to password recovery.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581414", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("COME_IN_RECEIVE_CODE_VIEW",flurry_event);
	}




	/*   公网 检测 finish*/
	public static void checkSafeFinish(Activity mInstance){
		// Fired when the public-network check finishes. The signal and speed checks have their own
		// events below.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581415", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("CHECK_SAFE_FINISHED",flurry_event);
	}

	/*   信号 检测 finish*/
	public static void checkSignalFinish(Activity mInstance){
		// Fired when the signal check finishes, with its own event id.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581416", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("CHECK_SIGNAL_FINISHED",flurry_event);
	}

	/*   速度 检测 finish*/
	public static void checkSpeedFinish(Activity mInstance){
		// Fired when the speed check finishes. checkSpeedFinishSpeedNone is fired instead, or as
		// well, depending on the caller, when no speed data came back.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581417", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("CHECK_SPEED_FINISHED",flurry_event);
	}



	/*   检测速度,未检测到数据*/
	public static void checkSpeedFinishSpeedNone(Activity mInstance){
		// Marks a finished speed check that produced no data, so such runs can be counted apart
		// from checkSpeedFinish.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581418", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("CHECK_SPEED_FINISHED_SPEED_NONE",flurry_event);
	}




	/*   通知栏 发送开启wifi*/
	public static void pendIntentNearWifiClick(Activity mInstance){
		// Counts notification taps that ask to turn Wi-Fi on. Flurry names it
		// NEAR_WIFI_CLICK_OPEN.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581419", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("NEAR_WIFI_CLICK_OPEN",flurry_event);
	}



	/*   通知栏 点击 邻近WiFi*/
	public static void linkClickCheckWifi(Activity mInstance){
		// Counts notification taps on the nearby-Wi-Fi entry. Flurry logs it as
		// LINK_CLICK_CHECK_WIFI.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581420", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LINK_CLICK_CHECK_WIFI",flurry_event);
	}


	/*   通知栏 点击 google消息*/
	public static void pendIntentGCMClick(Activity mInstance){
		// Counts taps on a push-message notification. Flurry records it as LINK_CLICK_GCM.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581421", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LINK_CLICK_GCM",flurry_event);
	}


	/*   Link Success Page - 点击OrangeText 去积分商城*/
	public static void goToPointMall(Activity mInstance){
		// Counts the link-success page's jump to the points mall. minePointMallClick counts the
		// mine-page route.
		Map<String,String> map=new HashMap<>();
		map.put("device_id", Util.getDeviceId(mInstance));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mInstance, "1123581422", map, 1);

		Map<String,String> flurry_event=new HashMap<>();
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("CLICK_TO_POINT_MALL",flurry_event);
	}

    /*   点击 facebook 登录成功计数*/
    public static void faceBookLoginSuccess(Activity mInstance){
        // Counts successful social logins. phoneNumberLoginSuccess is the phone-number
        // counterpart.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581423", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        FlurryAgent.logEvent("FACEBOOK_LOGIN_SUCCESS",flurry_event);
    }

    /*  点击 手机号登录 成功计数*/
    public static void phoneNumberLoginSuccess(Activity mInstance){
        // Counts successful phone-number logins, with the standard two payloads.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581424", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        FlurryAgent.logEvent("PHONE_NUMBER_LOGIN_SUCCESS",flurry_event);
    }

    /*   从验证码界面进入找回密码界面 计数*/
    public static void findPwdReceiveCodePage(Activity mInstance){
        // Counts the move from the code screen to password recovery.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581425", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        FlurryAgent.logEvent("FIND_PWD_RECEIVE_CODE_PAGE",flurry_event);
    }


    /*   找回密码成功 计数*/
    public static void findPwdSuccess(Activity mInstance){
        // Counts completed password recoveries.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581426", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        FlurryAgent.logEvent("FIND_PWD_SUCCESS",flurry_event);
    }


    /*   注册  计数*/
    public static void regesterSuccess(Activity mInstance){
        // Counts completed registrations. The Flurry literal is REGEST_SUCCESS, and queries must
        // use that spelling.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581427", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        FlurryAgent.logEvent("REGEST_SUCCESS",flurry_event);
    }

    /*   show密码的时候  EditText输入密码成功计数*/
    public static void passInputSuccess(Activity mInstance){
        // Counts successful connections after a password was typed into the field shown with the
        // password.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581428", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        map.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("INPUT_PASS_LINK_SUCCESSFUL",flurry_event);
    }
    /*   show密码的时候  输入密码后点击连接计数*/
    public static void inputPassConnectClick(Activity mInstance){
        // Counts presses of connect after a password was typed. passInputSuccess counts the
        // successes among them.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581429", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        map.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("INPUT_PASS_CONNECT_CLICK",flurry_event);
    }

    /*   show密码的时候  存在本地密码但是wifi被改了,走系统连接失败计数*/
    public static void linkWrongPass(Activity mInstance){
        // Counts system-connect failures when a locally stored password no longer matches the
        // network.
        Map<String,String> map=new HashMap<>();
        map.put("device_id", Util.getDeviceId(mInstance));
        map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        MobclickAgent.onEventValue(mInstance, "1123581430", map, 1);

        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        map.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("LINK_WRONG_PASSWORD",flurry_event);
    }





    /**
     * Flurry-only: no Umeng event is sent, and the device id goes into the Flurry map alongside
     * the time. Every method from here to connectWifiIdByCardSuccess uses this same shape and
     * differs only in its event name.
     */
    public static void comeInCheckFinishPage(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("COMING_CHECK_FINISH_PAGE",flurry_event);
    }
    /**
     * Counts share-button presses on the check-finish page. The next two methods split the same
     * press by whether a password is stored locally.
     */
    public static void checkFinishPageShareBTClick(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("CHECK_FINISH_PAGE_SHARE_CLICK",flurry_event);
    }


    /**
     * Branch of the check-finish share press when a password is already stored locally.
     */
    public static void checkFinishPageShareBTClickHasPass(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("CHECK_FINISH_PAGE_SHARE_CLICK_HAS_PASS_LOCAL",flurry_event);
    }
    /**
     * Branch of the check-finish share press when no password is stored locally.
     */
    public static void checkFinishPageShareBTClickNoPass(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("CHECK_FINISH_PAGE_SHARE_CLICK_NO_PASS_LOCAL",flurry_event);
    }

    /**
     * Counts link presses from the show-password dialog reached through the check-finish page.
     */
    public static void showPassShareClickShare(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("CHECK_FINISH_PAGE_SHOW_PASS_CLICK_LINK",flurry_event);
    }
    /**
     * Counts like-page taps on the check-finish page, Flurry only.
     */
    public static void likeOnFaceBookClick(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("CHECK_FINISH_PAGE_LIKE_ON_FACEBOOK",flurry_event);
    }

    /**
     * Rate-us from the check-finish page. It is a third, Flurry-only rate-us event next to the
     * settings and header-mall ones.
     */
    public static void rateUSCheckFinishPage(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("RATE_US_CHECK_FINISH_PAGE",flurry_event);
    }
    /**
     * Counts invite-friends taps on the check-finish page. The Flurry literal spells INVIDE.
     */
    public static void invideFriendsCheckFinishPage(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("CHECK_FINISH_INVIDE_FRIENDS",flurry_event);
    }


    /**
     * Counts successful connections that used a known key. linkFailedPassHasKey is its failure
     * counterpart.
     */
    public static void linkSuccessPassHasKey(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("LINK_SUCCESS_HAS_KEY",flurry_event);
    }

    /**
     * Counts connections with a known key that came up without internet access.
     */
    public static void linkNoNetPassHasKey(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("LINK_NO_NET_HAS_KEY",flurry_event);
    }
    /**
     * Counts connections to a locally saved network that came up without internet access.
     */
    public static void localSaveLinkNoNet(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("LOCAL_SAVED_LINK_NO_NET",flurry_event);
    }

    /**
     * Counts successful connections to a locally saved network.
     */
    public static void linkSuccessLocalSaved(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("LINK_SUCCESS_LOCAL_SAVED",flurry_event);
    }

    /**
     * Counts failed connections to a locally saved network.
     */
    public static void linkFailedLocalSaved(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("LINK_FAILED_LOCAL_SAVED",flurry_event);
    }

    /**
     * Counts failed connections despite a known key.
     */
    public static void linkFailedPassHasKey(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("LINK_FAILED_PASS_HAS_KEY",flurry_event);
    }

    /**
     * Counts every entry to the app wall. The three FROM_ methods below split the same entries by
     * source, so callers may fire this together with one of them.
     */
    public static void comeInAppWall(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("COMEING_APP_WALL_TOTAL",flurry_event);
    }
    /**
     * App-wall entry from the check-finish page, Flurry only.
     */
    public static void comeInAppWallFromCheckFinish(Activity mInstance){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mInstance));
        FlurryAgent.logEvent("COMEING_APP_WALL_FROM_CHECK_FINISH",flurry_event);
    }
    /**
     * App-wall entry from the link menu. The parameter is named mActivity here but is used the
     * same way as mInstance.
     */
    public static void comeInAppWallFromLinkMenu(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("COMEING_APP_WALL_FROM_LINK_MENU",flurry_event);
    }
    /**
     * App-wall entry from the earn-points screen.
     */
    public static void comeInAppWallFromEarnPoint(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("COMEING_APP_WALL_FROM_EARN_POINT",flurry_event);
    }
    /**
     * Marks app-wall visits where content was available, so they can be compared with
     * comeInAppWall's totals.
     */
    public static void appWallHasData(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("COMEING_APP_WALL_HAS_DATA",flurry_event);
    }


    /**
     * Counts taps on a Wi-Fi-ID item. The following methods track that flow through to success or
     * timeout.
     */
    public static void clickWifiId(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("CLICK_WIFI_ID_ITEM",flurry_event);
    }

    /**
     * Counts attempts to verify a Wi-Fi-ID network with a card. The Flurry name begins USE_
     * although the method name says user.
     */
    public static void userCardToVerifyWifiId(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("USE_CARD_TO_VERIFY_WIFI_ID",flurry_event);
    }
    /**
     * Counts Wi-Fi-ID connection attempts that timed out.
     */
    public static void connectWifiIdTimeOut(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("CONNECT_WIFI_ID_TIME_OUT",flurry_event);
    }
    /**
     * Counts successful Wi-Fi-ID connections.
     */
    public static void connectWifiIdSuccess(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("CONNECT_WIFI_ID_SUCCESS",flurry_event);
    }

    /**
     * Counts Wi-Fi-ID connections that succeeded through card verification, a subset apart from
     * connectWifiIdSuccess.
     */
    public static void connectWifiIdByCardSuccess(Activity mActivity){
        Map<String,String> flurry_event=new HashMap<>();
        flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
        flurry_event.put("device_id", Util.getDeviceId(mActivity));
        FlurryAgent.logEvent("CONNECT_WIFI_ID_BY_CARD_SUCCESS",flurry_event);
    }
	
	/**
	 * 在第一次打开App的时候统计App的安装量
	 */
	public static void getSumOfInstall(Activity mActivity){
		// Keys differ from the other events: Umeng gets imei, version and time rather than
		// device_id. The device id still comes from Util.getDeviceId.
		Map<String,String> map=new HashMap<>();
		map.put("imei", Util.getDeviceId(mActivity));
		// The version name from VersonUtil.getVersionName is sent to both SDKs, so installs can be
		// grouped by app version.
		map.put("version", VersonUtil.getVersionName(mActivity));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mActivity, "1123581327", map, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		map.put("imei", Util.getDeviceId(mActivity));
		// The Flurry install event carries version and time, with no device identifier.
		flurry_event.put("version", VersonUtil.getVersionName(mActivity));
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("INSTALL_FIRST_IN",flurry_event);
	}
	
	/**
	 * 统计每一次分享的WifiItem
	 */
	public static void linkWifiSharedCount(Activity mActivity,WifiInfoMgr.EnjoyWifiInfo info){
		// Describes the network rather than the device: Umeng gets the SSID as wifi_name, the
		// signal level and the time, with no device_id key. A null info fails here, before either
		// SDK is called.
		Map<String,String> map=new HashMap<>();
		map.put("wifi_name", info.getSsid());
		// The level is turned to text by concatenating an empty string, for example -60 becomes
		// "-60", because both maps hold only strings.
		map.put("level", info.getLevel()+"");
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mActivity, "1123581326", map, 1);
		
		Map<String,String> flurry_event=new HashMap<>();
		map.put("wifi_name", info.getSsid());
		flurry_event.put("level", info.getLevel()+"");
		flurry_event.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LINK_SHARED_COUNT",flurry_event);
	}

}
