/*
 * Turns a dialed number into an alarm record and a first chat message. locate starts one location
 * request, and its callback maps the number to an alarm type before any network request is sent.
 * The org lookup also points the websocket service at the chosen server, and it saves or reuses a
 * local chat room when the reply already describes an accepted alarm. Each path that reaches
 * sendAlarmMessage stores the message through ChatInfoDao and posts it as a SendMsgInfo event on
 * the default EventBus. The callbacks share serverUrls, locationClient and locationListener
 * through this instance.
 */
package com.fz.alarmer.service;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.SendMsgInfo;
import com.fz.alarmer.Main.ServerUrls;
import com.fz.alarmer.Model.FzServer;
import com.fz.alarmer.Model.GsmLocation;
import com.fz.alarmer.Model.OrgInfo;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.util.GsonRequest;
import com.fz.alarmer.util.ToastHelper;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;
import com.fz.util.CommonUtils;
import com.fz.util.PhoneInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs one alarm call as a chain of callbacks: a single location fix, then the active-server
 * query, then the org lookup, then either alarm registration or a direct chat message.
 * serverUrls stays null until the server query succeeds. After that, later location callbacks on
 * this instance do nothing.
 */
public class AlarmSender {
    /**
     * Set only by a successful queryActiveServer reply and never cleared in this class. The
     * location callback checks it, so once a reply has set it, a later fix cannot start the chain
     * again.
     */
    ServerUrls serverUrls;
    /**
     * Used for the location client, the DAOs, toasts, cell data and starting the websocket
     * service.
     */
    Context context;
    /**
     * Only read for the ownerId sent to getCurrentOrgInfo. The location callback and submitAlarm
     * read Userinfo.getInstance instead.
     */
    Userinfo userinfo;

    public AlarmSender(Context context, Userinfo userinfo) {
        this.context = context;
        this.userinfo = userinfo;
    }

    /**
     * Maps a dialed number to an alarm type by its suffix, tested in this order. For example,
     * "0571110" gives "110", "96199" gives "122", and "12306" gives null, which ends the chain in
     * the location callback. Because the test is endsWith, any number with a matching tail counts,
     * so "8110" also gives "110".
     */
    private String resolveAlarmNumber(String callNumber) {
        if (callNumber.endsWith("110"))
            return "110";
        if (callNumber.endsWith("119"))
            return "119";
        if (callNumber.endsWith("120"))
            return "120";
        if (callNumber.endsWith("122"))
            return "122";
        if (callNumber.endsWith("12345"))
            return "12345";
        if (callNumber.endsWith("96199"))
            return "122";
        return null;
    }

    /**
     * Public so other code can reach the client. The location callback sets it to null after the
     * chain starts, dropping this instance's reference.
     */
    public LocationClient locationClient = null;
    private LocationReceiver locationListener = null;

    /**
     * Only starts the location request and returns. The rest of the alarm runs later on the
     * location and Volley callbacks.
     */
    public void locate(String number) {
        startLocation(context, number);
    }

