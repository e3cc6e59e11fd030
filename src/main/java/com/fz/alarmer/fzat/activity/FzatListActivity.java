/*
 * Lists service entries for the category passed as JSON under the "type" extra, with keyword
 * search and two filter popups. Filter state lives in parentTypeId, subTypeId and searchKeyword,
 * where "-1" or an empty value means no filter; requestList turns that state, plus pageNo and
 * pageSize, into request parameters. onResume, and every search, reset or filter choice, calls
 * setupLoader, which installs the refresh and load-more handlers and starts a refresh. Refresh
 * resets pageNo to 1 and replaces the rows, while load-more appends the next page. onRoomClick
 * opens FzatDetailActivity with the row serialized as JSON, and onRoomOpen opens the dialer for a
 * row's phone number.
 */
package com.fz.alarmer.fzat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fz.alarmer.R;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.fzat.adapter.FzAtListAdapter;
import com.fz.alarmer.fzat.adapter.TypeListAdapter;
import com.fz.alarmer.fzat.model.FzAtList;
import com.fz.alarmer.fzat.model.FzAtType;
import com.fz.alarmer.fzat.view.FzAtTypePopup;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 服务列表展示
 *
 */
public class FzatListActivity extends BaseAppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, RoomClickListener {
	
	// controls
	private ImageView backButton;
	private EditText searchInput;
	private TextView resetButton;
	private TextView categoryButton;
	private TextView typeButton;
	private TextView searchButton;
	
	/**
	 * Wraps the RecyclerView and drives pull-to-refresh and load-more through the listener that
	 * setupLoader installs.
	 */
	private SwipeRecyclerView listView;
	/**
	 * Shown only when a refresh returns no rows.
	 */
	private TextView emptyText;
	
	// models
	private FzAtListAdapter listAdapter;
	/**
	 * Shared with listAdapter. Refresh clears and refills it, load-more appends to it, and
	 * onRoomClick reads rows from it by position.
	 */
	private List<FzAtList> items;
	/**
	 * The type the screen opened with; showSelectedType restores both filter ids and both button
	 * texts from it.
	 */
	private FzAtType selectedType;
	
	/**
	 * Kept so that FilterItemListener can dismiss the matching popup after a choice.
	 */
	private FzAtTypePopup typePopup;
	private FzAtTypePopup categoryPopup;
	
	/**
	 * The next page to request, counting from 1. Each successful response increments it, even one
	 * with no rows. For example, a refresh asks for page 1 and leaves 2, and the next load-more
	 * asks for 2 and leaves 3.
	 */
	private int pageNo = 1;
	/**
	 * Sent as the page size and also used to detect the last page: a response with fewer rows than
	 * this shows the no-more footer.
	 */
	private int pageSize = 20;
	
	/**
	 * Category filter, where "-1" is the unlimited choice. The type button ignores clicks while
	 * this is empty or "-1".
	 */
	private String parentTypeId;
	private String subTypeId;  // 子分类id
	/**
	 * When null or empty, no searchValue parameter is sent.
	 */
	private String searchKeyword;
	

	// 列表请求结果回调接口
	private interface ResponseCallback {
		/**
		 * Receives only responses whose code is 0, so handlers can parse the data without checking
		 * the code.
		 */
		void handle(ResponseModel resModel);
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		
		case R.id.left_button: // 返回按钮
			finish();
			break;
			
		case R.id.type_button: // 服务类型
			// A sub-type list needs a chosen category, so without one the click does nothing.
			if (CommonUtils.isAnyEmpty(new Object[]{parentTypeId}) || "-1".equals(parentTypeId)) {			
				return;
			}
			this.showTypePopup(v);
			break;
			
		case R.id.category_button: // 类别选择
			
			this.showCategoryPopup(v);
			break;

		case R.id.search_button: // 搜索
			// The keyword is read from the box only here or on the editor action; typing alone
			// does not change the list.
			this.searchKeyword = this.searchInput.getText().toString();
			this.setupLoader();
			break;

