/*
 * Exercises the report form opened from a report-type chat: filling it, attaching files,
 * submitting, and opening a sent report again. Every test opens the chat through ChatTestBase,
 * waits until the chat starts the form for a result, and builds the form from that very intent. A
 * submit raises the alarm and saves the form on the server, and the saved rows are read back
 * through Stubs.state; the form's result is then handed to the chat by hand. The other tests cover
 * validation, refused requests and a cancelled upload.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.ChatUI.ui.activity.ReportActivity;
import com.fz.alarmer.Model.FileInfo;
import com.fz.util.CommonUtils;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** J15: the report form of a report type, with attachments; it raises the alarm when there is none. */
public class ReportActivityTest extends ChatTestBase {
    private ReportActivity form;

    private Intent reportChat() {
        // The extras give the report type, the chat title, the form id and the form class the chat
        // opens; each call makes a new intent, so the chat can be opened again the same way.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("typeId", "hdjb")
                .putExtra("title", "黄赌举报").putExtra("formId", "F1").putExtra("className", "ReportActivity");
    }

    /** The form the chat opened, once the server check has bound its views. */
    private ShadowActivity.IntentForResult openForm(Intent chat) throws Exception {
        open(chat);
        // A one-element array because the lambda can't assign a local; it keeps the started
        // request once the poll finds it.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(ReportActivity.class.getName(), started[0].intent.getComponent().getClassName());
        form = Robolectric.buildActivity(ReportActivity.class, started[0].intent).setup().get();
        // A click listener on the submit button marks the point where the server check has bound
        // the views.
        until(() -> form.findViewById(R.id.btn).hasOnClickListeners());
        return started[0];
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fills every required field, with the id card and phone given by the caller so their checks
     * can be tried; clicking the real-name button chooses a named report.
     */
    private void fill(String idCard, String phone) {
        type(R.id.form_object, "某小区地下赌场");
        type(R.id.description, "每晚聚集赌博");
        form.findViewById(R.id.real_name).performClick();
        type(R.id.name, "李四");
        type(R.id.idcard, idCard);
        type(R.id.phone, phone);
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Files.write creates or truncates the file, so a name used twice holds only the last
        // bytes.
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Picks the files in the form's file chooser. */
    private void attach(File... picked) {
        // The chooser is answered directly with a clip of file URIs, the shape of a multi-file
        // pick.
        form.findViewById(R.id.attach_file).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        // newRawUri with an empty label holds the first URI, so picked must not be empty.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picked[0]));
        for (int i = 1; i < picked.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(picked[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, result);
        // Idling runs whatever the form posted to the main looper after the result, so the file
        // list is current when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportWithTwoFilesRaisesTheAlarmAndIsReadBackLater() throws Exception {
        ShadowActivity.IntentForResult formRequest = openForm(reportChat());
        fill("330106199001011234", "13912345678");
        // Real image bytes from the app's resources; the path is relative to the working directory
        // the tests run in.
        byte[] photo = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        byte[] doc = new byte[50 * 1024];
        // A fixed seed gives the same 51200 bytes on every run.
        new Random(3).nextBytes(doc);
        attach(file("photo.png", photo), file("notes.doc", doc));
        assertEquals(2, ((ListView) form.findViewById(R.id.file_list_view)).getAdapter().getCount());

        form.findViewById(R.id.btn).performClick();
        until(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List<Map<String, Object>> forms = Stubs.state("Forms", "FORMS");
        Map<String, Object> saved = forms.get(forms.size() - 1);
        assertEquals(user.getOwnerId(), saved.get("ownerId"));
        // str1 holds the real-name marker because fill chose the named report.
        assertEquals("实名", saved.get("str1"));
        // Uploaded file URLs are joined by a pipe; split takes a regex, so the pipe is escaped.
        String[] urls = ((String) saved.get("files")).split("\\|");
        assertEquals(2, urls.length);
        for (String url : urls) {
            // Each URL names a file under target/stub-uploads whose bytes must equal the input
            // chosen by extension: .png is the photo, anything else the document.
            byte[] stored = Files.readAllBytes(Paths.get("target/stub-uploads", url));
            assertArrayEquals(url.endsWith(".png") ? photo : doc, stored);
        }

        // The chat does not see the form's result by itself; handing it over lets the chat take
        // the new alarm as its room.
        shadowOf(activity).receiveResult(formRequest.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        ChatRoom room = room();
        assertEquals(saved.get("alarmId"), room.getChatId());
        assertEquals("黄赌举报", activity.getSupportActionBar().getTitle());

        // a second tap on the type: its chat, with the sent report on top to be seen or changed
        controller.pause().stop().destroy();
        String shownRoom = openForm(reportChat()).intent.getStringExtra("chatRoom");
        // The room travels as JSON in the chatRoom extra and is parsed with the app's own date
        // format.
        assertEquals(room.getChatId(), new GsonBuilder().setDateFormat(CommonUtils.DATE_FORMAT).create()
                .fromJson(shownRoom, ChatRoom.class).getChatId());
        assertEquals("黄赌举报", activity.getSupportActionBar().getTitle());
        // The form fills itself from the server asynchronously, so the wait holds until the text
        // and both files are back.
        until(() -> ((EditText) form.findViewById(R.id.form_object)).getText().length() > 0
                && ((ListView) form.findViewById(R.id.file_list_view)).getAdapter().getCount() == 2);
        assertEquals("每晚聚集赌博", ((EditText) form.findViewById(R.id.description)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.real_name)).isChecked());
        assertEquals("330106199001011234", ((EditText) form.findViewById(R.id.idcard)).getText().toString());
    }

    @Test
    public void theFormRefusesWhatIsMissingOrMalformed() throws Exception {
        open(reportChat());
        // Built without openForm so the form can be tried before its views are bound.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        form = Robolectric.buildActivity(ReportActivity.class, started[0].intent).setup().get();
        form.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_submit));
        // The menu submit before the server check must be ignored.
        assertFalse("nothing to submit before the server answered", form.isFinishing());

        until(() -> form.findViewById(R.id.btn).hasOnClickListeners());
        form.findViewById(R.id.btn).performClick();
        assertEquals("举报对象不能为空", ShadowToast.getTextOfLatestToast());
        // A 17-digit id card fails the 18-digit check although all else is valid; each later fill
        // sets every field again.
        fill("33010619900101123", "13912345678");
        form.findViewById(R.id.btn).performClick();
        assertEquals("身份证号码必须是18位", ShadowToast.getTextOfLatestToast());
        // A 10-digit phone fails the 11-digit check.
        fill("330106199001011234", "1391234567");
        form.findViewById(R.id.btn).performClick();
        assertEquals("手机号码必须是11位", ShadowToast.getTextOfLatestToast());
        fill("330106199001011234", "13912345678");
        form.findViewById(R.id.btn).performClick();
        until(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aRefusedAlarmOrSaveLeavesTheFormOpenAndTheRetryIsSavedUnderTheAlarm() throws Exception {
        openForm(reportChat());
        Map<String, Map<String, Object>> users = Stubs.state("Accounts", "USERS");
        // Removing this account from the server's map makes the alarm request fail; the entry is
        // kept so it can be put back.
        Map<String, Object> me = users.remove(user.getOwnerId()); // the server refuses the alarm
        fill("330106199001011234", "13912345678");
        form.findViewById(R.id.btn).performClick();
        until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        users.put(user.getOwnerId(), me);
        // the form checks the trimmed number, the server the one sent
        type(R.id.phone, "13912345678 ");
        form.findViewById(R.id.btn).performClick();
        until(() -> "上报失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must leave the form open with what was typed.
        assertFalse(form.isFinishing());

        type(R.id.phone, "13912345678");
        form.findViewById(R.id.btn).performClick();
        until(() -> form.isFinishing());
        List<Map<String, Object>> forms = Stubs.state("Forms", "FORMS");
        // The retry is saved under the alarm the chat room already holds.
        assertEquals(room().getChatId(), forms.get(forms.size() - 1).get("alarmId"));
    }

    @Test
    public void aCancelledReportIsNotSavedWhenAnUploadAnswersLate() throws Exception {
        openForm(reportChat());
        fill("330106199001011234", "13912345678");
        // A 4 MiB attachment gives the submit an upload to wait on.
        attach(file("evidence.doc", new byte[4 * 1024 * 1024]));
        // The count of saved forms before the submit; it must not change.
        int saved = Stubs.<List<?>>state("Forms", "FORMS").size();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn).performClick();
        // Waits for a showing dialog other than the one from before, which the submit opens while
        // it works.
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Back on that dialog asks to cancel; the positive button of the alert that follows
        // confirms it.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // an upload's answer that the chat service hands on after the cancel
        FileInfo late = new FileInfo();
        late.setChattingId("evidence.doc");
        late.setWebUrl("upload/late/evidence.doc");
        EventBus.getDefault().post(late);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Real time for any background work the late answer starts, with the looper idled before
        // and after so posted work also runs.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The late answer must neither save the cancelled report nor close the form.
        assertEquals(saved, Stubs.<List<?>>state("Forms", "FORMS").size());
        assertFalse(form.isFinishing());
    }
}
