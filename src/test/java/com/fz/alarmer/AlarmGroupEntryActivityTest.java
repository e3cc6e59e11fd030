/*
 * Seeds cached alarm group types before each test, then checks the report centre grid and a single
 * group's button rows. The grid sends unregistered users to registration and registered ones to
 * ChatActivity with the type, form id, form count and class name. The group screen lays its types
 * out two a row, with colours only where a type defines them.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.PrefsHelper;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.Index.AlarmGroupEntry2019Activity;
import com.fz.alarmer.Index.AlarmGroupEntryActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.Userinfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: the report centre and a group's entry open the alarm chat of a report type. */
@RunWith(RobolectricTestRunner.class)
public class AlarmGroupEntryActivityTest {
    /**
     * Lenient JSON with single quotes and bare keys, which Gson's fromJson accepts; only the first
     * type has a form and colours.
     */
    private static final String TYPES = "[{id:'hdjb',name:'黄赌举报',group_id:'g3',group_name:'举报中心',"
            + "form_id:'F1',form_count:2,class_name:'ReportActivity',col_val:'#1565C0',col_press:'#0D47A1'},"
            + "{id:'hejb',name:'黑恶举报',group_id:'g3',group_name:'举报中心'},"
            + "{id:'sdjb',name:'涉毒举报',group_id:'g3',group_name:'举报中心'}]";

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void cachedTypes() {
        Userinfo.setinfo(null);
        // Stored before each test, so every screen built in it reads the same three types.
        new PrefsHelper(RuntimeEnvironment.getApplication()).putString("keyAlarmGroupType", TYPES);
    }

    @Test
    public void theReportCentreSendsTheTypeAndItsForm() throws Exception {
        AlarmGroupEntry2019Activity activity = Robolectric.buildActivity(AlarmGroupEntry2019Activity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.group_grid_view);
        // The grid holds 11 entries, more than the three cached types.
        assertEquals(11, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(RegisteredActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Stubs.registerUser("1380000" + (1000 + (int) (Math.random() * 8999)));
        grid.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("hdjb", chat.getStringExtra("typeId"));
        assertEquals("F1", chat.getStringExtra("formId"));
        // formCount comes back as a Serializable Integer, so it is compared with the boxed 2.
        assertEquals(2, chat.getSerializableExtra("formCount"));
        assertEquals("ReportActivity", chat.getStringExtra("className"));

        // Position 4 maps to wzjb, which the cached types do not contain, so no form id is sent.
        grid.performItemClick(null, 4, 4);
        Intent traffic = shadowOf(activity).getNextStartedActivity();
        assertEquals("wzjb", traffic.getStringExtra("typeId"));
        assertNull("no form for an unknown type", traffic.getStringExtra("formId"));
    }

    @Test
    public void aGroupShowsItsTypesTwoARowInTheirColours() {
        AlarmGroupType[] types = new Gson().fromJson(TYPES, AlarmGroupType[].class);
        AlarmGroupType group = types[0];
        // The first type also serves as the group and is added to itself, so the group holds all
        // three types.
        for (AlarmGroupType type : types) {
            group.addItem(type);
        }
        AlarmGroupEntryActivity activity = Robolectric.buildActivity(AlarmGroupEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlarmGroupEntryActivity.class).putExtra("group", group))
                .setup().get();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.group_button_container);
        // Three types at two a row make two rows.
        assertEquals(2, rows.getChildCount());
        TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.button1);
        assertEquals("黄赌举报", first.getText().toString());
        assertTrue("pressed and normal colours", first.getBackground() instanceof StateListDrawable);
        // hejb defines no colours, so its button keeps a plain background.
        assertFalse(rows.getChildAt(0).findViewById(R.id.button2).getBackground() instanceof StateListDrawable);
        // The odd third type leaves the second slot of the last row hidden.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.button2).getVisibility());

        // Clicking the second button opens the second type's chat, with the type's name as the
        // title.
        rows.getChildAt(0).findViewById(R.id.button2).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("hejb", chat.getStringExtra("typeId"));
        assertEquals("黑恶举报", chat.getStringExtra("title"));

        AlarmGroupEntryActivity none = Robolectric.buildActivity(AlarmGroupEntryActivity.class).setup().get();
        assertEquals("no group passed: no rows", 0, ((LinearLayout) none.findViewById(R.id.group_button_container)).getChildCount());
    }
}