    //启动定位
    private void startLocation(Context context, String number) {
        //声明LocationClient类
        locationClient = new LocationClient(context);
        //注册监听函数
        locationListener = new LocationReceiver();
        // setCallback stores only the callback. The callback reaches number through
        // startLocation's own parameter, not through the listener.
        locationListener.setCallback(context, number, new LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {
                Userinfo userinfo = Userinfo.getInstance(context);
                // A null alarm type or a longitude equal to Double.MIN_VALUE ends the call without
                // feedback or a retry. The listener has already unregistered itself before this
                // callback runs.
                String alarmId = resolveAlarmNumber(number);
                //获取到位置
                if (alarmId != null && location.getLongitude() != Double.MIN_VALUE) {
                    // Blocks a new chain only after a server reply has already set serverUrls. A
                    // second fix arriving before that reply would still pass this test.
                    if (serverUrls == null) {
                        fetchActiveServer(alarmId, location, number);
                        // Drops this instance's references to the client and listener once the
                        // server query has been queued.
                        locationClient = null;
                        locationListener = null;
                    }
                }
            }
        });
        // Registered before start so that the first fix reaches the callback.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // Address data is requested because province, city and district are sent with the server
        // and org queries.
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//低功耗
        // The bd09ll coordinate type decides the form of the lat and lng values sent in later
        // requests.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the SDK for a single fix per start, not periodic updates.
        option.setScanSpan(0);
        option.setOpenGps(false);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // 5 * 60 * 1000 = 300000 ms, which is a five-minute Wi-Fi cache timeout.
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        //开始定位
        locationClient.start();
    }

    /**
     * Adapts the SDK listener to LocationCallback. On the first fix it removes itself from the
     * outer client, so later fixes are not delivered to the alarm logic.
     */
    class LocationReceiver extends BDAbstractLocationListener {
        LocationCallback callback;

        public void setCallback(Context context, String number, LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Uses the outer fields, so locationClient and locationListener must still hold the
            // objects from startLocation when the fix arrives. The callback nulls them only after
            // this line runs.
            locationClient.unRegisterLocationListener(locationListener);
            if (callback != null) {
                callback.onLocationReceived(location);
            }
        }
    }

    /**
     * Hook between LocationReceiver and the alarm logic written inside startLocation.
     */
    interface LocationCallback {
        void onLocationReceived(BDLocation location);
    }


    /**
     * Asks the fixed endpoint which server handles this alarm type, adding province, city and
     * district when a location is given. A reply with code 0 and non-empty data becomes
     * serverUrls and the chain moves on. Any other reply, or a network error, ends the chain
     * without feedback.
     */
    public void fetchActiveServer(final String alarmId, final BDLocation location, final String number) {

        // All values here are strings. When location is null, only alarmId is sent.
        Map<String, String> params = new HashMap();
        params.put("alarmId", alarmId);
        if (location != null) {
            params.put("province", location.getProvince());
            params.put("city", location.getCity());
            params.put("district", location.getDistrict());
        }
        GsonRequest<ResponseModel> request =
                new GsonRequest(Request.Method.POST,
                        "https://server.example:36809/app/server//queryActiveServer.action",
                        ResponseModel.class,
                        params,
                        new Response.Listener<ResponseModel>() {
                            @Override
                            public void onResponse(ResponseModel response) {
                                if (response.getCode() == 0 && !CommonUtils.isEmpty(response.getData())) {
                                    // Serializes the untyped data back to JSON and parses it as
                                    // FzServer. This binds the fields whatever map type the
                                    // response parser produced.
                                    FzServer server = JSON.parseObject(JSON.toJSONString(response.getData()), FzServer.class);
                                    serverUrls = new ServerUrls(server);
                                    fetchCurrentOrgInfo(serverUrls, location, alarmId, userinfo, number);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
        GsonRequest.addToRequestQueue(request);
    }

    /**
     * Asks the chosen server which org accepts this alarm at the fix's coordinates. The reply
     * decides whether submitAlarm registers a new alarm or only sends a message into an existing
     * chat room. location must be non-null, because its fields are read here without a check.
     */
    private void fetchCurrentOrgInfo(final ServerUrls server, final BDLocation location, final String typeId, Userinfo userinfo, final String number) {

        // The websocket switch starts before the request is queued and does not depend on the
        // reply.
        reconnectWebsocket(server);
        Map<String, Object> params = new HashMap();
        params.put("typeId", typeId);
        params.put("ownerId", userinfo.getOwnerId());
        params.put("lng", location.getLongitude());
        params.put("lat", location.getLatitude());
        params.put("province", location.getProvince());
        params.put("city", location.getCity());
        params.put("district", location.getDistrict());
        // The category "正常" is sent as a fixed string. The same value is stored on any chat room
        // built from this reply.
        params.put("alarmCategory", "正常");
        GsonRequest<ResponseModel> request =
                new GsonRequest(Request.Method.POST,
                        server.getUrl("getCurrentOrgInfo.action"),
                        ResponseModel.class,
                        params,
                        new Response.Listener<ResponseModel>() {
                            @Override
                            public void onResponse(ResponseModel response) {
                                // A non-zero code shows the server message as a toast. Code 0 with
                                // empty data ends the chain without feedback.
                                if (response.getCode() == 0) {
                                    try {
                                        if (!CommonUtils.isEmpty(response.getData())) {
                                            Object obj = response.getData();
                                            OrgInfo orgInfo = new OrgInfo();
                                            ChatRoom chatRoom = null;
                                            // An untyped field parsed by Gson comes back as a
                                            // LinkedTreeMap. A map containing ownerId is read as
                                            // an accepted alarm, which gives submitAlarm a chat
                                            // room. Any other map is rebound to OrgInfo and leaves
                                            // chatRoom null, so submitAlarm registers a new alarm.
                                            if (obj instanceof LinkedTreeMap) {
                                                LinkedTreeMap map = (LinkedTreeMap) obj;
                                                //报警受理信息
                                                if (map.containsKey("ownerId")) {
                                                    // id is the chat id and the key for the local chat
                                                    // room.
                                                    String id = CommonUtils.getString(map, "id");
                                                    orgInfo.setId(CommonUtils.getString(map, "orgId"));
                                                    orgInfo.setName(CommonUtils.getString(map, "orgName"));
                                                    // The keys "provice" and "proviceId" are read as
                                                    // spelled. The three id fields fall back to 0 when
                                                    // their key is missing.
                                                    orgInfo.setProvince(CommonUtils.getString(map, "provice"));
                                                    orgInfo.setCity(CommonUtils.getString(map, "city"));
                                                    orgInfo.setDistrict(CommonUtils.getString(map, "district"));
                                                    orgInfo.setProvinceId(CommonUtils.getInt(map, "proviceId", 0));
                                                    orgInfo.setCityId(CommonUtils.getInt(map, "cityId", 0));
                                                    orgInfo.setDistrictId(CommonUtils.getInt(map, "districtId", 0));
                                                    //保存数据
                                                    ChatRoomDao chatRoomDao = new ChatRoomDao(context);
                                                    // A stored room that lacks its org id or chat id is
                                                    // replaced by a fresh insert. The room is then read
                                                    // again so that chatRoom holds the row as the DAO
                                                    // returns it.
                                                    chatRoom = chatRoomDao.queryByChatId(id);
                                                    if (chatRoom == null || chatRoom.getOrgId() == null || chatRoom.getChatId() == null) {
                                                        String orgId = CommonUtils.getString(map, "orgId");
                                                        String orgName = CommonUtils.getString(map, "orgName");
                                                        chatRoom = new ChatRoom();
                                                        chatRoom.setOrgName(orgName);
                                                        chatRoom.setOrgId(orgId);
                                                        chatRoom.setTitle(typeId);
                                                        chatRoom.setAlarmType(typeId);
                                                        chatRoom.setChatId(id);
                                                        chatRoom.setTestMode(false);
                                                        chatRoom.setAlarmCategory("正常");
                                                        // The last message shows the reply's "no" value; for
                                                        // example, no = 17 gives "序号：17".
                                                        chatRoom.setLastMsg("序号：" + CommonUtils.getString(map, "no"));
                                                        if (location != null) {
                                                            chatRoom.setProvince(location.getProvince());
                                                            chatRoom.setCity(location.getCity());
                                                            chatRoom.setDistrict(location.getDistrict());
                                                        }
                                                        chatRoom.setFormId(null);
                                                        chatRoom.setFormCount(0);
                                                        chatRoom.setClassName(null);
                                                        chatRoomDao.insert(chatRoom);
                                                        chatRoom = chatRoomDao.queryByChatId(id);
                                                    }
                                                } else {
                                                    // A Gson round trip with a TypeToken copies the
                                                    // generic map into OrgInfo field by field.
                                                    String json = new Gson().toJson(obj);
                                                    orgInfo = new Gson().fromJson(json, new TypeToken<OrgInfo>() {
                                                    }.getType());
                                                }
                                            } else if (obj instanceof OrgInfo) {
                                                //组织信息
                                                orgInfo = (OrgInfo) obj;
                                            }
                                            //发送报警
                                            submitAlarm(context, server, typeId, orgInfo, chatRoom, location, number);
                                        }
                                    } catch (Exception e) {
                                        // Any exception while reading the map or writing the chat
                                        // room is only logged. The alarm is then not submitted,
                                        // and the user sees nothing.
                                        e.printStackTrace();
                                    }

                                } else {
                                    ToastHelper.showToast(context, response.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure here is shown to the user, unlike a failure of
                                // the earlier server query.
                                CommonUtils.showVolleyError(context, error);
                            }
                        });
        GsonRequest.addToRequestQueue(request);
    }

    /**
     * With a null chatRoom, registers a new alarm through addFzAlarm.action and then messages the
     * room named in the reply. With a room from the org lookup, it sends the message at once.
     * orgInfo must be non-null, since its id is read on both paths.
     */
    private void submitAlarm(final Context context, final ServerUrls server, final String typeId, final OrgInfo orgInfo, final ChatRoom chatRoom, final BDLocation location, final String number) {

        final Userinfo userinfo = Userinfo.getInstance(context);
        if (chatRoom == null) {
            Map<String, Object> params = new HashMap();
            GsmLocation gsmLocation = PhoneInfo.getGsmLocation(context);
            params.put("typeId", typeId);
            params.put("orgId", orgInfo.getId());
            params.put("ownerId", userinfo.getOwnerId());
            // Each location value falls back to 0.0 or an empty string, so the request can be
            // built without a fix.
            params.put("lng", (location == null) ? 0.0 : location.getLongitude());
            params.put("lat", (location == null) ? 0.0 : location.getLatitude());
            params.put("cid", gsmLocation.getCid());
            params.put("lac", gsmLocation.getLac());
            params.put("radius", (location != null) ? location.getRadius() : 0.0);
            // Only a GPS fix is labelled "卫星定位". Every other type, and a missing fix, is sent as
            // "网络定位".
            if (location != null && location.getLocType() == BDLocation.TypeGpsLocation) {
                params.put("locType", "卫星定位");
            } else {
                params.put("locType", "网络定位");
            }
            params.put("mnc", gsmLocation.getMnc());
            params.put("city", (location == null) ? "" : location.getCity());
            params.put("province", (location == null) ? "" : location.getProvince());
            params.put("district", (location == null) ? "" : location.getDistrict());
            params.put("address", (location == null || location.getAddress() == null) ? "" : location.getAddress().address);
            params.put("alarmCategory", "正常");
            // Sent as "电话", which marks the alarm as raised through a phone call.
            params.put("alarmMod", "电话");

            GsonRequest<ResponseModel> request =
                    new GsonRequest(Request.Method.POST,
                            server.getUrl("addFzAlarm.action"),
                            ResponseModel.class,
                            params,
                            new Response.Listener<ResponseModel>() {
                                @Override
                                public void onResponse(ResponseModel response) {
                                    if (response.getCode() == 0) {
                                        try {
                                            // Only a map reply that contains ownerId goes on to a
                                            // message. Any other successful reply ends here
                                            // without feedback.
                                            if (response.getData() instanceof LinkedTreeMap) {
                                                LinkedTreeMap map = (LinkedTreeMap) response.getData();
                                                //报警受理信息
                                                if (map.containsKey("ownerId")) {
                                                    String id = CommonUtils.getString(map, "id");
                                                    String no = CommonUtils.getString(map, "no");
                                                    ChatRoomDao chatRoomDao = new ChatRoomDao(context);
                                                    // This local shadows the null chatRoom parameter. An
                                                    // existing room with this chat id is reused as it
                                                    // is; otherwise a new room is built from orgInfo and
                                                    // the fix, inserted, and that unsaved object is used
                                                    // for the message.
                                                    ChatRoom chatRoom = chatRoomDao.queryByChatId(id);
                                                    if (chatRoom == null) {
                                                        chatRoom = new ChatRoom();
                                                        chatRoom.setChatId(id);
                                                        chatRoom.setAlarmType(typeId);
                                                        chatRoom.setAlarmCategory("正常");
                                                        chatRoom.setOrgId(orgInfo.getId());
                                                        chatRoom.setOrgName(orgInfo.getName());
                                                        chatRoom.setLastMsg("序号：" + no);
                                                        chatRoom.setTestMode(false);
                                                        chatRoom.setProvince((location == null) ? "" : location.getProvince());
                                                        chatRoom.setCity((location == null) ? "" : location.getCity());
                                                        chatRoom.setDistrict((location == null) ? "" : location.getDistrict());
                                                        chatRoom.setFormId(null);
                                                        chatRoom.setFormCount(0);
                                                        chatRoom.setClassName(null);
                                                        chatRoomDao.insert(chatRoom);
                                                    }

                                                    MessageInfo info = new MessageInfo();
                                                    info.setFrom(userinfo.getOwnerId());
                                                    info.setMsgType(MessageInfo.MsgTypeText);
                                                    info.setContent("用户拨打了报警电话：" + number);
                                                    info.setMsgId(UUID.randomUUID().toString());
                                                    sendAlarmMessage(chatRoom, orgInfo, info, location);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (response.getCode() != 1002) {
                                        ToastHelper.showToast(context, response.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    CommonUtils.showVolleyError(context, error);
                                }
                            });
            GsonRequest.addToRequestQueue(request);
        } else {
            // The org lookup already named the chat room, so no alarm is registered here and only
            // the message is sent.
            MessageInfo info = new MessageInfo();
            info.setFrom(userinfo.getOwnerId());
            info.setMsgType(MessageInfo.MsgTypeText);
            info.setContent("用户拨打了报警电话：" + number);
            info.setMsgId(UUID.randomUUID().toString());
            sendAlarmMessage(chatRoom, orgInfo, info, location);
        }
    }

    /**
     * Restarts the websocket service when no URL is set yet. It also restarts when the URL differs
     * and both pending queues are empty. For example, with current URL A, new URL B and one
     * pending text message, nothing changes. The static URL is set before the service is started
     * with operation "reconnect".
     */
    private void reconnectWebsocket(ServerUrls server) {
        if (WebsocketService.serverUrl == null ||
                (!WebsocketService.serverUrl.equals(server.getUrl("websocket")) &&
                        WebsocketService.pendingTextMessages.size() == 0 &&
                        WebsocketService.pendingFileMessages.size() == 0)) {
            WebsocketService.serverUrl = server.getUrl("websocket");
            Intent intent = new Intent(context, WebsocketService.class);
            intent.putExtra("operation", "reconnect");
            context.startService(intent);
        }
    }

    /**
     * Completes an outgoing alarm text: type 2, send state 3 and read state 1 as set here, plus
     * the org and chat ids, the current time, and the fix and cell data when present. The message
     * is inserted locally before the SendMsgInfo event is posted. chatRoom and orgInfo must be
     * non-null.
     */
    private void sendAlarmMessage(ChatRoom chatRoom, OrgInfo orgInfo, MessageInfo info, BDLocation location) {
        info.setType(2);
        info.setSendState(3);
        info.setMsgId(UUID.randomUUID().toString());
        info.setOrgId(orgInfo.getId());
        info.setChatId(chatRoom.getChatId());
        info.setSentDate(new Date());
        info.setReadState(1);
        if (location != null) {
            info.setLat(location.getLatitude());
            info.setLng(location.getLongitude());
            // The radius is cut to an int, so 35.8 becomes 35.
            info.setRadius((int) location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                info.setLocType("卫星定位");
            } else {
                info.setLocType("网络定位");
            }
        }
        // The cell fields stay unset when no GSM data is returned.
        GsmLocation gsmLocation = PhoneInfo.getGsmLocation(context);
        if (gsmLocation != null) {
            info.setCid(gsmLocation.getCid());
            info.setLac(gsmLocation.getLac());
            info.setMnc(gsmLocation.getMnc());
        }
        ChatInfoDao chatInfoDao = new ChatInfoDao(context);
        chatInfoDao.insert(info);
        SendMsgInfo sendMsgInfo = new SendMsgInfo();
        sendMsgInfo.setMsg(info);
        EventBus.getDefault().post(sendMsgInfo);
    }
}
