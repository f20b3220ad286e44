package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;

/**
 * Loading indicator shown while sharing (PromptManager.showLoadSharetDialog).
 */
public class LoadShareDialog extends TransParentDialog {

	public LoadShareDialog(Context context, int theme) {
		super(context, theme);
	}
}
