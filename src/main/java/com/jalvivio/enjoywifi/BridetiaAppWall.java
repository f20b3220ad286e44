/*
 * Runs a points wall of downloadable app ads: an AdManager loads up to 15 ads, and each ad becomes
 * one map row in resList plus one AdTrackingHandler in mAdtranckHandler at the same index. Before
 * the rows are shown, comPareAppType marks rows whose APK is already in external storage and drops
 * rows that are installed or on a fixed exclude list. Tapping a row tracks the ad and then
 * installs the local APK, reports that the app is installed, or starts a download. When the
 * download finishes, an event-bus message triggers an encrypted score request, and the score reply
 * installs the APK.
 */
package com.jalvivio.enjoywifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.function.link.WifiOperationInfo;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.DesPlus;
import com.jalvivio.enjoywifi.util.DownLoadApk;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.facebook.appevents.AppEventsLogger;
import com.bridetia.android.banner.AdBannerView;
import com.bridetia.android.common.AdManager;
import com.bridetia.android.common.AdResponse;
import com.bridetia.android.common.IAdInfo;
import com.bridetia.android.common.OnAdReceiveListener;
import com.bridetia.android.common.util.ImageLoader;
import com.bridetia.android.interfaces.AdInterfaces;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pulltorefreshlistview.widget.RefreshableListViewMessage;
import pulltorefreshlistview.widget.extend.PullToRefreshListViewMessage;

public class BridetiaAppWall extends FragmentActivity {
    /**
     * Set in onCreate and used as the Context for dialogs, toasts and tracking handlers throughout
     * the activity.
     */
    public static BridetiaAppWall mInstance;
    public static String TAG = BridetiaAppWall.class.getSimpleName();
    Context context;
    private PullToRefreshListViewMessage lv_bridetia_wall;
    CustomWallListAdapter arrayAdapter;
    List<HashMap<String, String>> resList;
    AdManager adManager;
    /**
     * Package names of installed apps (appList) and base names of APK files found in external
     * storage (downLoadList), refilled on every load or refresh.
     */
    List<String> appList = new ArrayList<>();
    List<String> downLoadList = new ArrayList<>();
    /**
     * Parallel to resList: the handler at index i belongs to row i, so every removal from one list
     * must remove the same index from the other.
     */
    final List<AdTrackingHandler> mAdtranckHandler = new ArrayList<>();

