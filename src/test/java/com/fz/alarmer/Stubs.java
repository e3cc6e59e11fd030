/*
 * Helpers the tests share. They start and inspect the stub server, call its actions over HTTPS the
 * way the app does, and prepare a registered user with urgent-alarm details on both the server and
 * the device. They also watch the app's request queue, a list adapter and the main looper. Server
 * values read back through log and state are the server's own live objects, not snapshots, so a
 * test can poll them while the server keeps filling them. registerUser and urgentReady need
 * start() to have run and the Robolectric application to exist.
 */
package com.fz.alarmer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Test side of the replacement server: started once per JVM through the system class loader
 * (outside Robolectric's sandboxes), reached only through JDK types.
 */
public final class Stubs {
    private Stubs() {
    }

    public static void start() throws Exception {
        // startOnce is static, so it is invoked with a null receiver; any exception it throws
        // arrives wrapped in InvocationTargetException.
        server("StubServer").getMethod("startOnce").invoke(null);
    }

    @SuppressWarnings("unchecked")
    public static List<String> log() throws Exception {
        // The cast is unchecked: a wrong element type fails only where an element is later used,
        // not here.
        return (List<String>) server("StubServer").getField("LOG").get(null);
    }

    /** A public static field of a server class, e.g. ("Accounts", "USERS"). */
    @SuppressWarnings("unchecked")
    public static <T> T state(String serverClass, String field) throws Exception {
        // T is inferred from the caller's target type, e.g. Map<String, List<?>> in the tests; a
        // mismatch surfaces as ClassCastException only at first use.
        return (T) server(serverClass).getField(field).get(null);
    }

    private static Class<?> server(String name) throws ClassNotFoundException {
        // initialize=true runs the class's static initializers on first lookup. Going through the
        // system loader gives every sandbox the same Class, and so the same static fields.
        return Class.forName("com.fz.stubs." + name, true, ClassLoader.getSystemClassLoader());
    }

    /** Calls an action of the server directly over HTTPS, as the app would; returns the JSON. */
    public static String post(String action, Map<String, String> params) throws Exception {
        // Builds a form body. Values are percent-encoded as UTF-8 but keys are appended as given,
        // so keys must already be URL-safe. Pairs follow the map's iteration order, which Map.of
        // leaves unspecified, and an empty map sends an empty body. Example: {mobileNo="137 0000"}
        // gives mobileNo=137+0000.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The cast holds because the URL is https; the stub server must answer under this host and
        // port.
        HttpsURLConnection c = (HttpsURLConnection) new URL(
                "https://alarmer-server.example:36809/alarmer/app/" + action).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST once the body is
        // written.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or above makes getInputStream throw IOException, so a failing action
        // fails the test instead of returning its error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A user registered on the server and saved on the device, as registration leaves them. */
    public static com.fz.alarmer.Model.Userinfo registerUser(String mobile) throws Exception {
        // Two round trips: the data field of sendSmsVerifyNo's reply holds the verification code,
        // which regMobileInfo takes back; regMobileInfo's data is then read as the Userinfo.
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(
                post("sendSmsVerifyNo.action", Map.of("mobileNo", mobile))).getAsJsonObject();
        String code = sent.get("data").getAsString();
        com.google.gson.JsonObject reg = com.google.gson.JsonParser.parseString(
                post("regMobileInfo.action", Map.of("mobileNo", mobile, "verifyCode", code))).getAsJsonObject();
        com.fz.alarmer.Model.Userinfo user = new com.google.gson.Gson().fromJson(reg.get("data"),
                com.fz.alarmer.Model.Userinfo.class);
        // ownerId is copied from id because urgentReady and the tests send getOwnerId() as the
        // user's key on the server.
        user.setOwnerId(user.getId());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fz.alarmer.LoginAndRegistered.UserinfoStore.saveUserinfo(app, user);
        // Both chat tables are emptied so the test starts with no stored rooms or messages on the
        // device.
        new com.fz.db.ChatRoomDao(app).deleteAll();
        new com.fz.db.ChatInfoDao(app).deleteAll();
        return user;
    }

    /** Gives the user the details and a contact an urgent alarm needs, on the server and the device. */
    public static void urgentReady(com.fz.alarmer.Model.Userinfo user) throws Exception {
        // The contacts travel as a JSON array string in a single form field. Every value posted
        // here is then set again on the local copy, so the server and the device hold the same
        // details.
        String contacts = "[{\"mobileName\":\"张三\",\"mobileNo\":\"13700005555\",\"relation\":\"父母\"}]";
        post("updateUrgentInfo.action", Map.of("ownerId", user.getOwnerId(), "urgent", "1", "name", "李四", "sex", "男",
                "idCard", "330106199001011234", "address", "文三路1号", "mobileUrgents", contacts));
        user.setUrgent("1");
        user.setName("李四");
        user.setSex("男");
        user.setIdCard("330106199001011234");
        user.setAddress("文三路1号");
        user.setMobileUrgents(java.util.List.of(new com.fz.alarmer.Setting.MobileUrgent("张三", "13700005555", "父母")));
        com.fz.alarmer.LoginAndRegistered.UserinfoStore.saveUserinfo(org.robolectric.RuntimeEnvironment.getApplication(), user);
    }

    /** The URLs of the requests the app queues from now on. */
    public static List<String> requested() {
        // Records only requests queued after this call. The listener is never removed, so it keeps
        // recording for the queue's life. A copy-on-write list lets the test read while other
        // threads that add requests append to it.
        List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.fz.ApplicationTool.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    /** The list's item count each time it is told that its data changed. */
    public static List<Integer> toldCounts(android.support.v7.widget.RecyclerView.Adapter<?> adapter) {
        // onChanged is what notifyDataSetChanged triggers; range calls such as notifyItemInserted
        // reach other observer methods and are not recorded. The plain ArrayList assumes
        // notifications arrive on the test's thread.
        List<Integer> counts = new java.util.ArrayList<>();
        adapter.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                counts.add(adapter.getItemCount());
            }
        });
        return counts;
    }

    /**
     * Runs the main looper until cond holds (Volley delivers its answers there); its clock moves
     * on with the real one, so delayed posts run too.
     */
    public static void idleMainLooperUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // Each pass advances the looper's clock by 10 ms and runs what falls due, checks cond,
        // then sleeps 10 ms of real time so other threads can post. The deadline is tested only
        // after a failed check, so a condition met on the last pass still passes. Example:
        // timeoutMs 3000 allows roughly 150 passes.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }
}
