/*
 * Binds a list of Wi-Fi networks to a sectioned ListView. Row 0 is the header of the free
 * networks, row numFreeWifi+1 divides them from the password networks, and every other row shows
 * one EnjoyWifiInfo from datas, so the count is datas.size()+2. The caller sets datas and the
 * counts through setDatas and setNumFreeWifi, and getItemViewType, getItem and getView derive each
 * row's kind and data index from numFreeWifi, so the counts must match the order of datas. Each
 * entry row takes its subtitle, icon and color from its type, from operator messages in
 * GloableParams.messageMap or from values cached through SpUtil, and setWifiLevelImage turns the
 * signal level into a percent and a four-step icon. As scroll listener and IPinnedHeader it also
 * gives a PinnedHeaderListView the header state and text for the visible row.
 */
package com.jalvivio.enjoywifi.function.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr.EnjoyWifiInfo;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.listfilter.IPinnedHeader;
import com.jalvivio.enjoywifi.listfilter.PinnedHeaderListView;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WifiListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader  {
    /**
     * Static, so the context passed to the newest constructor is the one every instance inflates
     * views and reads resources with.
     */
    private static Context context;
    private Activity mActivity;
    /**
     * Number of free entries at the head of datas; it places the divider at row numFreeWifi+1 and
     * decides the offset that getView and getItem subtract.
     */
    public int numFreeWifi = 0;                            // 免费wifi数量
    /**
     * Count of password entries right after the free ones; zero makes the divider show its
     * no-password message, and data index numFreeWifi-1+passwordWifi gets the solid line.
     */
    private int passwordWifi = 0;
    /**
     * When zero, the first render of the header asks once to open mobile data.
     */
    private int freeNotEss = 0;
    /**
     * Only stored and returned by the two accessors below; nothing else in this class reads it.
     */
    private boolean isBackState = false;                   // 是否为后台运行状态
    /**
     * Static and only stopped here, by the helper clicks when running; this class never assigns
     * them, hence the null checks there.
     */
    public static AnimationDrawable mAnimationFreeHelper;  // 免费 帮助图标
    public static AnimationDrawable mAnimationPassHelper;  // 密码 帮助图标
    private String wifiState = "Current WiFi";             // wifi状态
    /**
     * PASS_NO_KEY is the only value setWifiLevelImage tests; the other three are derived from it
     * as 2, 3 and 4 and all make the level icon use the local set.
     */
    private static int  PASS_NO_KEY = 1;
    private int LOCAL_SAVE  = PASS_NO_KEY + 1;
    private int FREE_ESS    = PASS_NO_KEY + 2;
    private int PASS_HAS_KEY    = PASS_NO_KEY + 3;
    private List<EnjoyWifiInfo> datas;
    /**
     * Static scratch value: each branch in getView sets it just before calling setWifiLevelImage,
     * which reads it, so that order must be kept.
     */
    private static int wifiItemLevelType ;
    private WifiAdmin mWifiAdmin;
    private Animation operatingAnim;      // 旋转动画

    /**
     * Overwritten by each row that reads an operator message, so it only means something while
     * that row is being bound.
     */
    private WifiOperationInfo operationInfo ;

    public WifiListViewAdapter(Context context, List<EnjoyWifiInfo> datas) {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        this.mActivity = (Activity) context;
        this.datas = datas;
        this.context = context;
        mWifiAdmin = new WifiAdmin(context);
        numFreeWifi = 0;
        // The linear interpolator makes the rotation run at a steady rate instead of easing in and
        // out.
        operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.wifi_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /* 设置listview adapter 是否为后台运行状态 */
    public void isBackState(boolean isBackState) {
        this.isBackState = isBackState;
    }

    /* 获取 listview adapter 是否为后台运行状态 */
    public boolean getIsBackState() {
        return this.isBackState;
    }

    /* 设置listView adapter所需的datas */
    public void setDatas(List<EnjoyWifiInfo> datas) {
        this.datas = datas;
    }

    /* 设置免费WiFi数量 */
    public void setNumFreeWifi(int num, int num_pass, int freeNotEss) {
        numFreeWifi = num;
        passwordWifi = num_pass;
        this.freeNotEss = freeNotEss;
    }

    /* 关闭wifi连接   */
    public void doDisconnection() {
        // The current network is disconnected before the shared reference is cleared, since the
        // call needs it; the flag tells LinkFragment a disconnect is in progress.
        mWifiAdmin.disConnectionWifi(WifiInfoMgr.connectWifi);
        LinkFragment.isDisconnecting = true;
        WifiInfoMgr.connectWifi = null;
    }

    /* 获取免费WiFi数量 */
    public int getNumFreeWifi() {
        return numFreeWifi;
    }

    /* 设置 wifiState */
    public void setWifiState(String wifiState) {
        this.wifiState = wifiState;
    }

    /* 获取 wifiState */
    public String getWifiState() {
        return this.wifiState;
    }

    /* getCount() 获取所有总数目 包括免费wifi和非免费的and 两个dividedline */
    @Override
    public int getCount() {
        // A null datas gives no rows at all, not just the two divider rows.
        return datas == null ? 0 : datas.size()+2 ;
    }

    /* getViewTypeCount() 设置总类型数 */
    private static final int TYPE_COUNT = 4;
    //为同一个adapter中的不同Item设置不同的type
    public static final int TYPE_DIVID_FREE  = 1;
    public static final int TYPE_DIVID_NOFREE = 2;
    public static final int TYPE_ITEM = 3;
    /**
     * The types returned are 1 to 3, and ListView needs each to be below this count, so 4 covers
     * them with 0 unused.
     */
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /* getItemViewType(int position) 设置各个ItemType */
    @Override
    public int getItemViewType(int position) {
        // Example: numFreeWifi = 3 makes row 0 the header, rows 1 to 3 entries, row 4 the divider
        // and rows 5 onward entries; with numFreeWifi = 0 the divider sits at row 1.
        int type = 0;
        if (position ==0) {
            type = TYPE_DIVID_FREE;
        }else if (position ==(numFreeWifi+1)) {
            type = TYPE_DIVID_NOFREE;
        }else{
            type = TYPE_ITEM;
        }
        return type;
    }

    /**
     * Caches the views of a header or divider row; the free header fills rlDivideItem and ivLine,
     * the divider fills no_free_item, divider_line and no_free, all looked up in the same layout.
     */
    public static class Holder_Divide {
        public LinearLayout ll_devide_bg ;
        public TextView txtDivide;
        public RelativeLayout rlDivideItem,no_free_item;
        public TextView tvDivideText;
        public ImageView ivTypeIcon , iv_link_helper, iv_helper_static;
        public View ivLine,divider_line;
        public LinearLayout no_free;
    }

    /**
     * Caches the views of one network row so a recycled row skips the findViewById lookups.
     */
    public static class Holder_Item {
        public ImageView imgWifiLevel;
        public LinearLayout ll_right_share_wifi;
        public TextView txtWifiName;
        public TextView txtWifiPecent;
        public TextView txtOpSubText;
        public View iv_line;
        public View iv_long_line;
        public ImageView imgOpSubImg;
        public Button bt_right_share;
        public LinearLayout ll_operator_tip;
    }

    /**
     * 数据源方法
     */
    public Object getItem(int position) {
        // The same rows as getView: the header at 0 and the divider at numFreeWifi+1 return null.
        // Entries read datas at position-1 before the divider and at position-2 after it.
        Object obj = null;
        if(position==0||position==numFreeWifi+1){

        }else if(position < numFreeWifi+1){
            obj = datas.get(position-1);
        }else {
            obj = datas.get(position-2);
        }
        return obj;
    }

    /**
     * ListView Item Key-Value id
     */
    public long getItemId(int position) {
        // Ids are the row positions, so they change whenever the order of the data changes.
        return position;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_Divide holderDivide = null;
        Holder_Item holder = null;
        int dataindex;
        switch (getItemViewType(position)) {
        //这个case是最上面那一条
        case TYPE_DIVID_FREE:
            // ListView recycles views per view type, so a non-null convertView here is an earlier
            // header row carrying a Holder_Divide tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.enjoy_wifi_list_divide, null);
                holderDivide = new Holder_Divide();
                holderDivide.txtDivide = (TextView)convertView.findViewById(R.id.list_item_divide_text);
                holderDivide.rlDivideItem = (RelativeLayout)convertView.findViewById(R.id.no_free_item);
                holderDivide.tvDivideText = (TextView)convertView.findViewById(R.id.list_divide_item_text);
                holderDivide.ivTypeIcon = (ImageView)convertView.findViewById(R.id.iv_wifi_type_icon);
                holderDivide.ivLine = convertView.findViewById(R.id.divider_line);
                holderDivide.iv_link_helper = (ImageView) convertView.findViewById(R.id.iv_link_helper);
                holderDivide.iv_helper_static = (ImageView) convertView.findViewById(R.id.iv_helper_static);
                holderDivide.ll_devide_bg = (LinearLayout) convertView.findViewById(R.id.ll_devide_bg);

                convertView.setTag(holderDivide);
            } else {
                holderDivide = (Holder_Divide) convertView.getTag();
            }
            holderDivide.ll_devide_bg.setBackgroundResource(R.drawable.bg_devide_head_item);
            holderDivide.ivTypeIcon.setBackgroundResource(R.drawable.wifi_type_key);
            holderDivide.txtDivide.setText(String.format(convertView.getResources().getString(R.string.list_item_divide_str),numFreeWifi));
            // When there's no wifi which is free and don't requir password
            if(freeNotEss == 0 && !GloableParams.hasOpened){
                GloableParams.hasOpened = true;
                PhoneStateUtil.openGPRS(mActivity, context.getResources().getString(R.string.no_connection_message));
            }
            // With no free network the header shows its no-free-wifi message row, otherwise that
            // row is hidden; the line under it is hidden either way.
            if (numFreeWifi == 0) {
                String strFree = convertView.getResources().getString(R.string.no_free_wifi);
                holderDivide.rlDivideItem.setVisibility(View.VISIBLE);
                holderDivide.ivLine.setVisibility(View.GONE);
                holderDivide.tvDivideText.setText(strFree);
            } else {
                holderDivide.rlDivideItem.setVisibility(View.GONE);
                holderDivide.ivLine.setVisibility(View.GONE);
            }

            // Records in preferences that the help was opened, stops the free helper animation and
            // refreshes the list, then opens the help page; the language setting picks the
            // Indonesian page or the default one.
            holderDivide.iv_link_helper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpUtil.putBoolean("free_helper_click", true);
                    if (mAnimationFreeHelper != null && mAnimationFreeHelper.isRunning()) {
                        mAnimationFreeHelper.stop();
                    }
                    notifyDataSetChanged();
                    Intent mIntent = new Intent(context, LinkHelperWeb.class);

                    if (GloableParams.language !=null && GloableParams.language.equals("Indonesia")) {
                        mIntent.putExtra("helper_url","http://wifipage.example/find/id?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }else{
                        mIntent.putExtra("helper_url","http://wifipage.example/find?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }
                    mIntent.putExtra("type",1);
                    context.startActivity(mIntent);
                }
            });
            // Opens the same page as above without touching the preference or the animation.
            holderDivide.iv_helper_static.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, LinkHelperWeb.class);
                    if (GloableParams.language !=null && GloableParams.language.equals("Indonesia")) {
                        mIntent.putExtra("helper_url","http://wifipage.example/find/id?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }else{
                        mIntent.putExtra("helper_url","http://wifipage.example/find?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }
                    mIntent.putExtra("type",1);
                    context.startActivity(mIntent);
                }
            });
            break;
        //这个case是免费和不免费的分隔条带小锁的那个
        case TYPE_DIVID_NOFREE:
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.enjoy_wifi_list_divide, null);
                holderDivide = new Holder_Divide();
                holderDivide.txtDivide = (TextView)convertView.findViewById(R.id.list_item_divide_text);
                holderDivide.no_free_item = (RelativeLayout)convertView.findViewById(R.id.no_free_item);
                holderDivide.tvDivideText = (TextView)convertView.findViewById(R.id.list_divide_item_text);
                holderDivide.ivTypeIcon = (ImageView)convertView.findViewById(R.id.iv_wifi_type_icon);
                holderDivide.divider_line = convertView.findViewById(R.id.divider_line);
                holderDivide.no_free = (LinearLayout)convertView.findViewById(R.id.no_free);
                holderDivide.iv_link_helper = (ImageView) convertView.findViewById(R.id.iv_link_helper);
                holderDivide.iv_helper_static = (ImageView) convertView.findViewById(R.id.iv_helper_static);
                holderDivide.ll_devide_bg = (LinearLayout) convertView.findViewById(R.id.ll_devide_bg);
                convertView.setTag(holderDivide);
            } else {
                holderDivide = (Holder_Divide) convertView.getTag();
            }
            holderDivide.ll_devide_bg.setBackgroundResource(R.color.divide_limit_color);
            holderDivide.ivTypeIcon.setBackgroundResource(R.drawable.wifi_type_lock);
            holderDivide.txtDivide.setText(convertView.getResources().getString(R.string.list_item_divide_str_2));
            // These two views are only filled on divider rows, hence the null check; with no
            // password network the divider shows the no-password message and its line.
            if(holderDivide.divider_line!=null && holderDivide.no_free_item!=null){
                if(passwordWifi > 0){
                    holderDivide.no_free_item.setVisibility(View.GONE);
                    holderDivide.divider_line.setVisibility(View.GONE);
                }else{
                    holderDivide.no_free_item.setVisibility(View.VISIBLE);
                    holderDivide.divider_line.setVisibility(View.VISIBLE);
                    String strPassword = convertView.getResources().getString(R.string.no_password_wifi);
                    holderDivide.tvDivideText.setText(strPassword);
                }
            }

            // Mirrors the header's helper with the pass preference key, the pass animation, the
            // share page and type 2.
            holderDivide.iv_link_helper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpUtil.putBoolean("pass_helper_click", true);
                    if (mAnimationPassHelper != null && mAnimationPassHelper.isRunning()) {
                        mAnimationPassHelper.stop();
                    }
                    notifyDataSetChanged();
                    Intent mIntent = new Intent(context, LinkHelperWeb.class);

                    if (GloableParams.language !=null && GloableParams.language.equals("Indonesia")) {
                        mIntent.putExtra("helper_url","http://wifipage.example/share/id?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }else{
                        mIntent.putExtra("helper_url","http://wifipage.example/share?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }
                    mIntent.putExtra("type",2);
                    context.startActivity(mIntent);
                }
            });
            holderDivide.iv_helper_static.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, LinkHelperWeb.class);
                    if (GloableParams.language !=null && GloableParams.language.equals("Indonesia")) {
                        mIntent.putExtra("helper_url","http://wifipage.example/share/id?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }else{
                        mIntent.putExtra("helper_url","http://wifipage.example/share?v="+ VersonUtil.getVersionCode(context)+"&language="+ Util.getLanguage());
                    }
                    mIntent.putExtra("type",2);
                    context.startActivity(mIntent);
                }
            });
            break;
        case TYPE_ITEM:
            // Example: numFreeWifi = 3 maps rows 1 to 3 to data 0 to 2 and row 5 to data 3; with
            // numFreeWifi = 0 the divider is row 1, so row 2 maps to data 0.
            if(numFreeWifi==0){
                dataindex = position-2;
            }else if(position < numFreeWifi+2){
                dataindex = position-1;
            }else {
                dataindex = position-2;
            }
            // Only an index that falls inside datas is bound.
            if ( dataindex < datas.size()) {
                // A recycled view is reused only when its root is a RelativeLayout; anything else
                // is replaced by a fresh inflate with a new holder.
                if (convertView == null || !(convertView instanceof RelativeLayout)) {
                    //If convertView is null then we need to create a new one
                    convertView = LayoutInflater.from(context).inflate(R.layout.enjoy_wifi_listview_item, null);
                    holder = new Holder_Item();
                    holder.imgWifiLevel     = (ImageView)convertView.findViewById(R.id.list_item_wifi_level_img);
                    holder.txtWifiName      = (TextView)convertView.findViewById(R.id.list_item_wifi_name);
                    holder.txtWifiPecent    = (TextView)convertView.findViewById(R.id.list_item_wifi_pecent);
                    holder.txtOpSubText     = (TextView)convertView.findViewById(R.id.list_item_subTitle_text_item);
                    holder.imgOpSubImg      = (ImageView)convertView.findViewById(R.id.list_item_opsub_img);
                    holder.iv_line          = convertView.findViewById(R.id.iv_line);
                    holder.iv_long_line     = convertView.findViewById(R.id.iv_long_line);
                    holder.bt_right_share   = (Button)convertView.findViewById(R.id.bt_right_share);
                    holder.ll_right_share_wifi   = (LinearLayout)convertView.findViewById(R.id.ll_right_share_wifi);
                    holder.ll_operator_tip   = (LinearLayout)convertView.findViewById(R.id.ll_operator_tip);

                    convertView.setTag(holder);
                }else{
                    holder = (Holder_Item) convertView.getTag();
                    // A reused row keeps what another network's branch below changed: back to the
                    // layout's state (else a moved @wifi.id row leaves its connect button).
                    holder.ll_operator_tip.setVisibility(View.VISIBLE);
                    holder.ll_right_share_wifi.setVisibility(View.GONE);
                    holder.txtOpSubText.setVisibility(View.VISIBLE);
                    holder.iv_line.setVisibility(View.VISIBLE);
                    holder.iv_long_line.setVisibility(View.GONE);
                }
                // Example: numFreeWifi = 3 and passwordWifi = 2 hide the dashed line at data 2,
                // the last free entry, and put the solid line under data 4, the last password
                // entry.
                if (dataindex == numFreeWifi - 1) {
                    // 免费wifi最后一个不需要显示虚线！
                    holder.iv_line.setVisibility(View.GONE);
                }
                if (dataindex == numFreeWifi - 1 + passwordWifi) {
                    // 该处不显示虚线，显示实线
                    holder.iv_line.setVisibility(View.GONE);
                    holder.iv_long_line.setVisibility(View.VISIBLE);
                }
                // Declared final so the click listeners below can capture the entry.
                final EnjoyWifiInfo info = datas.get(dataindex);

                holder.txtWifiName.setText(info.ssid);
                //名称过长时末尾省略
                holder.txtWifiName.setEllipsize(TextUtils.TruncateAt.END);

                // @Wifi
                if(info.type == 3){
                    wifiItemLevelType = FREE_ESS;
                    // @wifi.id swaps the operator tip for a connect button that hands the entry to
                    // LinkFragment when an instance exists; its percent is set here because
                    // setWifiLevelImage is not called in this branch.
                    if (info.ssid.equals("@wifi.id")) {
                        holder.ll_operator_tip.setVisibility(View.GONE);
                        holder.ll_right_share_wifi.setVisibility(View.VISIBLE);
                        holder.imgWifiLevel.setImageResource(R.drawable.iv_wifi_id);
                        holder.bt_right_share.setText(context.getResources().getString(R.string.connect_it));
                        holder.bt_right_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(LinkFragment.getmInstance()!=null){
                                    LinkFragment.getmInstance().doConnectWifi(info);
                                }
                            }
                        });
                        holder.txtWifiPecent.setText(getPecent(info.level)+"%");
                    } else {
                        holder.imgOpSubImg.setImageResource(R.drawable.line);
                        holder.imgOpSubImg.setVisibility(View.GONE);
                        holder.txtOpSubText.setText(R.string.public_wifi);
                        holder.txtOpSubText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                        holder.txtOpSubText.setVisibility(View.VISIBLE);
                        setWifiLevelImage(holder, dataindex);
                    }
                }
                // @密码string设置EnjoyWifi
                if (info.type == 5 || info.type == 6
                        || info.type == 7 || info.type == 8 ) {
                    wifiItemLevelType = PASS_NO_KEY;
                    holder.imgOpSubImg.setVisibility(View.GONE);
                    // An operator message under key "2" comes first; its title, icon and color are
                    // also cached so rows drawn later without a message can reuse them.
                    if(GloableParams.messageMap != null && GloableParams.messageMap.get("2") != null){

                        operationInfo = GloableParams.messageMap.get("2");

                        // An empty title for the current language falls back to the text cached
                        // from an earlier message, or hides the subtitle when nothing is cached.
                        if(getOperationTitle(operationInfo).equals("")){
                            if (SpUtil.getSp()!=null && !Utility.isNullOrEmpty(SpUtil.getSp().getString("pw_operation_txt", ""))) {
                                holder.txtOpSubText.setVisibility(View.VISIBLE);
                                holder.txtOpSubText.setText(SpUtil.getSp().getString("pw_operation_txt", ""));
                            } else {
                                holder.txtOpSubText.setVisibility(View.GONE);
                            }
                        }else{
                            holder.txtOpSubText.setVisibility(View.VISIBLE);
                            holder.txtOpSubText.setText(getOperationTitle(operationInfo));
                            SpUtil.putString("pw_operation_txt", getOperationTitle(operationInfo));
                            SpUtil.saveTextItem(context, getOperationTitle(operationInfo), operationInfo.color_value, operationInfo.icon);
                        }

                        // A missing icon URL calls setGetDefaultIcon with null, which hides the
                        // image.
                        if(operationInfo.icon != null && !operationInfo.icon.equals("")){
                            holder.imgOpSubImg.setVisibility(View.VISIBLE);
                            GloableParams.imageloader.displayImage(operationInfo.icon, holder.imgOpSubImg, GloableParams.cacheoption, new AnimateFirstDisplayListener());
                        }else{
                            setGetDefaultIcon(holder,null);
                        }

                        // Only color strings longer than three characters that parse are used.
                        // Null, shorter or malformed values keep the default color.
                        if(operationInfo.color_value != null && operationInfo.color_value.length()>3 && Util.isColor(operationInfo.color_value)){
                            int cor = Color.parseColor(operationInfo.color_value);
                            holder.txtOpSubText.setTextColor(cor);
                        }else{
                            setGetDefaultItemColor(holder,null);
                        }
                    } else {
                        // Without a message, the subtitle comes from the cached text and the icon
                        // and color from the map SpUtil.getItemFileInfo returns; a null or empty
                        // map hides the icon and leaves the text gray.
                        Map<String, String> map = SpUtil.getItemFileInfo(context);
                        if (SpUtil.getSp()!=null && !Utility.isNullOrEmpty(SpUtil.getSp().getString("pw_operation_txt", ""))) {
                            holder.txtOpSubText.setVisibility(View.VISIBLE);
                            holder.txtOpSubText.setText(SpUtil.getSp().getString("pw_operation_txt", ""));
                        } else {
                            holder.txtOpSubText.setVisibility(View.GONE);
                        }
                        setGetDefaultIcon(holder,map);
                        setGetDefaultItemColor(holder,map);
                    }
                    setWifiLevelImage(holder, dataindex);
                }
                // @WiFi管家
                if (info.localsaved >= 0) {
                    wifiItemLevelType = LOCAL_SAVE;
                    holder.imgOpSubImg.setImageResource(R.drawable.line);
                    holder.imgOpSubImg.setVisibility(View.GONE);
                    holder.txtOpSubText.setText(R.string.enjoy_wifi_for_saved);
                    holder.txtOpSubText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    holder.txtOpSubText.setVisibility(View.VISIBLE);
                    setWifiLevelImage(holder, dataindex);
                }
                // @@要验证的WiFi
                if(info.type == 9) {
                    wifiItemLevelType = FREE_ESS;
                    // For type 9 @wifi.id the button connects directly through WifiAdmin, then
                    // asks LinkFragment, when present, to start checking that SSID.
                    if (info.ssid.equals("@wifi.id")) {
                        holder.ll_operator_tip.setVisibility(View.GONE);
                        holder.ll_right_share_wifi.setVisibility(View.VISIBLE);
                        holder.imgWifiLevel.setImageResource(R.drawable.iv_wifi_id);
                        holder.bt_right_share.setText(context.getResources().getString(R.string.connect_it));
                        holder.bt_right_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mWifiAdmin.connectSpecificAP(info);
                                if (LinkFragment.getmInstance() != null) {
                                    LinkFragment.getmInstance().doStartCheckWifi(info.ssid);
                                }
                            }
                        });
                        holder.txtWifiPecent.setText(getPecent(info.level) + "%");
                    } else {
                        holder.imgOpSubImg.setImageResource(R.drawable.line);
                        holder.imgOpSubImg.setVisibility(View.GONE);
                        holder.txtOpSubText.setText(R.string.wifi_need_verify);
                        holder.txtOpSubText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                        holder.txtOpSubText.setVisibility(View.VISIBLE);
                        setWifiLevelImage(holder, dataindex);
                    }
                }
                // @基本上是免费的EnjoyWifi
                if (info.type == 1 || info.type == 0) {
                    wifiItemLevelType = PASS_HAS_KEY;
                    holder.imgOpSubImg.setVisibility(View.VISIBLE);
                    if(GloableParams.messageMap != null && GloableParams.messageMap.get("1") != null){

                        operationInfo = GloableParams.messageMap.get("1");

                        if(!getOperationTitle(operationInfo).equals("")){
                            holder.txtOpSubText.setText(getOperationTitle(operationInfo));
                        }else{
                            holder.txtOpSubText.setText(R.string.enjoy_wifi_for_enjoy);
                        }
                        /* 设置运营商发布的广告图片  */
                        if(operationInfo.icon != null && !operationInfo.icon.equals("")){
                            holder.imgOpSubImg.setVisibility(View.VISIBLE);
                            GloableParams.imageloader.displayImage(operationInfo.icon, holder.imgOpSubImg, GloableParams.cacheoption, new AnimateFirstDisplayListener());
                        }else{
                            holder.imgOpSubImg.setImageResource(R.drawable.enjoy_wifi_list_item_img_op_free);
                        }
                        /* 设置运营商发布的广告颜色  */
                        if(operationInfo.color_value != null && operationInfo.color_value.length()>3 && Util.isColor(operationInfo.color_value)){
                            int cor = Color.parseColor(operationInfo.color_value);
                            holder.txtOpSubText.setTextColor(cor);
                        }else{
                            holder.txtOpSubText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                        }
                    } else {
                        holder.txtOpSubText.setText(R.string.enjoy_wifi_for_enjoy);
                        holder.imgOpSubImg.setImageResource(R.drawable.enjoy_wifi_list_item_img_op_free);
                    }
                    setWifiLevelImage(holder, dataindex);
                }
            } // end if
            break;
        }// end switch
        // Blocking descendant focus keeps the row's button from taking focus, so the ListView
        // still receives item clicks on the row.
        if(convertView != null){
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        return convertView;
    }

    /**
     * Reads the entry from datas again by dataindex, so callers must pass the same index the row
     * was bound with.
     */
    private void setWifiLevelImage(Holder_Item holder, int dataindex) {
        // fix wifi level, between 1 and 4
        if(datas.get(dataindex).ssid.equals("@wifi.id")){
            holder.imgWifiLevel.setImageResource(R.drawable.iv_wifi_id);
        }else {
            int pecent = getPecent(datas.get(dataindex).level);
            holder.txtWifiPecent.setText(pecent + "%");
            // Example: level -60 gives 54%, which is above 50, so the level-3 icon; PASS_NO_KEY
            // rows use the pass_no_key set and all others the local set.
            if (pecent > 80) {
                if (wifiItemLevelType == PASS_NO_KEY)
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_pass_no_key_level_4);
                else
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_local_level_4);
            } else if (pecent > 50) {
                if (wifiItemLevelType == PASS_NO_KEY)
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_pass_no_key_level_3);
                else
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_local_level_3);
            } else if (pecent > 20) {
                if (wifiItemLevelType == PASS_NO_KEY)
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_pass_no_key_level_2);
                else
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_local_level_2);
            } else {
                if (wifiItemLevelType == PASS_NO_KEY)
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_pass_no_key_level_1);
                else
                    holder.imgWifiLevel.setImageResource(R.drawable.wifi_local_level_1);
            }
        }
    }

    /**
     * 获取Head layout 的图漾
     */
    public int getHeadWifiLevel(int level) {
        // Uses the same thresholds as setWifiLevelImage but returns the drawable id from the local
        // set only.
        int imglevelid;
        int pecent = getPecent(level);
        if (pecent > 80) {
            imglevelid = R.drawable.wifi_local_level_4;
        } else if (pecent > 50) {
            imglevelid = R.drawable.wifi_local_level_3;
        } else if (pecent > 20) {
            imglevelid = R.drawable.wifi_local_level_2;
        } else {
            imglevelid = R.drawable.wifi_local_level_1;
        }
        return imglevelid;
    }

    /**
     * Maps a signal level to 0 to 100 by its absolute value: 35 or less is 100, 90 or more is 0,
     * and in between the scale is linear over 55 steps with integer division. Example: -60 gives
     * (90-60)*100/55 = 54, -36 gives 98 and -89 gives 1.
     */
    public int getPecent(int level) {
        int pec = 100;
        int abs = Math.abs(level);
        if (abs > 35 && abs < 90) {
            pec = ((90 - abs) * 100) / 55;
        } else if (abs >= 90) {
            pec = 0;
        } else {
            pec = 100;
        }
        return pec;
    }

    /**
     * Shows the map's tv_item_text value, or hides the subtitle when the map is null, empty or
     * lacks that key.
     */
    private void setGetDefaultText(Holder_Item holder , Map<String, String> map) {
        if(map != null &&  map.size()>0 && map.containsKey("tv_item_text")){
            holder.txtOpSubText.setVisibility(View.VISIBLE);
            holder.txtOpSubText.setText(map.get("tv_item_text"));
        }else{
            holder.txtOpSubText.setVisibility(View.GONE);
        }
    }
    /**
     * Loads the URL stored under item_bottom_image through the shared image loader; a null or
     * empty map or a missing key hides the image.
     */
    private void setGetDefaultIcon(Holder_Item holder , Map<String, String> map){
        if(map != null &&  map.size()>0 &&  map.containsKey(GloableParams.item_bottom_image)){
            holder.imgOpSubImg.setVisibility(View.VISIBLE);
                GloableParams.imageloader.displayImage(map.get(GloableParams.item_bottom_image), holder.imgOpSubImg, GloableParams.cacheoption, new AnimateFirstDisplayListener());
        }else{
            holder.imgOpSubImg.setVisibility(View.GONE);
        }
    }
    private void setGetDefaultItemColor(Holder_Item holder , Map<String, String> map) {
        // A null or empty map, or one without a usable color, leaves the text gray.
        if(map != null && map.size() >0  &&  map.containsKey(GloableParams.item_bottom_text_color)
                && Util.isColor(map.get(GloableParams.item_bottom_text_color))){
            int cor = Color.parseColor(map.get(GloableParams.item_bottom_text_color));
            holder.txtOpSubText.setTextColor(cor);
        }else{
            holder.txtOpSubText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }
    }

    /**
     * 返回WiFi列表数据
     */
    public List<EnjoyWifiInfo> getDatas() {
        return datas;
    }

    /**
     * Returns 0 for an empty adapter, a negative row or a row listed in mListSectionPos, 2 at the
     * divider row and 1 elsewhere. Because getNextSectionPosition adds 0 to that list, row 0
     * returns 0 after any call that got that far.
     */
    public int getPinnedHeaderState(int position) {
        if (getCount() == 0) {
            return 0;
        }
        if (position < 0) {
            return 0;
        }
        if (mListSectionPos.indexOf(position) != -1) {
            return 0;
        }
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);
        if (position == (numFreeWifi + 1)) {
            return 2;
        }
        return 1;
    }

    /**
     * Rows up to and including the divider show the free header text with the free count and the
     * key icon; later rows show the password text and the lock icon. Example: numFreeWifi = 3
     * keeps the free header through row 4 and switches at row 5.
     */
    public void configurePinnedHeader(View v, int position) {
        TextView list_item_divide_text = (TextView) v.findViewById(R.id.list_item_divide_text);
        ImageView list_item_divide_img = (ImageView) v.findViewById(R.id.iv_wifi_type_icon);
        // getCurrentSectionPosition indexes datas directly by the row, without subtracting the
        // header and divider offsets.
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        if (position == 0 || position <= (numFreeWifi + 1)) {
            list_item_divide_text.setText(String.format(mActivity.getResources().getString(R.string.list_item_divide_str), numFreeWifi));
            list_item_divide_img.setBackgroundResource(R.drawable.wifi_type_key);
        } else {
            if (position > numFreeWifi) {
                list_item_divide_text.setText(mActivity.getResources().getString(R.string.list_item_divide_str_2));
                list_item_divide_img.setBackgroundResource(R.drawable.wifi_type_lock);
            }
        }
    }

    int mCurrentSectionPosition = 0;
    int mNextSectionPostion = 0;
    /**
     * Only ever appended to with 0 in this class, through getNextSectionPosition.
     */
    ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

    /**
     * Takes the first character of the entry's string form, upper-cased in the default locale, and
     * returns its index in datas through indexOf, which compares with EnjoyWifiInfo.equals; a null
     * or empty datas or an out-of-range row gives 0.
     */
    public int getCurrentSectionPosition(int position) {
        String listChar;
        if (datas != null && datas.size() > 0 && position < datas.size()) {
            EnjoyWifiInfo temp = datas.get(position);
            listChar = String.valueOf(temp).substring(0, 1).toUpperCase(Locale.getDefault());
            position = datas.indexOf(listChar);
        } else {
            position = 0;
        }
        return position;
    }

    /**
     * Appends 0 first, so the list is never empty when read. A value that is not found gives index
     * -1 and returns the first element; a found value returns the element after it, or itself when
     * it is last. With only zeros in the list the result is 0.
     */
    public int getNextSectionPosition(int currentSectionPosition) {
        mListSectionPos.add(0);
        int index = mListSectionPos.indexOf(currentSectionPosition);
        if (index + 1 < mListSectionPos.size()) {
            return mListSectionPos.get(index + 1);
        }
        return mListSectionPos.get(index);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Updates the pinned header for the first visible row during scrolling; this needs the
        // adapter set as the list's scroll listener and does nothing for other list types.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

    }

    /**
     * 运营商发布的广告标题
     */
    public String getOperationTitle(WifiOperationInfo operationInfo){
        // Indonesian uses titleyn and every other language uses title; an empty field gives ""
        // with no fallback to the other one, which getView treats as no title. Example: language
        // Indonesia with an empty titleyn returns "" even when title is set.
        if("Indonesia".equals(GloableParams.language)){
            if(operationInfo.titleyn!=null && !operationInfo.titleyn.equals("")){
                return operationInfo.titleyn;
            }
        }else{
            if(operationInfo.title!=null && !operationInfo.title.equals("")){
                return operationInfo.title;
            }
        }
        return "";
    }
}
