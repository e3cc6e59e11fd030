/*
 * Exercises the life-assistant screens under Robolectric against the stub server. It covers
 * browsing categories into FzatListActivity, filtering, searching, paging and opening a service's
 * details, and registering a service whose files are uploaded through FzatRegisterActivity. The
 * last test covers UploadWebSocketService queueing texts while offline. Helpers read private
 * fields by reflection and bind RecyclerView rows by hand through the adapter, because no real
 * layout pass attaches children. Device.until polls for work the app finishes asynchronously. Each
 * test registers a fresh user, and any service started is stopped afterwards so none carries into
 * the next test.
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
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.ChatUI.enity.MessageList;
import com.fz.alarmer.ChatUI.ui.activity.MediaPlayActivity;
import com.fz.alarmer.Model.FileInfo;
import com.fz.alarmer.Model.Userinfo;
import com.fz.alarmer.PublicView.SwipeRecyclerView;
import com.fz.alarmer.fzat.UploadWebSocketService;
import com.fz.alarmer.fzat.activity.FzatDetailActivity;
import com.fz.alarmer.fzat.activity.FzatListActivity;
import com.fz.alarmer.fzat.activity.FzatRegisterActivity;
import com.fz.alarmer.fzat.activity.FzatViewActivity;
import com.fz.alarmer.fzat.model.FzAtList;
import com.fz.alarmer.fzat.model.FzAtType;
import com.fz.alarmer.fzat.model.UploadMsgInfo;
import com.fz.alarmer.fzat.view.FlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** J30 and J31: the life assistant's services browsed, and one registered with its photos. */
@RunWith(RobolectricTestRunner.class)
public class FzatTest {
    private Userinfo user;

    @BeforeClass
    public static void server() throws Exception {
        Stubs.start();
    }

    @Before
    public void registered() throws Exception {
        // Clears any user cached by an earlier test before registering a new one with a random
        // 1000..9998 suffix.
        Userinfo.setinfo(null);
        user = Stubs.registerUser("1330000" + (1000 + (int) (Math.random() * 8999)));
    }

    @After
    public void stop() throws Exception {
        // Stops the services a test started so the upload service's registrations and connection
        // do not outlive that test.
        Device.stopServices();
    }

    private static void until(java.util.function.BooleanSupplier cond) throws Exception {
        Device.until(cond);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // A Class owner reads a static field, and any other owner reads an instance field.
            // Only the exact class is searched, not its superclasses, and a missing field becomes
            // an IllegalStateException.
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View row(RecyclerView list, int i) {
        // Creates and binds a new holder for position i on every call, so the returned view
        // reflects the adapter's current data and not anything on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static RecyclerView list(FzatListActivity activity) {
        return ((SwipeRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Binds every position in turn, so the titles match the adapter's current item count.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    /** Picks the entry with the given name from a list of choices. */
    private static void pick(RecyclerView items, String name) throws Exception {
        // Lists are filled asynchronously, so it waits until there is at least one entry before
        // searching.
        until(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View row = row(items, i);
            // Choice rows use one of two layouts, with the text in either label or tv_title.
            TextView label = row.findViewById(R.id.label) != null ? row.findViewById(R.id.label) : row.findViewById(R.id.tv_title);
            if (name.equals(label.getText().toString())) {
                (label.hasOnClickListeners() ? label : row).performClick();
                return;
            }
        }
        // Fails the test when the loaded choices have no entry with that name.
        throw new AssertionError("no entry " + name);
    }

    private static void pick(PopupWindow popup, int listId, String name) throws Exception {
        pick((RecyclerView) popup.getContentView().findViewById(listId), name);
    }

    /** The service type's list, opened from the browse screen as the user does. */
    private static FzatListActivity openList(String category, String type) throws Exception {
        FzatViewActivity browse = Robolectric.buildActivity(FzatViewActivity.class).setup().get();
        ListView tabs = browse.findViewById(R.id.listview);
        // The category tabs come from the server, so the loop waits until they are present.
        until(() -> tabs.getAdapter().getCount() > 0);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (category.equals(((FzAtType) tabs.getAdapter().getItem(i)).getName())) {
                // There is no break, so if two tabs share the name, the last one is the one
                // clicked.
                tabs.performItemClick(null, i, i);
            }
        }
        assertEquals(category, text(browse, R.id.tv_title));
        GridView grid = browse.findViewById(R.id.gview);
        // a cell that showed a type without an icon shows it once the type has one
        View reused = grid.getAdapter().getView(0, null, grid);
        ((FzAtType) grid.getAdapter().getItem(0)).setIconUrl("fzat/icon-1.png");
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, reused, grid).findViewById(R.id.img_icon).getVisibility());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (type.equals(((TextView) cell.findViewById(R.id.tv_type_name)).getText().toString())) {
                cell.performClick();
            }
        }
        // The list activity is built from the exact intent the cell click started, so it gets the
        // extras the app itself sets.
        Intent opened = shadowOf(browse).getNextStartedActivity();
        return Robolectric.buildActivity(FzatListActivity.class, opened).setup().get();
    }

