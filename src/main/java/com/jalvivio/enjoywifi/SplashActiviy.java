/*
 * Shows a splash screen and, after 1.5 seconds, moves on to the guide screen on a first launch, or
 * otherwise to the main screen or a saved push HTML page. While it waits, it records a network
 * check in a global flag, resolves and stores the UI language, and requests operation info. The
 * splash image URL from that reply is downloaded and cached, so a later launch can show it.
 * Network replies come back as HContext events on Controller.eventBus and are filtered by TAG; the
 * subscription is added in onResume and removed in onDestroy. listPush, filled from the push-page
 * reply, decides when routing whether a push page opens instead of the main screen.
 */
package com.jalvivio.enjoywifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.cache.ImageLoaclCache;
import com.jalvivio.enjoywifi.exception.NetWorkException;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.function.link.WifiOperationInfo;
import com.jalvivio.enjoywifi.function.mine.SplashWebViewContainer;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.BitmapUtil;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.HtmlStorageHelper;
import com.jalvivio.enjoywifi.util.ImageUtil;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashActiviy extends Activity {

    /**
     * Push page entries as JSON strings from the TUI_SONG_PAGE reply. It stays null until that
     * reply arrives or when the reply carries no list, and startMainActivity reads only the first
     * entry.
     */
    private List<String> listPush;

    /**
     * Runs only from the GOTO_GUIDACTIVITY branch, so only on a first launch. It sends the
     * launcher install-shortcut broadcast only when isExistShortCut finds none and Build.BRAND,
     * lowercased, contains none of the three listed names; matching brands only log.
     */
    private void addShortcut() {
        if (!isExistShortCut()) {
            String BRAND = Build.BRAND;

            if (!BRAND.toLowerCase().contains("xiaomi") && !BRAND.toLowerCase().contains("meizu") && !BRAND.toLowerCase().contains("oppo")) {
                Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(this, SplashActiviy.class));
                Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
                // false asks the launcher not to add a second copy when a shortcut with this name
                // already exists.
                shortCutIntent.putExtra("duplicate", false);
                shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                sendBroadcast(shortCutIntent);
            } else {
                Logger.i("----->", "当前手机不用创建快捷方式");
            }

        }
    }

    /**
     * Message code for the network check; its obj is a Boolean that is copied into
     * GloableParams.isDiscoverNet.
     */
    private static final int IS_CHECK_NET = 101;
    /** 进入首页 */
    private static final int GOTO_MAINTABACTIVITY = 1000;
    /** 第一次进入 */
    private static final int GOTO_GUIDACTIVITY = 1001;
    /** 推送第一次进入 */
    private static final int GOTO_GUID_ACTIVITY_TUISONG = 1002;
    private Activity mActivity;
    private String TAG = "SplashActiviy";

    private ImageView iv_splash_bg;
    private RelativeLayout rl_splash_bg;

    /**
     * Posted from onCreate, so the check runs as a later message on the main looper.
     * NetworkService replies to mHandler with IS_CHECK_NET.
     */
    Runnable mCheckRunable = new Runnable() {
        @Override
        public void run() {
            NetworkService.getNetworkService(SplashActiviy.this).getNetwork(mHandler, IS_CHECK_NET);
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_CHECK_NET:
                    GloableParams.isDiscoverNet = (Boolean) msg.obj;
                    break;
                case GOTO_MAINTABACTIVITY:
                    startMainActivity();
                    break;
                case GOTO_GUIDACTIVITY:
                    addShortcut();
                    Intent mIntent = new Intent();
                    mIntent.setClass(mActivity, GuideActivity.class);
                    mIntent.putExtra("is_tui_song", false);
                    startActivity(mIntent);
                    finish();
                    break;
                case GOTO_GUID_ACTIVITY_TUISONG:
                    Intent tui_song = new Intent();
                    tui_song.setClass(mActivity, GuideActivity.class);
                    // The cast needs msg.obj to be an ArrayList of strings; the list travels to
                    // GuideActivity under "splash_list".
                    tui_song.putStringArrayListExtra("splash_list", (ArrayList<String>) msg.obj);
                    tui_song.putExtra("is_tui_song", true);
                    startActivity(tui_song);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enjoy_splash_layout);
        mHandler.post(mCheckRunable);
        rl_splash_bg = (RelativeLayout) findViewById(R.id.rl_splash_bg);
        iv_splash_bg = (ImageView) findViewById(R.id.iv_splash_bg);
        GloableParams.context = getApplicationContext();
        mActivity = this;
        // Must come after the findViewById calls and after GloableParams.context is set, because
        // it draws on iv_splash_bg and setLastImage builds the path from that context's cache
        // directory.
        doGetOperationInfo();
        // Any stored "guide_activity" value other than "false" counts as a first launch, and so
        // does a missing value.
        boolean mFirst = isFirstEnter(mActivity, mActivity.getClass().getName());
        if (mFirst) {
            // 第一次进入，跳转引导页
            Message msg = new Message();
            msg.what = GOTO_GUIDACTIVITY;
            // 1500 ms keeps the splash visible before the guide screen opens; the other branch
            // uses the same delay.
            mHandler.sendMessageDelayed(msg, 1500);
            SpUtil.putBoolean("isAutoLogin", true);
            Util.getFirstUserStatis(mActivity);
            // 统计用户第一次打开ENJOYWIFI
            StatiesUtil.firstopenApp(mActivity);
        } else {
            // When the reply to this request carries no list, onEventMainThread opens the main
            // screen at once instead of waiting for the delayed message.
            UserInfoManager.getTuiSongPage(new HContext(getApplicationContext(), ReqEnum.TUI_SONG_PAGE, TAG));
            mHandler.sendEmptyMessageDelayed(GOTO_MAINTABACTIVITY, 1500);
        }
        //如果手机直接设置为印尼 value 值为in ,默认为英语
        Locale currentLocale;
        String language = "";
        if (SpUtil.getSp() != null) {
            language = SpUtil.getSp().getString("language", "");
        }
        // A stored language wins. With none stored, a device locale of exactly "in_ID" gives
        // "Indonesia" and anything else gives "English", and the device locale itself is applied.
        // A stored value other than "Indonesia", such as "French", is applied as en_US but is kept
        // as the language name.
        if (language == null || language.equals("")) {
            currentLocale = Locale.getDefault();
            String localeName = currentLocale.toString();
            if (localeName.equals("in_ID")) {
                language = "Indonesia";
            } else {
                language = "English";
            }
            GloableParams.language = language;
        } else if (language.equals("Indonesia")) {
            currentLocale = new Locale("in", "ID");
            GloableParams.language = language;
        } else {
            currentLocale = new Locale("en", "US");
            GloableParams.language = language;
        }
        // Once this is saved, later launches take the stored branch and no longer look at the
        // device locale.
        SpUtil.putString("language", "" + GloableParams.language);
        Util.initLanguage(this, currentLocale);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Shows the cached download only when a previous download stored "splash_url"; otherwise it
     * shows the bundled image. It then asks for operation info, whose reply is handled by
     * executeSplashPage.
     */
    private void doGetOperationInfo() {
        String lastSplash = null;
        if (SpUtil.getSp() != null) {
            lastSplash = SpUtil.getSp().getString("splash_url", null);
        }
        if (lastSplash == null) {
            iv_splash_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash_image));
            iv_splash_bg.postInvalidate();
        } else {
            setLastImage();
            iv_splash_bg.postInvalidate();
        }
        HContext hContext = new HContext(mActivity, ReqEnum.GET_OPERATION_INFO, TAG);
        hContext.params.put("id", "[+" + Config.SPLASH_PAGE_IMAGE + "]");
        WifiInfoMgr.getWifiOperation(hContext);
    }

    /**
     * Returns false for a null context or empty class name; otherwise the result depends only on
     * the stored "guide_activity" value, which nothing here writes.
     */
    private boolean isFirstEnter(Context context, String className) {
        if (context == null || className == null || "".equalsIgnoreCase(className))
            return false;
        SharedPreferences mPreferences = context.getSharedPreferences(
                "wifi_pref", Context.MODE_PRIVATE);
        String guideValue = mPreferences.getString("guide_activity", "");
        if (guideValue.equalsIgnoreCase("false")) {
            return false;
        } else {
            return true;
        }
    }

    public void onEventMainThread(HContext event) {
        // Events tagged for other screens on the shared bus are ignored.
        if (event.tag.equals(TAG)) {
            switch (event.rquest_tag) {
                case TUI_SONG_PAGE:
                    listPush = (List<String>) event.result;
                    if (listPush != null) {
                        Message msg = new Message();
                        msg.what = GOTO_GUID_ACTIVITY_TUISONG;
                        msg.obj = listPush;
                    }else {
                        // Opened now, so the delayed opening must not open it a second time.
                        mHandler.removeMessages(GOTO_MAINTABACTIVITY);
                        startMainActivity();
                    }
                    break;
                case GET_OPERATION_INFO:
                    executeSplashPage(event);
                    break;
            }
        }
    }

    private void executeSplashPage(HContext event) {
        Map<String, WifiOperationInfo> operationMap = new HashMap<String, WifiOperationInfo>();
        // The empty HashMap created above is replaced here by the event result, which may be null.
        operationMap = (Map<String, WifiOperationInfo>) event.result;
        String url = null;
        if (operationMap != null && operationMap.get(Config.SPLASH_PAGE_IMAGE) != null) {

            WifiOperationInfo info = operationMap.get(Config.SPLASH_PAGE_IMAGE);
            url = info.getPicUrl();
            if (url != null && !url.contains("http")) {
                url = "http://" + url;
            }
        }
        String lastSplash = null;
        if (SpUtil.getSp() != null) {
            lastSplash = SpUtil.getSp().getString("splash_url", null);
        }
        if (lastSplash == null && url != null && url.length() > 0) {
            getSplashImage(url, true);
        } else if (url != null && lastSplash != null && !lastSplash.equalsIgnoreCase(url)) {
            getSplashImage(url, false);
        }

    }

    /**
     * Fetches the bytes and saves the decoded bitmap under GloableParams.splash_image on the
     * background side. The URL is stored only in onPostExecute and only for non-empty bytes, so
     * after a failed download the stored URL is unchanged and a later launch still differs and
     * retries.
     */
    private void getSplashImage(final String url, final boolean isFrist) {
        if (url != null && url.length() > 0) {
            new WiFiAsyncTask() {

                byte[] imageBytes;

                @Override
                protected void doInbackgroud() {
                    ImageUtil<byte[]> util = new ImageUtil<byte[]>();
                    try {
                        imageBytes = util.request(url, null, 0, ImageUtil.ContentType.IMAGE);
                        ImageLoaclCache.getImageLoaclCache().saveBookImageInMain(
                                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length), GloableParams.splash_image);
                    } catch (NetWorkException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPostExecute() {
                    if (imageBytes != null && imageBytes.length > 0) {
                        // Storing the URL is what makes doGetOperationInfo use setLastImage on
                        // later launches.
                        SpUtil.putString("splash_url", url);
                    }
                }
            }.execute();
        }
    }

    /**
     * Reads the cached PNG from the cache directory; when BitmapUtil.resizeImage returns null, the
     * bundled splash image is shown instead.
     */
    private void setLastImage() {
        String path = GloableParams.context.getCacheDir().toString() + File.separator
                + GloableParams.splash_image + ".png";
        Drawable imageDrawable = BitmapUtil.resizeImage(this, path);
        if (imageDrawable != null) {
            iv_splash_bg.setBackgroundDrawable(imageDrawable);
        } else {
            iv_splash_bg.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.splash_image));
        }
    }

    /**
     * Looks in the launcher2 favorites provider for rows titled with the app name. A null cursor
     * returns false, so a shortcut is attempted; any exception returns true, so none is sent.
     */
    public boolean isExistShortCut() {
        boolean isInstallShortcut = false;
        try {
            ContentResolver cr = getContentResolver();
            final Uri CONTENT_URI = Uri
                    .parse("content://com.android.launcher2.settings/favorites?notify=true");
            Cursor c = cr.query(CONTENT_URI, new String[]{"title", "iconResource"},
                    "title=?", new String[]{getString(R.string.app_name)}, null);
            if (c == null) {
                return isInstallShortcut;
            }
            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }
            c.close();
        } catch (Exception e) {
            isInstallShortcut = true;
        }
        return isInstallShortcut;
    }

    /**
     * With push entries, parses the first one and passes its "htmUrl" and "lastChangeDate" to
     * downLoadPushHtml, which starts the next screen. Otherwise it opens MainActivity. This
     * activity finishes in both cases.
     */
    private void startMainActivity() {
        if (listPush != null && listPush.size() > 0) {
                String jsonStr = listPush.get(0);
                JSONObject page = JSONObject.parseObject(jsonStr);
                String url = page.getString("htmUrl");
                String id = page.getString("url");
                String update_time = page.getString("lastChangeDate");
                downLoadPushHtml(url, update_time, update_time);
        } else {
            Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mIntent);
        }

        finish();
    }

    /**
     * Compares the stored "last_update" with update. With none stored, it opens the main screen
     * and saves the page. With a differing value, it opens the main screen, replaces a saved old
     * page if present and re-arms push_show.
     */
    private void downLoadPushHtml(String url, String id, final String update) {
        final HtmlStorageHelper helper = new HtmlStorageHelper(getApplicationContext());
        if (SpUtil.getSp().getString("last_update", null) != null) {
            // Same update: if the page is saved and push_show is still true, the saved file is
            // shown once; if it is saved but already shown, the main screen opens; if it is not
            // saved, the main screen opens and the page is saved.
            if (SpUtil.getSp().getString("last_update", null).equals(update)) {
                if (helper.isHtmlSaved(id)) {
                    if (SpUtil.getSp().getBoolean("push_show", true)) {
                        File file = helper.getHtmlFile(id);
                        Intent mIntent = new Intent(getApplicationContext(),
                                SplashWebViewContainer.class);
                        // Both extras carry the same file URL, built from the File's string form.
                        mIntent.putExtra("notify_url", "file://" + file);
                        mIntent.putExtra("url", "file://" + file);
                        startActivity(mIntent);
                        SpUtil.putBoolean("push_show", false);
                    } else {
                        startMain();
                    }
                } else {
                    startMain();
                    helper.saveHtml(url, id, "PointMall页面");
                }
            } else {
                startMain();
                if (helper.isHtmlSaved(SpUtil.getSp().getString("last_update", null))) {
                    helper.deleteHtml(SpUtil.getSp().getString("last_update", null));
                    helper.saveHtml(url, id, "PointMall页面");
                }
                // The new page is shown once too.
                SpUtil.putBoolean("push_show", true);
            }
        } else {
            startMain();
            helper.saveHtml(url, id, "PointMall页面");
        }
        // Written after every branch, so the next launch compares against this update.
        SpUtil.putString("last_update", update);
    }

    private void startMain() {
        Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);    //统计时长
        MobclickAgent.onResume(this);      //统计时长
        // The check stops a second registration when the activity resumes again.
        if (!Controller.eventBus.isRegistered(this))
            Controller.eventBus.register(this);

        // Facebook
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Facebook
        AppEventsLogger.deactivateApp(this);

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the finished activity receives no later replies.
        if (Controller.eventBus.isRegistered(this))
            Controller.eventBus.unregister(this);
    }
}
