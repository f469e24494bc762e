/*
 * Checks that a launch loads the shop's home page and fills the application's version and device
 * id, and that a pageurl extra is loaded both at launch and when a new intent reaches the running
 * activity.
 */
package com.dornero.ocjpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;

/** The application starts and MainActivity loads the home page or the pushed page. */
public class StartTest extends AppTestBase {

    @Test
    public void startLoadsHomeWithDeviceIdentity() {
        launch(null);
        assertEquals("http://p.tvmall.example", loaded());
        assertEquals("2.1.0", OcjPadApplication.version);
        assertFalse(OcjPadApplication.deviceId.isEmpty());
    }

    @Test
    public void pageUrlExtraIsLoadedAtStartAndOnNewIntent() {
        launchPastSplash(new Intent().putExtra("pageurl", "http://p.tvmall.example/commonIpad/day"));
        assertEquals("http://p.tvmall.example/commonIpad/day", loaded());

        // newIntent goes to the running activity, whose handler loads the new pageurl without a
        // second launch.
        controller.newIntent(new Intent().putExtra("pageurl", "http://p.tvmall.example/detail/123456"));
        assertEquals("http://p.tvmall.example/detail/123456", loaded());
    }
}
