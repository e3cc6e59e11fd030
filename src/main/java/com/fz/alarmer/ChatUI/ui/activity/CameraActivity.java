/*
 * Minimal still-camera screen: the camera is opened on every resume and released on every pause,
 * the preview is attached once its surface exists, and the shutter button writes the JPEG to the
 * caller's Uri. The result is RESULT_OK only after a complete write, and the screen always closes
 * after a shot.
 */
package com.fz.alarmer.ChatUI.ui.activity;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.R;
import com.fz.alarmer.util.ToastHelper;

import java.io.OutputStream;

/**
 * Takes a picture with the device's camera into the "output" Uri it is given, then returns
 * RESULT_OK.
 */
public class CameraActivity extends BaseAppCompatActivity implements SurfaceHolder.Callback {
	private Camera camera;
	private Uri output;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		getSupportActionBar().setTitle("拍照");
		// Read once; shoot does nothing while it is null.
		output = getIntent().getParcelableExtra("output");
		holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.camera_shoot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shoot();
			}
		});
	}

	/**
	 * Opened on every resume because onPause releases it; an open failure (camera busy or
	 * unavailable) toasts and closes the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			ToastHelper.showToast(getApplicationContext(), "无法打开相机");
			finish();
		}
	}

	/**
	 * Releasing here lets other apps use the camera while this screen is hidden; nulling the field
	 * makes shoot ignore taps until the next open.
	 */
	@Override
	protected void onPause() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/**
	 * Preview starts only here, once the surface exists; any failure, including an unopened
	 * camera, is only printed and the screen stays up without preview.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	/**
	 * No shot without an open camera or a target, so a tap during those gaps is dropped.
	 */
	private void shoot() {
		if (camera == null || output == null) {
			return;
		}
		// Only the JPEG callback is given, so no shutter or raw data is handled.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] jpeg, Camera cam) {
				try {
					OutputStream out = getContentResolver().openOutputStream(output);
					out.write(jpeg);
					out.close();
					// Set only after the write finished; on failure nothing is set, so the caller
					// gets the default cancelled result.
					setResult(RESULT_OK);
				} catch (Exception e) {
					ToastHelper.showToast(getApplicationContext(), "保存照片失败");
				}
				finish();
			}
		});
	}
}
