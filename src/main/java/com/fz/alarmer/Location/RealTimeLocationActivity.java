/*
 * Shows the current owner's shared real-time location records as a paged list, loaded by POST from
 * queryShareRealtimeLog.action in pages of pageSize rows. A pull-to-refresh clears the list and
 * fetches page 1, and load-more appends the next page, with both requests sent one second after
 * the gesture. The activity and ShareRealtimeLogAdapter share the same logs list, so every change
 * is followed by notifyDataSetChanged. Tapping a row opens BDMapActivity at its coordinates, and a
 * long press plus the context menu deletes the row and then reloads the list. While the activity
 * is alive, an EventBus event named REFRESH_AL_EVENT also starts a refresh.
 */
package com.fz.alarmer.Location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.ShareRealtimeLog;
import com.fz.alarmer.Model.TagModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.R;
import com.fz.alarmer.Setting.NewAuthorizedActivity;
import com.fz.alarmer.util.ContactNameResolver;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealTimeLocationActivity extends BaseAppCompatActivity implements RoomClickListener {
    private SwipeRecyclerView swipeRecycler;
    private ShareRealtimeLogAdapter adapter;
    private ArrayList<ShareRealtimeLog> logs;
    TextView emptyView;

    /**
     * Holds the number of the next page to request. Each request post-increments it when it is
     * sent, and a failed load-more rolls it back.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row index comes from the adapter, whose long-click listener stores it before the
        // menu appears.
        int selectedPosition = 0;
        switch(item.getItemId()) {
            // 1001 must match the item id added in onCreateContextMenu.
            case 1001:
                selectedPosition = adapter.getSelectedPosition();
                deleteLog(logs.get(selectedPosition));
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_loc);
        getSupportActionBar().setTitle("实时位置");

        // This list object is handed to the adapter, which keeps it by reference, so rows added or
        // cleared here are what the adapter shows.
        logs = new ArrayList<>();
        swipeRecycler = findViewById(R.id.swipe_recycler_view);
        swipeRecycler.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShareRealtimeLogAdapter(logs, this);
        swipeRecycler.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_view);
        // The adapter's long-click listener returns false, so it does not consume the press.
        registerForContextMenu(swipeRecycler);
        // The listeners must be installed before any refresh is triggered, including the one
        // setupRefresh starts itself.
        setupRefresh();
        // Registration comes after the views are found because onEvent touches swipeRecycler.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching an activity whose views are being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_realtime_loc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_new_authorized) {
            startActivity(new Intent(this, NewAuthorizedActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A new authorisation was saved: the list shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only an exact name match reacts, and every other MessageEvent is ignored.
        if ("REFRESH_AL_EVENT".equals(event.getName())) {
            swipeRecycler.setRefreshing(true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Group 0 and order 0 with item id 1001, which onContextItemSelected switches on.
        menu.add(0, 1001, 0, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Wires refresh and load-more to the same endpoint and parameters, differing only in how
     * pageNo and the list are handled.
     */
    void setupRefresh() {
        swipeRecycler.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // The one-second delay runs on a Handler bound to the thread calling onRefresh.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Resetting and clearing before the request means the rows are gone even
                        // if the request fails. pageNo++ below sends "1" and leaves pageNo at 2
                        // for the next load-more.
                        pageNo = 1;
                        logs.clear();
                        Map<String, String> params = new HashMap<>();
                        params.put("ownerId", Userinfo.getInstance(getApplicationContext()).getOwnerId()); //添加你要传递的参数
                        params.put("pageNo", "" + pageNo++);
                        params.put("pageSize", "" + pageSize);
                        GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
                                ApiUrls.buildApiUrl("queryShareRealtimeLog.action"), ResponseModel.class, params,
                                new Response.Listener<ResponseModel>() {
                                    @Override
                                    public void onResponse(ResponseModel response) {
                                        try {
                                            if (response.getCode() == 0) {
                                                // The response data is a list of generic maps. Each
                                                // map is turned back into JSON with Gson and parsed
                                                // by fastjson into a ShareRealtimeLog.
                                                List dataMaps = (List) response.getData();
                                                for (int i = 0; i < dataMaps.size(); i++) {
                                                    ShareRealtimeLog data = JSON.parseObject(new Gson().toJson(dataMaps.get(i)), ShareRealtimeLog.class);
                                                    // Name choice for each row: a device contact name
                                                    // for recvMobile wins, otherwise the server's
                                                    // ownerName stays, and if that is also empty the
                                                    // mobile number itself is shown.
                                                    String ownerName = ContactNameResolver.getContactName(getApplicationContext(), data.getRecvMobile());
                                                    if(!CommonUtils.isEmpty(ownerName)){
                                                        data.setOwnerName(ownerName);
                                                    }
                                                    if(CommonUtils.isEmpty(data.getOwnerName())) {
                                                        data.setOwnerName(data.getRecvMobile());
                                                    }
                                                    logs.add(data);
                                                }
                                                // The empty view depends only on this first page, so
                                                // an empty refresh shows it and any non-empty one
                                                // hides it.
                                                if (dataMaps.size() == 0) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                } else {
                                                    emptyView.setVisibility(View.GONE);
                                                }
                                                // A short page ends paging. For example, 7 rows with
                                                // pageSize 20 calls onNoMore, while exactly 20
                                                // leaves load-more enabled and the next load-more
                                                // gets 0 rows and then calls onNoMore.
                                                if (dataMaps.size() < pageSize) {
                                                    swipeRecycler.onNoMore("-- 没有更多数据了 --");
                                                }
                                                swipeRecycler.complete();
                                            } else {
                                                // On a non-zero code the list stays cleared and the
                                                // server's message is shown.
                                                swipeRecycler.complete();
                                                ToastHelper.showToast(BaseAppCompatActivity.currentContext, response.getMessage());
                                            }
                                        }finally {
                                            // This runs even if parsing throws, so the adapter
                                            // always learns that logs was cleared.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Both indicators are stopped because the error can arrive
                                        // while either state is showing.
                                        swipeRecycler.complete();
                                        swipeRecycler.stopLoadingMore();
                                        // The rows were cleared before the request went out.
                                        adapter.notifyDataSetChanged();
                                        CommonUtils.showVolleyError(BaseAppCompatActivity.currentContext, error);
                                    }
                                }));
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("ownerId", Userinfo.getInstance(getApplicationContext()).getOwnerId()); //添加你要传递的参数
                        // This sends the current pageNo and advances it. Right after a refresh it
                        // sends 2 and leaves 3.
                        params.put("pageNo", "" + pageNo++);
                        params.put("pageSize", "" + pageSize);
                        GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
                                ApiUrls.buildApiUrl("queryShareRealtimeLog.action"), ResponseModel.class, params,
                                new Response.Listener<ResponseModel>() {
                                    @Override
                                    public void onResponse(ResponseModel response) {
                                        // This path has no try/finally and never touches
                                        // emptyView, so the empty state set by the last refresh
                                        // stays as it was.
                                        if (response.getCode() == 0) {
                                            List dataMaps = (List) response.getData();
                                            for (int i = 0; i < dataMaps.size(); i++) {
                                                ShareRealtimeLog data = JSON.parseObject(new Gson().toJson(dataMaps.get(i)), ShareRealtimeLog.class);
                                                String ownerName = ContactNameResolver.getContactName(getApplicationContext(), data.getRecvMobile());
                                                if(!CommonUtils.isEmpty(ownerName)){
                                                    data.setOwnerName(ownerName);
                                                }
                                                if(CommonUtils.isEmpty(data.getOwnerName())) {
                                                    data.setOwnerName(data.getRecvMobile());
                                                }
                                                logs.add(data);
                                            }
                                            // On the last page onNoMore replaces complete(), and
                                            // in both branches the appended rows are announced to
                                            // the adapter.
                                            if (dataMaps.size() < pageSize) {
                                                swipeRecycler.onNoMore("-- 没有更多数据了 --");
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                swipeRecycler.complete();
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // The page was not loaded: the next load-more asks for it again.
                                            pageNo--;
                                            swipeRecycler.stopLoadingMore();
                                            ToastHelper.showToast(BaseAppCompatActivity.currentContext, response.getMessage());
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network error rolls back the same way. For example, a
                                        // failed request for page 3 leaves pageNo at 3, so the
                                        // retry asks for page 3 again.
                                        pageNo--;
                                        swipeRecycler.stopLoadingMore();
                                        CommonUtils.showVolleyError(BaseAppCompatActivity.currentContext, error);
                                    }
                                }));
                    }
                }, 1000);
            }
        });
        // Puts the view into the refreshing state once the listeners are attached.
        swipeRecycler.setRefreshing(true);
    }

    @Override
    public void onRoomClick(int pos) {
        // pos is the adapter position bound to the tapped row.
        ShareRealtimeLog log = logs.get(pos);
        // Rows without a longitude or latitude only show a toast and open no map.
        if(log == null || log.getLng() == null || log.getLat() == null) {
            CommonUtils.showToast(getApplicationContext(), "该记录的位置为空！");
            return;
        }
        // The map screen receives a TagModel with only lng and lat set, serialized by fastjson
        // under the "locJson" extra.
        Intent intent = new Intent(BaseAppCompatActivity.currentContext, BDMapActivity.class);
        TagModel tagModel = new TagModel();
        tagModel.setLng(log.getLng());
        tagModel.setLat(log.getLat());
        intent.putExtra("locJson", JSON.toJSONString(tagModel));
        startActivity(intent);
    }

    @Override
    public void onRoomOpen(int pos, Object viewHolder) {
    }

    @Override
    public void onRoomOpenAt(int pos, Object viewHolder, int x) {
    }

    /**
     * Deletes one record on the server by its type and id. The list is not edited locally; a
     * successful delete reloads it through swipeRecycler.onRefresh(), and a failure only shows a
     * message.
     */
    private void deleteLog(final ShareRealtimeLog log) {
        Map<String, String> params = new HashMap<>();
        params.put("type", log.getType());
        params.put("id", log.getId());
        GsonRequest.addToRequestQueue(new GsonRequest<ResponseModel>(Request.Method.POST,
                ApiUrls.buildApiUrl("deleteRealTimeLocation.action"), ResponseModel.class, params,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        if(response.getCode() == 0) {
                            ToastHelper.showToast(BaseAppCompatActivity.currentContext,"删除成功");
                            // Reloading from the server rebuilds the list from page 1, so
                            // positions stay in step with logs.
                            swipeRecycler.onRefresh();
                        } else {
                            ToastHelper.showToast(BaseAppCompatActivity.currentContext, response.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.showVolleyError(BaseAppCompatActivity.currentContext, error);
                    }
                }));
    }
}
