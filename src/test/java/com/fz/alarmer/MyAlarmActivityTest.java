/*
 * A single Robolectric test of MyAlarmActivity. Two alarms are created on the server for a fresh
 * user, and they must appear both in the list and in the local ChatRoomDao. One is then deleted
 * through the menu's selection flow, and the remaining one must open its chat and clear its badge.
 * rows() reads every row's last-message text by binding each position into a new holder.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Me.MyAlarmActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.service.BadgeIntentService;
import com.fz.db.ChatRoomDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J16: my alarms, downloaded from the server, deleted, opened. */
@RunWith(RobolectricTestRunner.class)
public class MyAlarmActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    /**
     * Creates one holder for each item and binds it, so the row text is read without any layout
     * pass.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.txtLastMsg)).getText().toString());
        }
        return rows;
    }

    @Test
    public void listsTheServersAlarmsDeletesOneAndOpensTheOther() throws Exception {
        Userinfo.setinfo(null);
        // The random suffix gives a mobile number ending between 1000 and 9998, so repeated runs
        // seldom clash.
        Userinfo user = Stubs.registerUser("1350000" + (1000 + (int) (Math.random() * 8999)));
        List<String> numbers = new ArrayList<>();
        for (String type : new String[]{"110", "119"}) {
            String reply = Stubs.post("addFzAlarm.action", Map.of("ownerId", user.getOwnerId(), "typeId", type,
                    "district", "西湖区"));
            // Each reply carries data.no. The expected row text is that number after the same
            // prefix the list shows.
            numbers.add("序号：" + JSON.parseObject(reply).getJSONObject("data").getString("no"));
        }
        MyAlarmActivity activity = Robolectric.buildActivity(MyAlarmActivity.class).setup().get();
        SwipeRecyclerView swipe = (SwipeRecyclerView) activity.findViewById(R.id.lv_message);
        RecyclerView list = swipe.getRecyclerView();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.getParent();
        // The checks start only when both alarms are listed and the spinner, which is the list's
        // parent, has stopped.
        Stubs.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 2 && !spinner.isRefreshing(), 10000);
        // Loading also stores the rooms locally, so the DAO's first page of 10 must hold both.
        assertEquals(2, new ChatRoomDao(activity).queryPage(1, 10).size());
        // Counting matches, instead of comparing whole lists, leaves the row order open.
        assertEquals(numbers.size(), rows(list).stream().filter(numbers::contains).count());

        // In this flow the first delete selection shows the checkboxes. The second, made after row
        // 0 is checked, brings up the confirmation dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        CheckBox check = (CheckBox) first.itemView.findViewById(R.id.checker);
        check.performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Confirming must shrink both the list and the DAO to one room.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stubs.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 1 && !spinner.isRefreshing(), 10000);
        List<ChatRoom> left = new ChatRoomDao(activity).queryPage(1, 10);
        assertEquals(1, left.size());

        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // Opening a row must start ChatActivity, with the room as JSON under chatRoom, and must
        // start BadgeIntentService with operation cancelMsg.
        row.itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(left.get(0).getChatId(), JSON.parseObject(chat.getStringExtra("chatRoom"), ChatRoom.class).getChatId());
        Intent badge = shadowOf(activity).getNextStartedService();
        assertEquals(BadgeIntentService.class.getName(), badge.getComponent().getClassName());
        assertEquals("cancelMsg", badge.getStringExtra("operation"));
    }
}
