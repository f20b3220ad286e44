/*
 * Adds nothing to TransParentDialog: the caller picks the theme, and the parent supplies the
 * progress spinner.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;

/**
 * Loading indicator of PromptManager.showLoadingDialog.
 */
public class LoadTransDialog extends TransParentDialog {

	public LoadTransDialog(Context context, int theme) {
		super(context, theme);
	}
}
