/*
 * Compares the installed version code with the one in a server-supplied VersionInfo. When the
 * server's code is higher, it shows a dialog whose update button starts DownLoadService6 with the
 * download URL. checkUpdate stores finishOnCancel in a field before any dialog exists, because the
 * cancel listener reads it later through UpdateChecker.this.
 */
package com.fz.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.fz.alarmer.service.DownLoadService6;
import com.fz.model.VersionInfo;

public class UpdateChecker {

	VersionInfo versionInfo;
	Activity activity;

	boolean finishOnCancel;
	
	public UpdateChecker(Activity activity, VersionInfo versionInfo) {
		this.activity = activity;
		this.versionInfo = versionInfo;
	}

	private int getVersionCode() {
		String packageName = activity.getApplicationInfo().packageName;
		// Stays -1 when the package manager cannot find this package, so any non-negative server
		// code counts as newer.
		int versionCode = -1; 
		try {
			versionCode = activity.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public void checkUpdate(boolean finishOnCancel,boolean showNoNewToastIfNoNew) {
		int versionCode = getVersionCode();
		
        this.finishOnCancel = finishOnCancel;
		
		int serverVersionCode;
		try {
			serverVersionCode = Integer.parseInt(versionInfo
					.getVerCode());
		} catch (Exception e) {
			// An unparsable or missing server code falls back to the installed code, which takes
			// the no-update branch.
			serverVersionCode = versionCode;
		}
		if (serverVersionCode > versionCode) {
			showUpdateDialog();
		} else {
			if (showNoNewToastIfNoNew) {
				CommonUtils.showToast(activity, "已是最新版本！");
			}
			// With no update, the activity is finished at once when finishOnCancel is set, the
			// same as declining the dialog.
			if (finishOnCancel) {
				activity.finish();
			}
		}
	}

	private void showUpdateDialog() {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本, 是否更新?");
		// The message puts the server's version name and change list on their own lines after the
		// prompt.
		sb.append("\n版本号："  + versionInfo.getVerName() + "\n" + versionInfo.getChangeList());
		Dialog dialog = new AlertDialog.Builder(activity)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置更新按钮
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String downloadurl = versionInfo.getUrl();
						Intent intent =new Intent(activity,DownLoadService6.class);
						intent.putExtra("downloadurl", downloadurl);
						Toast.makeText(activity, "正在下载中", Toast.LENGTH_SHORT).show();
						activity.startService(intent);
					}
				})
				// 设置取消按钮
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击"取消"按钮之后按需退出当前界面
								dialog.dismiss();
								if (UpdateChecker.this.finishOnCancel) {
									activity.finish();
								}
							}
						}).create();// 创建
		// 显示对话框
		if (activity == null || activity.isFinishing())
			return;
		dialog.show();
	}

}
