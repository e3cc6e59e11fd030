/*
 * Shrinks its own window to one pixel at the top-left corner and registers itself with
 * ScreenManager.
 */
package com.fz.alarmer.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel window shown while the screen is off, so the system keeps the app's process alive;
 * ScreenManager finishes it when the screen comes on.
 */
public class SinglePixelActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Start/top gravity with x and y at 0 pins the window to the corner, and a width and
		// height of 1 make it one pixel.
		window.setGravity(Gravity.START | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = 1;
		params.height = 1;
		window.setAttributes(params);
		// The application context goes to getInstance, and this activity goes to setActivity.
		ScreenManager.getInstance(getApplicationContext()).setActivity(this);
	}
}
