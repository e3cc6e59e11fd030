/*
 * Drives the app under Robolectric from the system's launch intent into MainActivity and its three
 * hosted pages, and checks which screen each tile, tab, dialog button and ad slide starts. Pages
 * are reached through MainActivity's private pageManager by reflection, and every started activity
 * is read by popping the application shadow's queue, so each tap that starts something must be
 * followed by exactly one read or the next read sees a stale intent. Stubs.start runs once for the
 * class, the cached user is cleared before each test and Device.stopServices runs after each, so
 * every test begins as a visitor unless it registers a user itself.
 */
package com.fz.alarmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.fz.PrefsHelper;
import com.fz.alarmer.Index.Index2019Activity;
import com.fz.alarmer.Index.IndexListActivity;
import com.fz.alarmer.Main.MainActivity;
import com.fz.alarmer.Me.MeActivity;
import com.fz.alarmer.Model.AlarmGroupType;
import com.fz.alarmer.Model.Userinfo;
import com.fz.model.VersionInfo;
import com.fz.util.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** J1, J4, J5, J11: the launcher's pages, their tiles, the alarm mode, the region and the version update. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application: its shadow records started activities, and PrefsHelper reads
     * and writes the same preferences the app uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by launch, so page and the tap helpers need launch to have run first in the test.
     */
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void nobody() {
        // Clearing the cached Userinfo is what makes the first test a visitor, who is sent to
        // RegisteredActivity by both the bottom tile and the my-alarm entry.
        Userinfo.setinfo(null);
    }

    @After
    public void stop() throws Exception {
        Device.stopServices();
    }

    private static void until(java.util.function.BooleanSupplier cond) throws Exception {
        Device.until(cond);
    }

    /** The launcher, as the system starts it. */
    private void launch() throws Exception {
        // Asking the package manager for the launch intent checks the manifest's launcher entry
        // itself, so the assertion fails if another activity becomes the launcher, not just if
        // MainActivity changes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the pager and its hosted
        // pages exist before page is called.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private Activity page(String id) throws Exception {
        // Reflection on the private field: renaming pageManager or changing its type breaks every
        // test that reads a page.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("pageManager");
        field.setAccessible(true);
        // LocalActivityManager.getActivity returns null for an unknown id, so a mistyped page id
        // fails later as a null pointer, not here.
        return ((LocalActivityManager) field.get(main)).getActivity(id);
    }

    /** Taps the grid cell with the label; what it started, if anything. */
    private Intent tap(Activity page, int gridId, int labelId, String label) {
        // Cells come from the adapter rather than the grid's children, so tiles below the visible
        // area can be tapped too; each call builds a fresh view.
        GridView grid = page.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Labels must match exactly; only the first matching cell is clicked, using its
            // position as the item id.
            if (label.equals(((TextView) cell.findViewById(labelId)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                // Null when the tap only opened a dialog or showed a toast, which callers assert
                // with assertNull.
                return shadowOf(app).getNextStartedActivity();
            }
        }
        // A missing or renamed tile fails with its label instead of a null intent further down.
        throw new AssertionError("no tile " + label);
    }

    private static String target(Intent intent) {
        // The greedy pattern strips everything up to the last dot, so a component class
        // a.b.ChatActivity, or a short name .Chat.ChatActivity, both give ChatActivity.
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private void answer(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button's text is compared: any other label, including the real
        // negative one, clicks BUTTON_NEGATIVE.
        int which = button.equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())
                ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        dialog.getButton(which).performClick();
        // Idling runs the handlers the click posted, so an activity they start is queued before
        // the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theLauncherShowsThreePagesAndSendsAVisitorToRegistration() throws Exception {
        launch();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Three pages in the order index, all, me, so tab_me must end on item 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(page("index") instanceof Index2019Activity);
        assertTrue(page("all") instanceof IndexListActivity);
        assertTrue(page("me") instanceof MeActivity);
        main.findViewById(R.id.tab_me).performClick();
        for (int frame = 0; frame < 3; frame++) { // the frames that draw the pager's scroll to its end
            pager.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // Checked only after the frames above, because the tab click starts a smooth scroll rather
        // than jumping.
        assertEquals(2, pager.getCurrentItem());

        // back on 首页: all four rows whole, and a tile on the bottom row answers a real tap
        main.findViewById(R.id.tab_index).performClick();
        // Idling lets the pager scroll back and the grid lay out before its children are counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        GridView grid = page("index").findViewById(R.id.gridView);
        // Sixteen laid-out children and the last one's bottom inside the grid's height together
        // mean no row is cut off.
        assertEquals(16, grid.getChildCount());
        assertTrue(grid.getChildAt(15).getBottom() <= grid.getHeight());
        // Child 14 sits on the bottom row, the one most likely to be clipped, so it is the tile
        // that must answer a real touch.
        View tile = grid.getChildAt(14);
        assertEquals("便民平台", ((TextView) tile.findViewById(R.id.title)).getText().toString());
        // A real down and up at the tile's centre go through the grid's own hit testing, which
        // performItemClick would skip; the up follows 50 ms later so it reads as a short tap.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("RegisteredActivity", target(shadowOf(app).getNextStartedActivity()));
        page("me").findViewById(R.id.myalarm).performClick();
        assertEquals("RegisteredActivity", target(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void homeTilesOpenTheirScreensWithTheTypeAndItsGroup() throws Exception {
        // A fresh 11-digit number each run: the random part is 0..8998 plus 1000, so 1000..9998,
        // e.g. 13700001000 at the lowest.
        Stubs.registerUser("1370000" + (1000 + (int) (Math.random() * 8999)));
        // Clearing the cached group types forces the home page to fetch them again; the wait below
        // needs both that fetch and the ad title to land.
        new PrefsHelper(app).putString("keyAlarmGroupType", null);
        launch();
        Activity home = page("index");
        until(() -> new PrefsHelper(app).getString("keyAlarmGroupType", null) != null
                && ((TextView) home.findViewById(R.id.adTitleText)).getText().length() > 0);
        assertEquals("防范电信网络诈骗", ((TextView) home.findViewById(R.id.adTitleText)).getText().toString());

        Intent police = tap(home, R.id.gridView, R.id.title, "公安报警");
        assertEquals("ChatActivity", target(police));
        assertEquals("110", police.getStringExtra("typeId"));
        // The police tile sends only the type id; a null className tells it apart from the report
        // tiles below, which carry one.
        assertNull(police.getStringExtra("className"));
        assertEquals("1", tap(home, R.id.gridView, R.id.title, "医疗救助").getStringExtra("hospital"));
        // The traffic tile starts nothing at once: it asks for the kind by dialog, and each answer
        // then starts its chat with its own type id.
        assertNull(tap(home, R.id.gridView, R.id.title, "交通事故"));
        answer("高速公路交通事故");
        assertEquals("gssg", shadowOf(app).getNextStartedActivity().getStringExtra("typeId"));
        // Tapped again because answering the first dialog closed it; the result is popped in the
        // next read instead.
        tap(home, R.id.gridView, R.id.title, "交通事故");
        answer("普通交通事故");
        assertEquals("122", shadowOf(app).getNextStartedActivity().getStringExtra("typeId"));
        Intent reports = tap(home, R.id.gridView, R.id.title, "举报中心");
        assertEquals("AlarmGroupEntry2019Activity", target(reports));
        // The group travels as a serialized AlarmGroupType, so its name is read back from the
        // extra.
        assertEquals("举报中心", ((AlarmGroupType) reports.getSerializableExtra("group")).getGroup_name());
        String[][] routes = {{"校园安全", "XiaoyuanActivity"}, {"一键报警", "UrgentActivity"}, {"安全通行", "SafeCrossActivity"},
                {"便民平台", "FzatViewActivity"}, {"法律咨询", "MyLawActivity"}};
        for (String[] route : routes) {
            assertEquals(route[1], target(tap(home, R.id.gridView, R.id.title, route[0])));
        }

        // The second page has several grids, each with its own id and with the label in icon_text
        // rather than title.
        Activity all = page("all");
        Intent report = tap(all, R.id.report_gridView, R.id.icon_text, "黄赌举报");
        assertEquals("ReportActivity", report.getStringExtra("className"));
        assertEquals("F1", report.getStringExtra("formId"));
        // This tile starts nothing and shows a toast instead.
        assertNull(tap(all, R.id.safety_gridView, R.id.icon_text, "安全守护"));
        assertEquals("正在努力研发中...", ShadowToast.getTextOfLatestToast());
        String[][] personal = {{"我的报警", "MyAlarmActivity"}, {"通用设置", "SettingActivity"}, {"帮助", "WebBrowserActivity"},
                {"联系客服", "Web800ActivityActivity"}, {"分享", "ShareActivity"}, {"紧急报警设置", "EmergencyActivity"}};
        for (String[] route : personal) {
            assertEquals(route[1], target(tap(all, R.id.personal_gridView, R.id.icon_text, route[0])));
        }
        // The chat-images button sits outside the grids and is clicked directly.
        all.findViewById(R.id.chat_images).performClick();
        assertEquals("NoticeListActivity", target(shadowOf(app).getNextStartedActivity()));
        assertEquals("ChatActivity", target(tap(all, R.id.emergency_gridView, R.id.icon_text, "防汛抢险")));
    }

    @Test
    public void theAlarmModeTheRegionAndTheAdsOfTheHomePage() throws Exception {
        // The fix carries province, city and district; the status text waits for city and district
        // joined without the province.
        Device.locateAt(30.27, 120.15, "浙江省", "杭州市", "西湖区");
        launch();
        Activity home = page("index");
        until(() -> "杭州市西湖区".equals(((TextView) home.findViewById(R.id.statusText)).getText().toString()));

        home.findViewById(R.id.cbTestMode).performClick();
        // Read with default false while asserting true, and below with default true while
        // asserting false, so neither check can pass merely because the key is missing.
        assertTrue(new PrefsHelper(app).getBoolean("keyAlarmTestMode", false));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您已切换至测试报警模式"));
        // Picking test mode unchecks the normal-mode box, so the two behave as a pair.
        assertFalse(((android.widget.CheckBox) home.findViewById(R.id.cbNormalMode)).isChecked());
        home.findViewById(R.id.cbNormalMode).performClick();
        assertFalse(new PrefsHelper(app).getBoolean("keyAlarmTestMode", true));

        SliderLayout slider = home.findViewById(R.id.sliderLayout);
        until(() -> slider.getCurrentSlider() != null);
        slider.getCurrentSlider().getView().performClick();
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals("WebBrowserActivity", target(ad));
        // The stub's notices are scanned in order and the first of type ad is taken as the one the
        // current slide shows; its targetUrl and title must reach the browser intent.
        Map<String, Object> newest = ((java.util.List<Map<String, Object>>) Stubs.state("Home", "NOTICES")).stream()
                .filter(n -> "ad".equals(n.get("type"))).findFirst().get();
        assertEquals(newest.get("targetUrl"), ad.getStringExtra("url"));
        assertEquals(newest.get("title"), ad.getStringExtra("title"));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A registered user, since the version-update tile is on the personal grid and this flow
        // is checked for a logged-in user.
        Stubs.registerUser("1370000" + (1000 + (int) (Math.random() * 8999)));
        launch();
        Activity all = page("all");
        // Captured before the tap; the request for the version file is looked for in it after the
        // dialog has appeared.
        java.util.List<String> asked = Stubs.requested();
        // The check runs in the background, so the tap itself starts nothing.
        assertNull(tap(all, R.id.personal_gridView, R.id.icon_text, "版本更新"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("版本号：1.1"));
        assertTrue("the version file comes over TLS", asked.stream().anyMatch(u -> u.startsWith("https://app.example:36809/apks/app-version.txt")));
        answer("更新");
        // A one-element array because the lambda can only capture effectively final locals; each
        // poll stores the popped intent there.
        Intent[] install = new Intent[1];
        until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download is expected under the app's external downloads directory with the version
        // in its name, and must equal the stub's file byte for byte.
        File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "alarmer-1.1.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/static/apks/alarmer-1.1.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void onlyAHigherVersionCodeIsOffered() throws Exception {
        launch();
        // A code of 1, one of 1.1 and a missing code must all count as not newer than the
        // installed app.
        for (String code : new String[]{"1", "1.1", null}) {
            // Gson accepts the unquoted key and single quotes; for null the empty object leaves
            // verCode unset.
            VersionInfo same = new com.google.gson.Gson().fromJson(code == null ? "{}" : "{verCode:'" + code + "'}", VersionInfo.class);
            // Reset so the assertion reads this pass's toast, not one left over from an earlier
            // code.
            ShadowToast.reset();
            new UpdateChecker(main, same).checkUpdate(false, true);
            // The code is the failure message, so a failing pass names the value that broke it.
            assertEquals(code, "已是最新版本！", ShadowToast.getTextOfLatestToast());
            assertNull(code, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
