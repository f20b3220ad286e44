/*
 * A Dialog in the caller's theme whose whole content is one ProgressBar, created in onCreate, so
 * each dialog builds its own spinner when first shown.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Loading indicator shown while a request runs (PromptManager.showTransParentDialog).
 */
public class TransParentDialog extends Dialog {

	public TransParentDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(getContext()));
	}
}
