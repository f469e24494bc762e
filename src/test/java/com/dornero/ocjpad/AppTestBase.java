/*
 * Robolectric scaffolding for MainActivity tests on a landscape 1280x800dp screen. One ShopServer
 * runs per test class. Before each test the static Constants and cookie state are reset, and the
 * server reports latest version 2.1.0 and minimum 2.0.0. Tests launch the activity directly or
 * past the splash, advance the paused main looper by hand with idleFor and waitFor, and reach
 * views, the WebView's shadow and private MainActivity fields through the helpers here.
 */
package com.dornero.ocjpad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornero.ocjpad.activity.MainActivity;
import com.dornero.ocjpad.helper.Constants;
import com.dornero.ocjpad.helper.RequestHelper;
import com.dornero.ocjpad.stub.ShopServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Starts the shop's stand-in server for a test class and opens MainActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
    protected static ShopServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        // Statics outlive a single test in the same JVM, so each test has to start from no
        // customer, no known version, message id 0 and no app cookie.
        Constants.custName = "";
        Constants.versionInfo = null;
        Constants.msgId = 0;
        RequestHelper.appCookie = null;
        server.data.addProperty("latestVersion", "2.1.0");
        server.data.addProperty("minVersion", "2.0.0");
    }

    /** Marks this version's first run as done, so the splash goes on to the ad. */
    protected static void seenBefore() {
        // 20100 is 2.1.0 under VersionTools' two-digits-per-part numbering, the same version the
        // server reports as latest.
        RuntimeEnvironment.getApplication().getSharedPreferences("ocjweb_settings", Context.MODE_PRIVATE)
                .edit().putInt("stored_version", 20100).commit();
    }

    protected MainActivity launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Opens the app, waits for its start-up talk and lets the splash go. */
    protected MainActivity launchPastSplash(Intent intent) {
        seenBefore();
        launch(intent);
        // versionInfo is cleared in resetApp, so it turning non-null shows the start-up exchange
        // has been handled. The 5 s idle then runs the splash's delayed steps.
        waitFor(() -> Constants.versionInfo != null);
        idleFor(5000);
        return activity;
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 15 s. Each round advances the looper 10 ms and sleeps 20 ms so
        // background threads can post their work.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idleFor(10); // the clock moves on, slower than real time, for replies posted with a delay
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only on timeout, so this assert fails unless the condition turned true on the
        // very last check.
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected WebView webPage() {
        return view(R.id.webpage);
    }

    protected String loaded() {
        return shadowOf(webPage()).getLastLoadedUrl();
    }

    protected WebViewClient client() {
        return shadowOf(webPage()).getWebViewClient();
    }

    /**
     * Reads a private MainActivity field by name. The cast is unchecked, so a wrong T shows up
     * only at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    protected <T> T field(String name) {
        try {
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
