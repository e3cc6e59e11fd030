/*
 * Writes its own address and title into its intent before WebBrowserActivity's onCreate reads
 * them; any url or title the caller passed is overwritten.
 */
package com.fz.alarmer.Setting;

import android.os.Bundle;

/**
 * The customer service page, with the user agreement.
 */
public class Web800ActivityActivity extends WebBrowserActivity {
	static final String SERVICE_URL = "http://www.alarm-share.example:37809/kefu.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", SERVICE_URL).putExtra("title", "客服");
		super.onCreate(savedInstanceState);
	}
}
