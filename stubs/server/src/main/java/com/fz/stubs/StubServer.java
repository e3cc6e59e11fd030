/*
 * The project's replacement server: it stands in for the app's servers (every host name the app
 * uses resolves to this machine through stubs/server/hosts). One Jetty server on 127.0.0.1:
 * 36808 and 36809 answer the *.action calls, the websockets and the files under apks/ over HTTPS,
 * 37809 serves files over plain HTTP.
 * State is kept in memory; every answer is computed from the request and that state.
 * Tests start it once per JVM through the system class loader; main() runs it by hand.
 */
package com.fz.stubs;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.ArrayByteBufferPool;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

public final class StubServer {
    public static final int[] TLS_PORTS = {36808, 36809};
    public static final int FILES_PORT = 37809;

    /** What the server was asked: "POST /path {k=v, ...}" lines, for tests. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    /** An API call: the request's parameters in, the {code, message, data} answer out. */
    public interface Action {
        Map<String, Object> handle(Map<String, String> params);
    }

    /** The actions by name (the last segment of the path: the hosts and prefixes differ per caller). */
    static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();

    static final Gson GSON = new Gson();

    static {
        Accounts.register(ACTIONS);
        Alarms.register(ACTIONS);
        Forms.register(ACTIONS);
        Locations.register(ACTIONS);
        Campus.register(ACTIONS);
        Sharing.register(ACTIONS);
        Law.register(ACTIONS);
        Fzat.register(ACTIONS);
        Home.register(ACTIONS);
    }

    private static Server running;

    private StubServer() {
    }

    /** Idempotent and JVM-wide. */
    public static synchronized void startOnce() throws Exception {
        if (running == null) {
            // Robolectric may have put Conscrypt first among the providers, and the JDK's TLS can't
            // set itself up through it: start without it, then put it back where it was
            java.security.Provider[] providers = java.security.Security.getProviders();
            int conscrypt = java.util.Arrays.asList(providers).indexOf(java.security.Security.getProvider("Conscrypt"));
            if (conscrypt >= 0) {
                java.security.Security.removeProvider("Conscrypt");
            }
            try {
                running = start(prop("stubs.keystore", "target/stub-tls/server.p12"),
                        prop("stubs.keystore.password", "changeit"),
                        Paths.get(prop("stubs.static.dir", "stubs/server/static")));
            } finally {
                if (conscrypt >= 0) {
                    java.security.Security.insertProviderAt(providers[conscrypt], conscrypt + 1);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("replacement server up: https 36808/36809, http 37809");
        running.join();
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", 0);
        reply.put("message", "成功");
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Server start(String keystore, String password, Path staticDir) throws Exception {
        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setName("stub-server");
        pool.setDaemon(true);
        Server server = new Server(pool, new ScheduledExecutorScheduler("stub-scheduler", true), new ArrayByteBufferPool());

        SslContextFactory.Server tls = new SslContextFactory.Server();
        tls.setKeyStorePath(keystore);
        tls.setKeyStorePassword(password);
        tls.setKeyStoreType("PKCS12");
        // Robolectric puts Conscrypt first among this JVM's providers: keep the server on the JDK's TLS
        tls.setProvider("SunJSSE");

        HttpConfiguration httpsConfig = new HttpConfiguration();
        httpsConfig.addCustomizer(new SecureRequestCustomizer());
        // the app writes some paths with an empty segment ("server//queryActiveServer.action")
        httpsConfig.setUriCompliance(org.eclipse.jetty.http.UriCompliance.LEGACY);
        for (int port : TLS_PORTS) {
            ServerConnector c = new ServerConnector(server,
                    new SslConnectionFactory(tls, "http/1.1"), new HttpConnectionFactory(httpsConfig));
            c.setHost("127.0.0.1");
            c.setPort(port);
            c.setName("api");
            server.addConnector(c);
        }
        // the share page is asked for on port 80, the rest on 37809
        for (int port : new int[]{FILES_PORT, 80}) {
            ServerConnector files = new ServerConnector(server, new HttpConnectionFactory());
            files.setHost("127.0.0.1");
            files.setPort(port);
            files.setName("files");
            server.addConnector(files);
        }

        ContextHandler api = new ContextHandler("/");
        api.setVirtualHosts(List.of("@api"));
        WebSocketUpgradeHandler sockets = WebSocketUpgradeHandler.from(server, api, container -> {
            container.setMaxBinaryMessageSize(Uploads.MAX_FILE);
            container.addMapping("/fznetalarmapi/ws.action", (req, resp, cb) ->
                    new ChatSocket(Request.extractQueryParameters(req).getValue("userId")));
            // the life assistant's upload socket takes files the same way
            container.addMapping("/fzat/ws.action", (req, resp, cb) ->
                    new ChatSocket(Request.extractQueryParameters(req).getValue("userId")));
        });
        sockets.setHandler(new ApiHandler());
        api.setHandler(sockets);

        ContextHandler fileContext = new ContextHandler("/");
        fileContext.setVirtualHosts(List.of("@files"));
        ResourceHandler resources = new ResourceHandler();
        java.nio.file.Files.createDirectories(Uploads.dir());
        resources.setBaseResource(ResourceFactory.combine(
                ResourceFactory.of(server).newResource(staticDir.toAbsolutePath()),
                ResourceFactory.of(server).newResource(Uploads.dir().toAbsolutePath())));
        resources.setDirAllowed(false);
        fileContext.setHandler(resources);

        // the version check reads apks/ over TLS, on the API's hosts
        ContextHandler apks = new ContextHandler("/apks");
        apks.setVirtualHosts(List.of("@api"));
        ResourceHandler apkFiles = new ResourceHandler();
        apkFiles.setBaseResource(ResourceFactory.of(server).newResource(staticDir.resolve("apks").toAbsolutePath()));
        apkFiles.setDirAllowed(false);
        apks.setHandler(apkFiles);

        server.setHandler(new ContextHandlerCollection(api, fileContext, apks));
        server.setStopAtShutdown(true);
        server.start();
        return server;
    }

    /** Every *.action: parameters from the query string and the form body (UTF-8) -> JSON. */
    static final class ApiHandler extends Handler.Abstract {
        @Override
        public boolean handle(Request request, Response response, Callback callback) throws Exception {
            String path = Request.getPathInContext(request);
            Map<String, String> params = new java.util.TreeMap<>();
            Request.getParameters(request).forEach(f -> params.put(f.getName(), f.getValue()));
            LOG.add(request.getMethod() + " " + path + " " + params);
            Action action = ACTIONS.get(path.substring(path.lastIndexOf('/') + 1));
            Map<String, Object> reply = action == null ? fail(404, "没有这个接口：" + path) : action.handle(params);
            response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json;charset=UTF-8");
            Content.Sink.write(response, true, GSON.toJson(reply), callback);
            return true;
        }
    }

    private static String prop(String key, String def) {
        String v = System.getProperty(key);
        return v == null || v.isEmpty() ? def : v;
    }
}
