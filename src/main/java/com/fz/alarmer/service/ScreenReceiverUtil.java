package com.fz.alarmer.service;

/**
 * What happens to the screen, for those who keep the app alive around it.
 */
public class ScreenReceiverUtil {
	public interface ScreenListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
