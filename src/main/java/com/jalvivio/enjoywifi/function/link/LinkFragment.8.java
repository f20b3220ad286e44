package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.bean.Data;
import com.jalvivio.enjoywifi.cache.CacheManager;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.db.bean.PushInfo;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.mine.MessageInfoManager;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.DensityUtil;
import com.jalvivio.enjoywifi.util.DesPlus;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.ShadowProperty;
import com.jalvivio.enjoywifi.util.ShadowViewHelper;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.UrlUtils;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.facebook.internal.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import pulltorefreshlistview.widget.extend.PullToRefreshListView;

public class LinkFragment extends BaseFragment implements WiFiConnCallBack {
    public static Activity mActivity;
    public static WifiListViewAdapter mAdapter = null;
    public static PullToRefreshListView mListView;
    private static WifiAdmin mWifiAdmin;
    public static boolean isConnecting = false;
    private static String wifiName;
    public static boolean is_password_wrong = false;
    public static boolean is_show_banner = true;
    private static TextView tv_connect_wifi_name, tv_safe, tv_speed;
    public static List<com.jalvivio.enjoywifi.db.bean.Message> listMessage = new ArrayList<>();
    static DesPlus desPlus = new DesPlus();
    private String redirectUrl;
    public CardInfoDao cardInfoDao;
    private TextView tv_head_time_remaining;
    private CountDownTimer countTimer;
    public WiFiCardInfo wifiCardInfo;
    ViewPager findvp;
    private ImageView iv_mine_message_tip;

    private Handler mHandler = new MyHandler(this);

    private void cancleConnect() {
        timerCancel();
        mAdapter.isBackState(false);
        mHandler.sendEmptyMessage(700);
    }
    private void showWrongInput(WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        if (itemWifiInfo != null) {
            if (!is_password_wrong) {
                PromptManager.showMyToast(R.string.pass_is_wrong, mActivity);
                if (itemWifiInfo.type == 1 || itemWifiInfo.type == 0) {
                    showPasswordInput(itemWifiInfo, mActivity);
                    delWifiPassword(itemWifiInfo);
                    iswrong_show = true;
                } else if (itemWifiInfo.type == 5 || itemWifiInfo.type == 6) {
                    iswrong_show = true;
                    showPasswordInput(itemWifiInfo, mActivity);
                    delWifiPassword(itemWifiInfo);
                }
                is_password_wrong = true;
            }
        }
        cancleConnect();
        updateWifiInfoLocal();
    }
    boolean iswrong_show = false;

