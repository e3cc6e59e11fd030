/*
 * Builds a home screen of four four-column grids of IndexItem tiles. onCreate fills each list,
 * wraps it in an IndexGridAdapter and binds it, then posts a height adjustment so each grid shows
 * all its rows. A tile click goes to handleItemClick, which routes on target and typeId to one of
 * these: a version check, a toast, the accident choice dialog, the hospital launch, or an intent
 * carrying alarm-group form data. Every activity launch except the version check goes through
 * startIfLoggedIn. The notice icon opens NoticeListActivity.
 */
package com.fz.alarmer.Index;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Me.MyAlarmActivity;
import com.fz.alarmer.Me.MyLineActivity;
import com.fz.alarmer.Me.ShareActivity;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.Setting.EmergencyActivity;
import com.fz.alarmer.Setting.SafeCompanionSettingsActivity;
import com.fz.alarmer.Setting.SettingActivity;
import com.fz.alarmer.Setting.Web800ActivityActivity;
import com.fz.alarmer.Setting.WebBrowserActivity;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.alarmer.util.Utf8StringRequest;
import com.fz.alarmer.fzat.activity.FzatViewActivity;
import com.fz.alarmer.law.MyLawActivity;
import com.fz.alarmer.safe.SafeCrossActivity;
import com.fz.alarmer.urgent.UrgentActivity;
import com.fz.alarmer.urgent.XiaoyuanActivity;
import com.fz.util.CommonUtils;
import com.fz.util.NetworkUtils;
import com.fz.util.UpdateChecker;
import com.fz.model.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;

