/*
 * Drives EmergencyActivity under Robolectric against a stub server that is started once for the
 * class. Before each test the cached Userinfo is cleared, a fresh user is registered and the
 * activity is built. One test fills in the urgent details and picks a contact through a fake
 * contacts provider and a relation drop-down. It then saves and checks what the server and the
 * device kept. The other test checks, in order, the dialogs that refuse an incomplete form.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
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
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.Setting.EmergencyActivity;
import com.fz.alarmer.view.DropEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** J18: the details and contacts an urgent alarm sends, kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {
    private Userinfo user;
    private EmergencyActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        // Every test registers users and saves against this server, so it must be running before
        // the first @Before.
        Stubs.start();
    }

    /** The device's contacts: one. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Returns the same single row whatever URI, projection or selection is asked for, so any
         * lookup the activity makes on the picked URI sees this one name and number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            contacts.addRow(new Object[]{"李母", "+86 139-0000-1234"});
            return contacts;
        }

        /**
         * Returning true reports that the provider loaded, which setupContentProvider needs; the
         * write methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void open() throws Exception {
        // Drops any Userinfo cached by an earlier test in the same JVM.
        Userinfo.setinfo(null);
        // Math.random() * 8999 truncates to 0..8998, so the suffix is 1000..9998 and the number is
        // 11 digits, 13300001000 to 13300009998, making collisions between tests on the shared
        // server unlikely.
        user = Stubs.registerUser("1330000" + (1000 + (int) (Math.random() * 8999)));
        activity = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String message() {
        // Throws if no AlertDialog has been shown yet, so call it only after a save that is
        // expected to refuse.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theDetailsAndAPickedContactAreKeptOnTheServer() throws Exception {
        ((Switch) activity.findViewById(R.id.radio)).setChecked(true);
        assertTrue(activity.findViewById(R.id.urgent_container).isShown());
        type(R.id.urgent_info, "我遇到危险，请报警");
        type(R.id.real_name, "李四");
        activity.findViewById(R.id.male).performClick();
        type(R.id.id_card, "330106199001011234");
        type(R.id.address, "文三路1号");

        // Granted before the pick button is tapped, so the activity goes straight to the picker
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        // Registered under the contacts authority, so the activity's queries on the returned Phone
        // URI reach ContactsProvider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        activity.findViewById(R.id.pick_contact1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // The provider's number has a country prefix, spaces and dashes; the field must show only
        // the 11 local digits.
        assertEquals("13900001234", ((EditText) activity.findViewById(R.id.contact1_phone)).getText().toString());
        DropEditText relation = (DropEditText) activity.findViewById(R.id.contact1_relation);
        relation.findViewById(R.id.right_view).performClick();
        ListView relations = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 is the second relation in the popup list, which must be the one the assertion
        // below expects.
        relations.performItemClick(null, 1, 1);
        assertEquals("父母", relation.getText());

        activity.findViewById(R.id.save).performClick();
        // Saving goes to the server asynchronously; the activity finishes only after the answer,
        // so the looper is idled until then.
        Stubs.idleMainLooperUntil(() -> activity.isFinishing(), 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<String, Object> onServer = ((Map<String, Map<String, Object>>) Stubs.state("Accounts", "USERS"))
                .get(user.getOwnerId());
        // The switch turned on above is stored by the server as the string "1".
        assertEquals("1", onServer.get("urgent"));
        assertEquals("330106199001011234", onServer.get("idCard"));
        Map<String, Object> contact = ((List<Map<String, Object>>) onServer.get("mobileUrgents")).get(0);
        assertEquals("李母", contact.get("mobileName"));
        assertEquals("父母", contact.get("relation"));
        // Clearing the cache again makes getInstance reload the user, so the check covers what was
        // stored on the device and not the in-memory copy.
        Userinfo.setinfo(null);
        assertTrue("kept on the device", Userinfo.getInstance(activity).hasFillInfo());
    }

    @Test
    public void aShortIdCardAndMissingOrHalfContactsAreRefused() throws Exception {
        type(R.id.real_name, "李四");
        type(R.id.address, "文三路1号");
        activity.findViewById(R.id.male).performClick();
        // 17 digits, one short of the required 18.
        type(R.id.id_card, "33010619900101123");
        activity.findViewById(R.id.save).performClick();
        assertEquals("身份证号码长度必须是18位", message());
        type(R.id.id_card, "330106199001011234");
        activity.findViewById(R.id.save).performClick();
        assertEquals("至少有一个联系人信息", message());
        // A name without a phone makes the second contact incomplete.
        type(R.id.contact2_name, "张三");
        activity.findViewById(R.id.save).performClick();
        assertEquals("联系人信息未完整", message());
        // Each refusal leaves the form open for correction.
        assertTrue(!activity.isFinishing());
    }
}
