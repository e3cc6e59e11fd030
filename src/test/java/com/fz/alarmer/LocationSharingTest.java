/*
 * Tests companion sharing and real-time location sharing between two registered users, switching
 * the app's user with Stubs.registerUser and clearing the cached Userinfo to re-read what a screen
 * saved. Periodic location reports are driven by taking the PendingIntent scheduled on the shadow
 * AlarmManager and handing its intent to ReportLocAlarmReceiver; the stub's recorded fixes are
 * read through Stubs.state. Lists are read by binding adapter rows into fresh holders, and maps
 * through the private overlays field of the map object. Further tests cover pages of 20 rows,
 * offline loads and refreshes, share expiry, location clients being stopped, and the location
 * request and answer sent between phones over the chat websocket.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fz.alarmer.Location.BDMapActivity;
import com.fz.alarmer.Location.RealTimeLocationActivity;
import com.fz.alarmer.Me.MyLineActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.Setting.NewAuthorizedActivity;
import com.fz.alarmer.Setting.NewSafeCompanionActivity;
import com.fz.alarmer.Setting.SafeCompanionSettingsActivity;
import com.fz.alarmer.service.BdLocationService;
import com.fz.alarmer.service.ReportLocAlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** J22–J25: companions and real-time sharing: B's reported fixes reach A's lists, map and trajectory. */
public class LocationSharingTest extends ChatTestBase {

