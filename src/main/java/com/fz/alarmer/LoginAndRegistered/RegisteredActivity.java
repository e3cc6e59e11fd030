/*
 * Registers the user's mobile number. The user enters the number, which is auto-filled from the
 * device when READ_PHONE_STATE is held, asks for an SMS code, then submits the number, the code
 * and the device identifiers. onCreate styles ToastUtils, wires the clicks, and either requests
 * the phone-state permission or fills the number at once; onPermissionsGranted fills it after a
 * grant. A successful registration stores the returned Userinfo through UserinfoStore, posts a
 * login event, empties the local chat tables and continues to QuestionnaireActivity.
 */
package com.fz.alarmer.LoginAndRegistered;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.R;
import com.fz.alarmer.Setting.Web800ActivityActivity;
import com.fz.alarmer.Setting.WebBrowserActivity;
import com.fz.alarmer.util.CodeCountDownTimer;
import com.fz.alarmer.util.GsonRequest;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;
import com.fz.util.CommonUtils;
import com.fz.util.PhoneInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

public class RegisteredActivity extends BaseAppCompatActivity implements View.OnClickListener {
	public static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
	private EditText etMobile;
	private EditText etVerifyCode;
	private Button sendCodeButton;
	private TextView registerButton;
	TextView userAgreementLink;
	TextView privacyPolicyLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);

		// These are static ToastUtils settings, so they stay in effect for later toasts after this
		// screen.
		ToastUtils.setGravity(Gravity.CENTER, 0, 0);
		ToastUtils.setBgColor(getResources().getColor(R.color.window_statusbar_color));
		ToastUtils.setMsgColor(Color.WHITE);
		ToastUtils.setMsgTextSize(16);

		getSupportActionBar().setTitle("注  册");

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		etMobile = findViewById(R.id.et_mobile);
		etVerifyCode = findViewById(R.id.et_verify_code);
		sendCodeButton = findViewById(R.id.bt_send_code);
		registerButton = findViewById(R.id.tv_register);
		userAgreementLink = findViewById(R.id.tv_user_agreement_link);
		privacyPolicyLink = findViewById(R.id.tv_privacy_policy_link);

		registerButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		userAgreementLink.setOnClickListener(this);
		privacyPolicyLink.setOnClickListener(this);

		// Request code 100; autoFillMobile runs either right away or from onPermissionsGranted
		// once the permission is granted.
		if (!hasPermissions(this, PHONE_STATE_PERMISSIONS)) {
			requestPermissions(RegisteredActivity.this,
					"请求读取本机识别码权限", 100, PHONE_STATE_PERMISSIONS);
		} else {
			autoFillMobile();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		super.onPermissionsGranted(requestCode, perms);
		autoFillMobile();
	}

	/**
	 * 注册账号
	 */
	private void register() {
		// register and sendVerifyCode use the same check, rejecting an empty number or one that
		// fails the simple mobile pattern.
		if (!RegexUtils.isMobileSimple(etMobile.getText()) || StringUtils.isEmpty(etMobile.getText())) {
			ToastUtils.showShort("请输入正确输入手机号");
			return;
		}
		if (StringUtils.isEmpty(etVerifyCode.getText())) {
			ToastUtils.showShort("请输入验证码");
			return;
		}

		// On API 28 and above the device ID is tried first, then the SIM serial; on older
		// versions, or when both are empty, a generated pseudo value is used instead.
		String imei = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Android 9.0
			imei = PhoneInfo.getImei(getApplicationContext());
			if (CommonUtils.isEmpty(imei)) {
				imei = PhoneInfo.getSimSerial(getApplication());
			}
		}
		if (CommonUtils.isEmpty(imei)) {
			imei = PhoneInfo.generatePseudoImei();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", etMobile.getText().toString());
		params.put("verifyCode", etVerifyCode.getText().toString());
		params.put("imei",imei);
		// When no IMSI is available a fixed placeholder text is sent, so the parameter is always
		// present.
		params.put("imsi", PhoneUtils.getIMSI() == null ? "手机没有卡|获取不到" : PhoneUtils.getIMSI());
		params.put("mobileModel", DeviceUtils.getModel());
		// Version name and SDK code are joined with no separator, e.g. "9" and 28 give "928".
		params.put("osVersion", DeviceUtils.getSDKVersionName() + DeviceUtils.getSDKVersionCode());

		GsonRequest.addToRequestQueue(
				new GsonRequest<ResponseModel>(Request.Method.POST,
						"https://alarmer-server.example:36809/alarmer/app/regMobileInfo.action",
						ResponseModel.class,
						params, new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						if (response.getCode() == 0) {
							Gson gson = new Gson();
							// data arrives as a generic parsed object, so it is serialized back to
							// JSON and parsed into Userinfo; ownerId is copied from id because
							// later requests, such as the questionnaire submit, send ownerId.
							Userinfo userinfo = gson.fromJson(gson.toJson(response.getData()), Userinfo.class);
							userinfo.setOwnerId(userinfo.getId());
							userinfo.setVoiceTip(true);
							userinfo.setVibratorTip(true);
							// saveUserinfo also installs this object as the in-memory Userinfo,
							// even if writing preferences fails.
							UserinfoStore.saveUserinfo(currentContext, userinfo);
							// After saving, LOGIN_EVENT is broadcast and both local chat tables
							// are emptied before the questionnaire opens.
							EventBus.getDefault().post(new MessageEvent("LOGIN_EVENT", null, null));

							(new ChatRoomDao(RegisteredActivity.this.getApplicationContext())).deleteAll();
							(new ChatInfoDao(RegisteredActivity.this.getApplicationContext())).deleteAll();

							ToastUtils.showShort("注册成功");
							Intent intent = new Intent(RegisteredActivity.this, QuestionnaireActivity.class);
							startActivity(intent);
							finish();
						} else {
							ToastUtils.showShort(response.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtils.showVolleyError(currentContext,error);
					}
				})
		);
	}

	/**
	 * 自动填充手机号
	 */
	private void autoFillMobile() {
		// A leading "+86" is stripped so the field holds the bare number that the mobile pattern
		// checks; an empty result leaves whatever was typed.
		String phoneNumber = PhoneInfo.getPhoneNumber(getCurrentContext());
		if (!CommonUtils.isEmpty(phoneNumber)) {
			etMobile.setText(phoneNumber.replace("+86", ""));
		}
	}

	/**
	 * 发送验证码
	 */
	public void sendVerifyCode() {
		if (!RegexUtils.isMobileSimple(etMobile.getText()) || StringUtils.isEmpty(etMobile.getText())) {
			ToastUtils.showShort("请输入正确输入手机号");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", etMobile.getText().toString());

		//创建一个CodeCountDownTimer，第一个参数是时间，如果设为60000，相当于一分钟;第二个参数是计时间隔，如果设为1000，相当于一秒
		final CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000, 1000, sendCodeButton);
		// The timer is created here but started only on a successful response, so the countdown
		// begins only after the server accepts the send.
		GsonRequest.addToRequestQueue(
				new GsonRequest<ResponseModel>(Request.Method.POST,
						"https://alarmer-server.example:36809/alarmer/app/sendSmsVerifyNo.action",
						ResponseModel.class,
						params, new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						if (response.getCode() == 0) {
							countDownTimer.start();
							// When data carries the code, its text may include a decimal part,
							// e.g. "123456.0"; parsing it as a Double and taking intValue shows
							// 123456.
							if(response.getData() != null) {
								String verifyCode = response.getData().toString();
								Double code = Double.parseDouble(verifyCode);
								CommonUtils.showMessage(currentContext, "您的测试验证码是：" + code.intValue());
							}
							CommonUtils.showMessage(currentContext,"验证码已发送，请留意您的手机短信");
						} else {
							ToastUtils.showShort(response.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtils.showVolleyError(currentContext, error);
					}
				})
		);
	}

	@Override
	public void onClick(View view) {
		// The register and send-code branches return after handling; the link branches fall
		// through, but no later check matches the same view.
		if (view == registerButton) {
			register();
			return;
		}

		if (view == userAgreementLink) {
			startActivity(new Intent(this, Web800ActivityActivity.class));
		}

		if (view == sendCodeButton) {
			sendVerifyCode();
			return;
		}

		if (view == privacyPolicyLink) {
			startActivity(new Intent(this, WebBrowserActivity.class));
		}
	}
}
