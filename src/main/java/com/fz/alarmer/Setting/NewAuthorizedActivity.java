/*
 * Creates a location-sharing authorization for one recipient, who can be typed in, picked from the
 * phone book or chosen on a call-records screen. The duration in days is set with plus and minus
 * buttons, and everything is posted to saveShareRealtimeSetting.action. On success, the server's
 * expireTime is compared with the location-share expiry stored in Userinfo. Only a later time is
 * saved and makes ReportLocAlarmScheduler reschedule. A REFRESH_AL_EVENT is then posted and the
 * screen finishes.
 */
package com.fz.alarmer.Setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.LoginAndRegistered.UserinfoStore;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.CommunicationRecordsActivity;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ReportLocAlarmScheduler;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.fz.util.PhoneInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 新增授权
 */
public class NewAuthorizedActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Checked before either the contact picker or the call-records screen opens. When missing,
     * they are requested with code 101 or 102 depending on the tapped view.
     */
    public static final String[] CONTACT_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG
    };

    TextView pickContactView;
    EditText nameEdit;
    private Button addDurationButton;
    private Button subtractDurationButton;
    private EditText durationEdit;
    private TextView submitView;
    private EditText phoneEdit;
    TextView callRecordsView;
    /**
     * Counter behind the plus and minus buttons. It starts at 1, and the minus button never takes
     * it below 1.
     */
    private int durationDays=1;

    /**
     * Requires a phone number; the name may be empty. The duration sent is the text of
     * durationEdit, not durationDays, so a value typed directly into the field is what gets sent.
     */
    private void sendShareRequest(){
        if(phoneEdit.getText().toString().isEmpty()){
            ToastHelper.showToast(currentContext,"请选择手机号码");
            return;
        }
        Map<String, String> params = new HashMap();
        params.put("ownerId",Userinfo.getInstance(getApplicationContext()).getOwnerId());
        params.put("recvMobile",phoneEdit.getText().toString());
        params.put("recvName",nameEdit.getText().toString());
        params.put("authDuration",durationEdit.getText().toString());

        Response.Listener listener=new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel responseModel) {
                if(responseModel.getCode()==0){
                    Object data=responseModel.getData();
                    // Round-trips the response data through fastjson to get a JSONObject, whatever
                    // concrete type the response parser produced.
                    JSONObject objData= JSON.parseObject(JSON.toJSONString(data));
                    if(objData!=null){
                        String locExpireTime=objData.getString("expireTime");
                        try {
                            // Any exception in this block is printed and swallowed, so the refresh
                            // event and finish below still run.
                            Date authDate= CommonUtils.parseDate(locExpireTime, "yyyy-MM-dd HH:mm:ss");
                            Userinfo userinfo = Userinfo.getInstance(getApplicationContext());
                            if(userinfo!=null){
                                boolean updateAlarm=false;
                                // The stored expiry only ever moves later. With no stored date the
                                // new one is taken. Otherwise it is replaced only when timeSpan is
                                // positive: a new expiry one hour later gives 3,600,000 ms and
                                // updates, while an equal or earlier one leaves it unchanged.
                                if(userinfo.getLocShareExpiredDate()==null){
                                    updateAlarm=true;
                                    userinfo.setLocShareExpiredDate(authDate);
                                }else{
                                    long timeSpan=authDate.getTime()-userinfo.getLocShareExpiredDate().getTime();
                                    if(timeSpan>0){
                                        updateAlarm=true;
                                        userinfo.setLocShareExpiredDate(authDate);
                                    }
                                }
                                // Saving and rescheduling happen only when the expiry moved, so a
                                // shorter grant never shortens the report alarm.
                                if(updateAlarm) {
                                    UserinfoStore.saveUserinfo(getApplicationContext(), userinfo);
                                    ReportLocAlarmScheduler.updateReportLocAlarm(getApplicationContext());
                                }
                            }
                        }catch(Exception e){e.printStackTrace();}
                    }
                    // Posted on every zero code, even when no expireTime could be read, so
                    // listening screens reload their authorization settings before this one
                    // closes.
                    EventBus.getDefault().post(new MessageEvent("REFRESH_AL_EVENT","刷新位置授权设置",null));
                    finish();
                }else{
                    ToastHelper.showToast(currentContext,responseModel.getMessage());
                }
            }
        };

        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonUtils.showVolleyError(currentContext, volleyError);
            }
        };

        String url = ApiUrls.buildApiUrl("saveShareRealtimeSetting.action");

        GsonRequest<ResponseModel> request = new GsonRequest<ResponseModel>(Request.Method.POST, url,
                ResponseModel.class,
                params, listener, errorListener);


        GsonRequest.addToRequestQueue(request);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 433 comes from CommunicationRecordsActivity, with name and phone extras. Code 1001
        // comes from the system contact picker and is resolved through PhoneInfo.
        if(requestCode==433&& resultCode==RESULT_OK){
            nameEdit.setText(data.getStringExtra("name"));
            phoneEdit.setText(data.getStringExtra("phone"));
        }else
        if (requestCode == 1001&& resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            String[] contactInfo= PhoneInfo.getContactInfo(getApplicationContext(),contactData);
            if(contactInfo!=null){
                String name=contactInfo[0];
                String tel=contactInfo[1];
                nameEdit.setText(name);
                phoneEdit.setText(""+tel);
            }

        }
        super.onActivityResult(requestCode,resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if(view==pickContactView){
            if(!hasPermissions(this,CONTACT_PERMISSIONS)){
                requestPermissions(this, "请求读取通讯录权限", 101, CONTACT_PERMISSIONS);
            }else {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 1001);
            }

        }else if(view==callRecordsView){
            if(!hasPermissions(this,CONTACT_PERMISSIONS)){
                requestPermissions(this, "请求读取通话记录权限", 102, CONTACT_PERMISSIONS);
            }else {
                Intent i=new Intent(this, CommunicationRecordsActivity.class);
                startActivityForResult(i, 433);
            }
        } else if (view == addDurationButton) {
            durationDays++;
            durationEdit.setText(String.valueOf(durationDays));
        } else if (view == subtractDurationButton) {
            // Minus stops at 1: at 1 the tap is ignored, so 3, 2, 1, 1 on repeated taps.
            if (durationDays == 1) {
                return;
            }
            durationDays--;
            durationEdit.setText(String.valueOf(durationDays));
        }else if(view==submitView){
            sendShareRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized);
        getSupportActionBar().setTitle("新建授权");
        addDurationButton = findViewById(R.id.add_duration);
        subtractDurationButton = findViewById(R.id.subtract_duration);
        nameEdit = findViewById(R.id.name);
        durationEdit = findViewById(R.id.duration);
        submitView = findViewById(R.id.save);
        phoneEdit = findViewById(R.id.phone);
        pickContactView = findViewById(R.id.pick_contact);
        callRecordsView = findViewById(R.id.call_records);

        // Shows the initial count, so the field and the counter start in step.
        durationEdit.setText(String.valueOf(durationDays));

        pickContactView.setOnClickListener(this);
        addDurationButton.setOnClickListener(this);
        subtractDurationButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        pickContactView.setOnClickListener(this);
        callRecordsView.setOnClickListener(this);
    }
}
