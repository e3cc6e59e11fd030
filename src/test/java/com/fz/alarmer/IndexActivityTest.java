/*
 * Checks the older IndexActivity, reached through a launcher shortcut, and the unread badge on
 * MainActivity's me page. Shortcut intents are read from the XML resource that MainActivity's
 * manifest meta-data points to, so the tests open screens with the same intents the launcher would
 * use. ChatTestBase supplies raise, which returns a ChatRoom for type 110 and leaves its screen in
 * controller, plus until and shown; the chat screen is paused and stopped before other screens
 * open, so later messages arrive while the chat is not in front.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.Index.IndexActivity;
import com.fz.alarmer.Main.MainActivity;
import com.fz.alarmer.Model.AlarmGroupType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J7 and the unread count: the old home (a launcher shortcut), its tiles and rooms; the count on the "我的" page. */
public class IndexActivityTest extends ChatTestBase {

    /** The launcher icon's shortcuts, by id, as the manifest names them. */
    private static Map<String, Intent> shortcuts() throws Exception {
        // Shortcuts are keyed by their shortcutId; each entry holds the action and target class of
        // the intent nested in that shortcut.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The android.app.shortcuts meta-data holds the resource id of the shortcuts XML, which
        // getXml then opens.
        int xml = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        XmlResourceParser parser = app.getResources().getXml(xml);
        Map<String, Intent> shortcuts = new HashMap<>();
        // The id of the last shortcut tag seen; it stays set until the next shortcut, so every
        // intent tag under it is stored under that id, and a later intent overwrites an earlier
        // one.
        String id = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "shortcut".equals(parser.getName())) {
                // Attributes are looked up in the Android namespace; without it the parser finds
                // no shortcutId.
                id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "shortcutId");
            } else if (event == XmlPullParser.START_TAG && "intent".equals(parser.getName())) {
                shortcuts.put(id, new Intent(parser.getAttributeValue("http://schemas.android.com/apk/res/android", "action"))
                        .setClassName(app, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass")));
            }
        }
        return shortcuts;
    }

    private Intent tapped(Activity screen, int id) {
        // Clicks the view and pops what it started, which is null if the click started nothing.
        screen.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theOldHomeOpensItsScreensAndListsTheRooms() throws Exception {
        Map<String, Intent> shortcuts = shortcuts();
        // A non-null resolve means the manifest declares each shortcut's target class with the
        // shortcut's action.
        for (String id : new String[]{"alarm_entrance", "hotline"}) {
            assertTrue(id, RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(shortcuts.get(id), 0) != null);
        }
        ChatRoom room = raise("110");
        // Taking the chat out of the foreground first lets the old home load and list the room as
        // it would after the user left the chat.
        controller.pause().stop();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class, shortcuts.get("old_home")).setup().get();
        // The home screen fills keyAlarmGroupType once its group types load; the group tiles below
        // need them.
        until(() -> new com.fz.PrefsHelper(home).getString("keyAlarmGroupType", null) != null);

        ListView rooms = home.findViewById(R.id.index_chat_room);
        // Exactly the one room raised above is expected.
        assertEquals(1, rooms.getAdapter().getCount());
        View row = rooms.getAdapter().getView(0, null, rooms);
        // The row title is the organisation name and the alarm type joined with no separator.
        assertEquals(room.getOrgName() + room.getAlarmType(), ((TextView) row.findViewById(R.id.chatRoomTitleView)).getText().toString());
        rooms.performItemClick(row, 0, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The room is passed to the chat as JSON, so it is parsed back and matched on chatId.
        assertEquals(room.getChatId(), JSON.parseObject(chat.getStringExtra("chatRoom"), ChatRoom.class).getChatId());

        Object[][] tiles = {{R.id.index_one_key, "UrgentActivity"}, {R.id.index_real_time_locator, "RealTimeLocationActivity"},
                {R.id.index_friend_mark_locator, "AddMarkLocationActivity"}, {R.id.index_my_line, "MyLineActivity"},
                {R.id.index_car_stop_help, "CarStopHelpActivity"}};
        for (Object[] tile : tiles) {
            // Matching on a dot plus the simple name keeps a class such as XUrgentActivity from
            // passing for UrgentActivity.
            assertTrue((String) tile[1], tapped(home, (Integer) tile[0]).getComponent().getClassName().endsWith("." + tile[1]));
        }
        // Names and tile ids are paired by index, so the two arrays must stay in the same order.
        String[] groups = {"报警求助", "便民服务", "举报中心"};
        int[] groupTiles = {R.id.index_first_group, R.id.index_second_group, R.id.index_third_group};
        for (int i = 0; i < 3; i++) {
            Intent entry = tapped(home, groupTiles[i]);
            assertEquals(groups[i], ((AlarmGroupType) entry.getSerializableExtra("group")).getGroup_name());
        }
        home.findViewById(R.id.index_alarm_mode_test).performClick();
        // The test-mode tile here writes the same preference key as the newer home page's
        // checkbox.
        assertTrue(new com.fz.PrefsHelper(home).getBoolean("keyAlarmTestMode", false));
    }

    @Test
    public void aMessageThatArrivesOutsideTheChatIsCountedOnTheMePageWithTheSound() throws Exception {
        ChatRoom room = raise("110");
        controller.pause().stop();
        // One click on the voice-tip switch; the test then expects a started sound, so after this
        // click the tip is on.
        Robolectric.buildActivity(com.fz.alarmer.Setting.SettingActivity.class).setup().get()
                .findViewById(R.id.sw_voice_tip).performClick();
        // Collects the shadow of every MediaPlayer the app creates from here on, in creation
        // order.
        List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        // ShadowMediaPlayer fails on a data source it has no info for, so every source gets
        // default info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        java.lang.reflect.Field pages = MainActivity.class.getDeclaredField("pageManager");
        pages.setAccessible(true);
        TextView badge = ((LocalActivityManager) pages.get(main)).getActivity("me").findViewById(R.id.num_view);
        // Hidden while nothing is unread.
        assertEquals(View.GONE, badge.getVisibility());

        // Two operator messages for the room, sent through the stub while no chat screen is open.
        Stubs.post("operatorSend.action", Map.of("chatId", room.getChatId(), "text", "民警已出发"));
        Stubs.post("operatorSend.action", Map.of("chatId", room.getChatId(), "text", "请保持电话畅通"));
        // The badge shows the count as text and becomes visible once it is above zero.
        until(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        // The count is also kept in the static MainActivity.unreadCount, which this checks
        // directly.
        assertEquals(2, MainActivity.unreadCount);
        // One player per message, and the second is still playing when checked.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
