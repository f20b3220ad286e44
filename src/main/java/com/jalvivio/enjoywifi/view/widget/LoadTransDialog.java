package com.jalvivio.enjoywifi.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Loading indicator of PromptManager.showLoadingDialog.
 */
public class LoadTransDialog extends Dialog {

	public LoadTransDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(getContext()));
	}
}