		case R.id.reset_button: // 重置：关键字和筛选回到打开时
			// Clears the keyword. showSelectedType then restores both ids and button texts to the
			// opened type before the reload.
			this.searchInput.setText("");
			this.searchKeyword = null;
			this.showSelectedType();
			this.setupLoader();
			break;
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fzat_list);
		
		// 隐藏标题头
		this.getSupportActionBar().hide();
		
		// FRESCO library init 
		Fresco.initialize(this);
		
		// 分类
		String inData = this.getIntent().getStringExtra("type");
		if (CommonUtils.isEmpty(inData)) {
			this.finish();
		}
		
		this.selectedType = JSON.parseObject(inData, FzAtType.class);
		
		// Without a parsed type, both ids stay null, and requestList then sends no type filter.
		if (this.selectedType != null) {
			this.parentTypeId = this.selectedType.getParentId();
			this.subTypeId = this.selectedType.getSid();
		}
		
		// Created before bindViews, because the adapter is built around this same list.
		this.items = new ArrayList<>();
		
		// link views
		this.bindViews();
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		
		// 软键盘的动作键不带按键事件
		boolean isSearch = event == null ? actionId == EditorInfo.IME_ACTION_SEARCH
				: event.getAction() == KeyEvent.ACTION_UP && (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
		// Soft-keyboard actions arrive with a null event and count only as IME_ACTION_SEARCH.
		// Hardware keys count only on ACTION_UP with search or Enter, so one press searches once.
		// The return value is true for every Enter key event, down and up, and false for IME
		// actions.
		if (isSearch) {
			
			this.searchKeyword = textView.getText().toString();
			// 重新加载数据列表
			this.setupLoader();
		}
		
		// 消费回车键
		return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 each time the screen comes to the foreground, which also does the
		// first load after onCreate.
		this.setupLoader();
	}

	// link xml controls
	private void bindViews() {
		
		this.backButton = this.findViewById(R.id.left_button);		
		this.searchInput = this.findViewById(R.id.input);
		this.resetButton = this.findViewById(R.id.reset_button);
		this.categoryButton = this.findViewById(R.id.category_button);
		this.typeButton = this.findViewById(R.id.type_button);
		this.searchButton = this.findViewById(R.id.search_button);
		
		this.listView = this.findViewById(R.id.list);
		this.emptyText = this.findViewById(R.id.empty_text);
		
		this.backButton.setOnClickListener(this);
		this.resetButton.setOnClickListener(this);
		this.categoryButton.setOnClickListener(this);
		this.typeButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
		
		this.searchInput.setOnEditorActionListener(this);
		
		// The buttons already show the opened type before the list exists.
		this.showSelectedType();
		
		// initiate list view
		// adapter
		this.listAdapter = new FzAtListAdapter(getApplicationContext(), this.items, this);
		// layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				this, LinearLayoutManager.VERTICAL, false);
		// set adapter,layout to list
		this.listView.getRecyclerView().setLayoutManager(layoutManager);
		this.listView.setAdapter(listAdapter);
	}
	
	// the category and service type the screen opened with
	private void showSelectedType() {
		// With no opened type, nothing changes, so reset keeps the current filter ids.
		if (this.selectedType != null) {
			this.parentTypeId = this.selectedType.getParentId();
			this.subTypeId = this.selectedType.getSid();
			this.categoryButton.setText(selectedType.getParentName());
			this.categoryButton.setTextColor(
					ContextCompat.getColor(this, R.color.highlight_light_text));
			
			this.typeButton.setText(selectedType.getName());
			this.typeButton.setTextColor(
					ContextCompat.getColor(this, R.color.highlight_light_text));
		}
	}
	
