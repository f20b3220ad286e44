/*
 * Sends the app's Wi-Fi requests and reports each answer through the caller's HContext. Each
 * public method builds the shared fields in commonParams, adds its own fields, and hands them to
 * get (query string) or post (form body). Each Ion callback then unwraps the {code,msg,result}
 * envelope with result and stores what the caller needs in hContext.result. It posts that same
 * HContext on Controller.eventBus whether the call worked or not. A nonzero code, a failed request
 * or an unparsable body ends with error 1, and the code case also sets businesserror.
 * EnjoyWifiInfo is the network model the server replies are bound to.
 */
package com.jalvivio.enjoywifi.function.link;

import android.net.wifi.ScanResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.jalvivio.enjoywifi.db.bean.PushInfo;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.DesPlus;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi requests to the server (ENJOY_WIFI_URL, ENJOY_WIFI_OPERATION). Every request fills the
 * caller's HContext (result, error, businesserror, params) and posts it on Controller.eventBus.
 */
public class WifiInfoMgr {

	/** The network being connected or connected now. */
	public static EnjoyWifiInfo connectWifi;

	/**
	 * GET_WIFI_LIST: obj = List&lt;ScanResult&gt;; result = the whole reply (result.wifis[]).
	 */
	@SuppressWarnings("unchecked")
	public static void getEnjoyWifi(final HContext hContext) {
		// Precondition: obj must be a List<ScanResult>. Anything else throws here, before any
		// request is made and without the HContext being posted.
		List<ScanResult> scanResults = (List<ScanResult>) hContext.getObj();
		JSONArray wifis = new JSONArray();
		// Only five scan fields go out per network. For example, three results become a JSON array
		// of three objects holding bssid, ssid, capabilities, level and frequency.
		for (ScanResult scanResult : scanResults) {
			JSONObject wifi = new JSONObject();
			wifi.put("bssid", scanResult.BSSID);
			wifi.put("ssid", scanResult.SSID);
			wifi.put("capabilities", scanResult.capabilities);
			wifi.put("level", scanResult.level);
			wifi.put("frequency", scanResult.frequency);
			wifis.add(wifi);
		}
		Map<String, String> params = commonParams(hContext);
		// The whole array travels as one form field holding its JSON text.
		params.put("wifis", wifis.toJSONString());
		// WifiListCallback keeps the whole reply rather than only its result part.
		post(Config.ENJOY_WIFI_URL + "list", hContext, params, new WifiListCallback(hContext));
	}

	/**
	 * GET_VERIFY_WIFI_LIST: obj = List&lt;UpdateWifiInfo&gt;; result = the whole reply (result.wifis[]).
	 */
	public static void getVerifyWifi(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		// fastjson serializes each UpdateWifiInfo's public fields, coordinates included, into one
		// JSON array text.
		params.put("wifis", JSON.toJSONString(hContext.getObj()));
		post(Config.ENJOY_WIFI_URL + "verify", hContext, params, new WifiListCallback(hContext));
	}

