/*
 * Shows the app's home screen: a four-column grid of sixteen alarm and service entries, an image
 * slider of ads, the latest notice and a location line. onCreate wires the views and fills the
 * grid, then starts three independent server requests for alarm group types, slider ads and the
 * newest notice. Alarm group types are kept as a JSON string in preferences, and the cache is
 * always re-read to build the grouped list that grid clicks consult. Location text arrives through
 * EventBus events, and a pair of checkboxes switches a preference between normal and test alarm
 * mode. Most grid entries open their target only when a user instance exists; otherwise the
 * registration screen opens.
 */
package com.fz.alarmer.Index;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.fz.PrefsHelper;
import com.fz.alarmer.R;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.FzNoticeAd;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.Setting.WebBrowserActivity;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.alarmer.fzat.activity.FzatViewActivity;
import com.fz.alarmer.law.MyLawActivity;
import com.fz.alarmer.safe.SafeCrossActivity;
import com.fz.alarmer.urgent.UrgentActivity;
import com.fz.alarmer.urgent.XiaoyuanActivity;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the click listener for the two mode checkboxes, the "more notices" text and its
 * image.
 */
public class Index2019Activity extends BaseAppCompatActivity implements View.OnClickListener {

    GridView gridView;
    GridAdapter adapter;
    CheckBox cbNormalMode, cbTestMode;

    SliderLayout sliderLayout;
    TextView adDateText, adTitleText;

    TextView moreNoticeView;
    ImageView moreImage;

