/*
 * Persists the current Userinfo as JSON in preferences under "keyUesrInfo" and reads it back. Both
 * directions also set the in-memory instance through Userinfo.setinfo.
 */
package com.fz.alarmer.LoginAndRegistered;

import android.content.Context;

import com.fz.PrefsHelper;
import com.fz.alarmer.Model.Userinfo;
import com.google.gson.Gson;

public class UserinfoStore {
	/**
	 * Returns false if serializing or writing throws, yet the finally block still installs the
	 * object in memory, so the new user is visible for this session either way.
	 */
	public static boolean saveUserinfo(Context context, Userinfo userinfo) {
		boolean isSuccess = false;
		try {
			PrefsHelper prefsHelper = new PrefsHelper(context);
			Gson gson = new Gson();                         //new出来一个Gson的实例
			String json = gson.toJson(userinfo, Userinfo.class);        //转化成json
			prefsHelper.putString("keyUesrInfo", json);
			isSuccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			Userinfo.setinfo(userinfo);
		}
		return isSuccess;
	}

	public static Userinfo loadUserinfo(Context context) {
		try {
			PrefsHelper prefsHelper = new PrefsHelper(context);
			// With nothing stored the key yields null, and Gson returns null for null input, so
			// setinfo receives null and null is returned; an exception also returns null but skips
			// setinfo.
			String json = prefsHelper.getString("keyUesrInfo", null);
			//json 为上面存入的json字符串
			Gson gson = new Gson();
			Userinfo userinfo = gson.fromJson(json, Userinfo.class);
			Userinfo.setinfo(userinfo);
			return userinfo;
		} catch (Exception ex) {
			return null;
		}
	}
}
