package com.fz.alarmer.Main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fz.alarmer.R;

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
		ArrayList<View> pages = new ArrayList<View>();
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new ViewPagerAdapter(pages));
	}
}
