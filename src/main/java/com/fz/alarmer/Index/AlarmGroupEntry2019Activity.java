/*
 * Shows a fixed grid of eleven report categories, four per row, and opens the chosen category's
 * screen when a cell is tapped. onCreate reads an optional "group" extra only to set the action
 * bar title, creates the item list and hands off to initViews, which fills that list and binds it
 * through GroupAdapter. The adapter keeps a reference to the same list the activity fills, so
 * cells and click lookups share one source. A tap forwards the item's typeId plus form details
 * from getAlarmGroupType, or sends the user to registration when no Userinfo instance exists.
 */
package com.fz.alarmer.Index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmGroupEntry2019Activity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Taken from the launching intent and used only for the action bar title; null when the extra
     * is absent.
     */
    private AlarmGroupType groupType;

    private AlarmGroupEntry2019Activity.GroupAdapter adapter;
    private List<AlarmGroupEntry2019Activity.GroupItem> items;
    private GridView gridView;


    /**
     * Fixes four columns and installs the tap handler, which reads items back through the adapter
     * passed in, so it must be the one set on this grid.
     */
    private  void bindGrid(GridView gridView,final AlarmGroupEntry2019Activity.GroupAdapter adapter){
        //设置gridview的列数
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmGroupEntry2019Activity.GroupItem groupItem = adapter.getItem(position);
                if(groupItem!=null){
                    Intent intent = new Intent(AlarmGroupEntry2019Activity.this,groupItem.targetClass);
                    intent.putExtra("typeId", groupItem.typeId);
                    // The form id, count and class name extras are added only when a type is found
                    // for this typeId; otherwise the target starts with typeId alone.
                    AlarmGroupType type = getAlarmGroupType(groupItem.typeId);
                    if(type!=null){
                        intent.putExtra("formId", type.getForm_id());
                        intent.putExtra("formCount",type.getForm_count());
                        intent.putExtra("className", type.getClass_name());
                    }
                    //没有注册，则跳转到注册
                    if(Userinfo.getInstance(getApplicationContext())!=null){
                        // Reached only when Userinfo.getInstance returns non-null; otherwise the
                        // prepared intent is dropped and the registration screen opens instead.
                        startActivity(intent);
                    }else{
                        Intent unregIntent = new Intent(AlarmGroupEntry2019Activity.this,RegisteredActivity.class);
                        startActivity(unregIntent);
                    }
                }
            }
        });
    }
    /**
     *代码添加items
     */
    private void initItems(){
        // Order here is display order: with four columns the first four entries fill row one, the
        // next four row two and the last three row three. Every entry targets ChatActivity and
        // differs only by icon, label and typeId.
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_hdjb,"黄赌举报",ChatActivity.class ,"hdjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_hejb,"黑恶举报",ChatActivity.class,"hejb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_sdjb,"涉毒举报",ChatActivity.class,"sdjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_fkjb,"反恐举报",ChatActivity.class,"fkjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_wzjb,"交通违法",ChatActivity.class,"wzjb"));

        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_dgjb,"打拐举报",ChatActivity.class,"dgjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_cxjb,"传销举报",ChatActivity.class,"cxjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_fzjb,"其他犯罪",ChatActivity.class,"fzjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_zjsjjb,"制假售假举报",ChatActivity.class,"zjsjjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_spaqjb,"食品安全举报",ChatActivity.class,"spaqjb"));
        items.add(new AlarmGroupEntry2019Activity.GroupItem(R.mipmap.group_wjjb,"纪委监委举报",ChatActivity.class,"wjjb"));

    }

    /**
     * 初始化各个控件
     */
    private void initViews(){
        gridView = findViewById(R.id.group_grid_view);
        //添加gridview的数据项
        initItems();

        // The adapter stores this list reference itself, so the list is filled by initItems just
        // above before the grid is first drawn.
        adapter = new AlarmGroupEntry2019Activity.GroupAdapter(items,this);
        bindGrid(gridView, adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupentry2019);
        groupType = (AlarmGroupType)this.getIntent().getSerializableExtra("group");
        if(groupType!=null){
            getSupportActionBar().setTitle(groupType.getGroup_name());
        }
        // Must exist before initViews, since initItems adds to it directly and would fail on null.
        items = new ArrayList<>();
        initViews();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Holder for one cell: icon resource, label, activity to open and the typeId sent as an extra.
     */
    private class GroupItem{
        GroupItem(int resId,String text,Class targetClass,String typeId){
            this.imageRes = resId;
            this.title = text;
            this.targetClass = targetClass;
            this.typeId = typeId;
        }
        int imageRes ;
        String title ;
        Class targetClass;
        String typeId;
    }

    private class GroupAdapter extends BaseAdapter {
        List<AlarmGroupEntry2019Activity.GroupItem> items;
        Context context;
        /**
         * A cell turns green only when its position equals this value; at -1 no position matches.
         */
        int selectedPosition = -1;

        GroupAdapter(List<AlarmGroupEntry2019Activity.GroupItem> items,Context context){
            this.items = items;
            this.context = context;
        }


        @Override
        public int getCount() {
            // A null list reports zero cells instead of failing.
            return items==null?0:items.size();
        }

        /**
         * Inflates a fresh cell on each call without reusing convertView, which is why the lint
         * warning for the view-holder pattern is suppressed.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //传入布局界面
            View view = LayoutInflater.from(this.context).inflate(R.layout.layout_badge, parent, false);
            ImageView imageView = view.findViewById(R.id.icon);
            TextView textView = view.findViewById(R.id.text);

            AlarmGroupEntry2019Activity.GroupItem groupItem = this.items.get(position);
            imageView.setImageResource(groupItem.imageRes);
            textView.setText(groupItem.title);

            if(selectedPosition==position){
                view.setBackgroundColor(Color.GREEN);
            }

            return view;
        }

        @Override
        public AlarmGroupEntry2019Activity.GroupItem getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the list is never reordered after initItems.
            return position;
        }
    }


}
