/*
 * Builds a vertical list of button rows from the item list of the "group" extra, two items per
 * row, each button opening ChatActivity with that item's details. onCreate sets the title from the
 * group and then calls populateButtons once; each row is inflated, added to the container, and its
 * two buttons are filled in turn. A row whose second slot has no item hides that button.
 */
package com.fz.alarmer.Index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.R;
import com.fz.util.CommonUtils;
import com.luliang.shapeutils.DevShapeUtils;

public class AlarmGroupEntryActivity extends BaseAppCompatActivity implements View.OnClickListener{
    LinearLayout container;
    AlarmGroupType group;
    private LayoutInflater inflater=null;

    /**
     * Looks up the container view here, so this must run after setContentView.
     */
    private void populateButtons()  {
        container = findViewById(R.id.group_button_container);
        //获取系统服务
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A missing group or a null item list yields no rows.
        int size = group == null || group.getItems() == null ? 0 : group.getItems().size();

        // Each pass consumes two items: the loop header adds one and the body adds one more. With
        // five items the rows are (0,1), (2,3) and (4, hidden), and i ends at 6.
        for (int i = 0; i < size; i++) {
            //获取AlarmGroupType
            final AlarmGroupType type = group.getItems().get(i);
            //获取布局
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_groupentry_item,null);
            //加入layout.
            container.addView(layout);
            TextView button = layout.findViewById(R.id.button1);
            button.setText(type.getName());
            // Custom coloring applies only when col_val is set: the pressed state uses col_press
            // and the normal state col_val, both with a corner radius of 10; otherwise no shape is
            // applied.
            if(!CommonUtils.isEmpty(type.getCol_val())) {
                DevShapeUtils.selectorPressed(DevShapeUtils.shape(0).solid(type.getCol_press()).radius(10.0F).build(),
                        DevShapeUtils.shape(0).solid(type.getCol_val()).radius(10.0F).build()).into(button);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extras carry the item's name as title, its id as typeId, and its form id,
                    // form count and class name.
                    Intent intent = new Intent(AlarmGroupEntryActivity.this,ChatActivity.class);
                    intent.putExtra("title", type.getName());
                    intent.putExtra("typeId", type.getId());
                    intent.putExtra("formId", type.getForm_id());
                    intent.putExtra("formCount",type.getForm_count());
                    intent.putExtra("className", type.getClass_name());

                    startActivity(intent);
                }
            });
            //再取一次.
            i = i + 1;
            // i now points at the candidate second item of this row.
            TextView button2 = layout.findViewById(R.id.button2);
            if(i < size){
                AlarmGroupType type2 = group.getItems().get(i);
                button2.setText(type2.getName());
                if(!CommonUtils.isEmpty(type2.getCol_val())) {
                    DevShapeUtils.selectorPressed(DevShapeUtils.shape(0).solid(type2.getCol_press()).radius(10.0F).build(),
                            DevShapeUtils.shape(0).solid(type2.getCol_val()).radius(10.0F).build()).into(button2);
                }
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AlarmGroupEntryActivity.this,ChatActivity.class);
                        intent.putExtra("title", type2.getName());
                        intent.putExtra("typeId", type2.getId());
                        intent.putExtra("formId", type2.getForm_id());
                        intent.putExtra("formCount", type2.getForm_count());
                        intent.putExtra("className", type2.getClass_name());

                        startActivity(intent);
                    }
                });
            }else{
                // INVISIBLE rather than GONE keeps the empty slot's space in the row.
                button2.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupentry);
        group = (AlarmGroupType)this.getIntent().getSerializableExtra("group");
        if(group!=null){
            getSupportActionBar().setTitle(group.getGroup_name());
        }
        this.populateButtons();
    }

    @Override
    public void onClick(View v) {

    }
}
