/*
 * Collects a new legal-consultation question and posts it for the current user. The click listener
 * sends only the submit button to submitQuestion. submitQuestion reads the form, rejects it unless
 * name, sex, mobile number and question are all present, then queues a POST request. On success, a
 * message is shown and the activity closes itself three seconds later. Otherwise the server
 * message is shown, or a network error is logged.
 */
package com.fz.alarmer.law;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;

import java.util.HashMap;

public class NewLawActivity extends BaseAppCompatActivity implements View.OnClickListener {
    EditText questionInput;
    EditText nameInput;
    CheckBox maleCheckBox;
    CheckBox femaleCheckBox;
    EditText mobileInput;
    TextView submitButton;

    /**
     * The whole body is inside try, but the Volley listeners run later, so exceptions thrown
     * inside them are not caught here.
     */
    private void submitQuestion(){
        try
        {
            HashMap<String, Object> params = new HashMap<>();
            final String name = nameInput.getText().toString().trim();
            final String question = questionInput.getText().toString().trim();
            // Unlike name and question, the mobile number is neither trimmed nor checked for
            // format before sending.
            final String mobile = mobileInput.getText().toString();
            // The two checkboxes are independent, so both can be checked; female then wins. Only
            // male checked gives the male label. Neither checked gives null, and the next check
            // rejects it.
            String sex = femaleCheckBox.isChecked() ? "女" :"男";
            sex = (!maleCheckBox.isChecked()&&!femaleCheckBox.isChecked()) ? null : sex;
            // On rejection, no request is sent and the form keeps its input.
            if (CommonUtils.isEmpty(name) || CommonUtils.isEmpty(question) || CommonUtils.isEmpty(mobile)  || CommonUtils.isEmpty(sex)){
                CommonUtils.showToast(this, "姓名、性别、手机号码、咨询内容必填");
                return;
            }
            params.put("mobileNo", mobile);
            params.put("name", name);
            params.put("sex", sex);
            params.put("questionInfo", question);
            // askerId links the question to the user whose list MyLawActivity loads, so submitted
            // items show up there on the next refresh.
            params.put("askerId", Userinfo.getInstance(getApplicationContext()).getOwnerId());
            String url = "https://www.alarm-service.example:36809/app-server/app/saveFzLawQuestion.action";
            GsonRequest postRequest = new GsonRequest(Request.Method.POST, url, ResponseModel.class, params, new Response.Listener<ResponseModel>() {
                @Override
                public void onResponse(ResponseModel response) {
                    if (response.getCode() == 0) {
                        CommonUtils.showMessage(getApplicationContext(), "提交成功！我们尽快回复您");
                        // Posting through a view runs finish on the UI thread after 3000 ms, which
                        // leaves time to read the success message.
                        nameInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NewLawActivity.this.finish();
                            }
                        }, 3000l);
                    }
                    else {
                        // currentContext comes from BaseAppCompatActivity.
                        ToastHelper.showToast(currentContext, response.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are only logged through CommonUtils; the form stays
                    // open for another try.
                    CommonUtils.logVolleyError(currentContext, error);
                }
            });
            GsonRequest.addToRequestQueue(postRequest);
        } catch (Exception ex){
            CommonUtils.showMessage(this, ex.getMessage());
        }

    }

    @Override
    public void onClick(View view) {
        if (view == submitButton){
            submitQuestion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_law);
        getSupportActionBar().setTitle("法律咨询");
        questionInput = findViewById(R.id.et_question);
        nameInput = findViewById(R.id.et_name);
        maleCheckBox = findViewById(R.id.male);
        femaleCheckBox = findViewById(R.id.female);
        mobileInput = findViewById(R.id.et_mobileNo);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
