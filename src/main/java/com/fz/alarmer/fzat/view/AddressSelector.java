/*
 * Builds a cascading province → city → district picker from three tab texts, three lists and a
 * sliding underline, and hands the chosen triple to a SelectionListener. Each level is loaded by
 * loadRegions, which posts the parent id through requestAreaInfos and turns the returned
 * BaseAreaInfo rows into that level's adapter beans, marking the row whose code matches the
 * current selection. Tapping a row stores a new BaseSpinnerData, switches the visible list and
 * loads the next level. Tapping a tab goes back up. The selected* fields and level are shared by
 * every handler, and setListener must be called before a district row is tapped.
 */
package com.fz.alarmer.fzat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.fzat.adapter.AddressRegionAdapter;
import com.fz.alarmer.fzat.adapter.DistrictAdapter;
import com.fz.alarmer.fzat.adapter.ProvinceAdapter;
import com.fz.alarmer.fzat.model.AddressModel;
import com.fz.alarmer.fzat.model.BaseAreaInfo;
import com.fz.alarmer.fzat.model.BaseSpinnerData;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fz.alarmer.R;

public class AddressSelector {
    private final Context context;
    /**
     * Only the district row handler calls this, so it must be set through setListener before the
     * user can reach the district list.
     */
    private SelectionListener listener; // 回调
    
    // 布局控件
    private View rootView;
    /**
     * Made visible at the start of every loadRegions call. It is hidden by the success callback,
     * by a non-zero server code, or by a network error.
     */
    private ProgressBar progressBar;
    /**
     * The underline below the active tab. createIndicatorAnimator moves it and resizes it to fit
     * the target text.
     */
    private View indicator;
    private TextView provinceText, cityText, districtText;
    
    // RecyclerView 与适配器
    private RecyclerView provinceList, cityList, districtList;
    private ProvinceAdapter provinceAdapter;
    private AddressRegionAdapter cityAdapter;
    private DistrictAdapter districtAdapter;
    private LinearLayoutManager provinceLayout, cityLayout, districtLayout;
    
    // 已选数据
    private BaseSpinnerData selectedProvince, selectedCity, selectedDistrict;
    
    // 当前选择名称
    private String provinceName;
    /**
     * Together with provinceName, these names are only read by the log line in the district
     * handler. The result passed to the listener comes from the selected* objects.
     */
    private String cityName;
    private String districtName;
    
    // 当前选中级
    private int level = 0;

    /**
     * Any of the three may be null. Each non-null one is shown as already chosen and, for province
     * and city, triggers loading of the next level.
     */
    public AddressSelector(Context context,
                           BaseSpinnerData province,
                           BaseSpinnerData city,
                           BaseSpinnerData district) {
        this.context = context;
        this.selectedProvince = province;
        this.selectedCity = city;
        this.selectedDistrict = district;

        // Must run first because setListeners and restoreSelection use the views and adapters it
        // creates. It also starts the province request.
        initViews();
        setListeners();
        // With a saved province and city, this adds city and district requests to the province
        // one. Each response fills only its own adapter, so they may arrive in any order.
        restoreSelection();
    }

    /** 初始化所有控件及布局 */
    private void initViews() {
        // 加载根视图
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_region_selector, null);
        
        // 进度条
        progressBar = rootView.findViewById(R.id.loading);
        // 级联指示器
        indicator = rootView.findViewById(R.id.line);
        
        // 级联文本
        provinceText = rootView.findViewById(R.id.tv_click01);
        // Starting state: only the province tab is shown. The city and district tabs appear as
        // levels are reached or restored.
        provinceText.setVisibility(View.VISIBLE);
        cityText = rootView.findViewById(R.id.tv_click);
        cityText.setVisibility(View.GONE);
        districtText = rootView.findViewById(R.id.tv_click03);
        districtText.setVisibility(View.GONE);
        
        // 初始化 Adapter
        provinceAdapter = new ProvinceAdapter(context);
        cityAdapter = new AddressRegionAdapter(context);
        districtAdapter = new DistrictAdapter(context);
        
        // 列表
        provinceList = rootView.findViewById(R.id.lv_city_normal);
        cityList = rootView.findViewById(R.id.lv_city_normal1);
        districtList = rootView.findViewById(R.id.lv_city_normal2);
        // 默认显示
        provinceList.setVisibility(View.VISIBLE);
        // Only the province list is visible at first. The three lists share one area and are
        // swapped by visibility.
        cityList.setVisibility(View.GONE);
        districtList.setVisibility(View.GONE);
        