    private static ShadowAlarmManager alarms() {
        // The shadow of the application's AlarmManager, which records alarms instead of firing
        // them.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The periodic report fires, as the AlarmManager would, with the phone at the point. */
    private void report(double lat, double lng) throws Exception {
        Device.locateAt(lat, lng, "浙江省", "杭州市", "西湖区");
        // Needs a scheduled report alarm, so it may only run after sharing has started one; the
        // saved intent is what the alarm would have delivered.
        Intent tick = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        // Called directly, as the system would on the alarm, with the phone now at the given
        // point.
        new ReportLocAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), tick);
    }

    /**
     * Each row comes out as mobile and address joined by a bar, e.g. a number then |浙江省杭州市西湖区文三路.
     */
    private static List<String> rows(SwipeRecyclerView list) {
        RecyclerView recycler = list.getRecyclerView();
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // Every row is bound into a new holder of view type 0, so rows come out whether or not
            // they are laid out on screen.
            RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
            recycler.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.mobile)).getText() + "|"
                    + ((TextView) holder.itemView.findViewById(R.id.tvAddress)).getText());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> overlays(MapView map) throws Exception {
        // getDeclaredField looks only at the map object's own class, not its superclasses.
        Field field = map.getMap().getClass().getDeclaredField("overlays");
        field.setAccessible(true);
        return (List<Object>) field.get(map.getMap());
    }

    @Test
    public void bSharesWithAAndBsReportedFixesReachAsListsMapAndTrajectory() throws Exception {
        Userinfo a = user;
        // Registering B makes B the app's current user, so the companion and grant screens below
        // act as B.
        Userinfo b = Stubs.registerUser("1350001" + (1000 + (int) (Math.random() * 8999)));

        NewSafeCompanionActivity companion = Robolectric.buildActivity(NewSafeCompanionActivity.class).setup().get();
        type(companion, R.id.phone, a.getMobileNo());
        type(companion, R.id.name, "小A");
        companion.findViewById(R.id.save).performClick();
        // Saving finishes the screen and schedules the report alarm that report later pulls.
        until(() -> companion.isFinishing() && alarms().peekNextScheduledAlarm() != null);
        // Dropping the cached Userinfo makes getInstance reload it, so the check reads what was
        // stored, not the object in memory.
        Userinfo.setinfo(null);
        assertEquals("kept on the device", "1", Userinfo.getInstance(companion).getShareFamily());
        SafeCompanionSettingsActivity settings = Robolectric.buildActivity(SafeCompanionSettingsActivity.class).setup().get();
        ListView companions = (ListView) settings.findViewById(R.id.companion_list);
        until(() -> companions.getAdapter().getCount() == 1);
        // Two fixes, the second one being the latest, whose coordinates the map checks below
        // expect.
        report(30.2701, 120.1501);
        report(30.2705, 120.1509);
        Map<String, List<?>> fixes = Stubs.state("Locations", "FIXES");
        // Waits until the stub has recorded both fixes under B's owner id.
        until(() -> fixes.getOrDefault(b.getOwnerId(), List.of()).size() == 2);

        NewAuthorizedActivity grant = Robolectric.buildActivity(NewAuthorizedActivity.class).setup().get();
        type(grant, R.id.phone, a.getMobileNo());
        // Two taps on top of the starting value of 1 give 3 days.
        grant.findViewById(R.id.add_duration).performClick();
        grant.findViewById(R.id.add_duration).performClick();
        assertEquals("3", ((EditText) grant.findViewById(R.id.duration)).getText().toString());
        grant.findViewById(R.id.save).performClick();
        until(() -> grant.isFinishing());
        Userinfo.setinfo(null);
        // Integer division rounds down: an expiry 3 days ahead minus a few seconds is 259,195,000
        // ms, which is 71 hours and so 2 whole days.
        long days = (Userinfo.getInstance(grant).getLocShareExpiredDate().getTime() - System.currentTimeMillis()) / 3600000 / 24;
        assertEquals("kept on the device: about 3 days", 2, days);

        // Switches back to A, who sees B's shares.
        Stubs.registerUser(a.getMobileNo());
        MyLineActivity line = Robolectric.buildActivity(MyLineActivity.class).setup().get();
        SwipeRecyclerView lineList = (SwipeRecyclerView) line.findViewById(R.id.swipeRecyclerView);
        until(() -> rows(lineList).size() == 1);
        assertEquals(b.getMobileNo() + "|浙江省杭州市西湖区文三路", rows(lineList).get(0));

        // A also shares with another number, so A's real-time list holds two rows: A's own and
        // B's.
        Stubs.post("saveShareRealtimeSetting.action", Map.of("ownerId", a.getOwnerId(),
                "recvMobile", "13900001234", "authDuration", "1"));
        RealTimeLocationActivity realTime = Robolectric.buildActivity(RealTimeLocationActivity.class).setup().get();
        SwipeRecyclerView shares = (SwipeRecyclerView) realTime.findViewById(R.id.swipe_recycler_view);
        until(() -> shares.getRecyclerView().getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = shares.getRecyclerView().getAdapter().createViewHolder(shares.getRecyclerView(), 0);
        // Row 1 is B's share, whose address comes from B's last report.
        shares.getRecyclerView().getAdapter().bindViewHolder(row, 1);
        assertEquals("浙江省杭州市西湖区文三路", ((TextView) row.itemView.findViewById(R.id.tvAddress)).getText().toString());
        // The click is recorded when it happens, so rebinding the same holder to row 0 afterwards
        // does not change the intent popped below.
        row.itemView.performClick();
        shares.getRecyclerView().getAdapter().bindViewHolder(row, 0);
        assertEquals("A's own share has no place", "", ((TextView) row.itemView.findViewById(R.id.tvAddress)).getText().toString());
        Intent onMap = shadowOf(realTime).getNextStartedActivity();
        BDMapActivity shareMap = Robolectric.buildActivity(BDMapActivity.class, onMap).setup().get();
        LatLng shown = ((MapView) shareMap.findViewById(R.id.mapView)).getMap().getMapStatus().target;
        // The map opens centred on B's latest fix.
        assertEquals(30.2705, shown.latitude, 1e-9);

        RecyclerView.ViewHolder lineRow = lineList.getRecyclerView().getAdapter().createViewHolder(lineList.getRecyclerView(), 0);
        lineList.getRecyclerView().getAdapter().bindViewHolder(lineRow, 0);
        lineRow.itemView.performClick();
        BDMapActivity track = Robolectric.buildActivity(BDMapActivity.class, shadowOf(line).getNextStartedActivity()).setup().get();
        MapView trackMap = (MapView) track.findViewById(R.id.mapView);
        until(() -> trackMap.getMap().getMapStatus() != null);
        // The track opens on the longitude of B's second fix.
        assertEquals(120.1509, trackMap.getMap().getMapStatus().target.longitude, 1e-9);
        // Choosing trajectory draws B's path; the wait below polls until a Polyline overlay
        // exists.
        track.onOptionsItemSelected(new RoboMenuItem(R.id.action_trajectory));
        until(() -> {
            try {
                // overlays throws a checked exception, which the BooleanSupplier cannot, so it is
                // wrapped.
                return overlays(trackMap).stream().anyMatch(o -> o.getClass().getSimpleName().equals("Polyline"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // One marker, one line and one time label for each of the two fixes: 1 + 1 + 2.
        assertEquals("the marker, the line and a time for each of the 2 fixes", 4, overlays(trackMap).size());
    }

    /** The real-time list of the user's 21 shares, laid out with its first page of 20 rows. */
    private SwipeRecyclerView realTimeOf21Shares() throws Exception {
        // Twenty-one receivers, 13900001000 to 13900001020, so the first page holds 20 and the
        // second exactly one.
        for (int i = 0; i < 21; i++) {
            Stubs.post("saveShareRealtimeSetting.action", Map.of("ownerId", user.getOwnerId(),
                    "recvMobile", "1390000" + (1000 + i), "authDuration", "1"));
        }
        RealTimeLocationActivity realTime = Robolectric.buildActivity(RealTimeLocationActivity.class).setup().get();
        SwipeRecyclerView shares = (SwipeRecyclerView) realTime.findViewById(R.id.swipe_recycler_view);
        until(() -> shares.getRecyclerView().getAdapter().getItemCount() == 20);
        // Without a measured and laid-out size the RecyclerView has no children and scrollBy
        // cannot reach the end that triggers loading more.
        shares.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        shares.layout(0, 0, 480, 800);
        return shares;
    }

    @Test
    public void sharingStopsAfterItsExpiryAndListsComeInPages() throws Exception {
        Userinfo a = user;
        SwipeRecyclerView shares = realTimeOf21Shares();
        RecyclerView list = shares.getRecyclerView();
        // Scrolling far past the end loads the second page.
        list.scrollBy(0, 100000);
        until(() -> list.getAdapter().getItemCount() == 21);

        // Expired 30 s ago, which is still inside the minute after expiry, so the report must
        // schedule the next one.
        a.setLocShareExpiredDate(new java.util.Date(System.currentTimeMillis() - 30000));
        com.fz.alarmer.util.ReportLocAlarmScheduler.startReportLocAlarm(shares.getContext());
        report(30.27, 120.15);
        assertTrue("reports until a minute past the expiry", alarms().peekNextScheduledAlarm() != null);
        // At 120 s past expiry the report must stop scheduling, so the cut-off lies between the
        // two.
        a.setLocShareExpiredDate(new java.util.Date(System.currentTimeMillis() - 120000));
        report(30.27, 120.15);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    /** Another phone, on the chat socket as the given user: it hears what comes to it. */
    private static org.java_websocket.client.WebSocketClient otherPhone(String userId,
            java.util.concurrent.BlockingQueue<String> heard) throws Exception {
        // The other phone, connected to the chat socket as the given user id; every text frame it
        // receives goes into the queue.
        org.java_websocket.client.WebSocketClient phone = new org.java_websocket.client.WebSocketClient(
                new java.net.URI("wss://www.alarm-service.example:36809/fznetalarmapi/ws.action?userId=" + userId)) {
            @Override public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                heard.add(message);
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // Waits up to 10 s for the connection and fails the test if it does not open.
        assertTrue(phone.connectBlocking(10, java.util.concurrent.TimeUnit.SECONDS));
        return phone;
    }

    /** Waits for what the other phone hears that holds the text. */
    private static String heardWith(java.util.concurrent.BlockingQueue<String> heard, String text) throws Exception {
        String frame;
        do {
            // Waits up to 10 s per frame; idling the main looper each pass lets the app handle
            // what it receives meanwhile.
            frame = heard.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } while (frame != null && !frame.contains(text));
        return frame;
    }

    @Test
    public void aCompanionsMapAsksForHisLivePositionAndAnAlarmChatIgnoresTheAnswer() throws Exception {
        Userinfo b = Stubs.registerUser("1350002" + (1000 + (int) (Math.random() * 8999)));
        // B shares with the test's own user, so that user's line lists B.
        Stubs.post("saveShareFamilySetting.action", Map.of("ownerId", b.getOwnerId(), "recvMobile", user.getMobileNo()));
        java.util.concurrent.BlockingQueue<String> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        // The phone is connected as B before the map opens, so it can hear the map's request.
        org.java_websocket.client.WebSocketClient phone = otherPhone(b.getOwnerId(), heard);
        Stubs.registerUser(user.getMobileNo());
        // An alarm chat is raised so one is open while the answer arrives; it must ignore that
        // answer.
        raise("110");

        MyLineActivity line = Robolectric.buildActivity(MyLineActivity.class).setup().get();
        SwipeRecyclerView lineList = (SwipeRecyclerView) line.findViewById(R.id.swipeRecyclerView);
        until(() -> rows(lineList).size() == 1);
        RecyclerView.ViewHolder lineRow = lineList.getRecyclerView().getAdapter().createViewHolder(lineList.getRecyclerView(), 0);
        lineList.getRecyclerView().getAdapter().bindViewHolder(lineRow, 0);
        lineRow.itemView.performClick();
        BDMapActivity map = Robolectric.buildActivity(BDMapActivity.class, shadowOf(line).getNextStartedActivity()).setup().get();
        String asked = heardWith(heard, "locReq");
        // The request must name the asking user as its sender.
        assertTrue(asked != null && asked.contains("\"from\":\"" + user.getOwnerId()));
        // B's answer, addressed to the asking user, with a new position.
        phone.send("{\"msgType\":\"p2pCmd\",\"text\":\"locResp\",\"msgId\":\"r1\",\"to\":\""
                + user.getOwnerId() + "\",\"lat\":30.2801,\"lng\":120.1601}");
        MapView view = (MapView) map.findViewById(R.id.mapView);
        // The exact comparison holds because the map target comes from the same 30.2801 the answer
        // sent.
        until(() -> view.getMap().getMapStatus() != null && view.getMap().getMapStatus().target.latitude == 30.2801);
        assertTrue(!org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("the chat shows the police's greeting only", 1, shown().size());

        // Now B asks, and the app must answer B by itself, naming the user as sender.
        phone.send("{\"msgType\":\"p2pCmd\",\"text\":\"locReq\",\"msgId\":\"q1\",\"to\":\"" + user.getOwnerId() + "\"}");
        String answer = heardWith(heard, "locResp");
        assertTrue("the answer came back to the asking phone", answer != null && answer.contains("\"from\":\"" + user.getOwnerId()));
        phone.closeBlocking();
    }

    @Test
    public void realTimeRefreshAnsweredWithAnErrorCodeStopsSpinning() throws Exception {
        // An owner id the stub does not know, so the list request comes back with an error code
        // and its message.
        Userinfo.getInstance(RuntimeEnvironment.getApplication()).setOwnerId("no-such-user");
        RealTimeLocationActivity realTime = Robolectric.buildActivity(RealTimeLocationActivity.class).setup().get();
        SwipeRecyclerView shares = (SwipeRecyclerView) realTime.findViewById(R.id.swipe_recycler_view);
        until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The first child of the list is its SwipeRefreshLayout, which must have stopped spinning
        // after the error.
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) shares.getChildAt(0)).isRefreshing());
    }

    @Test
    public void realTimeListAfterNetworkErrorsLoadsTheMissedPageAndDropsTheClearedRows() throws Exception {
        SwipeRecyclerView shares = realTimeOf21Shares();
        RecyclerView list = shares.getRecyclerView();
        // The finally block puts the network back even if an assertion fails, so later tests are
        // not left offline.
        try {
            Device.network(false);
            list.scrollBy(0, 100000);
            // The failed second-page load shows one toast.
            until(() -> ShadowToast.shownToastCount() == 1);
            Device.network(true);
            // Scrolling back a little and then to the end again triggers loading the missed page;
            // 21 rows show it arrived.
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            until(() -> list.getAdapter().getItemCount() == 21);

            Device.network(false);
            // An offline refresh fails after the list has been cleared, which the second toast
            // marks.
            shares.onRefresh();
            until(() -> ShadowToast.shownToastCount() == 2);
            // Laying out again makes the child count reflect the now empty adapter.
            shares.layout(0, 0, 480, 800);
            assertEquals("the cleared rows are no longer shown", 0, list.getChildCount());
        } finally {
            Device.network(true);
        }
    }

    @Test
    public void eachReportTickStopsItsLocationClientAfterItsFix() throws Exception {
        ReportLocAlarmReceiver receiver = new ReportLocAlarmReceiver();
        // One report tick delivered directly with the receiver's action.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("android.alarm.fzat.reportLoc.action"));
        Map<String, List<?>> fixes = Stubs.state("Locations", "FIXES");
        until(() -> fixes.containsKey(user.getOwnerId()));
        // Once the fix reached the stub, the receiver's own location client must no longer be
        // locating.
        assertFalse(Device.locating(receiver.locationClient));
    }

    @Test
    public void theLocationServiceStopsLocatingWhenDestroyed() throws Exception {
        // shareFamily set to 1 so the service runs with sharing on and produces a fix.
        Userinfo.getInstance(RuntimeEnvironment.getApplication()).setShareFamily("1");
        org.robolectric.android.controller.ServiceController<BdLocationService> service =
                Robolectric.buildService(BdLocationService.class).create().startCommand(0, 1);
        until(() -> BdLocationService.lastLocation != null);
        service.destroy();
        // The static is cleared after destroy; advancing the clock 61 s then gives any leftover
        // locating a chance to write it again.
        BdLocationService.lastLocation = null;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertNull("no fix after the service is gone", BdLocationService.lastLocation);
    }

    @Test
    public void myLineRowsShowTheirOwnAddressAndFailedLoadsEndTheirSpinners() throws Exception {
        // Twenty-one users share with the test's user, so the line list has two pages; only the
        // first has saved a location.
        for (int i = 0; i < 21; i++) {
            Userinfo b = Stubs.registerUser("1350003" + (1000 + i));
            Stubs.post("saveShareFamilySetting.action", Map.of("ownerId", b.getOwnerId(), "recvMobile", user.getMobileNo()));
            if (i == 0) {
                Stubs.post("saveFzMobileLocation.action", Map.of("id", b.getOwnerId(), "lat", "30.27", "lng", "120.15", "address", "文三路1号"));
            }
        }
        Stubs.registerUser(user.getMobileNo());
        MyLineActivity line = Robolectric.buildActivity(MyLineActivity.class).setup().get();
        SwipeRecyclerView lineList = (SwipeRecyclerView) line.findViewById(R.id.swipeRecyclerView);
        RecyclerView list = lineList.getRecyclerView();
        // The first page holds 20 rows.
        until(() -> list.getAdapter().getItemCount() == 20);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("文三路1号", ((TextView) row.itemView.findViewById(R.id.tvAddress)).getText().toString());
        // The holder is reused, so this bind must clear the address left by row 0 rather than keep
        // it.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("no place yet", "", ((TextView) row.itemView.findViewById(R.id.tvAddress)).getText().toString());

        Device.network(false);
        lineList.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        lineList.layout(0, 0, 480, 800);
        // Offline, scrolling to the end tries to load the second page and fails.
        list.scrollBy(0, 100000);
        until(() -> "网络连接失败，请检查网络".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Child 1 of the list is its load-more footer, hidden again after the failure.
        assertEquals("the load-more footer is gone", android.view.View.GONE, lineList.getChildAt(1).getVisibility());

        // Holds the item counts recorded from the adapter after this point; the offline refresh
        // below must leave exactly one, a count of 0.
        List<Integer> told = Stubs.toldCounts(list.getAdapter());
        lineList.onRefresh();
        // Waits until the refresh spinner, the RecyclerView's parent, has stopped.
        until(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals("the emptied list is redrawn", List.of(0), told);
    }
}
