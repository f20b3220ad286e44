/*
 * Extends the maps-utils ClusterManager so that each camera change also clamps the zoom, redraws a
 * scale bar and publishes the new map centre. onCameraChange first lets the superclass handle the
 * change. It then keeps the zoom between about 13.52 and 20.53, replaces the ScaleBar in the
 * supplied container, and writes the target coordinates into GloableParams for other code to read.
 */
package com.jalvivio.enjoywifi.util;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.jalvivio.enjoywifi.function.map.ScaleBar;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class MyClusterManager<T extends ClusterItem> extends ClusterManager {
    private GoogleMap map = null;
    private Activity context;

    @SuppressWarnings("unchecked")
    public MyClusterManager(Activity context, GoogleMap map, MarkerManager markerManager, RelativeLayout rl_scale_container) {
        super(context, map, markerManager);
        this.map = map;
        this.context = context;
        this.rl_scale_container = rl_scale_container;
    }

    /**
     * Keeps only the map; context and rl_scale_container stay null.
     */
    public MyClusterManager(Context context, GoogleMap map) {
        super(context, map);
        this.map = map;
    }

    private RelativeLayout rl_scale_container;
    ScaleBar mScaleBar = null;

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);
            // A zoom above 20.532256 is pulled back to 20.532255, and one below 13.521256 is
            // raised to 13.521256; for example, a pinch to 21 moves the camera to 20.532255.
            if (cameraPosition.zoom > 20.532256) {
                map.moveCamera(CameraUpdateFactory.zoomTo(20.532255f));
            }
            if (cameraPosition.zoom < 13.521256) {
                map.moveCamera(CameraUpdateFactory.zoomTo(13.521256f));
            }
            addScaleView();
            LatLng latLng = cameraPosition.target;
            GloableParams.SECREEN_LATITUDE = latLng.latitude;
            GloableParams.SECREEN_LONGITUDE = latLng.longitude;

    }

    /**
     * Both branches end in addView, and when a bar exists the container is emptied first, so only
     * the newest bar remains.
     */
    private void addScaleView() {
        if (mScaleBar == null) {
            addView();
        } else {
            removeView();
            addView();
        }
    }

    private void addView() {
        // The bar is a fixed 500 by 45 pixels, centred vertically with a 20 pixel left margin; a
        // new ScaleBar is built from the current map on every call rather than updated.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(500, 45);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(20, 0, 0, 0);
        mScaleBar = new ScaleBar(context, map);
        mScaleBar.setLayoutParams(layoutParams);
        rl_scale_container.addView(mScaleBar);
    }

    /**
     * Removes every child of the container, not only the scale bar, and does nothing when the
     * container is null or empty.
     */
    public void removeView() {
        if (rl_scale_container != null && rl_scale_container.getChildCount() > 0) {
            rl_scale_container.removeAllViews();
        }
    }
}
