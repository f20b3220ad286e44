/*
 * Sets up process-wide services once, before any activity runs. It initialises the Facebook SDK,
 * the event bus, the image loader and Flurry, and loads a native library. It then starts AppsFlyer
 * tracking. The application context, loader and display options go into static GloableParams
 * fields, so code that reads them needs this setup to have finished.
 */
package com.jalvivio.enjoywifi;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class EnjoyWifiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(this);

        Controller.initEventBus();

        initImageLoaderOption();

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        // The application context lives as long as the process, so holding it in a static field
        // keeps no activity alive.
        GloableParams.application = getApplicationContext();
        // Must run before any native method is called. If the library is missing, an
        // UnsatisfiedLinkError stops startup.
        System.loadLibrary("secretkey");

        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(getApplicationContext());
    }

    /************************* ImageLoader configure *************************/
    private void initImageLoaderOption() {

        File cache_dir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "EnjoyWifi/Cache");

        // Three loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). LIFO order serves the
        // newest request first. The memory cache holds 4 * 1024 * 1024 = 4,194,304 bytes and
        // evicts its oldest entry first. The disk cache is capped at 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new FIFOLimitedMemoryCache(4 * 1024 * 1024))
                .discCache(new FileCountLimitedDiscCache(cache_dir, 100))
                .discCacheSize(16 * 1024 * 1024).writeDebugLogs().build();

        ImageLoader mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
        // Images are cached in memory and on disk, follow their EXIF orientation and are drawn
        // with 20-pixel rounded corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        GloableParams.imageloader = mImageLoader;
        GloableParams.cacheoption = options;
    }
}
