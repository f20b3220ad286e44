package com.jalvivio.enjoywifi.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Loading indicator shown while sharing (PromptManager.showLoadSharetDialog).
 */
public class LoadShareDialog extends Dialog {

	public LoadShareDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(getContext()));
	}
}
