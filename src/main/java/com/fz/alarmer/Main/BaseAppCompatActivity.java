/*
 * Base of the app's screens, with state shared across them. Every instance records itself in the
 * static currentContext on create and on resume. The permission helpers ask for runtime
 * permissions, showing a rationale dialog first when needed, and pass the granted subset to
 * onPermissionsGranted for subclasses. queryActiveServer posts the alarm type and optional area,
 * stores the answering server in server, and points WebsocketService at its websocket URL before
 * reporting success.
 */
package com.fz.alarmer.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.PrefsHelper;
import com.fz.alarmer.ChatUI.enity.AreaInfo;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.FzServer;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.service.WebsocketService;
import com.fz.alarmer.util.GsonRequest;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: the current screen, runtime permissions, the cached alarm types and
 * the server that handles an alarm type.
 */
public class BaseAppCompatActivity extends MyBaseAppCompatActivity {
	/**
	 * Set in onCreate and onResume, so it holds whichever screen last did either.
	 */
	public static Context currentContext;

	// 当前报警类型的服务器，queryActiveServer 成功后可用
	protected ServerUrls server;

	/**
	 * Exactly one method is called per queryActiveServer. onError covers a nonzero code or a
	 * network failure, onEmpty covers code 0 with empty data, and onSuccess comes only after
	 * server is set.
	 */
	public interface RequestCallback {
		void onSuccess();

		void onEmpty(String message);

		void onError(String message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentContext = this;
	}

	public Context getCurrentContext() {
		return currentContext;
	}

	public boolean hasPermissions(Context context, String[] perms) {
		// Returns false at the first missing permission; an empty array returns true.
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for the permissions; where the user refused before, the rationale is shown first.
	 */
	public void requestPermissions(final Activity host, String rationale, final int requestCode, final String[] perms) {
		boolean showRationale = false;
		for (String perm : perms) {
			// If any permission needs a rationale, one dialog is shown for the whole set.
			showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
		}
		// shouldShowRequestPermissionRationale is false both for a first request and after the
		// user chose not to be asked again. In both cases the request goes straight to the system.
		if (!showRationale) {
			ActivityCompat.requestPermissions(host, perms, requestCode);
			return;
		}
		// Cancel only dismisses the dialog, so no permission result follows from it.
		new AlertDialog.Builder(host)
				.setMessage(rationale)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(host, perms, requestCode);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<String> granted = new ArrayList<String>();
		// The loop is bounded by both arrays. A cancelled request can deliver empty arrays, which
		// produces no callback.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			}
		}
		// The hook runs only when at least one permission was granted; a request denied in full
		// gets no notification here.
		if (!granted.isEmpty()) {
			onPermissionsGranted(requestCode, granted);
		}
	}

	/**
	 * A hook for subclasses. perms is only the granted subset, so compare it with what was asked
	 * to detect a partial grant.
	 */
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	/**
	 * The alarm type with this id from the types cached under keyAlarmGroupType, or null.
	 */
	public AlarmGroupType getAlarmGroupType(String typeId) {
		// The whole cached list is parsed again on every call. A missing or empty cache gives
		// null.
		String json = new PrefsHelper(getApplicationContext()).getString("keyAlarmGroupType", null);
		if (CommonUtils.isEmpty(json)) {
			return null;
		}
		List<AlarmGroupType> types = new Gson().fromJson(json, new TypeToken<List<AlarmGroupType>>() {}.getType());
		for (AlarmGroupType type : types) {
			// A null typeId never matches, because equals(null) is false, so it returns null.
			if (type.getId() != null && type.getId().equals(typeId)) {
				return type;
			}
		}
		return null;
	}

	/** Points WebsocketService at the server's socket, or has it reconnect when it dropped. */
	private void connectWebsocket(String url) {
		Intent intent = new Intent(this, WebsocketService.class);
		// If the URL is the one the service already holds, the operation is "toggle"; a new URL
		// gives "reconnect". The static field is written before startService, so it already holds
		// the new URL when the intent is sent.
		intent.putExtra("operation", url.equals(WebsocketService.serverUrl) ? "toggle" : "reconnect");
		WebsocketService.serverUrl = url;
		startService(intent);
	}

	/**
	 * Asks which server handles the alarm type (in the area, when one is given), keeps it in
	 * server and connects the chat's websocket to it.
	 */
	public void queryActiveServer(String typeId, AreaInfo areaInfo, final RequestCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("alarmId", typeId);
		// province, city and district are sent only with an area; without one, only the alarm type
		// is posted.
		if (areaInfo != null) {
			params.put("province", areaInfo.getProvince());
			params.put("city", areaInfo.getCity());
			params.put("district", areaInfo.getDistrict());
		}
		GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
				"https://server.example:36809/app/server//queryActiveServer.action",
				ResponseModel.class, params, new Response.Listener<ResponseModel>() {
			@Override
			public void onResponse(ResponseModel response) {
				// A nonzero code takes precedence over any data in the response.
				if (response.getCode() != 0) {
					callback.onError(response.getMessage());
				} else if (CommonUtils.isEmpty(response.getData())) {
					callback.onEmpty(response.getMessage());
				} else {
					// getData is serialised back to JSON with fastjson and parsed as FzServer,
					// whatever shape the response parsing gave it.
					FzServer fzServer = JSON.parseObject(JSON.toJSONString(response.getData()), FzServer.class);
					server = new ServerUrls(fzServer);
					// The websocket is started before onSuccess, so callers already see server
					// set.
					connectWebsocket(server.getUrl("websocket"));
					callback.onSuccess();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure ends here with the same fixed message, and the error itself
				// is not passed on.
				callback.onError("网络连接失败，请稍后重试");
			}
		}));
	}
}
