/*
 * Robolectric tests that drive the me page, the notice list, the share screen, the web screens and
 * the settings screen, after Stubs.start has run once for the class. Each test first gets a newly
 * registered user from registered(), so any screen that reads the current Userinfo sees that user.
 * The private helpers turn a click, a dialog or a web view into a plain string for the assertions.
 * opened() takes the next started activity from the application shadow, so it must be called once
 * per click and in click order.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.fz.alarmer.Index.NoticeListActivity;
import com.fz.alarmer.Me.MeActivity;
import com.fz.alarmer.Me.ShareActivity;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.Setting.CarStopHelpActivity;
import com.fz.alarmer.Setting.SettingActivity;
import com.fz.alarmer.Setting.Web800ActivityActivity;
import com.fz.alarmer.Setting.WebBrowserActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J6, J10, J12, J13: the "我的" page, the notices, sharing, and the web and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {
    /**
     * The Robolectric application that every helper shares; started activities and system services
     * are read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Userinfo user;

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void registered() throws Exception {
        // Clearing the cached Userinfo makes the user from registerUser the one the screens load,
        // not one left over from an earlier test. The suffix is between 1000 and 9998: for
        // example, a random value of 0.5 gives 1000 + 4499 = 5499. Repeated runs therefore seldom
        // register the same number twice.
        Userinfo.setinfo(null);
        user = Stubs.registerUser("1380000" + (1000 + (int) (Math.random() * 8999)));
    }

    /**
     * Clicks the view and returns the simple class name of the activity that click started, by
     * removing everything up to the last dot. If the click started nothing, getNextStartedActivity
     * gives null and the chained call fails.
     */
    private String opened(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName().replaceFirst(".*\\.", "");
    }

    /**
     * Returns the message text of the most recent alert dialog shown in this test.
     */
    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns the last URL that the screen's webView loaded, as the WebView shadow recorded it.
     */
    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theMePageOpensItsEntriesAndPinsTheCampusShortcut() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // views are bound before they are read.
        ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class).setup();
        MeActivity me = controller.get();
        assertEquals(user.getMobileNo(), ((TextView) me.findViewById(R.id.title)).getText().toString());
        assertEquals("V1.0", ((TextView) me.findViewById(R.id.version_textView)).getText().toString());
        // Each pair holds a clickable view id and the simple name of the activity it must start.
        // The loop checks them in order, consuming one started intent per click.
        Object[][] entries = {{R.id.my_line, "MyLineActivity"}, {R.id.setting, "SettingActivity"}, {R.id.myalarm, "MyAlarmActivity"},
                {R.id.webbrowser, "WebBrowserActivity"}, {R.id.web800, "Web800ActivityActivity"}, {R.id.share, "ShareActivity"},
                {R.id.urgentsetting, "EmergencyActivity"}, {R.id.fzat, "FzatRegisterActivity"}};
        for (Object[] entry : entries) {
            assertEquals(entry[1], opened(me, (Integer) entry[0]));
        }
        // The list is taken before the version click and searched after it, so the request caused
        // by the click must appear in it by the time of the check.
        List<String> asked = Stubs.requested();
        me.findViewById(R.id.version).performClick();
        // The update check answers asynchronously, so the main looper runs until a dialog exists
        // or the limit runs out.
        Stubs.idleMainLooperUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertTrue(shownMessage().startsWith("发现新版本"));
        assertTrue("the version file comes over TLS", asked.stream().anyMatch(u -> u.startsWith("https://web.alert-service.example:36809/apks/")));

        // Pinning goes through ShortcutManager. The first pinned shortcut must carry the expected
        // id and the expected target activity.
        me.findViewById(R.id.xiaoyuan_alias).performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("xiaoyuan_shortcut", pinned.get(0).getId());
        assertEquals("com.fz.alarmer.urgent.XiaoyuanActivity", pinned.get(0).getIntent().getComponent().getClassName());
        // A non-empty query result means the manifest declares MeActivity.MyReceiver, so an intent
        // aimed at it can be delivered.
        assertTrue("the pin's result receiver can be created by the system",
                !app.getPackageManager().queryBroadcastReceivers(new Intent(app, MeActivity.MyReceiver.class), 0).isEmpty());
        // Destroying through the controller runs onDestroy, and by then the page must have
        // unregistered from the default EventBus.
        controller.destroy();
        assertFalse("a closed page hears no more events", EventBus.getDefault().isRegistered(me));
    }

    @Test
    public void noticesComeInPagesAndOpenTheirPage() throws Exception {
        // Twenty-one notices are posted so that the first page holds 20 and the last one only
        // arrives after scrolling to the end.
        for (int i = 0; i < 21; i++) {
            Stubs.post("operatorNotice.action", Map.of("type", "notice", "title", "公告" + i,
                    "targetUrl", "http://www.alarm-share.example:37809/notices/notice-1.html"));
        }
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        SwipeRecyclerView swipe = notices.findViewById(R.id.company_list);
        RecyclerView list = swipe.getRecyclerView();
        // The first page is ready once 20 items are shown and the refresh spinner has stopped. The
        // spinner is the list's parent.
        Stubs.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 20
                && !((SwipeRefreshLayout) list.getParent()).isRefreshing(), 10000);
        // An explicit measure and layout at 480 by 800 gives the list a size. The large scrollBy
        // then moves it to its end, and the wait below expects the next page to load because of
        // that.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        Stubs.idleMainLooperUntil(() -> list.getAdapter().getItemCount() > 20, 10000);

        // The holder is created and bound by hand instead of being read from laid-out children.
        // Position 0 must show the last notice posted, so the newest notice comes first.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("公告20", ((TextView) holder.itemView.findViewById(R.id.notice_title)).getText().toString());
        holder.itemView.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("公告20", page.getStringExtra("title"));

        // With the network off, a pull-to-refresh must notify the adapter exactly once, at size 0,
        // stop the spinner and show the network failure toast.
        List<Integer> told = Stubs.toldCounts(list.getAdapter());
        Device.network(false);
        swipe.onRefresh();
        Stubs.idleMainLooperUntil(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing(), 10000);
        assertEquals("the emptied list is redrawn", List.of(0), told);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingReportsWhatTheSdksAnswer() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The share page is loaded without a port. It is then fetched directly and must contain
        // the app name text, and the logo it serves must match the bytes of the file under
        // stubs/server/static byte for byte.
        assertEquals("http://www.alarm-share.example/share.html", loaded(share));
        String page = new String(new java.net.URL(loaded(share)).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("示例报警APP"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/static/app_logo.png")),
                new java.net.URL("http://www.alarm-share.example:37809/app_logo.png").openStream().readAllBytes());
        GridView targets = share.findViewById(R.id.gridview);
        // performItemClick takes a view, a position and an id, and the view may be null here.
        // Positions 1 and 2 are the two share targets under test, and each must leave an alert
        // with the answer the screen received.
        targets.performItemClick(null, 1, 1);
        assertEquals("无法分享到微信", shownMessage());
        targets.performItemClick(null, 2, 2);
        assertEquals("onError: 未安装QQ", shownMessage());
    }

    @Test
    public void theWebAndSettingsScreens() throws Exception {
        // With no extras, WebBrowserActivity loads its default help page. With url and title
        // extras, it loads the given url.
        Activity help = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        assertEquals("http://www.alarm-share.example:37809/help.html", loaded(help));
        Activity ad = Robolectric.buildActivity(WebBrowserActivity.class, new Intent(app, WebBrowserActivity.class)
                .putExtra("url", "http://www.alarm-share.example:37809/kefu.html").putExtra("title", "客服")).setup().get();
        assertEquals("http://www.alarm-share.example:37809/kefu.html", loaded(ad));
        // For Web800ActivityActivity and CarStopHelpActivity, only the page name at the end of the
        // loaded URL is checked.
        assertTrue(loaded(Robolectric.buildActivity(Web800ActivityActivity.class).setup().get()).endsWith("/kefu.html"));
        assertTrue(loaded(Robolectric.buildActivity(CarStopHelpActivity.class).setup().get()).endsWith("/carstop.html"));

        // The switch must start at the user's stored voice-tip value. After the click, the cached
        // Userinfo is dropped, so the value read back comes from getInstance(app) and not from the
        // object held before.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch voice = settings.findViewById(R.id.sw_voice_tip);
        boolean before = voice.isChecked();
        assertEquals(user.isVoiceTip(), before);
        voice.performClick();
        Userinfo.setinfo(null);
        assertEquals("kept with the user", !before, Userinfo.getInstance(app).isVoiceTip());
    }
}
