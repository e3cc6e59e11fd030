/*
 * Shows one service entry that arrives as a JSON string under the "data" extra. onCreate parses it
 * into item, bindViews wires the views and click handlers, and populateViews fills the views and
 * hides each section whose field is empty. The picture URLs parsed from the entry are kept in
 * servicePicUrls and given to a horizontal ImageAdapter. When onRoomOpen is called, that whole URL
 * list is posted as a sticky event before the media screen starts. onClick dials the contact and
 * expands or collapses the detail text.
 */
package com.fz.alarmer.fzat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.MessageList;
import com.fz.alarmer.ChatUI.ui.activity.MediaPlayActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.fzat.adapter.ImageAdapter;
import com.fz.alarmer.fzat.model.FzAtList;
import com.fz.alarmer.fzat.view.FlowLayout;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务详情
 * 
 */
public class FzatDetailActivity extends BaseAppCompatActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, RoomClickListener {

	// controls
	private TextView titleText;
	private TextView serviceDesc;
	private FlowLayout tagLayout;
	private ImageView companyBadge;

	private TextView districtText;
	private TextView linkerPhoneText;
	private ImageView callButton;
	private ImageView moreButton;
	private TextView serviceTypeText;
	private RelativeLayout spotServiceLayout;
	private TextView spotServiceText;
	private ImageView picturesIcon;
	private TextView detailText;
	private LinearLayout detailContainer;
	private LinearLayout expandLayout;
	private LinearLayout collapseLayout;
	private RecyclerView picturesList;
	private TextView linkerNameText;
	private TextView typeText;

	/**
	 * Kept from onCreate so that showTags can inflate one tag view per label.
	 */
	private LayoutInflater inflater;

	// model
	private FzAtList item = null;
	// 服务图片
	private List<String>servicePicUrls;

	// initiate list view
	private void setupPicturesList(List<String> imgUrls) {
		
		// adapter
		ImageAdapter adapter = new ImageAdapter(getApplicationContext(), imgUrls, this);
		
		// layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Horizontal, so the pictures scroll sideways in a single row.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// set adapter,layout to list
		picturesList.setLayoutManager(layoutManager);
		picturesList.setAdapter(adapter);
	}

	// initiate data views
	private void populateViews() {

		// The return stops the item getters below from running when there is no entry to show.
		if (CommonUtils.isEmpty(item)) {
			this.finish();
			return;
		}

		this.titleText.setText(item.getTitle());
		
		// set desc
		if (!CommonUtils.isEmpty(item.getServiceDesc())) {
			this.serviceDesc.setText(item.getServiceDesc());
		} else {
			this.serviceDesc.setVisibility(View.GONE);
		}

		// show labels(tags)
		if (!CommonUtils.isEmpty(item.getTags())) {
			// Tags arrive as a JSON array string. For example, ["a","b"] yields two tag views,
			// while [] hides the tag row just as an empty field does.
			List<String> tags = JSON.parseArray(item.getTags(), String.class);
			if (!tags.isEmpty()) {
				this.showTags(tags);
			} else {
				this.tagLayout.setVisibility(View.GONE);
			}
		} else {
			this.tagLayout.setVisibility(View.GONE);
		}
		
		// pictures
		if (!CommonUtils.isEmpty(item.getServicePics())) {
			// Pictures are also a JSON array string. An empty array still gets an adapter over a
			// fresh empty list. When the field itself is empty, no adapter is set and
			// servicePicUrls keeps the empty list from onCreate.
			servicePicUrls = JSON.parseArray(item.getServicePics(), String.class);
			if (!servicePicUrls.isEmpty()) {
				setupPicturesList(servicePicUrls);
			}else {
				setupPicturesList(new ArrayList<String>());
			}
		}

		// Only the value 1 gets the company badge; any other value, or an empty one, falls back to
		// the common badge.
		if (!CommonUtils.isEmpty(item.getCompanyApproved())
				&& item.getCompanyApproved() == 1) {
			this.companyBadge.setImageResource(R.drawable.badge_company);
		} else {
			this.companyBadge.setImageResource(R.drawable.badge_common_dian);
		}

		// District name and service areas are joined with one space, so district A with areas B
		// shows as "A B".
		this.districtText.setText(item.getDistrictName() + " "
				+ item.getServiceAreas());
		this.linkerNameText.setText(item.getLinkerName());
		this.linkerPhoneText.setText(item.getLinkerPhone());
		this.typeText.setText(item.getTypeName());
		
		this.serviceTypeText.setText(item.getServiceTypeName());

		// 上门服务标识
		if (!CommonUtils.isEmpty(item.getSpotService())
				&& item.getSpotService() == 1) {
			// Only a value of 1 shows the spot-service label; any other value hides the whole
			// layout.
			this.spotServiceText.setText("上门服务");
			this.spotServiceLayout.setVisibility(View.VISIBLE);
		} else {
			this.spotServiceLayout.setVisibility(View.GONE);
		}

		// description text
		if (!CommonUtils.isEmpty(item.getServiceDetailInfo())) {
			// The container is shown only when there is detail text, so an empty description
			// leaves no blank block.
			this.detailText.setText(item.getServiceDetailInfo());
			this.detailContainer.setVisibility(View.VISIBLE);
		} else {
			detailContainer.setVisibility(View.GONE);
		}
	}

