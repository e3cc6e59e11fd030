package com.fz.alarmer.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fz.alarmer.R;
import com.fz.alarmer.service.PowerTurnService;

import java.util.ArrayList;

/**
 * The home screen: the home pages in a pager.
 */
public class MainActivity extends BaseAppCompatActivity {
	// 未读消息数，"我的"页显示
	public static int unreadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 后台守护：亮灭屏报警、拨打报警电话自动报警
		startService(new Intent(this, PowerTurnService.class));
		ArrayList<View> pages = new ArrayList<View>();
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new ViewPagerAdapter(pages));
	}
}
