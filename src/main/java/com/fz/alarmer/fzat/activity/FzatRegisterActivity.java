/*
 * Drives a service-registration form: the user fills text fields, picks a category and a
 * sub-category from popups loaded from the server, picks an area from a bottom-sheet selector, and
 * adds images through a file picker. On submit the form is validated and packed into a parameter
 * map, then the chosen files are queued and handed over one at a time by posting an UploadMsgInfo
 * on EventBus. Each matching FileInfo result writes its returned web URL into the map and starts
 * the next file. When the queue runs out, the map is posted to the server and the activity
 * finishes on success. Progress events update a two-bar dialog, and confirming a back press on
 * that dialog cancels the posted uploads.
 */
package com.fz.alarmer.fzat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.MessageList;
import com.fz.alarmer.ChatUI.ui.activity.MediaPlayActivity;
import com.fz.alarmer.ChatUI.ui.dynamicForm.FilePicker;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.FileInfo;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.alarmer.fzat.UploadWebSocketService;
import com.fz.alarmer.fzat.util.DisplayUtil;
import com.fz.alarmer.fzat.model.BaseSpinnerData;
import com.fz.alarmer.fzat.model.CancelUploadMsgInfo;
import com.fz.alarmer.fzat.model.FzAtType;
import com.fz.alarmer.fzat.model.UploadMsgInfo;
import com.fz.alarmer.fzat.view.AddressSelector;
import com.fz.alarmer.fzat.view.PeekBottomSheetDialog;
import com.fz.alarmer.fzat.view.SpinnerPopup;
import com.fz.util.CommonUtils;
import com.fz.util.DialogUtil;

import java.io.File;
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
 * Serves as the single click listener for the form views and as the RoomClickListener for two
 * sources: the photo list, through onRoomOpen, and the two category popups, through onRoomOpenAt.
 */
public class FzatRegisterActivity extends BaseAppCompatActivity implements View.OnClickListener,RoomClickListener{

    private EditText title;//服务名称
    private RelativeLayout parentTypeLayout; //大类别框布局
    private EditText parentType; //父类别
    private RelativeLayout childTypeLayout;//小类别框布局
    private EditText childType; //子类别
    private EditText serviceDescription; //服务简介说明
    private EditText area; //服务的所属区域
    private EditText serviceAreas; //经营范围
    private EditText linkerName; //联系人
    private EditText linkerPhone; //联系电话
    private CheckBox spotServiceYes;//是否有上门服务
    private CheckBox spotServiceNo;//是否有上门服务


    private TextView idcardHintFront; //身份证正面提示
    private ImageView idcardImageFront; //身份证正面图
    private TextView idcardHintBack; //身份证反面提示
    private ImageView idcardImageBack; //身份证反面图
    private TextView iconHint; //列表图标提示
    private ImageView iconImage; //列表图标图
    private EditText serviceDetailInfo;//服务详情
    private TextView submitText; //提交

    private TextView addPhotos;//添加服务图片
    private RecyclerView photos;//服务图片列表
    /**
     * Holds File entries for locally picked images. The adapter and the preview code also accept
     * FileInfo entries, but submit queues only the File entries for upload.
     */
    private List<Object> photoList;
    private PhotoAdapter photoAdapter;

    //大类别选择
    private SpinnerPopup parentTypePicker;
    //小类别选择
    private SpinnerPopup childTypePicker;
    //大类别完整列表
    private List<BaseSpinnerData> parentTypes;
    //已选择的服务大类别
    private BaseSpinnerData selectedParentType;
    //小类别
    private List<BaseSpinnerData> childTypes;
    //已选择的服务小类别
    private BaseSpinnerData selectedServiceType;


    //选择的省
    private BaseSpinnerData selectedProvince;
    //选择的城市
    private BaseSpinnerData selectedCity;
    //选择的区
    private BaseSpinnerData selectedDistrict;

    // 多媒体选择器
    private FilePicker mediaPicker;

    //身份证正面
    private File idcardFrontFile;
    /**
     * Set by the picker callback. Submit refuses to proceed while any of the three is null, and
     * the FileInfo handler matches finished uploads against their absolute paths.
     */
    private File idcardBackFile;
    private File iconFile;

    /**
     * Compared with FileInfo.getBizTypeId so that only upload results tagged with the same value
     * are handled here; uploadNext puts this same literal into each file map.
     */
    private String bizType = "fzat";

    private ProgressBar totalProgress;
    private ProgressBar progress;
    private TextView totalText;
    private TextView progressText;

    private Dialog progressDialog;
    /**
     * Blocks a second confirm dialog from opening while one is already up from an earlier back
     * press.
     */
    private boolean keyDialogShowing = false;

    //登记信息提交状态
    private boolean submitting = false;

    /**
     * Loaded lazily on the first submit; only its owner id is sent with the form.
     */
    private Userinfo userInfo;

    //所有附件总数
    private static int totalFileCount = 0;
    //已上传完成的附件数
    private static int uploadedCount = 0;
    //所有文件上传完成后的参数前处理逻辑，表单数据是早就准备好，只要把uploadQueue的各个文件url补上即可提交表单
    private Map<String, String> formParams;
    //当前上传文件对应的消息id
    private Map<String, File> pendingUploads;

