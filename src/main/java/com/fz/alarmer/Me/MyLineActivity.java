/*
 * Lists the share entries the server returns for the current user, page by page, and opens a map
 * trajectory screen for a tapped entry. A refresh clears `tags`, resets `pageNo` and asks for page
 * 1. A load-more asks for the next page, and both post the same form to the same endpoint after a
 * one-second delay. Each returned entry becomes a `TagModel`, and its mobile is replaced by a
 * resolved contact name when one exists. `tags` is shared with `TagAdapter`, so every change is
 * followed by `notifyDataSetChanged`. The adapter sends taps back through `onRoomClick`.
 */
package com.fz.alarmer.Me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Location.BDMapActivity;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.TagModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.R;
import com.fz.alarmer.Setting.SafeCompanionSettingsActivity;
import com.fz.alarmer.util.ContactNameResolver;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyLineActivity extends BaseAppCompatActivity implements RoomClickListener {

    /**
     * This view wraps the `RecyclerView` and supplies the refresh and load-more callbacks plus
     * their end states (`complete`, `onNoMore`, `onError`).
     */
    private SwipeRecyclerView swipeRecyclerView;

    private TagAdapter adapter;
    /**
     * The same list instance is handed to `TagAdapter`, so adding to or clearing it here changes
     * what the adapter shows once notified.
     */
    private ArrayList<TagModel> tags;
    /**
     * This is the next page to request. It starts at 1 and advances when a request is built, not
     * when its response arrives; a failed load-more steps it back.
     */
    private int pageNo = 1;
    /**
     * A page shorter than this is treated as the last one.
     */
    private int pageSize = 20;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myline);
        getSupportActionBar().setTitle("我的伴行");
        emptyView = findViewById(R.id.emptyView);
        // Must exist before the adapter is built, because the adapter keeps this reference.
        tags = new ArrayList<TagModel>();
        swipeRecyclerView = findViewById(R.id.swipeRecyclerView);
        swipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        adapter = new TagAdapter(tags, this);
        swipeRecyclerView.setAdapter(adapter);
        // Installs the refresh and load-more listeners before anything is loaded.
        loadData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_myline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_line_setting) {
            startActivity(new Intent(this, SafeCompanionSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both callbacks post their work through a new `Handler` with a 1000 ms delay, so the request
     * is built on the calling thread's looper a second after the trigger.
     */
    void loadData() {
        // The listener is set before `setRefreshing(true)`, so both callbacks are registered by
        // the time the view enters the refreshing state.
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final HashMap<String, String> params = new HashMap<String, String>();
                        Userinfo userinfo = Userinfo.getInstance(getApplicationContext());
                        params.put("ownerId", userinfo.getOwnerId());
                        // Post-increment sends the current page and then advances it. After a
                        // refresh, `pageNo` is 2, so the first load-more asks for page 2 and
                        // leaves `pageNo` at 3.
                        params.put("pageNo", String.valueOf(pageNo++));
                        params.put("pageSize", pageSize + "");

                        String url = ApiUrls.buildApiUrl("findShareFamilySettings4Me.action");
                        GsonRequest gsonRequest = new GsonRequest(Request.Method.POST, url, ResponseModel.class, params, new Response.Listener<ResponseModel>() {
                            @Override
                            public void onResponse(ResponseModel response) {
                                try {
                                    if (response.getCode() == 0) {
                                        // The data is read as an untyped list, and each element is
                                        // written back to JSON and parsed again as a `TagModel` to
                                        // get typed fields.
                                        List entries = (List) response.getData();
                                        for (int i = 0; i < entries.size(); i++) {
                                            Object o = entries.get(i);
                                            String json = new Gson().toJson(o);
                                            TagModel tag = new Gson().fromJson(json, TagModel.class);

                                            // When a contact name resolves, it overwrites the
                                            // mobile field, so the row shows the name and the
                                            // number is no longer in that object.
                                            String name = ContactNameResolver.getContactName(getApplicationContext(), tag.getOwnerMobile());
                                            if (!CommonUtils.isEmpty(name)) {
                                                tag.setOwnerMobile(name);
                                            }
                                            tags.add(tag);
                                        }
                                        // With `pageSize` 20, a page of 7 entries marks the end
                                        // and a page of 20 leaves load-more available.
                                        if (entries.size() < pageSize) {
                                            swipeRecyclerView.onNoMore("-- 没有更多数据了 --");
                                        } else {
                                            swipeRecyclerView.complete();
                                        }
                                    } else {
                                        // On a server-side error code, the counter steps back, so
                                        // the next load-more asks for the same page again.
                                        pageNo--;
                                        swipeRecyclerView.onError();
                                        ToastHelper.showToast(currentContext, response.getMessage());
                                    }
                                } finally {
                                    // Runs even if parsing throws, so rows added before the
                                    // failure are still shown.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, new Response.ErrorListener() {
                            // A failed load-more ends the loading, shows the error and leaves the
                            // list as it was; the next load-more asks for the same page.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                pageNo--;
                                swipeRecyclerView.onError();
                                CommonUtils.showVolleyError(currentContext, error);
                            }
                        });
                        GsonRequest.addToRequestQueue(gsonRequest);
                    }
                }, 1000);
            }

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Clearing and notifying at once keeps the adapter's count in step with
                        // the emptied list before the request is sent.
                        tags.clear();
                        adapter.notifyDataSetChanged();
                        // Reset, then post-incremented below: the request asks for page 1 and
                        // leaves `pageNo` at 2.
                        pageNo = 1;

                        final HashMap<String, String> params = new HashMap<String, String>();
                        Userinfo userinfo = Userinfo.getInstance(getApplicationContext());
                        params.put("ownerId", userinfo.getOwnerId());
                        params.put("pageNo", pageNo++ + "");
                        params.put("pageSize", pageSize + "");

                        String url = ApiUrls.buildApiUrl("findShareFamilySettings4Me.action");
                        GsonRequest gsonRequest = new GsonRequest(Request.Method.POST, url, ResponseModel.class, params, new Response.Listener<ResponseModel>() {
                            @Override
                            public void onResponse(ResponseModel response) {
                                try {
                                    if (response.getCode() == 0) {
                                        List entries = (List) response.getData();
                                        for (int i = 0; i < entries.size(); i++) {
                                            Object o = entries.get(i);
                                            String json = new Gson().toJson(o);
                                            TagModel tag = new Gson().fromJson(json, TagModel.class);

                                            String name = ContactNameResolver.getContactName(getApplicationContext(), tag.getOwnerMobile());
                                            if (!CommonUtils.isEmpty(name)) {
                                                tag.setOwnerMobile(name);
                                            }

                                            tags.add(tag);
                                        }
                                        // The empty view is decided only here, on a successful
                                        // refresh; load-more never changes it.
                                        if (entries.size() == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                        // Unlike load-more, a full first page calls nothing extra
                                        // here, because `complete` in the `finally` block ends the
                                        // refresh in every case.
                                        if (entries.size() < pageSize) {
                                            swipeRecyclerView.onNoMore("-- 没有更多数据了 --");
                                        }
                                    } else {
                                        ToastHelper.showToast(currentContext, response.getMessage());
                                    }
                                } finally {
                                    // Ends the refresh state after success, after a server error
                                    // code, and after a parse exception alike.
                                    swipeRecyclerView.complete();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The list was already cleared before the request, so a network
                                // failure leaves it empty.
                                swipeRecyclerView.complete();
                                swipeRecyclerView.onError();
                                CommonUtils.showVolleyError(currentContext, error);
                            }
                        });
                        GsonRequest.addToRequestQueue(gsonRequest);
                    }
                }, 1000);
            }
        });

        swipeRecyclerView.setRefreshing(true);
    }

    /**
     * Required by `RoomClickListener`; this screen acts only on `onRoomClick`.
     */
    @Override
    public void onRoomOpen(int position, Object room) {

    }

    @Override
    public void onRoomOpenAt(int position, Object room, int last) {

    }

    @Override
    public void onRoomClick(int position) {
        // The position comes from `TagAdapter`, which indexes this same list.
        TagModel tag = tags.get(position);

        //跳转到轨迹查询页面
        Intent intent = new Intent(BaseAppCompatActivity.currentContext, BDMapActivity.class);
        // The tag's owner id is sent both as `ownerId` and as `toId`.
        intent.putExtra("ownerId", tag.getOwnerId());
        intent.putExtra("isTrajectory", true);
        // and asks that companion for a fresh position
        intent.putExtra("locReq", "1");
        intent.putExtra("toId", tag.getOwnerId());
        startActivity(intent);
    }
}
