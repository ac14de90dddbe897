/*
 * Feeds load errors to the captcha activity's WebViewClient and checks that only a main-frame
 * failure finishes the activity.
 */
package com.ixbetor.espardframework.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbetor.customer.Phone;
import com.ixbetor.espardframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The captcha check of signing in, as its web view reports load errors.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaCheckpointActivityTest {
    /** A part of the captcha page that fails to load leaves the check open; the page itself failing closes it. */
    @Test
    public void onlyThePageFailingClosesTheCheck() throws Exception {
        Phone phone = new Phone(true);
        Activity captcha = phone.launch(CaptchaCheckpointActivity.class, new Intent());
        WebView page = (WebView) captcha.findViewById(R.id.recaptcha_webview);
        // The client comes from the Robolectric shadow, so errors can be raised by hand without
        // any network.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An error on a part of the page (not the main frame) must leave the activity running.
        client.onReceivedError(page, request("http://service.example/logo.png", false), error());
        phone.settle();
        assertFalse(captcha.isFinishing());
        // The same error for the main frame finishes it. settle runs before each check so that any
        // posted work has run.
        client.onReceivedError(page, request("http://service.example", true), error());
        phone.settle();
        assertTrue(captcha.isFinishing());
    }

    /**
     * Builds a minimal request in which only the URL and isForMainFrame vary; the other methods
     * return fixed values.
     */
    private static WebResourceRequest request(final String url, final boolean page) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Both calls get the same host-lookup error, so the main-frame flag is the only difference
     * between them.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
