/*
 * Edits the user's emergency profile. On creation it fills the form from the Userinfo singleton,
 * and the user can toggle emergency mode, fill up to two contacts (optionally picked from the
 * phone book) and choose a relation for each from a fixed list. Saving goes through
 * saveEmergencyInfo, which validates the fields, gathers contacts through collectMobileUrgents and
 * buildMobileUrgent, and posts everything to updateUrgentInfo.action. On a zero response code the
 * same values are written back into Userinfo, persisted with UserinfoStore, and the screen
 * finishes with RESULT_OK. urgentEnabled is shared by the switch listener, onCreate and the save
 * path; pendingPickView carries the tapped pick icon from onClick to onActivityResult.
 */
package com.fz.alarmer.Setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.LoginAndRegistered.UserinfoStore;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.alarmer.view.DropEditText;
import com.fz.util.CommonUtils;
import com.fz.util.PhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 紧急设置
 */
public class EmergencyActivity extends BaseAppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Checked before the contact picker opens. When hasPermissions reports them missing, they are
     * requested with code 101 and the picker is not started on that tap.
     */
    public static final String[] CONTACT_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG
    };

    /**
     * Mirrors the switch. It is seeded in onCreate from Userinfo's urgent value, updated in
     * onCheckedChanged, sent as "1" or "0", and copied back into Userinfo only after a successful
     * save.
     */
    private boolean urgentEnabled;

    EditText contact1NameEdit;
    EditText contact2NameEdit;
    EditText contact1PhoneEdit;
    EditText contact2PhoneEdit;
    /**
     * Relation fields for contact rows 1 and 2. onCreate makes them non-focusable and gives each
     * an adapter of six relation labels.
     */
    DropEditText relation1Edit;
    DropEditText relation2Edit;
    private Switch urgentSwitch;
    LinearLayout urgentContainer;

    ImageView pickContact1Icon;
    ImageView pickContact2Icon;
    private EditText urgentInfoEdit;
    private EditText nameEdit;
    private EditText idCardEdit;
    CheckBox maleCheck;
    CheckBox femaleCheck;
    private EditText addressEdit;
    private EditText orgNameEdit;
    private TextView saveButton;
    /**
     * Remembers which pick icon was tapped last, so onActivityResult knows which contact row to
     * fill. While it is null, neither row matches and a picked contact is dropped.
     */
    View pendingPickView = null;

    /**
     * Validates the form, builds the POST parameters and queues the request. When a check fails
     * nothing is sent and a message is shown instead. Any exception, including the
     * incomplete-contact one from buildMobileUrgent, lands in the catch at the end, which shows
     * its message.
     */
    private void saveEmergencyInfo() {
        try {
            Map<String, String> params = new HashMap();
            String name = nameEdit.getText().toString().trim();
            String idCard = idCardEdit.getText().toString().trim();
            String urgentInfo = urgentInfoEdit.getText().toString().trim();
            String address = addressEdit.getText().toString();
            String orgName = orgNameEdit.getText().toString();
            String urgent = urgentEnabled ? "1" : "0";
            // Sex becomes null when neither box is checked, so the required-field check below
            // rejects it. Otherwise it is 女 if the female box is checked, else 男.
            String checkedSex = femaleCheck.isChecked() ? "女" : "男";
            String sex = !maleCheck.isChecked() && !femaleCheck.isChecked() ? null : checkedSex;
            // Name, ID number, address and sex are required. urgentInfo and orgName may be empty
            // and are sent as they are.
            if (CommonUtils.isEmpty(name) || CommonUtils.isEmpty(idCard) || CommonUtils.isEmpty(address)
                    || CommonUtils.isEmpty(sex)) {
                CommonUtils.showMessage(this, "姓名、性别、证件号码、当前地址必填");
                return;
            }
            // Only the length is checked: the trimmed ID number must be exactly 18 characters, so
            // 17 or 19 characters are rejected with a message.
            if (idCard.length() != 18) {
                CommonUtils.showMessage(this, "身份证号码长度必须是18位");
                return;
            }

            params.put("urgent", urgent);
            params.put("urgentInfo", urgentInfo);
            params.put("idCard", idCard);
            params.put("address", address);
            params.put("sex", sex);
            params.put("orgName", orgName);
            params.put("name", name);
            params.put("ownerId", Userinfo.getInstance(getApplicationContext()).getOwnerId());

            // Throws when a contact row is only partly filled. An empty list means both rows were
            // entirely blank, which is rejected here, so at least one complete contact is
            // required.
            List<MobileUrgent> mobileUrgents = collectMobileUrgents();
            if (mobileUrgents.size() == 0) {
                CommonUtils.showMessage(this, "至少有一个联系人信息");
                return;
            }

            // The contacts travel as a single JSON array string in the form parameter
            // mobileUrgents, serialized with fastjson.
            String mobileUrgentsJson = JSON.toJSONString(mobileUrgents);

            params.put("mobileUrgents", mobileUrgentsJson);

            String url = ApiUrls.buildApiUrl("updateUrgentInfo.action");

            Response.Listener<ResponseModel> listener = new Response.Listener<ResponseModel>() {
                @Override
                public void onResponse(ResponseModel responseModel) {
                    // Only a zero code counts as success, and only then are the submitted values
                    // copied into the shared Userinfo, so a rejected request leaves the cached
                    // profile unchanged. The captured locals are used, except urgentInfo, which is
                    // reread from its field, and urgentEnabled, which is read when the response
                    // arrives.
                    if (responseModel.getCode() == 0) {
                        Userinfo userinfo = Userinfo.getInstance(getApplicationContext());
                        userinfo.setUrgent(urgentEnabled ? "1" : "0");
                        userinfo.setUrgentInfo(urgentInfoEdit.getText().toString());

                        userinfo.setAddress(address);
                        userinfo.setIdCard(idCard);
                        userinfo.setSex(sex);
                        userinfo.setOrgName(orgName);
                        userinfo.setName(name);
                        userinfo.setMobileUrgents(mobileUrgents);

                        // Persisted after all setters so the stored copy matches the in-memory
                        // Userinfo. RESULT_OK then tells the calling screen that the profile was
                        // saved.
                        UserinfoStore.saveUserinfo(EmergencyActivity.this, Userinfo.getInstance(getApplicationContext()));
                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showMessage(getApplicationContext(), "保存成功！");
                    } else {
                        ToastHelper.showToast(currentContext, responseModel.getMessage());
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network and HTTP failures are reported through CommonUtils. The screen stays
                    // open, so the user can save again.
                    CommonUtils.showVolleyError(currentContext, volleyError);
                }
            };
            GsonRequest<ResponseModel> myReq = new GsonRequest<ResponseModel>(Request.Method.POST, url,
                    ResponseModel.class,
                    params, listener, errorListener);


            GsonRequest.addToRequestQueue(myReq);
        } catch (Exception e) {
            CommonUtils.showMessage(this, e.getMessage());
        }
    }

    /**
     * Returns a contact when name, relation and phone are all non-empty, and null when all three
     * are empty (an unused row). Any other mix throws, for example a name with no phone number.
     * The values are not trimmed here.
     */
    private MobileUrgent buildMobileUrgent(EditText nameEdit, DropEditText relationEdit, EditText phoneEdit) throws Exception {
        String name = nameEdit.getText().toString();
        String relation = relationEdit.getText().toString();
        String tel = phoneEdit.getText().toString();
        if (!CommonUtils.isEmpty(name) && !CommonUtils.isEmpty(relation) && !CommonUtils.isEmpty(tel)) {
            return new MobileUrgent(name, tel, relation);
        } else if (CommonUtils.isEmpty(name) && CommonUtils.isEmpty(relation) && CommonUtils.isEmpty(tel)) {
            return null;
        } else {
            throw new Exception("联系人信息未完整");
        }
    }

    /**
     * Builds row 1, then row 2, so the list holds zero, one or two entries in row order. A partly
     * filled row throws before any list is returned.
     */
    private List<MobileUrgent> collectMobileUrgents() throws Exception {
        List<MobileUrgent> urgents = new ArrayList<>();
        MobileUrgent urgent1 = buildMobileUrgent(contact1NameEdit, relation1Edit, contact1PhoneEdit);
        if (urgent1 != null) {
            urgents.add(urgent1);
        }
        MobileUrgent urgent2 = buildMobileUrgent(contact2NameEdit, relation2Edit, contact2PhoneEdit);
        if (urgent2 != null) {
            urgents.add(urgent2);
        }
        return urgents;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 433 && resultCode == RESULT_OK) {
            // nothing to do for request 433
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // PhoneInfo.getContactInfo turns the picked URI into the name at index 0 and the
            // number at index 1. A null result leaves both rows unchanged.
            Uri contactData = data.getData();
            String[] contactInfo = PhoneInfo.getContactInfo(getApplicationContext(), contactData);
            if (contactInfo != null) {
                String name = contactInfo[0];
                String tel = contactInfo[1];
                // The icon stored in onClick chooses the row. pendingPickView is not reset here,
                // so it keeps pointing at the last icon tapped.
                if (pendingPickView == pickContact1Icon) {
                    contact1PhoneEdit.setText(tel);
                    contact1NameEdit.setText(name);
                }
                if (pendingPickView == pickContact2Icon) {
                    contact2PhoneEdit.setText(tel);
                    contact2NameEdit.setText(name);
                }
            }
        }
        // The superclass gets every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only shows or hides the container and records the state. Nothing is sent until save.
        urgentEnabled = isChecked;
        if (urgentEnabled) {
            urgentContainer.setVisibility(View.VISIBLE);
        } else {
            urgentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            saveEmergencyInfo();
        } else if (view == pickContact1Icon || view == pickContact2Icon) {
            // The icon is recorded before the permission check. If permissions still have to be
            // requested, the icon is remembered but no picker opens on this tap.
            pendingPickView = view;
            if (!hasPermissions(this, CONTACT_PERMISSIONS)) {
                requestPermissions(this, "请求读取通讯录权限", 101, CONTACT_PERMISSIONS);
            } else {
                // Picks from phone-number rows, so the result URI names one number. Request code
                // 1001 routes the result to the branch in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 1001);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        getSupportActionBar().setTitle("紧急报警设置");

        urgentSwitch = findViewById(android.support.design.R.id.radio);
        urgentInfoEdit = findViewById(R.id.urgent_info);

        nameEdit = findViewById(R.id.real_name);
        idCardEdit = findViewById(R.id.id_card);
        addressEdit = findViewById(R.id.address);
        orgNameEdit = findViewById(R.id.org_name);

        contact1NameEdit = findViewById(R.id.contact1_name);
        relation1Edit = findViewById(R.id.contact1_relation);
        contact1PhoneEdit = findViewById(R.id.contact1_phone);

        contact2NameEdit = findViewById(R.id.contact2_name);
        relation2Edit = findViewById(R.id.contact2_relation);
        contact2PhoneEdit = findViewById(R.id.contact2_phone);

        pickContact1Icon = findViewById(R.id.pick_contact1);
        pickContact2Icon = findViewById(R.id.pick_contact2);

        maleCheck = findViewById(R.id.male);
        femaleCheck = findViewById(R.id.female);

        // Without focus no soft keyboard opens for these fields, so typing into them is blocked.
        relation1Edit.setFocusable(false);
        relation1Edit.setFocusableInTouchMode(false);
        relation2Edit.setFocusable(false);
        relation2Edit.setFocusableInTouchMode(false);

        urgentContainer = findViewById(R.id.urgent_container);
        saveButton = findViewById(R.id.save);

        urgentSwitch.setOnCheckedChangeListener(this);
        pickContact1Icon.setOnClickListener(this);
        pickContact2Icon.setOnClickListener(this);
        relation1Edit.setOnClickListener(this);
        relation2Edit.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        Userinfo userinfo = Userinfo.getInstance(getApplicationContext());
        urgentInfoEdit.setText(userinfo.getUrgentInfo());

        // Only the exact string "1" turns emergency mode on. A null or any other value leaves it
        // off and the container hidden.
        urgentEnabled = "1".equals(userinfo.getUrgent());
        if (urgentEnabled) {
            urgentContainer.setVisibility(View.VISIBLE);
        } else {
            urgentContainer.setVisibility(View.GONE);
        }

        nameEdit.setText(userinfo.getName());
        idCardEdit.setText(userinfo.getIdCard());
        addressEdit.setText(userinfo.getAddress());
        orgNameEdit.setText(userinfo.getOrgName());

        // Exactly one box starts checked: 男 checks male, and any other stored value, null
        // included, checks female.
        maleCheck.setChecked("男".equals(userinfo.getSex()));
        femaleCheck.setChecked(!"男".equals(userinfo.getSex()));

        // These listeners clear the other box only when this one becomes checked. Unchecking the
        // only checked box leaves both clear, which saveEmergencyInfo then rejects as missing sex.
        maleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (maleCheck.isChecked()) {
                    femaleCheck.setChecked(false);
                }
            }
        });

        femaleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (femaleCheck.isChecked()) {
                    maleCheck.setChecked(false);
                }
            }
        });

        // The first two stored contacts fill rows 1 and 2. Further entries are not shown, and a
        // null or empty list leaves both rows blank.
        List<MobileUrgent> mobileUrgents = userinfo.getMobileUrgents();
        if (mobileUrgents != null) {
            if (mobileUrgents.size() > 0) {
                contact1NameEdit.setText(mobileUrgents.get(0).getMobileName());
                contact1PhoneEdit.setText(mobileUrgents.get(0).getMobileNo());
                relation1Edit.setText(mobileUrgents.get(0).getRelation());
            }
            if (mobileUrgents.size() > 1) {
                contact2NameEdit.setText(mobileUrgents.get(1).getMobileName());
                contact2PhoneEdit.setText(mobileUrgents.get(1).getMobileNo());
                relation2Edit.setText(mobileUrgents.get(1).getRelation());
            }
        }

        // setChecked fires onCheckedChanged only when the state actually changes, which re-applies
        // the visibility already set above.
        urgentSwitch.setSelected(urgentEnabled);
        urgentSwitch.setChecked(urgentEnabled);

        // Row 1's adapter over six fixed relation labels. getView inflates a new spinner_item on
        // every call instead of reusing the passed view, and the item id is simply the position.
        relation1Edit.setAdapter(new BaseAdapter() {
            private List<String> items = new ArrayList<String>() {{
                add("配偶");
                add("父母");
                add("子女");
                add("同学");
                add("同事");
                add("其他");
            }};

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int i) {
                return items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spinner_item, viewGroup, false);
                TextView tv = (TextView) view;
                tv.setText(items.get(i));
                return view;
            }
        });

        // Same six labels as row 1, kept in a separate adapter instance.
        relation2Edit.setAdapter(new BaseAdapter() {
            private List<String> items = new ArrayList<String>() {{
                add("配偶");
                add("父母");
                add("子女");
                add("同学");
                add("同事");
                add("其他");
            }};

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int i) {
                return items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spinner_item, viewGroup, false);
                TextView tv = (TextView) view;
                tv.setText(items.get(i));
                return view;
            }
        });

        // Runs after the form is built. onEmpty shows a "service not available" toast and closes
        // the screen. onError only shows its message, leaving the form usable.
        queryActiveServer("110", null, new RequestCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onEmpty(String message) {
                ToastHelper.showToast(getApplicationContext(), "暂时不提供此服务");
                finish();
            }

            @Override
            public void onError(String message) {
                ToastHelper.showToast(getApplicationContext(), message);
            }
        });
    }
}
