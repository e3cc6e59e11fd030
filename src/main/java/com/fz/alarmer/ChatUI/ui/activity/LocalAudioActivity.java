/*
 * Queries the device's audio library for each file's path and title, sorted by title, and lists
 * the titles with checkboxes. When the OK button is pressed it returns RESULT_OK with
 * "selectAudio", a Gson JSON array of the checked files' paths. paths and the adapter's titles are
 * filled in the same cursor loop, so one list position indexes both.
 */
package com.fz.alarmer.ChatUI.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks audio files of the device (MediaStore): returns "selectAudio", a JSON array of their
 * paths.
 */
public class LocalAudioActivity extends BaseAppCompatActivity {
	/**
	 * Kept in step with the adapter's titles: index i of both lists comes from the same cursor
	 * row, which is how a checked position maps back to a path.
	 */
	private final List<String> paths = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_audio);
		getSupportActionBar().setTitle("选择音频");
		List<String> titles = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE}, null, null,
				MediaStore.Audio.Media.TITLE);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA and column 1 is TITLE, following the order of the projection
				// above.
				paths.add(cursor.getString(0));
				titles.add(cursor.getString(1));
			}
			cursor.close();
		}
		listView = findViewById(R.id.audio_list);
		listView.setEmptyView(findViewById(R.id.audio_empty));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
		findViewById(R.id.audio_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> selected = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				// SparseBooleanArray.get returns false for a position that was never touched. With
				// nothing checked the result is therefore "[]", and the screen still finishes with
				// RESULT_OK.
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						selected.add(paths.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("selectAudio", new Gson().toJson(selected)));
				finish();
			}
		});
	}
}
