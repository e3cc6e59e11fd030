/*
 * Shows a report form where the user enters a target, a description, an anonymous or real-name
 * choice and optional attachments, and sends it to the server. Submission starts in submitReport,
 * which checks the fields. When no chat room with an id exists yet, createAlarm runs first, then
 * uploadFilesThenSubmit, which posts each local attachment as a SendMsgInfo over EventBus and
 * waits for FileInfo events before saveForm posts the form. The shared list files holds local File
 * entries and uploaded FileInfo entries, while the static pendingFiles, counters and pendingParams
 * track the upload in progress. The submitting and cancelling flags stop repeated submits and
 * repeated cancel confirmations.
 */
package com.fz.alarmer.ChatUI.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.fz.PrefsHelper;
import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.enity.AreaInfo;
import com.fz.alarmer.ChatUI.enity.CancelMsgInfo;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.SendMsgInfo;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.FileInfo;
import com.fz.alarmer.Model.GsmLocation;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.OrgInfo;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.alarmer.util.UriPathResolver;
import com.fz.alarmer.service.BdLocationService;
import com.fz.alarmer.service.WebsocketService;
import com.fz.db.ChatRoomDao;
import com.fz.util.CommonUtils;
import com.fz.util.DialogUtil;
import com.fz.util.PhoneInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with EventBus from onCreate to onDestroy, and both subscriber methods run on
 * the main thread. The form views stay null until the server check in onCreate succeeds and calls
 * bindViews, which is why submitReport tests objectEdit before anything else.
 */
