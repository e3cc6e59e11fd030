/*
 * Uploads the current user's position once. The caller sets client and context, and the first fix
 * unregisters and stops that client. Latitude, longitude, radius, address and speed are then
 * posted to saveFzMobileLocation.action as strings, keyed by the owner id from Userinfo. The reply
 * and any network error are ignored.
 */
package com.fz.alarmer.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.fz.alarmer.Main.ApiUrls;
import com.fz.alarmer.Model.ResponseModel;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.util.GsonRequest;

import java.util.HashMap;
import java.util.Map;

class LocationUploader extends BDAbstractLocationListener {
    Context context;
    /** The client started for one fix; it is stopped once that fix has come. */
    LocationClient client;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping before the upload limits this listener to one upload per start of the client.
        client.unRegisterLocationListener(this);
        client.stop();
        uploadLocation(context, location);
    }

    private void uploadLocation(Context context, BDLocation location) {
        final Map<String, String> params = new HashMap();
        // String.valueOf gives the decimal text, so a latitude of 30.25 is sent as "30.25".
        params.put("id", Userinfo.getInstance(context).getOwnerId());
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("radius", String.valueOf(location.getRadius()));
        // location and its address must be non-null, because both are read here without a check.
        params.put("address", location.getAddress().address);
        params.put("speed", String.valueOf(location.getSpeed()));
        GsonRequest<ResponseModel> request =
                new GsonRequest(Request.Method.POST,
                        ApiUrls.buildApiUrl("saveFzMobileLocation.action"),
                        ResponseModel.class,
                        params,
                        new Response.Listener<ResponseModel>() {
                            @Override
                            public void onResponse(ResponseModel response) {
                                response.getCode();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
        GsonRequest.addToRequestQueue(request);
    }
}
