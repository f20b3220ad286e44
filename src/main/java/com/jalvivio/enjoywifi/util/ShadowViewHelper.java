package com.jalvivio.enjoywifi.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Gives a view a drop shadow: the view is padded by the shadow offset on every side, and its
 * background becomes the shadow with the old background on top of it.
 */
public class ShadowViewHelper {

	public static void bindShadowHelper(ShadowProperty property, View view) {
		int offset = property.getShadowOffset();
		Drawable shadow = new ShadowDrawable(property);
		Drawable background = view.getBackground();
		if (background != null) {
			LayerDrawable layers = new LayerDrawable(new Drawable[] { shadow, background });
			layers.setLayerInset(1, offset, offset, offset, offset);
			view.setBackgroundDrawable(layers);
		} else {
			view.setBackgroundDrawable(shadow);
		}
		view.setPadding(view.getPaddingLeft() + offset, view.getPaddingTop() + offset,
				view.getPaddingRight() + offset, view.getPaddingBottom() + offset);
		// Shadow layers are drawn only in software.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** A white card inset by the shadow offset, casting the shadow. */
	private static class ShadowDrawable extends Drawable {
		private final ShadowProperty property;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ShadowDrawable(ShadowProperty property) {
			this.property = property;
			paint.setColor(Color.WHITE);
			paint.setShadowLayer(property.getShadowRadius(), 0, property.getShadowDy(), property.getShadowColor());
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			int offset = property.getShadowOffset();
			canvas.drawRect(b.left + offset, b.top + offset, b.right - offset, b.bottom - offset, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
