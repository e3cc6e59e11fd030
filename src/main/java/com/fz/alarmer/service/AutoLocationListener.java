/*
 * Turns one location fix into an automatic location message for a chat. The caller must set client
 * and call init before starting that client. The first fix unregisters and stops the client. When
 * chatId is set, the fix and the current cell data go into a text message, which is posted as a
 * SendMsgInfo event without being stored locally.
 */
package com.fz.alarmer.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.SendMsgInfo;
import com.fz.alarmer.Model.GsmLocation;
import com.fz.util.PhoneInfo;

import org.greenrobot.eventbus.EventBus;

class AutoLocationListener extends BDAbstractLocationListener {
    Context context;
    String chatId;
    String orgId;
    /** The client started for one fix; it is stopped once that fix has come. */
    LocationClient client;

    public void init(Context context, String chatId, String orgId) {
        this.context = context;
        this.chatId = chatId;
        this.orgId = orgId;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Unregistering and stopping first keeps later fixes from posting more messages. client
        // must already be set, or this line throws.
        client.unRegisterLocationListener(this);
        client.stop();
        if (chatId != null) {
            //发送位置
            sendAutoLocation(chatId, orgId, location);
        }
    }

    private void sendAutoLocation(String chatId, String orgId, BDLocation location) {
        MessageInfo info = new MessageInfo();
        info.setMsgType(MessageInfo.MsgTypeText);
        info.setChatId(chatId);
        info.setOrgId(orgId);
        info.setContent("自动发送位置");
        // Without a fix, the message still goes out with only the cell data, if any is available.
        if (location != null) {
            info.setLat(location.getLatitude());
            info.setLng(location.getLongitude());
            info.setRadius((int) location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                info.setLocType("卫星定位");
            } else {
                info.setLocType("网络定位");
            }
        }
        GsmLocation gsmLocation = PhoneInfo.getGsmLocation(context);
        if (gsmLocation != null) {
            info.setCid(gsmLocation.getCid());
            info.setLac(gsmLocation.getLac());
            info.setMnc(gsmLocation.getMnc());
        }
        SendMsgInfo sendMsgInfo = new SendMsgInfo();
        sendMsgInfo.setMsg(info);
        EventBus.getDefault().post(sendMsgInfo);
    }
}
