package com.jalvivio.enjoywifi.gloable;

/**
 * Each constant tags an HContext; CheckNetRefreshTimer, for one, posts REFRESH_WIFI_LIST through
 * Controller.eventBus.
 */
public enum ReqEnum {

	/**
	 * Adding constants at the end keeps the ordinal() of existing ones; inserting or reordering
	 * shifts every later ordinal.
	 */
	LOGIN,// 普通登陆
	EXIT,
	FEEDBACK ,// 反馈
	TUI_SONG_PAGE,// 推送过来的页面
	REGISTER,// 注册
	MODIFY_USER_INFO,// 修改用户信息
	MODIFY_USER_PASSWORD,// 修改用户密码
	CHECK_ENJOY_WIFI_VERSION,// 检测自己的版本号
	GET_MY_SHARED_WIFI,// 我的分享密码
	GET_REGISTER_CODE,// 注册时获取验证码
	RESET_PWD,// 重新设置密码
	RESET_CHECK_CODE,// 重新输入验证码
	SELECT_COUNTRY,// 选择国家
	SELECT_LANGUAGE,// 选择语言
	CHECK_PHONE,// 检测手机是否已经注册
	GET_WIFI_LIST,// 推荐WIFI列表
	SHARE_WIFI_ITEM,// 分享一条wifi信息
	DEL_WIFI_ITEM,// 删除一条wifi信息
	JOIN_WIFI_ITEM,// 加入一个wifi
	GET_WIFI_DETAIL,// 获取一个wifi详细信息
	UPLOAD_WIFI_ITEMS,// 批量上传匿名身份wifi
	UPLOAD_SPEED,
	GET_OPERATION_INFO,
	NOTIFY_DOWN_APK_PROGRESS,
	NOTIFY_DOWN_APK_FINISH,
	GET_PUSH_INFO,
	SHARE_ADD_SCORE,// 分享加分
	GET_MESSAGE_LIST,// 获取message
	GET_MESSAGE_LIST_TAG,//获取标记过后的message
	SET_CODE_TIME_CHANGE,
	GET_MESSAGE_DETAIL,
	DELETE_ONE_MESSAGE,
	GET_USER_INFO,
	GET_ACTIVITIES,
	UPDATE_LOAD_USRE_STATIS,
	UPDATE_FIRST_APP_INFO,
	GET_WIFI_LIST_NEARBY,// 邻近的WiFi
	GET_WIFI_LIST_NEARBY_ALL,// 查找全球WiFi

	REQ_REFRESH_LIST_DONE,// 刷新完毕，隐藏slideingpanel
	NOTIFY_CONNECTED,// 是否联网成功
	SPLASH_PUSH_TIMER,// 定时下载tuisong页面
	REFRESH_WIFI_LIST,
	MAP_ITEM_CLICK,// 点击地图上的item项
	GET_VERIFY_WIFI_LIST,// 获取验证wifi列表
	GET_LOCATION,
	UPLOAD_GCM_TOKEN,//上传token
	THIRD_LOGIN,//第三方登录
	NO_NET_FREE_WIFI,//无网络获取的Free WiFi
	THIRD_BIND,//第三方绑定
	GET_GENDER,//获取性别
	ENJOY_SIGN,//EnjoySign
	GET_SIGN,//获取签到url
	THIRD_LOGIN_FIRST,
	GET_WIFI_CARD,
	UPLOAD_CARD_STATUS,
	GET_WIFI_ID_DATA,
	WIFI_ID_LOGIN,
	CHECK_NEED_CODE;
	
}
