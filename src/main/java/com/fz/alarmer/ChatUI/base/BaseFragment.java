/*
 * Base for the chat fragments: it keeps the host activity once attached, so subclasses can show a
 * short toast through it.
 */
package com.fz.alarmer.ChatUI.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the chat's fragments: the activity they sit in, and a toast.
 */
public class BaseFragment extends Fragment {
	protected Activity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only set once attached; before that, activity is still null.
		activity = getActivity();
	}

	public void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
