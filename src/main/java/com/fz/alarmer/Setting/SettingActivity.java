/*
 * Both switches start from the stored flags, and each change is written into the Userinfo object
 * and saved at once, so nothing is left to save when the page closes.
 */
package com.fz.alarmer.Setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fz.alarmer.LoginAndRegistered.UserinfoStore;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;

/**
 * 通用设置: whether a new message rings and vibrates. The choices are kept with the user, where
 * WebsocketService reads them.
 */
public class SettingActivity extends BaseAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getSupportActionBar().setTitle("通用设置");
		// Final so that the listeners can reach it; they change this object and then persist it.
		final Userinfo user = Userinfo.getInstance(getApplicationContext());
		Switch voiceTip = findViewById(R.id.sw_voice_tip);
		Switch vibratorTip = findViewById(R.id.sw_vibrator_tip);
		// The checked states are set before the listeners are attached, so loading the stored
		// values does not trigger a save.
		voiceTip.setChecked(user.isVoiceTip());
		vibratorTip.setChecked(user.isVibratorTip());
		voiceTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				user.setVoiceTip(checked);
				UserinfoStore.saveUserinfo(getApplicationContext(), user);
			}
		});
		vibratorTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				user.setVibratorTip(checked);
				UserinfoStore.saveUserinfo(getApplicationContext(), user);
			}
		});
	}
}
