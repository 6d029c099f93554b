/*
 * Callback interface with a single no-argument method, onAction.
 */
package com.pages.other.sms;

public interface SmsActionListener {
	void onAction();
}
