/*
 * Home screen that hosts three activities as pages of a ViewPager through a LocalActivityManager,
 * with one text tab per page. Tabs and pager stay in step: a tab click selects its page, and a
 * page change recolours the tabs. It starts two background services and keeps the static
 * unreadCount current. It recounts on every resume and on each EvenNameUpdateAlarmNewMsgCountState
 * event, then posts DISPLAY_NEWCOUNT. Lifecycle calls reach the hosted activities only because
 * this class forwards them by hand.
 */
package com.fz.alarmer.Main;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fz.alarmer.Index.Index2019Activity;
import com.fz.alarmer.Index.IndexListActivity;
import com.fz.alarmer.Me.MeActivity;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.R;
import com.fz.alarmer.service.BdLocationService;
import com.fz.alarmer.service.PowerTurnService;
import com.fz.db.ChatInfoDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The home screen: the home pages (each an activity, hosted here) in a pager, with a tab bar.
 */
public class MainActivity extends BaseAppCompatActivity {
	// 未读消息数，"我的"页显示
	public static int unreadCount;

	private LocalActivityManager pageManager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().hide();
		// 后台守护：亮灭屏报警、拨打报警电话自动报警
		startService(new Intent(this, PowerTurnService.class));
		// 首页的当前地区
		startService(new Intent(this, BdLocationService.class));

		// true puts the manager in single mode, where only one hosted activity is resumed at a
		// time.
		pageManager = new LocalActivityManager(this, true);
		// This must run before the startActivity calls, so the hosted activities can be restored
		// from the saved state.
		pageManager.dispatchCreate(savedInstanceState);
		ArrayList<View> pages = new ArrayList<View>();
		// The order here fixes the page indexes used by the tabs and selectTab: 0 is "index", 1 is
		// "all", 2 is "me".
		pages.add(pageManager.startActivity("index", new Intent(this, Index2019Activity.class)).getDecorView());
		pages.add(pageManager.startActivity("all", new Intent(this, IndexListActivity.class)).getDecorView());
		pages.add(pageManager.startActivity("me", new Intent(this, MeActivity.class)).getDecorView());
		final ViewPager pager = findViewById(R.id.viewpager);
		pager.setAdapter(new ViewPagerAdapter(pages));
		// the three pages stay in the pager: a page added back is not laid out again
		pager.setOffscreenPageLimit(2);

		// Tabs are in the same order as pages, so tab i selects page i.
		tabs = new TextView[]{findViewById(R.id.tab_index), findViewById(R.id.tab_all),
				findViewById(R.id.tab_me)};
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected does not fire for the first page, so the first tab is coloured here.
		selectTab(0);
		EventBus.getDefault().register(this);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// For example, position 1 gives tabs[1] the selected colour and tabs[0] and tabs[2]
			// the other colour.
			tabs[i].setTextColor(ContextCompat.getColor(this, i == position ? R.color.tabSelectedText : R.color.colorWidthDCDBDB));
		}
	}

	/** Counts the unread messages again and tells the "我的" page. */
	private void updateUnreadCount() {
		// Each call counts in the database again, on the main thread.
		unreadCount = new ChatInfoDao(getApplicationContext()).countUnread();
		// The count travels as obj, boxed to an Integer; message is null.
		EventBus.getDefault().post(new MessageEvent("DISPLAY_NEWCOUNT", null, unreadCount));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void MessageEventBus(MessageEvent event) {
		// Events with any other name are ignored.
		if ("EvenNameUpdateAlarmNewMsgCountState".equals(event.getName())) {
			updateUnreadCount();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hosted activities resume after this one, and the count is refreshed after that.
		pageManager.dispatchResume();
		updateUnreadCount();
	}

	@Override
	protected void onPause() {
		// Hosted activities pause before this one; isFinishing tells them whether this pause ends
		// the screen.
		pageManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first means no event arrives while the hosted activities are torn down.
		EventBus.getDefault().unregister(this);
		pageManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
