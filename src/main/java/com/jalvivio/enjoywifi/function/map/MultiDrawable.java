package com.jalvivio.enjoywifi.function.map;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables in one square: one fills it; two, three or four are drawn at half
 * size in a 2x2 grid (two side by side, three as two over one). Each drawable's bounds must be
 * the size of this drawable's bounds.
 */
public class MultiDrawable extends Drawable {
    /**
     * Top-left corners, as fractions of the bounds, for 2, 3 and 4 drawables.
     */
    private static final float[][][] CELLS = {
            {{0f, 0.25f}, {0.5f, 0.25f}},
            {{0f, 0f}, {0.5f, 0f}, {0.25f, 0.5f}},
            {{0f, 0f}, {0.5f, 0f}, {0f, 0.5f}, {0.5f, 0.5f}}};

    private final List<Drawable> mDrawables;

    public MultiDrawable(List<Drawable> drawables) {
        mDrawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        int count = Math.min(4, mDrawables.size());
        if (count == 0) {
            return;
        }
        Rect bounds = getBounds();
        if (count == 1) {
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            mDrawables.get(0).draw(canvas);
            canvas.restore();
            return;
        }
        float[][] cells = CELLS[count - 2];
        for (int i = 0; i < count; i++) {
            canvas.save();
            canvas.translate(bounds.left + cells[i][0] * bounds.width(), bounds.top + cells[i][1] * bounds.height());
            canvas.scale(0.5f, 0.5f);
            mDrawables.get(i).draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : mDrawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : mDrawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
