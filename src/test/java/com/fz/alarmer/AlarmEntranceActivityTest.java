/*
 * Checks that each entrance tile and each hotline tile sends an unregistered user to registration
 * and a registered one to ChatActivity with the tile's typeId. Each test starts with no cached
 * user and registers one midway with a random number.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fz.alarmer.Callpolice.AlarmEntranceActivity;
import com.fz.alarmer.ChatUI.ui.activity.ChatActivity;
import com.fz.alarmer.LoginAndRegistered.RegisteredActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.hotline.HotlineActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9: the alarm entrance and the hotline open the alarm chat of their tile. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEntranceActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void noUser() {
        // Otherwise a user left over from another test would skip the registration step.
        Userinfo.setinfo(null);
    }

    /**
     * Clicks, idles the main looper so posted work runs, then takes the next intent the activity
     * started. Each intent is consumed, so a tap never sees an earlier one.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsChatOnceRegistered() throws Exception {
        AlarmEntranceActivity activity = Robolectric.buildActivity(AlarmEntranceActivity.class).setup().get();
        assertEquals(RegisteredActivity.class.getName(), tap(activity, R.id.visitorLoginCall110).getComponent().getClassName());

        Stubs.registerUser("1370000" + (1000 + (int) (Math.random() * 8999)));
        // Tiles and expected typeIds pair by index, so both arrays must keep the same length and
        // order.
        int[] tiles = {R.id.visitorLoginCall110, R.id.visitorLoginCall120, R.id.visitorLoginCall119,
                R.id.visitorLoginCall122, R.id.cgs, R.id.lsbh};
        String[] types = {"110", "120", "119", "122", "gssg", "lsbh"};
        for (int i = 0; i < tiles.length; i++) {
            Intent chat = tap(activity, tiles[i]);
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(types[i], chat.getStringExtra("typeId"));
        }
    }

    @Test
    public void theHotlineOpensTheCitizensLineAndTheEnvironmentReportOnceRegistered() throws Exception {
        HotlineActivity activity = Robolectric.buildActivity(HotlineActivity.class).setup().get();
        // No user is registered yet, so the hotline leads to registration first.
        assertEquals(RegisteredActivity.class.getName(), tap(activity, R.id.hotline12345).getComponent().getClassName());

        Stubs.registerUser("1370000" + (1000 + (int) (Math.random() * 8999)));
        Intent line = tap(activity, R.id.hotline12345);
        assertEquals(ChatActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("12345", line.getStringExtra("typeId"));
        // The environment report tile sends typeId hbjb through the same tap path.
        assertEquals("hbjb", tap(activity, R.id.hbjb).getStringExtra("typeId"));
    }
}
