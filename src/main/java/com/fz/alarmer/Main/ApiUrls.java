/*
 * Builds an app API URL by appending an action name to a fixed scheme, host, port and application
 * path.
 */
package com.fz.alarmer.Main;

public final class ApiUrls {

    private static final String default_scheme = "https";
    private static final String default_host  = "geo.alert-service.example";
    private static final String default_port  = "36808";

    public static String buildApiUrl(String action) {
        return default_scheme + "://" + default_host +":"+default_port + "/fznetalarmapi/app/" + action;
    }
}
