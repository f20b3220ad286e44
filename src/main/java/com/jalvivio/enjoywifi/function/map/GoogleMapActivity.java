/*
 * Shows nearby Wi-Fi hotspots as markers on a Google map, with a pop-over list of hotspots and,
 * when Google Play services can't be used, a fallback screen that links to their store page.
 * onCreate picks the layout; onMapReady stores the map, loads the marker bitmaps and sets up
 * clustering; onResume connects the location client, and onConnected starts location updates that
 * reach onLocationChanged. The first fix calls initData, which asks WifiInfoMgr for nearby
 * hotspots. The reply comes back through the event bus to onEventMainThread, filtered by TAG,
 * which draws markers with addItems; each marker's snippet packs type, wifiType and coordinates
 * that MyGoogleMapInfoAdapter later splits to fill its info window. Static fields (mapInstance,
 * isShowing, wifiInfosAll, wifi_layout, ll_map_list_bg) carry state that other classes and the
 * static removeView read.
 */
package com.jalvivio.enjoywifi.function.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.link.LinkFragment;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr.EnjoyWifiInfo;
import com.jalvivio.enjoywifi.function.link.WifiOperationInfo;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.BitmapUtil;
import com.jalvivio.enjoywifi.util.MyClusterManager;
import com.jalvivio.enjoywifi.util.MyLocationManager;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.ClusterManager.OnClusterClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The activity is its own listener for the location client, the fused location updates, the map
 * callbacks, the cluster manager and the three toolbar buttons, so these callbacks all share the
 * fields below.
 */
