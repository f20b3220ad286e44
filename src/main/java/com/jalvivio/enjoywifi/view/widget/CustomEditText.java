/*
 * Sends a finger lift on the right compound drawable to the registered listener instead of the
 * EditText; every other touch, and every touch while no listener is set, gets normal EditText
 * handling.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText whose right compound drawable (clear / show password icon) can be tapped.
 */
public class CustomEditText extends EditText {

	private DrawableRightListener mRightListener;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableRightListener(DrawableRightListener listener) {
		this.mRightListener = listener;
	}

	public interface DrawableRightListener {
		void onDrawableRightClick(View view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mRightListener != null) {
			// Index 2 is the right drawable; the array order is left, top, right, bottom.
			Drawable drawableRight = getCompoundDrawables()[2];
			// getTotalPaddingRight covers the drawable, its padding and the view's right padding
			if (drawableRight != null && event.getX() >= getWidth() - getTotalPaddingRight()) {
				mRightListener.onDrawableRightClick(this);
				// Consuming the lift keeps it from super.onTouchEvent.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
