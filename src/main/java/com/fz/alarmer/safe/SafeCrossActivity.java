/*
 * Turns the screen into a flashing warning light and at the same time records video from the front
 * camera to external storage. The first tap on the toggle button sets full brightness and starts a
 * colour loop that reschedules itself. It then sets up the recorder. The second tap clears the
 * flashing flag, which ends that loop, and asks whether to keep the recording. Either answer
 * releases the recorder and the camera and finishes the activity, and the negative answer also
 * deletes the file. The recorder, camera and recordPath fields are shared by the start path,
 * stopRecording and onDestroy.
 */
package com.fz.alarmer.safe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.R;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class SafeCrossActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView toggleButton;
    /**
     * True while the warning runs. toggleFlash checks it before each step, so clearing it ends the
     * posted chain at the next callback, which returns without posting again.
     */
    boolean flashing = false;
    /**
     * Either 0 or 1. A 0 means the next toggle paints yellow and shows the indicator, and a 1
     * means it paints red and hides it.
     */
    int flashState = 0;
    private RelativeLayout flashLayout;
    /**
     * Front camera lent to the recorder. It stays null when the device has no front camera or
     * opening it failed, and then no recording starts.
     */
    private Camera camera;
    ImageView indicatorImage;

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void initViews() {
        toggleButton = findViewById(R.id.btn_toggle);
        flashLayout = findViewById(R.id.activity_crosswalk);
        indicatorImage = findViewById(R.id.imgIndicator);

        toggleButton.setOnClickListener(this);
    }

    /**
     * brightness uses the 0–255 scale and becomes the window's 0.0–1.0 fraction. For example, 255
     * gives 1.0 and 128 gives about 0.502. Only this window's attributes change.
     */
    private void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * Each call flips the colour once and posts itself on the button's view 250 ms later. Each
     * colour therefore stays up for 250 ms, giving two full yellow/red cycles per second on the
     * main thread.
     */
    private void toggleFlash() {

        if (!flashing)
            return;

        if (flashState == 0) {
            flashState = 1;
            flashLayout.setBackgroundColor(Color.YELLOW);
            indicatorImage.setVisibility(View.VISIBLE);
        } else {
            flashState = 0;
            flashLayout.setBackgroundColor(Color.RED);
            indicatorImage.setVisibility(View.GONE);
        }

        toggleButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleFlash();
            }
        }, 250);
    }

    private void startSafeCross()
    {
        // Must be set before toggleFlash, which returns at once while flashing is false.
        flashing = true;

        toggleButton.setText("停止");

        setScreenBrightness(255);
        toggleFlash();

        // Recording is set up after the flash loop has started, so a recorder failure leaves the
        // flashing running.
        startRecording();
    }
    MediaRecorder recorder;
    String recordPath;

    /**
     * Records only when the device reports a camera, the front camera opened and storage
     * permission is granted. Otherwise it does nothing and recorder stays null. Sound is added
     * only if the microphone permission was already granted, because no permission is requested
     * here.
     */
    private void startRecording()
    {
        if (hasCamera()) {
            try {
                // If opening throws, camera stays null and the check below skips recording.
                camera = openCamera(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED && camera != null) {
                recorder = new MediaRecorder();
                // The camera must be unlocked before setCamera so that MediaRecorder can take it
                // over.
                camera.unlock();

                recorder.setCamera(camera);

                // MediaRecorder needs sources set before the output format, and the format before
                // encoders, size, rate and output file. Keep this order.
                // Without the microphone the video is recorded without sound.
                boolean withSound = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED;
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                if (withSound) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }

                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                if (withSound) {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }

                // Small 176x144 frames at 20 frames per second.
                recorder.setVideoSize(176, 144);
                recorder.setVideoFrameRate(20);

                recorder.setVideoEncodingBitRate(100*1024*1024);

                File sdCardDir = Environment.getExternalStorageDirectory();
                // Files go into a Fzat directory under external storage. Each is named with a
                // fourteen-digit year-to-second stamp of the start time plus .mp4.
                File recordFile = new File(sdCardDir, "Fzat");
                if (!recordFile.exists()){
                    recordFile.mkdirs();
                }

                String path = recordFile.getPath()+"/"+ CommonUtils.formatDate(new Date(),"yyyyMMddHHmmss")+".mp4";
                // Kept so the negative dialog answer can delete this file.
                recordPath = path;
                recorder.setOutputFile(path);

                // A failed prepare or start is only logged. recorder stays non-null, so
                // stopRecording still releases it and the camera.
                try {
                    recorder.prepare();
                    recorder.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_send){
            finish();
        }
        else if (v == toggleButton) {
            toggleSafeCross();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_safe_cross);
        getSupportActionBar().setTitle("安全通行");

        initViews();

        // Only the storage permission is requested here. Without it, startRecording records
        // nothing and the stop tap shows no dialog.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ToastHelper.showToastWithDuration(getApplicationContext(),"请手动开启系统需要的权限",1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder and camera when the activity ends without a dialog answer. After
        // an answer both fields are already null, so this does nothing.
        stopRecording();
        super.onDestroy();
    }

    /** Ends the recording, if one runs, and gives the recorder and the camera back. */
    private void stopRecording() {
        // stop() throws a RuntimeException when no valid data was captured, for example right
        // after start. It is caught so that release still runs.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Released after the recorder, which was using the unlocked camera.
            camera.release();
            camera = null;
        }
    }

    private void toggleSafeCross()
    {
        if(flashing == false) {
            startSafeCross();
        }
        else {
            // Cleared before the permission check, so the flash loop ends whether or not the
            // dialog appears.
            flashing = false;

            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The dialog can be cancelled. Dismissing it without an answer leaves the
                    // recorder running until onDestroy.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("是否需要保存录像？")
                            .setCancelable(true)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtils.dismissDialog(dialog, SafeCrossActivity.this);
                                    // stop() finalizes the MP4 file; the recorder and camera
                                    // are released.
                                    stopRecording();
                                    finish();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtils.dismissDialog(dialog, SafeCrossActivity.this);
                                    // The file is deleted only after stopRecording has finalised
                                    // and closed it.
                                    stopRecording();
                                    if (recordPath != null) {
                                        new File(recordPath).delete();
                                    }
                                    finish();
                                }
                            }).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // type 1 opens the front camera, type 2 the back camera
    @SuppressLint("NewApi")
    private Camera openCamera(int type) {
        // The scan keeps the last index seen for each facing, so with two front cameras the higher
        // index wins. A type other than 1 or 2, or a missing camera of that facing, yields null.
        // Camera.open can throw when the camera is busy, and startRecording catches that.
        int frontIndex = -1;
        int backIndex = -1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++){
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontIndex = cameraIndex;
            } else if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backIndex = cameraIndex;
            }
        }

        if (type == 1 && frontIndex!=-1 ){
            return Camera.open(frontIndex);
        }else if (type ==2 && backIndex != -1){
            return Camera.open(backIndex);
        }
        return null;
    }
}