    private String PACKAGE_NAME = "packageName";
    private boolean isFirst = true;
    private String APP_TYPE = "appType";
    /**
     * Row states kept as strings under APP_TYPE: 0 means not downloaded, 1 means the APK is in
     * external storage, 2 means installed.
     */
    private int APP_TYPE_DEFAULT = 0;
    private int APP_TYPE_DOWN_LOCAL = 1;
    private int APP_TYPE_LOCAL_INSTALL = 2;
    private WifiOperationInfo operationInfo;
    List<Integer> removeDownInstall = new ArrayList<>();
    private FrameLayout adView;
    private RelativeLayout rl_title;
    private TextView tv_title_name;
    private LinearLayout iv_back_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridetia_app_wall);
        mInstance = this;
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
        setBackListerer();
        tv_title_name.setVisibility(View.VISIBLE);
        tv_title_name.setText(R.string.earn_point_wall);
        Util.setStatusBarColor(BridetiaAppWall.this, rl_title, 2, (int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
        // The views and the ad request are set up first, then both package lists are filled so
        // comPareAppType has data to compare against.
        initView();
        getDownLoadPackage();
        getInstallPackage();
        comPareAppType();
        if (mInstance != null) {
            // Loading dialog that is closed in onAdReceive or onAdFail.
            PromptManager.showTransParentDialog(mInstance);
            StatiesUtil.comeInAppWall(BridetiaAppWall.this);
        }
    }

    /**
     * 设置返回事件
     */
    private void setBackListerer() {
        iv_back_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        lv_bridetia_wall = (PullToRefreshListViewMessage) findViewById(R.id.lv_bridetia_wall);
        context = this;
        setAddInfo();
        // Pull-to-refresh empties every list and the adapter, rescans files and installed apps,
        // and requests ads again; onAdReceive then rebuilds the rows.
        lv_bridetia_wall.setOnUpdateTask(new RefreshableListViewMessage.OnUpdateTask() {

            @Override
            public void updateUI() {
                appList.clear();
                downLoadList.clear();
                removeDownInstall.clear();
                if (resList != null && resList.size() > 0) {
                    resList.clear();
                }
                mAdtranckHandler.clear();
                notifyAdapterChanged();
                PromptManager.showTransParentDialog(mInstance);
                getDownLoadPackage();
                getInstallPackage();
                adManager.loadAd();
            }

            @Override
            public void updateBackground() {
            }

            @Override
            public void onUpdateStart() {
            }

        });
    }

    public static BridetiaAppWall getmInstance() {
        return mInstance;
    }

    /**
     * 刷新页面
     */
    public void notifyAdapterChanged() {
        if (arrayAdapter != null) {
            arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Configures the ad request (app id, slot, debug mode, at most 15 ads, APK size bounds 1.56 to
     * 30) and registers the row click handling.
     */
    private void setAddInfo() {
        adManager = new AdManager(getBaseContext());
        adManager.setAppId(Config.APP_WALL_BRIDETIA);// App Id
        adManager.setSlotId(23526L); // Slot Id
        adManager.setIsDebug(true);// 调试模式为true
        adManager.setAdNum(15); // 广告最大数量
        adManager.setMaxPackageSize(30f);// 最大APK 值
        adManager.setMinPackageSize(1.56f);// 最小的APK值
        adManager.setIsNGP(true);
        adManager.setAdReceiveListener(new OnAdReceiveListener() {
            @Override
            public void onAdReceive(List<AdResponse> mAdResponses) {
                // Builds a handler and a map for each response in the same loop, so indexes match;
                // every row starts as type 0 until comPareAppType reclassifies it.
                resList = new ArrayList<>();
                for (int i = 0; i < mAdResponses.size(); i++) {
                    AdResponse adResponse = mAdResponses.get(i);
                    AdTrackingHandler handler = new AdTrackingHandler(mInstance);
                    handler.setAdInfo(adResponse);
                    mAdtranckHandler.add(handler);
                    HashMap<String, String> itemData = new HashMap<>();
                    itemData.put("title", adResponse.getTitle());
                    itemData.put("content", adResponse.getMainContent());
                    itemData.put("thumb_url", adResponse.getIconImageUrl());
                    itemData.put(PACKAGE_NAME, adResponse.getPackageName());
                    itemData.put(APP_TYPE, APP_TYPE_DEFAULT + "");
                    resList.add(itemData);
                }
                // Reclassifies and filters the rows before they reach the adapter, so no row of
                // type 2 is ever displayed.
                comPareAppType();
                if (arrayAdapter == null) {
                    arrayAdapter = new CustomWallListAdapter(context, resList);
                } else {
                    arrayAdapter.setData(resList);
                }
                // The adapter is created once and later only gets a new list through setData, then
                // it is reattached to the list view.
                lv_bridetia_wall.setAdapter(arrayAdapter);
                if (resList == null || resList.size() == 0) {
                    PromptManager.showMyToast(R.string.no_data_of_wall_list, mInstance);
                } else {
                    StatiesUtil.appWallHasData(mInstance);
                }
                PromptManager.closeTransParentDialog();
            }

            @Override
            public void onAdFail(String reason) {
                PromptManager.closeTransParentDialog();
                PromptManager.showMyToast(R.string.no_data_of_wall_list, mInstance);
            }
        });
        adManager.loadAd();
        lv_bridetia_wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                // the list has a header row, so list positions are offset by one
                int position = listPosition - 1;
                AdTrackingHandler adTrackingHandler = mAdtranckHandler.get(position);
                IAdInfo adInfo = adTrackingHandler.getAdInfo();
                // The download URL is a fixed CDN path plus the package name and ".apk", and the
                // same string is passed to tracking.
                String downUrl = "https://cdn.adcfrom.com/apk_files/" + adInfo.getPackageName() + ".apk";
                adTrackingHandler.track(downUrl, mInstance);
                // Type 1 installs the APK from the external storage root, type 2 only shows a
                // toast, and any other type takes the network checks and may start a download.
                if (resList.get(position).get(APP_TYPE).equals(APP_TYPE_DOWN_LOCAL + "")) {
                    File file = new File(Environment.getExternalStorageDirectory(), adInfo.getPackageName() + ".apk");
                    VersonUtil.installApk(file, getApplicationContext());
                } else if (resList.get(position).get(APP_TYPE).equals(APP_TYPE_LOCAL_INSTALL + "")) {
                    PromptManager.showMyToast(R.string.has_down_install, mInstance);
                } else {
                    if (PhoneStateUtil.checkNetwork(mInstance)) {

                        // Only one download is allowed at a time, so a second tap while one runs
                        // shows a toast.
                        if (!GloableParams.isDownloadApk) {
                            // Without mobile data the download starts at once; on mobile data the
                            // user must confirm in a dialog first.
                            if (!PhoneStateUtil.isGprsWork(mInstance)) {

                                startDownLoadApp(adInfo, downUrl);
                            } else {
                                showGpsDownDialog(adInfo, downUrl);
                            }
                        } else {
                            PromptManager.showMyToast(R.string.down_load_app, mInstance);
                        }
                    } else {
                        PromptManager.showMyToast(R.string.check_net, mInstance);
                    }
                }

            }
        });
    }

    /**
     * 移动网络下载
     */
    private void showGpsDownDialog(final IAdInfo adInfo, final String downUrl) {
        // The confirmation dialog cannot be closed by touching outside it; confirm starts the
        // download, while the cancel button and the exit area only dismiss it.
        View viewDia = LayoutInflater.from(mInstance).inflate(R.layout.gps_down_app_dialog, null);
        final Dialog downDialog = new Dialog(mInstance, R.style.MyDialogStyle);
        downDialog.setCanceledOnTouchOutside(false);
        downDialog.show();
        downDialog.getWindow().setContentView(viewDia);
        downDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button bt_cancle_down = (Button) viewDia.findViewById(R.id.bt_cancle_down);
        Button bt_sure = (Button) viewDia.findViewById(R.id.bt_sure);
        RelativeLayout rl_exit_app = (RelativeLayout) viewDia.findViewById(R.id.rl_exit_app);
        rl_exit_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownLoadApp(adInfo, downUrl);
                downDialog.dismiss();
            }
        });
        bt_cancle_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
    }

    /**
     * 开始下载APP
     */
    private void startDownLoadApp(IAdInfo adInfo, String downUrl) {
        // The URL and package name are saved under the keys down_app and down_package_name before
        // the DownLoadApk service starts.
        SpUtil.putString("down_app", downUrl);
        SpUtil.putString("down_package_name", adInfo.getPackageName());
        Intent intent = new Intent(context, DownLoadApk.class);
        context.startService(intent);
        // Recording the package lets getView show the loading animation on that row after the
        // refresh below.
        GloableParams.downLoadPackage = adInfo.getPackageName();
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Receives event-bus messages while registered (from onResume until onDestroy) and acts only
     * on those tagged with this class's TAG.
     */
    public void onEventMainThread(HContext event) {
        String tag = event.tag;
        if (tag.equals(mInstance.TAG)) {
            ReqEnum request_tag = event.rquest_tag;
            switch (request_tag) {

                case NOTIFY_DOWN_APK_FINISH:
                    // The finished package is kept in a field because the score reply later needs
                    // it to find the APK file.
                    packageNameDownFinish = event.params.get("package");
                    if (arrayAdapter != null) {
                        // addScore sends a SHARE_ADD_SCORE request with this TAG, so its reply
                        // comes back into this method.
                        addScore(packageNameDownFinish);
                        arrayAdapter.notifyDataSetChanged();
                    }
                    break;
                case SHARE_ADD_SCORE:
                    if (!event.params.containsKey("error")) {
                        String score = event.params.get("score");
                        PromptManager.showGetPointsDialog(mInstance, Gravity.CENTER, getResources().getString(R.string.down_load_app_success), score);
                        // Shows the points dialog, waits 2 seconds in the background, then
                        // installs the downloaded APK on the main thread.
                        new WiFiAsyncTask() {

                            @Override
                            protected void doInbackgroud() {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {

                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void onPostExecute() {
                                super.onPostExecute();
                                File file = new File(Environment.getExternalStorageDirectory(), packageNameDownFinish + ".apk");
                                VersonUtil.installApk(file, getApplicationContext());
                            }
                        }.execute();
                    } else {
                        if (event.params.containsKey("error")) {
                            int erroCode = Integer.valueOf(event.params.get("error"));
                            // For error code 8001 a repeat-download message is shown and the APK
                            // is installed anyway; other error codes do nothing.
                            if (erroCode == 8001) {
                                PromptManager.showMyToast(R.string.error_repeat_down, mInstance);
                                File file = new File(Environment.getExternalStorageDirectory(), packageNameDownFinish + ".apk");
                                VersonUtil.installApk(file, getApplicationContext());
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 下载完成，给用户加分
     */
    private void addScore(String down_package_name) {

        // The request uses action "16" and the encrypted string deviceId + "_" + package; for
        // example, id "abc" and package "x.y" encrypt "abc_x.y".
        DesPlus desPlus = new DesPlus();

        HContext hContext = new HContext(getApplicationContext(), ReqEnum.SHARE_ADD_SCORE, TAG);
        hContext.params.put("action", "16");//下载完成加分
        String downPackage = desPlus.encrypt(PhoneStateUtil.getIMEI_OR_MAC(hContext.context) + "_" + down_package_name);
        hContext.params.put("package", downPackage);
        UserInfoManager.addScrol(hContext);
    }

    /**
     * 构造本机安装程序列表
     */
    private String initPackageBuilder() {
        // Refills appList with the installed apps and returns them joined by commas.
        appList = PhoneStateUtil.getAppList(mInstance);
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < appList.size(); i++) {
            builder.append(appList.get(i)).append(",");
        }
        String strBuilder = builder.toString();
        // Example: ["a","b"] builds "a,b,", the last comma is at index 3, and the result is "a,b".
        return strBuilder.substring(0, strBuilder.lastIndexOf(","));
    }

    private void getBanner() {
        adView = (FrameLayout) findViewById(R.id.banner_adview);
        AdInterfaces.setAppInfo("" + Config.APP_WALL_BRIDETIA, "YOUR_SLOT_ID");
        AdBannerView adBannerView = AdInterfaces.getAdBannerView(this, 20000L);
        adView.addView(adBannerView);
    }

    /**
     * Binds each map row to the list item layout; a row's icon shows its APP_TYPE, the current
     * download, or a finished download.
     */
    class CustomWallListAdapter extends BaseAdapter {
        private Context context;
        private List<HashMap<String, String>> data;
        private LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public CustomWallListAdapter(Context mContext, List<HashMap<String, String>> data) {
            this.context = mContext;
            this.data = data;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(context);
        }

        /**
         * Swaps only the list reference; the caller refreshes the view by calling setAdapter
         * again.
         */
        public void setData(List<HashMap<String, String>> resList) {
            data = resList;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Reuses a recycled row view when there is one and inflates a new one only when there
            // is none.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.simple_wall_list_item, null);
            }

            TextView title = (TextView) vi.findViewById(R.id.title);

            TextView content = (TextView) vi.findViewById(R.id.artist);

            ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb

            TextView tv_info_point = (TextView) vi.findViewById(R.id.tv_info_point);


            ImageView iv_down_earn_image = (ImageView) vi.findViewById(R.id.iv_down_earn_image);

            ImageView downloadIcon = (ImageView) vi.findViewById(R.id.downloadIcon);

            HashMap<String, String> adInfo = data.get(position);

            String packageName = adInfo.get(PACKAGE_NAME);

            // Type 2 has no branch because those rows were already removed by comPareAppType.
            int appType = Integer.valueOf(adInfo.get(APP_TYPE));

            if (appType == APP_TYPE_DEFAULT) {
                downloadIcon.setBackgroundResource(R.drawable.image_down_app);
            } else if (appType == APP_TYPE_DOWN_LOCAL) {
                downloadIcon.setBackgroundResource(R.drawable.down_local_inscall);
            }

            // The package currently downloading replaces the static icon with an animation, which
            // has to be started explicitly.
            if (GloableParams.downLoadPackage != null) {
                if (packageName.equals(GloableParams.downLoadPackage)) {
                    downloadIcon.setBackgroundResource(R.drawable.down_loading_apk);
                    AnimationDrawable mAnimDrawable = (AnimationDrawable) downloadIcon.getBackground();
                    mAnimDrawable.start();
                }
            }
            // A finished download switches the row to type 1 in its map, so a later tap installs
            // the local file instead of downloading again.
            if (packageNameDownFinish != null) {
                if (packageName.equals(packageNameDownFinish)) {
                    downloadIcon.setBackgroundResource(R.drawable.down_local_inscall);
                    adInfo.put(APP_TYPE, APP_TYPE_DOWN_LOCAL + "");
                }
            }


            title.setText(adInfo.get("title"));
            content.setText(adInfo.get("content"));
            imageLoader.DisplayImage(adInfo.get("thumb_url"), thumb_image);

            // When the operation entry under key "20" exists, it supplies the points label text,
            // an icon and an optional text color.
            if (GloableParams.messageMap != null) {
                if (GloableParams.messageMap.get("20") != null) {
                    operationInfo = GloableParams.messageMap.get("20");
                    if (!getOperationTitle(operationInfo).equals("")) {
                        tv_info_point.setVisibility(View.VISIBLE);
                        tv_info_point.setText(getOperationTitle(operationInfo));
                    }
                    if (operationInfo.icon != null && !operationInfo.icon.equals("")) {
                        tv_info_point.setVisibility(View.VISIBLE);
                        GloableParams.imageloader.displayImage(operationInfo.icon, iv_down_earn_image, GloableParams.cacheoption,
                                new AnimateFirstDisplayListener());
                    }
                    // The color string has to pass both the length check and Util.isColor, because
                    // Color.parseColor throws on strings it cannot parse.
                    if (operationInfo.color_value != null && operationInfo.color_value.length() > 3 && Util.isColor(operationInfo.color_value)) {
                        tv_info_point.setTextColor(Color.parseColor(operationInfo.color_value));
                    }
                }
            }
            return vi;
        }
    }


    /**
     * 获取运营标题
     */
    public String getOperationTitle(WifiOperationInfo info) {
        // Chooses titleyn for the Indonesia language setting and title otherwise; there is no
        // fallback to the other field, so an empty choice returns "".
        if (GloableParams.language.equals("Indonesia")) {
            if (info.titleyn != null && !info.titleyn.equals("")) {
                return info.titleyn;
            }
        } else {
            if (info.title != null && !info.title.equals("")) {
                return info.title;
            }
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(BridetiaAppWall.this);
        // Registering in onResume and checking isRegistered avoids a second registration when the
        // activity resumes again.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
    }

    private void getDownLoadPackage() {
        // Scans only the top level of external storage; a null listing, such as when storage
        // cannot be read, leaves downLoadList unchanged.
        File[] files = new File(Environment.getExternalStorageDirectory() + "").listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String filename = files[i].getName();
                // Example: "com.a.b.apk" has the extension "apk" and adds "com.a.b" to
                // downLoadList.
                String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                if (extension.equals("apk")) {
                    downLoadList.add(filename.substring(0, filename.lastIndexOf(".")));
                    System.out.println(files[i].getName());
                }

            }
        }
    }

    /**
     * 比较列表
     */
    private void comPareAppType() {
        // Marks rows found in downLoadList as type 1, then rows found in appList as type 2, so an
        // app that is both downloaded and installed ends up as type 2.
        if (resList != null && resList.size() > 0) {
            for (HashMap<String, String> resMap : resList) {
                for (int i = 0; i < downLoadList.size(); i++) {
                    if (resMap.get(PACKAGE_NAME).equals(downLoadList.get(i))) {
                        resMap.put(APP_TYPE, APP_TYPE_DOWN_LOCAL + "");
                    }
                }
            }
            for (int j = 0; j < resList.size(); j++) {
                HashMap<String, String> resMap = resList.get(j);
                for (int i = 0; i < appList.size(); i++) {
                    if (resMap.get(PACKAGE_NAME).equals(appList.get(i))) {
                        resMap.put(APP_TYPE, APP_TYPE_LOCAL_INSTALL + "");
                    }
                }

            }

            // Walks backward so that removing index i does not shift rows that have not been
            // checked yet, and removes the matching handler to keep both lists aligned.
            for (int i = resList.size() - 1; i >= 0; i--) {
                HashMap<String, String> resMap = resList.get(i);
                // Rows with two fixed package names, and rows of type 2, are taken off the wall.
                if (resMap.get(PACKAGE_NAME).equals("mobi.wifi.toolbox")) {
                    resList.remove(i);
                    mAdtranckHandler.remove(i);
                    continue;
                }
                if (resMap.get(APP_TYPE).equals(APP_TYPE_LOCAL_INSTALL + "")) {
                    resList.remove(i);
                    mAdtranckHandler.remove(i);
                    continue;
                }
                if (resMap.get(PACKAGE_NAME).equals("com.halo.wifikey.wifilocating")) {
                    resList.remove(i);
                    mAdtranckHandler.remove(i);
                    continue;
                }
            }
        }
    }

    private void getInstallPackage() {
        // Called for its effect of refilling appList before the rows are compared.
        initPackageBuilder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
    }

    /**
     * Package of the last finished download; getView and the score reply both read it.
     */
    String packageNameDownFinish;

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(BridetiaAppWall.this);
    }

}
