/*
 * Adds a companion by phone number. The name and number are typed in, picked from the phone book
 * or chosen on a call-records screen, then sent to saveShareFamilySetting.action together with the
 * owner's id and mobile number. On a zero response code, the shareFamily flag in Userinfo is set
 * to "1" and persisted, the location-report alarm is rescheduled, the screen closes, and
 * REFRESH_SCS_EVENT is posted. Any other code shows the server message and keeps the form open.
 */
package com.fz.alarmer.Setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 新增伴行
 */
public class NewSafeCompanionActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Needed for both the contact picker and the call-records screen. Missing ones are requested
     * with code 101 or 102 depending on the tapped view.
     */
    public static final String[] CONTACT_PERMISSIONS=new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG
    };
    private TextView saveView;
    private EditText phoneEdit;
    EditText nameEdit;
    TextView pickContactView;
    TextView callRecordsView;
    /**
     * The phone number is required; the name may be empty. Every space is stripped from the number
     * before sending, so "123 4567 8901" is sent as "12345678901", while the field itself keeps
     * the spaces.
     */
    private void sendCompanionRequest(){
            if(phoneEdit.getText().toString().isEmpty()){
                ToastHelper.showToast(currentContext,"请选择手机号码");
                return;
            }
            HashMap<String, String> param = new HashMap();
            param.put("ownerId", Userinfo.getInstance(getApplicationContext()).getOwnerId());
            param.put("ownerMobile", Userinfo.getInstance(getApplicationContext()).getMobileNo());
            param.put("recvMobile", phoneEdit.getText().toString().replaceAll(" ", ""));
            param.put("recvName",nameEdit.getText().toString());

            String url = ApiUrls.buildApiUrl("saveShareFamilySetting.action");

            Response.Listener listener=new Response.Listener<ResponseModel>() {
                @Override
                public void onResponse(ResponseModel responseModel) {
                    if(responseModel.getCode()==0){
                        // Sharing with a companion: this phone now reports its position
                        Userinfo userinfo = Userinfo.getInstance(getApplicationContext());
                        // Set on every success, whatever its previous value, then saved before the
                        // alarm is rescheduled.
                        userinfo.setShareFamily("1");
                        UserinfoStore.saveUserinfo(getApplicationContext(), userinfo);
                        ReportLocAlarmScheduler.updateReportLocAlarm(getApplicationContext());
                        finish();
                        // Posted after finish(). finish only schedules the close, so the post
                        // still runs.
                        EventBus.getDefault().post(new MessageEvent("REFRESH_SCS_EVENT","刷新伴行设置",null));
                    }else{
                        ToastHelper.showToast(currentContext, responseModel.getMessage());
                    }
                }
            };

            Response.ErrorListener errorListener=new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    CommonUtils.showVolleyError(currentContext, volleyError);
                }
            };
            GsonRequest<ResponseModel> myReq = new GsonRequest<ResponseModel>(Request.Method.POST, url,
                    ResponseModel.class,
                    param, listener, errorListener);


            GsonRequest.addToRequestQueue(myReq);
        }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 433 is the call-records screen, which returns name and phone extras. Code 1 (not
        // 1001, as in the sibling screens) is the system contact picker.
        if(433==requestCode && resultCode==RESULT_OK){
            nameEdit.setText(data.getStringExtra("name"));
            phoneEdit.setText(data.getStringExtra("phone"));
        }else if (requestCode == 1&& resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            String[] contactInfo= PhoneInfo.getContactInfo(getApplicationContext(),contactData);
            if(contactInfo!=null){
                String name=contactInfo[0];
                String tel=contactInfo[1];
                nameEdit.setText(name);
                phoneEdit.setText(""+tel);
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View view) {
        if(view==pickContactView){
            if(!hasPermissions(this,CONTACT_PERMISSIONS)){
                requestPermissions(this, "请求读取通讯录权限", 101, CONTACT_PERMISSIONS);
            }else {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // Request code 1 must match the check in onActivityResult, or the picked contact
                // is ignored.
                startActivityForResult(intent, 1);
            }
        }else if(view==callRecordsView){
            if(!hasPermissions(this,CONTACT_PERMISSIONS)){
                requestPermissions(this, "请求读取通话记录权限", 102, CONTACT_PERMISSIONS);
            }else {
                Intent i=new Intent(this, CommunicationRecordsActivity.class);
                startActivityForResult(i, 433);
            }
        }else if(view==saveView){
            sendCompanionRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_companion);
        getSupportActionBar().setTitle("新增伴行");
        callRecordsView = findViewById(R.id.companion_call_records);
        phoneEdit = findViewById(R.id.phone);
        nameEdit = findViewById(R.id.name);
        saveView = findViewById(R.id.save);
        pickContactView = findViewById(R.id.pick_records);
        callRecordsView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        pickContactView.setOnClickListener(this);
    }
}
