/*
 * Pages through pictures and videos that arrive as a sticky MessageList event, starting at the
 * event's index. The intent supplies the title and a first resource prefix, and the event may
 * replace that prefix. uriOf uses the local file when it exists and otherwise appends the item's
 * image URL to resource. MediaAdapter builds a VideoView for a video message and a
 * SimpleDraweeView for anything else.
 */
package com.fz.alarmer.ChatUI.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.MessageList;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.R;
import com.fz.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures and videos of the sticky MessageList, one a page, from its index on. A
 * local file is shown from the device, anything else from "resource" plus its path.
 */
public class MediaPlayActivity extends BaseAppCompatActivity {
	private final List<MessageInfo> items = new ArrayList<MessageInfo>();
	private String resource;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play);
		// This is the default prefix; onMessageList replaces it only when the list carries a
		// non-null resource URL.
		resource = getIntent().getStringExtra("resource");
		String title = getIntent().getStringExtra("title");
		getSupportActionBar().setTitle(title == null ? "" : title);
		pager = findViewById(R.id.media_pager);
		// A pending sticky MessageList can be delivered during register, and onMessageList uses
		// pager. That is why this comes after pager is set.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onMessageList(MessageList list) {
		// Removing the sticky event stops it from being delivered again to a later registration,
		// such as another instance of this screen.
		EventBus.getDefault().removeStickyEvent(list);
		items.clear();
		items.addAll(list.getItems());
		if (list.getResourceUrl() != null) {
			resource = list.getResourceUrl();
		}
		// A fresh adapter is set because items was replaced. setCurrentItem comes after it so that
		// the index refers to the new list.
		pager.setAdapter(new MediaAdapter());
		pager.setCurrentItem(list.getIndex());
	}

	/** Where the item is: the file on the device, or the path on the server. */
	private Uri uriOf(MessageInfo item) {
		// A local path is used only when it is non-empty and the file still exists. For example, a
		// sent picture whose file was deleted falls back to the server.
		if (!CommonUtils.isEmpty(item.getFilepath()) && new File(item.getFilepath()).exists()) {
			return Uri.fromFile(new File(item.getFilepath()));
		}
		// This is plain concatenation, so any slash between the prefix and the image URL must
		// already be in one of the two strings.
		return Uri.parse(resource + item.getImageUrl());
	}

	private class MediaAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MessageInfo item = items.get(position);
			View page;
			// Every type other than MsgTypeVideo, including an unknown or null type, is shown as a
			// picture.
			if (MessageInfo.MsgTypeVideo.equals(item.getMsgType())) {
				VideoView video = new VideoView(MediaPlayActivity.this);
				video.setMediaController(new MediaController(MediaPlayActivity.this));
				video.setVideoURI(uriOf(item));
				page = video;
			} else {
				SimpleDraweeView picture = new SimpleDraweeView(MediaPlayActivity.this);
				picture.setImageURI(uriOf(item));
				page = picture;
			}
			// The view itself is the page key returned to ViewPager. isViewFromObject compares it
			// by identity and destroyItem removes it.
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
