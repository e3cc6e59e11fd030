/*
 * Wraps the system content picker for images or videos. The caller sets options and a callback,
 * calls pickSingle or pickMultiple, and must forward its onActivityResult here. Each returned URI
 * is resolved to a local file path. The callback gets either every picked file with a matching
 * file URI, or a failure listing the URIs that did not resolve.
 */
package com.fz.alarmer.ChatUI.ui.dynamicForm;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.fz.alarmer.util.UriPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体选择器：调用系统的选择界面，把选中的内容换成本地文件后回调
 */
public class FilePicker {
    /**
     * This request code is matched in onActivityResult, so the host activity must not use it for
     * another request.
     */
    public static final int REQUEST_PICK = 2101;
    /** 回调失败码：选中的内容找不到本地文件 */
    public static final int CODE_NOT_FOUND = 1;

    public interface MediaPickCallback {
        void onPicked(boolean original, List<File> media, List<Uri> icons);

        void onFailed(int code, List<String> illegal);
    }

    private Activity activity;
    private boolean multiSelect;
    private boolean videoEnabled;
    private MediaPickCallback callback;

    public FilePicker(Activity activity) {
        this.activity = activity;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setCallback(MediaPickCallback callback) {
        this.callback = callback;
    }

    public void pickSingle() {
        // This writes the field for good. A later pickMultiple stays single-select until
        // setMultiSelect(true) is called again.
        multiSelect = false;
        pick();
    }

    public void pickMultiple() {
        pick();
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(videoEnabled ? "video/*" : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** 交给发起选择的界面的onActivityResult调用；其他请求和取消的选择不回调 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || callback == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Results can come as ClipData or as one URI from getData, and both are handled. A null
        // getData is still added, and below it becomes the illegal entry "null".
        if (clipData == null) {
            uris.add(data.getData());
        } else {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        }
        List<File> media = new ArrayList<>();
        List<Uri> icons = new ArrayList<>();
        List<String> illegal = new ArrayList<>();
        for (Uri uri : uris) {
            // A null URI or one that UriPathResolver can't turn into an existing regular file is
            // kept as its string form for the failure report.
            String path = uri == null ? null : UriPathResolver.getPathFromUri(activity, uri);
            if (path != null && new File(path).isFile()) {
                media.add(new File(path));
                icons.add(Uri.fromFile(new File(path)));
            } else {
                illegal.add(String.valueOf(uri));
            }
        }
        // The result is all or nothing: one unresolved URI fails the whole pick. A ClipData with
        // no items also fails, with an empty illegal list.
        if (!illegal.isEmpty() || media.isEmpty()) {
            callback.onFailed(CODE_NOT_FOUND, illegal);
        } else {
            // original is always true on this path.
            callback.onPicked(true, media, icons);
        }
    }
}
