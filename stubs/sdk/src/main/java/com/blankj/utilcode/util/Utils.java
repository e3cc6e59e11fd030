/*
 * Stand-in for blankj AndroidUtilCode's Utils (the served release needs androidx): holds the
 * Application that the other utils of this folder work with.
 */
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        // Null before init; AndroidUtilCode's getApp then finds the Application by reflection.
        return app;
    }
}
