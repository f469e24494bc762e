/*
 * The host's part of starting the app, with Robolectric standing in for the device: it starts the
 * shop's stand-in server (unless one already listens), creates the application from the manifest,
 * opens MainActivity at a landscape tablet size, runs the main looper a few seconds, prints the URL
 * the main web view loaded and saves the screen as a PNG under target/. It opens the app twice, as
 * a person would: the first start shows the first-run guide, the second the splash, ad and banner.
 * Run by the README's start command; not one of the tests.
 */
package com.dornero.ocjpad.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dornero.ocjpad.R;
import com.dornero.ocjpad.activity.MainActivity;
import com.dornero.ocjpad.stub.ShopServer;

import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ShopServer server = null;
        try {
            server = ShopServer.start();
        } catch (BindException e) {
            System.out.println("port 80 is taken: using the shop server that listens there");
        }
        try {
            open("target/start-first.png");
            open("target/start.png");
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void open(String png) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        WebView webPage = activity.findViewById(R.id.webpage);
        System.out.println("main web view loaded: " + shadowOf(webPage).getLastLoadedUrl());
        endAnimations(screen);
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as " + png);
        controller.pause().stop().destroy();
    }

    /**
     * Robolectric draws no frames, so a view that fades out as it is removed would stay on screen;
     * the seconds run here are past every such fade, so their views go as on a device.
     */
    private static void endAnimations(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