	// link xml controls
	private void bindViews() {

		this.titleText = this.findViewById(R.id.title_text);
		this.serviceDesc = this.findViewById(R.id.service_desc);
		this.tagLayout = this.findViewById(R.id.tag_container);
		this.companyBadge = this.findViewById(R.id.company_badge);

		this.districtText = this.findViewById(R.id.district_text);
		this.linkerPhoneText = this.findViewById(R.id.phone_text);
		this.callButton = this.findViewById(R.id.call_linker_btn);
		this.moreButton = this.findViewById(R.id.more_info_btn);
		this.serviceTypeText = this.findViewById(R.id.service_type_text);

		this.typeText = this.findViewById(R.id.type_text);

		this.spotServiceLayout = this.findViewById(R.id.spot_service_layout);
		this.spotServiceText = this.findViewById(R.id.spot_service_text);

		this.picturesIcon = this.findViewById(R.id.service_pictures_btn);
		this.detailText = this.findViewById(R.id.service_detailinfo_text);
		this.detailContainer = this.findViewById(R.id.service_detailinfo_layout);
		this.expandLayout = this.findViewById(R.id.service_desc_expand_layout);
		this.collapseLayout = this.findViewById(R.id.service_desc_collapse_layout);
		this.picturesList = this.findViewById(R.id.service_pictures_list);
		this.linkerNameText = this.findViewById(R.id.linker_name_text);

		// onClick acts on the call, expand and collapse ids; the other two registered views match
		// no case there.
		this.callButton.setOnClickListener(this);
		this.moreButton.setOnClickListener(this);
		this.picturesIcon.setOnClickListener(this);
		this.expandLayout.setOnClickListener(this);
		this.collapseLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {

		case R.id.call_linker_btn: // 拨打电话
			// Re-checks both item and its phone number so that a missing number opens nothing.
			// ACTION_DIAL fills in the dialer without placing the call.
			if (this.item != null && !CommonUtils.isEmpty(this.item.getLinkerPhone())) {

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.item.getLinkerPhone()));
				this.startActivity(intent);
			}

			break;

		case R.id.service_desc_expand_layout: // 展开
			// Integer.MAX_VALUE lifts the line limit. The two toggle layouts swap so that only the
			// opposite action is offered.
			this.detailText.setMaxLines(Integer.MAX_VALUE);
			this.expandLayout.setVisibility(View.GONE);
			this.collapseLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.service_desc_collapse_layout: // 收缩
			// Back to the collapsed height of four lines, with the expand toggle shown again.
			this.detailText.setMaxLines(4);
			this.expandLayout.setVisibility(View.VISIBLE);
			this.collapseLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fzat_detail);

		// frsco library init
		Fresco.initialize(this);
		
		this.getSupportActionBar().setTitle("详情");

		// 获得 layout inflater
		this.inflater = this.getLayoutInflater();

		// 获取传递过来的数据
		String inData = this.getIntent().getStringExtra("data");
		// Without the extra, item stays null and populateViews treats that as nothing to show.
		if (!CommonUtils.isEmpty(inData)) {
			this.item = JSON.parseObject(inData, FzAtList.class);
		}
		// Set before bindViews and populateViews run, so onRoomOpen always has a list to iterate,
		// even for an entry with no pictures field.
		this.servicePicUrls = new ArrayList<>();
		// 绑定controls
		this.bindViews();

		// 填充数据
		this.populateViews();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Guarded because picturesList stays null until bindViews has run.
		if (this.picturesList != null) {
			this.picturesList.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRoomClick(int position) {

	}

	@Override
	public void onRoomOpen(int position, Object room) {

		// The page index and URLs travel in the sticky MessageList, not in the intent. Posting it
		// sticky before startActivity lets the media screen receive it even if it subscribes after
		// the post. For example, position 2 with three pictures sends three image messages with
		// index 2.
		Intent intent = new Intent(this, MediaPlayActivity.class);
		intent.putExtra("resource",
				"http://www.service.example:37809/");
		intent.putExtra("title", "服务照片");

		// 发订消息,并且打开视屏窗口
		List<MessageInfo> messages = new ArrayList<MessageInfo>();
		
		for (String picUrl : servicePicUrls) {
			MessageInfo message = new MessageInfo();
			message.setMsgType(MessageInfo.MsgTypeImage);
			message.setImageUrl(picUrl);
			messages.add(message);
		}

		MessageList mediaList = new MessageList();
		mediaList.setIndex(position);
		mediaList.setItems(messages);
		mediaList.setResourceUrl("http://www.service.example:37809/");

		EventBus.getDefault().postSticky(mediaList);

		startActivity(intent);
	}

	@Override
	public void onRoomOpenAt(int index, Object mediaUrl, int position) {
		
	}

	// show tags
	private void showTags(List<String> tags) {

		// Clears earlier tag views so that repeated calls don't stack labels.
		if (this.tagLayout != null) {
			this.tagLayout.removeAllViews();
		}

		for (String tag : tags) {

			// Inflated against tagLayout but not attached (false), so the view gets layout params
			// for that parent and addView attaches it exactly once.
			TextView labelText = (TextView) this.inflater.inflate(
					R.layout.tag_textview, this.tagLayout, false);
			labelText.setText(tag);
			this.tagLayout.addView(labelText);
		}
	}
}
