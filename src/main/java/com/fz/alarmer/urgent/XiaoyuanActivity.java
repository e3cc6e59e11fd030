package com.fz.alarmer.urgent;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.urgent.model.FzXiaoyuan;
import com.fz.alarmer.urgent.model.FzXiaoyuanPersonExt;
import com.fz.alarmer.util.GsonRequest;
import com.fz.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Campus safety: the one-key alarm, for a member of a school's staff. It shows the school the
 * user is registered at and the police station that covers it.
 */
public class XiaoyuanActivity extends UrgentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("校园安全");
		final TextView schoolView = findViewById(R.id.tv_message);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", Userinfo.getInstance(getApplicationContext()).getMobileNo());
		GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
				ApiUrls.buildApiUrl("findFzXiaoyuanPerson.action"), ResponseModel.class, params,
				new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						if (response.getCode() != 0 || CommonUtils.isEmpty(response.getData())) {
							schoolView.setText("您尚未登记为校园人员");
							return;
						}
						FzXiaoyuanPersonExt person = JSON.parseObject(JSON.toJSONString(response.getData()),
								FzXiaoyuanPersonExt.class);
						FzXiaoyuan school = person.getFzXiaoyuan();
						schoolView.setText(school.getName() + " " + person.getZhiwu() + " " + person.getName()
								+ "\n辖区：" + school.getPolice_station() + " " + school.getTelphone());
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtils.showVolleyError(XiaoyuanActivity.this, error);
			}
		}));
	}
}
