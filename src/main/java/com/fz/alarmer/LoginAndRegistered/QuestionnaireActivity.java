/*
 * Collects how a newly registered user heard about the app (a friend, an ad, or another source)
 * and posts the answer to the server before moving on to the main screen. onCreate binds the views
 * and loads the shared Userinfo. onClick routes every tap: it toggles the options through
 * selectOption, opens a contact picker or call-log screen whose result onActivityResult writes
 * into the friend phone field, or calls submit. submit reads whichever option is checked and sends
 * ownerId plus the source type and an optional value. The submitting flag keeps only one request
 * in flight, and both success and skip open MainActivity and finish this screen.
 */
package com.fz.alarmer.LoginAndRegistered;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.CommunicationRecordsActivity;
import com.fz.alarmer.Main.MainActivity;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.fz.util.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

public class QuestionnaireActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private EditText etFriendPhone;
	private TextView contactPickButton;
	private TextView callLogButton;
	private RadioButton rbFriends, rbAd, rbOther;
	private EditText etOther;
	private RelativeLayout friendsLayout;
	private RelativeLayout otherLayout;
	private View friendsHint;
	private View otherHint;
	private TextView submitButton;
	private TextView skipButton;

	private TextView adLabel;
	private TextView adOption;
	private TextView otherOption;

	private Userinfo userInfo;
	/**
	 * Set just before the request is queued and cleared in both the success and error listeners,
	 * so taps that arrive while a request is pending return early.
	 */
	private boolean submitting = false; // 是否正在提交，用来避免重复提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire);
		getSupportActionBar().setTitle("调查问卷");

		initViews();
		userInfo = Userinfo.getInstance(getApplicationContext());
	}

	private void initViews() {
		rbFriends = findViewById(R.id.rdo_is_friends);
		rbAd = findViewById(R.id.rdo_is_ad);
		rbOther = findViewById(R.id.rdo_is_other);

		etFriendPhone = findViewById(R.id.et_friend_phone);
		etOther = findViewById(R.id.et_questionnaire_other);
		friendsLayout = findViewById(R.id.lo_friends);
		friendsHint = findViewById(R.id.hint_friends);
		otherLayout = findViewById(R.id.lo_other);
		otherHint = findViewById(R.id.hint_other);

		submitButton = findViewById(R.id.tv_submit);
		skipButton = findViewById(R.id.tv_skip);

		adLabel = findViewById(R.id.tv_label_ad);
		adOption = findViewById(R.id.tv_option_ad);
		otherOption = findViewById(R.id.tv_option_other);
		contactPickButton = findViewById(R.id.bt_contact_pick);
		callLogButton = findViewById(R.id.bt_call_log);

		// Friends starts checked, so a submit with no prior tap takes the friends branch and
		// requires a phone number.
		rbFriends.setChecked(true);
		// The ad label and option texts and the other option text are wired too, so tapping the
		// words selects the option just like tapping the button.
		rbFriends.setOnClickListener(this);
		adLabel.setOnClickListener(this);
		rbAd.setOnClickListener(this);
		adOption.setOnClickListener(this);
		rbOther.setOnClickListener(this);
		otherOption.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		contactPickButton.setOnClickListener(this);
		callLogButton.setOnClickListener(this);
	}

	/**
	 * 提交问卷
	 */
	private void submit() {
		// type stays null if no button is checked, and value stays null for ad, so in those cases
		// only ownerId and sourceType are put into the map.
		String type = null, value = null;
		if (rbFriends.isChecked()) {
			// A phone number is required only for the friends answer; an empty field shows a toast
			// and nothing is sent, while an empty other text just omits sourceValue.
			if (CommonUtils.isEmpty(etFriendPhone.getText().toString())) {
				ToastHelper.showToast(QuestionnaireActivity.this, "请输入朋友的手机号码");
				return;
			}
			type = "friends";
			value = etFriendPhone.getText().toString();
		} else if (rbAd.isChecked()) {
			type = "ad";
		} else if (rbOther.isChecked()) {
			type = "other";
			value = etOther.getText().toString();
		}

		// Guards the ownerId lookup below in case the instance was null when onCreate fetched it.
		if (userInfo == null) {
			userInfo = Userinfo.getInstance(getApplicationContext());
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", userInfo.getOwnerId());
		params.put("sourceType", type);
		if (!CommonUtils.isEmpty(value)) {
			params.put("sourceValue", value);
		}

		// A repeat tap while a request is pending stops here; only the listeners below reset the
		// flag.
		if (submitting) {
			return;
		}
		submitting = true;

		GsonRequest.addToRequestQueue(
				new GsonRequest<ResponseModel>(Request.Method.POST,
						"https://alarmer-server.example:36809/alarmer/app/updateMobileInfo.action",
						ResponseModel.class,
						params, new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						// Code 0 opens MainActivity and finishes this screen so Back does not
						// return to the questionnaire; any other code shows the server message and
						// allows another submit.
						if (response.getCode() == 0) {
							ToastHelper.showToast(getApplicationContext(), "提交成功");
							Intent intent = new Intent(QuestionnaireActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
							submitting = false;
						} else {
							ToastHelper.showToast(getApplicationContext(), response.getMessage());
							submitting = false;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures are reported through the base class's current
						// context, and the flag is reset so the user can retry.
						CommonUtils.showVolleyError(BaseAppCompatActivity.currentContext, error);
						submitting = false;
					}
				})
		);
	}

	/**
	 * Contact picking and the call log screen check the same pair, so one grant of both
	 * permissions unlocks both buttons.
	 */
	public static final String[] CONTACT_PERMISSIONS = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.READ_CALL_LOG};

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			submit();
		} else if (view == skipButton) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (view == rbFriends) {
			selectOption(rbFriends);
		} else if (view == rbAd || view == adLabel || view == adOption) {
			selectOption(rbAd);
		} else if (view == rbOther || view == otherOption) {
			selectOption(rbOther);
		} else if (view == contactPickButton) {
			// Without both permissions a request is raised with code 101 here or 102 for the call
			// log; the picker itself opens only once they are held.
			if (!hasPermissions(this, CONTACT_PERMISSIONS)) {
				requestPermissions(QuestionnaireActivity.this,
						"请求读取通讯录权限", 101, CONTACT_PERMISSIONS);
			} else {
				// Picking from Phone.CONTENT_URI returns the URI of one phone row, which
				// onActivityResult handles under request code 1001.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, 1001);
			}
		} else if (view == callLogButton) {
			if (!hasPermissions(this, CONTACT_PERMISSIONS)) {
				requestPermissions(QuestionnaireActivity.this,
						"请求读取通话记录权限", 102, CONTACT_PERMISSIONS);
			} else {
				Intent intent = new Intent(this, CommunicationRecordsActivity.class);
				// Request code 433 expects the call log screen to return the chosen number in the
				// "phone" extra.
				startActivityForResult(intent, 433);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks and other request codes fall through and leave the phone field
		// unchanged.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			//处理返回的data,获取选择的联系人信息
			Uri uri = data.getData();
			// getContactInfo yields an array whose second element is taken as the number; a null
			// result leaves the field as it was.
			String[] contacts = PhoneInfo.getContactInfo(getApplicationContext(), uri);
			if (contacts == null) {
				return;
			}
			String number = contacts[1];

			etFriendPhone.setText(number + "");
		} else if (requestCode == 433) {
			if (resultCode == Activity.RESULT_OK) {
				String phoneNumber = data.getStringExtra("phone");
				etFriendPhone.setText(phoneNumber);
			}
		}
	}

	/**
	 * Unchecks all three buttons and hides both input sections first, then checks only the chosen
	 * one and shows its section; for example, choosing rbAd leaves both sections hidden, so that
	 * answer needs no extra input.
	 */
	private void selectOption(RadioButton option) {
		this.rbFriends.setChecked(false);
		this.rbAd.setChecked(false);
		this.rbOther.setChecked(false);
		friendsLayout.setVisibility(View.GONE);
		friendsHint.setVisibility(View.GONE);
		otherLayout.setVisibility(View.GONE);
		otherHint.setVisibility(View.GONE);

		if (option == rbFriends) {
			this.rbFriends.setChecked(true);
			friendsLayout.setVisibility(View.VISIBLE);
			friendsHint.setVisibility(View.VISIBLE);
		} else if (option == rbAd) {
			this.rbAd.setChecked(true);
		} else if (option == rbOther) {
			this.rbOther.setChecked(true);
			otherLayout.setVisibility(View.VISIBLE);
			otherHint.setVisibility(View.VISIBLE);
		}
	}
}
