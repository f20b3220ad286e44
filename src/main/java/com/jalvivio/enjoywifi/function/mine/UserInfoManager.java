package com.jalvivio.enjoywifi.function.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jalvivio.enjoywifi.db.base.dao.impl.WifiInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.EnjoyWifiDetail;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.db.bean.WifiConnInfo;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.MD5Util;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The account side of the server: login, registration, profile, points, Wi-Fi cards, version,
 * feedback, push pages and statistics. Every request fills the caller's HContext (result, error,
 * businesserror, params; tag and rquest_tag kept) and always posts it on Controller.eventBus.
 * error 0 means the server answered code 0; businesserror carries the answer's code.
 */
public class UserInfoManager {

	private OnSwitchListener onSwitchListener;

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	/**
	 * LOGIN: info holds the plain password and one of phone_number (country code + number), email
	 * or user_name. The password is sent as MD5. result = the logged-in UserInfo; businesserror 30005
	 * = unknown user.
	 */
	public static void userLogin(final HContext hContext, UserInfo info) {
		String password = MD5Util.generate(info.password.getBytes());
		String name;
		HashMap<String, String> params = commonParams(hContext.context);
		if (info.phone_number != null) {
			name = info.phone_number;
			params.put("phone_number", name);
		} else if (info.email != null) {
			name = info.email;
			params.put("email", name);
		} else {
			name = info.user_name;
			params.put("user_name", name);
		}
		params.put("password", password);
		login(hContext, params, name, password, false);
	}

	/**
	 * LOGIN again with what the last login kept (SpUtil isAutoLogin, is_third_login with
	 * third_user_id/third_user_token, else the getProInfo credentials). error 302 = no network:
	 * the caller logs in again once connected. Nothing kept: error 1.
	 */
	public static void autoLogin(final Context context, String tag) {
		final HContext hContext = new HContext(context, ReqEnum.LOGIN, tag);
		final HashMap<String, String> params = commonParams(context);
		SharedPreferences sp = SpUtil.getSp();
		String name = null;
		String password = null;
		boolean isThird = false;
		if (sp != null && sp.getBoolean("isAutoLogin", false)) {
			if (sp.getBoolean("is_third_login", false)) {
				String uid = sp.getString("third_user_id", null);
				if (uid != null && uid.length() > 0) {
					isThird = true;
					params.put("third_type", Config.BIND_FACEBOOK);
					params.put("third_uid", uid);
					params.put("third_token", sp.getString("third_user_token", ""));
				}
			} else {
				// Read now: a caller may clear the kept session right after this call.
				Properties pro = SpUtil.getProInfo(context);
				if (pro != null) {
					name = pro.getProperty("username");
					password = pro.getProperty("password");
				}
				if (name != null && password != null) {
					params.put(loginKey(name), name);
					params.put("password", password);
				}
			}
		}
		if (!isThird && (name == null || password == null)) {
			hContext.error = 1;
			Controller.eventBus.post(hContext);
			return;
		}
		final boolean third = isThird;
		final String loginName = name;
		final String loginPassword = password;
		new WiFiAsyncTask() {
			boolean isConnect = false;

			@Override
			protected void doInbackgroud() {
				isConnect = PhoneStateUtil.isNetworkAvailable(context);
			}

			@Override
			protected void onPostExecute() {
				if (!isConnect) {
					hContext.error = 302;
					Controller.eventBus.post(hContext);
				} else if (third) {
					thirdLogin(hContext, params, true);
				} else {
					login(hContext, params, loginName, loginPassword, true);
				}
			}
		}.execute();
	}

	/**
	 * THIRD_LOGIN (Facebook): params third_type, third_uid, third_token. A first login of that
	 * account answers with rquest_tag THIRD_LOGIN_FIRST. error 302 = the server was not reached.
	 */
	public static void thirdLogin(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("third_type", hContext.params.get("third_type"));
		params.put("third_uid", hContext.params.get("third_uid"));
		params.put("third_token", hContext.params.get("third_token"));
		thirdLogin(hContext, params, false);
	}

