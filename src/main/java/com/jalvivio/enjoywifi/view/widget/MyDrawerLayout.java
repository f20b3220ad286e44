package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * DrawerLayout refuses to be measured other than EXACTLY; inside the fragment container it may
 * get AT_MOST or UNSPECIFIED, so the given sizes are passed on as exact.
 */
public class MyDrawerLayout extends DrawerLayout {

	public MyDrawerLayout(Context context) {
		super(context);
	}

	public MyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