public class ReportActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private EditText objectEdit;
    private EditText noteEdit;
    private RadioButton anonymousRadio;
    private RadioButton realNameRadio;
    private LinearLayout realNameLayout;
    private EditText nameEdit;
    private EditText idCardEdit;// 身份证
    private EditText phoneEdit;
    private EditText addressEdit;
    private TextView attachView;
    private LinearLayout attachLayout;
    private ListView fileListView;

    private Button submitButton;
    private String formId;
    /**
     * Id of the last saved form record, filled in by loadExistingForm. submitReport sends it back
     * as "id" only when a chat room came with the intent.
     */
    private String formRecordId;
    private String typeId;
    String className;
    private FileAdapter fileAdapter;
    /**
     * Attachments shown in the list. File entries are local and still to be uploaded; FileInfo
     * entries are already on the server. FileAdapter holds this same list object, so the adapter
     * must be rebuilt whenever this field gets a new list.
     */
    private List<Object> files;
    private ChatRoom chatRoom;
    private Userinfo userInfo;
    private Gson gson;
    /**
     * True when the intent carried chat room JSON; only then does loadExistingForm ask the server
     * for a saved form.
     */
    private boolean hasChatRoom;

    /**
     * Read from preferences in onCreate. It picks the test or normal alarm category in createAlarm
     * and on a newly built chat room.
     */
    boolean testMode = false;
    /**
     * Upload messages posted in the current submission. A confirmed cancel posts a CancelMsgInfo
     * for each one and then empties the list.
     */
    List<MessageInfo> pendingMessages = new ArrayList<MessageInfo>();
    boolean submitting = false;
    /**
     * Set while the cancel confirmation is open, so further back events on the progress dialog do
     * not open another one.
     */
    boolean cancelling = false;

    OrgInfo orgInfo;
    /**
     * 等待上传的附件，以文件名为键。
     */
    private static Map<String, File> pendingFiles = new HashMap<String, File>();
    /**
     * Static, so these counters and pendingParams are shared by every instance of this activity.
     * totalFileCount counts the local files of the current submission, and uploadedCount counts
     * the FileInfo results received so far; both feed the overall progress.
     */
    private static int totalFileCount = 0;
    private static int uploadedCount = 0;
    /**
     * Form parameters held back until the last pending upload finishes, when the FileInfo
     * subscriber passes them to saveForm.
     */
    private static Map<String, String> pendingParams;

    /**
     * Assigned only by the progress dialog's initializer when the submission has files, so the
     * progress subscriber checks fileProgressBar for null first.
     */
    private ProgressBar overallProgressBar;
    private ProgressBar fileProgressBar;
    TextView overallPercentView, filePercentView;

    /**
     * Built once by uploadFilesThenSubmit and then reused. saveForm and a confirmed cancel set it
     * back to null, so the next upload builds it again.
     */
    private Dialog progressDialog;


    /**
     * Handles the result of one attachment upload. pendingFiles uses file names as keys, so an
     * event counts only when its getChattingId equals one of the names uploadFilesThenSubmit
     * stored there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(final FileInfo fileInfo) {
        // Only an upload this submission still awaits counts; a cancel clears pendingFiles.
        if (files != null && !files.isEmpty() && pendingFiles.containsKey(fileInfo.getChattingId())) {
            uploadedCount++;
            // remove old file object
            File localFile = pendingFiles.get(fileInfo.getChattingId());
            // The local File is swapped for the returned FileInfo because saveForm puts only
            // FileInfo web URLs into the "files" parameter.
            files.remove(localFile);
            // add FileInfo object
            files.add(fileInfo);
            pendingFiles.remove(fileInfo.getChattingId());
            // all uploaded: save the form, otherwise reset the file bar
            if (pendingFiles.isEmpty()) {
                // pendingParams is the map from the latest uploadFilesThenSubmit call. Oversize
                // files were already taken out of pendingFiles there, so they never hold this step
                // back.
                saveForm(pendingParams);
            } else {
                fileProgressBar.setProgress(0);
            }
        }
    }

    /**
     * Runs on the main looper of the thread that created the activity. onActivityResult and
     * loadExistingForm send message 0 to redraw the attachment list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A fresh adapter is needed because loadExistingForm may have replaced files
                    // with a new list that the old adapter does not reference.
                    fileAdapter = new FileAdapter(getApplicationContext(), files);
                    fileListView.setAdapter(fileAdapter);
                    // Sizes the list to its full content height, so every attachment row shows
                    // without the list scrolling by itself.
                    fitListViewHeight(fileListView);
                    attachLayout.setVisibility(View.VISIBLE);
                    break;
                // Shows msg.obj as text, or a fixed upload-failure text when no object is
                // attached.
                case 1001:
                    Object r = msg.obj;
                    if (r != null) {
                        CommonUtils.showToast(getApplicationContext(), r.toString());
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "上传文件失败");
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; it does nothing
            // here because it is not overridden.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 1001 is the request code onClick passes when it opens the file chooser.
        if (requestCode == 1001) {// 返回文件

            if (RESULT_OK == resultCode && data != null) {
                try {
                    // A multi-select picker returns its picks in ClipData, while a single pick
                    // arrives only as the data URI, so both forms are read.
                    ClipData clipData = data.getClipData();
                    List<File> fileList = new ArrayList<File>();
                    String path;

                    if (clipData == null) {
                        Uri uri = data.getData();
                        path = UriPathResolver.getPathFromUri(
                                getApplicationContext(), uri);
                        // URIs that UriPathResolver cannot turn into a path are skipped.
                        if (!CommonUtils.isEmpty(path))
                            fileList.add(new File(path));

                    } else {
                        int size = clipData.getItemCount();

                        for (int i = 0; i < size; i++) {

                            Uri uri = clipData.getItemAt(i).getUri();
                            path = UriPathResolver.getPathFromUri(
                                    getApplicationContext(), uri);
                            if (!CommonUtils.isEmpty(path))
                                fileList.add(new File(path));
                        }
                    }

                    // Skips a pick whose absolute path matches a File already listed; FileInfo
                    // entries from a saved form are not compared. Picking /sdcard/a.pdf twice
                    // keeps a single entry.
                    for (File file : fileList) {
                        boolean alreadyListed = false;
                        for (Object f : files) {
                            if (f instanceof File) {
                                File listedFile = (File) f;
                                if (listedFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                                    alreadyListed = true;
                                    break;
                                }

                            }
                        }
                        if (!alreadyListed)
                            files.add(file);
                    }


                    // Redraws the list through the handler with message 0, which also makes the
                    // attachment area visible.
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    // Failures are only logged, and the list is not redrawn in that case.
                    e.printStackTrace();
                    Log.d("ReportActivity", e.getMessage());
                }
            } else {
                Log.d("ReportActivity", "失败");
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both radio buttons go through selectRadio, which keeps exactly one checked and shows or
        // hides the real-name fields.
        if (anonymousRadio == v || realNameRadio == v) {
            selectRadio(v);
        } else if (attachView == v) {
            // Any MIME type may be picked. CATEGORY_OPENABLE limits the picker to content that can
            // be opened as a stream.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // 调用系统的文件管理器
            startActivityForResult(
                    Intent.createChooser(intent, "可选择doc、ppt、xls、txt等文件"),
                    1001);

        } else if (submitButton == v) {
            submitReport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_form_item_view);
        // Pairs with the unregister in onDestroy. Both subscriber methods need this registration
        // to receive upload results and progress.
        EventBus.getDefault().register(this);
        gson = new GsonBuilder()
                .setDateFormat(CommonUtils.DATE_FORMAT).create();
        // typeId, formId and className come from the launching intent. formId and className are
        // only copied onto a chat room that createAlarm builds.
        typeId = getIntent().getStringExtra("typeId");
        this.formId = getIntent().getStringExtra("formId");
        this.className = getIntent().getStringExtra("className");
        String chatRoomJson = getIntent().getStringExtra("chatRoom");
        // An empty or absent chat room extra means a new report, which submitReport turns into a
        // new alarm first.
        if (CommonUtils.isEmpty(chatRoomJson)) {
            hasChatRoom = false;
        } else {
            chatRoom = gson.fromJson(chatRoomJson, ChatRoom.class);
            hasChatRoom = true;
        }

        /**
         * 初始化
         */
        LayoutInflater inflater = LayoutInflater.from(this);
        userInfo = Userinfo.getInstance(getApplicationContext());

        PrefsHelper prefsHelper = new PrefsHelper(getApplicationContext());
        // Defaults to false when the preference has never been set.
        testMode = prefsHelper.getBoolean("keyAlarmTestMode", false);


        // Both JSON extras are parsed with the Gson built above, which uses the shared date
        // format. An absent extra gives null for the parsed object.
        final String areaInfoJson = getIntent().getStringExtra("areaInfoJson");
        final String orgInfoJson = getIntent().getStringExtra("orgInfoJson");

        // orgInfo is used when an alarm is created, for the org the request asks for.
        orgInfo = gson.fromJson(orgInfoJson, OrgInfo.class);

        final AreaInfo areaInfo = gson.fromJson(areaInfoJson, AreaInfo.class);


        // Only a successful callback binds the views and fills the form. On error a toast is shown
        // and the form stays unbound; the empty case does nothing.
        queryActiveServer(typeId, areaInfo, new RequestCallback() {
            @Override
            public void onError(String msg) {
                ToastHelper.showToast(getApplicationContext(), msg);
            }

            @Override
            public void onEmpty(String msg) {

            }

            @Override
            public void onSuccess() {
                bindViews();
                loadExistingForm();
            }
        });


        getSupportActionBar().setTitle("举报表");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu bar items
        getMenuInflater().inflate(R.menu.menu_test_form, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any sticky event equal to this activity and unregisters it, so neither
        // subscriber runs after the activity is gone.
        EventBus.getDefault().removeStickyEvent(ReportActivity.this);
        EventBus.getDefault().unregister(ReportActivity.this);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and replaced by the discard confirmation, so leaving this way
        // always asks first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听后退
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up button asks for the same confirmation as the back key. The submit
            // menu item shares submitReport with the button.
            case android.R.id.home:
                showExitDialog();
                return true;
            case R.id.action_submit:
                submitReport();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交表单
     */
    private void submitReport() {
        // Guards against a double submit from the button and the menu. Every early return and
        // every request outcome must reset this flag, or the form can no longer be submitted.
        // The views are bound only once the server check succeeded.
        if (submitting || objectEdit == null) return;
        submitting = true;
        final Map<String, String> map = new HashMap<String, String>();

        // Sending the id ties this save to the record loaded by loadExistingForm; a new report
        // sends no id.
        if (hasChatRoom && !CommonUtils.isEmpty(formRecordId))
            map.put("id", formRecordId);

        if (userInfo == null) {
            userInfo = Userinfo.getInstance(getApplicationContext());
        }

        String objectStr = objectEdit.getText().toString();
        String noteStr = noteEdit.getText().toString();

        if (CommonUtils.isEmpty(objectStr)) {
            ToastHelper.showToast(getApplicationContext(), "举报对象不能为空");
            submitting = false;
            return;
        }
        // str2 carries the report target, noteInfo the description, and str1 the anonymous or
        // real-name label.
        map.put("str2", objectStr);

        if (CommonUtils.isEmpty(noteStr)) {
            ToastHelper.showToast(getApplicationContext(), "举报内容不能为空");
            submitting = false;
            return;
        }

        map.put("noteInfo", noteStr);

        if (realNameRadio.isChecked()) {
            map.put("str1", "实名");
            String name = nameEdit.getText().toString();
            String idCard = idCardEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String address = addressEdit.getText().toString();

            // Checks run in order and stop at the first failure: all three fields required, then
            // at least 2 characters of trimmed name, 18 of ID card, and 11 of phone. With name
            // "Li", a 17-character ID and a 10-digit phone, only the ID card toast appears.
            if (CommonUtils.isAnyEmpty(new Object[]{name, idCard, phone})) {
                CommonUtils.showToast(getApplicationContext(), "举报人、身份证、手机号码必填");
                submitting = false;
                return;
            } else if (CommonUtils.trimToEmpty(name).length() < 2) {
                CommonUtils.showToast(getApplicationContext(), "姓名不能少于2个字");
                submitting = false;
                return;
            } else if (CommonUtils.trimToEmpty(idCard).length() != 18) {
                CommonUtils.showToast(getApplicationContext(), "身份证号码必须是18位");
                submitting = false;
                return;
            } else if (CommonUtils.trimToEmpty(phone).length() != 11) {
                CommonUtils.showToast(getApplicationContext(), "手机号码必须是11位");
                submitting = false;
                return;
            }
            // The untrimmed values are sent, although the lengths were checked after trimming. The
            // address is optional and left out when empty.
            map.put("name", name);
            map.put("idCardNo", idCard);
            map.put("phone", phone);
            if (!CommonUtils.isEmpty(address))
                map.put("address", address);
        }
        // When neither radio is checked, str1 is not set at all.
        if (anonymousRadio.isChecked())
            map.put("str1", "匿名");

        // With no chat room yet, or only the empty one a failed createAlarm left, an alarm is
        // created first, and its success path calls uploadFilesThenSubmit. Otherwise files are
        // uploaded and the form saved directly.
        if (chatRoom == null || chatRoom.getChatId() == null) {// 创建警情
            createAlarm(true, map);
        } else {
            uploadFilesThenSubmit(map);
        }

    }

    /**
     * Fills the real-name fields from the stored user profile. For an existing chat room it then
     * asks the server for the latest form saved under this owner, alarm and type, and overwrites
     * the fields with it.
     */
    private void loadExistingForm() {
        if (userInfo == null) {
            userInfo = Userinfo.getInstance(getApplicationContext());
        }
        if (userInfo != null) {
            if (!CommonUtils.isEmpty(userInfo.getName())) {
                nameEdit.setText(userInfo.getName());
            }

            if (!CommonUtils.isEmpty(userInfo.getMobileNo())) {
                phoneEdit.setText(userInfo.getMobileNo());
            }

            if (!CommonUtils.isEmpty(userInfo.getIdCard())) {
                idCardEdit.setText(userInfo.getIdCard());
            }

            if (!CommonUtils.isEmpty(userInfo.getAddress())) {
                addressEdit.setText(userInfo.getAddress());
            }
        }

        // With no chat room there is no saved form to look up, so only the profile values are
        // used.
        if (!hasChatRoom) return;

        if (userInfo == null) {
            userInfo = Userinfo.getInstance(getApplicationContext());
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("ownerId", userInfo.getOwnerId());
        map.put("alarmId", chatRoom.getChatId());
        map.put("typeId", typeId);

        GsonRequest<ResponseModel> lastFormRequest = new GsonRequest<ResponseModel>(
                Method.POST, server.getUrl("queryLastestMobileForm.action"),
                ResponseModel.class, map,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        if (response.getCode() == 0) {
                            if (!CommonUtils.isEmpty(response.getData())) {
                                // Turns the response data back into JSON text and parses it with
                                // fastjson, so fields can be read by key whatever type Gson gave
                                // the data.
                                JSONObject jsonObject = JSON.parseObject(JSON
                                        .toJSONString(response.getData()));
                                // Kept so the next submitReport updates this record through the
                                // "id" parameter.
                                formRecordId = CommonUtils.getString(jsonObject, "id");
                                String obj = CommonUtils.getString(jsonObject, "str2");
                                if (!CommonUtils.isEmpty(obj)) {
                                    objectEdit.setText(obj);
                                }

                                String note = CommonUtils
                                        .getString(jsonObject, "noteInfo");
                                if (!CommonUtils.isEmpty(note)) {
                                    noteEdit.setText(note);
                                }

                                String realStr = CommonUtils.getString(jsonObject,
                                        "str1");
                                if (!CommonUtils.isEmpty(realStr)) {
                                    // Any str1 other than the anonymous label counts as real-name,
                                    // which shows the real-name fields and fills them from the
                                    // record.
                                    if ("匿名".equals(realStr)) {
                                        selectRadio(anonymousRadio);
                                    } else {
                                        selectRadio(realNameRadio);
                                        String name = CommonUtils.getString(jsonObject,
                                                "name");
                                        if (!CommonUtils.isEmpty(name)) {
                                            nameEdit.setText(name);
                                        }

                                        String idCardNo = CommonUtils.getString(
                                                jsonObject, "idCardNo");
                                        if (!CommonUtils.isEmpty(idCardNo)) {
                                            idCardEdit.setText(idCardNo);
                                        }

                                        String phone = CommonUtils.getString(jsonObject,
                                                "phone");
                                        if (!CommonUtils.isEmpty(phone)) {
                                            phoneEdit.setText(phone);
                                        }

                                        String address = CommonUtils.getString(
                                                jsonObject, "address");
                                        if (!CommonUtils.isEmpty(address)) {
                                            addressEdit.setText(address);
                                        }
                                    }
                                }

                                // The "files" field only signals that attachments exist; the
                                // entries themselves come from "fileInfos".
                                String files = CommonUtils.getString(jsonObject,
                                        "files");
                                if (!CommonUtils.isEmpty(files)) {
                                    String fileInfosJson = CommonUtils.getString(
                                            jsonObject, "fileInfos");

                                    Type listType = new TypeToken<List<FileInfo>>() {
                                    }.getType();

                                    // Replaces the list with uploaded FileInfo entries. The
                                    // adapter shows these without a delete button, and
                                    // uploadFilesThenSubmit does not upload them again.
                                    ReportActivity.this.files = gson
                                            .fromJson(fileInfosJson, listType);

                                    // Message 0 rebuilds the adapter on the new list and shows the
                                    // attachment area.
                                    Message msg = new Message();
                                    msg.what = 0;
                                    handler.sendMessage(msg);

                                }

                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showVolleyError(getApplicationContext(), error);
            }
        });

        GsonRequest.addToRequestQueue(lastFormRequest);

    }

    /**
     * Runs only after the server check succeeds; until then the view fields are null and
     * submitReport returns at once.
     */
    private void bindViews() {
        objectEdit = findViewById(R.id.form_object);
        noteEdit = findViewById(R.id.description);
        anonymousRadio = findViewById(R.id.anonymous);
        realNameRadio = findViewById(R.id.real_name);
        realNameLayout = findViewById(R.id.real_name_layout);
        nameEdit = findViewById(R.id.name);
        idCardEdit = findViewById(R.id.idcard);
        phoneEdit = findViewById(R.id.phone);
        addressEdit = findViewById(R.id.address);
        attachView = findViewById(R.id.attach_file);

        attachLayout = findViewById(R.id.attach_file_layout);
        fileListView = findViewById(R.id.file_list_view);

        submitButton = findViewById(R.id.btn);
        anonymousRadio.setOnClickListener(this);
        realNameRadio.setOnClickListener(this);

        attachView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Starts the attachment list empty. The adapter keeps this same list object, so changes
        // made through files show up after a notify or a redraw.
        files = new ArrayList<Object>();
        fileAdapter = new FileAdapter(getApplicationContext(), files);
        fileListView.setAdapter(fileAdapter);
    }

    /**
     * 页面返回回调
     */
    private void showExitDialog() {
        // Errors while building or showing the dialog are printed and otherwise ignored, so the
        // activity stays open.
        try {
            new AlertDialog.Builder(this)
                    .setMessage("确认放弃本次填写？")
                    .setCancelable(false)
                    .setPositiveButton("确认放弃",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i) {
                                    CommonUtils.dismissDialog(dialogInterface,
                                            ReportActivity.this);
                                    finish();
                                }
                            })
                    .setNegativeButton("继续填写",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i) {
                                    CommonUtils.dismissDialog(dialogInterface,
                                            ReportActivity.this);
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog and posts one SendMsgInfo for each local attachment within 10 MB,
     * then waits for FileInfo results. When nothing needs uploading it saves the form at once.
     * chatRoom must already have a chat id, since each message is tagged with it.
     */
    private void uploadFilesThenSubmit(Map<String, String> map) {
        // The counter is static, so it is reset for each submission before any progress is
        // reported.
        uploadedCount = 0;

        List<File> localFiles = new ArrayList<File>();
        if (files.size() > 0) {// 先上传文件，再保存表单属性
            // Only File entries are uploaded; FileInfo entries from a saved form are already on
            // the server.
            for (Object file : files) {
                if (file instanceof File) {
                    localFiles.add((File) file);
                }
            }

        }

        // Set before the dialog is built, because its initializer reads this count to decide
        // whether the progress bars show.
        totalFileCount = localFiles.size();
        if (progressDialog == null) {
            progressDialog = DialogUtil.createProgressDialog(this, "正在上报...", new DialogUtil.DialogViewInitializer() {
                @Override
                public void initView(View view) {
                    ProgressBar overallProgressBar = view.findViewById(R.id.overall_progressbar);
                    ProgressBar fileProgressBar = view.findViewById(R.id.progressbar);
                    TextView overallPercent = view.findViewById(R.id.overall_percent);
                    TextView filePercent = view.findViewById(R.id.percent);

                    // With files, the bars are kept for the progress subscriber; without files
                    // they are hidden and the dialog shows only its message.
                    if (totalFileCount > 0) {
                        // keep references for progress updates
                        ReportActivity.this.overallProgressBar = overallProgressBar;
                        ReportActivity.this.fileProgressBar = fileProgressBar;
                        overallPercentView = overallPercent;
                        filePercentView = filePercent;
                    } else {
                        overallProgressBar.setVisibility(View.GONE);
                        fileProgressBar.setVisibility(View.GONE);
                        overallPercent.setVisibility(View.GONE);
                        filePercent.setVisibility(View.GONE);
                    }
                }
            });

            // Listens for the back key on the progress dialog so the user can cancel the whole
            // report.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // onKey can be called more than once for one press, and this flag lets
                        // only the first call open a confirmation.
                        if (cancelling) return false;
                        cancelling = true;

                        if (progressDialog != null && progressDialog.isShowing()) {
                            new AlertDialog.Builder(ReportActivity.this)
                                    .setMessage("确认取消当前上报吗？")
                                    .setCancelable(false)
                                    .setPositiveButton("是",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Cancel order: close both dialogs, allow a new
                                                    // submit, cancel each posted upload, forget pending
                                                    // uploads so late FileInfo events are ignored, then
                                                    // ask WebsocketService to reconnect.
                                                    CommonUtils.dismissDialog(dialog, ReportActivity.this);
                                                    CommonUtils.dismissDialog(progressDialog, ReportActivity.this);
                                                    progressDialog = null;
                                                    submitting = false;
                                                    for (MessageInfo msg : pendingMessages) {
                                                        CancelMsgInfo cancelMsgInfo = new CancelMsgInfo();
                                                        cancelMsgInfo.setMsg(msg);
                                                        EventBus.getDefault().post(cancelMsgInfo);
                                                    }
                                                    pendingMessages.clear();
                                                    pendingFiles.clear();
                                                    cancelling = false;
                                                    Intent intent = new Intent(ReportActivity.this, WebsocketService.class);
                                                    intent.putExtra("operation", "reconnect");
                                                    startService(intent);
                                                }
                                            })
                                    .setNegativeButton("否",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    CommonUtils.dismissDialog(dialog, ReportActivity.this);
                                                    cancelling = false;
                                                }
                                            }).show();

                            // Returning false here, and when a confirmation is already open,
                            // passes the back event on to the dialog's default handling.
                            return false;
                        }
                    }
                    // Every other key is consumed by returning true, and so is a back press while
                    // the dialog is not showing.
                    return true;
                }
            });
        }
        // Resets bars from an earlier submission to zero before the dialog is shown again.
        if (overallProgressBar != null) {
            overallProgressBar.setProgress(0);
        }
        if (fileProgressBar != null) {
            fileProgressBar.setProgress(0);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (localFiles.size() > 0) {// 先上传文件，再保存表单属性
            // Stored statically so the FileInfo subscriber can finish the save once every upload
            // is in.
            pendingParams = map;
            boolean posted = false;
            for (File file : localFiles) {
                SendMsgInfo sendMsgInfo = new SendMsgInfo();
                MessageInfo messageInfo = new MessageInfo();
                // A random UUID gives each upload message its own id.
                messageInfo.setMsgId(UUID.randomUUID().toString());
                messageInfo.setChatId(chatRoom.getChatId());
                messageInfo.setFilepath(file.getAbsolutePath());

                // The MIME type looked up from the file name picks the message type: image, video
                // or audio when the type contains that word, otherwise plain file.
                String type = CommonUtils.getMimeType(file.getName()).toLowerCase();

                if (type.contains("image"))
                    messageInfo.setMsgType(MessageInfo.MsgTypeImage);
                else if (type.contains("video")) {
                    messageInfo.setMsgType(MessageInfo.MsgTypeVideo);
                } else if (type.contains("audio")) {
                    messageInfo.setMsgType(MessageInfo.MsgTypeVoice);
                } else {
                    messageInfo.setMsgType(MessageInfo.MsgTypeFile);
                }
                String fileName = file.getName();

                // Keyed by file name, so two picks with the same name in different folders share
                // one entry, and the later one replaces the earlier.
                pendingFiles.put(fileName, file);

                Map<String, Object> info = new HashMap<String, Object>();
                info.put("msgType", "attachMent");
                info.put("fileInfo", fileName);
                messageInfo.setFileMap(info);
                sendMsgInfo.setMsg(messageInfo);

                String message = null;
                // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. A file of exactly that size
                // still passes, because the test is strictly greater than.
                if (file.length() > 1024 * 1024 * 10) {
                    message = file.getName() + "的文件大小超限：" + DialogUtil.formatFileSize(10 * 1024 * 1024L) + ",将会被过滤，不上传。";

                }

                // Only files within the limit are queued and posted for upload. An oversize file
                // is dropped from pendingFiles and reported in a long toast.
                if (message == null) {
                    pendingMessages.add(messageInfo);
                    EventBus.getDefault().post(sendMsgInfo);
                    posted = true;
                } else {
                    // 超限文件不上传，不再等待它
                    pendingFiles.remove(fileName);
                    CommonUtils.showLongToast(getApplicationContext(), message);
                }
            }

            // 没有可上传的文件时直接保存表单属性
            if (!posted) {
                // When every file was over the limit, no FileInfo event will arrive, so the form
                // is saved here.
                saveForm(map);
            }

        } else {// 直接保存表单属性
            saveForm(map);
        }
    }


    /**
     * Updates the two progress bars from events named EvenName_UpdateProgress and ignores other
     * event names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(final MessageEvent event) {
        if ("EvenName_UpdateProgress".equals(event.getName())) {
            if (fileProgressBar != null) {
                MessageInfo msgInfo = (MessageInfo) event.getObj();
                if (msgInfo != null) {
                    fileProgressBar.setProgress(msgInfo.getProgress());

                    // 更新主进度条
                    int mainProgress = uploadedCount * 100 / totalFileCount
                            + msgInfo.getProgress() / totalFileCount;

                    // The overall value is the files already done plus the current file's share,
                    // in integer math. With 1 of 4 files uploaded and the current file at 50,
                    // 100/4 = 25 plus 50/4 = 12 gives 37.
                    overallProgressBar.setProgress(mainProgress);
                    overallPercentView.setText(mainProgress + "%");
                    filePercentView.setText(msgInfo.getProgress() + "%");

                }

            }
        }

    }

    /**
     * Creates the alarm on the server with location and cell data. It then reuses or stores a
     * local chat room for the returned id and continues with uploadFilesThenSubmit. Every failure
     * path resets submitting, and the only caller here passes true for newAlarm.
     */
    private void createAlarm(boolean newAlarm,
                             final Map<String, String> params) {

        // Uses the last fix kept by BdLocationService. Without one, coordinates and radius are
        // sent as 0 and the place fields as empty strings.
        BDLocation location = BdLocationService.lastLocation;
        double lat = 0;
        double lng = 0;
        double radius = 0;
        if (location != null) {
            lat = location.getLatitude();

            lng = location.getLongitude();

            radius = location.getRadius();
        }

        // An empty room replaces the current one before the request. On any failure its chat id
        // stays null, so the next submit creates an alarm again.
        chatRoom = new ChatRoom();

        Map map = new HashMap<String, Object>();

        GsmLocation gsmLocation = PhoneInfo.getGsmLocation(getApplication());

        map.put("typeId", typeId);
        map.put("orgId", orgInfo == null ? null : orgInfo.getId());
        map.put("ownerId", userInfo.getOwnerId());
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("cid", gsmLocation.getCid());
        map.put("lac", gsmLocation.getLac());
        map.put("radius", radius);
        // Only a GPS fix is labelled as satellite; any other fix, or no fix at all, is labelled as
        // network.
        if (location != null && location.getLocType() == BDLocation.TypeGpsLocation)
            map.put("locType", "卫星定位");
        else
            map.put("locType", "网络定位");
        map.put("mnc", gsmLocation.getMnc());
        map.put("city", location == null ? "" : location.getCity());
        map.put("province", location == null ? "" : location.getProvince());
        map.put("district", location == null ? "" : location.getDistrict());
        map.put("address", location == null ? "" : (location.getAddress() == null ? "" : location.getAddress().address));
        // In test mode the alarm category is marked as a test; otherwise it is normal.
        map.put("alarmCategory", testMode ? "测试" : "正常");
        if (newAlarm)
            map.put("newAlarm", "1");

        GsonRequest<ResponseModel> addFzAlarmRequest = new GsonRequest<ResponseModel>(
                Method.POST, server.getUrl("addFzAlarm.action"),
                ResponseModel.class, map, new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                if (response.getCode() == 0) {
                    try {
                        // Success needs code 0 and data that Gson parsed as a LinkedTreeMap
                        // holding an ownerId. The alarm's id then becomes the chat id.
                        if (response.getData() instanceof LinkedTreeMap) {
                            LinkedTreeMap data = (LinkedTreeMap) response.getData();
                            if (data.containsKey("ownerId")) {
                                String id = CommonUtils.getString(data, "id");
                                String no = CommonUtils.getString(data, "no");

                                ChatRoomDao chatRoomDao = new ChatRoomDao(
                                        getApplicationContext());
                                // A room already stored locally for this id is reused as it is.
                                chatRoom = chatRoomDao.queryByChatId(id);


                                // With no local room stored for this id, a room is built and
                                // inserted first. The upload and save go on either way.
                                if (chatRoom == null) {
                                    chatRoom = new ChatRoom();
                                    chatRoom.setChatId(id);
                                    chatRoom.setAlarmType(typeId);
                                    chatRoom.setAlarmCategory(testMode ? "测试" : "正常");
                                    chatRoom.setOrgId(CommonUtils.getString(data, "orgId"));
                                    chatRoom.setOrgName(CommonUtils.getString(data, "orgName"));
                                    chatRoom.setLastMsg("序号：" + no);
                                    chatRoom.setTestMode(testMode);
                                    chatRoom.setProvince(location == null ? "" : location.getProvince());
                                    chatRoom.setCity(location == null ? "" : location.getCity());
                                    chatRoom.setDistrict(location == null ? "" : location.getDistrict());
                                    chatRoom.setFormId(formId);
                                    chatRoom.setClassName(className);
                                    chatRoomDao.insert(chatRoom);
                                }
                                // The upload and form save continue in both cases, using the
                                // params from submitReport.
                                uploadFilesThenSubmit(params);
                            } else {
                                submitting = false;
                            }

                        } else {
                            submitting = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        submitting = false;
                    }
                } else if (response.getCode() == 1002) {
                    // For code 1002 the server's message is shown, and confirming it closes the
                    // activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
                    builder.setMessage(response.getMessage());
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });

                    builder.show();
                    submitting = false;
                } else {
                    // Any other code shows the server's message and leaves the form open for
                    // another try.
                    ToastHelper.showToast(getApplicationContext(), response.getMessage());
                    submitting = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showVolleyError(currentContext, error);
                submitting = false;
            }
        });
        GsonRequest.addToRequestQueue(addFzAlarmRequest);
    }

    /**
     * Lists attachments. Uploaded FileInfo rows show the original name with no delete button;
     * local File rows show the file name with a delete button.
     */
    private class FileAdapter extends BaseAdapter {
        private List<Object> files;
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a new row.
            View view = inflater.inflate(R.layout.test_form_attach_list_layout,
                    null);

            final Object item = files.get(position);
            TextView fileName = view.findViewById(R.id.file_name);
            TextView delButton = view.findViewById(R.id.del);
            fileName.setTextSize(14);
            if (item instanceof FileInfo) {
                fileName.setText(((FileInfo) item).getOriginalFileName());
                delButton.setVisibility(View.GONE);
            } else {

                delButton.setVisibility(View.VISIBLE);
                // Anything that is not a FileInfo is treated as a File; the activity only ever
                // puts those two types into the list.
                File file = (File) item;
                fileName.setText(file.getName());

                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the entry from the shared list, so the activity's files loses
                        // the attachment too and it will not be uploaded. The list height is not
                        // refitted here.
                        files.remove(item);
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

        /**
         * Keeps a reference to the caller's list rather than a copy.
         */
        private FileAdapter(Context c, List<Object> files) {
            this.files = files;
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

    }

    /**
     * Keeps the two radio buttons mutually exclusive by hand and shows the real-name fields only
     * for the real-name choice. Any other view is ignored.
     */
    private void selectRadio(View v) {
        if (anonymousRadio == v) {
            anonymousRadio.setChecked(true);
            realNameRadio.setChecked(false);
            realNameLayout.setVisibility(View.GONE);
        } else if (realNameRadio == v) {
            anonymousRadio.setChecked(false);
            realNameRadio.setChecked(true);
            realNameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds owner, type and alarm id to the map and posts it to saveMobileForm.action. chatRoom
     * must hold the alarm's chat id by this point.
     */
    private void saveForm(final Map<String, String> map) {

        map.put("ownerId", userInfo.getOwnerId());
        map.put("typeId", typeId);
        map.put("alarmId", chatRoom.getChatId());

        // Joins uploaded web URLs with a bar, so two FileInfo entries give "urlA|urlB". Local File
        // entries are skipped, and a list holding only File entries sends an empty string.
        if (files != null && !files.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < files.size(); i++) {
                Object f = files.get(i);
                if (f instanceof FileInfo) {
                    FileInfo fileInfo = (FileInfo) f;
                    if (sb.length() > 0)
                        sb.append("|");

                    sb.append(fileInfo.getWebUrl());
                }
            }
            map.put("files", sb.toString());
        }
        GsonRequest<ResponseModel> saveFormRequest = new GsonRequest<ResponseModel>(
                Method.POST, server.getUrl("saveMobileForm.action"),
                ResponseModel.class, map, new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                // Any response ends the submission, so the form can be submitted again if this one
                // failed.
                submitting = false;

                // Clearing the reference makes the next upload build a new dialog with fresh
                // progress views.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A response with code 0 counts as success. Files still left in pendingFiles are
                // listed as failed uploads before the activity closes.
                if (response != null && response.getCode() == 0) {
                    StringBuilder message = new StringBuilder("上报成功");
                    // Files still in pendingFiles never received a FileInfo event. They are
                    // listed, and the activity closes only after the dialog is confirmed.
                    if (!pendingFiles.isEmpty()) {
                        Collection<File> failedFiles = pendingFiles.values();
                        message.append("，但还有下列附件上传失败：");
                        for (File file : failedFiles) {
                            message.append("\n");
                            message.append(file.getName());
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
                        builder.setMessage(message.toString())
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getApplicationContext(),
                                                ChatActivity.class);
                                        // The result intent carries the chat room as JSON for the
                                        // calling activity.
                                        intent.putExtra("chatRoomJson", gson.toJson(chatRoom));
                                        setResult(Activity.RESULT_OK, intent);

                                        finish();
                                    }
                                }).show();
                    } else {
                        ToastHelper.showToast(getApplicationContext(), message.toString());

                        Intent intent = new Intent(getApplicationContext(),
                                ChatActivity.class);
                        intent.putExtra("chatRoomJson", gson.toJson(chatRoom));
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    }
                } else {
                    // A non-zero code keeps the activity open with its fields as entered.
                    ToastHelper.showToast(getApplicationContext(), "上报失败");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error ends the submission the same way, dismissing the
                // progress dialog so the user can retry.
                submitting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                CommonUtils.showVolleyError(getApplicationContext(), error);
            }
        });
        GsonRequest.addToRequestQueue(saveFormRequest);

    }

    /***
     * 按所有item测量后的高度之和设置ListView的高度
     */
    private void fitListViewHeight(ListView listView) {
        // 如果适配器为空，直接返回
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // 获取listView的height属性设置
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // 记录listView需要的总高度
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // 取得item View
            View item = adapter.getView(i, null, listView);
            // 测量item View
            item.measure(0, 0);
            // 获取item的测量结果
            totalHeight += item.getMeasuredHeight();
        }
        // 设定listView需要的总高度
        totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);

        // For three rows measured at 60 px with a 2 px divider, the height is 180 + 2 × 2 = 184
        // px. measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
        lp.height = totalHeight;
        listView.setLayoutParams(lp);
    }
}