	/** CHECK_PHONE: param phone_number; result = Boolean, true = registered. */
	public static void checkPhone(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("phone_number", hContext.params.get("phone_number"));
		get(hContext.context, Config.ENJOY_WIFI_URL_USER + "check_phone", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				hContext.result = Boolean.valueOf(result.getBooleanValue("registered"));
			}
		});
	}

	/** CHECK_NEED_CODE: result = Boolean, true = registering needs an SMS code. */
	public static void checkNeedCode(final HContext hContext) {
		get(hContext.context, Config.ENJOY_WIFI_URL_USER + "need_code", commonParams(hContext.context), new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				hContext.result = Boolean.valueOf(result.getBooleanValue("need_code"));
			}
		});
	}

	/** GET_REGISTER_CODE: param phone_number; the server sends an SMS code. result = hContext on success. */
	public static void getRegisterCode(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("phone_number", hContext.params.get("phone_number"));
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "send_code", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				hContext.result = hContext;
			}
		});
	}

	/**
	 * REGISTER: param code (the SMS code, "1001" when none is needed); info.phone_number and the
	 * plain info.password. The new account is logged in. result = the points it got; businesserror
	 * 30002 = phone already registered.
	 */
	public static void registerUser(final HContext hContext, UserInfo info) {
		final String phone = info.phone_number;
		final String password = MD5Util.generate(info.password.getBytes());
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("phone_number", phone);
		params.put("password", password);
		params.put("code", hContext.params.get("code"));
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "register", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				keepSession(toUserInfo(result.getJSONObject("user")));
				SpUtil.putProUserInfo(hContext.context, phone, password);
				SpUtil.putBoolean("is_third_login", false);
				hContext.result = result.getInteger("score");
			}
		});
	}

	/**
	 * Binds a phone (third_type "0": third_uid = phone, third_token = SMS code or "1001") or a
	 * Facebook account (third_type "2") to the logged-in user; param password is plain or "".
	 * result = the points it got; a failure puts the server's code in error (2003 = already bound).
	 */
	public static void thirdBind(final HContext hContext) {
		String password = hContext.params.get("password");
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("third_type", hContext.params.get("third_type"));
		params.put("third_uid", hContext.params.get("third_uid"));
		params.put("third_token", hContext.params.get("third_token"));
		params.put("password", password == null || password.length() == 0 ? "" : MD5Util.generate(password.getBytes()));
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "third_bind", params, new Reply(hContext) {
			@Override
			void onReply(int code, JSONObject json) {
				hContext.businesserror = code;
				if (code != 0) {
					hContext.error = code;
					return;
				}
				JSONObject result = json.getJSONObject("result");
				if (result.getJSONObject("user") != null && GloableParams.userInfo != null) {
					UserInfo user = toUserInfo(result.getJSONObject("user"));
					user.access_token = GloableParams.userInfo.access_token;
					keepGender(user);
					GloableParams.userInfo = user;
				}
				hContext.result = result.getInteger("score");
			}
		});
	}

	/** RESET_CHECK_CODE: params phone_number, code; error 0 = the code matches. */
	public static void checkResetCode(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("phone_number", hContext.params.get("phone_number"));
		params.put("code", hContext.params.get("code"));
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "check_code", params, new Reply(hContext));
	}

	/**
	 * RESET_PWD: params phone_number, code, password (MD5). The handler reads the new password
	 * from params new_password.
	 */
	public static void reSetPassword(final HContext hContext) {
		final String phone = hContext.params.get("phone_number");
		final String password = hContext.params.get("password");
		hContext.params.put("new_password", password);
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("phone_number", phone);
		params.put("code", hContext.params.get("code"));
		params.put("password", password);
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "reset_password", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				updateKeptPassword(hContext.context, phone, password);
			}
		});
	}

	/** MODIFY_USER_PASSWORD: params user_id, old_password, new_password (both MD5). */
	public static void modifyPasword(final HContext hContext) {
		final String password = hContext.params.get("new_password");
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("user_id", hContext.params.get("user_id"));
		params.put("old_password", hContext.params.get("old_password"));
		params.put("new_password", password);
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "modify_password", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				updateKeptPassword(hContext.context, null, password);
			}
		});
	}

	/** MODIFY_USER_INFO without a new avatar; see modifyUserInfo(HContext, UserInfo, File). */
	public static void modifyUserInfo(final HContext hContext, UserInfo info) {
		modifyUserInfo(hContext, info, null);
	}

	/**
	 * MODIFY_USER_INFO: sends info (user_name, phone_number, email, age, gender "m"/"f") and the
	 * avatar file if any. error 0 also for businesserror 1/2/3 (points for the first avatar /
	 * profile / both, amount in params get_score) and 30008/30009 (token invalid / logged in
	 * elsewhere). result = the stored user, or info when the server sent none.
	 */
	public static void modifyUserInfo(final HContext hContext, final UserInfo info, File file) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("user_id", info.getId());
		if (info.access_token != null) {
			params.put("access_token", info.access_token);
		}
		params.put("user_name", info.user_name);
		params.put("phone_number", info.phone_number);
		params.put("email", info.email);
		params.put("age", "" + info.getAge());
		params.put("gender", info.getGender());
		Reply reply = new Reply(hContext) {
			@Override
			void onReply(int code, JSONObject json) {
				hContext.businesserror = code;
				hContext.result = info;
				if ((code < 0 || code > 3) && code != GloableParams.TOKEN_EXCEPTION && code != GloableParams.OTHER_LOGIN) {
					hContext.error = 1;
					return;
				}
				JSONObject result = json.getJSONObject("result");
				if (result != null) {
					if (result.getJSONObject("user") != null) {
						hContext.result = toUserInfo(result.getJSONObject("user"));
					}
					if (result.containsKey("score")) {
						hContext.params.put("get_score", result.getString("score"));
					}
				}
			}

			@Override
			void onFailure() {
				super.onFailure();
				hContext.result = info;
			}
		};
		String url = Config.ENJOY_WIFI_URL_USER + "update";
		if (file == null) {
			post(hContext.context, url, params, reply);
			return;
		}
		Builders.Any.M b = Ion.with(hContext.context.getApplicationContext()).load("POST", url)
				.setMultipartParameters(listValues(params));
		b.setMultipartFile("file", "image/jpeg", file);
		b.asString().setCallback(reply);
	}

	/** GET_USER_INFO: result = the user's current score (Integer). */
	public static void getUserInfo(final HContext hContext, UserInfo info) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("user_id", info.getId());
		if (info.access_token != null) {
			params.put("access_token", info.access_token);
		}
		get(hContext.context, Config.ENJOY_WIFI_URL_USER + "info", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				hContext.result = Integer.valueOf(result.getJSONObject("user").getIntValue("score"));
			}
		});
	}

	/**
	 * CHECK_ENJOY_WIFI_VERSION: param version (this app's code). result = HashMap {url, force_update
	 * "true"/"false"} when a newer version exists, else null.
	 */
	public static void checkVersion(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		if (hContext.params.get("version") != null) {
			params.put("version", hContext.params.get("version"));
		}
		get(hContext.context, Config.ENJOY_WIFI_OPERATION + "version", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				if (result != null && result.getString("url") != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", result.getString("url"));
					map.put("force_update", "" + result.getBooleanValue("force_update"));
					hContext.result = map;
				}
			}
		});
	}

	/** GET_MY_SHARED_WIFI: params imei, page (from 1); result = List&lt;EnjoyWifiDetail&gt;. */
	public static void getMyShareWifiList(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("imei", hContext.params.get("imei"));
		params.put("page", hContext.params.get("page"));
		get(hContext.context, Config.ENJOY_WIFI_URL + "my_shared", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				hContext.result = JSON.parseArray(result.getJSONArray("wifis").toJSONString(), EnjoyWifiDetail.class);
			}
		});
	}

	/** GET_WIFI_CARD: params page_num, page_size; result = the user's List&lt;WiFiCardInfo&gt;. */
	public static void getWifiCard(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("page_num", hContext.params.get("page_num"));
		params.put("page_size", hContext.params.get("page_size"));
		get(hContext.context, Config.ENJOY_WIFI_USER_CARD + "list", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				hContext.result = JSON.parseArray(result.getJSONArray("cards").toJSONString(), WiFiCardInfo.class);
			}
		});
	}

	/** UPLOAD_CARD_STATUS: params card_id, status (15 in use, -1 error, ...). */
	public static void uploadCardStatus(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("card_id", hContext.params.get("card_id"));
		params.put("status", hContext.params.get("status"));
		post(hContext.context, Config.ENJOY_WIFI_USER_CARD + "status", params, new Reply(hContext));
	}

	/** FEEDBACK: params imei, contact, content; result = the server's answer (JSONObject). */
	public static void commitFeedback(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("imei", hContext.params.get("imei"));
		params.put("contact", hContext.params.get("contact"));
		params.put("content", hContext.params.get("content"));
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "feedback", params, new Reply(hContext) {
			@Override
			void onReply(int code, JSONObject json) {
				hContext.result = json;
				super.onReply(code, json);
			}
		});
	}

	/**
	 * TUI_SONG_PAGE: result = List of JSON texts {htmUrl, url, lastChangeDate}; an empty list when
	 * there is none or the request failed.
	 */
	public static void getTuiSongPage(final HContext hContext) {
		hContext.result = new ArrayList<String>();
		get(hContext.context, Config.ENJOY_WIFI_URL_NOTIFY + "push_page", commonParams(hContext.context), new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				List<String> pages = new ArrayList<String>();
				JSONArray array = result.getJSONArray("pages");
				for (int i = 0; i < array.size(); i++) {
					pages.add(array.getJSONObject(i).toJSONString());
				}
				hContext.result = pages;
			}
		});
	}

	/**
	 * SHARE_ADD_SCORE: params action ("16" = app downloaded), package (DES of imei_package).
	 * result = the server's answer; params score = points given, or params error = the code (8001 =
	 * already rewarded).
	 */
	public static void addScrol(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("action", hContext.params.get("action"));
		params.put("package", hContext.params.get("package"));
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "add_score", params, new Reply(hContext) {
			@Override
			void onReply(int code, JSONObject json) {
				hContext.result = json;
				hContext.businesserror = code;
				if (code == 0) {
					hContext.params.put("score", json.getJSONObject("result").getString("score"));
				} else {
					hContext.error = 1;
					hContext.params.put("error", "" + code);
				}
			}

			@Override
			void onFailure() {
				super.onFailure();
				hContext.params.put("error", "1");
			}
		});
	}

	/**
	 * GET_GENDER: reads name, gender and birthday of the Facebook account logged in into
	 * GloableParams.thirdUserName, gender ("m"/"f") and user_age. result = Facebook's answer.
	 */
	public static void getThirdLoginGender(final HContext hContext) {
		try {
			GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(org.json.JSONObject object, GraphResponse response) {
							if (object == null) {
								hContext.error = 1;
							} else {
								if (object.has("name")) {
									GloableParams.thirdUserName = object.optString("name");
								}
								String gender = object.optString("gender");
								if (gender.equals("female")) {
									GloableParams.gender = "f";
								} else if (gender.equals("male")) {
									GloableParams.gender = "m";
								}
								// Facebook gives the birthday as MM/DD/YYYY (or MM/DD without the year).
								String birthday = object.optString("birthday");
								if (birthday.length() == 10) {
									int year = Integer.parseInt(birthday.substring(birthday.length() - 4));
									GloableParams.user_age = Calendar.getInstance().get(Calendar.YEAR) - year;
								}
								hContext.result = object;
							}
							Controller.eventBus.post(hContext);
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "name,gender,birthday");
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception e) {
			// No Facebook login (no current token) or no SDK.
			e.printStackTrace();
			hContext.error = 1;
			Controller.eventBus.post(hContext);
		}
	}

	/**
	 * UPDATE_LOAD_USRE_STATIS: param data = JSON array of UserAction. businesserror 0 = stored
	 * by the server.
	 */
	public static void doUpdateLoadUserAction(final HContext hContext) {
		HashMap<String, String> params = commonParams(hContext.context);
		params.put("data", hContext.params.get("data"));
		post(hContext.context, Config.ENJOY_USER_STATIS + "user_action", params, new Reply(hContext) {
			@Override
			void onFailure() {
				super.onFailure();
				hContext.businesserror = 1;
			}
		});
	}

	/**
	 * The device moved to info's network: the open connection records of other networks get
	 * their end time.
	 */
	public static void updateCurrentConn(WifiInfoMgr.EnjoyWifiInfo info) {
		WifiInfoDaoImpl dao = new WifiInfoDaoImpl();
		for (WifiConnInfo conn : dao.findAllWifiConn()) {
			if (conn.getEndTime() == 0 && !conn.getBssid().equals(info.bssid)) {
				conn.setEndTime(System.currentTimeMillis());
				dao.updateWifiInfo(conn);
			}
		}
	}

	/** Opens the connection record of info's network, starting now. */
	public static void insertCurrentConn(WifiInfoMgr.EnjoyWifiInfo info) {
		WifiConnInfo conn = new WifiConnInfo();
		conn.setBssid(info.bssid);
		conn.setSsid(info.ssid);
		conn.setStartTime(System.currentTimeMillis());
		conn.setEndTime(0);
		new WifiInfoDaoImpl().insertWifiConn(conn);
	}

	/**
	 * Uploads the ended connection records (POST statistics conn_info, data = JSON array
	 * {bssid, ssid, startTime, endTime}); the server's code 0 removes them locally.
	 */
	public static void uploadConnInfos(final Context context) {
		final List<WifiConnInfo> ended = new ArrayList<WifiConnInfo>();
		for (WifiConnInfo conn : new WifiInfoDaoImpl().findAllWifiConn()) {
			if (conn.getEndTime() > 0) {
				ended.add(conn);
			}
		}
		if (ended.size() == 0) {
			return;
		}
		HashMap<String, String> params = commonParams(context);
		params.put("data", JSON.toJSONString(ended));
		post(context, Config.ENJOY_USER_STATIS + "conn_info", params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					JSONObject json = JSONObject.parseObject(response);
					if (json.getIntValue("code") == 0) {
						WifiInfoDaoImpl dao = new WifiInfoDaoImpl();
						for (WifiConnInfo conn : ended) {
							// A record reopened meanwhile for the same bssid stays.
							WifiConnInfo stored = dao.findWifiConnInfoByBssid(conn.getBssid());
							if (stored != null && stored.getStartTime() == conn.getStartTime()) {
								dao.deleteWifiConn(conn.getBssid());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * POST login; on success keeps the session and the credentials for autoLogin. From
	 * autoLogin, not reaching the server is error 302.
	 */
	private static void login(final HContext hContext, HashMap<String, String> params, final String name,
			final String password, final boolean isAuto) {
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "login", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				UserInfo user = toUserInfo(result.getJSONObject("user"));
				keepSession(user);
				SpUtil.putProUserInfo(hContext.context, name, password);
				SpUtil.putBoolean("is_third_login", false);
				hContext.result = user;
			}

			@Override
			void onFailure() {
				super.onFailure();
				if (isAuto && noAnswer) {
					hContext.error = 302;
				}
			}
		});
	}

	/**
	 * POST third_login; on success keeps the session and the Facebook credentials. Not reaching
	 * the server is error 302 (the credentials are kept so autoLogin can retry).
	 */
	private static void thirdLogin(final HContext hContext, HashMap<String, String> params, final boolean isAuto) {
		final String uid = params.get("third_uid");
		final String token = params.get("third_token");
		post(hContext.context, Config.ENJOY_WIFI_URL_USER + "third_login", params, new Reply(hContext) {
			@Override
			void onSuccess(JSONObject result, JSONObject json) {
				UserInfo user = toUserInfo(result.getJSONObject("user"));
				keepSession(user);
				keepThirdLogin(uid, token);
				if (!isAuto && result.getBooleanValue("first_login")) {
					hContext.rquest_tag = ReqEnum.THIRD_LOGIN_FIRST;
				}
				hContext.result = user;
			}

			@Override
			void onFailure() {
				super.onFailure();
				if (noAnswer) {
					hContext.error = 302;
					keepThirdLogin(uid, token);
					SpUtil.putBoolean("isAutoLogin", true);
				}
			}
		});
	}

	/** Where the readers of the session look: GloableParams and SpUtil. */
	private static void keepSession(UserInfo user) {
		keepGender(user);
		GloableParams.isLogin = true;
		GloableParams.userInfo = user;
		GloableParams.USERID = user.getId();
		SpUtil.putString("access_token", user.access_token);
		SpUtil.putBoolean("isAutoLogin", true);
		if (user.phone_number != null && user.phone_number.length() > 0) {
			SpUtil.putString("phone_number", user.phone_number);
		}
	}

	/** The screens keep the gender as "Male"/"Female" (UserInfoEdit, EditSexView); the server says "m"/"f". */
	private static void keepGender(UserInfo user) {
		if ("m".equals(user.getGender())) {
			user.setGender("Male");
		} else if ("f".equals(user.getGender())) {
			user.setGender("Female");
		}
	}

	private static void keepThirdLogin(String uid, String token) {
		GloableParams.ThirdUid = uid;
		GloableParams.ThirdToken = token;
		SpUtil.putString("third_user_id", uid);
		SpUtil.putString("third_user_token", token);
		SpUtil.putBoolean("is_third_login", true);
	}

	/** Keeps autoLogin working after a password change; name null = whoever is kept. */
	private static void updateKeptPassword(Context context, String name, String password) {
		Properties pro = SpUtil.getProInfo(context);
		if (pro != null && pro.getProperty("username") != null
				&& (name == null || name.equals(pro.getProperty("username")))) {
			SpUtil.putProUserInfo(context, pro.getProperty("username"), password);
		}
	}

	/** The login param a kept name is sent as: e-mail, phone number (digits) or user name. */
	private static String loginKey(String name) {
		if (name.contains("@")) {
			return "email";
		}
		return name.matches("[0-9]+") ? "phone_number" : "user_name";
	}

	private static UserInfo toUserInfo(JSONObject user) {
		UserInfo info = new UserInfo(user.getString("created_at"), user.getString("id"),
				user.getString("phone_number"), user.getString("user_name"), user.getIntValue("score"),
				user.getString("time"), user.getString("password"), user.getString("email"),
				user.getString("avatar"), user.getIntValue("age"), user.getString("gender"));
		info.access_token = user.getString("access_token");
		return info;
	}

	/** version, product_model, language, imei, and user_id + access_token when logged in. */
	private static HashMap<String, String> commonParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", "" + VersonUtil.getVersionCode(context));
		params.put("product_model", PhoneStateUtil.getPhoneType(context));
		params.put("language", Util.getLanguage());
		params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(context));
		if (GloableParams.isLogin && GloableParams.userInfo != null) {
			params.put("user_id", GloableParams.userInfo.getId());
			if (GloableParams.userInfo.access_token == null) {
				params.put("access_token", SpUtil.getSp().getString("access_token", ""));
			} else {
				params.put("access_token", GloableParams.userInfo.access_token);
			}
		}
		return params;
	}

	private static Map<String, List<String>> listValues(Map<String, String> params) {
		Map<String, List<String>> values = new HashMap<String, List<String>>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				List<String> value = new ArrayList<String>();
				value.add(param.getValue());
				values.put(param.getKey(), value);
			}
		}
		return values;
	}

	// The application context: Ion drops the answer of a request built on an Activity that has
	// finished meanwhile, and the HContext must always be posted.
	private static void get(Context context, String url, Map<String, String> params, FutureCallback<String> callback) {
		Ion.with(context.getApplicationContext()).load(url).addQueries(listValues(params)).asString()
				.setCallback(callback);
	}

	private static void post(Context context, String url, Map<String, String> params, FutureCallback<String> callback) {
		Ion.with(context.getApplicationContext()).load("POST", url).setBodyParameters(listValues(params)).asString()
				.setCallback(callback);
	}

	/**
	 * Reads the answer {"code","msg","result"}: by default code 0 calls onSuccess, another code
	 * is error 1 with businesserror = code; no answer or an unreadable one is error 1. Then
	 * posts the HContext.
	 */
	private static class Reply implements FutureCallback<String> {
		final HContext hContext;
		/** True when the server was not reached at all. */
		boolean noAnswer;

		Reply(HContext hContext) {
			this.hContext = hContext;
		}

		@Override
		public void onCompleted(Exception exception, String response) {
			noAnswer = exception != null;
			try {
				JSONObject json = JSONObject.parseObject(response);
				onReply(json.getIntValue("code"), json);
			} catch (Exception e) {
				e.printStackTrace();
				onFailure();
			}
			Controller.eventBus.post(hContext);
		}

		void onReply(int code, JSONObject json) {
			hContext.businesserror = code;
			if (code == 0) {
				onSuccess(json.getJSONObject("result"), json);
			} else {
				hContext.error = 1;
			}
		}

		void onSuccess(JSONObject result, JSONObject json) {
		}

		void onFailure() {
			hContext.error = 1;
		}
	}

	/**
	 * A user as the server sends it (gender "m"/"f", password as MD5 hex, "" when none).
	 */
	public static class UserInfo {
		private String created_at;
		private String id;
		public String phone_number;
		public String user_name;
		private int score;
		private String time;
		public String password;
		public String email;
		private String avatar;
		private int age;
		private String gender;
		public String access_token;

		public UserInfo() {
		}

		public UserInfo(String created_at, String id, String phone_number, String user_name, int score,
				String time, String password, String email, String avatar, int age, String gender) {
			this.created_at = created_at;
			this.id = id;
			this.phone_number = phone_number;
			this.user_name = user_name;
			this.score = score;
			this.time = time;
			this.password = password;
			this.email = email;
			this.avatar = avatar;
			this.age = age;
			this.gender = gender;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getId() {
			return id;
		}

		public String getPhone_number() {
			return phone_number;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public String getTime() {
			return time;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getEmail() {
			return email;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}
	}
}
