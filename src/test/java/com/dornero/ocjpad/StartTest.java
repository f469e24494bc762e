package com.dornero.ocjpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dornero.ocjpad.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 1: the application starts and MainActivity loads the home page or the pushed page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartTest {

    static String loaded(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webpage)).getLastLoadedUrl();
    }

    @Test
    public void startLoadsHomeWithDeviceIdentity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://p.tvmall.example", loaded(activity));
        assertEquals("2.1.0", OcjPadApplication.version);
        assertFalse(OcjPadApplication.deviceId.isEmpty());
    }

    @Test
    public void pageUrlExtraIsLoadedAtStartAndOnNewIntent() {
        Intent intent = new Intent().putExtra("pageurl", "http://p.tvmall.example/commonIpad/day");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("http://p.tvmall.example/commonIpad/day", loaded(controller.get()));

        controller.newIntent(new Intent().putExtra("pageurl", "http://p.tvmall.example/detail/123456"));
        assertEquals("http://p.tvmall.example/detail/123456", loaded(controller.get()));
    }
}