    /** app news*/
    private void loadNoticeAd() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "notice");
        params.put("pageNo", 1);
        params.put("pageSize", 1);
        GsonRequest<ResponseModel> myReq = new GsonRequest<ResponseModel>(Request.Method.POST,
                "https://www.alarm-service.example:36809/service/app/findFzNoticeAds.action",
                ResponseModel.class,
                params,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        if (response.getCode() == 0) {
                            try {
                                // The payload is re-serialized with fastjson and parsed into
                                // FzNoticeAd objects, because getData() does not come back as that
                                // type.
                                String s = JSON.toJSONString(response.getData());
                                List<FzNoticeAd> ads = JSON.parseArray(s, FzNoticeAd.class);
                                // Views change only when exactly one notice is returned; an empty
                                // or larger list leaves the views as they were, and parse errors
                                // are only printed.
                                if(ads != null && ads.size() == 1) {
                                    FzNoticeAd ad = ads.get(0);
                                    adTitleText.setText(ad.getTitle());
                                    adDateText.setText(CommonUtils.formatDate(ad.getCreateDate(),"yyyy-MM-dd"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        GsonRequest.addToRequestQueue(myReq);
    }

    /**
     * Filled once in onCreate by initMenuItems; its order is the grid order, and clicks find
     * entries by position.
     */
    ArrayList<GridItem> menuItems;

    /**
     * Each entry pairs an icon, a title, the activity to open and a tag; the tag goes out as the
     * "typeId" extra and picks special handling in the grid click listener. Both the campus and
     * one-key entries share the tag "jjbj" and differ only in their activity.
     */
    private void initMenuItems() {
        menuItems.add(new GridItem(R.drawable.icon_menu_jingan, "公安报警",
                ChatActivity.class, "110"));

        menuItems.add(new GridItem(R.drawable.icon_menu_hzjy_fire, "应急救援", ChatActivity.class, "119"));
        menuItems.add(new GridItem(R.drawable.icon_menu_jinjiu, "医疗救助", ChatActivity.class, "120"));

        menuItems.add(new GridItem(R.drawable.icon_menu_jjbj_pic008_jtswbj, "交通事故", ChatActivity.class, "122"));

        // 安全校园
        menuItems.add(new GridItem(R.drawable.icon_menu_school, "校园安全",  XiaoyuanActivity.class, "jjbj"));
        // 一键报警
        menuItems.add(new GridItem(R.drawable.icon_menu_1key, "一键报警",  UrgentActivity.class, "jjbj"));

        menuItems.add(new GridItem(R.drawable.icon_menu_fzjc, "反诈报警", ChatActivity.class, "fzbj"));

        menuItems.add(new GridItem(R.drawable.icon_menu_hotline, "市民热线", ChatActivity.class, "12345"));
        menuItems.add(new GridItem(R.drawable.icon_menu_315, "315维权", ChatActivity.class, "315"));
        menuItems.add(new GridItem(R.drawable.icon_menu_travel, "旅游投诉", ChatActivity.class, "trip"));
        menuItems.add(new GridItem(R.drawable.icon_menu_qjqx, "防汛抢险", ChatActivity.class, "fangxun"));

        menuItems.add(new GridItem(R.drawable.icon_menu_xssj, "举报中心", ChatActivity.class, "xsjb"));
        menuItems.add(new GridItem(R.drawable.icon_menu_hbjc_fjbj_pic010_hbfz, "环保保护", ChatActivity.class, "hbjb"));
        menuItems.add(new GridItem(R.drawable.icon_menu_hzjy_safetycross, "安全通行", SafeCrossActivity.class, "aqtx"));

        menuItems.add(new GridItem(R.drawable.icon_menu_jianguan, "便民平台", FzatViewActivity.class, "fzat"));
        menuItems.add(new GridItem(R.drawable.icon_menu_ios_important_work, "法律咨询",MyLawActivity.class,"law"));
    }

    /**
     * Kept out of the grid; only the highway button of the accident dialog opens it, so its "gssg"
     * tag gets its own form lookup.
     */
    GridItem highwayItem = new GridItem(R.drawable.icon_menu_hs_fireman_new_004,
            "高速事故", ChatActivity.class, "gssg");

    private void openNoticeList(){
        Intent intent = new Intent(this, NoticeListActivity.class);
        startActivity(intent);
    }

    //------------------------------------alarmgroup
    List<AlarmGroupType> alarmGroupTypes = null;

    /**
     * Rebuilds alarmGroupTypes from the cached JSON by grouping on group_id: the first entry seen
     * with an id becomes the group head and is added to its own item list, and later entries with
     * that id are appended to the head. For example A(g1), B(g1), C(g2) gives two groups: A
     * holding A and B, then C holding C. Groups keep first-appearance order. If nothing is cached,
     * alarmGroupTypes is not touched, so it can stay null.
     */
    private void loadAlarmGroupTypesFromCache(){
        PrefsHelper pre = new PrefsHelper(getApplicationContext());
        Gson gson = new Gson();
        String s = pre.getString("keyAlarmGroupType", null);
        if (!CommonUtils.isEmpty(s)) {
            Type listType = new TypeToken<List<AlarmGroupType>>() {}.getType();
            List<AlarmGroupType> alarmGroupTypeList = gson.fromJson(s, listType);

            //分类组
            alarmGroupTypes = new ArrayList<>();
            if (alarmGroupTypeList != null && alarmGroupTypeList.size() > 0) {
                for (AlarmGroupType alarmGroupType : alarmGroupTypeList) {
                        boolean found = false;
                        for (AlarmGroupType g : alarmGroupTypes) {
                            if (g.getGroup_id().equals(alarmGroupType.getGroup_id())){
                                g.addItem(alarmGroupType);
                                found = true;
                                break;
                            }
                        }
                        if (!found){
                            alarmGroupTypes.add(alarmGroupType);
                            alarmGroupType.addItem(alarmGroupType);
                        }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageEvent event) {
        if ("EvenName_UpdateLocation".equals(event.getName())) {
            BDLocation location = (BDLocation) event.getObj();
            // City and district are joined with no separator; when there is no location or no
            // district, a placeholder saying location is in progress is shown instead.
            if (location != null && !CommonUtils.isEmpty(location.getDistrict())) {
                setLocationText(location.getCity() + location.getDistrict());
            } else {
                setLocationText("正在定位……");
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            /**
             * 正常报警模式
             * 测试报警模式
             */
            if (v == cbNormalMode || v == cbTestMode) {
                switchAlarmMode(v);
            }
            else if (v == moreNoticeView)
                openNoticeList();
            else if (v == moreImage){
                openNoticeList();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index2019);

        // Assumes the base activity supplies an action bar; a null one would throw here.
        getSupportActionBar().hide();

        EventBus.getDefault().register(this);

        gridView = findViewById(R.id.gridView);
        statusText = findViewById(R.id.statusText);
        cbNormalMode = findViewById(R.id.cbNormalMode);
        cbTestMode = findViewById(R.id.cbTestMode);

        sliderLayout = findViewById(R.id.sliderLayout);
        adDateText = findViewById(R.id.adDateText);
        adTitleText = findViewById(R.id.adTitleText);

        moreNoticeView = findViewById(R.id.moreNoticeView);
        moreNoticeView.setOnClickListener(this);

        // Test mode is forced off each time the activity is created, so the preference matches the
        // checkbox states set just below.
        PrefsHelper pre = new PrefsHelper(getApplicationContext());
        pre.putBoolean("keyAlarmTestMode", false);

        cbNormalMode.setOnClickListener(this);
        cbTestMode.setOnClickListener(this);
        cbTestMode.setChecked(false);
        cbNormalMode.setChecked(true);


        moreImage = findViewById(R.id.moreNoticeImage);
        moreImage.setOnClickListener(this);


        // The list must exist before initMenuItems, which only appends to it.
        menuItems = new ArrayList<GridItem>();

        initMenuItems();

        adapter = new GridAdapter(menuItems, this);

        // Four columns match the divisor used in adjustGridHeight; if one changes, the other must
        // change too.
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Branches run in order: entries with no activity only show a "under development"
                // toast, the traffic entry asks ordinary or highway, the report entry needs the
                // loaded groups, the medical entry adds a hospital flag, and all others go through
                // the group-type lookup.
                GridItem item = adapter.getItem(position);
                if (item != null) {
                    if (item.activityClass == null) {
                        ToastHelper.showToastWithDuration(getApplicationContext(), "正在努力研发中...", Toast.LENGTH_SHORT);
                    } else if ("122".equals(item.tag)) {
                        //高速公路事故？
                        showAccidentDialog(item);

                    } else if ("xsjb".equals(item.tag)) {
                        // The groups come from the cache or the server; until then there is none.
                        if (alarmGroupTypes == null || alarmGroupTypes.size() < 3) {
                            ToastHelper.showToast(getApplicationContext(), "数据加载中，请稍后再试");
                            return;
                        }

                        Intent intent = new Intent(Index2019Activity.this, AlarmGroupEntry2019Activity.class);
                        // Index 2 is the third group in first-appearance order from
                        // loadAlarmGroupTypesFromCache, which is why fewer than three groups is
                        // refused above.
                        intent.putExtra("group", alarmGroupTypes.get(2));
                        startIfLoggedIn(intent);
                    } else if ("120".equals(item.tag)) {
                        //急救
                        openMedicalItem(item);
                    } else {
                        openAlarmItem(item);
                    }
                }
            }


        });

        // The cache is read first so grid clicks can use the previous data right away; the server
        // response then overwrites the cache and reloads it.
        loadAlarmGroupTypesFromCache();
        //从服务器重新加载警种数据
        loadAlarmGroupTypes();

        //幻灯
        loadSliderAds();

        //最新通告
        loadNoticeAd();

        //动态修改gridview高度
        gridView.post(new Runnable() {
            @Override
            public void run() {
                adjustGridHeight(gridView);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping this destroyed activity and calling it.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sliderLayout.startAutoCycle();
    }

    @Override
    protected void onStop() {
        // The slider's auto cycling is stopped while the screen is not visible; onResume starts it
        // again.
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    /**
     * Unlike openAlarmItem, no group-type lookup is done; the intent carries only the tag and
     * "hospital" set to "1".
     */
    private void openMedicalItem(GridItem item) {
        Intent intent = new Intent(this, item.activityClass);
        intent.putExtra("typeId", item.tag);
        intent.putExtra("hospital", "1");
        startIfLoggedIn(intent);
    }

    /**
     * Asks for every ad of type "ad" with no paging; each parsed ad becomes a slide.
     */
    private void loadSliderAds() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "ad");
        GsonRequest<ResponseModel> myReq = new GsonRequest<ResponseModel>(Request.Method.POST,
                "https://www.alarm-service.example:36809/service/app/findFzNoticeAds.action",
                ResponseModel.class,
                params,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        if (response.getCode() == 0) {
                            try {
                                String s = JSON.toJSONString(response.getData());
                                List<FzNoticeAd> ads = JSON.parseArray(s, FzNoticeAd.class);
                                showSliderAds(ads);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        GsonRequest.addToRequestQueue(myReq);
    }


    /**
     * Each slide's image path is prefixed with the image host, and its target URL is stored in the
     * slide's bundle under "extra" so the click handler can read it back.
     */
    private void showSliderAds(List<FzNoticeAd> ads) {
        for (final FzNoticeAd ad: ads){
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .image( "http://www.alarm-service.example:37809/" + ad.getMainPicUrl())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            Intent intent =new Intent(Index2019Activity.this, WebBrowserActivity.class);
                            intent.putExtra("url", (String)slider.getBundle().get("extra"));
                            intent.putExtra("title", ad.getTitle());
                            startActivity(intent);
                        }
                    });

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", ad.getTargetUrl());

            sliderLayout.addSlider(textSliderView);
        }

        // Transition, indicator, animation and a 4000 ms interval are set after the slides are
        // added, on every successful response.
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new ItemSlideAnimation());
        sliderLayout.setDuration(4000);
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d("Slider Demo", "Page Changed: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    /**
     * Sends an empty parameter map; the result is written to the cache only when its JSON differs
     * from the stored string, but the cache is re-read either way, so alarmGroupTypes always comes
     * from the cached string.
     */
    private void loadAlarmGroupTypes(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        GsonRequest<ResponseModel> myReq = new GsonRequest<ResponseModel>(Request.Method.POST,
                "https://www.alarm-service.example:36809/service/app/getAlarmGroupType.action",
                ResponseModel.class,
                params,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        if (response.getCode() == 0) {
                            try {
                                PrefsHelper pre = new PrefsHelper(getApplicationContext());
                                Gson gson = new Gson();
                                String s = gson.toJson(response.getData());
                                String oldS = pre.getString("keyAlarmGroupType", null);
                                if (!s.equals(oldS)) {
                                    pre.putString("keyAlarmGroupType", s);
                                }
                                loadAlarmGroupTypesFromCache();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-zero code shows the server's message, while network errors go
                            // to the shared Volley error display.
                            ToastHelper.showToast(getApplicationContext(), response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showVolleyError(Index2019Activity.this, error);
            }
        });
        GsonRequest.addToRequestQueue(myReq);
    }

    //---------------------------
    private void openAlarmItem(GridItem item){
        Intent intent = new Intent(this, item.activityClass);
        intent.putExtra("typeId", item.tag);
        //lookup group type
        AlarmGroupType type = getAlarmGroupType(item.tag);
        if (type != null) {
            intent.putExtra("formId", type.getForm_id());
            intent.putExtra("formCount", type.getForm_count());
            intent.putExtra("className", type.getClass_name());

        }
        startIfLoggedIn(intent);
    }

    private void setLocationText(String s){
        statusText.setText(s);
    }

    private TextView statusText;

    /**
     * One grid cell: icon resource, title, the activity class to start and the tag sent as
     * "typeId".
     */
    class GridItem {
        int iconRes;
        String title;
        String tag;
        Class activityClass;

        GridItem(int iconRes, String title, Class activityClass, String tag) {
            this.iconRes = iconRes;
            this.title = title;
            this.activityClass = activityClass;
            this.tag = tag;
        }
    }

    /**
     * Builds each cell from grid_item_index2019 with a new inflation per call; a cell whose
     * position equals selectedPosition gets a green background.
     */
    public class GridAdapter extends BaseAdapter {
        ArrayList<GridItem> items;
        Context context;
        /**
         * Starts at -1, which no position matches, so no cell is green at first.
         */
        int selectedPosition = -1;// 选中的位置

        public GridAdapter(ArrayList<GridItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing instead of throwing.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public GridItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.grid_item_index2019, parent, false);
            ImageView icon = view.findViewById(R.id.icon);
            TextView title = view.findViewById(R.id.title);
            GridItem item = items.get(position);
            icon.setImageResource(item.iconRes);
            title.setText(item.title);

            if (selectedPosition == position) {
                view.setBackgroundColor(Color.GREEN);

            }

            return view;
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must choose; the ordinary button opens the
     * tapped "122" entry and the highway button opens highwayItem.
     */
    private void showAccidentDialog(final GridItem accidentItem) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("是普通交通事故还是高速公路交通事故？")
                    .setCancelable(false)
                    .setNegativeButton("普通交通事故",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    openAlarmItem(accidentItem);

                                    // Dismissing only while the activity is not finishing avoids
                                    // touching a dialog whose window is being torn down.
                                    if (!isFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                    .setPositiveButton("高速公路交通事故",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    openAlarmItem(highwayItem);

                                    if (!isFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both boxes are set by hand because clicking a checked CheckBox unchecks it; this keeps
     * exactly one checked and stores the choice as "keyAlarmTestMode", showing a notice each time,
     * even when the mode did not change.
     */
    private void switchAlarmMode(View v) {
        /**
         * 正常报警模式
         * 测试报警模式
         */
        PrefsHelper pre = new PrefsHelper(getApplicationContext());
        if(v == cbNormalMode) {

            cbNormalMode.setChecked(true);
            cbTestMode.setChecked(false);

            pre.putBoolean("keyAlarmTestMode", false);

            CommonUtils.showMessage(Index2019Activity.this,
                    "您已切换至正常报警模式。\n您发送的警情信息由接警单位处理。\n谎报警情，依法追责！");
        }
        else if (v == cbTestMode){

            cbNormalMode.setChecked(false);
            cbTestMode.setChecked(true);

            pre.putBoolean("keyAlarmTestMode", true);

            CommonUtils.showMessage(Index2019Activity.this,
                    "您已切换至测试报警模式。\n测试模式，只提供体验APP功能，接警单位不处理。");

        }
    }


    // 登录/注册框
    private void startIfLoggedIn(Intent intent) {
        // A non-null Userinfo instance counts as logged in; otherwise the registration screen
        // opens and the given intent is dropped, so the user must tap again after registering.
        if (Userinfo.getInstance(getApplicationContext()) != null) {
            startActivity(intent);
        } else {
            startActivity(new Intent(this, RegisteredActivity.class));
        }
    }

    /**
     * Sets the grid's height to cover every row, assuming every cell is as tall as the first one
     * measured. Rows are the item count divided by four, rounded up: 16 items give 4 rows, 17
     * would give 5.
     */
    public void adjustGridHeight(GridView gridview) {
        ListAdapter adapter = gridview.getAdapter();

        if (adapter == null) {
            return;
        }

        View item = adapter.getView(0, null, gridview);
        // Measuring with zero specs, which means unspecified in both directions, gives the cell's
        // natural height.
        item.measure(0, 0);

        int totalItemHeight = item.getMeasuredHeight();
        // Stays zero, so the height is just row count times cell height with no spacing added.
        int totalDividersHeight = 0;
        if (adapter.getCount() - 1 >= 0) {
            int lines = adapter.getCount() / 4;
            if (adapter.getCount() % 4 != 0) {
                lines += 1;
            }

            totalItemHeight = totalItemHeight * lines;
            totalDividersHeight = totalDividersHeight * lines;
        }

        ViewGroup.LayoutParams layoutParams = gridview.getLayoutParams();
        layoutParams.height = totalItemHeight + totalDividersHeight;
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
        gridview.setLayoutParams(layoutParams);
    }

}
