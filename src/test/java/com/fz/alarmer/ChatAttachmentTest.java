/*
 * Exercises the chat's attachment panel: pictures and documents returned by a picker, a place
 * chosen in BDMapPickActivity, and camera and audio captures. Each test raises an alarm through
 * the base class and taps a panel item. It then answers the activity the app started with a
 * result, either built by hand or taken from running that activity under Robolectric. Finally it
 * waits until the expected number of stored messages are in state 5 and compares the shown texts
 * with the stub's stored uploads or chat. Places come from ShadowPlaces.PLACES, which the base
 * setup seeds with one place at the phone's position; tests add more before opening the picker.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.Location.BDMapPickActivity;
import com.fz.alarmer.service.BdLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** J14 (attachments) and J26: pictures, documents and places from the chat's panel. */
public class ChatAttachmentTest extends ChatTestBase {

    /**
     * Writes the bytes into the app's files directory under that name, replacing any earlier file,
     * and returns the file for use as a picked file.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Taps a panel item and answers the picker it opened with the file. */
    private void pick(int item, File picked) {
        // The picker the tap started is answered directly with RESULT_OK and the file's URI as
        // data; the picker itself never runs.
        tap(item);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** The stored copy of an uploaded file, by its original name. */
    private static byte[] uploaded(String name) throws Exception {
        // The stub's Uploads FILES state maps each upload to info whose originalFileName is the
        // sent name and whose webUrl is the path under target/stub-uploads where its bytes were
        // saved.
        Map<String, Map<String, Object>> files = Stubs.state("Uploads", "FILES");
        for (Map<String, Object> info : files.values()) {
            if (name.equals(info.get("originalFileName"))) {
                return Files.readAllBytes(Paths.get("target/stub-uploads", (String) info.get("webUrl")));
            }
        }
        // Null when no upload has the name, and the assertArrayEquals callers then fail against
        // the expected bytes.
        return null;
    }

    @Test
    public void aPictureAndADocumentAreUploadedWholeAndShown() throws Exception {
        ChatRoom room = raise("110");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // chat_more opens the panel, and the check that layout_photo is shown confirms this before
        // its items are tapped.
        activity.findViewById(R.id.chat_more).performClick();
        assertTrue(activity.findViewById(R.id.layout_photo).isShown());
        // A real PNG from the app's resources, so the upload carries valid image bytes.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // 300 KB of random bytes, seeded with 7 so the document is the same on every run;
        // comparing all of it shows the upload arrived whole.
        byte[] pdf = new byte[300 * 1024];
        new Random(7).nextBytes(pdf);
        // nanoTime keeps the names unique, because uploaded() matches by original name across all
        // the stub's stored files, which persist from earlier tests in the class.
        String pictureName = "scene" + System.nanoTime() + ".png";
        String documentName = "report" + System.nanoTime() + ".pdf";
        pick(R.id.layout_photo, file(pictureName, png));
        pick(R.id.item_reading, file(documentName, pdf));

        // Three messages in state 5: the one there before, the picture and the document.
        until(() -> stored(room.getChatId()).stream().filter(m -> m.getSendState() == 5).count() == 3);
        assertArrayEquals(png, uploaded(pictureName));
        assertArrayEquals(pdf, uploaded(documentName));
        List<String> shown = shown();
        // Picture and document messages show a bracketed type label followed by the file name.
        assertEquals("[图片] " + pictureName, shown.get(1));
        assertEquals("[文件] " + documentName, shown.get(2));
    }

    @Test
    public void theSameDocumentSentElevenTimesGoesOutEachTime() throws Exception {
        ChatRoom room = raise("110");
        // One file of 1024 zero bytes is picked again each round, so every send has the same name
        // and content.
        File minutes = file("minutes.txt", new byte[1024]);
        for (int i = 1; i <= 11; i++) {
            pick(R.id.item_reading, minutes);
            // Round i expects i + 1 messages in state 5, the first message plus i documents; sent
            // is a new local each round so the lambda can capture it.
            long sent = i + 1;
            until(() -> stored(room.getChatId()).stream().filter(m -> m.getSendState() == 5).count() == sent);
        }
    }

    @Test
    public void aDocumentOverTenMegabytesIsRefused() throws Exception {
        ChatRoom room = raise("110");
        // 10 * 1024 * 1024 + 1 is one byte over 10 MB, the smallest size expected to be refused.
        pick(R.id.item_reading, file("big.pdf", new byte[10 * 1024 * 1024 + 1]));
        // The refusal is a dialog whose message gives the limit with two decimals.
        assertEquals("文件大小超限：10.00MB",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing new is shown or stored; only the room's first message remains.
        assertEquals(1, shown().size());
        assertEquals(1, stored(room.getChatId()).size());
    }

    /** A tap on the panel (its clicks are debounced until the main looper runs). */
    private void tap(int item) {
        activity.findViewById(item).performClick();
        // Idling the main looper lets the debounced click run before the caller looks for the
        // started activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private BDMapPickActivity pickPlace() throws Exception {
        tap(R.id.item_location);
        // The location item starts the map picker with sendLocMsg set to 1, and the test then
        // builds that activity itself from the same intent.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", map.getStringExtra("sendLocMsg"));
        BDMapPickActivity picker = Robolectric.buildActivity(BDMapPickActivity.class, map).setup().get();
        ListView places = (ListView) picker.findViewById(R.id.poi_list);
        // The list fills asynchronously from ShadowPlaces, so the wait ends once it holds at least
        // one place.
        until(() -> places.getAdapter().getCount() > 0);
        return picker;
    }

    @Test
    public void aPlacePickedNearbyIsSentAsALocation() throws Exception {
        // Added next to the place Device.locateAt seeded, so the picker lists two.
        ShadowPlaces.PLACES.add(ShadowPlaces.place("黄龙体育中心", 30.268, 120.148, "浙江省", "杭州市", "西湖区"));
        ChatRoom room = raise("110");
        BDMapPickActivity picker = pickPlace();
        ListView places = (ListView) picker.findViewById(R.id.poi_list);
        assertEquals(2, places.getAdapter().getCount());
        // Position 1 is the added place, after the seeded one at position 0.
        places.performItemClick(null, 1, 0);
        // Choosing the selected menu item must finish the picker with RESULT_OK and the chosen
        // PoiInfo under loc.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.selected));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("黄龙体育中心",
                ((com.baidu.mapapi.search.core.PoiInfo) shadowOf(picker).getResultIntent().getParcelableExtra("loc")).getName());

        // This waits for a location-type message in state 5 rather than for a count.
        until(() -> stored(room.getChatId()).stream().anyMatch(m -> MessageInfo.MsgTypeLocation.equals(m.getMsgType())
                && m.getSendState() == 5));
        // The shown text starts with the location label and the place name; what follows the space
        // is not checked.
        assertTrue(shown().get(1).startsWith("[位置] 黄龙体育中心 "));
        List<Map<String, Object>> chat = ((Map<String, List<Map<String, Object>>>) Stubs.state("Alarms", "CHATS"))
                .get(room.getChatId());
        // The stub received the latitude as a quoted string inside the message's JSON content.
        assertTrue(String.valueOf(chat.get(chat.size() - 1).get("content")).contains("\"lat\":\"30.268\""));
    }

    @Test
    public void aSearchedPlaceListsThePlacesAroundIt() throws Exception {
        ShadowPlaces.PLACES.add(ShadowPlaces.place("外滩", 31.240, 121.490, "上海市", "上海市", "黄浦区"));
        raise("110");
        BDMapPickActivity picker = pickPlace();
        ListView places = (ListView) picker.findViewById(R.id.poi_list);
        // Before any search, item 0 is the place seeded at the phone's position.
        assertEquals("文三路", ((com.baidu.mapapi.search.core.PoiInfo) places.getAdapter().getItem(0)).getName());
        // Opening the search and typing starts the search; the wait ends when the first item is
        // the searched place, and the list must then hold only that place.
        picker.findViewById(R.id.open_search).performClick();
        ((android.widget.EditText) picker.findViewById(R.id.search_input)).setText("外滩");
        until(() -> "外滩".equals(((com.baidu.mapapi.search.core.PoiInfo) places.getAdapter().getItem(0)).getName()));
        assertEquals(1, places.getAdapter().getCount());
    }

    @Test
    public void placesFoundBySearchReachTheListBeforeItsNextLayout() throws Exception {
        ShadowPlaces.PLACES.add(ShadowPlaces.place("黄龙体育中心", 30.268, 120.148, "浙江省", "杭州市", "西湖区"));
        ShadowPlaces.PLACES.add(ShadowPlaces.place("外滩", 31.240, 121.490, "上海市", "上海市", "黄浦区"));
        raise("110");
        BDMapPickActivity picker = pickPlace();
        ListView places = (ListView) picker.findViewById(R.id.poi_list);
        // Of the three known places, two are listed near the phone.
        assertEquals(2, places.getAdapter().getCount());
        picker.findViewById(R.id.open_search).performClick();
        ((android.widget.EditText) picker.findViewById(R.id.search_input)).setText("外滩");
        // Runs main-looper tasks one at a time, at most 100, and stops as soon as the adapter
        // holds one item instead of idling the whole queue.
        for (int i = 0; i < 100 && places.getAdapter().getCount() != 1; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // A layout one pixel taller makes the list lay out again, and getItemAtPosition must then
        // return the searched place.
        places.layout(0, 0, places.getWidth(), places.getHeight() + 1);
        assertEquals("外滩", ((com.baidu.mapapi.search.core.PoiInfo) places.getItemAtPosition(0)).getName());
    }

    /** The device's audio: one recording. */
    public static class AudioProvider extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered; query returns it as the only row.
         */
        static String path;

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and the row fills the first
            // two with the path and a title.
            android.database.MatrixCursor audio = new android.database.MatrixCursor(projection);
            audio.addRow(new Object[]{path, "现场录音"});
            return audio;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theCameraStaysClosedWhenOnlyTheMicrophoneIsAllowed() throws Exception {
        raise("120");
        tap(R.id.layout_camera);
        // The camera's permission request is answered with the first permission granted and the
        // second denied.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_DENIED});
        // The next activity started for a result must be another permission request, so no camera
        // was launched.
        assertEquals("no camera without its permission", android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theCameraAfterItsPermissionAndTheAudioPickerSendTheirFiles() throws Exception {
        ChatRoom room = raise("120");
        tap(R.id.layout_camera);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting the permissions in the shadow application as well makes later permission checks
        // pass, not only this callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent carries the URI under output where the shot is to be written.
        Uri output = camera.intent.getParcelableExtra("output");
        // CameraActivity is built from the same intent and its shoot button pressed; it must
        // finish with RESULT_OK and leave a file at the output path.
        android.app.Activity shot = Robolectric.buildActivity(
                com.fz.alarmer.ChatUI.ui.activity.CameraActivity.class, camera.intent).setup().get();
        shot.findViewById(R.id.camera_shoot).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(shot).getResultCode());
        assertTrue(new File(output.getPath()).exists());
        // The result comes back with no data, so the chat must find the picture through the output
        // URI it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The recording's path is set before the provider is registered under the media authority,
        // which the audio list queries.
        AudioProvider.path = file("recording.wav", new byte[2048]).getAbsolutePath();
        Robolectric.setupContentProvider(AudioProvider.class, "media");
        tap(R.id.layout_audio);
        Intent audioPick = shadowOf(activity).getNextStartedActivityForResult().intent;
        android.app.Activity audio = Robolectric.buildActivity(
                com.fz.alarmer.ChatUI.ui.activity.LocalAudioActivity.class, audioPick).setup().get();
        ListView recordings = (ListView) audio.findViewById(R.id.audio_list);
        // Selects the only recording and confirms; the picker's result intent is passed back to
        // the chat unchanged.
        recordings.performItemClick(null, 0, 0);
        audio.findViewById(R.id.audio_ok).performClick();
        shadowOf(activity).receiveResult(audioPick, Activity.RESULT_OK, shadowOf(audio).getResultIntent());

        // Three messages in state 5: the first message, the picture and the recording.
        until(() -> stored(room.getChatId()).stream().filter(m -> m.getSendState() == 5).count() == 3);
        assertEquals("[图片] " + new File(output.getPath()).getName(), shown().get(1));
        assertEquals("[语音] recording.wav", shown().get(2));
    }
}
