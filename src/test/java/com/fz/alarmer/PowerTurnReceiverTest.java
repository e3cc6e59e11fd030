/*
 * Tests of the background guard, PowerTurnService, and its PowerTurnReceiver, using the user and
 * alarm chat helpers of ChatTestBase. guard() starts and runs the service, so whatever it
 * registers is in place. dial() sends the outgoing-call broadcast carrying a number, and screen()
 * sends a screen or phone-state broadcast; both idle the main looper so the receiver has already
 * acted. Each result is judged by which service the receiver started and what operation extra it
 * carried.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.Main.SinglePixelActivity;
import com.fz.alarmer.service.PowerTurnReceiver;
import com.fz.alarmer.service.PowerTurnService;
import com.fz.alarmer.service.WebsocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** J20: the background guard: a dialled emergency number and the screen gesture raise alarms. */
public class PowerTurnReceiverTest extends ChatTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The guard as the app starts it. */
    private void guard() throws Exception {
        app().startService(new Intent(app(), PowerTurnService.class));
        // Under Robolectric, startService only records the intent, so Device.runStartedServices
        // must follow it for the service to run.
        Device.runStartedServices();
    }

    private static void dial(String number) throws Exception {
        // The static lastDialAlarmTime is reset to 0 by reflection before every dial, so an
        // earlier dial in the same test has no effect on this one. Renaming the field breaks this
        // helper.
        Field last = PowerTurnReceiver.class.getDeclaredField("lastDialAlarmTime");
        last.setAccessible(true);
        last.set(null, 0L);
        // This is an ordered broadcast whose initial result data is the dialled number, which is
        // the form in which an outgoing-call broadcast carries it.
        app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null,
                Activity.RESULT_OK, number, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent nextService() {
        // Takes the next started service, or null if none has started since the last call.
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void aDialledEmergencyNumberRaisesTheAutomaticAlarm() throws Exception {
        guard();
        // the app has been used: its chat socket is up
        WebsocketService.serverUrl = "wss://www.alarm-service.example:36809/fznetalarmapi/ws.action";
        app().startService(new Intent(app(), WebsocketService.class).putExtra("operation", "reconnect"));
        List<String> log = Stubs.log();
        until(() -> log.stream().anyMatch(l -> l.startsWith("WS-TEXT " + user.getOwnerId()) && l.contains("getNoSendMsg")));
        dial("0571110");
        // The dial only makes the receiver start WebsocketService with callAutoAlarm. The test
        // starts that intent itself so the alarm is actually sent.
        Intent auto = nextService();
        assertEquals(WebsocketService.class.getName(), auto.getComponent().getClassName());
        assertEquals("callAutoAlarm", auto.getStringExtra("operation"));
        app().startService(auto);
        // The alarm is complete once the room exists and holds the dial message with send state 5.
        // The server record must then show the phone mode.
        until(() -> room() != null && stored(room().getChatId()).stream()
                .anyMatch(m -> "用户拨打了报警电话：0571110".equals(m.getContent()) && m.getSendState() == 5));
        ChatRoom room = room();
        assertEquals("110", room.getAlarmType());
        assertEquals("电话", serverAlarm(room.getChatId()).get("alarmMod"));
    }

    @Test
    public void onlyEmergencyNumbersAndTheirLocalFormsCount() throws Exception {
        guard();
        // Every number in the first list must start callAutoAlarm. Every number in the second
        // list, including ones that merely end in an accepted number, must start nothing.
        for (String number : new String[]{"110", "0571110", "008657110", "12345", "96199"}) {
            dial(number);
            assertEquals(number, "callAutoAlarm", nextService().getStringExtra("operation"));
        }
        for (String number : new String[]{"13800000110", "012345678110", "0571114", "05711234567110"}) {
            dial(number);
            assertNull(number, nextService());
        }
    }

    private static void screen(String action) {
        app().sendBroadcast(new Intent(action));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveScreenTogglesWarnThenOneMoreRaisesTheUrgentAlarm() throws Exception {
        Stubs.urgentReady(user);
        guard();
        screen(Intent.ACTION_SCREEN_OFF);
        // The first screen-off also starts SinglePixelActivity.
        assertEquals(SinglePixelActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON}) {
            screen(action);
        }
        // After six screen events, starting with the screen-off above, the phone must vibrate and
        // no service may start yet.
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue("warned", shadowOf(vibrator).isVibrating());
        assertNull(nextService());
        // The seventh event, a screen-off, starts PowerTurnService with alarm under the extra key
        // opertiaon.
        screen(Intent.ACTION_SCREEN_OFF);
        Intent alarm = nextService();
        assertEquals(PowerTurnService.class.getName(), alarm.getComponent().getClassName());
        assertEquals("alarm", alarm.getStringExtra("opertiaon"));
    }

    @Test
    public void anIncomingCallPausesTheScreenGesture() throws Exception {
        Stubs.urgentReady(user);
        guard();
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call is broadcast first. The eight screen events that follow, more than the
        // seven that raise the alarm above, must then start no service.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800001234");
        screen(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        for (int i = 0; i < 4; i++) {
            screen(Intent.ACTION_SCREEN_OFF);
            screen(Intent.ACTION_SCREEN_ON);
        }
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(nextService());
    }
}
