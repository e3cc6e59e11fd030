/*
 * Fetches a tree of service types and shows the top-level types in a list and the children of the
 * selected type in a grid. onCreate binds the views and then calls loadTypes, whose response fills
 * parentTypes and preloads the first type's children. A failure, a non-zero code or an empty
 * result closes the screen. Tapping a list row rebuilds childTypes from that row's children.
 * Tapping a grid cell opens FzatListActivity with the chosen child serialized as JSON under the
 * "type" extra.
 */
package com.fz.alarmer.fzat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.R;
import com.fz.alarmer.fzat.adapter.TypeGridAdapter;
import com.fz.alarmer.fzat.adapter.TypeTabAdapter;
import com.fz.alarmer.fzat.model.FzAtType;
import com.fz.alarmer.fzat.view.GridViewForScrollView;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务浏览界面
 */
public class FzatViewActivity extends BaseAppCompatActivity  implements AdapterView.OnItemClickListener,GridViewForScrollView.OnChildClickListener{
    private ListView typeListView;
    private TypeTabAdapter typeAdapter;
    private TextView titleText;//标题
    private GridViewForScrollView childGridView;//子节点
    private TypeGridAdapter childAdapter;
    /**
     * Backs the grid adapter. It is cleared and refilled in place on each selection, and
     * onChildClick reads it by grid position, so its order must match what the grid shows.
     */
    private List<FzAtType> childTypes = new ArrayList<>();
    /**
     * Handed to TypeTabAdapter in initViews. onItemClick uses the tapped row position directly as
     * an index into this list.
     */
    private List<FzAtType> parentTypes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fzat_view);
        Fresco.initialize(this);
        getSupportActionBar().setTitle("生活助手");
        childTypes=new ArrayList<>();
        parentTypes=new ArrayList<>();
        // initViews must run first, because the response callback in loadTypes writes to
        // typeAdapter, titleText and childGridView, and only initViews assigns them.
        initViews();
        loadTypes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        typeAdapter.setSelectedIndex(position);
        typeAdapter.notifyDataSetInvalidated();
        // Cleared before refilling so the grid holds only the tapped type's children. A type whose
        // childrens is null leaves an empty grid, but the title is still updated.
        childTypes.clear();
        final FzAtType selectedType = parentTypes.get(position);
        if(selectedType.getChildrens()!=null) {
            for(FzAtType child:selectedType.getChildrens()){
                // Stamps each child with its parent's name. The child objects are the ones stored
                // inside parentTypes, so the stamp persists and travels in the JSON sent by
                // onChildClick.
                child.setParentName(selectedType.getName());
                childTypes.add(child);
            }
        }
        titleText.setText(selectedType.getName());
        childAdapter = new TypeGridAdapter(getApplicationContext(), childTypes,this);
        childGridView.setAdapter(childAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadTypes(){
        Map<String,Object> params=new HashMap<>();
        GsonRequest<ResponseModel> gsonRequest = new GsonRequest<>(Request.Method.POST, "https://server.example:36809/service/app/queryFzAtTypes.action", ResponseModel.class, params, new Response.Listener<ResponseModel>() {
            @Override
            public void onResponse(ResponseModel response) {
                if(response.getCode()==0) {
                    // Round-trips the payload through fastjson: getData() is written out as a JSON
                    // string and parsed back as typed FzAtType objects, nested childrens included.
                    String data= JSON.toJSONString(response.getData());
                    List<FzAtType> fzAtTypes = JSON.parseArray(data, FzAtType.class);
                    // A null or empty list shows a toast and closes the screen, so the code below
                    // can rely on at least one element.
                    if(fzAtTypes==null||fzAtTypes.isEmpty()){
                        ToastHelper.showToast(getApplicationContext(),"数据为空");
                        finish();
                        return;
                    }
                    parentTypes.addAll(fzAtTypes);
                    typeAdapter.notifyDataSetChanged();
                    // Index 0 is in range after the emptiness check, and the null test covers a
                    // null entry in the array. This preloads the grid the same way onItemClick
                    // does for position 0: a first type with three children fills the grid with
                    // those three.
                    FzAtType fzAtType = parentTypes.get(0);
                    if(fzAtType!=null){
                        if(fzAtType.getChildrens()!=null&&fzAtType.getChildrens().size()>0){
                            for(FzAtType child:fzAtType.getChildrens()){
                                child.setParentName(fzAtType.getName());
                                childTypes.add(child);
                            }
                        }
                        titleText.setText(fzAtType.getName());
                    }
                    childAdapter = new TypeGridAdapter(getApplicationContext(), childTypes,FzatViewActivity.this);
                    childGridView.setAdapter(childAdapter);
                }else{
                    // A non-zero code shows the server's message and closes the screen, like the
                    // error listener below.
                    ToastHelper.showToast(getApplicationContext(),response.getMessage());
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showVolleyError(getApplicationContext(),error);
                finish();
            }
        });
        GsonRequest.addToRequestQueue(gsonRequest);
    }


    private void initViews(){
        typeListView=findViewById(R.id.listview);
        titleText=findViewById(R.id.tv_title);
        childGridView=findViewById(R.id.gview);
        typeAdapter = new TypeTabAdapter(FzatViewActivity.this, parentTypes);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(this);
    }


    @Override
    public void onChildClick(View childView, int position) {
        // The grid position indexes childTypes, which holds the current selection's children. The
        // whole child, including parentName and any nested childrens, is sent as a JSON string.
        final FzAtType type = childTypes.get(position);
        Intent intent=new Intent(getApplicationContext(),FzatListActivity.class);
        intent.putExtra("type", JSON.toJSONString(type));
        startActivity(intent);
    }
}
