/*
 * Holds one alarm as an unparsed JSON string, with a getter and a setter.
 */
package com.fz.alarmer.Model;

/**
 * One of the user's alarms on the server; alarm is its JSON.
 */
public class FzAlarmTrans {
	private String alarm;

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}
}
