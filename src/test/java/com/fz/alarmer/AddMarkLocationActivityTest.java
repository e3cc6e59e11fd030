/*
 * Drives the add-marked-place screen under Robolectric against the stub server. Each test
 * registers a fresh user, types the friend's number 13966660002 and a password, searches, adds the
 * place found and checks the stored relation. The second test clicks add on a row kept from an
 * earlier result while a new search is running.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.alarmer.Location.AddMarkLocationActivity;
import com.fz.alarmer.Model.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J27: a friend's marked place, found by the friend's number and its password, then added. */
@RunWith(RobolectricTestRunner.class)
public class AddMarkLocationActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    /**
     * Set by typed; the added relation rows are matched against its owner id.
     */
    private Userinfo user;

    /** A newly registered user's screen with the friend's number and the password typed. */
    private AddMarkLocationActivity typed(String password) throws Exception {
        Userinfo.setinfo(null);
        // (int)(Math.random()*8999) runs from 0 to 8998, so the suffix runs from 1000 to 9998 and
        // each test most likely gets a new number.
        user = Stubs.registerUser("1340000" + (1000 + (int) (Math.random() * 8999)));
        AddMarkLocationActivity activity = Robolectric.buildActivity(AddMarkLocationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText("13966660002");
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        return activity;
    }

    @Test
    public void theRightPasswordFindsThePlaceWhichIsAddedAWrongOneFindsNothing() throws Exception {
        AddMarkLocationActivity activity = typed("0000");
        ListView places = (ListView) activity.findViewById(R.id.list);
        activity.findViewById(R.id.search).performClick();
        // Search results arrive asynchronously, so the main looper is idled until the no-data
        // toast shows or 10000 ms pass.
        Stubs.idleMainLooperUntil(() -> "没有找到需要的数据！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(0, places.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.txt_password)).setText("1234");
        activity.findViewById(R.id.search).performClick();
        Stubs.idleMainLooperUntil(() -> places.getAdapter().getCount() == 1, 10000);
        // The row is built through the adapter, so its add button carries the adapter's click
        // handling.
        android.view.View row = places.getAdapter().getView(0, null, places);
        assertEquals("家", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.add).performClick();
        Stubs.idleMainLooperUntil(() -> activity.isFinishing(), 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Map<String, Object>> added = Stubs.state("Sharing", "SPOT_RELATIONS");
        // findFirst().get() throws when no relation names the user, which also fails the test; the
        // relation found must point at spot S1.
        assertEquals("S1", added.stream().filter(r -> user.getOwnerId().equals(r.get("relatedId")))
                .findFirst().get().get("spotId"));
    }

    @Test
    public void aPlaceShownIsAddedWhileANewSearchIsUnderway() throws Exception {
        AddMarkLocationActivity activity = typed("1234");
        ListView places = (ListView) activity.findViewById(R.id.list);
        activity.findViewById(R.id.search).performClick();
        Stubs.idleMainLooperUntil(() -> places.getAdapter().getCount() == 1, 10000);
        android.view.View row = places.getAdapter().getView(0, null, places);
        // The second search starts before the click, so the kept row must still add its place
        // while the list reloads.
        activity.findViewById(R.id.search).performClick();
        row.findViewById(R.id.add).performClick();
        Stubs.idleMainLooperUntil(() -> activity.isFinishing(), 10000);
        List<Map<String, Object>> added = Stubs.state("Sharing", "SPOT_RELATIONS");
        assertTrue(added.stream().anyMatch(r -> user.getOwnerId().equals(r.get("relatedId"))));
    }
}
