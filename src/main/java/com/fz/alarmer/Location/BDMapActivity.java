/*
 * Shows a person's position on a Baidu map, either from a location passed in the intent as JSON or
 * by fetching the peer's latest position from the server by ownerId. It can also ask the peer to
 * report a fresh position: a "locReq" command goes out over EventBus, and the "locResp" reply
 * comes back through MessageEventBus. When opened for trajectory viewing, a menu action fetches
 * logged positions and draws them as a polyline, with a relative-time label at each point. Every
 * path that shows a single position ends in showMarker, which drops a marker, records mapCenter
 * for drawTrajectory and wires a popup that starts Baidu or Amap navigation to that marker.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.fz.alarmer.Location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.SendMsgInfo;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.Model.RealLocationModel;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.TagModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.R;
import com.fz.alarmer.view.popup.MarkerPopup;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.MapAppHelper;
import com.fz.alarmer.util.ToastHelper;
import com.fz.alarmer.service.BdLocationService;
import com.fz.util.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BDMapActivity extends BaseAppCompatActivity{
    private MapView mapView;
    /**
     * Read from the "isTrajectory" extra; onCreateOptionsMenu only offers the trajectory action
     * when it is true.
     */
    private boolean isTrajectory = false;
        /**
         * Whose location is fetched: it is sent as "id" for the latest position and as "ownerId"
         * for the log query. When it is empty and no location was passed, no server lookup
         * happens.
         */
        private String ownerId;
    /**
     * The last position given to showMarker; drawTrajectory recenters on it, so it stays null
     * until some marker has been shown.
     */
    private LatLng mapCenter;
    private Polyline trajectoryLine;//轨迹线
    /**
     * Kept parallel with timeLabels: label i belongs to point i, and both lists are cleared and
     * refilled together on each track response.
     */
    List<LatLng> points;
    List<String> timeLabels;
    /**
     * Only the value "1" triggers requestLocationRefresh at start.
     */
    private String locReq = null; //定位请求值
    /**
     * The peer that refresh requests are addressed to; it also picks the caption of the marker for
     * a passed-in location.
     */
    String toId = null;
    /**
     * Decoded from the "locJson" extra; when present it is shown directly and the server lookup by
     * ownerId is skipped.
     */
    TagModel alarmLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_baidu_map);
        // Without this registration MessageEventBus never receives the peer's "locResp" reply.
        EventBus.getDefault().register(this);
        getSupportActionBar().setTitle("位置");
        points = new ArrayList<>();
        timeLabels = new ArrayList<>();
        ownerId = getIntent().getStringExtra("ownerId");
        String alarmLocationJson = getIntent().getStringExtra("locJson");
        if(alarmLocationJson != null){
            alarmLocation = new Gson().fromJson(alarmLocationJson, TagModel.class);
        }
        isTrajectory = getIntent().getBooleanExtra("isTrajectory", false);//是否查看轨迹
        locReq = getIntent().getStringExtra("locReq");//是否请求定位
        toId = getIntent().getStringExtra("toId");//对方ID
        mapView = findViewById(R.id.mapView);
        mapView.getMap().setMyLocationEnabled(true);
        // There are three start paths. With no passed location and a non-empty ownerId, the server
        // is queried. With a passed location, a marker is placed there, captioned as the alarm
        // position when toId is empty and as the chosen current position otherwise. With neither,
        // no marker is placed.
        if(alarmLocation == null){
            if(!CommonUtils.isEmpty(ownerId)){
                requestPeerLocation();
            }
        } else{
            if(CommonUtils.isEmpty(toId)){
                showMarker(new LatLng(alarmLocation.getLat(), alarmLocation.getLng()),
                        "报警位置");
            } else{
                showMarker(new LatLng(alarmLocation.getLat(), alarmLocation.getLng()),
                        "选择当前位置");
            }
        }
        // This runs independently of the branch above, so a marker from the start path can already
        // be shown while the refresh is pending; the reply adds a second marker.
        if("1".equals(locReq)){
            requestLocationRefresh();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(isTrajectory) {
            getMenuInflater().inflate(R.menu.menu_trajectory, menu);
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        // Unregistering first means no late reply can call showMarker after the map view has been
        // destroyed.
        EventBus.getDefault().unregister(this);
        mapView.getMap().setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_trajectory:
                //请求服务器轨迹
                requestTrackLog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Posts ownerId with a page size of 120 to the location-log endpoint. On code 0 it rebuilds
     * points and timeLabels from the response data and draws them. A non-zero code shows the
     * server message as a toast, and a Volley failure shows the error message.
     */
    private void requestTrackLog(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerId", ownerId);
        params.put("pageSize", 120);
        GsonRequest<ResponseModel> request = new GsonRequest<ResponseModel>(Request.Method.POST,
                ApiUrls.buildApiUrl("findFzMobileLocationLogs.action"), ResponseModel.class, params,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        //返回数据
                        if(response.getCode() == 0){//正常返回
                            points.clear();
                            timeLabels.clear();
                            try {
                                // The data arrives as generic objects, so each one is serialized
                                // back to JSON and parsed into a RealLocationModel. Any exception
                                // here (cast or JSON) stops the loop and skips drawTrajectory, but
                                // the points already added stay in the lists.
                                List<Object> objs = (List<Object>) response.getData();
                                // A single "now" is shared by all labels, so every point is
                                // measured against the same instant.
                                Date nowDate = new Date();
                                for (int i = 0; i < objs.size(); i++) {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(objs.get(i));
                                    RealLocationModel model =
                                            new RealLocationModel(new JSONObject(json));
                                    LatLng point = new LatLng(model.getLat(), model.getLng());
                                    points.add(point);
                                    try {
                                        // If the update time cannot be parsed, the raw string
                                        // becomes the label. Each point still gets exactly one
                                        // label, which keeps the two lists aligned by index.
                                        Date date = CommonUtils.parseDate(model.getUpdateTime(),
                                            CommonUtils.DATE_FORMAT);
                                        String timeLabel = CommonUtils.formatTimeAgo(date, nowDate);
                                        timeLabels.add(timeLabel);
                                    }catch (Exception e){
                                        timeLabels.add(model.getUpdateTime());
                                    }
                                }
                                drawTrajectory();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            //数据错误
                            ToastHelper.showToast(BaseAppCompatActivity.currentContext, response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastHelper.showToast(BaseAppCompatActivity.currentContext, error.getMessage());
                    }
                });
        GsonRequest.addToRequestQueue(request);
    }
    //绘制实时轨迹
    private void drawTrajectory(){
        // Animates to mapCenter at zoom 18, draws a 10-pixel semi-transparent red line through the
        // points, then adds one text overlay per point. Each call adds its overlays on top of
        // those already on the map.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(mapCenter).zoom(18.0f);
        //实现动画跳转地图的中心点
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        OverlayOptions lineOptions = new PolylineOptions().width(10)
            .color(0xAAFF0000).points(points);
        trajectoryLine = (Polyline) mapView.getMap().addOverlay(lineOptions);
        // A z-index of 3 keeps the line above overlays with a lower z-index.
        trajectoryLine.setZIndex(3);
        //添加文字
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            LatLng textPosition = new LatLng(point.latitude, point.longitude);
            OverlayOptions textOptions = new TextOptions().bgColor(0xAAFFFF00)
                    .fontSize(24)
                    .fontColor(0xFFFF00FF)
                    .text(timeLabels.get(i))
                    .position(textPosition);
            mapView.getMap().addOverlay(textOptions);
        }
    }
    /**
     * Handled on the main thread because it touches the dialog and the map. Only messages of type
     * 1 with msgType "p2pCmd" and content "locResp" are acted on: the pending refresh dialog is
     * closed and a marker is shown at the lat/lng the message carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageInfo messageInfo) {
        if(messageInfo.getType() == 1){
            if("p2pCmd".equals(messageInfo.getMsgType())){
                if("locResp".equals(messageInfo.getContent())){
                    if(refreshDialog != null && refreshDialog.isShowing()){
                        refreshDialog.dismiss();
                        // Cleared so that the next refresh builds a new dialog instead of
                        // reshowing this one.
                        refreshDialog = null;
                    }
                    //显示位置
                    showMarker(new LatLng(messageInfo.getLat(), messageInfo.getLng()), "对方当前位置");
                }
            }
        }
    }
    /**
     * Shared by requestLocationRefresh, which shows it, and MessageEventBus, which closes it when
     * the reply arrives.
     */
    AlertDialog refreshDialog;
    /**
     * Builds a "p2pCmd" message with content "locReq", from the current user's ownerId to toId,
     * and posts it wrapped in a SendMsgInfo for whichever subscriber handles that type. It then
     * shows a waiting dialog. If toId is empty or there is no user, it only shows a toast and
     * sends nothing.
     */
    private void requestLocationRefresh(){
        //刷新上传位置
        Userinfo user = Userinfo.getInstance(getApplicationContext());
        if(CommonUtils.isEmpty(toId) || user == null){
            //无法发送
            CommonUtils.showToast(getApplicationContext(), "信息为空");
            return;
        }
        //发送信息给对方
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType("p2pCmd");
        messageInfo.setFrom(user.getOwnerId());
        messageInfo.setContent("locReq");
        messageInfo.setTo(toId);
        SendMsgInfo sendMsgInfo = new SendMsgInfo();
        sendMsgInfo.setMsg(messageInfo);
        EventBus.getDefault().post(sendMsgInfo);
        // A dialog the user closed with its button is not cleared, so a later refresh calls show()
        // on it again.
        if(refreshDialog == null) {
            refreshDialog = new AlertDialog.Builder(this)
                .setMessage("正在刷新位置")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        } else{
            refreshDialog.show();
        }
    }
    /**
     * Fetches the latest position for ownerId and marks it as the peer's current position. Server
     * errors and Volley failures are shown as toasts; parse failures are only printed.
     */
    private void requestPeerLocation(){
        //通过UserId获取位置
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", ownerId);
        GsonRequest<ResponseModel> request = new GsonRequest<ResponseModel>(Request.Method.POST,
            ApiUrls.buildApiUrl("getFzMobileLocationById.action"), ResponseModel.class, params,
            new Response.Listener<ResponseModel>() {
                @Override
                public void onResponse(ResponseModel response) {
                    //返回数据
                    if(response.getCode() == 0){//正常返回
                        try {
                            Gson gson = new Gson();
                            String json = gson.toJson(response.getData());
                            RealLocationModel model =
                                new RealLocationModel(new JSONObject(json));
                            //显示位置信息
                            showMarker(new LatLng(model.getLat(), model.getLng()), "对方当前位置");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        //数据错误
                        ToastHelper.showToast(BaseAppCompatActivity.currentContext, response.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showToast(BaseAppCompatActivity.currentContext, error.getMessage());
            }
        });
        GsonRequest.addToRequestQueue(request);
    }
    /**
     * Adds a marker carrying the label under "deviceSN", makes this point the new mapCenter, and
     * moves the camera without animation: first to this point at zoom 18, then again to the same
     * point. Each call registers a fresh click listener, and that listener works from whichever
     * marker was clicked.
     */
    public void showMarker(LatLng latLng, String label){
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
            .fromResource(R.drawable.marker);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
            .position(latLng)
            .icon(bitmap);
        //在地图上添加Marker，并显示
        Marker marker = (Marker) mapView.getMap().addOverlay(option);
        mapCenter = latLng;
        Bundle bundle = new Bundle();
        bundle.putString("deviceSN", label);
        marker.setExtraInfo(bundle);
        //将地图显示在新位置
        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(18f).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mapView.getMap().setMapStatus(mapStatusUpdate);
        //将地图显示在该点
        mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        mapView.getMap().setMapStatus(mapStatusUpdate);
        //设置Marker点击事件监听
        mapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The popup and its two buttons are built on the first click and reused. The
                // button listeners are replaced on every click, so they always navigate to the
                // marker clicked last.
                if(markerPopup == null){
                    //实例化Popup
                    View popupView = View.inflate(BDMapActivity.this, R.layout.map_marker_popup, null);
                    markerPopup = new MarkerPopup(BDMapActivity.this, popupView);
                    amapButton = popupView.findViewById(R.id.amap_button);
                    baiduButton = popupView.findViewById(R.id.baidu_button);
                }
                final LatLng point = marker.getPosition();
                Point screenPoint = mapView.getMap().getProjection().toScreenLocation(point);
                // The popup opens 30 pixels right of and below the marker's screen position.
                markerPopup.showAt(mapView, Gravity.NO_GRAVITY, screenPoint.x + 30, screenPoint.y + 30);
                baiduButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The route starts at the service's last fix; with no fix, fixed fallback
                        // coordinates are used instead.
                        BDLocation location = BdLocationService.lastLocation;
                        openBaiduNavigation(location == null? 116.23 : location.getLongitude(),
                            location == null? 23.33 : location.getLatitude(), point.longitude,
                            point.latitude, "对方位置");
                    }
                });
                amapButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        BDLocation location = BdLocationService.lastLocation;
                        openAmapNavigation(location == null? 116.23 : location.getLongitude(),
                            location == null? 23.33 : location.getLatitude(), point.longitude, point.latitude, "对方位置");
                    }
                });
                return false;
            }
        });
    }
    //打开百度地图导航
    private void openBaiduNavigation(double fromLng, double fromLat, double destLng, double destLat,
                                  String destinationName){
        // If Baidu Maps is not installed, the user gets a toast and the market page for it, and
        // navigation stops. Otherwise the coordinates are turned into strings by concatenation and
        // passed latitude first, even though this method takes longitude first.
        if (!MapAppHelper.isAppInstalled("com.baidu.BaiduMap")) {
            Toast.makeText(this, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            // 未安装，跳转至market下载该程序
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return;
        }
        MapAppHelper.openBaiduMap(this, "" + fromLat, "" + fromLng, "" + destLat, "" + destLng);
    }
    //打开高德地图导航
    private void openAmapNavigation(double fromLng, double fromLat,double destLng, double destLat,
                                  String destinationName){
        double[] gaoDeLatLng = null;
        if (!MapAppHelper.isAppInstalled("com.autonavi.minimap")) {
            Toast.makeText(this, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            // 未安装，跳转至market下载该程序
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return;
        }
        // Only the destination is converted to Amap coordinates; the start point is passed
        // unchanged. Element 1 of the result goes in the destination-latitude slot and element 0
        // in the longitude slot, in the same lat-then-lng order used for the start point.
        gaoDeLatLng = MapAppHelper.baiduToGaode(destLat, destLng);
        MapAppHelper.openGaodeMap(this, "" + fromLat, "" + fromLng, "" + gaoDeLatLng[1], "" + gaoDeLatLng[0]);
    }
    /**
     * These three are created on the first marker click and reused afterwards.
     */
    MarkerPopup markerPopup = null;
    Button baiduButton =  null;
    Button amapButton = null;
}
