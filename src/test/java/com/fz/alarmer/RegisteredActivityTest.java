/*
 * Drives registration by mobile number and SMS code: a number prefilled from the phone, sending
 * for a code, and registering with it. The code is read back from the dialog message that shows
 * it, so no SMS is needed. Success must open the questionnaire, keep the user both in memory and
 * in the settings, and create the account on the server; a refusal must show a toast and save
 * nothing.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fz.alarmer.LoginAndRegistered.QuestionnaireActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Model.Userinfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J2: register by mobile number and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredActivityTest {
    private RegisteredActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; each test then begins with no cached user.
        Stubs.start();
    }

    @Before
    public void noUser() {
        Userinfo.setinfo(null);
    }

    private RegisteredActivity start() {
        return Robolectric.buildActivity(RegisteredActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sends for a code and reads it from the message that shows it. */
    private String sendCode() throws Exception {
        // Counting dialogs first lets the wait tell the new ones from any shown earlier.
        int before = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.bt_send_code).performClick();
        // At least two new dialogs must appear before the code is read, bounded by 10000.
        Stubs.idleMainLooperUntil(() -> ShadowDialog.getShownDialogs().size() >= before + 2, 10000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The code is the six digits after the prefix in a dialog message; every shown dialog
            // is scanned in order and the first match wins.
            Matcher m = Pattern.compile("验证码是：(\\d{6})")
                    .matcher(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("no code shown");
    }

    @Test
    public void registersWithTheSmsCodeThenOpensTheQuestionnaire() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The page drops the leading +86: the field is expected to show the 11-digit 13800001111.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800001111");
        // Built before registering, so the later assert proves this page shows the new owner id
        // without being built again.
        com.fz.alarmer.Me.MeActivity me = Robolectric.buildActivity(com.fz.alarmer.Me.MeActivity.class).setup().get();
        activity = start();
        assertEquals("13800001111", ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString());

        String code = sendCode();
        assertFalse("the countdown holds the button", activity.findViewById(R.id.bt_send_code).isEnabled());
        type(R.id.et_verify_code, code);
        activity.findViewById(R.id.tv_register).performClick();
        Stubs.idleMainLooperUntil(() -> activity.isFinishing(), 10000);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        Userinfo user = Userinfo.getInstance(app);
        assertEquals("13800001111", user.getMobileNo());
        Map<String, Map<String, Object>> users = Stubs.state("Accounts", "USERS");
        assertEquals("13800001111", users.get(user.getOwnerId()).get("mobileNo"));
        assertEquals("the 我的 page shows who registered", user.getOwnerId(),
                ((android.widget.TextView) me.findViewById(R.id.substr)).getText().toString());
        // Dropping the cached user forces getInstance to reload it, which proves the owner id was
        // written to the settings.
        Userinfo.setinfo(null);
        assertEquals("kept in the settings", user.getOwnerId(), Userinfo.getInstance(app).getOwnerId());
    }

    @Test
    public void refusesAWrongNumberAnEmptyCodeAndAWrongSmsCode() throws Exception {
        activity = start();
        // The size of Stubs.log before any click; it must not grow while the page refuses input.
        int calls = Stubs.log().size();
        // Ten digits starting with 2, refused both when asking for a code and when registering.
        type(R.id.et_mobile, "2380000111");
        activity.findViewById(R.id.bt_send_code).performClick();
        assertEquals("请输入正确输入手机号", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_register).performClick();
        assertEquals("请输入正确输入手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.et_mobile, "13800002222");
        activity.findViewById(R.id.tv_register).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing was sent", calls, Stubs.log().size());

        String code = sendCode();
        // Picks whichever of two fixed codes differs from the real one, so the entered code is
        // always wrong.
        type(R.id.et_verify_code, code.equals("123456") ? "654321" : "123456");
        // Cleared so the wait below ends only on the toast from this register attempt.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_register).performClick();
        Stubs.idleMainLooperUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused code must leave no user saved, so getInstance returns null.
        assertNull(Userinfo.getInstance(activity));
    }
}
