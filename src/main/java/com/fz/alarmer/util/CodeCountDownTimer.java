/*
 * The caller gives the total time and the tick length and calls start; the timer changes only the
 * button it was given.
 */
package com.fz.alarmer.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the "send code" button: disabled with the seconds left, enabled again at the
 * end.
 */
public class CodeCountDownTimer extends CountDownTimer {
	private final Button button;

	public CodeCountDownTimer(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Disabled on every tick, so the button stays off for the whole count.
		button.setEnabled(false);
		// Whole seconds, rounded down: 59,400 ms left shows 59.
		button.setText((millisUntilFinished / 1000) + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText("重新获取验证码");
	}
}
