/*
 * Sets up the app process: onCreate publishes the instance and initialises the utility library and
 * Fresco before any screen runs. The Volley queue is built lazily on first request and then reused
 * for the life of the process.
 */
package com.fz;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: holds the one Volley request queue and sets up what the screens use from the
 * start.
 */
public class ApplicationTool extends Application {
	// 自动报警处理的号码，见 AlarmSender
	private static final String URGENT_NUMBERS = "110,119,120,122,12345,96199";

	/**
	 * Set in onCreate, so getInstance returns null only before the application object has been
	 * created.
	 */
	private static ApplicationTool instance;
	private RequestQueue requestQueue;

	public static ApplicationTool getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Utils.init(this);
		Fresco.initialize(this);
	}

	/**
	 * synchronized so that two threads asking at the same moment still share one queue instead of
	 * each building its own.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	/**
	 * Returns the fixed comma-separated list exactly as declared, with no parsing or trimming.
	 */
	public String getUrgentNumbers() {
		return URGENT_NUMBERS;
	}
}
