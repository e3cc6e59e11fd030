/*
 * Derives every endpoint URL for one FzServer once, at construction, and serves them by name.
 * getUrl reserves the names "websocket" and "resource". Any other name is appended to the API
 * base, so "login.action" yields the base URL plus fznetalarmapi/app/login.action.
 */
package com.fz.alarmer.Main;

import com.fz.alarmer.Model.FzServer;

public class ServerUrls {
    private String resourceUrl;
    private String baseUrl;
    private String apiUrl;
    private String websocketUrl;
    public ServerUrls(FzServer server){
        resourceUrl = "http://"+server.getServerHost()+":"+server.getResourcePort()+"/";
        baseUrl = server.getServerScheme()+"://"+server.getServerHost()+":"+server.getServerPort()+"/";
        apiUrl = baseUrl + "fznetalarmapi/app/";
        websocketUrl = schemeToWsScheme(server.getServerScheme())+"://"+server.getServerHost()+":"+server.getServerPort()+"/fznetalarmapi/ws.action";
    }

    private String schemeToWsScheme(String scheme){
       // Only "http" maps to ws; "https" and any other scheme map to wss.
       return "http".equals(scheme)?"ws":"wss";
    }
    public String getUrl(String name){
        if("websocket".equals(name)){
            return websocketUrl;
        } else if("resource".equals(name)){
            return resourceUrl;
        } else
            return apiUrl+name;
    }
}
