/*
 * Wraps the notification web API and the local message table. Each network method reads its inputs
 * from hContext.params and issues an asynchronous Ion request. It parses the JSON body with
 * fastjson, stores the parsed value in hContext.result or sets hContext.error to 1, and then posts
 * the same HContext on Controller.eventBus. Callers therefore get answers in their event handlers
 * by matching the tag they set. The remaining static methods forward to one shared MessageDao.
 */
package com.jalvivio.enjoywifi.function.mine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.MessageDaoImpl;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageInfoManager {

	/**
	 * A single DAO instance serves all the static database methods.
	 */
	static MessageDao messageDao = new MessageDaoImpl();
	
	/**
	 * Expects params "imei", "count" and "tag", plus "maxId" for paging or "sinceId" for a pull
	 * refresh. The result is a List of Message taken from result.notifies.
	 */
	public static void getMessageList(final HContext hContext) {
		
		String imei = hContext.params.get("imei");
		String maxId = hContext.params.get("maxId");
		String count = hContext.params.get("count");
		String language = Util.getLanguage();
		
		String url = "";
		// "tag" must be present, because a missing tag throws here before any request is made. Any
		// value other than "pullRefresh" pages backwards with max_id; for example, maxId "120"
		// with count "20" sends max_id=120&count=20.
		if(!hContext.params.get("tag").equals("pullRefresh")){			
			url = "http://api.wifi-sample.example/v1/notify/timeline" + "?" +
	                 "imei="+imei+ "&max_id=" + maxId + "&count=" + count + "&language=" + language +
                     "&version=" + VersonUtil.getVersionCode(hContext.context) +
	                 "&product_model=" + PhoneStateUtil.getPhoneType(hContext.context);
		}else{
			String sinceId = hContext.params.get("sinceId");
			url = "http://api.wifi-sample.example/v1/notify/timeline" + "?" +
	                 "imei="+imei+ "&since_id=" + sinceId + "&count=" + count + "&language=" + language +
                     "&version="+ VersonUtil.getVersionCode(hContext.context) +
        	         "&product_model=" + PhoneStateUtil.getPhoneType(hContext.context);
		}

		Ion.with(hContext.context).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception exception, JsonObject response) {
				// A failed request arrives with a null response, so toString throws and the catch
				// sets error 1. A body without result or notifies ends the same way.
				try {
					JSONObject json = JSONObject.parseObject(response.toString());
					JSONObject result = json.getJSONObject("result");
					JSONArray notifies = result.getJSONArray("notifies");
					List<Message> listMess = JSON.parseArray(notifies.toString(),Message.class);
					// 解析结果集合
					hContext.result = listMess;
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				// The event is posted on success and on failure alike, so listeners must check
				// error before reading result.
				Controller.eventBus.post(hContext);
			}
		});
	}
	
	/**
	 * Uses only the "id" param; on success the result is one MessageDetail parsed from
	 * result.notify.
	 */
	public static void getMessageDetail(final HContext hContext){
		
		String id = hContext.params.get("id");
		String language = Util.getLanguage();

		String url = "http://api.wifi-sample.example/v1/notify/get" + "?" +
		         "id="+id + "&version=" + VersonUtil.getVersionCode(hContext.context) +
		         "&product_model=" + PhoneStateUtil.getPhoneType(hContext.context) +
		         "&language=" + language; 
		 
		Ion.with(hContext.context).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception exception, JsonObject response) {
				try {
					JSONObject json = JSONObject.parseObject(response.toString());
					JSONObject result = json.getJSONObject("result");
					JSONObject notify = result.getJSONObject("notify");
					hContext.result = JSON.parseObject(notify.toString(),MessageDetail.class);
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}
	
	/**
	 * Sends id, version and product model as form body parameters. The result stays untouched, so
	 * a listener only learns success or failure through error.
	 */
	public static void deleteOneMessage(final HContext hContext){
		
		String url = "http://api.wifi-sample.example/v1/notify/delete";

		Ion.with(hContext.context).load(url).setBodyParameter("id", hContext.params.get("id"))
				.setBodyParameter("version", "" + VersonUtil.getVersionCode(hContext.context))
				.setBodyParameter("product_model", PhoneStateUtil.getPhoneType(hContext.context))
				.asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					// The server answers an error with its code; 0 alone is a deletion.
					if (JSONObject.parseObject(response).getIntValue("code") != 0) {
						// A failed request or an unparsable body also ends up as error 1, by way
						// of the catch.
						hContext.error = 1;
					}
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	/**
	 * Needs no params. On success the result is a Map holding the five string fields of
	 * result.currentActivity.
	 */
	public static void getCurrentActivities(final HContext hContext) {
		String url = "http://api.wifi-sample.example/v1/activity/current" + "?version=" + VersonUtil.getVersionCode(hContext.context)
		        +"&product_model=" + PhoneStateUtil.getPhoneType(hContext.context);

		Ion.with(hContext.context).load(url).asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception exception, String response) {
				try {
					JSONObject json = JSONObject.parseObject(response);
					// A null or empty body parses to null and is treated like a nonzero code.
					if (json == null || json.getIntValue("code") != 0) {
						hContext.error = 1;
					} else {
						JSONObject activity = json.getJSONObject("result").getJSONObject("currentActivity");
						// getString yields null for a missing field, so a key can map to null
						// instead of being left out.
						Map<String, String> map = new HashMap<>();
						map.put("id", activity.getString("id"));
						map.put("flag", activity.getString("flag"));
						map.put("text", activity.getString("text"));
						map.put("activity_url", activity.getString("activity_url"));
						map.put("created_at", activity.getString("created_at"));
						hContext.result = map;
					}
				} catch (Exception e) {
					hContext.error = 1;
					e.printStackTrace();
				}
				Controller.eventBus.post(hContext);
			}
		});
	}

	public static long insertMessage(MessageDetail messageDetail){
		return messageDao.insertOneDetail(messageDetail);
	}
	
	/**
	 * The id is converted to a decimal string for the DAO, for example 7 becomes "7".
	 */
	public static int deleteMessageById(long id){
		return messageDao.deleteMessageDetail(id + "");
	}
	
	public static int updateMessage(long id, int is_click){
		return messageDao.updateMessageDetailByID(id, is_click);
	}
	
	public static int updateMessageContent(long id,String title,String content){
		return messageDao.updateMessageDetailContent(id, title, content);
	}
	
	/**
	 * Looks the detail up by the id's string form, the same way deleteMessageById does.
	 */
	public static MessageDetail findMessDetailByid(long id){
		return messageDao.findDetailById(id + "");
	}
	
	public static List<MessageDetail> findAll(){
		return messageDao.findAllMessage();
	}
}
