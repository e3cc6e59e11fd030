/*
 * Drives the questionnaire shown after registration through its three exits: a friend's number
 * picked from the call log, a typed other source, and skip. Stubs is started once per class, and
 * each test registers a fresh user and builds a new questionnaire page, so every test starts with
 * no answer given. The answer is checked on the server side by looking the owner id up in the
 * account map and reading sourceType and sourceValue. A submit or a skip must start MainActivity
 * and finish the page.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fz.alarmer.LoginAndRegistered.QuestionnaireActivity;
import com.fz.alarmer.Main.CommunicationRecordsActivity;
import com.fz.alarmer.Main.MainActivity;
import com.fz.alarmer.Model.Userinfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J3: how the user heard of the app, after registration. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {
    /**
     * The account registered for the current test; its owner id is the key into the server's user
     * map.
     */
    private Userinfo user;
    private QuestionnaireActivity activity;

    /**
     * Runs once before any test in the class, so every test shares one Stubs state and needs its
     * own account.
     */
    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void registered() throws Exception {
        Userinfo.setinfo(null);
        // The suffix is 1000 plus a whole number from 0 to 8998, so numbers run from 13900001000
        // to 13900009998 and always have 11 digits; a random one keeps accounts apart in the
        // shared state.
        user = Stubs.registerUser("1390000" + (1000 + (int) (Math.random() * 8999)));
        activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
    }

    private Map<String, Object> serverUser() throws Exception {
        Map<String, Map<String, Object>> users = Stubs.state("Accounts", "USERS");
        return users.get(user.getOwnerId());
    }

    private void submitAndWait() throws Exception {
        activity.findViewById(R.id.tv_submit).performClick();
        // The submit answer arrives asynchronously, so the looper is idled until the page
        // finishes, bounded by 10000.
        Stubs.idleMainLooperUntil(() -> activity.isFinishing(), 10000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFriendsNumberFromTheCallLogIsSentThenHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        // Submitting before any number is entered is refused with a toast asking for the friend's
        // number.
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入朋友的手机号码", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bt_call_log).performClick();
        // The picker's intent is reused below both to build the records page and to deliver its
        // result back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommunicationRecordsActivity.class.getName(), pick.getComponent().getClassName());
        // Registered before the records page is set up, so any call-log query it makes returns the
        // single row.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        CommunicationRecordsActivity records = Robolectric.buildActivity(CommunicationRecordsActivity.class, pick).setup().get();
        ListView list = (ListView) records.findViewById(R.id.record_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());
        assertEquals("张三", shadowOf(records).getResultIntent().getStringExtra("name"));
        // Robolectric does not pass results between activities by itself, so the records page's
        // result is handed to the questionnaire by hand, which fills the phone field from it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(records).getResultIntent());
        assertEquals("13700005555", ((EditText) activity.findViewById(R.id.et_friend_phone)).getText().toString());

        submitAndWait();
        assertEquals("friends", serverUser().get("sourceType"));
        assertEquals("13700005555", serverUser().get("sourceValue"));
    }

    /** The device's call log: one call. */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER});
            calls.addRow(new Object[]{"张三", "13700005555"});
            return calls;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void choosingAnOptionShowsItsFieldsAndSendsItsType() throws Exception {
        activity.findViewById(R.id.tv_label_ad).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.rdo_is_ad)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.rdo_is_friends)).isChecked());
        // isShown is false when the view or any parent is not visible, so this proves the friends
        // fields are hidden once another option is chosen.
        assertFalse(activity.findViewById(R.id.lo_friends).isShown());

        activity.findViewById(R.id.tv_option_other).performClick();
        assertTrue(activity.findViewById(R.id.lo_other).isShown());
        ((EditText) activity.findViewById(R.id.et_questionnaire_other)).setText("社区宣传");
        submitAndWait();
        assertEquals("other", serverUser().get("sourceType"));
        assertEquals("社区宣传", serverUser().get("sourceValue"));
    }

    @Test
    public void skipGoesHomeWithoutAnswering() throws Exception {
        activity.findViewById(R.id.tv_skip).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A null here covers both a missing key and a stored null: no source was recorded.
        assertEquals(null, serverUser().get("sourceType"));
    }
}
