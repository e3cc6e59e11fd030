/*
 * Reads the call log newest first and lists each call's number with the cached contact name below
 * it. Tapping a row returns that row's name and number with RESULT_OK. Every call is its own row,
 * so a number called several times appears several times.
 */
package com.fz.alarmer.Main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fz.alarmer.R;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a number from the call log: returns RESULT_OK with "name" and "phone".
 */
public class CommunicationRecordsActivity extends BaseAppCompatActivity {
	private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_records);
		getSupportActionBar().setTitle("通话记录");

		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER},
				null, null, CallLog.Calls.DATE + " desc");
		// A null cursor leaves records empty, and the empty view is shown instead of the list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> record = new HashMap<String, String>();
				String name = cursor.getString(0);
				// A caller with no cached name gets an empty string. This keeps the second line
				// blank and the "name" extra non-null.
				record.put("name", CommonUtils.isEmpty(name) ? "" : name);
				record.put("phone", cursor.getString(1));
				records.add(record);
			}
			cursor.close();
		}

		ListView listView = findViewById(R.id.record_list);
		listView.setEmptyView(findViewById(R.id.empty_text));
		// The keys map in order: phone goes to text1, the first line, and name goes to text2.
		listView.setAdapter(new SimpleAdapter(this, records, android.R.layout.simple_list_item_2,
				new String[]{"phone", "name"}, new int[]{android.R.id.text1, android.R.id.text2}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The adapter shows records itself, so the click position indexes it directly.
				data.putExtra("name", records.get(position).get("name"));
				data.putExtra("phone", records.get(position).get("phone"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
