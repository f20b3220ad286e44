package com.jalvivio.enjoywifi.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog in the given theme showing the given view (confirm dialogs, PromptManager.showCustomDialog).
 */
public class CustomDialog extends Dialog {
	private View view;

	public CustomDialog(Context context, int theme, View view) {
		super(context, theme);
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
	}
}
