/*
 * Shadows a hidden platform class, matched by its name because it is outside the public SDK, and
 * only from API 34 on.
 */
package com.fz.alarmer;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, not app code: on SDK 34+ ActivityThread asks SdkSandboxActivityAuthority about every
 * activity it launches, which Robolectric can't answer; LocalActivityManager (MainActivity's
 * pages) launches through that path. An app never starts SDK-sandbox activities: answer false.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // False for every context and intent, so each launch takes the ordinary activity path.
        return false;
    }
}
