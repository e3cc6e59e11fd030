/*
 * Drives the chat screen end to end against the stub server. Each test opens ChatActivity with an
 * alarm type or a saved room, waits with the base class's until for the room and its first shown
 * message, then types texts or posts operator actions to the stub. It then checks the local
 * database, the stub's state and the rendered list. Tests that imitate the process ending call
 * Device.stopServices between openings. The last test sends the chat socket through a Door proxy
 * so that a reconnect and a second connect overlap in a fixed order, and it listens on EventBus
 * for the socket-state event.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.alarmer.service.WebsocketService;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** J14 (text): a 110 alarm raised from the chat screen, then the chat with the police. */
public class ChatActivityTest extends ChatTestBase {

    @Test
    public void raisesTheAlarmThenTextsGoOutAndThePoliceAnswer() throws Exception {
        // Both extras carry 110 here; the repeat-alarm test shows that without a title extra the
        // action bar still takes the type id as its title.
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("typeId", "110").putExtra("title", "110"));
        // room() reads the first room from the local database, so this waits until the alarm has
        // made a room and exactly one message is shown, which the next assertion expects to be the
        // police's greeting.
        until(() -> room() != null && shown().size() == 1);
        ChatRoom room = room();
        // The stub keys its alarms by chat id, so a null map here means the room's chat id never
        // reached the server.
        Map<String, Object> alarm = serverAlarm(room.getChatId());
        assertEquals(user.getOwnerId(), alarm.get("ownerId"));
        // Matches the district given to Device.locateAt in the base class's setup, so the alarm
        // carries the phone's geocoded position.
        assertEquals("西湖区", alarm.get("district"));
        assertEquals(alarm.get("orgName"), room.getOrgName());
        assertTrue("the police's greeting", shown().get(0).contains("接警序号：" + alarm.get("no")));

        say("有人打架");
        // Waiting for the state-5 count to reach 2 and then 3 makes the two texts go out one at a
        // time; the count starts from one because the room already holds a message.
        until(() -> stored(room.getChatId()).stream().filter(m -> m.getSendState() == 5).count() == 2);
        say("在文三路口");
        until(() -> stored(room.getChatId()).stream().filter(m -> m.getSendState() == 5).count() == 3);
        // The stub's CHATS state maps a chat id to the messages it received, in order, so the last
        // entry must be the latest text.
        List<Map<String, Object>> chat = ((Map<String, List<Map<String, Object>>>) Stubs.state("Alarms", "CHATS"))
                .get(room.getChatId());
        assertEquals("在文三路口", chat.get(chat.size() - 1).get("text"));

