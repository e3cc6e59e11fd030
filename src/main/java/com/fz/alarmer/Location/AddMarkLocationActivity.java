/*
 * Lets the user find shared location tags by a phone number and a password, then link a chosen tag
 * to the current user. The number is typed, taken from a picked contact or returned by
 * CommunicationRecordsActivity, and each of these routes ends in searchTags. searchTags posts to
 * findShareSpotSettings.action and fills TagAdapter through replaceTags. Tapping a row's add
 * button goes through onRoomClick to saveSpotRelation, which posts to saveShareSpotRelated.action
 * and finishes with RESULT_OK on success. The password field is read again at save time, so
 * editing it between search and save sends the new value.
 */
package com.fz.alarmer.Location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.CommunicationRecordsActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.TagModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.util.ContactNameResolver;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.fz.util.PhoneInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加共享标记
 */
public class AddMarkLocationActivity extends BaseAppCompatActivity implements RoomClickListener, View.OnClickListener {
    /**
     * Both buttons check and request this whole pair, so picking a contact also needs call log
     * access and the reverse.
     */
    public  static  final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG};
    private TextView searchButton;
    private EditText phoneInput;
    private TextView pickContactButton;
    private TextView callRecordsButton;
    /**
     * Working list filled by the current search; TagAdapter keeps its own copy, handed over
     * through replaceTags.
     */
    private ArrayList<TagModel> tags;
    private EditText passwordInput;
    private TagAdapter tagAdapter;
    private ListView listView;

    /**
     * Page counter for searchTags; each search resets it to 1 and sends only the first page of
     * pageSize rows.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 433 is the request code used for CommunicationRecordsActivity, which returns the chosen
        // number in the phone extra; the search starts at once with it.
        if (requestCode == 433){
            if (resultCode == RESULT_OK) {

               String phone= data.getStringExtra("phone");
                phoneInput.setText(phone);
                searchTags();
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Uri contactUri = data.getData();
                // The 1001 pick returns a contact URI. The second element of the array
                // PhoneInfo.getContactInfo gives for it is put in the phone field and searched,
                // and a null array leaves the field as it was.
                String[] contact = PhoneInfo.getContactInfo(this.getApplicationContext(), contactUri);
                if (contact != null) {
                    String name = contact[1];
                    phoneInput.setText("" + name);
                    searchTags();

                }
            }
        }
        // The superclass sees every result after the local handling, including codes this activity
        // ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            searchTags();


        } else if (v == pickContactButton) {

            // When either permission is missing, this click only asks for them with request code
            // 101 and does not open the picker.
            if (!hasPermissions(this, PERMISSIONS)) {
                requestPermissions(this, "请求读取通讯录权限", 101, PERMISSIONS);
            }else {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(pickIntent, 1001);
            }
        } else if (v == callRecordsButton) {
            // Same check as the contact picker, with request code 102 and the call records screen
            // in place of the picker.
            if (!hasPermissions(this, PERMISSIONS)) {
                requestPermissions(this, "请求读取通话记录权限", 102, PERMISSIONS);
            }else {
                Intent intent = new Intent(this, CommunicationRecordsActivity.class);
                startActivityForResult(intent, 433);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mark_location);
        getSupportActionBar().setTitle("添加共享位置");
        searchButton = findViewById(R.id.search);
        phoneInput = findViewById(R.id.phone);
        pickContactButton = findViewById(R.id.btn_add_mobile);
        callRecordsButton = findViewById(R.id.tv_get_calls);
        passwordInput = findViewById(R.id.txt_password);

        // 虚拟键盘的搜索按钮时响应
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled: it hides the soft keyboard, runs
                // the search and returns true to consume the event. Any other action returns false
                // so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchTags();
                    return true;
                }


                return false;
            }
        });

        searchButton.setOnClickListener(this);
        pickContactButton.setOnClickListener(this);
        callRecordsButton.setOnClickListener(this);

        tags = new ArrayList<>();
        listView = findViewById(R.id.list);



        tagAdapter = new TagAdapter();
        listView.setAdapter(tagAdapter);

    }



    private void searchTags() {
        // An empty field shows a toast and sends nothing, leaving the current rows untouched.
        if (phoneInput.getText().toString().isEmpty()) {

            ToastHelper.showToast(currentContext, "输入手机号码");
            return;
        }

        String phone = phoneInput.getText().toString();
        if (phone != null) {
            // 获取数据
            pageNo = 1;
            // Clearing here makes rows from the new response replace the old ones rather than add
            // to them.
            tags.clear();
            HashMap<String, String> params = new HashMap<String, String>();


            params.put("mobileNo", phone);
            // The password is trimmed, so leading or trailing spaces are not sent.
            params.put("password", passwordInput.getText().toString().trim());
            // Post-increment sends the reset value: pageNo is 1, "1" is sent and pageNo becomes 2
            // afterwards.
            params.put("pageNo", "" + (pageNo++));
            params.put("pageSize", "" + pageSize);

            String url = ApiUrls.buildApiUrl("findShareSpotSettings.action");
            GsonRequest<ResponseModel> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    ResponseModel.class,
                    params,
                    new Response.Listener<ResponseModel>() {

                        @Override
                        public void onResponse(ResponseModel response) {
                            try {
                                // Code 0 marks success; any other code shows the server's message.
                                if (response.getCode() == 0) {

                                    List responseData = (List) response.getData();
                                    // An empty or missing list shows a message and returns, but
                                    // the finally block still runs, so the rows on screen are
                                    // cleared.
                                    if (responseData == null || responseData.size() == 0) {
                                        CommonUtils.showMessage(AddMarkLocationActivity.this.getApplicationContext(), "没有找到需要的数据！");
                                        return;
                                    }
                                    // data arrives untyped, so each element is turned back into
                                    // JSON and parsed as a TagModel.
                                    for (int i = 0; i < responseData.size(); i++) {
                                        String jsonString = new Gson().toJson(responseData.get(i));
                                        TagModel tag = new Gson().fromJson(jsonString, TagModel.class);
                                        // When ContactNameResolver returns a non-empty value for
                                        // the owner's number, that value replaces the owner mobile
                                        // shown in the row; otherwise the number stays.
                                        String contactMobile = ContactNameResolver.getContactName(getApplicationContext(), tag.getOwnerMobile());
                                        if (!CommonUtils.isEmpty(contactMobile))
                                            tag.setOwnerMobile(contactMobile);

                                        tags.add(tag);
                                    }
                                } else {
                                    ToastHelper.showToast(currentContext, response.getMessage());

                                }
                            } finally {
                                // Runs after success, an empty result, a non-zero code or an
                                // exception thrown above, so after any response the display
                                // matches the working list. A network error goes to the error
                                // listener instead and leaves the old rows.
                                tagAdapter.replaceTags(tags);
                                tagAdapter.notifyDataSetChanged();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommonUtils.showVolleyError(currentContext, error);
                        }
                    });

            GsonRequest.addToRequestQueue(request);
        } else {
            tagAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRoomClick(int position) {

        // Position indexes the adapter's rows, which stay as shown while a new search is pending.
        TagModel tag = tagAdapter.getItem(position);
        // The tag's id is linked to the owner id of the stored Userinfo, not to the number that
        // was searched.
        saveSpotRelation(Userinfo.getInstance(getApplicationContext()).getOwnerId(),tag.getId() );
    }

    /**
     * Posts the link between relatedId and spotId together with the current password field. Code 0
     * shows a toast, sets RESULT_OK and closes this screen. Another code shows the server message
     * and the screen stays open for another try.
     */
    private void saveSpotRelation(String relatedId,  String spotId) {

        // 获取数据
        HashMap<String, String> params = new HashMap<String, String>();


        params.put("relatedId", relatedId);
        params.put("spotId", spotId);
        params.put("password", passwordInput.getText().toString().trim());

        String url = ApiUrls.buildApiUrl("saveShareSpotRelated.action");
        GsonRequest<ResponseModel> request = new GsonRequest<ResponseModel>(
                Request.Method.POST,
                url,
                ResponseModel.class,
               params,
                new Response.Listener<ResponseModel>() {

                    @Override
                    public void onResponse(ResponseModel response) {
                        if(response.getCode()==0){
                            ToastHelper.showToast(currentContext, "添加成功");
                            // The result intent carries no extras, so callers learn only that an
                            // addition succeeded.
                            Intent intent = new Intent(AddMarkLocationActivity.this, AddMarkLocationActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else{
                            ToastHelper.showToast(currentContext, response.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.showVolleyError(currentContext, error);
                    }
                });

        GsonRequest.addToRequestQueue(request);
    }


    /**
     * The other two RoomClickListener callbacks have empty bodies here.
     */
    @Override
    public void onRoomOpen(int position, Object data) {

    }

    @Override
    public void onRoomOpenAt(int position, Object data, int status) {

    }
    /**
     * Caches one row's views, stored on the row with setTag so recycled rows skip the lookups.
     */
    class TagViewHolder {
        public TextView addressView;
        public TextView ownerMobileView;
        public TextView nameView;
        public TextView addButton;


        public TagViewHolder(View view) {
            addressView= view.findViewById(R.id.address);
            ownerMobileView= view.findViewById(R.id.ownerMobile);
            nameView= view.findViewById(R.id.name);
            addButton= view.findViewById(R.id.add);

        }
    }
    private class TagAdapter extends BaseAdapter {
        /**
         * replaceTags copies the items in, so clearing the activity's list later does not empty
         * the rows on screen.
         */
        private List<TagModel> tags = new ArrayList<>();
        private LayoutInflater inflater;


        public TagAdapter() {
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public void replaceTags(List<TagModel> newTags) {
            tags.clear();
            tags.addAll(newTags);

        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public TagModel getItem(int position) {

            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TagModel tag = getItem(position);
             TagViewHolder holder = null;
            // A null convertView means there is no row to recycle: a new row is inflated without a
            // parent and its holder attached. Otherwise the holder comes back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tag_item, null);
                holder = new AddMarkLocationActivity.TagViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AddMarkLocationActivity.TagViewHolder) convertView.getTag();
            }

            if (tag != null) {

                holder.nameView.setText(tag.getName());
                holder.ownerMobileView.setText(tag.getOwnerMobile());
                holder.addressView.setText(tag.getAddress());

                // The listener is set again on every bind so a recycled row reports its current
                // position. Only the add button, not the whole row, starts the save.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onRoomClick(position);
                    }
                });
            }
            return convertView;
        }
    }
}
