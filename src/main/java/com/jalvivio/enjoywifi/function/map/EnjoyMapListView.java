/*
 * Builds the map screen's list of nearby Wi-Fi networks and fills each row from a shared list of
 * EnjoyWifiInfo entries. getWifiMapView inflates the layout, attaches the adapter and item-click
 * listener, registers on the event bus, and copies GoogleMapActivity.wifiInfosAll when it has
 * entries. For each row, getView shows the SSID and the distance from GloableParams.location, then
 * passes getWifiType's code to getWifiText. getWifiText picks the lock, key or normal icon and a
 * subtitle, which messageMap entries "2" (locked) and "1" (known password) can restyle. Tapping a
 * row posts the chosen network to GoogleMapActivity through the event bus.
 */
package com.jalvivio.enjoywifi.function.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.function.link.WifiOperationInfo;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.MyLocationManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.Util;

import java.util.List;
import java.util.Map;

public class EnjoyMapListView implements View.OnClickListener
{
	/**
	 * Set in getWifiMapView, so it points at the instance that most recently built a view.
	 */
	public static EnjoyMapListView listInstance;
	private String TAG = "EnjoyMapListView";
	private Context context;
	private ListView lv_wifi_map;
	private WifiListAdapter wifiAdapter;
	/**
	 * Read directly by the adapter; stays null until getWifiMapView finds a non-empty shared list.
	 */
	List<WifiInfoMgr.EnjoyWifiInfo> wifiInfos;
	public EnjoyMapListView(){}
	/**
	 * The context is used to inflate rows, build HContext events, read resources and save items
	 * through SpUtil.
	 */
	public EnjoyMapListView(Context context){
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	public View getWifiMapView(LayoutInflater inflater){
		// Inflated with no parent; the caller attaches the returned view.
		View wifi_layout  = inflater.inflate(R.layout.enjoy_map_wifi, null);
		lv_wifi_map = (ListView) wifi_layout.findViewById(R.id.lv_wifi_map);
		wifiAdapter=new WifiListAdapter();
		listInstance=this;
		lv_wifi_map.setAdapter(wifiAdapter);
		initAdapterClick();
		// The check keeps a second getWifiMapView call from registering the same object twice.
		if(!Controller.eventBus.isRegistered(this)){
			Controller.eventBus.register(this);
  		}
		// Only the list reference is taken, and only when it has entries; otherwise wifiInfos
		// keeps its earlier value and the list may stay empty.
		if (GoogleMapActivity.wifiInfosAll!=null&&GoogleMapActivity.wifiInfosAll.size()>0) {
			wifiInfos=GoogleMapActivity.wifiInfosAll;
			wifiAdapter.notifyDataSetChanged();
		}
		return wifi_layout;
	}
	
	private void initAdapterClick() {
		lv_wifi_map.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (wifiInfos==null||wifiInfos.size()<=0) {
					return;
				}
				WifiInfoMgr.EnjoyWifiInfo info = wifiInfos.get(position);
				// Tagging with GoogleMapActivity.TAG sends the event to the activity's handler;
				// this class's onEventMainThread ignores it because the tags differ.
				HContext hContext = new HContext(context, ReqEnum.MAP_ITEM_CLICK, GoogleMapActivity.TAG);
				hContext.result = info;
				Controller.eventBus.post(hContext);
			}
		});
	}
	
	
	/**
	 * The coordinates go in as decimal strings, and the TAG routes the reply back to this object's
	 * onEventMainThread.
	 */
	private void initData(Location location) {
	    	HContext hContext=new HContext(context, ReqEnum.GET_WIFI_LIST_NEARBY, TAG);
			hContext.params.put("latitude",""+location.getLatitude());
			hContext.params.put("longitude",""+location.getLongitude());
			WifiInfoMgr.getWifiNearBy(hContext);
	}
	
	/**
	 * Event bus callback on the main thread; events with another tag are skipped, and every
	 * request tag falls to the empty default branch.
	 */
	public void onEventMainThread(HContext event){
		if(event.tag.equals(TAG)){
			switch (event.rquest_tag) {
				default:
				break;
			}
	   }
    }
	

	
	/**
	 * Caches a row's child views after one findViewById pass, stored in the row's tag.
	 */
	public class ViewHolder
    {
   	 public TextView text_type;
   	 ImageView typeImage,opImage;
   	 TextView list_item_wifi_name,tv_distance;
   	 
    }

	
	private class WifiListAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return (null!=wifiInfos && wifiInfos.size()>0)?wifiInfos.size():0;

		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position stays below the list size because getCount reports that size.
			WifiInfoMgr.EnjoyWifiInfo wifiInfo = wifiInfos.get(position);
			ViewHolder holder=null;
			// Reused rows keep whatever text, icon, color and visibility the last row set, so
			// getWifiText has to set these again on each bind.
			if (convertView==null) {
				holder=new ViewHolder();
				
				convertView=View.inflate(context, R.layout.enjoy_map_list_item, null);
				holder.list_item_wifi_name = (TextView) convertView.findViewById(R.id.list_item_wifi_name);
				holder.tv_distance=(TextView)convertView.findViewById(R.id.tv_distance);

				holder.text_type=(TextView) convertView.findViewById(R.id.list_item_subTitle_text);
				holder.typeImage=(ImageView)convertView.findViewById(R.id.list_item_img_wifitype);
				holder.opImage=(ImageView)convertView.findViewById(R.id.list_item_opsub_img);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			// GloableParams.location must be set before rows are drawn. The int cast drops the
			// fraction, so a distance of 57.9 shows as "57 m".
			double distance = MyLocationManager.GetDistance(GloableParams.location.getLatitude(), 
					GloableParams.location.getLongitude(), wifiInfo.getLatitude(), wifiInfo.getLongitude());
			int wifi_distance = (int)distance;
			holder.tv_distance.setText(wifi_distance+" m");
			
			holder.list_item_wifi_name .setText(wifiInfo.getSsid());
            if(wifiInfo != null){
            	getWifiText(getWifiType(wifiInfo.getCapabilities(),wifiInfo.password,wifiInfo.getFlag()),
            			wifiInfo.getWifiType(),holder.typeImage,holder.opImage,holder.text_type);
            }
			
			return  convertView;
		}
		
		
	}
	
	
	/** Known password -> 1; otherwise derived from capabilities: PSK 6, WEP 5, EAP 8, open 3, unknown 6. */
	private static int  getWifiType(String cap,String password,int flag)
	{int wifiType;
		// A stored password counts only when flag is not 1; with flag 1 the type comes from the
		// capabilities. The checks are upper-cased, so case does not matter. PSK is tested first,
		// so "[WPA2-PSK-CCMP][ESS]" gives 6 even with no password, and a string naming both PSK
		// and WEP also gives 6.
		if(null!=password&&password.length()>0&&flag != 1)
		{
			wifiType=1;
		}else
		{
			if(cap!=null)
			{
				if (cap.toUpperCase().contains("WPA-PSK") || cap.toUpperCase().contains("WPA2-PSK"))
				{
					wifiType= 6;
				}
				else if(cap.toUpperCase().contains("WEP"))
				{
					wifiType = 5;
				}
				else if(cap.toUpperCase().contains("EAP"))
				{
					wifiType = 8;
				}
				else{
					// Nothing known matched, so the network is treated as open.
					wifiType=3;
				}
				
					
			}else
			{
				// With no capability string at all, the network is treated as PSK-locked.
				wifiType=6;
			}
				
		}
		return wifiType;
	}
	

	public void getWifiText(int type,int wifiType,ImageView imgWifiType,ImageView imgOpSubImg,TextView txtOpSubText){

		// Types 5, 6 and 8 are locked networks: lock icon, and a subtitle from messageMap entry
		// "2" when it exists.
		if(type == 5||type == 6||type == 8){
			
			imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_lock);
			imgOpSubImg.setVisibility(View.VISIBLE);
			txtOpSubText.setVisibility(View.VISIBLE);
			if (GloableParams.messageMap != null && GloableParams.messageMap.get("2") != null){
				WifiOperationInfo operationInfo =GloableParams.messageMap.get("2");
				
				
				// getOperationTitle gives "" when the title for the current language is missing,
				// and the subtitle is then hidden. A non-empty title is shown and saved with the
				// color and icon through SpUtil.
				if(!getOperationTitle(operationInfo).equals("")){
					txtOpSubText.setVisibility(View.VISIBLE);
					txtOpSubText.setText(getOperationTitle(operationInfo));
					SpUtil.saveTextItem(context, getOperationTitle(operationInfo), operationInfo.color_value, operationInfo.icon);
				}else{
					setGetDefaultText(txtOpSubText,null);
				}
				
				// An empty or missing icon URL hides the side image, because the default-icon
				// helper gets no map.
				if (operationInfo.icon != null && !operationInfo.icon.equals("")) {
					imgOpSubImg.setVisibility(View.VISIBLE);
					GloableParams.imageloader.displayImage(operationInfo.icon,imgOpSubImg,
							GloableParams.cacheoption,new AnimateFirstDisplayListener());
				}else{
					setGetDefaultIcon(imgOpSubImg,null);
				}
				
				// Only values of four or more characters that Color.parseColor takes are used; a
				// null, shorter or malformed value gives gray.
				if (operationInfo.color_value != null && operationInfo.color_value.length() > 3 && Util.isColor(operationInfo.color_value)) {
					int cor =Color.parseColor(operationInfo.color_value);
					txtOpSubText.setTextColor(cor);
				}else{
					txtOpSubText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
				}
				
			}else{
				// No operation text for locked networks: a reused row drops the text and icon it showed.
				setGetDefaultText(txtOpSubText,null);
				setGetDefaultIcon(imgOpSubImg,null);
			}
		}
		// The key icon, the "for enjoy" string and the free image are set first, so they remain
		// when messageMap has no entry "1".
		if(type == 1 || type == 0) {
			
			imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_key);
			txtOpSubText.setVisibility(View.VISIBLE);
			txtOpSubText.setText(R.string.enjoy_wifi_for_enjoy);
			imgOpSubImg.setVisibility(View.VISIBLE);
			imgOpSubImg.setImageResource(R.drawable.enjoy_wifi_list_item_img_op_free);
			if (GloableParams.messageMap != null && GloableParams.messageMap.get("1") != null){
				WifiOperationInfo operationInfo =GloableParams.messageMap.get("1");
				if(!getOperationTitle(operationInfo).equals("")) {
					txtOpSubText.setText(getOperationTitle(operationInfo));
				} else{
					txtOpSubText.setText(R.string.enjoy_wifi_for_enjoy);
				}
				
				if (operationInfo.icon != null && !operationInfo.icon.equals("")) {
					imgOpSubImg.setVisibility(View.VISIBLE);
					GloableParams.imageloader.displayImage(operationInfo.icon,imgOpSubImg,GloableParams.cacheoption,new AnimateFirstDisplayListener());
				}else{
					imgOpSubImg.setImageResource(R.drawable.enjoy_wifi_list_item_img_op_free);
				}
				
				if (operationInfo.color_value != null && operationInfo.color_value.length() > 3 && Util.isColor(operationInfo.color_value)) {
					int cor =Color.parseColor(operationInfo.color_value); 
					txtOpSubText.setTextColor(cor);
				}else{
					txtOpSubText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
				}
			}
		}
		
		// Open networks always hide the side image and use gray text; an entry whose own wifiType
		// is 1 shows the verification string, any other shows the free string.
		if(type == 3) {
			
			int textCorGray = context.getResources().getColor(R.color.enjoy_color_gray);
	    	if(wifiType == 1){
	    		imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_normal);
	    		imgOpSubImg.setVisibility(View.GONE);
	    		txtOpSubText.setText(R.string.wifi_need_verify);
	    		txtOpSubText.setVisibility(View.VISIBLE);
	    		txtOpSubText.setTextColor(textCorGray);
	    	}else{
	    		imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_normal);
	    		imgOpSubImg.setVisibility(View.GONE);
	    		txtOpSubText.setText(R.string.enjoy_wifi_free);
	    		txtOpSubText.setVisibility(View.VISIBLE);
	    		txtOpSubText.setTextColor(textCorGray);
	    	}
		}
	}
	
	/**设置图标**/
	private void setGetDefaultIcon(ImageView imgOpSubImg,
			Map<String, String> map) {

		// Both calls in this class pass null, so from here the side image is always hidden.
		if (map!=null&& map.size() > 0 && map.containsKey(GloableParams.item_bottom_image)) {
			imgOpSubImg.setVisibility(View.VISIBLE);
			
			GloableParams.imageloader.displayImage(map.get(GloableParams.item_bottom_image), imgOpSubImg, GloableParams.cacheoption, new AnimateFirstDisplayListener());							
		}else{
			imgOpSubImg.setVisibility(View.GONE);
		}
	}

	/**设置文字**/
	public String getOperationTitle(WifiOperationInfo operationInfo){
		
		// Only an exact "Indonesia" picks titleyn; any other language uses title. There is no
		// fallback to the other field: an empty chosen field returns "".
		if(GloableParams.language.equals("Indonesia")){
			if (operationInfo.titleyn != null && !operationInfo.titleyn.equals("")) {
			
				return operationInfo.titleyn;
				
			}
	     }else{
	    	 
			if (operationInfo.title != null && !operationInfo.title.equals("")) {
				
				return operationInfo.title;
				
			}
	     }
		
		
		return "";
	}
	
	/**设置文字**/
	private void setGetDefaultText(TextView txtOpSubText, Map<String, String> map) {
		// The "tv_item_text" key is read only from a non-empty map; the calls here pass null, so
		// the subtitle is hidden.
		if (map!=null&& map.size() > 0 && map.containsKey("tv_item_text")) {
			txtOpSubText.setVisibility(View.VISIBLE);
			txtOpSubText.setText(map.get("tv_item_text"));
		}else{
			txtOpSubText.setVisibility(View.GONE);
		}
	}
	
		/**
		 * Click handler required by View.OnClickListener; it does nothing.
		 */
		@Override
	public void onClick(View v) {
	}
}
