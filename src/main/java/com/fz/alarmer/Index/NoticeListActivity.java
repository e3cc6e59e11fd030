/*
 * Shows notices as a paged list in a SwipeRecyclerView. Pull-to-refresh clears the list and loads
 * page 1; scrolling to the end loads the next page. Both wait one second, then call fetchNotices,
 * which POSTs type, pageNo and pageSize and passes the parsed FzNoticeAd list to a NoticeCallback.
 * pageNumber is shared state that names the next page to fetch. Tapping a notice opens its target
 * URL in WebBrowserActivity.
 */
package com.fz.alarmer.Index;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.FzNoticeAd;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.R;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.fz.alarmer.Setting.WebBrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListActivity extends BaseAppCompatActivity implements RoomClickListener {

    private SwipeRecyclerView listView;
    private ArrayList<FzNoticeAd> notices;
    private NoticeAdapter adapter;

    /**
     * The next page to request. It is reset to 1 on refresh and incremented after every delivered
     * page, even an empty one.
     */
    private int pageNumber = 1;
    /**
     * Also serves as the end test: any page shorter than this shows the no-more-data footer.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);

        getSupportActionBar().setTitle("公告信息");


        notices = new ArrayList<>();
        listView = this.findViewById(R.id.company_list);

        listView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter(notices, this);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Listeners are set each time the activity resumes and a refresh is started, so coming
        // back from a notice reloads the list from page 1.
        setupListeners();
    }
    
    void setupListeners() {
        listView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // A Handler built here on the main thread runs the fetch after a one-second delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fetchNotices(pageNumber, pageSize, new NoticeCallback() {
                            @Override
                            public void onNoticesLoaded(List<FzNoticeAd> data) {
                                if(data != null && data.size()>0){
                                    notices.addAll(data);
                                }
                                listView.loadComplete();
                                listView.refreshComplete();
                                adapter.notifyDataSetChanged();
                                pageNumber++;
                                // For example, a full page of 20 keeps paging open; 7 items or
                                // null ends it.
                                if(data == null || data.size() < pageSize){
                                    listView.showNoMoreData("-- 没有更多数据了 --");
                                }
                            }
                        });

                    }
                }, 1000);
            }

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Clearing and notifying before the fetch empties the screen at once.
                        // After page 1 loads, pageNumber becomes 2 for the next load-more.
                        notices.clear();
                        adapter.notifyDataSetChanged();
                        pageNumber = 1;
                        fetchNotices(pageNumber, pageSize, new NoticeCallback() {
                            @Override
                            public void onNoticesLoaded(List<FzNoticeAd> data) {
                                if(data != null && data.size()>0){
                                    notices.addAll(data);
                                }
                                pageNumber++;
                                if(data == null || data.size() < pageSize){
                                    listView.showNoMoreData("-- 没有更多数据了 --");
                                }
                                listView.loadComplete();
                                adapter.notifyDataSetChanged();

                            }
                        });


                    }
                }, 1000);
            }
        });

        // Puts the view in its refreshing state right after the listeners are attached.
        listView.setRefreshing(true);

    }

    @Override
    public void onRoomClick(int position) {
        // The position indexes notices directly, so the adapter must show them in the same order.
        FzNoticeAd data = notices.get(position);
        // A notice opens its page, as an ad of the home page does.
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("url", data.getTargetUrl());
        intent.putExtra("title", data.getTitle());
        startActivity(intent);
    }

    @Override
    public void onRoomOpen(int position, Object data) {
        FzNoticeAd notice = notices.get(position);
    }

    @Override
    public void onRoomOpenAt(int position, Object data, int atCount) {
        FzNoticeAd notice = notices.get(position);
    }

    interface NoticeCallback{
        void onNoticesLoaded(List<FzNoticeAd> data);
    }

    /**
     * On a parse failure, a non-zero code or a network error, listView.onError runs and a message
     * is shown. The callback is not called in those cases, so pageNumber does not advance and the
     * same page is requested again.
     */
    private void fetchNotices(int pageNumber, int pageSize, final NoticeCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "notice");
        params.put("pageNo",pageNumber);
        params.put("pageSize",pageSize);
        GsonRequest request = new GsonRequest(com.android.volley.Request.Method.POST,
                "https://app.example:36809/app/findNoticeAds.action", ResponseModel.class,
                params,
                new Response.Listener<ResponseModel>() {

                    @Override
                    public void onResponse(ResponseModel result) {
                        // Code 0 means success; any other code's message is shown as a toast.
                        if (result.getCode() == 0) {
                            try {
                                // The data is serialized back to JSON text with fastjson and then
                                // parsed as a list of FzNoticeAd.
                                List<FzNoticeAd> data = JSON.parseArray(JSON.toJSONString(result.getData()), FzNoticeAd.class);
                                if(callback != null){
                                    callback.onNoticesLoaded(data);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                listView.onError();
                                CommonUtils.showVolleyError(NoticeListActivity.this, new ParseError(e));
                            }
                        } else {
                            listView.onError();
                            ToastHelper.showToast(NoticeListActivity.this, result.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                listView.onError();
                CommonUtils.showVolleyError(NoticeListActivity.this, error);
            }
        });
        GsonRequest.addToRequestQueue(request);
    }

}
