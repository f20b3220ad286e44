package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.View;

/**
 * A dialog in the given (transparent) theme showing the given view (PromptManager.showCommonDialog).
 */
public class CustomTransParentDialog extends CustomDialog {

	public CustomTransParentDialog(Context context, int theme, View view) {
		super(context, theme, view);
	}
}
