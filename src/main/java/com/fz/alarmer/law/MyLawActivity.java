/*
 * Lists the current user's legal questions as a paged list that can be pulled to refresh and
 * scrolled to load more. The `questions` list is shared with QuestionAdapter, so every change to
 * it is followed by notifyDataSetChanged. Refresh clears the list and loads page 1. Load-more
 * appends the page held in `pageNo`. Both go through fetchQuestions, which posts to the server and
 * passes parsed results to a QuestionsCallback. When the first page comes back empty,
 * NewLawActivity is opened once. Tapping a row sends its question as JSON to LawViewActivity.
 */
package com.fz.alarmer.law;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.FzLawQuestion;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyLawActivity extends BaseAppCompatActivity implements RoomClickListener {
    private SwipeRecyclerView listView;
    private QuestionAdapter adapter;
    /**
     * The same instance is handed to QuestionAdapter, so it must be changed in place, never
     * replaced, or the adapter keeps showing the old list.
     */
    private ArrayList<FzLawQuestion> questions;
    /**
     * The next page to request. Refresh resets it to 1, and each completed load adds 1, even after
     * an empty or failed parse.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Cleared the first time an empty refresh opens NewLawActivity, so later empty refreshes in
     * this instance stay on the list.
     */
    boolean autoOpenNewLaw = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_law);
        getSupportActionBar().setTitle("我的法律咨询");
        questions = new ArrayList<>();
        listView = findViewById(R.id.swipe_list_view);
        listView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionAdapter(questions, this);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.add) {
            Intent intent = new Intent(this, NewLawActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every resume, so returning from NewLawActivity or LawViewActivity installs the
     * listener again and sets the list refreshing, which reloads from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupListView();
    }

    void setupListView(){
        listView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms on the main thread before requesting, so the loading indicator
                // shows for at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchQuestions(pageNo, pageSize, new QuestionsCallback() {
                            @Override
                            public void onQuestionsLoaded(List<FzLawQuestion> questions) {
                                if (questions!=null && questions.size() > 0){
                                    MyLawActivity.this.questions.addAll(questions);
                                }
                                listView.finishLoadMore();
                                listView.finishRefresh();
                                adapter.notifyDataSetChanged();
                                // Example with pageSize 20: a full page of 20 moves pageNo from 2
                                // to 3 and allows more loads. A page of 7 also increments pageNo,
                                // but then marks the end of the data.
                                pageNo++;
                                // 判断此次获取的数据条数是否还有下一页
                                if (questions==null  || questions.size() < pageSize) {
                                    listView.setNoMoreData("-- 没有更多数据了 --");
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
                        // Clears at once so that stale rows are gone while page 1 loads; pageNo
                        // must be 1 before fetchQuestions reads it.
                        questions.clear();
                        adapter.notifyDataSetChanged();
                        pageNo = 1;
                        fetchQuestions(pageNo, pageSize, new QuestionsCallback() {
                            @Override
                            public void onQuestionsLoaded(List<FzLawQuestion> questions) {
                                if (questions!=null && questions.size() > 0){
                                    MyLawActivity.this.questions.addAll(questions);
                                } else if (autoOpenNewLaw){
                                    Intent intent = new Intent(MyLawActivity.this, NewLawActivity.class);
                                    startActivity(intent);
                                    autoOpenNewLaw = false;
                                }
                                listView.finishLoadMore();
                                listView.finishRefresh();
                                adapter.notifyDataSetChanged();
                                // After a refresh, pageNo is 2, so the next load-more asks for the
                                // second page.
                                pageNo++;
                                // 判断此次获取的数据条数是否还有下一页
                                if (questions==null || questions.size() < pageSize) {
                                    listView.setNoMoreData("-- 没有更多数据了 --");
                                }
                            }
                        });
                    }
                }, 1000);
            }
        });
        listView.setRefreshing(true);
    }

    /**
     * All three RoomClickListener callbacks open the same detail screen and ignore the extra
     * arguments. The adapter calls only onRoomClick.
     */
    @Override
    public void onRoomClick(int position) {
        FzLawQuestion question = questions.get(position);
        Intent intent = new Intent(this, LawViewActivity.class);
        intent.putExtra("fzLawQuestion", JSON.toJSONString(question));
        startActivity(intent);
    }

    @Override
    public void onRoomOpen(int position, Object obj) {
        FzLawQuestion question = questions.get(position);
        Intent intent = new Intent(this, LawViewActivity.class);
        intent.putExtra("fzLawQuestion", JSON.toJSONString(question));
        startActivity(intent);
    }

    @Override
    public void onRoomOpenAt(int position, Object obj, int status) {
        FzLawQuestion question = questions.get(position);
        Intent intent = new Intent(this, LawViewActivity.class);
        intent.putExtra("fzLawQuestion", JSON.toJSONString(question));
        startActivity(intent);

    }

    /**
     * 分页获取当前用户的法律咨询
     */
    private void fetchQuestions(final int pageNo, int pageSize, final QuestionsCallback callback){
        final String url = "https://www.alarm-service.example:36809/app-server/app/findFzLawQuestions.action";
        HashMap<String, Object> params = new HashMap<>();
        params.put("askerId", Userinfo.getInstance(getApplicationContext()).getOwnerId());
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        GsonRequest postRequest = new GsonRequest(Request.Method.POST,
                url, ResponseModel.class, params, new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                // Only code 0 reaches the callback. Other codes, parse failures and network errors
                // end the loading and are shown.
                if (response.getCode() == 0) {
                    try{
                        // response.getData() holds a generic structure. Serializing it to JSON and
                        // parsing it again produces a typed list of FzLawQuestion, and a shape
                        // mismatch lands in the catch below.
                        List<FzLawQuestion> fzLawQuestions = JSON.parseArray(JSON.toJSONString(response.getData()), FzLawQuestion.class);
                        if (callback!=null){
                            callback.onQuestionsLoaded(fzLawQuestions);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        listView.onError();
                        CommonUtils.showVolleyError(MyLawActivity.this, new ParseError(ex));
                    }
                } else {
                    listView.onError();
                    ToastHelper.showToast(MyLawActivity.this, response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                listView.onError();
                CommonUtils.showVolleyError(MyLawActivity.this, volleyError);
            }
        });
        GsonRequest.addToRequestQueue( postRequest);
    }

    /**
     * Called on the main thread from the Volley response listener, so implementations can touch
     * views directly.
     */
    interface QuestionsCallback{
        void onQuestionsLoaded(List<FzLawQuestion> questions);
    }
}
