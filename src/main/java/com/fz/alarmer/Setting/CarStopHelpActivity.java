/*
 * Puts its own page address and title into the launching intent, which must happen before
 * super.onCreate, where WebBrowserActivity reads them.
 */
package com.fz.alarmer.Setting;

import android.os.Bundle;

/**
 * 挪车求助: the page on how to get a car that blocks the way moved.
 */
public class CarStopHelpActivity extends WebBrowserActivity {
	static final String CAR_STOP_URL = "http://www.alarm-share.example:37809/carstop.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", CAR_STOP_URL).putExtra("title", "挪车求助");
		super.onCreate(savedInstanceState);
	}
}
