package com.jalvivio.enjoywifi.function.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Map scale bar: a bar of a round length (1, 2 or 5 times a power of ten metres) that fits in the
 * view at the map's current zoom and latitude, with its length written above it.
 */
public class ScaleBar extends View {
    /**
     * Metres per dp at the equator at zoom 0 (256 dp world width).
     */
    private static final double EQUATOR_METERS_PER_DP = 156543.03392;

    private final GoogleMap mMap;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleBar(Activity context, GoogleMap map) {
        super(context);
        mMap = map;
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStrokeWidth(2 * mDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition position = mMap.getCameraPosition();
        double metersPerPixel = EQUATOR_METERS_PER_DP * Math.cos(Math.toRadians(position.target.latitude))
                / Math.pow(2, position.zoom) / mDensity;
        float stroke = mPaint.getStrokeWidth();
        float maxLength = getWidth() - 2 * stroke;
        if (maxLength <= 0 || metersPerPixel <= 0) {
            return;
        }
        // The largest 1/2/5 x 10^n metres that fits.
        double maxMeters = maxLength * metersPerPixel;
        double unit = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        double meters;
        if (maxMeters >= 5 * unit) {
            meters = 5 * unit;
        } else if (maxMeters >= 2 * unit) {
            meters = 2 * unit;
        } else {
            meters = unit;
        }
        float length = (float) (meters / metersPerPixel);

        float bottom = getHeight() - stroke;
        float tick = getHeight() / 4f;
        canvas.drawLine(stroke, bottom, stroke + length, bottom, mPaint);
        canvas.drawLine(stroke, bottom - tick, stroke, bottom, mPaint);
        canvas.drawLine(stroke + length, bottom - tick, stroke + length, bottom, mPaint);

        String text = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
        mPaint.setTextSize(getHeight() / 2f);
        canvas.drawText(text, stroke * 2, bottom - tick - stroke, mPaint);
    }
}