    @Test
    public void servicesAreBrowsedFilteredSearchedAndOpenedWithTheirPictures() throws Exception {
        FzatListActivity activity = openList("维修服务", "家电维修");
        assertEquals("维修服务", text(activity, R.id.category_button));
        assertEquals("家电维修", text(activity, R.id.type_button));
        RecyclerView list = list(activity);
        // Opened with the repair category and appliance type, the list holds exactly one service.
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("快修家电", title(list, 0));

        // another category: its own services, whatever type was chosen before
        activity.findViewById(R.id.category_button).performClick();
        // The category popup is created only after the click, once the activity has a window.
        until(() -> activity.getWindow() != null && field(activity, "categoryPopup") != null);
        // a label that showed the chosen category (不限, 家政服务, 维修服务, ...) is plain for another
        RecyclerView categories = ((PopupWindow) field(activity, "categoryPopup")).getContentView().findViewById(R.id.rv_types);
        // One holder is bound to position 2, the chosen category, then rebound to position 1; it
        // must fall back to the plain colour, not keep the highlight.
        RecyclerView.ViewHolder label = categories.getAdapter().createViewHolder(categories, 0);
        categories.getAdapter().bindViewHolder(label, 2);
        categories.getAdapter().bindViewHolder(label, 1);
        assertEquals(activity.getResources().getColor(R.color.color4A4A4A, null), ((TextView) label.itemView).getCurrentTextColor());
        pick(field(activity, "categoryPopup"), R.id.rv_types, "家政服务");
        // Changing category resets the type button to its placeholder, so no type from the old
        // category still filters.
        assertEquals("服务类型", text(activity, R.id.type_button));
        until(() -> titles(list).contains("安心保洁") && !titles(list).contains("快修家电"));

        ((EditText) activity.findViewById(R.id.input)).setText("没有这种服务");
        activity.findViewById(R.id.search_button).performClick();
        // A keyword matching nothing empties the list and shows the empty text.
        until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        ((EditText) activity.findViewById(R.id.input)).setText("开荒");
        activity.findViewById(R.id.search_button).performClick();
        until(() -> list.getAdapter().getItemCount() == 1);

        View row = row(list, 0);
        // The search result shows its level text and two tags.
        assertEquals("3级", ((TextView) row.findViewById(R.id.level)).getText().toString());
        assertEquals(2, ((FlowLayout) row.findViewById(R.id.tag_group)).getChildCount());
        // The arrow starts a dial intent for the linker's phone rather than opening the details.
        row.findViewById(R.id.arrow).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13966661001", dial.getDataString());

        row.performClick();
        FzatDetailActivity detail = Robolectric.buildActivity(FzatDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("安心保洁", text(detail, R.id.title_text));
        assertEquals("蜀山区 蜀山区全境", text(detail, R.id.district_text));
        assertEquals("家政服务", text(detail, R.id.type_text));
        assertEquals("保洁", text(detail, R.id.service_type_text));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.spot_service_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.company_badge).getVisibility());
        RecyclerView pictures = detail.findViewById(R.id.service_pictures_list);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Tapping the second picture opens MediaPlayActivity and posts a sticky MessageList whose
        // index is 1, pointing at that picture.
        row(pictures, 1).findViewById(R.id.image).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), viewer.getComponent().getClassName());
        MessageList shown = EventBus.getDefault().getStickyEvent(MessageList.class);
        assertEquals(1, shown.getIndex());
        assertEquals("fzat/pic-2.png", shown.getItems().get(1).getImageUrl());
        detail.findViewById(R.id.call_linker_btn).performClick();
        assertEquals("tel:13966661001", shadowOf(detail).getNextStartedActivity().getDataString());

        // 重置: the keyword and filters the list opened with; a reused row drops the tags and logo it showed
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(reused, 0);
        // Reset restores the empty keyword and the category and type the list was opened with,
        // then reloads.
        activity.findViewById(R.id.reset_button).performClick();
        assertEquals("", text(activity, R.id.input));
        assertEquals("维修服务", text(activity, R.id.category_button));
        assertEquals("家电维修", text(activity, R.id.type_button));
        until(() -> titles(list).equals(List.of("快修家电")));
        ((List<FzAtList>) field(activity, "items")).get(0).setIconUrl(null);
        list.getAdapter().bindViewHolder(reused, 0);
        assertEquals(0, ((FlowLayout) reused.itemView.findViewById(R.id.tag_group)).getChildCount());
        assertNull(((SimpleDraweeView) reused.itemView.findViewById(R.id.img_logo)).getController());
    }

    @Test
    public void aFullListComesInPages() throws Exception {
        // Posts 21 services of one type, one more than the first page holds.
        for (int i = 0; i < 21; i++) {
            Map<String, String> service = new HashMap<>();
            service.put("ownerId", user.getOwnerId());
            service.put("title", "餐馆" + i);
            service.put("typeSid", "3");
            service.put("serviceType", "301");
            service.put("linkerName", "张三");
            service.put("linkerPhone", "13966661003");
            Stubs.post("saveServiceList.action", service);
        }
        FzatListActivity activity = openList("餐饮美食", "餐馆");
        RecyclerView list = list(activity);
        // The first page stops at 20 entries.
        until(() -> list.getAdapter().getItemCount() == 20);
        SwipeRecyclerView swipe = activity.findViewById(R.id.list);
        // Without a measure and layout the list has no size, so scrolling would never reach the
        // end and load the next page.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        until(() -> list.getAdapter().getItemCount() >= 21);
        // The first service posted comes on the second page, at position 20.
        assertEquals("餐馆0", title(list, 20));

        // the server answers the list with an error: the refresh ends all the same
        Map<String, Object> actions = field(Class.forName("com.fz.stubs.StubServer", true, ClassLoader.getSystemClassLoader()), "ACTIONS");
        Class<?> action = Class.forName("com.fz.stubs.StubServer$Action", true, ClassLoader.getSystemClassLoader());
        // A proxy that implements Action replaces the list handler and answers every call with
        // code 1 and a message; put returns the old handler.
        Object findLists = actions.put("findLists.action", Proxy.newProxyInstance(action.getClassLoader(), new Class<?>[]{action},
                (proxy, method, args) -> Map.of("code", 1, "message", "系统繁忙")));
        try {
            swipe.onRefresh();
            until(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
            // Even after the error the refresh indicator must stop spinning.
            assertFalse(((SwipeRefreshLayout) swipe.getChildAt(0)).isRefreshing());
        } finally {
            // Puts the real handler back even when an assertion fails, so later tests list
            // normally.
            actions.put("findLists.action", findLists);
        }
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Written to the app's files directory so that a file URI can point at it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Taps the view, then answers the picker it opened with the files. */
    private static void choose(FzatRegisterActivity form, int id, File... files) {
        form.findViewById(id).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        // One file comes back as the result's data, several as ClipData holding the first URI and
        // then the rest.
        if (files.length == 1) {
            result.setData(Uri.fromFile(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            result.setClipData(clip);
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** The category and service type, from the form's two drop-down lists. */
    private static void chooseType(FzatRegisterActivity form, String category, String type) throws Exception {
        form.findViewById(R.id.et_parent_type).performClick();
        // Each picker is created only on the first click, so the helper waits for it before
        // choosing.
        until(() -> field(form, "parentTypePicker") != null);
        pick(field(form, "parentTypePicker"), R.id.rv_report_pro_popup, category);
        form.findViewById(R.id.et_child_type).performClick();
        until(() -> field(form, "childTypePicker") != null);
        pick(field(form, "childTypePicker"), R.id.rv_report_pro_popup, type);
    }

    private static byte[] image(String name) throws Exception {
        // Real PNGs are taken from the app's resources for the ID card and icon images.
        return Files.readAllBytes(Paths.get("src/main/res/" + name + ".png"));
    }

    private static byte[] random(int size, int seed) {
        byte[] bytes = new byte[size];
        // Seeding makes the bytes repeatable, and a distinct seed per file keeps each upload
        // distinguishable when the stored files are compared.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void aServiceIsRegisteredWithItsPhotosAndThenListed() throws Exception {
        FzatRegisterActivity form = Robolectric.buildActivity(FzatRegisterActivity.class).setup().get();
        // Submitting an empty form first asks for the list icon.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传列表图标", ShadowToast.getTextOfLatestToast());
        // No dialog opens while fields are missing, which shows the form is refused before
        // anything is sent.
        assertNull("nothing is sent while fields are missing", ShadowDialog.getLatestDialog());

        ((EditText) form.findViewById(R.id.et_title)).setText("蜀山水电");
        chooseType(form, "维修服务", "水电维修");
        assertEquals("水电维修", text(form, R.id.et_child_type));

        form.findViewById(R.id.et_area).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Each level of the area sheet has its own list; ids are held as strings only so that they
        // fit in the String[][] with the names.
        for (String[] level : new String[][]{{"" + R.id.lv_city_normal, "安徽省"}, {"" + R.id.lv_city_normal1, "合肥市"},
                {"" + R.id.lv_city_normal2, "蜀山区"}}) {
            pick((RecyclerView) sheet.findViewById(Integer.parseInt(level[0])), level[1]);
        }
        assertEquals("安徽省 合肥市 蜀山区", text(form, R.id.et_area));

        ((EditText) form.findViewById(R.id.et_linker_name)).setText("赵师傅");
        ((EditText) form.findViewById(R.id.et_linker_phone)).setText("13966661004");
        form.findViewById(R.id.cb_spot_service_yes).performClick();
        // The order front, back, icon, first photo, second photo matches the urls array below, so
        // bytes[i] is compared with urls[i].
        byte[][] bytes = {image("mipmap/fangxun"), image("mipmap/myline"), image("drawable/marker"), random(70000, 4), random(12000, 5)};
        choose(form, R.id.tv_idcard_front_hint, file("front.png", bytes[0]));
        choose(form, R.id.tv_idcard_back_hint, file("back.png", bytes[1]));
        choose(form, R.id.iv_icon_hint, file("icon.png", bytes[2]));
        choose(form, R.id.btn_add_photos, file("shop.jpg", bytes[3]), file("tools.jpg", bytes[4]));
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.photo_list)).getAdapter().getItemCount());

        form.findViewById(R.id.btn_submit).performClick();
        until(form::isFinishing);
        assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> services = Stubs.state("Fzat", "SERVICES");
        Map<String, Object> saved = services.get(0);
        assertEquals(user.getOwnerId(), saved.get("ownerId"));
        assertEquals("水电维修", saved.get("serviceTypeName"));
        assertEquals("蜀山区", saved.get("districtName"));
        assertEquals(1, saved.get("spotService"));
        // servicePics is kept on the server as a JSON array in a string.
        String[] pics = JSON.parseArray((String) saved.get("servicePics"), String.class).toArray(new String[0]);
        String[] urls = {(String) saved.get("idCardImgUrl1"), (String) saved.get("idCardImgUrl2"), (String) saved.get("iconUrl"), pics[0], pics[1]};
        for (int i = 0; i < urls.length; i++) {
            // Each stored upload must equal, byte for byte, the file chosen for that field,
            // proving no two files were swapped.
            assertArrayEquals(urls[i], bytes[i], Files.readAllBytes(Paths.get("target/stub-uploads", urls[i])));
        }

        // The newly registered service shows up when its category and type are browsed.
        FzatListActivity list = openList("维修服务", "水电维修");
        until(() -> list(list).getAdapter().getItemCount() == 1);
        assertEquals("蜀山水电", title(list(list), 0));
    }

    @Test
    public void aPhotoOverTheLimitIsLeftOutAndTheRestIsRegistered() throws Exception {
        FzatRegisterActivity form = Robolectric.buildActivity(FzatRegisterActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("大件搬家");
        chooseType(form, "家政服务", "搬家");
        ((EditText) form.findViewById(R.id.et_linker_name)).setText("钱师傅");
        ((EditText) form.findViewById(R.id.et_linker_phone)).setText("13966661005");
        // The province is set by reflection, with only a code, instead of through the area sheet.
        Field province = FzatRegisterActivity.class.getDeclaredField("selectedProvince");
        province.setAccessible(true);
        com.fz.alarmer.fzat.model.BaseSpinnerData anhui = new com.fz.alarmer.fzat.model.BaseSpinnerData();
        anhui.setCode("340000");
        province.set(form, anhui);
        choose(form, R.id.tv_idcard_front_hint, file("front.png", image("mipmap/fangxun")));
        choose(form, R.id.tv_idcard_back_hint, file("back.png", image("mipmap/myline")));
        choose(form, R.id.iv_icon_hint, file("icon.png", image("drawable/marker")));
        // 10 * 1024 * 1024 + 1 is 10485761 bytes, one past 10485760, so only the small photo
        // should reach the server.
        choose(form, R.id.btn_add_photos, file("huge.jpg", random(10 * 1024 * 1024 + 1, 9)), file("van.jpg", random(4000, 10)));

        // sent, cancelled with the back key, a result of the cancelled upload comes after; then,
        // once the service has reconnected as the cancel asks, sent again
        Object socket = field(UploadWebSocketService.class, "webSocketClient");
        form.findViewById(R.id.btn_submit).performClick();
        // The key of one pending upload, reused below as the chattingId of a result that arrives
        // after the cancel.
        String cancelled = ((Map<String, File>) field(form, "pendingUploads")).keySet().iterator().next();
        ((android.app.Dialog) field(form, "progressDialog")).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the cancel's main-thread work before the late result is posted.
        shadowOf(Looper.getMainLooper()).idle();
        FileInfo late = new FileInfo();
        late.setBizTypeId("fzat");
        late.setChattingId(cancelled);
        EventBus.getDefault().post(late);
        // EventBus logs under its own tag when a subscriber throws; the late result must produce
        // no such entry naming the activity.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.contains("FzatRegisterActivity")));
        // Waits for a new, open client different from the one captured before, which shows the
        // service reconnected.
        until(() -> {
            org.java_websocket.client.WebSocketClient now = field(UploadWebSocketService.class, "webSocketClient");
            return now != null && now != socket && now.isOpen();
        });
        form.findViewById(R.id.btn_submit).performClick();
        until(form::isFinishing);
        List<Map<String, Object>> services = Stubs.state("Fzat", "SERVICES");
        assertEquals("大件搬家", services.get(0).get("title"));
        List<String> pics = JSON.parseArray((String) services.get(0).get("servicePics"), String.class);
        // Only the small photo was kept; the oversized one was dropped without blocking the rest.
        assertEquals(1, pics.size());
        assertTrue(pics.get(0).endsWith("van.jpg"));
    }

    @Test
    public void textsQueuedOnAWifiOnlyPhoneGoOutOnceWhenItConnectsAndTheStoppedServiceLetsGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a tablet without a mobile radio, its Wi-Fi off while two texts are queued
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null mobile entry stands for a device without a mobile radio, so Wi-Fi is its only
        // network.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.startService(new Intent(app, UploadWebSocketService.class));
        Device.runStartedServices();
        UploadWebSocketService service = Device.service(UploadWebSocketService.class);
        // An alarm is created first so the texts have a chat id the server accepts.
        String chatId = JSON.parseObject(Stubs.post("addFzAlarm.action", Map.of("ownerId", user.getOwnerId(), "typeId", "110")))
                .getJSONObject("data").getString("id");
        for (String text : new String[]{"第一条", "第二条"}) {
            MessageInfo msg = new MessageInfo();
            msg.setMsgType(MessageInfo.MsgTypeText);
            msg.setChatId(chatId);
            msg.setContent(text);
            UploadMsgInfo upload = new UploadMsgInfo();
            upload.setMsg(msg);
            EventBus.getDefault().post(upload);
        }
        // With no network both texts wait in the service's queue instead of being sent.
        until(() -> ((List<?>) field(service, "queueTextTask")).size() == 2);

        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what makes the service drain its queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<Map<String, Object>> chat = ((Map<String, List<Map<String, Object>>>) Stubs.state("Alarms", "CHATS")).get(chatId);
        java.util.function.Function<String, Long> times = text -> chat.stream().filter(m -> text.equals(m.get("text"))).count();
        // Each text must reach the chat exactly once, with no duplicates from draining.
        until(() -> times.apply("第一条") == 1 && times.apply("第二条") == 1);
        // an unanswered text would go out again after ten seconds
        long sent = System.currentTimeMillis();
        // Waits 12000 ms of real time, past the ten-second resend, to show that answered texts are
        // not sent again.
        until(() -> System.currentTimeMillis() - sent > 12000);
        assertEquals(List.of(1L, 1L), List.of(times.apply("第一条"), times.apply("第二条")));

        Device.stopServices();
        // After stopping, the service must be unregistered from EventBus and must no longer hold
        // its wake lock.
        assertFalse(EventBus.getDefault().isRegistered(service));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
