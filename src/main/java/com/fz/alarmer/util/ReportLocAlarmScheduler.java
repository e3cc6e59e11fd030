/*
 * Keeps one repeating wake-up alarm that broadcasts to ReportLocAlarmReceiver. Start, cancel and
 * update all build the same PendingIntent, so each call replaces or removes that single alarm.
 * updateReportLocAlarm reads the cached user to choose between rescheduling and cancelling.
 */
package com.fz.alarmer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.service.ReportLocAlarmReceiver;

import java.util.Date;

/**
 * The periodic location report: a broadcast to ReportLocAlarmReceiver every minute while the
 * user shares the location.
 */
public class ReportLocAlarmScheduler {
	static final String ACTION = "android.alarm.fzat.reportLoc.action";
	static final long INTERVAL = 60 * 1000;

	private static PendingIntent report(Context context) {
		Intent intent = new Intent(context, ReportLocAlarmReceiver.class);
		intent.setAction(ACTION);
		// Request code 0, the receiver and the action make every call match the same
		// PendingIntent, which is how cancel finds the alarm that start set.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** The next report in a minute, then every minute. */
	public static void startReportLocAlarm(Context context) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, INTERVAL, report(context));
	}

	public static void cancelReportLocAlarm(Context context) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(report(context));
	}

	/** After the sharing changed: reports at once and every minute while it lasts, else none. */
	public static void updateReportLocAlarm(Context context) {
		Userinfo user = Userinfo.getInstance(context);
		// Sharing is on when family sharing is "1" or a location share expires after now; no
		// cached user means no sharing.
		boolean sharing = user != null && ("1".equals(user.getShareFamily())
				|| (user.getLocShareExpiredDate() != null && user.getLocShareExpiredDate().after(new Date())));
		if (!sharing) {
			cancelReportLocAlarm(context);
			return;
		}
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first report comes 3000 ms after the update instead of a full INTERVAL later.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, INTERVAL, report(context));
	}
}
