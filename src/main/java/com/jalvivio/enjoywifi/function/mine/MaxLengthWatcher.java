package com.jalvivio.enjoywifi.function.mine;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;

/**
 * Watches one of the two feedback fields: Submit gets its active look only while both fields
 * hold text, and its dimmed (pressed) look otherwise, as FeedbackActivity sets it at the start.
 */
public class MaxLengthWatcher implements TextWatcher {

	private EditText other;
	private EditText self;
	private TextView submit;
	private Resources resources;

	public MaxLengthWatcher(EditText other, EditText self, TextView submit, Resources resources) {
		this.other = other;
		this.self = self;
		this.submit = submit;
		this.resources = resources;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (self.length() > 0 && other.length() > 0) {
			submit.setTextColor(resources.getColor(R.color.enjoy_color_white));
			submit.setPressed(false);
		} else {
			submit.setTextColor(resources.getColor(R.color.scrollcolor));
			submit.setPressed(true);
		}
	}
}
