package app.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void systemWebViewLoadsHome() {
        // Only this flag is set here. This class resets no AppConfig value, so the flag stays set
        // for later tests in the JVM.
        AppConfig.useX5WebView = false;
        WebHostActivity activity = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        // Runs the tasks now due, so the posted home load has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void x5WebViewLoadsHome() {
        AppConfig.useX5WebView = true;
        WebHostActivity activity = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConfig.homeUrl, activity.x5WebView.getUrl());
    }
}