	/**
	 * UPLOAD_WIFI_ITEMS: obj = List&lt;UpdateWifiInfo&gt; of scanned networks with location.
	 */
	public static void shareWifiItems(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		params.put("wifis", JSON.toJSONString(hContext.getObj()));
		post(Config.ENJOY_WIFI_URL + "upload", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					// The envelope's result object is stored as it came, and callers read their
					// fields from it.
					hContext.result = result(hContext, JSONObject.parseObject(response));
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * SHARE_WIFI_ITEM: obj = the connected EnjoyWifiInfo. result = its bssid when shared, "shared" when
	 * this user shared it before, anything else when another user shared it; params "point".
	 */
	public static void shareEnjoyWifiItem(final HContext hContext) {
		EnjoyWifiInfo info = (EnjoyWifiInfo) hContext.getObj();
		Map<String, String> params = commonParams(hContext);
		params.put("ssid", info.ssid);
		params.put("bssid", info.bssid);
		// The password is passed through DesPlus.encrypt before it is put into the form.
		params.put("password", new DesPlus().encrypt(info.password));
		params.put("capabilities", info.capabilities);
		// Numbers become text by concatenation. For example, level -60 becomes "-60", and an unset
		// latitude becomes "0.0".
		params.put("level", "" + info.level);
		params.put("frequency", "" + info.frequency);
		params.put("type", "" + info.type);
		params.put("latitude", "" + info.latitude);
		params.put("longitude", "" + info.longitude);
		post(Config.ENJOY_WIFI_URL + "share", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					JSONObject result = result(hContext, JSONObject.parseObject(response));
					// The point value is copied into params as text, so 5 becomes "5". A missing
					// point reads as 0 through getIntValue.
					hContext.params.put("point", "" + result.getIntValue("point"));
					// A reply without bssid leaves result null without setting an error.
					hContext.result = result.getString("bssid");
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * DEL_WIFI_ITEM: params bssid (and ssid); result = "success" once the server dropped the password.
	 */
	public static void delEnjoyWifi(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		params.put("bssid", hContext.params.get("bssid"));
		params.put("ssid", hContext.params.get("ssid"));
		post(Config.ENJOY_WIFI_URL + "delete", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					// Only the status string of the envelope's result is kept.
					hContext.result = result(hContext, JSONObject.parseObject(response)).getString("status");
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * JOIN_WIFI_ITEM: params bssid; counts a connection to a shared network.
	 */
	public static void joinEnjoyWifi(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		params.put("bssid", hContext.params.get("bssid"));
		post(Config.ENJOY_WIFI_URL + "join", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					// The result object is kept as it came. Callers mainly learn from the posted
					// HContext whether the join was counted.
					hContext.result = result(hContext, JSONObject.parseObject(response));
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * GET_WIFI_DETAIL: params bssid (imei); result = JSONObject {bssid, average_speed, connection_count,
	 * imei, score, userId, flag, capabilities, ...}.
	 */
	public static void getWifiDetail(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		params.put("bssid", hContext.params.get("bssid"));
		// The caller's imei, when given, overwrites the device imei from commonParams because both
		// use the same key.
		if (hContext.params.get("imei") != null) {
			params.put("imei", hContext.params.get("imei"));
		}
		get(Config.ENJOY_WIFI_URL + "detail", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					// The detail sits under wifi. A reply without that key leaves result null with
					// no error set.
					hContext.result = result(hContext, JSONObject.parseObject(response)).getJSONObject("wifi");
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * GET_OPERATION_INFO: params id ("[1,2,...]"); result = Map of WifiOperationInfo keyed by id.
	 */
	public static void getWifiOperation(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		// Sent unchanged as the caller's JSON-array text, for example "[1,2]".
		params.put("id", hContext.params.get("id"));
		get(Config.ENJOY_WIFI_OPERATION + "operation", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					JSONArray operations = result(hContext, JSONObject.parseObject(response)).getJSONArray("operations");
					Map<String, WifiOperationInfo> map = new HashMap<String, WifiOperationInfo>();
					// Each entry is re-serialized and bound to WifiOperationInfo. A later entry
					// with the same id replaces an earlier one in the map.
					for (int i = 0; i < operations.size(); i++) {
						JSONObject operation = operations.getJSONObject(i);
						map.put(operation.getString("id"), JSON.parseObject(operation.toJSONString(), WifiOperationInfo.class));
					}
					hContext.result = map;
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * GET_PUSH_INFO: result = List&lt;PushInfo&gt; (the banners).
	 */
	public static void getPushInfoList(final HContext hContext) {
		get(Config.ENJOY_WIFI_OPERATION + "banner", hContext, commonParams(hContext), new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					JSONArray banners = result(hContext, JSONObject.parseObject(response)).getJSONArray("banners");
					// The array is turned back into text so fastjson can bind it to a list of
					// PushInfo.
					List<PushInfo> pushInfos = JSON.parseArray(banners.toJSONString(), PushInfo.class);
					hContext.result = pushInfos;
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * UPLOAD_GCM_TOKEN: sends GloableParams.gcmToken.
	 */
	public static void uploadGcmToken(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		// If gcmToken is still null, post skips the field, and the request goes out without a
		// token.
		params.put("token", GloableParams.gcmToken);
		post(Config.ENJOY_WIFI_URL_NOTIFY + "gcm_token", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					hContext.result = result(hContext, JSONObject.parseObject(response));
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * GET_WIFI_LIST_NEARBY(_ALL): params latitude, longitude (is_filt); result = List&lt;EnjoyWifiInfo&gt;.
	 */
	public static void getWifiNearBy(final HContext hContext) {
		Map<String, String> params = commonParams(hContext);
		params.put("latitude", hContext.params.get("latitude"));
		params.put("longitude", hContext.params.get("longitude"));
		if (hContext.params.get("is_filt") != null) {
			params.put("is_filt", hContext.params.get("is_filt"));
		}
		get(Config.ENJOY_WIFI_URL + "nearby", hContext, params, new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					// Entries bind by name to EnjoyWifiInfo's public fields. Fields absent from
					// the reply keep their defaults, so localsaved stays -1.
					JSONArray wifis = result(hContext, JSONObject.parseObject(response)).getJSONArray("wifis");
					List<EnjoyWifiInfo> list = JSON.parseArray(wifis.toJSONString(), EnjoyWifiInfo.class);
					hContext.result = list;
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/** Answers of the list and verify requests: result is the whole reply. */
	private static class WifiListCallback implements FutureCallback<String> {
		private final HContext hContext;

		WifiListCallback(HContext hContext) {
			this.hContext = hContext;
		}

		@Override
		public void onCompleted(Exception exception, String response) {
			try {
				JSONObject json = JSONObject.parseObject(response);
				// Called only to check the code and set businesserror. Its return value is dropped
				// because callers read the whole reply, such as result.wifis.
				result(hContext, json);
				hContext.result = json;
			} catch (Exception e) {
				hContext.error = 1;
				e.printStackTrace();
			}
			Controller.eventBus.post(hContext);
		}
	}

	/**
	 * Parses the envelope {"code","msg","result"}: businesserror = code; a code other than 0
	 * throws, so the caller sets error 1.
	 */
	private static JSONObject result(HContext hContext, JSONObject json) {
		// getIntValue yields 0 when code is absent, so a reply without code counts as success.
		// With a null response, parsing or this read throws, and the caller's catch sets error 1.
		hContext.businesserror = json.getIntValue("code");
		if (hContext.businesserror != 0) {
			// Thrown only to jump to the caller's catch. The code and msg go into the message for
			// the stack trace.
			throw new IllegalStateException("code " + hContext.businesserror + ": " + json.getString("msg"));
		}
		return json.getJSONObject("result");
	}

	/** version, product_model, language, imei, and user_id + access_token when logged in. */
	private static Map<String, String> commonParams(HContext hContext) {
		Map<String, String> params = new HashMap<String, String>();
		// The version code is sent as text, so 12 becomes "12".
		params.put("version", "" + VersonUtil.getVersionCode(hContext.context));
		params.put("product_model", PhoneStateUtil.getPhoneType(hContext.context));
		params.put("language", Util.getLanguage());
		params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(hContext.context));
		// User fields are added only when logged in and a user object exists. Otherwise the
		// request carries device fields only.
		if (GloableParams.isLogin && GloableParams.userInfo != null) {
			params.put("user_id", "" + GloableParams.userInfo.getId());
			// When the in-memory token is null, the token stored in shared preferences under
			// access_token is sent instead.
			if (GloableParams.userInfo.access_token == null) {
				params.put("access_token", SpUtil.getSp().getString("access_token", ""));
			} else {
				params.put("access_token", GloableParams.userInfo.access_token);
			}
		}
		return params;
	}

	private static void get(String url, HContext hContext, Map<String, String> params, FutureCallback<String> callback) {
		Builders.Any.B b = Ion.with(hContext.context).load(url);
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Entries with a null value are skipped, so no parameter goes out without a value.
			if (param.getValue() != null) {
				b.addQuery(param.getKey(), param.getValue());
			}
		}
		b.asString().setCallback(callback);
	}

	private static void post(String url, HContext hContext, Map<String, String> params, FutureCallback<String> callback) {
		// setBodyParameters takes a multimap, so each value is wrapped in a one-element list. Null
		// values are skipped here as they are in get.
		Map<String, List<String>> body = new HashMap<String, List<String>>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				List<String> value = new ArrayList<String>();
				value.add(param.getValue());
				body.put(param.getKey(), value);
			}
		}
		Builders.Any.U b = Ion.with(hContext.context).load(url).setBodyParameters(body);
		b.asString().setCallback(callback);
	}

	/**
	 * A Wi-Fi network as the list, the map and the connect flow use it: scan data, the server's
	 * share data (password DES-encrypted as served) and the local connect state.
	 */
	public static class EnjoyWifiInfo implements Serializable, ClusterItem {
		private static final long serialVersionUID = 1L;

		public String ssid;
		public String bssid;
		public String capabilities;
		public String password;
		/** User name of an enterprise (EAP) network. */
		public String username;
		/** Device of the user who shared it. */
		public String imei;
		/** Config.ENJOY_WIFI_TYPE_* */
		public int type;
		public int level;
		public int frequency;
		public int weight;
		/** 1 = the shared password is not usable. */
		public int flag;
		/** Server type: 0 password, 1 needs a web login, 3 open, 8 enterprise. */
		public int wifiType;
		public int speed;
		public int connect_numbers;
		public int score;
		public int connect_way;
		/** networkId of the saved configuration; below 0 = not saved. */
		public int localsaved = -1;
		public long userId;
		public long startTime;
		public double latitude;
		public double longitude;
		public boolean isConnecting;
		public boolean isConnectShare;

		/**
		 * Copies only the five scan fields. Server-side fields such as password, type and the
		 * coordinates keep their current values.
		 */
		public void setScanData(ScanResult scanResult) {
			ssid = scanResult.SSID;
			bssid = scanResult.BSSID;
			level = scanResult.level;
			capabilities = scanResult.capabilities;
			frequency = scanResult.frequency;
		}

		public String getSsid() {
			return ssid;
		}

		public String getBssid() {
			return bssid;
		}

		public String getCapabilities() {
			return capabilities;
		}

		public int getType() {
			return type;
		}

		public int getLevel() {
			return level;
		}

		public int getFlag() {
			return flag;
		}

		public int getWifiType() {
			return wifiType;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		@Override
		public LatLng getPosition() {
			// Used by the map clustering. An entry that never got coordinates sits at 0,0.
			return new LatLng(latitude, longitude);
		}

		@Override
		public String toString() {
			// Joins ssid and bssid with a space. A null field prints as null.
			return ssid + " " + bssid;
		}
	}
}
