/*
 * Intents are handled one at a time on IntentService's worker thread; a missing or unknown
 * operation is ignored.
 */
package com.fz.alarmer.service;

import android.app.IntentService;
import android.content.Intent;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The unread count on the launcher icon: "setMsgCount" shows badgeCount, "cancelMsg" clears it.
 */
public class BadgeIntentService extends IntentService {

	public BadgeIntentService() {
		super("BadgeIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String operation = intent.getStringExtra("operation");
		if ("setMsgCount".equals(operation)) {
			// A missing badgeCount counts as 0.
			ShortcutBadger.applyCount(getApplicationContext(), intent.getIntExtra("badgeCount", 0));
		} else if ("cancelMsg".equals(operation)) {
			ShortcutBadger.removeCount(getApplicationContext());
		}
	}
}