public class IndexListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView titleView;

    /**
     * Only the notice button is handled here; grid tiles use the item listeners set in bindGrid.
     * Any exception from opening notices is printed, not rethrown.
     */
    @Override
    public void onClick(View view) {
        try {
            if(view == noticeButton){
                openNotices();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * One tile. A null target means no screen to open. typeId both selects special handling and is
     * sent as the "typeId" extra.
     */
    class IndexItem{
         int iconRes;
         String title;
         Class target;
         String typeId;

         IndexItem(int iconRes, String title, Class target, String typeId) {
            this.iconRes = iconRes;
            this.title = title;
            this.target = target;
            this.typeId = typeId;
        }
    }

    ArrayList<IndexItem> emergencyItems ;
    ArrayList<IndexItem> reportItems ;
    ArrayList<IndexItem> safetyItems ;
    ArrayList<IndexItem> personalItems ;

    GridView emergencyGrid, reportGrid, safetyGrid, personalGrid;
    IndexGridAdapter emergencyAdapter, reportAdapter, safetyAdapter, personalAdapter;


    private ImageView noticeButton;

    /**
     * Not placed in any grid. The highway button of showAccidentDialog launches it instead of the
     * clicked 122 tile, so the chat opens with typeId "gssg" and that type's group data.
     */
    IndexItem highwayAccidentItem = new IndexItem(R.mipmap.gssg, "高速事故",
            ChatActivity.class,"gssg"
    );

    /**
     * Each adjustment runs in a runnable posted to its grid, so it happens after onCreate has set
     * every adapter. Each one measures the first tile of its own grid's adapter.
     */
    private void postGridHeightAdjust() {
        emergencyGrid.post(new Runnable() {
            @Override
            public void run() {
                adjustGridHeight(emergencyGrid);
            }
        });
        reportGrid.post(new Runnable() {
            @Override
            public void run() {
                adjustGridHeight(reportGrid);
            }
        });
        safetyGrid.post(new Runnable() {
            @Override
            public void run() {
                adjustGridHeight(safetyGrid);
            }
        });
        personalGrid.post(new Runnable() {
            @Override
            public void run() {
                adjustGridHeight(personalGrid);
            }
        });
    }

    /**
     * The null-target test comes first, so "NewVersion" and other null-target tiles never reach
     * the typeId checks. "122", "xsjb" and "120" are matched only for items that have a target.
     * Any other item starts with group extras.
     */
    private void handleItemClick(IndexItem item) {
        if (item != null ) {
            if(item.target == null){
                if("NewVersion".equalsIgnoreCase(item.typeId)){
                    this.checkVersionUpdate();
                }else{
                    ToastHelper.showToastWithDuration(getApplicationContext(), "正在努力研发中...", Toast.LENGTH_SHORT);
                }
            }
            else if ("122".equals(item.typeId)) {
                showAccidentDialog(item);
            } else if("xsjb".equals(item.typeId)){
                // no action for this type
            } else if("120".equals(item.typeId)){
                startHospitalItem(item);
            }else{
                startItemWithGroup(item);
            }
        }
    }

    /**
     * List order is tile order: four per row, left to right. With six items this grid has one full
     * row and a second row of two.
     */
    private void initSafetyItems() {
        safetyItems.add( new IndexItem(R.mipmap.aqtx, "安全通行",
                SafeCrossActivity.class,"aqtx") );
        safetyItems.add( new IndexItem(R.mipmap.fzat, "服众安泰",
                FzatViewActivity.class,"fzat") );
        safetyItems.add( new IndexItem(R.mipmap.myone_law, "法律咨询",
                MyLawActivity.class,"law") );
        safetyItems.add( new IndexItem(R.mipmap.linehistroy, "安全守护",
                null,"linehistroy") );
        safetyItems.add( new IndexItem(2131492892, "安全伴行",
                MyLineActivity.class,"myline") );
        safetyItems.add( new IndexItem(R.mipmap.famliysetting, "伴行设置",
                SafeCompanionSettingsActivity.class,"famliysetting") );
    }

    private void initReportItems() {
        reportItems.add( new IndexItem(R.mipmap.hdjb, "黄赌举报",
                ChatActivity.class,"hdjb") );
        reportItems.add( new IndexItem(R.mipmap.hejb, "黑恶举报",
                ChatActivity.class,"hejb") );
        reportItems.add( new IndexItem(R.mipmap.sdjb, "涉毒举报",
                ChatActivity.class,"sdjb") );
        reportItems.add( new IndexItem(R.mipmap.fkjb, "反恐举报",
                ChatActivity.class,"fkjb") );
        reportItems.add( new IndexItem(R.mipmap.jcpz, "交通违法",
                ChatActivity.class,"wzjb") );
        reportItems.add( new IndexItem(R.mipmap.dgjb, "打拐举报",
                ChatActivity.class,"dgjb") );
        reportItems.add( new IndexItem(R.mipmap.cxjb, "传销举报",
                ChatActivity.class,"cxjb") );
        reportItems.add( new IndexItem(R.mipmap.fzjb, "其他犯罪",
                ChatActivity.class,"fzjb") );
        reportItems.add( new IndexItem(R.mipmap.zjsjjb, "制假售假举报",
                ChatActivity.class,"zjsjjb") );
        reportItems.add( new IndexItem(R.mipmap.spaqjb, "食品安全举报",
                ChatActivity.class,"spaqjb") );
        reportItems.add( new IndexItem(R.mipmap.wryfj, "纪委监委举报",
                ChatActivity.class,"wjjb") );
    }

    private void initPersonalItems() {
        personalItems.add( new IndexItem(R.mipmap.myalarm, "我的报警",
                MyAlarmActivity.class,"myalarm") );
        personalItems.add( new IndexItem(R.mipmap.myline, "我的伴行",
                MyLineActivity.class,"myline") );
        personalItems.add( new IndexItem(R.mipmap.mysetting, "通用设置",
                SettingActivity.class,"setting") );
        personalItems.add( new IndexItem(R.mipmap.urgent_setting, "紧急报警设置",
                EmergencyActivity.class,"urgentsetting") );
        personalItems.add( new IndexItem(R.mipmap.help, "帮助",
                WebBrowserActivity.class,"help") );
        personalItems.add( new IndexItem(R.mipmap.kefu, "联系客服",
                Web800ActivityActivity.class,"kefu") );
        // The null target makes handleItemClick run checkVersionUpdate instead of starting an
        // activity.
        personalItems.add( new IndexItem(R.mipmap.version, "版本更新",
                null,"NewVersion") );
        personalItems.add( new IndexItem(R.mipmap.myalarm_share, "分享",
                ShareActivity.class,"share") );
    }

    private void openNotices() {
        Intent intent = new Intent(this, NoticeListActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_gridview);
        getSupportActionBar().hide();

        emergencyGrid = findViewById(R.id.emergency_gridView);
        reportGrid = findViewById(R.id.report_gridView);
        safetyGrid = findViewById(R.id.safety_gridView);
        personalGrid = findViewById(R.id.personal_gridView);

        titleView = findViewById(R.id.titleView);
        noticeButton = findViewById(R.id.chat_images);

        noticeButton.setOnClickListener(this);

        // The lists must exist before the init methods add to them. Each adapter keeps a reference
        // to its list.
        emergencyItems = new ArrayList<>();
        reportItems = new ArrayList<>();
        safetyItems = new ArrayList<>();
        personalItems = new ArrayList<>();

        initEmergencyItems();
        initReportItems();
        initSafetyItems();
        initPersonalItems();

        emergencyAdapter = new IndexGridAdapter(emergencyItems, this);
        reportAdapter = new IndexGridAdapter(reportItems, this);
        safetyAdapter = new IndexGridAdapter(safetyItems, this);
        personalAdapter = new IndexGridAdapter(personalItems, this);
        bindGrid(emergencyGrid,emergencyAdapter);
        bindGrid(reportGrid,reportAdapter);
        bindGrid(safetyGrid,safetyAdapter);
        bindGrid(personalGrid,personalAdapter);
        setTitleText("全部");
        // Runs last, once every grid has its adapter; adjustGridHeight returns early if an adapter
        // is null.
        postGridHeightAdjust();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindGrid(GridView gridview, final IndexGridAdapter adapter){
        // The column count must match the divisor 4 in adjustGridHeight, or the computed row count
        // is wrong.
        gridview.setNumColumns(4);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Resolves the position against this grid's own adapter, since the four grids have
                // separate lists.
                IndexItem item = adapter.getItem(position);
                handleItemClick(item);
            }
        });
    }

    /**
     * Works like startItemWithGroup without the group lookup, adding the extra "hospital" set to
     * "1".
     */
    private void startHospitalItem(IndexItem item) {
        Intent intent = new Intent(IndexListActivity.this, item.target);
        intent.putExtra("typeId", item.typeId);
        intent.putExtra("hospital", "1");
        startIfLoggedIn(intent);
    }

    private void showAccidentDialog(final IndexItem item) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user must pick a button. The negative button
            // opens the clicked item; the positive one opens highwayAccidentItem. Either way,
            // dismiss is skipped if the activity is finishing.
            builder.setMessage("是普通交通事故还是高速公路交通事故？")
                    .setCancelable(false)
                    .setNegativeButton("普通交通事故", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startItemWithGroup(item);
                            if (!IndexListActivity.this.isFinishing()) {
                                dialog.dismiss();
                            }

                        }
                    })
                    .setPositiveButton("高速公路交通事故", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startItemWithGroup(highwayAccidentItem);
                            if (!IndexListActivity.this.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * When getAlarmGroupType finds a group for the typeId, its form id, form count and class name
     * are added as extras. When it returns null, only typeId is sent.
     */
    private void startItemWithGroup(IndexItem item){
        Intent intent = new Intent(IndexListActivity.this, item.target);
        intent.putExtra("typeId", item.typeId);
        AlarmGroupType group = getAlarmGroupType(item.typeId);
        if (group != null) {
            intent.putExtra("formId", group.getForm_id());
            intent.putExtra("formCount", group.getForm_count());
            intent.putExtra("className", group.getClass_name());
        }
        startIfLoggedIn(intent);
    }

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Supplies one grid's tiles. A new row is inflated on every getView call and convertView is
     * not reused. selectedPosition starts at -1, which matches no position.
     */
    public class IndexGridAdapter extends BaseAdapter {
        ArrayList<IndexItem> items;
        Context context;
        int selectedPosition = -1;

        public IndexGridAdapter(ArrayList<IndexItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public int getCount() {
            if(items == null) return 0;
            return items.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row;

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with the parent but without attaching gives the row layout params suited
            // to the grid.
            row = inflater.inflate(R.layout.index_gridview_item, parent, false);
            ImageView imageView = row.findViewById(R.id.icon_image);
            TextView textView = row.findViewById(R.id.icon_text);

            IndexItem item  = items.get(position);
            imageView.setImageResource(item.iconRes);
            textView.setText(item.title);
            // Only the row at selectedPosition gets the green background.
            if (selectedPosition == position ) {
                row.setBackgroundColor(Color.GREEN);
            }
            return row;
        }

        @Override
        public IndexItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * A request is made only when the network is available; otherwise a message is shown. The
     * current time in milliseconds is appended as the t parameter, so each request URL differs.
     * The body is parsed by Gson into VersionInfo and handed to UpdateChecker.
     */
    private void checkVersionUpdate() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Utf8StringRequest request = new Utf8StringRequest("https://app.example:36809/apks/app-version.txt?t="+ new Date().getTime(), new Response.Listener<String>() {

                @Override
                public void onResponse(String json) {
                    try {
                        VersionInfo versionInfo = new Gson().fromJson(json, VersionInfo.class);
                        new UpdateChecker(IndexListActivity.this, versionInfo).checkUpdate(false, true);
                    } catch (JsonSyntaxException e) {
                        // a body that is not the version file, such as an error page
                        CommonUtils.showVolleyError(IndexListActivity.this, new ParseError(e));
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtils.showVolleyError(IndexListActivity.this, error);
                }
            });
            GsonRequest.addToRequestQueue(request);
        } else {
            CommonUtils.showMessage(this, "网络不通");
        }
    }


    /**
     * A non-null Userinfo instance counts as logged in. Otherwise the given intent is dropped and
     * registration opens instead.
     */
    private void startIfLoggedIn(Intent intent){
        if (Userinfo.getInstance(getApplicationContext()) != null) {
            startActivity(intent);
        } else {
            startActivity(new Intent(IndexListActivity.this, RegisteredActivity.class));
        }
    }

    /**
     * Two tiles share typeId "jjbj" but open different activities. In handleItemClick, "120" goes
     * to startHospitalItem and "122" to the accident dialog.
     */
    private void initEmergencyItems() {
        emergencyItems.add( new IndexItem(R.mipmap.gajw, "公安报警",
                ChatActivity.class,"110") );
        emergencyItems.add( new IndexItem(R.mipmap.fire, "应急救援",
                ChatActivity.class,"119") );
        emergencyItems.add( new IndexItem(R.mipmap.medical, "医疗救助",
                ChatActivity.class,"120") );
        emergencyItems.add( new IndexItem(R.mipmap.jtjw, "交通事故",
                ChatActivity.class,"122") );
        emergencyItems.add( new IndexItem(R.mipmap.xsjb, "校园安全",
                XiaoyuanActivity.class,"jjbj") );
        emergencyItems.add( new IndexItem(R.mipmap.one_alarm, "一键报警",
                UrgentActivity.class,"jjbj") );

        emergencyItems.add( new IndexItem(R.mipmap.fzbj, "反诈报警",
                ChatActivity.class,"fzbj") );
        emergencyItems.add( new IndexItem(R.mipmap.municipal_12345, "市民热线",
                ChatActivity.class,"12345") );
        emergencyItems.add( new IndexItem(R.mipmap.hbjb, "环保保护",
                ChatActivity.class,"hbjb") );
        emergencyItems.add( new IndexItem(R.mipmap.rights, "315维权",
                ChatActivity.class,"315") );
        emergencyItems.add( new IndexItem(R.mipmap.trip_jdzd, "旅游投诉",
                ChatActivity.class,"trip") );
        emergencyItems.add( new IndexItem(2131492911, "防汛抢险",
                ChatActivity.class,"fangxun") );


    }

    /**
     * Sets the grid height to rows times the height of tile 0, where rows is count divided by 4,
     * rounded up. For example, 11 emergency tiles give 11/4 = 2 with remainder 3, so 3 rows and 3
     * × itemHeight. GAP is 0, so no row spacing is added.
     */
    public void adjustGridHeight(GridView gridView){
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) return;

        int totalHeight = 0;
        View item = gridViewAdapter.getView(0, null , gridView);

        // Passing 0 for both specs means UNSPECIFIED, so the tile reports its natural height.
        item.measure(0, 0);
        final int itemHeight = item.getMeasuredHeight();
        final int GAP = 0;

        totalHeight = itemHeight;
        // True whenever there is at least one item; otherwise the height stays at one tile.
        if (gridViewAdapter.getCount() - 1 >= 0) {

            int rowCount = gridViewAdapter.getCount() / 4;

            if ((gridViewAdapter.getCount() % 4) != 0) {
                rowCount += 1;
            }
            totalHeight = (itemHeight + GAP) * rowCount;
        }
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height = totalHeight;

        // The cast needs the grid's parent to give it MarginLayoutParams; margins are zeroed
        // before the params are reapplied.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginLayoutParams.setMargins(0, 0, 0, 0);
        gridView.setLayoutParams(layoutParams);
    }
}
