/*
 * Does its whole job in onStartCommand and returns START_NOT_STICKY, so the system does not
 * restart it after it is killed.
 */
package com.fz.alarmer.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fz.alarmer.R;

/**
 * Takes over PowerTurnService's foreground notification (the same id) and stops at once, which
 * takes the notification away while PowerTurnService stays in the foreground.
 */
public class CancelNoticeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		// The id 100 must be the one PowerTurnService uses.
		startForeground(100, builder.build());
		// true removes the notification as the service leaves the foreground.
		stopForeground(true);
		stopSelf();
		return START_NOT_STICKY;
	}
}