        // 布局管理器
        provinceLayout = new LinearLayoutManager(context);
        // Each RecyclerView gets its own LinearLayoutManager because one manager cannot be
        // attached to two RecyclerViews at once.
        provinceLayout.setOrientation(LinearLayoutManager.VERTICAL);
        provinceList.setLayoutManager(provinceLayout);
        cityLayout = new LinearLayoutManager(context);
        cityLayout.setOrientation(LinearLayoutManager.VERTICAL);
        cityList.setLayoutManager(cityLayout);
        districtLayout = new LinearLayoutManager(context);
        districtLayout.setOrientation(LinearLayoutManager.VERTICAL);
        districtList.setLayoutManager(districtLayout);

        // 绑定 Adapter
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        districtList.setAdapter(districtAdapter);

        // 先拉省份数据
        loadRegions("province", "100000");
    }

    /** 移动指示条到当前级位置 */
    private void moveIndicator() {
        // Posted so it runs after pending layout. By then the target tab's getX and
        // getMeasuredWidth reflect its new text and visibility.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                indicator.setVisibility(View.VISIBLE);

                // level 0, 1 and 2 map to the province, city and district tabs. Any other value
                // still makes the indicator visible but starts no animation.
                switch (level) {
                    case 0:
                        createIndicatorAnimator(provinceText).start();
                        break;
                    case 1:
                        createIndicatorAnimator(cityText).start();
                        break;
                    case 2:
                        createIndicatorAnimator(districtText).start();
                        break;
                }
            }
        });
    }

    /** 从已选快照恢复级联状态 */
    private void restoreSelection() {
        // The three blocks are independent and run in order. For example, with province and city
        // given, the first block shows the city list and the second hides it again in favour of
        // the district list, so the district list ends up visible and both city and district loads
        // are started.
        if (selectedProvince != null) {
            provinceText.setText(selectedProvince.getName());
            provinceText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            provinceList.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
            // Loads the cities of the saved province so the city list is already filled if the
            // user taps back to that tab.
            loadRegions("city", selectedProvince.getCode());
        }
        if (selectedCity != null) {
            cityText.setText(selectedCity.getName());
            cityText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            cityText.setVisibility(View.VISIBLE);
            cityList.setVisibility(View.GONE);
            districtList.setVisibility(View.VISIBLE);
            // The district list is filled for the saved city. The district block below then only
            // updates the tab, because districts have no lower level to load.
            loadRegions("district", selectedCity.getCode());
        }
        if (selectedDistrict != null) {
            districtText.setText(selectedDistrict.getName());
            districtText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            districtText.setVisibility(View.VISIBLE);
        }
    }

    /** 绑定文本与列表点击事件 */
    private void setListeners() {
        // 点击省
        provinceText.setOnClickListener(v -> {
            // Returns to the first level. Only the display is reset; selectedProvince,
            // selectedCity and selectedDistrict keep their values until new rows are tapped.
            cityList.setVisibility(View.GONE);
            districtList.setVisibility(View.GONE);
            provinceText.setText("请选择");
            cityText.setText("");
            districtText.setText("");
            provinceList.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.GONE);
            districtText.setVisibility(View.GONE);

            provinceText.setTextColor(ContextCompat.getColor(context, R.color.grey));
            cityText.setTextColor(ContextCompat.getColor(context, R.color.grey));
            districtText.setTextColor(ContextCompat.getColor(context, R.color.grey));

            level = 0;
            moveIndicator();
        });
        
        // 点击市
        cityText.setOnClickListener(v -> {
            // Goes back to the city list already loaded for the current province. The district tab
            // stays visible with empty text.
            provinceList.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
            districtList.setVisibility(View.GONE);
            cityText.setText("请选择");
            districtText.setText("");
            cityText.setVisibility(View.VISIBLE);
            districtText.setVisibility(View.VISIBLE);

            provinceText.setTextColor(ContextCompat.getColor(context, R.color.grey));
            cityText.setTextColor(ContextCompat.getColor(context, R.color.grey));
            districtText.setTextColor(ContextCompat.getColor(context, R.color.grey));

            level = 1;
            moveIndicator();
        });
        
        // 点击区
        districtText.setOnClickListener(v -> {
            // Only moves the underline. No list or text changes, so the list that is currently
            // shown stays as it is.
            level = 2;
            moveIndicator();
        });

        // 省列表点击
        provinceAdapter.setOnProvinceClickListener(new ProvinceAdapter.OnProvinceClickListener() {
            @Override
            public void onProvinceClick(View view, String tag, int pos, String regionName, String regionId) {
                Log.i("AddressSelector", "data: " + tag + ",position: " + pos + "regionName： " + regionName + "regionId: " + regionId);
                provinceName = regionName;

                // A new object is made on every tap, so an object passed to the listener earlier
                // is not changed.
                selectedProvince = new BaseSpinnerData();
                selectedProvince.setName(regionName);
                selectedProvince.setCode(regionId);
                provinceText.setText(regionName);
                provinceText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                cityText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                // The underline stays under the province tab even though the city list is now
                // shown.
                level = 0;
                moveIndicator();
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.VISIBLE);
                cityText.setText("请选择");
                // Replaces the city adapter's rows when the response arrives, marking the saved
                // city if its code appears among them.
                loadRegions("city", regionId);
            }
        });

        // 市列表点击
        cityAdapter.setOnItemClickListener(new AddressRegionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String tag, int pos, String regionName, String regionId) {
                cityName = regionName;

                // As with provinces, a fresh object is stored so earlier listener arguments keep
                // their values.
                selectedCity = new BaseSpinnerData();
                selectedCity.setName(regionName);
                selectedCity.setCode(regionId);
                cityText.setText(regionName);
                level = 1;
                moveIndicator();

                provinceText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                cityText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                districtText.setTextColor(ContextCompat.getColor(context, R.color.grey));

                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.GONE);
                districtList.setVisibility(View.VISIBLE);
                districtText.setVisibility(View.VISIBLE);
                districtText.setText("请选择");

                // Requests the districts whose parent is the tapped city's code.
                loadRegions("district", regionId);
            }
        });
        
        // 区列表点击
        districtAdapter.setOnDistrictClickListener(new DistrictAdapter.OnDistrictClickListener() {
            @Override
            public void onDistrictClick(View view, String tag, int pos, String regionName, String regionId) {
                districtName = regionName;

                // The district tap completes the selection. Nothing further is loaded and no list
                // is hidden.
                selectedDistrict = new BaseSpinnerData();
                selectedDistrict.setName(regionName);
                selectedDistrict.setCode(regionId);
                districtText.setText(regionName);
                level = 2;
                provinceText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                cityText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                districtText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                Log.i("AddressSelector", "省： " + provinceName + "：   " + cityName + "：   " + districtName);
                // Passes the three current selected* objects. These may come from taps or from the
                // constructor, for example a restored province combined with a newly tapped city.
                listener.onSelected(selectedProvince, selectedCity, selectedDistrict);
            }
        });
    }

    /**
     * The view is inflated in the constructor, and the caller places it into its own dialog or
     * container.
     */
    public View getView() {
        return rootView;
    }

    // ==============================
    // 数据解析：根据 parentId 去请求省/市/区并回调
    // ==============================
    private void loadRegions(String type, String parentId) {
        // Shown for every request, and hidden again when it ends.
        progressBar.setVisibility(View.VISIBLE);
        // This callback runs only when the server returns code 0. Otherwise requestAreaInfos hides
        // the progress bar itself and no adapter changes.
        requestAreaInfos(parentId, new AreaCallback() {
            @Override
            public void onAreasLoaded(List<BaseAreaInfo> areas) {
                // type chooses which bean class and adapter receive the rows. An unknown type
                // converts nothing but still hides the progress bar.
                if ("province".equals(type)) {
                    List<AddressModel.AllRegionBean> provinces = new ArrayList<>();
                    for (BaseAreaInfo area : areas) {
                        AddressModel.AllRegionBean province = new AddressModel.AllRegionBean();
                        province.setRegionId(area.getAreacode());
                        province.setRegionName(area.getAreaname());
                        // The row whose areacode equals the saved province code is marked
                        // selected. For example, if the saved code is A and the response holds
                        // rows A, B and C, only row A is flagged.
                        if (selectedProvince != null && area.getAreacode().equals(selectedProvince.getCode())) {
                            province.setSelected(true);
                        }
                        provinces.add(province);
                    }
                    provinceAdapter.setProvinces(provinces);

                } else if ("city".equals(type)) {
                    List<AddressModel.AllRegionBean.ChildCitysBean> cities = new ArrayList<>();
                    for (BaseAreaInfo area : areas) {
                        AddressModel.AllRegionBean.ChildCitysBean city = new AddressModel.AllRegionBean.ChildCitysBean();
                        city.setRegionId(area.getAreacode());
                        city.setRegionName(area.getAreaname());
                        // Same matching as for provinces, against selectedCity's code.
                        if (selectedCity != null && area.getAreacode().equals(selectedCity.getCode())) {
                            city.setSelected(true);
                        }
                        cities.add(city);
                    }
                    cityAdapter.setCities(cities);

                } else if ("district".equals(type)) {
                    List<AddressModel.AllRegionBean.ChildCitysBean.ChildDistrictsBean> districts = new ArrayList<>();
                    for (BaseAreaInfo area : areas) {
                        AddressModel.AllRegionBean.ChildCitysBean.ChildDistrictsBean district =
                                new AddressModel.AllRegionBean.ChildCitysBean.ChildDistrictsBean();
                        district.setRegionId(area.getAreacode());
                        district.setRegionName(area.getAreaname());
                        // Same matching against selectedDistrict's code, which is set only by the
                        // constructor or a district tap.
                        if (selectedDistrict != null && area.getAreacode().equals(selectedDistrict.getCode())) {
                            district.setSelected(true);
                        }
                        districts.add(district);
                    }
                    districtAdapter.setDistricts(districts);
                }

                // 全部数据添加完成后隐藏进度条
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 指示条动画：从当前 indicator 移动到目标 textView 下方
     */
    private AnimatorSet createIndicatorAnimator(TextView targetText) {
        // X 轴位移
        float fromX = indicator.getX();
        float toX = targetText.getX();
        // The "X" property animates View.setX, so the underline slides from its current absolute x
        // to the tab's x within the same parent.
        ObjectAnimator translate = ObjectAnimator.ofFloat(indicator, "X", fromX, toX);
        
        // 宽度变化（对齐文字长度）
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // The width animates from the current layout width to the tab's measured width, so the
        // underline matches the text length, for example growing from 60 to 90 pixels.
        ValueAnimator widthAnim = ValueAnimator.ofInt(lp.width, targetText.getMeasuredWidth());
        widthAnim.addUpdateListener(animation -> {
            // Writing the width alone does not re-lay out the view. Setting the params again on
            // every frame requests the layout that shows the new width.
            lp.width = (Integer) animation.getAnimatedValue();
            indicator.setLayoutParams(lp);
        });
        AnimatorSet set = new AnimatorSet();
        // One interpolator set on the AnimatorSet applies to both the slide and the resize, so
        // they move in step with the default duration.
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(translate, widthAnim);
        return set;
    }

    /**
     * Sends a POST whose only form field is parentId. The result is delivered asynchronously to
     * callback.
     */
    private void requestAreaInfos(final String parentId, final AreaCallback callback) {
        GsonRequest<ResponseModel> request;
        Map<String, String> map = new HashMap<>();
        map.put("parentId", parentId);
        request = new GsonRequest<>(Request.Method.POST,
                "https://api.alarm.example:36809/service/app/findBaseAreaInfos.action", ResponseModel.class,
                map,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        // Code 0 marks success. Any other code shows the server's message as a
                        // toast instead.
                        if (response.getCode() == 0) {
                            //解析Data
                            List<BaseAreaInfo> baseAreaInfoList = JSON.parseArray(JSON.toJSONString(response.getData()), BaseAreaInfo.class);
                            callback.onAreasLoaded(baseAreaInfoList);
                        } else {
                            ToastHelper.showToast(context , response.getMessage());
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonUtils.showVolleyError(context, volleyError);
                // A network or parse failure shows a Volley error message, and no callback runs,
                // so the lists keep their current rows.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Only queues the request. The listeners above run later, when Volley delivers the
        // response on the main thread.
        GsonRequest.addToRequestQueue(request);
    }

    // 回调接口
    private interface AreaCallback {
        /**
         * Private hook between requestAreaInfos and loadRegions. It is called only with
         * successfully parsed rows.
         */
        void onAreasLoaded(List<BaseAreaInfo> areas);
    }

    /**
     * Implemented by the caller to receive province, city and district after a district row is
     * tapped.
     */
    public interface SelectionListener {
        void onSelected(BaseSpinnerData province, BaseSpinnerData city, BaseSpinnerData district);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

}
