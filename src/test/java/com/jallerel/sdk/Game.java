/*
 * Sets up one game per test. The constructor builds a resumed Activity with a full-size container
 * and a VivoAds for it. start gives consent, waits for the switches and the ad SDK, then calls
 * init. Static helpers run the switch server, build switch JSON, read the SDK's log and drive the
 * main looper. Only one server exists at a time, so every serve needs a stop in the test's
 * teardown.
 */
package com.jallerel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The game's part, as the tests and the example play it: a plain Activity whose content is a
 * RelativeLayout container, VivoAds created on its application, and the switch JSON served on
 * this machine.
 */
class Game {
    static final String[] IDS = {"media1", "splash1", "banner1", "inter1", "reward1"};
    /** Ads, banner and reward on; _comment is read last, so once it is on every switch has come. */
    static final String SWITCHES = json("1", "1", "1_banner", "1", "1_reward", "1", "1_comment", "1");
    static HttpServer server;
    /**
     * Written on the server's thread and read by the test thread in waitFor, hence volatile.
     */
    static volatile int served;
    final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    final Activity activity = controller.get();
    final RelativeLayout container = new RelativeLayout(activity);
    final VivoAds sdk;

    Game(String[] ids, InitCallBack initCallBack) {
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sdk = new VivoAds(activity.getApplication(), ids, initCallBack);
    }

    /** Consent, then init once the switches and the ad SDK's answer have come. */
    Game start() throws InterruptedException {
        sdk.setPrivacy(true);
        // Waiting for both the switches and the ad SDK's init log keeps later asserts from racing
        // them.
        waitFor(() -> sdk.commentOpen && logged("vivoad sdk init"));
        // init runs after consent is stored, so it also calls initVivoSdk.
        sdk.init(activity, container);
        idle();
        return this;
    }

    /** Switch JSON whose keys are this package's name followed by each given suffix. */
    static String json(String... suffixAndValue) {
        StringBuilder json = new StringBuilder("{");
        // Takes suffixes and values in pairs: json("1", "1", "1_comment", "1") gives two keys, the
        // package name plus 1 and plus 1_comment, each with the value 1; an odd count throws
        // ArrayIndexOutOfBoundsException, and values go in as given.
        for (int i = 0; i < suffixAndValue.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("\"com.jallerel.vivo").append(suffixAndValue[i]).append("\":\"").append(suffixAndValue[i + 1]).append('"');
        }
        return json.append('}').toString();
    }

    /** Serves the switch JSON on 127.0.0.1 and points VivoAds at it; stop() ends it. */
    static void serve(String json) throws IOException {
        served = 0;
        // Port 0 lets the system choose a free port, which is read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/switches.json", exchange -> {
            served++;
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("vivoads.json.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/switches.json");
    }

    static void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static boolean logged(String text) {
        return count(text) > 0;
    }

    static long count(String text) {
        // A substring match on the VVSDK tag, so a prefix such as vivoad sdk init also counts its
        // success line.
        return ShadowLog.getLogsForTag("VVSDK").stream().filter(log -> log.msg.contains(text)).count();
    }

    static void idle() {
        // Runs everything queued on the main looper, which Robolectric leaves pending until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's answers until the condition holds; SDK threads and timers run meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in nanoseconds; the 20 ms sleep between checks lets other threads post their
        // results.
        long end = System.nanoTime() + 10_000_000_000L;
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
