package com.my.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: the stub server as its own process (one per JVM, its pid kept in a system property
 * so every Robolectric sandbox sees it), waiting while the main looper runs, and the JS bridge log.
 */
public final class TestSupport {

    public static final String PORT = System.getProperty("stub.port", "18080");
    public static final String SERVER = "http://127.0.0.1:" + PORT;
    private static final String PID = "stub.server.pid";

    public static synchronized void startServer() throws Exception {
        if (isUp()) return;
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java", PORT)
                .redirectErrorStream(true).redirectOutput(new java.io.File("target/stub-server.log")).start();
        System.setProperty(PID, String.valueOf(process.pid()));
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!isUp()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("stub server did not start");
            Thread.sleep(100);
        }
    }

    public static synchronized void stopServer() throws Exception {
        String pid = System.getProperty(PID);
        if (pid == null) return;
        ProcessHandle handle = ProcessHandle.of(Long.parseLong(pid)).orElse(null);
        if (handle != null) {
            handle.destroy();
            handle.onExit().get();
        }
        System.clearProperty(PID);
    }

    private static boolean isUp() {
        try {
            return http("GET", "/health").contains("ok");
        } catch (Exception e) {
            return false;
        }
    }

    /** A plain request to the stub server (its admin endpoints), returning the body. */
    public static String http(String method, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(2000);
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it), or fails. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The scripts the app handed to the Cocos2d-x JS bridge, in order. */
    public static List<String> scripts() {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            if (item.type == Log.INFO) list.add(item.msg);
        }
        return list;
    }
}
