/*
 * Loads the user's companions from findShareFamilySettings.action by ownerId and shows each one as
 * a name over a mobile number. The list reloads whenever a REFRESH_SCS_EVENT arrives on EventBus,
 * so another screen, such as the one the add menu opens, can ask for a reload by posting that
 * event.
 */
package com.fz.alarmer.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 伴行设置: the companions the user shares the location with; the menu adds one.
 */
public class SafeCompanionSettingsActivity extends BaseAppCompatActivity {
	/**
	 * The adapter reads this same list, so it is cleared and refilled in place, never replaced,
	 * and notifyDataSetChanged then redraws it.
	 */
	private final List<Map<String, String>> companions = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_companion_settings);
		getSupportActionBar().setTitle("伴行设置");
		ListView listView = findViewById(R.id.companion_list);
		listView.setEmptyView(findViewById(R.id.companion_empty));
		// Maps each row's recvName and recvMobile keys onto the two text views of the built-in
		// two-line item.
		adapter = new SimpleAdapter(this, companions, android.R.layout.simple_list_item_2,
				new String[]{"recvName", "recvMobile"}, new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		// Registered for the whole life of the activity and unregistered in onDestroy; without the
		// unregister, EventBus would keep the closed activity reachable.
		EventBus.getDefault().register(this);
		loadCompanions();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_safe_companion, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add_companion) {
			startActivity(new Intent(this, NewSafeCompanionActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Delivered on the UI thread; events with any other name are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent event) {
		if ("REFRESH_SCS_EVENT".equals(event.getName())) {
			loadCompanions();
		}
	}

	private void loadCompanions() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", Userinfo.getInstance(getApplicationContext()).getOwnerId());
		GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
				ApiUrls.buildApiUrl("findShareFamilySettings.action"), ResponseModel.class, params,
				new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						// A non-zero code shows the server's message and leaves the old list on
						// screen.
						if (response.getCode() != 0) {
							ToastHelper.showToast(getApplicationContext(), response.getMessage());
							return;
						}
						companions.clear();
						// data must be a list of maps, the shape Gson builds for an Object field;
						// any other shape throws a ClassCastException here, and each row keeps
						// only its name and mobile.
						for (Object row : (List<?>) response.getData()) {
							Map<String, String> companion = new HashMap<String, String>();
							companion.put("recvName", CommonUtils.getString((Map<?, ?>) row, "recvName"));
							companion.put("recvMobile", CommonUtils.getString((Map<?, ?>) row, "recvMobile"));
							companions.add(companion);
						}
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtils.showVolleyError(SafeCompanionSettingsActivity.this, error);
			}
		}));
	}
}