        // operatorSend.action makes the stub push a text into the chat as the police would; the
        // wait below ends once the activity shows it.
        Stubs.post("operatorSend.action", Map.of("chatId", room.getChatId(), "text", "民警已出发"));
        until(() -> shown().contains("民警已出发"));
        // Index 0 is the greeting, so items 1 to 3 must be the two texts and the reply, in that
        // order.
        assertEquals(List.of("有人打架", "在文三路口", "民警已出发"), shown().subList(1, 4));
        // The reply arrived while the activity was resumed, so no stored message may count as
        // unread.
        assertEquals("read while shown", 0, new ChatInfoDao(activity).countUnread());
    }

    @Test
    public void aPhoneWithoutAMobileRadioChatsOverWifiAndMayFallAsleepOnceTheChatServiceStops() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network info and marking wifi connected gives a phone with no mobile
        // radio, and the chat must still work over wifi.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ChatRoom room = raise("110");
        say("有人打架");
        until(() -> stored(room.getChatId()).stream().filter(m -> m.getSendState() == 5).count() == 2);

        // The latest wake lock the app created must be held while the chat service runs and
        // released once stopServices destroys the services.
        PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(awake.isHeld());
        Device.stopServices();
        assertFalse(awake.isHeld());
    }

    @Test
    public void awayFromTheChatMessagesCountAsUnreadAndTheClosingTextClosesTheRoom() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("typeId", "119"));
        until(() -> room() != null && shown().size() == 1);
        String chatId = room().getChatId();
        // Pausing leaves the activity created but not in front, so the next incoming text must
        // count as unread.
        controller.pause();
        Stubs.post("operatorSend.action", Map.of("chatId", chatId, "text", "请到路边等候"));
        // The room's new-message count and the database's unread count for the chat must both be 1
        // after the one reply.
        until(() -> room().getNewCount() == 1);
        assertEquals(1, new ChatInfoDao(activity).countUnreadByChat(chatId));

        // operatorClose.action closes the alarm on the stub; the room must reach state 40 and the
        // close must arrive as a second unread message.
        Stubs.post("operatorClose.action", Map.of("chatId", chatId));
        until(() -> room().getState() == 40);
        assertEquals(2, room().getNewCount());
    }

    @Test
    public void aSecondAlarmOfTheSameTypeGoesBackToTheOpenOne() throws Exception {
        // The same intent is reused for both openings, so the second carries exactly the first's
        // extras.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("typeId", "122");
        open(call);
        until(() -> room() != null && shown().size() == 1);
        String chatId = room().getChatId();
        // Destroying the first activity means the second opening must find the open room from
        // stored state, not from a live activity.
        controller.pause().stop().destroy();
        open(call);
        // Waits for the greeting to be shown again and for the action bar to take the type id as
        // its title, since no title extra was given.
        until(() -> shown().size() == 1 && activity.getSupportActionBar().getTitle().equals("122"));
        // Only one local room and one stub alarm may exist for this user, and the room keeps the
        // first chat id.
        assertEquals(1, new ChatRoomDao(activity).queryPage(1, 10).size());
        assertEquals(1, ((Map<String, Map<String, Object>>) Stubs.state("Alarms", "ALARMS")).values().stream()
                .filter(a -> a.get("ownerId").equals(user.getOwnerId())).count());
        assertEquals(chatId, room().getChatId());
    }

    @Test
    public void whatThePoliceWroteWhileTheAppWasClosedArrivesOnReconnect() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("typeId", "110"));
        until(() -> room() != null && shown().size() == 1);
        ChatRoom room = room();
        controller.pause().stop().destroy();
        // Closing the activity and stopping the services imitates the app's process ending, so the
        // operator's text cannot be delivered live.
        Device.stopServices();
        Stubs.post("operatorSend.action", Map.of("chatId", room.getChatId(), "text", "请回电"));
        // The stub's ChatSocket OUTBOX holds undelivered messages by owner id and then by message,
        // so one entry means the text is waiting.
        Map<String, Map<String, Object>> outbox =
                ((Map<String, Map<String, Map<String, Object>>>) Stubs.state("ChatSocket", "OUTBOX")).get(user.getOwnerId());
        assertEquals("kept until acknowledged", 1, outbox.size());

        // This time the activity is opened from the saved room serialized with fastjson, not from
        // a type id.
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatRoom", com.alibaba.fastjson.JSON.toJSONString(room)));
        // The outbox must empty once the app has received the text, and the room then stores two
        // messages: the first one and the delayed reply.
        until(() -> shown().contains("请回电") && outbox.isEmpty());
        assertEquals(2, stored(room.getChatId()).size());
    }

    /**
     * Written on the EventBus posting thread and read by until on the test thread, hence volatile;
     * it only ever goes from false to true.
     */
    private volatile boolean socketOpened;

    @Subscribe
    public void socketState(MessageEvent event) {
        // Records a socket-state event carrying 1; the |= keeps the flag true once seen, whatever
        // later events say.
        socketOpened |= "EvenNameDisplaySocketState".equals(event.getName()) && Integer.valueOf(1).equals(event.getObj());
    }

    /**
     * The service connects again, the typed text makes it connect once more, and the first of the
     * two connections opens while the second is still opening.
     */
    @Test
    public void aTextTypedWhileTheConnectionIsMadeAgainWaitsForItAndGoesOut() throws Exception {
        ChatRoom room = raise("110");
        // The real server URL is read before the Door is built so the proxy forwards there;
        // serverUrl is then pointed at the proxy's local port, keeping the same scheme, host and
        // path.
        URI server = URI.create(WebsocketService.serverUrl);
        Door door = new Door(server);
        WebsocketService.serverUrl = new URI(server.getScheme(), null, server.getHost(), door.entrance.getLocalPort(),
                server.getPath(), null, null).toString();
        // The reconnect operation makes the service open its first connection, which now goes
        // through the proxy.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                WebsocketService.class).putExtra("operation", "reconnect"));
        // The first connection has reached the proxy but is held there, since allowed is still 0.
        until(() -> door.arrived.get() == 1);
        // Kept so that this first client can be closed at the end of the test.
        WebSocketClient first = Device.chatSocket();
        // Registered before any held connection is let through, so the open event of the first one
        // is seen.
        EventBus.getDefault().register(this);
        try {
            say("有人打架");
            // The typed text makes the service connect once more, a second arrival held behind the
            // first.
            until(() -> door.arrived.get() == 2);
            // Releasing only connection 0 makes the first connection open while the second still
            // waits.
            door.allowed.set(1);
            until(() -> socketOpened);
            // While the second connection is held, the text must still be in state 3.
            assertEquals("still waiting for the second connection, not failed", 3, stored(room.getChatId()).stream()
                    .filter(m -> "有人打架".equals(m.getContent())).findFirst().get().getSendState());
        } finally {
            // In finally so that a failed assertion still releases every held and future
            // connection and the proxy threads can finish.
            door.allowed.set(Integer.MAX_VALUE);
        }
        // Once released, the text goes out and the stub records it as the chat's last message.
        until(() -> stored(room.getChatId()).stream().filter(m -> m.getSendState() == 5).count() == 2);
        List<Map<String, Object>> chat = ((Map<String, List<Map<String, Object>>>) Stubs.state("Alarms", "CHATS"))
                .get(room.getChatId());
        assertEquals("有人打架", chat.get(chat.size() - 1).get("text"));
        first.closeBlocking();
    }

    /** A way to the chat server that lets its connections through in the order they came, once allowed. */
    private static final class Door extends Thread {
        /**
         * Port 0 lets the system pick a free port, which the test reads with getLocalPort.
         */
        final ServerSocket entrance = new ServerSocket(0);
        /**
         * Counts accepted connections; each one takes the count before its own arrival as its
         * number, starting at 0.
         */
        final AtomicInteger arrived = new AtomicInteger();
        /**
         * Connection n is let through once allowed exceeds n, so setting 1 releases only the
         * first, and MAX_VALUE releases all.
         */
        final AtomicInteger allowed = new AtomicInteger();
        private final URI server;

        /**
         * The constructor starts the accept thread itself, as a daemon so that a proxy left
         * running does not keep the JVM from exiting.
         */
        Door(URI server) throws IOException {
            this.server = server;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a connection arrives; closing the server socket throws an
                    // IOException, which ends the loop.
                    Socket visitor = entrance.accept();
                    int number = arrived.getAndIncrement();
                    // Each connection is held and forwarded on its own daemon thread, so the loop
                    // keeps accepting while earlier connections wait.
                    daemon(() -> {
                        // Polls every 10 ms until this connection's number is allowed.
                        while (allowed.get() <= number) {
                            Thread.sleep(10);
                        }
                        // The upstream socket opens only after release, so the server sees nothing
                        // of a held connection; both sockets close when the server-to-client copy
                        // ends.
                        try (Socket inside = new Socket(server.getHost(), server.getPort()); visitor) {
                            // Client-to-server bytes are copied on another thread while this one
                            // copies server-to-client, so both directions flow at once.
                            daemon(() -> visitor.getInputStream().transferTo(inside.getOutputStream()));
                            inside.getInputStream().transferTo(visitor.getOutputStream());
                        }
                        return null;
                    });
                }
            } catch (IOException closed) {
                // the test is over
            }
        }

        /**
         * Runs work on a daemon thread and drops any exception, which here comes from a socket
         * closed on either side.
         */
        private static void daemon(java.util.concurrent.Callable<Object> work) {
            Thread thread = new Thread(() -> {
                try {
                    work.call();
                } catch (Exception ignored) {
                    // a side closed
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }
}
