package com.jalvivio.enjoywifi.view.widget.listener;

/**
 * Asks the login screen to switch to another page; which is a switch code of
 * LoginActivity.onSwitchImpl.
 */
public interface OnSwitchListener {
	void onSwitch(int which);
}
