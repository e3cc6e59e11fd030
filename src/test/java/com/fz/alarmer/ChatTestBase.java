/*
 * Shared setup for chat-screen tests under Robolectric. The stub server starts once per class,
 * each test gets a newly registered user placed at a fixed position, and teardown closes any open
 * ChatActivity and then stops the services. Subclasses open ChatActivity through open or raise,
 * read state through room, shown and stored, and wait with until, which also runs started
 * services.
 */
package com.fz.alarmer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.service.BdLocationService;
import com.fz.alarmer.service.WebsocketService;
import com.fz.db.ChatInfoDao;
import com.fz.db.ChatRoomDao;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A registered user somewhere the geocoder knows, and the chat screen's helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    protected Userinfo user;
    protected ActivityController<ChatActivity> controller;
    protected ChatActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void registeredUserSomewhere() throws Exception {
        // Clearing the saved user info and the last location keeps one test's login or fix from
        // carrying into the next.
        Userinfo.setinfo(null);
        BdLocationService.lastLocation = null;
        Map<String, ?> users = Stubs.state("Accounts", "USERS"); // a number no one has registered yet
        // The number is built from the stub's current user count, so each test registers a new
        // one: with 3 users it is 13600001003.
        user = Stubs.registerUser("1360000" + (1000 + users.size()));
        // This fixes the district that the alarm tests expect the server to record.
        Device.locateAt(30.27, 120.15, "浙江省", "杭州市", "西湖区");
    }

    @After
    public void stop() throws Exception {
        // Skipped when the test already destroyed the activity itself.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Device.stopServices();
    }

    protected void open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Opens a chat of the type and waits for its room and the police's greeting. */
    protected ChatRoom raise(String typeId) throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("typeId", typeId));
        // The one shown item is the greeting that each test's later counts start from.
        until(() -> room() != null && shown().size() == 1);
        return room();
    }

    /** Runs the app's services and its main looper until cond holds. */
    protected void until(java.util.function.BooleanSupplier cond) throws Exception {
        try {
            // On a timeout the error is rethrown with the stub's last 12 requests appended; the
            // lower bound is clamped at 0 for shorter logs.
            Device.until(cond);
        } catch (AssertionError e) {
            List<String> log = Stubs.log();
            throw new AssertionError(e.getMessage() + "; the server's last requests: "
                    + log.subList(Math.max(0, log.size() - 12), log.size()), e);
        }
    }

    protected ChatRoom room() {
        // Takes the first room of the first page of 10; each test's user is new, so normally only
        // its own rooms are there.
        List<ChatRoom> rooms = new ChatRoomDao(RuntimeEnvironment.getApplication()).queryPage(1, 10);
        return rooms.isEmpty() ? null : rooms.get(0);
    }

    /** The texts the chat shows, in order. */
    protected List<String> shown() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chat_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Creates and binds a new holder for every position with view type 0, rather than
            // reading the list's children, so items that are not laid out are included too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.message_text)).getText().toString());
        }
        return texts;
    }

    protected void say(String text) {
        ((EditText) activity.findViewById(R.id.chat_input)).setText(text);
        // Only clicks send; callers wait for the message with until.
        activity.findViewById(R.id.chat_send).performClick();
    }

    protected List<MessageInfo> stored(String chatId) {
        // The first page of up to 50 stored messages of the chat.
        return new ChatInfoDao(RuntimeEnvironment.getApplication()).queryMessages(chatId, null, 1, 50, false);
    }

    protected static Map<String, Object> serverAlarm(String chatId) throws Exception {
        Map<String, Map<String, Object>> alarms = Stubs.state("Alarms", "ALARMS");
        return alarms.get(chatId);
    }
}