    /**
     * Messages actually posted for upload in the current submit, kept so a cancel can post one
     * CancelUploadMsgInfo per message. It is cleared on cancel, not when a single upload finishes.
     */
    private List<MessageInfo> pendingMessages;

    /**
     * Needed by the photo adapter's touch listener, which stops this ScrollView from stealing
     * horizontal swipes on the photo strip.
     */
    private ScrollView scrollView;

    //登记上传完成的图片地址
    private List<String> uploadedPicUrls;

    //上传队列
    private List<File> uploadQueue;
    //已完成上传队列的文件数
    private int completedUploads = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fzatregister);
        Fresco.initialize(this);
        // Registers the @Subscribe handlers below for FileInfo and MessageEvent; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
        // 标题
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("惠邻服务登记");
        //集合初始化
        this.parentTypes = new ArrayList<>();
        this.childTypes = new ArrayList<>();
        this.photoList = new ArrayList<>();
        this.pendingUploads = new HashMap<>();
        this.pendingMessages = new ArrayList<MessageInfo>();
        this.uploadedPicUrls = new ArrayList<String>();
        this.uploadQueue = new ArrayList<File>();

        //控件初始化
        bindViews();
        // 附件上传服务
        startService(new Intent(this, UploadWebSocketService.class));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().removeStickyEvent(this);
        // Unregistering stops EventBus from delivering upload results and progress events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 6 retries the front ID-card picker and 7 the back one. Any other code falls
        // through to the superclass only.
        if (requestCode == 6) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker(true, true);
            } else {
                ToastHelper.showToast(getApplicationContext(), "请同意系统权限后继续");
            }
        }
        if (requestCode ==7) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker(true, false);
            } else {
                ToastHelper.showToast(getApplicationContext(), "请同意系统权限后继续");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * 计算当前空间附件总个数
     * @return 附件总个数
     */
    private int countAttachments(){
        // Counts every photoList entry regardless of its type, plus each of the three single files
        // that is set. For example, 2 photos plus front, back and icon gives 5. Submit stores the
        // result in totalFileCount, the divisor for the overall progress.
        int result = 0;
        for(Object img:this.photoList){
            result++;
        }
        if(this.idcardFrontFile != null){
            result++;
        }
        if(this.idcardBackFile != null){
            result++;
        }
        if(this.iconFile != null){
            result++;
        }
        return result;
    }


    /**
     * Looks up every form view, wires the horizontal photo list to the shared photoList, and
     * routes clicks to onClick. The two spot-service check boxes get their own listeners.
     */
    private void bindViews() {
        this.scrollView = findViewById(R.id.fzat_scroll);
        this.title = findViewById(R.id.et_title);
        this.parentTypeLayout = findViewById(R.id.parent_type_layout);
        this.parentType = findViewById(R.id.et_parent_type);
        this.childTypeLayout = findViewById(R.id.child_type_layout);
        this.childType = findViewById(R.id.et_child_type);
        this.serviceDescription = findViewById(R.id.et_service_desc);
        this.area = findViewById(R.id.et_area);
        this.serviceAreas = findViewById(R.id.et_service_areas);
        this.linkerName = findViewById(R.id.et_linker_name);
        this.linkerPhone = findViewById(R.id.et_linker_phone);
        this.spotServiceYes = findViewById(R.id.cb_spot_service_yes);
        this.spotServiceNo = findViewById(R.id.cb_spot_service_no);

        this.idcardHintFront = findViewById(R.id.tv_idcard_front_hint);
        this.idcardImageFront = findViewById(R.id.iv_idcard_front);
        this.idcardHintBack = findViewById(R.id.tv_idcard_back_hint);
        this.idcardImageBack = findViewById(R.id.iv_idcard_back);
        this.iconHint = findViewById(R.id.iv_icon_hint);
        this.iconImage = findViewById(R.id.iv_icon);
        this.serviceDetailInfo = findViewById(R.id.et_service_detail_info);
        this.submitText = findViewById(R.id.btn_submit);

        //服务图片
        this.addPhotos = findViewById(R.id.btn_add_photos);
        this.photos = findViewById(R.id.photo_list);
        // The adapter shares photoList by reference, so files added in the picker callback appear
        // after notifyDataSetChanged without building a new adapter.
        this.photoAdapter = new PhotoAdapter(getApplicationContext(),this.photoList,this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photos.setLayoutManager(manager);//设置成水平线性布局
        photos.setAdapter(this.photoAdapter);

        // All of these views share the activity's onClick, which dispatches on the view id.
        this.parentType.setOnClickListener(this);
        this.childType.setOnClickListener(this);
        this.area.setOnClickListener(this);
        this.idcardHintFront.setOnClickListener(this);
        this.idcardImageFront.setOnClickListener(this);
        this.idcardHintBack.setOnClickListener(this);
        this.idcardImageBack.setOnClickListener(this);
        this.iconHint.setOnClickListener(this);
        this.iconImage.setOnClickListener(this);
        this.submitText.setOnClickListener(this);
        this.addPhotos.setOnClickListener(this);

        // The two boxes behave as a pair where at most one is checked: checking one clears the
        // other. Unchecking leaves both clear, and then submit sends no spotService key at all.
        this.spotServiceYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(spotServiceYes.isChecked()){
                    spotServiceNo.setChecked(false);
                }
            }
        });

        this.spotServiceNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(spotServiceNo.isChecked()){
                    spotServiceYes.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. The picker cases map the flag pair (single, front) as
        // follows: (true, true) is the front ID card, (true, false) the back, (false, false) the
        // list icon, and (false, true) the gallery photos.
        switch (v.getId()){
            case R.id.et_parent_type:
                // The surrounding layout is passed as the popup anchor, and the arrow icons inside
                // it are toggled while the popup is open.
                loadParentTypes(parentTypeLayout);
                break;
            case R.id.et_child_type:
                // Does nothing until a parent category is chosen, because loadChildTypes returns
                // early when selectedParentType is null.
                loadChildTypes(childTypeLayout);
            break;
            case R.id.et_area:
                showAreaPicker();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.tv_idcard_front_hint:
            case R.id.iv_idcard_front:
                openImagePicker(true,true);
                break;
            case R.id.tv_idcard_back_hint:
            case R.id.iv_idcard_back:
                openImagePicker(true,false);
                break;
            case R.id.iv_icon_hint:
            case R.id.iv_icon:
                openImagePicker(false,false);
                break;
            case R.id.btn_add_photos:
                openImagePicker(false,true);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the address selector in a bottom sheet sized with 250 dp values, handing it the
     * current province, city and district selections.
     */
    private void showAreaPicker() {
        PeekBottomSheetDialog addressPicker = new PeekBottomSheetDialog(BaseAppCompatActivity.currentContext,DisplayUtil.dp2px(BaseAppCompatActivity.currentContext,250),DisplayUtil.dp2px(BaseAppCompatActivity.currentContext,250));
        AddressSelector selector = new AddressSelector(BaseAppCompatActivity.currentContext,selectedProvince,selectedCity,selectedDistrict);
        addressPicker.setContentView(selector.getView());
        addressPicker.show();
        // The callback stores all three levels, shows their names joined by single spaces, and
        // closes the sheet. For example, picking province P, city C and district D shows "P C D".
        selector.setListener(new AddressSelector.SelectionListener() {
            @Override
            public void onSelected(BaseSpinnerData province,BaseSpinnerData city, BaseSpinnerData district) {
                selectedProvince = province;
                selectedCity = city;
                selectedDistrict = district;
                area.setText(province.getName() + " " + city.getName() + " " + district.getName());
                addressPicker.dismiss();
            }
        });
    }

    /**
     * Validates the form, builds the parameter map, shows the progress dialog and starts the
     * upload chain. The form itself is posted later by saveService, once the last file has been
     * handled.
     */
    private void submit(){
        // Set to true before validation. It is reset on the validation exit, in the cancel branch
        // and in both server callbacks, and repeated taps are ignored while it is true.
        if(this.submitting){ //避免前一次的提交处理成功重复处理
            return;
        }
        this.submitting = true;
        // Collects every failure instead of returning at the first one, so each missing field
        // shows its own toast in a single tap.
        boolean result = true;

        //表单参数
        Map<String,String> params = new HashMap<>();
        //登记标题
        if(CommonUtils.isEmpty(this.title.getText().toString())){
            ToastHelper.showToast(getApplicationContext(),"名称不能为空");
            result = false;
        }
        //类别
        if(this.selectedParentType == null){
            ToastHelper.showToast(getApplicationContext(),"类别不能为空");
            result = false;
        }
        //服务类型
        if(this.selectedServiceType == null){
            ToastHelper.showToast(getApplicationContext(),"服务类型不能为空");
            result = false;
        }

        //服务区域
        if(this.selectedProvince == null && this.selectedCity == null && this.selectedDistrict == null){
            ToastHelper.showToast(getApplicationContext(),"服务区域不能为空");
            result = false;
        }

        //联系人
        if(CommonUtils.isEmpty(this.linkerName.getText().toString())){
            ToastHelper.showToast(getApplicationContext(),"联系人姓名不能为空");
            result = false;
        }

        //联系电话
        if(CommonUtils.isEmpty(this.linkerPhone.getText().toString())){
            ToastHelper.showToast(getApplicationContext(),"联系电话不能为空");
            result = false;
        }

        //验证正面照片
        if( this.idcardFrontFile == null){
            ToastHelper.showToast(getApplicationContext(),"请上传手持身份证正面照片");
            result = false;
        }

        //验证反面照片
        if( this.idcardBackFile == null){
            ToastHelper.showToast(getApplicationContext(),"请上传手持身份证反面照片");
            result = false;
        }

        //验证列表图标
        if( this.iconFile == null){
            ToastHelper.showToast(getApplicationContext(),"请上传列表图标");
            result = false;
        }

        //登记标题
        params.put("title",this.title.getText().toString());
        //类别
        if(this.selectedParentType != null){
            params.put("typeSid",this.selectedParentType.getCode());
        }
        //服务类型
        if(this.selectedServiceType != null){
            params.put("serviceType",this.selectedServiceType.getCode());
        }
        //服务简介说明
        params.put("serviceDesc",this.serviceDescription.getText().toString());
        //服务区域
        if(this.selectedProvince != null){
            params.put("provinceId",this.selectedProvince.getCode());
        }
        if(this.selectedCity != null){
            params.put("cityId",this.selectedCity.getCode());
        }
        if(this.selectedDistrict != null){
            params.put("districtId",this.selectedDistrict.getCode());
        }
        //服务经营范围
        params.put("serviceAreas",this.serviceAreas.getText().toString());
        //联系人
        params.put("linkerName",this.linkerName.getText().toString());
        //联系电话
        params.put("linkerPhone",this.linkerPhone.getText().toString());
        //是否有上门服务
        if(this.spotServiceYes.isChecked()){
            params.put("spotService","1");
        }
        // Runs after the "yes" check, so if both boxes were somehow checked, "0" would overwrite
        // "1".
        if(this.spotServiceNo.isChecked()){
            params.put("spotService","0");
        }
        //服务详情
        params.put("serviceDetailInfo",this.serviceDetailInfo.getText().toString());

        // Computed before the dialog is built because the initializer below uses it to decide
        // whether to keep or hide the progress bars.
        this.totalFileCount = countAttachments();

        // The dialog is built once and reused across submits until a server callback or a cancel
        // dismisses it and sets it back to null.
        if(progressDialog==null) {
            progressDialog = DialogUtil.createProgressDialog(FzatRegisterActivity.this, "正在登记...",new DialogUtil.DialogViewInitializer() {
                @Override
                public void initView(View dialogView) {
                    ProgressBar overallBar = dialogView.findViewById(R.id.overall_progressbar);
                    ProgressBar fileBar = dialogView.findViewById(R.id.progressbar);
                    TextView overallPercent = dialogView.findViewById(R.id.overall_percent);
                    TextView filePercent = dialogView.findViewById(R.id.percent);
                    // The bars are stored in fields only when there are attachments. Otherwise
                    // they are hidden and the fields stay null, which is why the progress code
                    // checks them for null.
                    if(totalFileCount>0) {
                        totalProgress = overallBar;
                        progress = fileBar;
                        totalText = overallPercent;
                        progressText = filePercent;
                    }else{
                        overallBar.setVisibility(View.GONE);
                        fileBar.setVisibility(View.GONE);
                        overallPercent.setVisibility(View.GONE);
                        filePercent.setVisibility(View.GONE);
                    }
                }
            });
            // On BACK while the dialog shows, a confirm dialog opens and false is returned. A
            // second BACK while the confirm is up also returns false. Any other key, or BACK when
            // the dialog is not showing, returns true.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (keyDialogShowing) {
                            return false;
                        }
                        keyDialogShowing = true;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                new AlertDialog.Builder(FzatRegisterActivity.this).setMessage("确认取消当前登记吗？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming closes both dialogs and nulls progressDialog
                                        // so the next submit builds a fresh one. It then posts a
                                        // cancel for every posted message, empties both tracking
                                        // collections, and restarts the upload service with
                                        // operation "reconnect".
                                        CommonUtils.dismissDialog(dialog, FzatRegisterActivity.this); // 关闭dialog
                                        CommonUtils.dismissDialog(progressDialog, FzatRegisterActivity.this); // 关闭dialog
                                        progressDialog = null;
                                        submitting = false;
                                        //派发取消文件上传事件
                                        for(MessageInfo msg:pendingMessages){
                                            CancelUploadMsgInfo cancel = new CancelUploadMsgInfo();
                                            cancel.setMsg(msg);
                                            EventBus.getDefault().post(cancel);
                                        }
                                        // With pendingUploads emptied, any FileInfo that arrives
                                        // later for a cancelled upload fails the containsKey test
                                        // in the result handler and is ignored.
                                        pendingMessages.clear();
                                        pendingUploads.clear();
                                        keyDialogShowing = false;
                                        Intent wsRequest = new Intent(FzatRegisterActivity.this, UploadWebSocketService.class);
                                        wsRequest.putExtra("operation","reconnect");
                                        startService(wsRequest);
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonUtils.dismissDialog(dialog, FzatRegisterActivity.this); // 关闭dialog
                                        keyDialogShowing = false;
                                    }
                                }).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }
                    return true;
                }
            });
        }

        // Both bars are reset at each submit, so a retry starts from 0%.
        if(this.totalProgress != null) {
            this.totalProgress.setProgress(0); //进度条恢复
        }
        if(this.progress != null) {
            this.progress.setProgress(0); //进度条恢复
        }

        if (userInfo == null) {
            userInfo = Userinfo.getInstance(getApplicationContext());
        }
        //如果有未添加的字段，则不具备条件提交，将状态还原。
        if(!result){
            this.submitting = false;
            return;
        }
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
        //提交前的准备。
        params.put("ownerId", userInfo.getOwnerId());
        this.formParams = params;
        // Each submit queues its files afresh and counts from zero.
        this.uploadQueue.clear();
        this.uploadedPicUrls.clear();
        completedUploads = 0;
        uploadedCount = 0;

        // Queue order is front ID, back ID, icon, then the File photos in list order.
        // completedUploads is the index into this list, so the order decides which file goes next.
        if(this.idcardFrontFile != null){
            this.uploadQueue.add(this.idcardFrontFile);
        }
        if(this.idcardBackFile != null){
            this.uploadQueue.add(this.idcardBackFile);
        }
        if(this.iconFile != null){
            this.uploadQueue.add(this.iconFile);
        }
        for(Object photo:photoList){
            if(photo instanceof File){
                this.uploadQueue.add((File)photo);
            }
        }

        // Starts the chain at index 0; later steps are driven by the FileInfo handler and by the
        // oversize skip in uploadNext.
        uploadNext(completedUploads);
    }

    /**
     * 上传一个文件
     * @param index 要上传的文件索引号
     */
    private void uploadNext(int index){
        if(index < this.uploadQueue.size()){
            File upload = this.uploadQueue.get(index);
            UploadMsgInfo msgInfo = new UploadMsgInfo();
            MessageInfo msg = new MessageInfo();
            msg.setMsgId(UUID.randomUUID().toString());
            msg.setFilepath(upload.getAbsolutePath());
            // The type defaults to image and is switched to video only when the lower-cased MIME
            // string contains "video".
            msg.setMsgType(MessageInfo.MsgTypeImage);
            String mime = CommonUtils.getMimeType(upload.getName()).toLowerCase();
            if (mime.contains("image")) {
                msg.setMsgType(MessageInfo.MsgTypeImage);
            } else if (mime.contains("video")) {
                msg.setMsgType(MessageInfo.MsgTypeVideo);
            }
            String fileName = upload.getName();
            // Recorded before the size check, so the oversize branch below must remove the entry
            // again.
            this.pendingUploads.put(msg.getMsgId(),upload);
            Map<String, Object> fileMap = new HashMap<String, Object>();
            // The FileInfo handler looks up getChattingId in pendingUploads, which is keyed by
            // this same UUID.
            fileMap.put("tagId", msg.getMsgId());
            fileMap.put("msgType", "fzat");
            fileMap.put("fileInfo", fileName);
            msg.setFileMap(fileMap);
            msgInfo.setMsg(msg);
            String warnInfo = null;
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A larger file is not posted: a
            // message is shown and the chain goes on with the next file.
            if (upload.length() > 10 * 1024 * 1024){
                warnInfo = upload.getName() + "的文件大小超限：" + DialogUtil.formatFileSize(10 * 1024 * 1024 )+ ",将会被过滤，不上传。";
            }
            if (warnInfo == null) {
                // Only posted messages are kept for cancellation; skipped oversize files are never
                // added.
                this.pendingMessages.add(msg);
                EventBus.getDefault().post(msgInfo);
            } else {
                CommonUtils.showMessage(getApplicationContext(), warnInfo);
                this.pendingUploads.remove(msg.getMsgId());
                // Skips straight to the next index. A run of oversize files recurses once per
                // file, and if the last file is oversize the chain ends in saveService.
                uploadNext(++completedUploads);
            }
        }else{ //所有附件上传完成，提交表单
            saveService(this.formParams);
        }
    }

    /**
     * 提交登记表单
     * @param params 表单参数
     */
    private void saveService(Map<String,String> params){
        params.put("servicePics", JSON.toJSONString(this.uploadedPicUrls));
        GsonRequest.addToRequestQueue(new GsonRequest(Request.Method.POST, "https://www.registry.example:36809/svc/app/saveServiceList.action", ResponseModel.class, params, new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                // Both callbacks reset submitting and drop the dialog, so the form can be
                // submitted again after a failure.
                submitting = false;
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if(response != null){
                    // Only code 0 counts as success and finishes the activity.
                    if(response.getCode() == 0){
                        StringBuilder message = new StringBuilder("登记成功");
                        uploadQueue.clear();
                        // Any file still recorded in pendingUploads is listed by name in an alert,
                        // and the activity closes when the user confirms it.
                        if(!pendingUploads.isEmpty()){
                            Collection<File> failedFiles = pendingUploads.values();
                            message.append("，但还有下列附件上传失败：");
                            for(File file:failedFiles){
                                message.append("\n");
                                message.append(file.getName());
                            }
                            new AlertDialog.Builder(FzatRegisterActivity.this).setMessage(message.toString()).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    FzatRegisterActivity.this.finish();
                                }
                            }).show();
                        }else{
                            ToastHelper.showToast(getApplicationContext(),message.toString());
                            FzatRegisterActivity.this.finish();
                        }
                    }else{
                        // A non-zero code keeps the activity and its form open, so the user can
                        // submit again.
                        ToastHelper.showToast(getApplicationContext(),"登记失败：" + response.getMessage());
                    }
                }else{
                    ToastHelper.showToast(getApplicationContext(),"登记失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submitting = false;
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                CommonUtils.showVolleyError(getApplicationContext(),error);
            }
        }));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(FileInfo fileInfo){
        // Results for other business types are ignored; uploadNext tags every file with "fzat".
        // So is a result of an upload no longer pending, such as one cancelled before it came.
        if(this.bizType.equals(fileInfo.getBizTypeId()) && this.pendingUploads.containsKey(fileInfo.getChattingId())) {
            // Counts finished files for the overall percent in the progress handler.
            this.uploadedCount++;
            File pendingFile = this.pendingUploads.get(fileInfo.getChattingId());
            //该附件已完成上传，根据文件路径判断该上传文件对应的URL参数，用于组装form表单数据
            if(pendingFile.getAbsolutePath().equals(this.idcardFrontFile.getAbsolutePath())){
                this.formParams.put("idCardImgUrl1",fileInfo.getWebUrl());
            }else if(pendingFile.getAbsolutePath().equals(this.idcardBackFile.getAbsolutePath())){
                this.formParams.put("idCardImgUrl2",fileInfo.getWebUrl());
            }else if(pendingFile.getAbsolutePath().equals(this.iconFile.getAbsolutePath())){
                this.formParams.put("iconUrl",fileInfo.getWebUrl());
            }else{//其余文件算作服务图片
                this.uploadedPicUrls.add(fileInfo.getWebUrl());
            }
            //从待上传队列移除本附件
            this.pendingUploads.remove(fileInfo.getChattingId());
            // Only one upload is in flight at a time, so removing this entry normally empties
            // pendingUploads and the chain continues at the advanced index.
            completedUploads++;
            if (pendingUploads.isEmpty()){//当前附件已完成，继续上传下一个附件或提交表单
                uploadNext(completedUploads);
            }else{
                // Otherwise only the per-file bar is reset to 0.
                this.progress.setProgress(0);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageEvent event) {
        // Reacts only to events with this exact name; every other MessageEvent is ignored.
        if ("EvenName_UpdateFzatProgress".equals(event.getName())) {
            if(this.progress != null) {
                MessageInfo msg = (MessageInfo) event.getObj();
                if(msg != null){
                    this.progress.setProgress(msg.getProgress());
                    // Whole finished files plus the current file's share. For example, with 5
                    // files, 2 done and the current one at 50%, 2*100/5 = 40 and 50/5 = 10, giving
                    // 50. Integer division floors each part: with 3 files, 1 done and the current
                    // one at 50%, the result is 33 + 16 = 49.
                    int totalPercent = this.uploadedCount * 100 / this.totalFileCount + msg.getProgress()/this.totalFileCount;
                    //更新进度条信息
                    this.totalProgress.setProgress(totalPercent);
                    this.totalText.setText(totalPercent + "%");
                    this.progressText.setText(msg.getProgress() + "%");
                }
            }
        }
    }

    /**
     * 加载父类别信息
     * @param anchor 类别菜单锚定控件
     */
    private void loadParentTypes(final View anchor){
        //构造请求参数
        Map<String,String> params = new HashMap<>();
        //父类别编号
        params.put("parentId","-1");
        // The parentId of "-1" above asks for top-level categories; loadChildTypes sends the
        // selected category's code to the same endpoint instead.
        params.put("nopage","1");

        //请求解析
        GsonRequest.addToRequestQueue(new GsonRequest(Request.Method.POST, "https://www.registry.example:36809/svc/app/findServiceTypes.action", ResponseModel.class, params, new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                // The response data is serialized back to JSON and parsed as a FzAtType list, then
                // converted with a null parent. A fresh popup, using this activity as listener, is
                // built on every tap.
                if(response.getCode() == 0){
                    List<FzAtType> parentTypes = JSON.parseArray(JSON.toJSONString(response.getData()),FzAtType.class);
                    FzatRegisterActivity.this.parentTypes.clear();
                    FzatRegisterActivity.this.parentTypes.addAll(convertTypes(null,parentTypes));
                    // The 0 passed here comes back as type in onRoomOpenAt and marks a category
                    // choice.
                    parentTypePicker = new SpinnerPopup(getApplicationContext(), anchor, 0,FzatRegisterActivity.this.parentTypes, FzatRegisterActivity.this);
                    // The arrow icons flip while the popup is open: the down icon shows, and the
                    // up icon returns on dismiss.
                    parentTypePicker.showAt(anchor, new SpinnerPopup.ShowCallback() {
                        @Override
                        public void onShown() {
                            anchor.findViewById(R.id.iv_parent_type_up).setVisibility(View.GONE);
                            anchor.findViewById(R.id.iv_parent_type_down).setVisibility(View.VISIBLE);
                        }
                    });
                    parentTypePicker.setDismissCallback(new SpinnerPopup.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            parentTypeLayout.findViewById(R.id.iv_parent_type_up).setVisibility(View.VISIBLE);
                            parentTypeLayout.findViewById(R.id.iv_parent_type_down).setVisibility(View.GONE);
                        }
                    });
                }else{
                    ToastHelper.showToast(getApplicationContext(),response.getMessage());
                    // A non-zero code here, or a network error below, finishes the whole activity
                    // and discards whatever was entered.
                    FzatRegisterActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showVolleyError(getApplicationContext(),error);
                FzatRegisterActivity.this.finish();
            }
        }));
    }

    /**
     * 加载子类别信息
     * @param anchor 类别菜单锚定控件
     */
    private void loadChildTypes(final View anchor){
        // A sub-category list needs a chosen parent, so taps are ignored until one exists.
        if (this.selectedParentType == null){
            return;
        }
        //构造请求参数
        Map<String,String> params = new HashMap<>();
        //父类别编号
        params.put("parentId",this.selectedParentType.getCode());
        params.put("nopage","1");

        //请求解析
        GsonRequest.addToRequestQueue(new GsonRequest(Request.Method.POST, "https://www.registry.example:36809/svc/app/findServiceTypes.action", ResponseModel.class, params, new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                if(response.getCode() == 0){
                    List<FzAtType> childTypes = JSON.parseArray(JSON.toJSONString(response.getData()),FzAtType.class);
                    FzatRegisterActivity.this.childTypes.clear();
                    FzatRegisterActivity.this.childTypes.addAll(convertTypes(null,childTypes));
                    // The 1 here makes onRoomOpenAt treat the choice as a service type.
                    childTypePicker = new SpinnerPopup(getApplicationContext(), anchor, 1,FzatRegisterActivity.this.childTypes, FzatRegisterActivity.this);
                    childTypePicker.showAt(anchor, new SpinnerPopup.ShowCallback() {
                        @Override
                        public void onShown() {
                            anchor.findViewById(R.id.iv_child_type_up).setVisibility(View.GONE);
                            anchor.findViewById(R.id.iv_child_type_down).setVisibility(View.VISIBLE);
                        }
                    });
                    childTypePicker.setDismissCallback(new SpinnerPopup.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            childTypeLayout.findViewById(R.id.iv_child_type_up).setVisibility(View.VISIBLE);
                            childTypeLayout.findViewById(R.id.iv_child_type_down).setVisibility(View.GONE);
                        }
                    });
                }else{
                    ToastHelper.showToast(getApplicationContext(),response.getMessage());
                    FzatRegisterActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showVolleyError(getApplicationContext(),error);
                FzatRegisterActivity.this.finish();
            }
        }));
    }

    /**
     * 把从服务端获取的类别转换成类别选择器内部的类别对象
     * @param current 当前父类别
     * @param source 源类别列表
     * @return 经过替换的类别列表
     */
    private List<BaseSpinnerData> convertTypes(FzAtType current,List<FzAtType> source){
        // Converts each FzAtType into a spinner item with name, sid as code and parentId, and
        // recurses into its children. A null or empty source yields an empty list, so leaves end
        // with empty child lists.
        List<BaseSpinnerData> result = new ArrayList<>();

        if(source == null || source.isEmpty())
            return result;
        for (FzAtType type:source){
            BaseSpinnerData item = new BaseSpinnerData();
            item.setName(type.getName());
            item.setCode(type.getSid());
            item.setParentId(type.getParentId());
            if (current != null){
                // Only items built through recursion get a parent name; the top level is converted
                // with a null parent.
                item.setParentName(current.getName());
            }
            // An item whose sid equals either current selection is marked selected, so a reopened
            // popup shows the earlier choice.
            if(selectedParentType != null && type.getSid().equals(selectedParentType.getCode())){
                item.setSelected(true);
            }
            if(selectedServiceType != null && type.getSid().equals(selectedServiceType.getCode())){
                item.setSelected(true);
            }

            item.setChildrens(convertTypes(type,type.getChildrens()));
            result.add(item);
        }

        return result;
    }

    @Override
    public void onRoomOpen(int index, Object item) {
        Intent intent = new Intent(this,MediaPlayActivity.class);
        intent.putExtra("resource","http://www.registry.example:37809/");
        intent.putExtra("title","服务照片");
        List<MessageInfo> items = new ArrayList<MessageInfo>();
        for(Object photo:this.photoList){
            MessageInfo msg = new MessageInfo();
            msg.setMsgType(MessageInfo.MsgTypeImage);
            if(item instanceof File){
                msg.setFilepath(((File) photo).getAbsolutePath());
            }else{
                msg.setImageUrl(((FileInfo)photo).getWebUrl());
            }
            items.add(msg);
        }
        MessageList messageList = new MessageList();
        messageList.setIndex(index);
        messageList.setItems(items);
        messageList.setResourceUrl("http://www.registry.example:37809/");
        EventBus.getDefault().postSticky(messageList);
        startActivity(intent);
    }

    /**
     * 类别选择器的选择回调
     * @param index 选择项位置
     * @param item 选择的类别
     * @param type 0为大类别，1为小类别
     */
    @Override
    public void onRoomOpenAt(int index, Object item, int type) {
        // The type argument is the value given to the SpinnerPopup constructor: 0 for the category
        // popup and 1 for the sub-category popup.
        BaseSpinnerData selected = (BaseSpinnerData) item;
        if(selected != null){
            if(type == 0){
                parentTypePicker.dismiss();
                selectedParentType = selected;
                parentType.setText(selected.getName());
                //大类别变化后，已选小类别不再属于该类别，需要清空
                if(selectedServiceType != null && !selectedParentType.getCode().equals(selectedServiceType.getParentId())){
                    childType.setText("");
                    selectedServiceType = null;
                }
            }else if(1 == type){
                childTypePicker.dismiss();
                selectedServiceType = selected;
                childType.setText(selected.getName());
            }
        }
    }

    @Override
    public void onRoomClick(int index) {

    }

    /**
     * Shows photoList in the horizontal strip. A File is shown through its file Uri, a FileInfo
     * through the resource base URL plus its web URL, and a tap passes the position and item to
     * the listener.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {
        private List<Object> items;
        private RoomClickListener listener;

        private PhotoAdapter(Context context, List<Object> items, RoomClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an item's id changes whenever entries before it are
            // added or removed.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoAdapter.PhotoViewHolder photoHolder = (PhotoAdapter.PhotoViewHolder) holder;
            final Object item = items.get(position);
            if(item instanceof File){
                File file = (File) item;
                photoHolder.image.setImageURI(Uri.fromFile(file));
            }else{
                FileInfo fileInfo = (FileInfo) item;
                photoHolder.image.setImageURI("http://www.registry.example:37809/"+fileInfo.getWebUrl());
            }

            photoHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final position captured at bind time is the index the media viewer opens
                    // at.
                    PhotoAdapter.this.listener.onRoomOpen(position, item);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.room_item_user_photo, parent, false);
            //解决scrollview的滚动冲突
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:// 按下
                            // On touch down the ScrollView is told not to intercept, so horizontal
                            // drags reach the RecyclerView; on cancel it may intercept again.
                            scrollView.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_MOVE:// 移动
                            break;
                        case MotionEvent.ACTION_CANCEL:// 离开取消
                            scrollView.requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the image's click listener
                    // still fires.
                    return false;
                }
            });
            return new PhotoAdapter.PhotoViewHolder(itemView);
        }

        private class PhotoViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView image;

            PhotoViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.photo_image);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards the result to the picker created by the most recent openImagePicker call, which
        // then invokes its callback.
        mediaPicker.onActivityResult(requestCode, resultCode, intent);

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 打开多媒体选择器，选择类型为图片
     * @param single 是否单文件选择
     * @param front 单选时是否用于身份证正面照片，多选时是否用于服务图片
     */
    private void openImagePicker(final boolean single,final boolean front) {
        // 初始化多媒体选择器
        mediaPicker = new FilePicker(FzatRegisterActivity.this);
        // A new picker is built on every call, so its callback captures the current single and
        // front flags.
        if(single){
            mediaPicker.pickSingle();
        }else{
            mediaPicker.setMultiSelect(true);
            mediaPicker.pickMultiple();
        }
        // 多媒体选择类型，默认图片
        mediaPicker.setVideoEnabled(false);
        // 多媒体选择结果回调
        mediaPicker.setCallback(new FilePicker.MediaPickCallback() {
            @Override
            public void onPicked(boolean original, List<File> media, List<Uri> icons) {
                // In single mode only the first picked file and icon are used, and the hint is
                // swapped for the preview image.
                if(single) {
                    if (front) {
                        idcardFrontFile = media.get(0);
                        idcardImageFront.setImageURI(icons.get(0));
                        idcardHintFront.setVisibility(View.GONE);
                        idcardImageFront.setVisibility(View.VISIBLE);
                    }else {
                        idcardBackFile = media.get(0);
                        idcardImageBack.setImageURI(icons.get(0));
                        idcardHintBack.setVisibility(View.GONE);
                        idcardImageBack.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(front){
                        // Gallery picks are de-duplicated by absolute path against File entries
                        // only; FileInfo entries are never compared.
                        for(File picked:media){
                            boolean exists = false;
                            //处理列表重复
                            for(Object listed:photoList){
                                if(listed instanceof File){
                                    if(((File)listed).getAbsolutePath().equals(picked.getAbsolutePath())){
                                        exists=true;
                                        break;
                                    }
                                }else{
                                    continue;
                                }
                            }
                            if(!exists){
                                photoList.add(picked);
                            }
                        }
                        photoAdapter.notifyDataSetChanged();
                    }else{
                        // The icon comes through the multi-select branch, but only the first
                        // picked file is kept.
                        iconFile = media.get(0);
                        iconImage.setImageURI(icons.get(0));
                        iconHint.setVisibility(View.GONE);
                        iconImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailed(int code, List<String> illegal) {
                // Any picker failure shows the same toast, whatever the code or the list of
                // rejected items.
                ToastHelper.showToast(getApplicationContext(),"图片不存在");
            }
        });
    }
}
