/*
 * Offers a panel of attachment actions and turns what the user chooses into MessageInfo events
 * posted on the default EventBus. onClick checks runtime permissions before the photo and camera
 * actions (request codes 7 and 6), and onRequestPermissionsResult starts them once the permissions
 * are granted. Each picker is started for a result with its own request code: 2 for the camera, 3
 * for images and videos, 4 for audio and 9 for any file. onActivityResult sorts the returned paths
 * by MIME type before posting. cameraUri carries the photo's target file from openCamera to case
 * 2.
 */
package com.fz.alarmer.ChatUI.ui.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.base.BaseFragment;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.ui.activity.CameraActivity;
import com.fz.alarmer.ChatUI.ui.activity.LocalAudioActivity;
import com.fz.alarmer.Location.BDMapPickActivity;
import com.fz.alarmer.util.UriPathResolver;
import com.fz.util.CommonUtils;
import com.fz.util.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatFunctionFragment extends BaseFragment {
    /**
     * Cached so that later onCreateView calls return the same view without inflating and binding
     * again.
     */
    private View rootView;
    /**
     * Null until openCamera runs; case 2 of onActivityResult reads its path.
     */
    private Uri cameraUri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.layout_sliding_bottom,container,false);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // Code 6 comes from the camera request, which asks for two permissions, so grantResults
        // holds RECORD_AUDIO at index 0 and CAMERA at index 1, and both must be granted.
        if(requestCode==6) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }else {
                showToast("请同意系统权限后继续");
            }
        }
        // Code 7 comes from the photo request, which asks for one permission, so only index 0 is
        // checked.
        if(requestCode==7) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                showToast("请同意系统权限后继续");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick({R.id.layout_photo,R.id.layout_camera,R.id.item_location,R.id.item_reading,R.id.layout_audio,R.id.layout_video})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.layout_photo:
                // When storage permission is missing, the picker is not opened here; it opens from
                // onRequestPermissionsResult once code 7 is granted.
                if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},7);
                }else {
                    openImagePicker();
                }
                break;

            case R.id.layout_camera:
                // If either permission is missing, both are requested together under code 6, which
                // matches the two-index check in onRequestPermissionsResult.
                if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED
                        ||ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA},6);
                }else {
                    openCamera();
                }
                break;
            // Location, file, audio and video actions open without any permission check.
            case R.id.item_location:
                openLocationPicker();
                break;
            case R.id.item_reading:
                openFileChooser();
                break;
            case R.id.layout_audio:
                openAudioPicker();
                break;
            case R.id.layout_video:
                openVideoPicker();
                break;
        }
    }

    private void openFileChooser(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(
                Intent.createChooser(intent, "可选择doc、ppt、xls、txt等文件"), 9);
    }

    private void openImagePicker() {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // EXTRA_ALLOW_MULTIPLE lets the picker return several items through ClipData, and
            // EXTRA_LOCAL_ONLY false admits items not stored on the device; case 3 handles both
            // shapes.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);

            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showTip(activity, "没有相应的选择软件");
        }
    }

    private void openVideoPicker() {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
            // Uses the same code 3 as the image picker, so case 3 handles both, and sendPickedUri
            // picks the message type from each item's MIME type.
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showTip(activity, "没有相应的选择软件");
        }
    }

    private void openAudioPicker() {
        // LocalAudioActivity answers under code 4 with a JSON list of paths in the "selectAudio"
        // extra.
        Intent intent=new Intent(rootView.getContext(), LocalAudioActivity.class);
        startActivityForResult(intent,4);
    }

    private void openLocationPicker() {
        Intent intent = new Intent(getActivity(), BDMapPickActivity.class);
        intent.putExtra("sendLocMsg", "1");
        // Started without a request code, so nothing from this picker comes back through
        // onActivityResult.
        startActivity(intent);
    }

    private void openCamera() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        // CameraActivity saves the picture to cameraUri ("output"); case 2 of onActivityResult
        // then posts it.
        cameraUri = Uri.fromFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg"));
        // The file name holds the current time in milliseconds (IMG_<millis>.jpg), so each shot
        // gets a new file in the app's external pictures folder. Because this is a file Uri,
        // getPath in case 2 yields the plain filesystem path.
        intent.putExtra("output", cameraUri);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 2:
                if(resultCode== RESULT_OK)
                {
                    try {
                        MessageInfo messageInfo = new MessageInfo();
                        // Any exception while building or posting the message is caught and
                        // dropped without a log.
                        messageInfo.setFilepath(cameraUri.getPath());
                        messageInfo.setMsgType(MessageInfo.MsgTypeImage);
                        EventBus.getDefault().post(messageInfo);
                    } catch (Exception e) {
                    }
                }else{
                    Log.d("rance", "失败");
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    try {

                        // getClipData is non-null when the picker returns items as a clip, for
                        // example after a multi-selection, and each item is posted separately.
                        // Otherwise the single Uri in getData is sent.
                        ClipData clipData = data.getClipData();

                            if (clipData == null) {
                                sendPickedUri(data.getData());
                            } else {
                                int itemCount = clipData.getItemCount();
                                for (int i = 0; i < itemCount; i++) {
                                    sendPickedUri(clipData.getItemAt(i).getUri());
                                }
                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("rance", e.getMessage());
                    }
                } else {
                    Log.d("rance", "失败");
                }
                break;
            case 4: {
                if (resultCode == RESULT_OK) {
                    try {
                        String json = data.getStringExtra("selectAudio");
                        // An empty or missing extra posts nothing. For example,
                        // ["/a.mp3","/b.jpg"] posts two messages, typed voice and image from their
                        // MIME types.
                        if (!CommonUtils.isEmpty(json)) {
                            Gson gson = new GsonBuilder().create();
                            List<String> list = gson.fromJson(json, new TypeToken<List<String>>() {
                            }.getType());
                            for (String path:list){
                                sendMediaPath(path);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("rance", e.getMessage());
                    }
                } else {
                    Log.d("rance", "失败");
                }
                break;
            }
            case 9:
                if(resultCode== RESULT_OK)
                {
                    try {
                        Uri uri = data.getData();

                        MessageInfo messageInfo = new MessageInfo();

                        // The message type is chosen in a fixed order: MIME image, video or audio
                        // first. Next come the document extensions, .xls, .xlsx, .doc, .docx,
                        // .ppt, .pptx and .txt at the end of the path, where "pdf" may appear
                        // anywhere in the path. Anything else sets the "unsupported type" error.
                        String path = UriPathResolver.getPathFromUri(getContext(), uri);
                        String messageError = null;
                        messageInfo.setFilepath(path);
                        String type = CommonUtils.getMimeType(path).toLowerCase();
                        if (type.contains("image")) {
                            messageInfo.setMsgType(MessageInfo.MsgTypeImage);
                        } else if (type.contains("video")) {
                            messageInfo.setMsgType(MessageInfo.MsgTypeVideo);
                        } else if (type.contains("audio")) {
                            messageInfo.setMsgType(MessageInfo.MsgTypeVoice);
                        } else if(path.endsWith("pdf") || path.endsWith(".xls") || path.endsWith(".xlsx")
                                || path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".ppt")
                                || path.endsWith(".pptx") || path.endsWith(".txt")
                                || path.contains("pdf") || path.contains("pdf")){
                            messageInfo.setMsgType(MessageInfo.MsgTypeFile);
                        }else{
                            messageError = "不支持的文件类型！";
                        }

                        File file = new File(path);
                        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. This check runs after
                        // the type check and overwrites its error, so a 12 MB unsupported file
                        // shows the size message.
                        if (file.length() > 10 * 1024 * 1024) {
                            messageError = "文件大小超限：" + DialogUtil.formatFileSize(10 * 1024 * 1024L);
                        }

                        // A message is posted only when neither check set an error; otherwise the
                        // error is shown to the user.
                        if (messageError == null) {
                            EventBus.getDefault().post(messageInfo);
                        } else {
                            CommonUtils.showMessage(getActivity(), messageError);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("rance", e.getMessage());
                    }
                }else{
                    Log.d("rance", "失败");
                }
                break;
        }
    }

    /**
     * Resolves the Uri to a file path and types the message by MIME type. A type that is not
     * image, video or audio leaves both the message type and the path unset, and the message is
     * posted anyway.
     */
    private void sendPickedUri(Uri uri) {
        MessageInfo messageInfo = new MessageInfo();

        String path = UriPathResolver.getPathFromUri(getContext(), uri);
        String type = CommonUtils.getMimeType(path).toLowerCase();
        if (type.contains("image")) {
            messageInfo.setMsgType(MessageInfo.MsgTypeImage);
            messageInfo.setFilepath(path);
        } else if (type.contains("video")) {
            messageInfo.setMsgType(MessageInfo.MsgTypeVideo);
            messageInfo.setFilepath(path);
        } else if (type.contains("audio")) {
            messageInfo.setMsgType(MessageInfo.MsgTypeVoice);
            messageInfo.setFilepath(path);
        }

        EventBus.getDefault().post(messageInfo);
    }

    /**
     * Works like sendPickedUri but takes a path directly, so no Uri resolution is done; the same
     * three MIME branches decide the type.
     */
    private void sendMediaPath(String path) {
        MessageInfo messageInfo = new MessageInfo();

        String type = CommonUtils.getMimeType(path).toLowerCase();
        if (type.contains("image")) {
            messageInfo.setMsgType(MessageInfo.MsgTypeImage);
            messageInfo.setFilepath(path);
        } else if (type.contains("video")) {
            messageInfo.setMsgType(MessageInfo.MsgTypeVideo);
            messageInfo.setFilepath(path);
        } else if (type.contains("audio")) {
            messageInfo.setMsgType(MessageInfo.MsgTypeVoice);
            messageInfo.setFilepath(path);
        }

        EventBus.getDefault().post(messageInfo);
    }

}
