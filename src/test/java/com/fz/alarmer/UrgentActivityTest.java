/*
 * Robolectric tests of the urgent screens. Each builds UrgentActivity or XiaoyuanActivity against
 * the stub server, then checks what the app started, stored on the device and sent to the server.
 * Server-side effects are read from the stub server's static maps through Stubs.state and polled
 * with until, because the app's requests finish on other threads and reach the test through the
 * main looper. Location ticks are driven by hand: a test takes the PendingIntent off the shadow
 * AlarmManager and feeds its saved intent to a new MyAlarm4UrgentLocReceiver.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fz.PrefsHelper;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.Setting.EmergencyActivity;
import com.fz.alarmer.service.MyAlarm4UrgentLocReceiver;
import com.fz.alarmer.service.PowerTurnService;
import com.fz.alarmer.urgent.UrgentActivity;
import com.fz.alarmer.urgent.XiaoyuanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** J19 and J21: the one-key alarm, its five-tap gesture and the locations that follow it; campus safety. */
public class UrgentActivityTest extends ChatTestBase {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * peek leaves the started service queued, so repeated calls see the same intent; it is null
     * when no service has been started.
     */
    private static Intent nextServiceStart() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    @Test
    public void theAlarmButtonRaisesAnUrgentAlarmAndItsLocationsFollow() throws Exception {
        Stubs.urgentReady(user);
        UrgentActivity urgent = Robolectric.buildActivity(UrgentActivity.class).setup().get();
        // The click starts PowerTurnService at once. The extra's key is spelled "opertiaon" and
        // must match exactly.
        urgent.findViewById(R.id.tv_alarm).performClick();
        Intent alarm = nextServiceStart();
        assertEquals(PowerTurnService.class.getName(), alarm.getComponent().getClassName());
        assertEquals("alarm", alarm.getStringExtra("opertiaon"));

        // The room and the scheduled location alarm exist only after the server's answer is
        // delivered on the main looper, so both are polled together before anything is read.
        until(() -> room() != null && alarms().peekNextScheduledAlarm() != null);
        ChatRoom room = room();
        assertEquals("紧急", new com.fz.db.ChatRoomDao(urgent).queryByChatId(room.getChatId()).getAlarmMod());
        Map<String, Object> onServer = serverAlarm(room.getChatId());
        assertEquals("紧急", onServer.get("alarmMod"));
        assertEquals("正常", onServer.get("alarmCategory"));
        assertEquals("发出紧急报警", stored(room.getChatId()).stream()
                .filter(m -> m.getType() == 2).findFirst().get().getContent());
        assertEquals("信息已发出，报警成功后振动！", ((TextView) urgent.findViewById(R.id.tv_message)).getText().toString());
        // FIXES is the server's live map, so containsKey sees the first location upload for this
        // owner id once it arrives.
        Map<String, List<?>> fixes = Stubs.state("Locations", "FIXES");
        until(() -> fixes.containsKey(user.getOwnerId()));

        List<String> log = Stubs.log();
        until(() -> log.stream().anyMatch(l -> l.startsWith("WS-TEXT " + user.getOwnerId()) && l.contains("getNoSendMsg")));
        // The scheduled alarm is fired by hand: its saved intent goes straight to a new receiver.
        // That receiver must then post an automatic location message with a latitude into the
        // room's chat on the server.
        PendingIntent tick = alarms().peekNextScheduledAlarm().operation;
        new MyAlarm4UrgentLocReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(tick).getSavedIntent());
        List<Map<String, Object>> chat = ((Map<String, List<Map<String, Object>>>) Stubs.state("Alarms", "CHATS"))
                .get(room.getChatId());
        until(() -> chat.stream().anyMatch(m -> "自动发送位置".equals(m.get("content")) && m.get("lat") != null));
    }

    @Test
    public void fiveTapsWithinFiveSecondsRaiseItFourDoNot() throws Exception {
        Stubs.urgentReady(user);
        UrgentActivity urgent = Robolectric.buildActivity(UrgentActivity.class).setup().get();
        // Four taps start nothing. Clicks here take no real time, so the fifth falls well within
        // five seconds of the first and must start the alarm service.
        for (int i = 0; i < 4; i++) {
            urgent.findViewById(R.id.root_view).performClick();
        }
        assertNull(nextServiceStart());
        urgent.findViewById(R.id.root_view).performClick();
        assertEquals("alarm", nextServiceStart().getStringExtra("opertiaon"));
    }

    @Test
    public void withoutTheDetailsTheSettingsComeFirstAndTheScreenStaysAfterSaving() throws Exception {
        UrgentActivity urgent = Robolectric.buildActivity(UrgentActivity.class).setup().get();
        // With no urgent details saved, the screen first shows a dialog. Its positive button must
        // open EmergencyActivity for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(urgent).getNextStartedActivityForResult().intent;
        assertEquals(EmergencyActivity.class.getName(), settings.getComponent().getClassName());
        // The details are completed before the result is delivered, so on RESULT_OK the screen
        // must stay open rather than finish.
        Stubs.urgentReady(user);
        shadowOf(urgent).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(urgent.isFinishing());
        urgent.findViewById(R.id.callplane).performClick();
        assertTrue("the details are complete now: the exit works", urgent.isFinishing());
    }

    @Test
    public void eachUrgentTickStopsItsLocationClientAfterItsFix() throws Exception {
        MyAlarm4UrgentLocReceiver receiver = new MyAlarm4UrgentLocReceiver();
        // A tick that carries only a chatId. After idling delivers the posted fix, the receiver's
        // own client must no longer be locating.
        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.alarm.fzat.reportUrgentLoc.action").putExtra("chatId", "c1"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Device.locating(receiver.locationClient));
    }

    @Test
    public void locationsStopWhenTheRoomClosesOrAnHourHasPassed() throws Exception {
        Stubs.urgentReady(user);
        Robolectric.buildActivity(UrgentActivity.class).setup().get().findViewById(R.id.tv_alarm).performClick();
        until(() -> room() != null && alarms().peekNextScheduledAlarm() != null);
        ChatRoom room = room();
        Intent tick = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        // Backdates the stored start by 61 minutes (3,660,000 ms), one past the hour. The next
        // tick must then cancel the repeating alarm and post the closing message to the server
        // chat.
        new PrefsHelper(RuntimeEnvironment.getApplication()).putLong("keySendLocStartTime",
                System.currentTimeMillis() - 61 * 60 * 1000L);
        new MyAlarm4UrgentLocReceiver().onReceive(RuntimeEnvironment.getApplication(), tick);
        until(() -> alarms().peekNextScheduledAlarm() == null);
        List<Map<String, Object>> chat = ((Map<String, List<Map<String, Object>>>) Stubs.state("Alarms", "CHATS"))
                .get(room.getChatId());
        until(() -> chat.stream().anyMatch(m -> "关闭了自动发送位置".equals(m.get("content"))));
    }

    @Test
    public void campusStaffSeeTheirSchoolAndItsPoliceStation() throws Exception {
        // Replaces the base class's user with a freshly registered number. The tests expect the
        // server's data to place that number at 文三路小学, with 文新派出所 as its police station.
        Stubs.urgentReady(user = Stubs.registerUser("13966660001"));
        XiaoyuanActivity campus = Robolectric.buildActivity(XiaoyuanActivity.class).setup().get();
        TextView school = (TextView) campus.findViewById(R.id.tv_message);
        until(() -> school.getText().toString().startsWith("文三路小学"));
        assertTrue(school.getText().toString().contains("文新派出所"));
        assertEquals("校园安全", campus.getSupportActionBar().getTitle());
        campus.findViewById(R.id.tv_alarm).performClick();
        // The campus screen's alarm button must start the same PowerTurnService as the one-key
        // alarm.
        assertEquals(PowerTurnService.class.getName(), nextServiceStart().getComponent().getClassName());
    }
}