public class GoogleMapActivity extends FragmentActivity implements
        ConnectionCallbacks, OnClusterClickListener<EnjoyWifiInfo>, OnClusterItemClickListener<EnjoyWifiInfo>,
        OnClusterItemInfoWindowClickListener<EnjoyWifiInfo>, OnClusterInfoWindowClickListener<EnjoyWifiInfo>,
        OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
        OnClickListener {
    /**
     * Set in onCreate only when the map layout is used, so it stays unset on the fallback screen.
     */
    public static GoogleMapActivity mapInstance;
    private ImageView iv_map_location, iv_map_refresh, iv_map_list;
    private LinearLayout ll_title;
    private RelativeLayout rl_scale_container;
    /**
     * Static so that the static removeView can hide the dimmed backdrop behind the list overlay.
     */
    public static LinearLayout ll_map_list_bg;
    /**
     * The list overlay added by initWifiList; removeView detaches it but leaves the reference in
     * place, and checks getParent before removing.
     */
    static View wifi_layout;
    private GoogleMap map;
    private MarkerManager markerManager;
    private ClusterManager<EnjoyWifiInfo> mClusterManager;
    private Activity mActivity;
    View mapView;
    private boolean hasService = true;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Asks for a fix every 5000 ms, accepts them as often as every 16 ms, with high accuracy;
     * onConnected hands it to the fused location API.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * True while the list overlay is on screen; the list button reads it to choose between opening
     * and closing.
     */
    public static boolean isShowing;
    /**
     * Static, so the first-use statistics upload in onLocationChanged is started at most once per
     * process.
     */
    public static boolean isUploadStat;
    /**
     * Hotspots from the last nearby reply; MAP_ITEM_CLICK appends to it when a list item has no
     * marker yet.
     */
    List<EnjoyWifiInfo> wifiInfos;
    /**
     * Full nearby list for the overlay; cleared when the user moves far enough, so that the list
     * button fetches it again.
     */
    public static List<EnjoyWifiInfo> wifiInfosAll;
    /**
     * Lookup by BSSID of the hotspots that have a marker; MAP_ITEM_CLICK uses it to tell whether
     * to reuse a marker or add one.
     */
    Map<String, EnjoyWifiInfo> wifiInfosMap = new HashMap<String, EnjoyWifiInfo>();
    public static final int[] SCALE = {1, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000};
    public static String TAG = "GoogleMapActivity";
    private boolean isAdd;
    String unqid;
    PopupWindow popMenu;
    private RelativeLayout rl_head;
    private LinearLayout iv_back_view;
    String address;
    /**
     * Format string filled with latitude then longitude by queryLocation.
     */
    private String QUERYADDRESS = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=zh_cn";
    /**
     * Every marker added by addItems or MAP_ITEM_CLICK, kept so that a marker can be found again
     * by its title.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    /**
     * Keeps a second network check from being posted while one is still pending; set by mRunnable
     * and cleared in mHandler.
     */
    private boolean is_checking_net = false;
    /**
     * Marker icons built lazily by getBitmapDes from the bitmaps decoded in onMapReady, so they
     * only exist after the map is ready.
     */
    BitmapDescriptor bitmapDescriptor;
    BitmapDescriptor bitmapDescriptorLock;
    BitmapDescriptor bitmapDescriptorHasPass;
    private Bitmap bitmap, bitmapLock, bitmapHasPass;
    /**
     * Starts an asynchronous network check whose answer comes back to mHandler as an IS_NET_WORK
     * message.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            is_checking_net = true;
            NetworkService.getNetworkService(GoogleMapActivity.this).getNetwork(mHandler, IS_NET_WORK);
        }
    };
    private static final int IS_NET_WORK = 10;
    /**
     * Receives the result of the network check on the main thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_NET_WORK:
                    GloableParams.HAS_NET_WORK = (Boolean) msg.obj;
                    // Drops any queued copy of the check and clears the flag, so the next refresh
                    // or list tap can post a new check.
                    removeCallbacks(mRunnable);
                    is_checking_net = false;
                    break;
            }
        }
    };
    private boolean isServiceToUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        try {
            // Any result other than success, including a thrown exception, leads to the fallback
            // screen; only an update-required result changes its button text.
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (code == ConnectionResult.SUCCESS) {
                hasService = true;
            } else {
                if (code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    hasService = false;
                    isServiceToUp = true;
                } else {
                    hasService = false;
                }
            }
        } catch (Exception e1) {
            hasService = false;
        }
        if (hasService) {
            if (mapView == null) {
                try {
                    mapInstance = this;
                    setContentView(R.layout.enjoy_google_map);
                    isAdd = false;
                    initView();
                    setClickListerer();
                    MapFragment mapFragment = (MapFragment) getFragmentManager()
                            .findFragmentById(R.id.map);
                    // The map arrives later in onMapReady; until then map is null, and every use
                    // of map below checks for that.
                    mapFragment.getMapAsync(this);

                    // Built here but connected in onResume and disconnected in onPause, so
                    // location updates only flow while the screen is in front.
                    mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
                } catch (InflateException e) {
                    // If the map layout fails to inflate, the screen is closed and the main screen
                    // opened in its place.
                    GoogleMapActivity.this.finish();
                    Intent mIntent = new Intent(mActivity, MainActivity.class);
                    startActivity(mIntent);
                }
            }
        } else {
            // Fallback screen: it finds the same title bar and back button ids, so the shared code
            // after this branch works for both layouts.
            setContentView(R.layout.enjoy_google_no_map);
            rl_head = (RelativeLayout) findViewById(R.id.rl_title);
            Button down_service = (Button) findViewById(R.id.down_service);
            iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
            if (isServiceToUp) {
                down_service.setText(R.string.update_play_service_text);
            }
            down_service.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms");
                        intent.setData(content_url);
                        GoogleMapActivity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Runs for both layouts, relying on rl_head and iv_back_view having been found in
        // whichever branch ran.
        Util.setStatusBarColor(mActivity, rl_head, 2, (int) getResources().getDimension(R.dimen.status_bar_height));
        iv_back_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleMapActivity.this.finish();
            }
        });
        // Starts the first network check; its result feeds GloableParams.HAS_NET_WORK, which the
        // refresh and list buttons and the statistics upload test.
        if (!is_checking_net) {
            mHandler.post(mRunnable);
        }
    }

    private void initView() {
        iv_map_location = (ImageView) findViewById(R.id.iv_map_location);
        iv_map_refresh = (ImageView) findViewById(R.id.iv_map_refresh);
        iv_map_list = (ImageView) findViewById(R.id.iv_map_list);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        rl_scale_container = (RelativeLayout) findViewById(R.id.rl_scale_container);
        ll_map_list_bg = (LinearLayout) findViewById(R.id.ll_map_list_bg);
        rl_head = (RelativeLayout) findViewById(R.id.rl_title);
        iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
    }

    private void setClickListerer() {
        iv_map_location.setOnClickListener(this);
        iv_map_refresh.setOnClickListener(this);
        iv_map_list.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleApiClient != null) {
            // Connecting again on each resume leads to onConnected, which asks for location
            // updates once more.
            mGoogleApiClient.connect();
        }
        // Registered on resume and unregistered on pause, so events posted while paused are not
        // delivered here.
        if (!Controller.eventBus.isRegistered(this)) {    //注册EventBus
            Controller.eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen is destroyed while still registered.
        if (Controller.eventBus.isRegistered(this)) {    //注销EventBus
            Controller.eventBus.unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) {
            // Stops the location updates that onConnected started.
            mGoogleApiClient.disconnect();
        }
        unregisterReceiver();
    }

    public void unregisterReceiver() { //取消EventBus
        if (Controller.eventBus.isRegistered(this)) {    //注销EventBus
            Controller.eventBus.unregister(this);
        }
    }

    public void onEventMainThread(HContext event) {
        // Only replies to requests made with this screen's TAG are handled; the dialog opened by
        // refresh or list is closed for every such reply.
        if (event.tag.equals(TAG)) {
            PromptManager.closeTransParentDialog();
            switch (event.rquest_tag) {
                case GET_WIFI_LIST_NEARBY:
                    // An error of 0 with a non-empty list replaces all markers; an empty list or
                    // an error keeps the old markers and shows a toast.
                    if (event.error == 0) {
                        wifiInfos = (List<EnjoyWifiInfo>) event.result;
                        if (wifiInfos != null && wifiInfos.size() > 0) {
                            if (map != null) {
                                // Map, marker list and BSSID lookup are cleared together, so that
                                // the three stay in step before addItems fills them again.
                                map.clear();
                            }
                            if (markers != null) {
                                markers.clear();
                            }
                            if (wifiInfosMap != null) {
                                wifiInfosMap.clear();
                            }
                            addItems(wifiInfos);
                        } else {
                            PromptManager.showMyToast(R.string.has_no_wifi_data, mActivity);
                        }
                    } else {
                        PromptManager.showMyToast(R.string.failed_to_get_wifi, mActivity);
                    }
                    break;
                case MAP_ITEM_CLICK:
                    // Needs a map and a known location, and does nothing until a nearby list has
                    // filled wifiInfosMap.
                    if (map != null && GloableParams.location != null) {
                        EnjoyWifiInfo info = (EnjoyWifiInfo) event.result;
                        removeView();
                        if (wifiInfosMap != null && wifiInfosMap.size() > 0) {
                            // A hotspot that already has a marker is centred and its info window
                            // shown; markers are matched by SSID, so with duplicate SSIDs the
                            // first one added wins.
                            if (wifiInfosMap.containsKey(info.getBssid())) {
                                double lat = info.getLatitude();
                                double lng = info.getLongitude();
                                LatLng latLng = new LatLng(lat, lng);
                                map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                if (markers != null && markers.size() > 0) {
                                    for (Marker marker : markers) {
                                        if (marker.getTitle().equals(info.getSsid())) {
                                            marker.showInfoWindow();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // A hotspot without a marker is added to both collections and gets
                                // its own marker.
                                wifiInfos.add(info);
                                wifiInfosMap.put(info.getBssid(), info);
                                getBitmapDes();
                                // Math.round of an int leaves it unchanged, so each offset is 0 to
                                // 49 millionths of a degree; for example nextInt returning 25 adds
                                // 0.000025 to the coordinate.
                                double lng = Math.round(new Random().nextInt(50)) / 1000000.0;
                                double lat = Math.round(new Random().nextInt(50)) / 1000000.0;
                                lat = lat + info.getLatitude();
                                lng = lng + info.getLongitude();
                                LatLng latLng = new LatLng(lat, lng);
                                map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                // Also stores the computed type on info, which the snippet on the
                                // next line reads.
                                BitmapDescriptor bitmapDes = getWifiTypeAndPic(bitmapDescriptor, bitmapDescriptorLock, bitmapDescriptorHasPass, info);
                                // Unlike addItems, this snippet carries the offset coordinates, so
                                // the info window distance is measured to where the marker is
                                // drawn.
                                Marker marker = map.addMarker(new MarkerOptions().title(info.getSsid()).snippet(info.type + ":" + info.wifiType + ":" + lat + ":" + lng).icon(bitmapDes).position(latLng));
                                markers.add(marker);
                                marker.showInfoWindow();
                            }
                        }
                    }
                    break;
                case GET_WIFI_LIST_NEARBY_ALL:
                    PromptManager.closeTransParentDialog();
                    if (event.error == 0) {
                        // Kept in the static list so that later list taps open the overlay without
                        // a new request.
                        wifiInfosAll = (List<EnjoyWifiInfo>) event.result;
                        if (wifiInfosAll != null && wifiInfosAll.size() > 0) {
                            initWifiList();
                        } else {
                            PromptManager.showMyToast(R.string.has_no_wifi_data, mActivity);
                        }
                    } else {
                        PromptManager.showMyToast(R.string.failed_to_get_wifi, mActivity);
                    }
                    break;
            }
        }
    }

    public String queryLocation(Location location) {
        // Latitude and longitude fill the two placeholders in that order.
        String url = String.format(QUERYADDRESS, location.getLatitude(), location.getLongitude());
        Ion.with(mActivity)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                JSONObject object = JSONObject.parseObject(jsonObject.toString());
                                if (object != null) {
                                    JSONArray jsonArray = object.getJSONArray("results");
                                    // The address is only posted when the reply has at least two
                                    // results; it is taken from the first one and sent as a
                                    // GET_LOCATION event with this screen's TAG.
                                    if (jsonArray.size() > 1) {
                                        String address = jsonArray.getJSONObject(0).getString("formatted_address");
                                        final HContext hContext = new HContext(mActivity, ReqEnum.GET_LOCATION, TAG);
                                        hContext.result = address;
                                        Controller.eventBus.post(hContext);
                                    }
                                }
                            } catch (JSONException er) {
                                er.printStackTrace();
                            }

                        }
                    }
                });
        // The address only arrives through the event bus, so the return value is always an empty
        // string.
        return "";
    }

    private String getLocationAddress(Location point) {
        String add = "";
        Geocoder geoCoder = new Geocoder(mActivity, Locale.getDefault());
        try {
            Address mAddress = geoCoder.getFromLocation(point.getLatitude(),
                    point.getLongitude(), 1).get(0);
            int maxLine = mAddress.getMaxAddressLineIndex();
            if (maxLine >= 2) {
                add = mAddress.getAddressLine(1) +
                        mAddress.getAddressLine(2);
            } else {
                add = mAddress.getAddressLine(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return add;
    }

    @Override
    public boolean onClusterClick(Cluster<EnjoyWifiInfo> cluster) {
        // Show a toast with some info when the cluster is clicked.
        String firstName = cluster.getItems().iterator().next().ssid;
        Toast.makeText(mActivity, cluster.getSize() + " (including " + firstName + ")", Toast.LENGTH_SHORT).show();
        // Returning true consumes the click, so the cluster manager does not go on to its default
        // handling.
        return true;
    }

    @Override
    public boolean onClusterItemClick(EnjoyWifiInfo item) {
        // Does nothing, but you could go to a list of the users.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(EnjoyWifiInfo item) {
        // Does nothing, but you could go into the user's profile page, for example.
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<EnjoyWifiInfo> cluster) {
        // Does nothing, but you could go to a list of the users.
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Shows the user's position on the map but hides the built-in button; iv_map_location
        // recentres the camera instead.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            // The map tiles have finished loading; hide the loading dialog.
            @Override
            public void onMapLoaded() {
                PromptManager.closeTransParentDialog();
            }
        });
        // Decoded and scaled once per map here; getBitmapDes turns them into marker icons, so
        // addItems depends on this having run.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_map);
        bitmapLock = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_map_lock);
        bitmapHasPass = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_map_has_pass);
        float width = getResources().getDimension(R.dimen.map_wifi_type_width);
        float height = getResources().getDimension(R.dimen.map_wifi_type_height);
        bitmap = BitmapUtil.resizeImage(bitmap, width, height);
        bitmapLock = BitmapUtil.resizeImage(bitmapLock, width, height);
        bitmapHasPass = BitmapUtil.resizeImage(bitmapHasPass, width, height);
        // Starts at zoom level 14; the camera is centred later, on the first location fix.
        map.moveCamera(CameraUpdateFactory.zoomTo(14));
        CameraPosition cameraPosition = map.getCameraPosition();
        mOldZoom = cameraPosition.zoom;
        // Must come after the bitmaps and zoom are set, since the cluster manager and renderer use
        // the map stored above.
        setUpClusterer(map);
    }


    public void showMyLocation(View view) {
        // Shows the last known location only while the client is connected; otherwise the call
        // does nothing.
        if (mGoogleApiClient.isConnected()) {
            String msg = "Location = "
                    + LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // From here on, fixes arrive in onLocationChanged at the rate set by REQUEST.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, REQUEST, this);
        PromptManager.closeTransParentDialog();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The camera follows only the first fix, so later fixes don't pull the view away from
            // where the user has panned.
            if (map != null && !isAdd) {
                map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
            // Every fix updates the shared location used by the info windows, the buttons and the
            // distance check below.
            GloableParams.location = location;
            // The first-fix block must stay before the distance check: it sets moveToLocation,
            // which the check reads.
            if (!isAdd) {
                isAdd = true;
                GloableParams.moveToLocation = location;
                initData(location.getLatitude(), location.getLongitude());
                LinkFragment.updateLoadWifiScan();
            }
            // Once the user is more than 50 (as measured by GetDistance) from the last anchor, the
            // anchor moves here and the cached full list is dropped.
            if (MyLocationManager.GetDistance(GloableParams.location.getLatitude(), GloableParams.location.getLongitude(),
                    GloableParams.moveToLocation.getLatitude(), GloableParams.moveToLocation.getLongitude()) > 50) {
                GloableParams.moveToLocation = location;
                if (wifiInfosAll != null) {
                    wifiInfosAll.clear();
                }
                LinkFragment.updateLoadWifiScan();
            }
            // The statistics upload waits until there is network, the stored first-upload flag is
            // still false, and no upload has started in this process.
            if (SpUtil.getSp() != null && !SpUtil.getSp().getBoolean("IS_FIRST_UPLOAD", false) && GloableParams.HAS_NET_WORK && !isUploadStat) {
                isUploadStat = true;
                Util.getFirstUserStatis(mActivity, location);
            }
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Return false so that we don't consume the event and the default
        // behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }

    private void initData(double latitude, double longitude) {
        // The reply is posted to the event bus as GET_WIFI_LIST_NEARBY with this screen's TAG and
        // handled in onEventMainThread.
        final HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_LIST_NEARBY, TAG);
        hContext.params.put("latitude", "" + latitude);
        hContext.params.put("longitude", "" + longitude);
        // Only this request sends is_filt; initDataList sends coordinates alone.
        hContext.params.put("is_filt", "1");
        WifiInfoMgr.getWifiNearBy(hContext);
    }

    private void setUpClusterer(GoogleMap map) {
        // Initialize the manager with the map.
        markerManager = new MarkerManager(map);
        // A random collection name per setup, so that each map gets its own marker collection.
        unqid = "" + UUID.randomUUID();
        // The scale container is passed in so the custom cluster manager can work with the scale
        // view.
        mClusterManager = new MyClusterManager<EnjoyWifiInfo>(mActivity, map, markerManager, rl_scale_container);
        mClusterManager.getMarkerManager().newCollection(unqid);
        // Set custom renderer for markers and clusters
        mClusterManager.setRenderer(new WifiRenderer());
        // Point the map's listeners at the listeners implemented by the
        // cluster
        // manager.
        mClusterManager.setOnClusterClickListener(this);
        MyGoogleMapInfoAdapter adapter = new MyGoogleMapInfoAdapter();
        // Applies to every marker on this map, including those added directly in addItems and
        // MAP_ITEM_CLICK, so each one needs the four-field snippet.
        map.setInfoWindowAdapter(adapter);
        // Camera moves and marker taps go through the cluster manager, which re-clusters on camera
        // changes.
        map.setOnCameraChangeListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);
    }

    public void getUserAddress(final String latitude, final String longitude, final TextView tv_address, final Marker marker) {
        // Looks up the address off the main thread, keeps it in the address field, then writes it
        // to the view.
        new WiFiAsyncTask() {
            @Override
            protected void doInbackgroud() {
                address = MyLocationManager.getAddr(latitude, longitude);
            }

            @Override
            protected void onPostExecute() {
                tv_address.setText(address);
                // An info window is drawn as a static image, so it has to be shown again for the
                // new text to appear.
                marker.showInfoWindow();
            }
        }.execute();
    }

    /**
     * Draws wifi icons inside markers (using IconGenerator). When there are
     * multiple wifis in the cluster, draw multiple icons (using
     * MultiDrawable).
     */
    private class WifiRenderer extends DefaultClusterRenderer<EnjoyWifiInfo> {
        /**
         * One generator draws single items from an image view, the other draws clusters from an
         * inflated layout with a count label.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(mActivity);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(mActivity);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public WifiRenderer() {
            super(mActivity, map, mClusterManager);

            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(mActivity);
            // Width and height in pixels of each icon drawn inside a cluster marker.
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(EnjoyWifiInfo item, MarkerOptions markerOptions) {
            // Draw a single wifi.
            // Set the info window to show its SSID.

            mImageView.setImageResource(R.drawable.wifi_map);
            // Every single item gets the same icon, whatever its type.
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(item.ssid);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<EnjoyWifiInfo> cluster, MarkerOptions markerOptions) {
            // Draw multiple wifis.
            List<Drawable> wifiIcons = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            // For example a cluster of 7 gets 4 icons in the combined drawable, while its label
            // still shows 7.
            int width = mDimension;
            int height = mDimension;

            for (EnjoyWifiInfo wifi : cluster.getItems()) {
                // Draw 4 at most.
                if (wifiIcons.size() == 4) break;
                // A new drawable is loaded for each slot so that each one can get its own bounds.
                Drawable drawable = getResources().getDrawable(R.drawable.wifi_map);
                drawable.setBounds(0, 0, width, height);
                wifiIcons.add(drawable);
            }
            MultiDrawable multiDrawable = new MultiDrawable(wifiIcons);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The cluster size is drawn as the icon's text.
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one item.
            return cluster.getSize() > 1;
        }
    }

    /**
     * Zoom level recorded in onMapReady after zooming to 14.
     */
    float mOldZoom;

    private class MyGoogleMapInfoAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            // A new view is inflated for each call, so nothing from a previous marker's window
            // carries over.
            View view = View.inflate(mActivity, R.layout.item_wifi_icon_click, null);
            TextView textView = (TextView) view.findViewById(R.id.list_item_wifi_name);
            TextView text_type = (TextView) view.findViewById(R.id.list_item_subTitle_text);
            ImageView typeImage = (ImageView) view.findViewById(R.id.list_item_img_wifitype);
            ImageView opImage = (ImageView) view.findViewById(R.id.list_item_opsub_img);
            TextView textDistance = (TextView) view.findViewById(R.id.tv_distance);
            TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
            textView.setText(marker.getTitle());
            // snippet format: type:wifiType:latitude:longitude
            String[] snippetFields = marker.getSnippet().split(":");
            // Expects four colon-separated fields and a known location; the coordinates are parsed
            // as float, so they keep about seven significant digits.
            double distance = MyLocationManager.GetDistance(GloableParams.location.getLatitude(), GloableParams.location.getLongitude(), Float.valueOf(snippetFields[2]), Float.valueOf(snippetFields[3]));
            // Casting drops the fraction, so 123.9 shows as 123.
            int wifi_distance = (int) distance;
            textDistance.setText(wifi_distance + " m");
            // For example a snippet of 3:1:... gives type 3 and wifiType 1, which shows the
            // needs-verification text.
            getWifiText(Integer.valueOf(snippetFields[0]), Integer.valueOf(snippetFields[1]), typeImage, opImage, text_type);
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

    }

    private void addItems(List<EnjoyWifiInfo> wifiInofs) {
        // Both offsets stay at zero, so either branch below places the marker on the item's own
        // coordinates.
        double lat = 0, lng = 0;
        getBitmapDes();
        for (int i = 0; i < wifiInofs.size(); i++) {
            EnjoyWifiInfo item = wifiInofs.get(i);
            wifiInfosMap.put(item.bssid, item);
            BitmapDescriptor bitmapDes = getWifiTypeAndPic(bitmapDescriptor, bitmapDescriptorLock, bitmapDescriptorHasPass, item);
            LatLng position;
            // Integer division, so only i of 0 and 1 take the first branch.
            if (i / 2 == 0) {
                position = new LatLng(item.getLatitude() + lat, item.getLongitude() + lng);
            } else {
                position = new LatLng(item.getLatitude() - lat, item.getLongitude() - lng);
            }
            if (map != null) {
                // The snippet reads item.type, which getWifiTypeAndPic has just set, so the icon
                // call must come first.
                Marker marker = map.addMarker(new MarkerOptions().title(item.getSsid()).snippet(item.type + ":" + item.wifiType + ":" + item.getLatitude() + ":" + item.getLongitude()).icon(bitmapDes).position(position));
                markers.add(marker);
            }
        }

    }

    private void getBitmapDes() {
        // Builds all three only when one is missing, so later calls reuse the same descriptors.
        if (bitmapDescriptor == null || bitmapDescriptorLock == null || bitmapDescriptorHasPass == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmapDescriptorLock = BitmapDescriptorFactory.fromBitmap(bitmapLock);
            bitmapDescriptorHasPass = BitmapDescriptorFactory.fromBitmap(bitmapHasPass);
        }
    }

    private BitmapDescriptor getWifiTypeAndPic(BitmapDescriptor bitmapDescriptor, BitmapDescriptor bitmapDescriptorLock, BitmapDescriptor bitmapDescriptorHasPass, EnjoyWifiInfo item) {
        BitmapDescriptor bitmapDes = bitmapDescriptor;
        // Types 5 to 8 pick between the password icon and the lock icon; type 3 takes the plain
        // icon; 1 and 0 take the password icon; any other type keeps the plain icon.
        int type = getWifiType(item.capabilities, item.password, item.flag);
        if (type == 5 || type == 6 || type == 7 || type == 8) {
            if (item.password != null && item.password.length() > 0 && item.flag != 1) {
                bitmapDes = bitmapDescriptorHasPass;
            } else {
                bitmapDes = bitmapDescriptorLock;
            }
        } else if (type == 3) {
            // Both wifiType values give the plain icon here; the difference only shows in
            // getWifiText.
            if (item.wifiType == 1) {
                bitmapDes = bitmapDescriptor;
            } else {
                bitmapDes = bitmapDescriptor;
            }
        } else {
            if (type == 1 || type == 0) {
                bitmapDes = bitmapDescriptorHasPass;
            }
        }
        // The type is written back onto the item so that callers can put it in the marker snippet.
        item.type = type;
        return bitmapDes;
    }


    private static int getWifiType(String capabilities, String password, int flag) {
        // Stays 6 when there is no stored password and capabilities is null.
        int type = 6;
        // flag==1 nopasswd
        if ((password != null && password.length() > 0) && flag != 1) {
            type = 1;
        } else {
            if (capabilities != null) {
                // Checked in this order, so a string with both a PSK and an EAP entry gives 6; for
                // example "[WPA2-PSK-CCMP][ESS]" gives 6 and "[ESS]" gives 3.
                if (capabilities.toUpperCase().contains("WPA-PSK") || capabilities.toUpperCase().contains("WPA2-PSK")) {
                    type = 6;
                } else if (capabilities.toUpperCase().contains("WEP")) {
                    type = 5;
                } else if (capabilities.toUpperCase().contains("EAP")) {
                    type = 8;
                } else {
                    type = 3;
                }
            }
        }

        return type;
    }

    public void getWifiText(int type, int wifiType, final ImageView imgWifiType, final ImageView imgOpSubImg, TextView txtOpSubText) {
        // Type 3 hides the side image and shows either the needs-verification text (wifiType 1) or
        // the free text.
        if (type == 3) {
            if (wifiType == 1) {
                imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_normal);
                imgOpSubImg.setImageResource(R.drawable.line);
                imgOpSubImg.setVisibility(View.GONE);
                txtOpSubText.setText(R.string.wifi_need_verify);
                txtOpSubText.setVisibility(View.VISIBLE);
            } else {
                imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_normal);
                imgOpSubImg.setImageResource(R.drawable.line);
                imgOpSubImg.setVisibility(View.GONE);
                txtOpSubText.setText(R.string.enjoy_wifi_free);
                txtOpSubText.setVisibility(View.VISIBLE);
            }
        }
        // For types 5 to 8 the text, side image and text colour come from the shared operation
        // entry under key "2"; without that entry the layout's own text and image stay visible.
        if (type == 5 || type == 6 || type == 7 || type == 8) {
            imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_lock);
            imgOpSubImg.setVisibility(View.VISIBLE);
            txtOpSubText.setVisibility(View.VISIBLE);
            if (GloableParams.messageMap != null) {
                if (GloableParams.messageMap.get("2") != null) {
                    WifiOperationInfo operationInfo = GloableParams.messageMap.get("2");
                    // The title is saved together with the colour and icon through
                    // SpUtil.saveTextItem.
                    if (!getOperationTitle(operationInfo).equals("")) {
                        txtOpSubText.setVisibility(View.VISIBLE);
                        txtOpSubText.setText(getOperationTitle(operationInfo));
                        SpUtil.saveTextItem(mActivity, getOperationTitle(operationInfo), operationInfo.color_value, operationInfo.icon);
                    } else {
                        setGetDefaultText(txtOpSubText, null);
                    }
                    // An empty icon URL goes to setGetDefaultIcon with a null map, which hides the
                    // image.
                    if (operationInfo.icon != null && !operationInfo.icon.equals("")) {

                        imgOpSubImg.setVisibility(View.VISIBLE);
                        GloableParams.imageloader.displayImage(operationInfo.icon, imgOpSubImg, GloableParams.cacheoption, new AnimateFirstDisplayListener());
                    } else {
                        setGetDefaultIcon(imgOpSubImg, null);
                    }

                    // Colour strings of three characters or fewer, or ones Color.parseColor
                    // refuses (such as "#FFF"), fall back to grey.
                    if (operationInfo.color_value != null && operationInfo.color_value.length() > 3 && Util.isColor(operationInfo.color_value)) {
                        // Color.parseColor accepts forms like #RRGGBB; for example "#FF8800" sets
                        // an orange text colour.
                        int cor = Color.parseColor(operationInfo.color_value);
                        txtOpSubText.setTextColor(cor);
                    } else {
                        txtOpSubText.setTextColor(getResources().getColor(R.color.text_color_gray));
                    }
                }
            }
        }
        // A saved password (types 1 and 0) shows the key icon and the free side image.
        if (type == 1 || type == 0) {
            imgWifiType.setImageResource(R.drawable.enjoy_wifi_item_key);
            imgOpSubImg.setVisibility(View.VISIBLE);
            imgOpSubImg.setImageResource(R.drawable.enjoy_wifi_list_item_img_op_free);
            imgOpSubImg.setVisibility(View.VISIBLE);
            txtOpSubText.setText(R.string.enjoy_wifi_for_enjoy);
        }
    }

    private void setGetDefaultIcon(ImageView imgOpSubImg, Map<String, String> map) {
        // With a null map, as getWifiText passes, the image is hidden.
        if (map != null && map.size() > 0 && map.containsKey(GloableParams.item_bottom_image)) {
            imgOpSubImg.setVisibility(View.VISIBLE);
            GloableParams.imageloader.displayImage(map.get(GloableParams.item_bottom_image), imgOpSubImg,
                    GloableParams.cacheoption, new AnimateFirstDisplayListener());
        } else {
            imgOpSubImg.setVisibility(View.GONE);
        }
    }

    public String getOperationTitle(WifiOperationInfo operationInfo) {
        // Only the title for the current language is tried; an empty one gives an empty string
        // without falling back to the other language.
        if (GloableParams.language.equals("Indonesia")) {
            if (operationInfo.titleyn != null && !operationInfo.titleyn.equals("")) {
                return operationInfo.titleyn;
            }
        } else {
            if (operationInfo.title != null && !operationInfo.title.equals("")) {
                return operationInfo.title;
            }
        }
        return "";
    }

    private void setGetDefaultText(TextView txtOpSubText, Map<String, String> map) {
        // With a null map, as getWifiText passes, the text is hidden.
        if (map != null && map.size() > 0 && map.containsKey("tv_item_text")) {
            txtOpSubText.setVisibility(View.VISIBLE);
            txtOpSubText.setText(map.get("tv_item_text"));
        } else {
            txtOpSubText.setVisibility(View.GONE);
        }
    }

    private void showItemClickWindow(EnjoyWifiInfo info) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_location:
                // Recentres on the last fix without changing the zoom; does nothing before the
                // first fix.
                if (map != null && GloableParams.location != null) {
                    LatLng latLng = new LatLng(GloableParams.location.getLatitude(), GloableParams.location.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    StatiesUtil.mapLocationClick(mActivity);
                }
                break;
            case R.id.iv_map_refresh:
                // Without network, a toast is shown and a new check is posted unless one is
                // already pending.
                if (GloableParams.HAS_NET_WORK) {
                    if (GloableParams.location != null) {
                        PromptManager.showTransParentDialog(mActivity);
                        // A non-zero screen latitude is used in place of the device location;
                        // otherwise the last fix is used.
                        if (GloableParams.SECREEN_LATITUDE != 0.0) {
                            initData(GloableParams.SECREEN_LATITUDE, GloableParams.SECREEN_LONGITUDE);
                        } else {
                            initData(GloableParams.location.getLatitude(), GloableParams.location.getLongitude());
                        }
                    } else {
                        PromptManager.showMyToast(R.string.dis_you_current_location, mActivity);
                    }
                    StatiesUtil.mapRefreshClick(mActivity);
                } else {
                    PromptManager.showMyToast(R.string.link_head_nonetwork_text_title, mActivity);
                    if (!is_checking_net) {
                        mHandler.post(mRunnable);
                    }
                }
                break;
            case R.id.iv_map_list:
                // Toggles the overlay: it opens at once from the cached full list, or requests
                // that list first when the cache is empty.
                if (GloableParams.HAS_NET_WORK) {
                    if (wifiInfosAll != null && wifiInfosAll.size() > 0) {
                        if (!isShowing) {
                            initWifiList();
                        } else {
                            removeView();
                        }
                        StatiesUtil.mapListClick(mActivity);
                    } else {
                        if (GloableParams.location != null) {
                            // The dialog shown here is closed when the GET_WIFI_LIST_NEARBY_ALL
                            // reply is handled.
                            if (!isShowing) {
                                PromptManager.showTransParentDialog(mActivity);
                                initDataList(GloableParams.location);
                            } else {
                                removeView();
                            }
                        } else {
                            PromptManager.showMyToast(R.string.dis_you_current_location, mActivity);
                        }
                    }
                } else {
                    PromptManager.showMyToast(R.string.link_head_nonetwork_text_title, mActivity);
                    if (!is_checking_net) {
                        mHandler.post(mRunnable);
                    }
                }
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void initDataList(Location location) {
        // The reply is handled as GET_WIFI_LIST_NEARBY_ALL, which fills wifiInfosAll and opens the
        // overlay.
        final HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_LIST_NEARBY_ALL, TAG);
        hContext.params.put("latitude", "" + location.getLatitude());
        hContext.params.put("longitude", "" + location.getLongitude());
        WifiInfoMgr.getWifiNearBy(hContext);
    }

    private void initWifiList() {
        // Does nothing while the overlay is already shown.
        if (!isShowing) {
            int[] location = new int[2];
            int[] titleLocation = new int[2];
            iv_map_list.getLocationOnScreen(location);
            ll_title.getLocationOnScreen(titleLocation);
            int width = 0;
            int height = 0;
            int titleHeight = 0;
            // The title bar's bottom edge is measured once and stored in preferences; later calls
            // reuse the stored value.
            if (SpUtil.getSp() != null && SpUtil.getSp().getInt(GloableParams.TITLE_HEIGHT, 0) != 0) {
                titleHeight = SpUtil.getSp().getInt(GloableParams.TITLE_HEIGHT, 0);
            } else {
                titleHeight = titleLocation[1] + ll_title.getHeight();
                SpUtil.putInt(GloableParams.TITLE_HEIGHT, titleHeight);
            }

            // The overlay size is also measured once and stored, so a later change in layout does
            // not update it.
            if (SpUtil.getSp() != null && SpUtil.getSp().getInt(GloableParams.ADAPTER_WIDTH, 0) != 0) {
                width = SpUtil.getSp().getInt(GloableParams.ADAPTER_WIDTH, 0);
                height = SpUtil.getSp().getInt(GloableParams.ADAPTER_HEIGHT, 0);
            } else {
                if (location != null) {
                    // The overlay reaches from the left edge to 8 px before the list button.
                    width = location[0] - 8;
                    // The overlay runs from the title bar's bottom down to the list button's
                    // bottom; for example a button at y 300 and 80 tall under a title ending at
                    // 150 gives 230.
                    height = location[1] + iv_map_list.getHeight() - titleHeight;
                    SpUtil.putInt(GloableParams.ADAPTER_WIDTH, width);
                    SpUtil.putInt(GloableParams.ADAPTER_HEIGHT, height);
                }
            }
            // removeView first clears any overlay still attached before a new one is added.
            if (!isShowing) {
                removeView();
                isShowing = true;
                LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
                EnjoyMapListView view = new EnjoyMapListView(mActivity);
                wifi_layout = view.getWifiMapView(layoutInflater);
                // Placed at the top left below the title bar, on top of the activity's content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.setMargins(0, titleHeight, 0, 0);
                addContentView(wifi_layout, params);
                ll_map_list_bg.setVisibility(View.VISIBLE);
                // Tapping the dimmed backdrop closes the overlay.
                ll_map_list_bg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowing = false;
                        removeView();
                    }
                });
            }
        }
    }

    /**
     * Static so it can be called without an instance; it does nothing until an overlay has been
     * created.
     */
    public static void removeView() {
        if (wifi_layout != null) {
            // Stops the list view from getting event bus messages once it leaves the screen.
            if (Controller.eventBus.isRegistered(EnjoyMapListView.listInstance)) {
                Controller.eventBus.unregister(EnjoyMapListView.listInstance);
            }
            isShowing = false;
            // The parent check means a second call does not try to remove a view that is already
            // detached.
            if (wifi_layout != null && wifi_layout.getParent() != null && ll_map_list_bg != null) {
                ((ViewGroup) wifi_layout.getParent()).removeView(wifi_layout);
                ll_map_list_bg.setVisibility(View.GONE);
            }
        }
    }
}