    private void showConnectWifiId(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.connet_wifi_id_dialog, null);
        LinearLayout ll_connect_id_dialog = (LinearLayout) view.findViewById(R.id.ll_connect_id_dialog);
        Button btnCancel = (Button) view.findViewById(R.id.btn_connect_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_connect_confirm);
        final ImageView iv_no_tip_me = (ImageView) view.findViewById(R.id.iv_no_tip_me);
        ShadowProperty shadowProperty = new ShadowProperty()
                .setShadowColor(0xFF000000)
                .setShadowDy(DensityUtil.dip2px(mActivity, 1.0F))
                .setShadowRadius(DensityUtil.dip2px(mActivity, 8.0F));
        ShadowViewHelper.bindShadowHelper(shadowProperty, ll_connect_id_dialog);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_connect_id_dialog.getLayoutParams();
        lp.topMargin = -shadowProperty.getShadowOffset();
        ll_connect_id_dialog.setLayoutParams(lp);
        PromptManager.showDisMissDialog(mActivity, view, null);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromptManager.closeAutoHideDialog();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.smoothScrollToPosition(0,0);
                tv_speed.setText("N/A");
                tv_safe.setText("N/A");
                StatiesUtil.userConnectSavedWifi(mActivity);
                LinkFragment.setColorBlue();
                isConnecting = true;
                WifiInfoMgr.connectWifi = itemWifiInfo;
                WifiInfoMgr.connectWifi.isConnecting = true;
                WifiInfoMgr.connectWifi.isConnectShare = false;
                WifiInfoMgr.connectWifi.connect_way = 204;
                tv_connect_wifi_name.setText(wifiName);
                mWifiAdmin.connectSpecificAP(WifiInfoMgr.connectWifi);
                doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                PromptManager.closeAutoHideDialog();
            }
        });
        iv_no_tip_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpUtil.getSp() != null && SpUtil.getSp().getBoolean("no_tip", false)) {
                    iv_no_tip_me.setBackgroundResource(R.drawable.dialog_checkbox);
                    SpUtil.putBoolean("no_tip", false);
                } else {
                    iv_no_tip_me.setBackgroundResource(R.drawable.dialog_checkbox_true);
                    SpUtil.putBoolean("no_tip", true);
                }
            }
        });
    }

    private boolean wifiNoScan(String bssid) {
        mWifiAdmin.startScan(mActivity);
        List<ScanResult> tmpList = mWifiAdmin.getWifiList();
        if (tmpList != null && tmpList.size() != 0) {
            for (int i = 0; i < tmpList.size(); i++) {
                ScanResult sRes = tmpList.get(i);
                if (bssid != null && bssid.equals(sRes.BSSID)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    public static void delWifiPassword(WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        if (!SpUtil.getSp().getString(itemWifiInfo.bssid, "").equals("")) {
            SpUtil.remove(itemWifiInfo.bssid);
            SpUtil.remove(itemWifiInfo.bssid + ":time");
            SpUtil.remove(itemWifiInfo.bssid + ":type");
        }
    }

    private void setState() {
        if (GloableParams.listMessage != null && GloableParams.listMessage.size() > 0) {
            for (com.jalvivio.enjoywifi.db.bean.Message message : GloableParams.listMessage) {
                if (message.getIs_click() == 0) {
                    SpUtil.putBoolean("isShowed", true);
                    break;
                }
            }
        }
        if (SpUtil.getSp() != null) {
            if (SpUtil.getSp().getBoolean("new_version", false)) {
                iv_mine_message_tip.setVisibility(View.VISIBLE);
            } else if (SpUtil.getSp().getBoolean("isShowed", true)) {
                iv_mine_message_tip.setVisibility(View.VISIBLE);
            } else {
                iv_mine_message_tip.setVisibility(View.GONE);
            }

        }
    }

    private void redPointTip() {
        if (GloableParams.listMessage != null && GloableParams.listMessage.size() > 0) {
            for (com.jalvivio.enjoywifi.db.bean.Message message : GloableParams.listMessage) {
                if (message.getIs_click() == 0) {
                    SpUtil.putBoolean("isShowed", true);
                    break;
                }
            }
        }
        if (iv_mine_message_tip == null) {
            return;
        }
        if (SpUtil.getSp() != null) {
            if (SpUtil.getSp().getBoolean("isShowed", true) || SpUtil.getSp().getBoolean("new_version", false)) {
                iv_mine_message_tip.setVisibility(View.VISIBLE);
                iv_mine_message_tip.setBackgroundResource(R.drawable.new_message_icon);
            } else {
                iv_mine_message_tip.setVisibility(View.GONE);
            }

        }
    }

    private void getScrolData() {
        HContext hContext = new HContext(mActivity, ReqEnum.GET_MESSAGE_LIST, "LinkFragment");
        hContext.params.put("tag", "notPullRefresh");
        hContext.params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(mActivity));
        hContext.params.put("maxId", "1");
        hContext.params.put("count", "20");
        MessageInfoManager.getMessageList(hContext);
    }

    private void initDetaultmessage() {
        String str_mess_first_title = getResources().getString(R.string.message_first_use_title);
        String str_mess_first = getResources().getString(R.string.message_first_use);
        com.jalvivio.enjoywifi.db.bean.Message message1 = new com.jalvivio.enjoywifi.db.bean.Message(101L, str_mess_first_title, System.currentTimeMillis(), PhoneStateUtil.getIMEI_OR_MAC(mActivity), 102);
        listMessage.add(message1);
        MessageDetail messageDetail1 = new MessageDetail(message1.getId(), message1.getTitle(), message1.getCreated_at(), message1.getImei(), message1.getType(), str_mess_first);
        CacheManager.dynamicCache.put(message1.getId() + "", messageDetail1);
        MessageInfoManager.insertMessage(messageDetail1);
    }

    private void doUploadCardStatus(WiFiCardInfo wiFiCardInfo) {
        HContext hContext = new HContext(mActivity, ReqEnum.UPLOAD_CARD_STATUS, "LinkFragment");
        hContext.params.put("card_id", wiFiCardInfo.getId() + "");
        hContext.params.put("status", wiFiCardInfo.getStatus() + "");
        UserInfoManager.uploadCardStatus(hContext);
    }

    private void doGetWifiIdData() {
        new WiFiAsyncTask() {
            @Override
            protected void doInbackgroud() {
                redirectUrl = WiFiIdConnect.getRedirectUrl("http://www.baidu.com");
            }

            @Override
            protected void onPostExecute() {
                if (redirectUrl != null && redirectUrl.equals("http://www.baidu.com")) {
                    //当前已经是wifi id的账号登陆状态,计时开始
                    if (cardInfoDao == null)
                        cardInfoDao = new CardInfoDaoImpl();

                    List<WiFiCardInfo> cardList = cardInfoDao.findAllCard();
                    if (!Utility.isNullOrEmpty(cardList)) {
                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).getStatus() == 15 || cardList.get(i).getStatus() == 18) {
                                wifiCardInfo = cardList.get(i);
                                break;
                            }
                        }
                    }
                    long remaining = 0;
                    if (wifiCardInfo != null) {
                        if (wifiCardInfo.getSurplusSecond() != 0) {
                            remaining = wifiCardInfo.getSurplusSecond() * 1000L;
                        } else {
                            remaining = wifiCardInfo.getEndTime() - System.currentTimeMillis();
                        }

                        if (remaining > 0) {
                            tv_head_time_remaining.setVisibility(View.VISIBLE);
                            if (countTimer != null) {
                                countTimer.cancel();
                            }

                            countTimer = new CountDownTimer(remaining, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");//时间日期转换

                                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

                                    String hms = formatter.format(millisUntilFinished);
                                    tv_head_time_remaining.setText(hms);
                                }
                                @Override
                                public void onFinish() {

                                }
                            };
                            countTimer.start();

                            if (WifiInfoMgr.connectWifi != null) {
                                WifiInfoMgr.connectWifi.setStartTime(System.currentTimeMillis());
                            }
                        } else {
                            tv_head_time_remaining.setVisibility(View.GONE);
                        }
                    }
                    mHandler.sendEmptyMessage(800);
                } else {
                    String referer = redirectUrl;
                    try {
                        redirectUrl = UrlUtils.getConnectionManagerUrl(redirectUrl);

                        if (redirectUrl.contains(" ")) {
                            redirectUrl = redirectUrl.replace(' ', '+');
                        }

                        if (redirectUrl.contains("welcome2.wifi.id"))
                            redirectUrl = redirectUrl.replace("welcome2.wifi.id", "welcome9.wifi.id");

                        HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_ID_DATA, "LinkFragment");
                        hContext.params.put("redirectUrl", redirectUrl);
                        hContext.params.put("referer", referer);
                        WiFiIdConnect.getWifiIdData(hContext);

                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(800);
                    }
                }
            }
        }.execute();

    }

    private void doWIfiIdLogin(Data data, WiFiCardInfo wifiCardInfo, String releam, String prefix) {
        HContext hContext = new HContext(mActivity, ReqEnum.WIFI_ID_LOGIN, "LinkFragment");
        hContext.params.put("loginUrl", data.getSwitchUrl() + "");
        hContext.params.put("usernameKey", data.getUsername());
        hContext.params.put("passwordKey", data.getPassword());

        hContext.params.put("username", prefix + wifiCardInfo.getAccount() + releam);
        hContext.params.put("password", desPlus.decrypt(wifiCardInfo.getPassword()));

        WiFiIdConnect.wifiIdLogin(hContext);
        StatiesUtil.userCardToVerifyWifiId(mActivity);
    }

    private void doGetWifiCard(int page_num, int page_size) {
        HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_CARD, "LinkFragment");
        hContext.params.put("page_num", "" + page_num);
        hContext.params.put("page_size", "" + page_size);
        UserInfoManager.getWifiCard(hContext);
    }


    class FindPagerAdapter extends PagerAdapter {

        List<PushInfo> list;
        private LinkedList<View> mViewCache = null;

        public FindPagerAdapter(List<PushInfo> list) {
            this.list = list;
            mViewCache = new LinkedList<>();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            View contentView = (View) object;
            view.removeView(contentView);
            mViewCache.add(contentView);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ViewHolder holder;
            View item_view = null;
            final PushInfo pushInfo = list.get(position);
            if (mViewCache.size() == 0) {
                holder = new ViewHolder();
                item_view = View.inflate(mActivity, R.layout.push_app_item, null);
                holder.text_head = (TextView) item_view.findViewById(R.id.text_head);
                holder.text_head_to = (TextView) item_view.findViewById(R.id.text_head_to);
                holder.iv_image_bg = (ImageView) item_view.findViewById(R.id.iv_image_bg);
                holder.push_close = (LinearLayout) item_view.findViewById(R.id.push_close);
                holder.ll_push_bg = (LinearLayout) item_view.findViewById(R.id.ll_push_bg);
                item_view.setTag(holder);
            } else {
                item_view = mViewCache.removeFirst();
                holder = (ViewHolder) item_view.getTag();
            }

            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pushInfo.getUrl().equals("http://pointsmall.com")) {
                        Intent mIntent = new Intent(getActivity(), WebViewContainer.class);
                        mIntent.putExtra("notify_url", "http://wifipage.vendor.example/index.php/pointmall/index");
                        startActivity(mIntent);
                        StatiesUtil.goToPointMall(mActivity);
                    } else {
                        Intent mIntent = new Intent(getActivity(), WebViewContainer.class);
                        mIntent.putExtra("notify_url", pushInfo.getUrl());
                        startActivity(mIntent);
                    }

                    StatiesUtil.bannerClickCount(MainActivity.getmInstance());
                }
            });
            holder.push_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findvp.setVisibility(View.GONE);
                    is_show_banner = false;
                    mHandler.removeCallbacks(runnables);
                }
            });

            if (findvp.getVisibility() == View.VISIBLE) {
                holder.push_close.setVisibility(View.VISIBLE);
            } else {
                holder.push_close.setVisibility(View.GONE);
            }
            CacheManager.imageCache.put(pushInfo.getId(), holder.iv_image_bg);
            holder.text_head.setText(pushInfo.getTitle());
            holder.text_head_to.setText(pushInfo.getSubtitle());

            if (pushInfo.getPicUrl() != null) {
                holder.ll_push_bg.setBackgroundDrawable(null);
            } else {
                if (isAdded())
                    holder.ll_push_bg.setBackgroundColor(mActivity.getResources().getColor(R.color.item_color_trans));
            }


            view.addView(item_view, -1, -1);
            return item_view;
        }
    }

    private class ViewHolder {

        public TextView text_head, text_head_to;
        public ImageView iv_image_bg;
        public LinearLayout push_close, ll_push_bg;
    }

}
