/*
 * Lets the user pick a place from a list of points of interest near the map center. The map starts
 * at BdLocationService's last fix, and each time the camera stops moving, its target is
 * reverse-geocoded; the first point returned is preselected. Typing in the search box instead
 * geocodes the text within the current city and moves the map there. The "selected" menu action
 * returns the chosen PoiInfo both as the "loc" extra and as JSON under "poiInfo", and when
 * "sendLocMsg" is "1" it also posts a location chat message on EventBus. A single GeoCoder,
 * created on first use, serves every lookup and is destroyed in onDestroy.
 */
package com.fz.alarmer.Location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.R;
import com.fz.alarmer.service.BdLocationService;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BDMapPickActivity extends BaseAppCompatActivity implements OnGetGeoCoderResultListener, View.OnClickListener {
    private MapView mapView;
    MyLocationConfiguration.LocationMode locationMode = null;
    /**
     * Written in onCreate from the last fix, and afterwards by PoiAdapter.getView whenever it
     * draws the selected row. Text searches stay disabled while it is null.
     */
    LatLng selectedLatLng = null;
    BDLocation currentLocation = null;
    ListView poiList = null;//兴趣点列表
    PoiAdapter poiAdapter;
    GeoCoder geoCoder;
    /**
     * -1 means nothing is chosen. It is set to 0 when a new POI list arrives and to the tapped row
     * on a click, and it indexes into poiAdapter.
     */
    int selectedIndex = -1;//选择索引
    EditText searchInput;
    TextView closeSearchButton;
    ImageView centerPin;
    TextView openSearchButton;
    TextView emptyHint;
    String sendLocMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_pick_map);
        getSupportActionBar().setTitle("选择位置");
        sendLocMsg = getIntent().getStringExtra("sendLocMsg");
        mapView = findViewById(R.id.mapView);
        locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        emptyHint = findViewById(R.id.empty_hint);
        emptyHint.setVisibility(View.GONE);
        poiList = findViewById(R.id.poi_list);
        // A tap only moves the selection and redraws the rows; no new lookup is made.
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                poiAdapter.notifyDataSetChanged();
            }
        });
        searchInput = findViewById(R.id.search_input);
        closeSearchButton = findViewById(R.id.close_search);
        centerPin = findViewById(R.id.center_pin);
        openSearchButton = findViewById(R.id.open_search);
        closeSearchButton.setOnClickListener(this);
        openSearchButton.setOnClickListener(this);
        poiAdapter = new PoiAdapter();
        poiList.setAdapter(poiAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit triggers a lookup. Cleared text falls through to a reverse geocode of
                // selectedLatLng.
                String keyword = s.toString();
                if(selectedLatLng != null) {
                    reverseGeocode(keyword, selectedLatLng);
                }
            }
        });
        BaiduMap baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // When a camera move finishes, the new target is reverse-geocoded, which refreshes the POI
        // list for the map center.
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {}
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {}
            @Override
            public void onMapStatusChange(MapStatus mapStatus) { }
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                reverseGeocode(null, mapStatus.target);
            }
        });
        // Without a last fix, onCreate stops here: there is no location layer, no initial camera
        // move, and selectedLatLng stays null, so POIs only appear once the map is moved.
        currentLocation = BdLocationService.lastLocation;
        if(currentLocation == null){
            return;
        }
        //定位数据
        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(currentLocation.getRadius())
                .direction(100).latitude(currentLocation.getLatitude())
                .longitude(currentLocation.getLongitude())
                .build();
        baiduMap.setMyLocationData(locationData);
        //设置定位数据
        //设置定位图层的配置
        BitmapDescriptor currentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.arrow);
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                locationMode, true, currentMarker);
        baiduMap.setMyLocationConfiguration(configuration);
        //设置显示缩放的缩放
        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        selectedLatLng = latLng;
        MapStatus.Builder builder = new MapStatus.Builder();
        final MapStatus mapStatus = builder.target(latLng).zoom(18.0f).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        // Runs the first reverse geocode after rendering, but only when no GeoCoder exists yet,
        // meaning no camera-move callback has already started a lookup.
        baiduMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback(){
            @Override
            public void onMapRenderFinished() {
                if(geoCoder == null){
                    reverseGeocode(null, mapStatus.target);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Switches between search mode, with the input and close button showing, and pin mode,
        // with the center pin and open button showing.
        if(v == closeSearchButton){
            searchInput.setVisibility(View.GONE);
            closeSearchButton.setVisibility(View.GONE);
            openSearchButton.setVisibility(View.VISIBLE);
            centerPin.setVisibility(View.VISIBLE);
        }else if(v == openSearchButton){
            searchInput.setVisibility(View.VISIBLE);
            closeSearchButton.setVisibility(View.VISIBLE);
            openSearchButton.setVisibility(View.GONE);
            centerPin.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pick_location, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // geoCoder is still null if no lookup ever happened.
        if(geoCoder != null){
            geoCoder.destroy();
        }
        mapView.getMap().setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        //地图中心地址解析：移到搜到的地点，再列出它周围的兴趣点
        if(geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){
            emptyHint.setVisibility(View.VISIBLE);
            return;
        }
        // Only the camera moves here, to the found place at zoom 18; the POI list is left as it
        // is.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(geoCodeResult.getLocation()).zoom(18.0f).build()));
    }
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        //反地图编码结果
        if(reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){
            //抱歉，未能找到结果
            emptyHint.setVisibility(View.VISIBLE);
            return;
        }
        emptyHint.setVisibility(View.GONE);
        // A non-empty list replaces the adapter's rows and preselects the first. An empty list
        // keeps the old rows but clears the selection, so the "selected" action refuses. The empty
        // hint is hidden in both cases.
        if(reverseGeoCodeResult.getPoiList() != null && reverseGeoCodeResult.getPoiList().size() > 0) {
            selectedIndex = 0;
            poiAdapter.setPois(reverseGeoCodeResult.getPoiList());
            // The list is told at once, so no layout pass sees the new rows unannounced; the
            // handler redraws it again after this callback returns.
            poiAdapter.notifyDataSetChanged();
            Message m = new Message();
            refreshHandler.sendMessage(m);
        }else{
            selectedIndex = -1;
        }
    }
    /**
     * Created by a field initializer, so it is bound to the looper of the thread that builds the
     * activity. Its only job is the deferred redraw of the list.
     */
    Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            poiAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.selected) {
            // With no selection, only a toast is shown and the activity stays open.
            if(selectedIndex > -1){
                PoiInfo poi = poiAdapter.getItem(selectedIndex);
                // The launching intent is reused as the result, so its original extras go back to
                // the caller alongside "loc" and "poiInfo".
                Intent intent = getIntent();
                intent.putExtra("loc", poi);
                String json = new Gson().toJson(poi);
                intent.putExtra("poiInfo", json);
                if("1".equals(sendLocMsg)){
                    //直接发送
                    sendLocationMessage(poi);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else{
                CommonUtils.showToast(getApplicationContext(), "请选择位置");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void sendLocationMessage(PoiInfo poi){
        // Builds the message content as a JSON object of strings: "lat", "lng", a "radius" of "0",
        // and "address" made of the name and address joined by a space. The message is sent with
        // type 2 and the location message type.
        HashMap<String, String> jsonMap = new HashMap<String, String>();
        LatLng latLng = poi.getLocation();
        jsonMap.put("lat", String.valueOf(latLng.latitude));
        jsonMap.put("lng", String.valueOf(latLng.longitude));
        jsonMap.put("radius", String.valueOf(0));
        jsonMap.put("address", poi.getName() + " " + poi.getAddress());
        MessageInfo msgLoc = new MessageInfo();
        msgLoc.setMsgType(MessageInfo.MsgTypeLocation);
        msgLoc.setType(2);
        msgLoc.setContent(new Gson().toJson(jsonMap));
        EventBus.getDefault().post(msgLoc);
    }
    /**
     * Despite its name, a non-empty keyword triggers a forward geocode in the current fix's city
     * (an empty city when there is no fix) and ignores latLng. Any other call reverse-geocodes
     * latLng. This activity is re-set as the listener on every call.
     */
    private void reverseGeocode(String keyword, LatLng latLng){
        if(geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        geoCoder.setOnGetGeoCodeResultListener(this);
        if(!CommonUtils.isEmpty(keyword)){
            // A keyword is looked up in the current city first; its result moves the map there.
            geoCoder.geocode(new GeoCodeOption()
                    .city(currentLocation == null ? "" : currentLocation.getCity()).address(keyword));
            return;
        }
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        geoCoder.reverseGeoCode(option);
    }
    //地图POI适配器
    private class PoiAdapter extends BaseAdapter {
        private List<PoiInfo> pois;
        private LayoutInflater inflater;
        public void setPois(List<PoiInfo> pois) {
            this.pois.clear();
            this.pois.addAll(pois);
        }
        public PoiAdapter(){
            pois = new ArrayList<PoiInfo>();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return pois.size();
        }
        @Override
        public PoiInfo getItem(int position) {
            return pois.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection is tracked by position instead.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew, and convertView is never reused.
            View view = inflater.inflate(R.layout.map_pick_poi_item, null);
            TextView addressTextView = view.findViewById(R.id.address);
            ImageView selectedView = view.findViewById(R.id.selected);
            TextView nameTextView = view.findViewById(R.id.address_name);
            PoiInfo poi = pois.get(position);
            nameTextView.setText(poi.name);
            addressTextView.setText(poi.address);
            // Drawing the selected row also writes its location into selectedLatLng, so that field
            // follows the selection only once the row has been rendered.
            if(position == selectedIndex){
                selectedView.setVisibility(View.VISIBLE);
                selectedLatLng = poi.location;
            }else{
                selectedView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