	// load data to list view
	private void setupLoader() {
		
		// A new listener is set on every call. Both handlers read the filter fields and pageNo
		// when they run, not when they are installed.
		this.listView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
			// 刷新处理
			@Override
			public void onRefresh() {
				// Refresh always restarts at page 1, matching the rows it is about to replace.
				FzatListActivity.this.pageNo = 1;
				
				FzatListActivity.this.requestList(new ResponseCallback() {
					
					@Override
					public void handle(ResponseModel resModel) {
						// Rows are cleared inside the success callback, so a failed refresh leaves
						// the old rows in place.
						FzatListActivity.this.items.clear();
						
						List<FzAtList> resData = JSON.parseArray(
								JSON.toJSONString(resModel.getData()), FzAtList.class);
						if (resData != null && !resData.isEmpty()) {
							FzatListActivity.this.items.addAll(resData);
						}
						
						FzatListActivity.this.pageNo ++;
						
						if (resData != null && resData.size() != 0) {
							FzatListActivity.this.emptyText.setVisibility(View.GONE);
						} else {
							FzatListActivity.this.emptyText.setVisibility(View.VISIBLE);
						}
						
						// 不足一页,显示没有更多数据
						if (resData != null && resData.size() < FzatListActivity.this.pageSize) {
							// For example, 13 rows with pageSize 20 show the footer. Exactly 20
							// rows leave load-more open, and the next page may then come back
							// empty.
							FzatListActivity.this.listView.showNoMoreData("-- 没有更多数据了 --");
						}
						// 设置结束加载数据标识位
						FzatListActivity.this.listView.complete();

						// 更新数据
						FzatListActivity.this.listAdapter.notifyDataSetChanged();
					}
				});
			}
			// 加载更多处理
			@Override
			public void onLoadMore() {
				
				// Load-more waits one second, then requests the page at the current pageNo.
				new Handler().postDelayed(
						
				new Runnable() {

					@Override
					public void run() {
						
						FzatListActivity.this.requestList(new ResponseCallback() {
							@Override
							public void handle(ResponseModel resModel) {
								
								// Incremented before the rows are checked, so an empty page still
								// advances pageNo.
								FzatListActivity.this.pageNo ++;
								
								List<FzAtList> resData = JSON.parseArray(
										JSON.toJSONString(resModel.getData()), FzAtList.class);
								if (resData != null && !resData.isEmpty()) {
									FzatListActivity.this.items.addAll(resData);
								}
								// 不足一页,显示没有更多数据
								if (resData != null && resData.size() < FzatListActivity.this.pageSize) {
									FzatListActivity.this.listView.showNoMoreData("-- 没有更多数据了 --");
								}
								// 设置结束加载数据标识位
								FzatListActivity.this.listView.complete();
								// Unlike refresh, load-more also stops the loading-more indicator.
								FzatListActivity.this.listView.stopLoadingMore();
								
								// 更新数据
								FzatListActivity.this.listAdapter.notifyDataSetChanged();
							}
						});						
					}
				}, 1000);
			}
		});
		
		// 触发加载数据,开始刷新
		this.listView.setRefreshing(true);
	}
		
	private void showTypePopup(final View anchorView) {
		
		Map<String, String> params = new HashMap<>();
		params.put("nopage", "1");
		// parentId is the chosen category's id; when that is "-1", the opened type's sid is used
		// instead.
		params.put("parentId", "-1".equalsIgnoreCase(this.parentTypeId) ? this.selectedType.getSid() : this.parentTypeId);
		
		GsonRequest.addToRequestQueue(
		new GsonRequest<>(
				Request.Method.POST, "https://www.service.example:36809/api/app/findTypes.action", ResponseModel.class, 
				params, 
				new Response.Listener<ResponseModel>() {
											
					@Override
					public void onResponse(ResponseModel resModel) {
						if (resModel.getCode() == 0) {							
							List<FzAtType> items = JSON.parseArray(
									JSON.toJSONString(resModel.getData()), FzAtType.class);
							
							List<FzAtType> subItems = new ArrayList<>();
							// A "-1" row always heads the popup as the unlimited choice, whatever
							// the server returns.
							subItems.add(new FzAtType("-1", "不限"));
							
							if (items != null && !items.isEmpty()) {
								subItems.addAll(items);
							}
								
							for (FzAtType item : subItems) {
								// Marks the current sub-type. A null id marks the "-1" row;
								// otherwise the row whose sid matches is marked, so a subTypeId of
								// "-1" also marks that first row.
								if (FzatListActivity.this.subTypeId == null && "-1".equals(item.getSid())) {
									item.setSelected(true);
								}else if (!CommonUtils.isEmpty(FzatListActivity.this.subTypeId) 
										&& FzatListActivity.this.subTypeId.equals(item.getSid())) {
									item.setSelected(true);
								}
							}
							
							// 创建弹窗选择框
							TypeListAdapter.OnTypeClickListener onTypeClick = 
									FzatListActivity.this.new FilterItemListener("type", FzatListActivity.this.typeButton);
							// 弹出窗口
							FzatListActivity.this.typePopup = new FzAtTypePopup(FzatListActivity.this, subItems, onTypeClick);
							// A new popup is built for each response and kept in typePopup so that
							// the listener can dismiss it.
							FzatListActivity.this.typePopup.showAsDropDown(anchorView);
						} else {
							ToastHelper.showToast(FzatListActivity.this.getApplicationContext(), resModel.getMessage());
						}
					}
				}, 
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtils.showVolleyError(FzatListActivity.this.getApplicationContext(), error);
					}
				}
		));
	}
	
	@Override
	public void onRoomClick(int position) {
		
		// The position indexes the shared items list. The row is passed as JSON under "data",
		// which FzatDetailActivity parses back.
		FzAtList data = this.items.get(position);
		if (data != null) {
			Intent intent = new Intent(this.getApplicationContext(), FzatDetailActivity.class);
			intent.putExtra("data", JSON.toJSONString(data));
			startActivity(intent);
		}
	}
	
	@Override
	public void onRoomOpen(int pos, Object data) {
		
		FzAtList model = (FzAtList) data;
		// 拨打电话
		if (model != null && !CommonUtils.isEmpty(model.getLinkerPhone())) {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getLinkerPhone()));
			this.startActivity(intent);
		}
	}

	@Override
	public void onRoomOpenAt(int index, Object mediaUrl, int position) {
	
	}
	
	private void showCategoryPopup(final View anchorView) {
		
		// 获取顶层的分类信息
		Map<String, String> params = new HashMap<>();
		params.put("nopage", "1");
		params.put("parentId", "-1"); // 根目录父id
		
		GsonRequest.addToRequestQueue(
		new GsonRequest<>(
				Request.Method.POST, "https://www.service.example:36809/api/app/findTypes.action", ResponseModel.class, 
				params, 
				new Response.Listener<ResponseModel>() {
					
					@Override
					public void onResponse(ResponseModel resModel) {
						if (resModel.getCode() == 0) {							
							List<FzAtType> items = JSON.parseArray(
									JSON.toJSONString(resModel.getData()), FzAtType.class);
							
							List<FzAtType> subItems = new ArrayList<>();
							subItems.add(new FzAtType("-1", "不限"));
							
							if (items != null && !items.isEmpty()) {
								subItems.addAll(items);
							}
								
							for (FzAtType item : subItems) {
								// Same marking rule as the type popup, but against parentTypeId: a
								// null id marks the unlimited row.
								if (FzatListActivity.this.parentTypeId == null && "-1".equals(item.getSid())) {
									item.setSelected(true);
								}else if (!CommonUtils.isEmpty(FzatListActivity.this.parentTypeId) && FzatListActivity.this.parentTypeId.equals(item.getSid())) {
									item.setSelected(true);
								}
							}
							
							// 弹出选择层
							TypeListAdapter.OnTypeClickListener onTypeClick = 
									FzatListActivity.this.new FilterItemListener("category", FzatListActivity.this.categoryButton);
							// 弹窗
							FzatListActivity.this.categoryPopup = new FzAtTypePopup(FzatListActivity.this, subItems, onTypeClick);
							FzatListActivity.this.categoryPopup.showAsDropDown(anchorView);
						} else {
							ToastHelper.showToast(FzatListActivity.this.getApplicationContext(), resModel.getMessage());
						}
					}
				}, 
				new Response.ErrorListener() {
											
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtils.showVolleyError(FzatListActivity.this.getApplicationContext(), error);
					}
				}
		));
	}

	// 筛选项选择
	private class FilterItemListener implements TypeListAdapter.OnTypeClickListener {

		// 分类项的key
		private String key;		
		// 目标文本控件
		private TextView target;
		
		/**
		 * The key chooses which filter field and popup this listener updates; the target is the
		 * button whose label it changes.
		 */
		FilterItemListener(String key, TextView target) {
			super();
			this.key = key;
			this.target = target;
		}

		@Override
		public void onTypeClick(View view, FzAtType model, int pos) {
			// 显示选择的文本
			// 文本、颜色等
			if ("-1".equals(model.getSid())) {		
				// 颜色处理
				this.target.setTextColor(ContextCompat.getColor(
						FzatListActivity.this.getApplicationContext(), R.color.semi_black_text));
				
				if ("category".equals(this.key)) { // 筛选分类
					// 重置子分类
					FzatListActivity.this.subTypeId = "-1";
					
					this.target.setText("类别"); // 缺省text
					FzatListActivity.this.typeButton.setText("服务类型");
					
				} else if ("type".equals(this.key)) { // 筛选子类
					
					this.target.setText("服务类型"); // 缺省text
				}
				
			} else {
				// Any real category choice also drops the sub-type and resets the type button's
				// label.
				if ("category".equals(this.key)) { // 新类别下重置子分类
					FzatListActivity.this.subTypeId = "-1";
					FzatListActivity.this.typeButton.setText("服务类型");
				}
				this.target.setText(model.getName());
				this.target.setTextColor(
						ContextCompat.getColor(
								FzatListActivity.this.getApplicationContext(), R.color.highlight_light_text));
			}

			// 关闭窗口
			if ("category".equals(this.key)) {
				// 关闭弹窗
				if (FzatListActivity.this.categoryPopup != null) {
					FzatListActivity.this.categoryPopup.dismiss();
				}
				// Stores the choice even when it is "-1", which then makes onClick ignore the type
				// button.
				FzatListActivity.this.parentTypeId = model.getSid();
				
			} else if ("type".equals(this.key)) {
				// 关闭类型弹窗
				if (FzatListActivity.this.typePopup != null) {
					FzatListActivity.this.typePopup.dismiss();
				}
				// The chosen sub-type, or "-1" for unlimited, which requestList leaves out of the
				// parameters.
				FzatListActivity.this.subTypeId = model.getSid();
			}
			
			// 重新加载数据列表
			FzatListActivity.this.setupLoader();
		}
		
	}
	
	private void requestList(final ResponseCallback callback) {
		
		Map<String, String> params = new HashMap<>();
		
		// 服务类别
		if (!CommonUtils.isEmpty(this.parentTypeId) && !"-1".equals(this.parentTypeId)) {
			// For example, parentTypeId "-1", subTypeId "12" and no keyword send only
			// typeSubId=12, pageNo and pageSize.
			params.put("typeId", parentTypeId);
		}
		
		if (!CommonUtils.isEmpty(this.subTypeId) && !"-1".equals(this.subTypeId)) {
			params.put("typeSubId", subTypeId);
		}
		
		if (!CommonUtils.isEmpty(this.searchKeyword)) {
			params.put("searchValue", searchKeyword);
		}
		
		// Page numbers go in as strings because the parameter map holds strings.
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		
		GsonRequest.addToRequestQueue(
		new GsonRequest<>(
				Request.Method.POST, "https://www.service.example:36809/api/app/findLists.action", ResponseModel.class, 
				params, 
				new Response.Listener<ResponseModel>() {
					
					@Override
					public void onResponse(ResponseModel resModel) {
						// Only code 0 reaches the callback. Other codes show the server message,
						// and the list keeps its old rows; either failure ends the refresh or load.
						if (resModel.getCode() == 0) {
														
							callback.handle(resModel);
						} else {
							ToastHelper.showToast(FzatListActivity.this.getApplicationContext(), resModel.getMessage());
							FzatListActivity.this.listView.onError();
						}
					}
				}, 
				new Response.ErrorListener() {
											
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtils.showVolleyError(FzatListActivity.this.getApplicationContext(), error);
						FzatListActivity.this.listView.onError();
					}
				}
		));
	}

}
