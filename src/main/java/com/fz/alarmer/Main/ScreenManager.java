/*
 * Process-wide singleton that starts SinglePixelActivity from a stored context and later finishes
 * whichever activity was registered through setActivity. The context from the first getInstance
 * call is kept, and contexts passed later are ignored. Finishing does nothing unless setActivity
 * was called and that activity is still alive.
 */
package com.fz.alarmer.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ScreenManager {
    private static ScreenManager instance;
    private Context appContext;
    private WeakReference<Activity> activityRef;

    private ScreenManager(Context context) {
        appContext = context;
    }

    public static ScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenManager(context);
        }
        return instance;
    }

    public void startSinglePixelActivity() {
        Log.d("ScreenManager", "准备启动SinglePixelActivity...");
        Intent intent = new Intent(appContext, SinglePixelActivity.class);
        // The start goes through a stored context that need not be an Activity, and Android
        // requires a new-task flag for starts from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);

    }

    public void finishSinglePixelActivity() {
        Log.d("ScreenManager", "准备结束SinglePixelActivity...");
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
