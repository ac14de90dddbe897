/*
 * A checkpoint screen that runs a reCAPTCHA page from the asset recaptcha.htm in a WebView and
 * returns its token to the caller. The page reports progress through a JavaScript bridge
 * registered as "Android". Its onTokenReady call stores the token and finishes with RESULT_OK and
 * the extra "recaptcha_token". A failed main-page load shows a network error alert and closes the
 * screen 1.5 s later without setting a result, so the caller gets the default RESULT_CANCELED.
 */
package com.ixbetor.espardframework.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;

import java.util.Locale;

public class CaptchaCheckpointActivity extends IxbetorActivity implements IxbetorNavbar.IxbetorNavbarInterface
{

    private WebView recaptchaWebView;
    /**
     * Set only by the bridge's onTokenReady, just before onVerificationCompleted reads it.
     */
    private String recaptchaToken;

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_captcha_checkpoint;
    }

    /**
     * The navbar back action does nothing on this screen.
     */
    @Override
    public void onBackButtonAction()
    {

    }

    /**
     * Returns the token to the calling activity and closes this one.
     */
    void onVerificationCompleted()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("recaptcha_token", recaptchaToken);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        recaptchaWebView = (WebView) findViewById(R.id.recaptcha_webview);
        recaptchaWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // On API 23 and above this also fires for failed subresources, not just the page;
                // only the page failing ends the check.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                       AlertView.show(AlertView.TYPE_FAIL, "خطا در اتصال شبکه", DataManagement.getInstance().getCurrentContext());
                    }
                });

                // The 1.5 s delay leaves the alert visible before the screen closes.
                UtilityHelper.delay(1.5, new UtilityHelper.DelayCallback()
                {
                    @Override
                    public void afterDelay()
                    {
                        finish();
                    }
                });
            }
        });
        recaptchaWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
                // Logs page console output as message, line and source; returning true marks the
                // message as handled by this client.
                Log.d("CONTENT", String.format(Locale.US, "%s @ %d: %s",
                        cm.message(), cm.lineNumber(), cm.sourceId()));
                return true;
            }
        });
        recaptchaWebView.getSettings().setJavaScriptEnabled(true);
        // Removes any object already registered under "Android" before the bridge below is added
        // under that name.
        recaptchaWebView.removeJavascriptInterface("Android");
        // Methods marked @JavascriptInterface are callable from page scripts as
        // Android.methodName(); the WebView calls them on its own background thread.
        recaptchaWebView.addJavascriptInterface(new Object()
        {
            boolean verified = false;

            @JavascriptInterface
            public void verifyStarted()
            {
                Log.d("reCaptcha", "Verify started.");
            }

            @JavascriptInterface
            public void onFailedVerify()
            {
                Log.d("reCaptcha", "Verify failed.");
            }

            @JavascriptInterface
            public void onSuccessfulVerify()
            {
                Log.d("reCaptcha", "Verified successfully.");
                verified = true;
            }

            // The only bridge method that ends the screen; the other three only log, or set a flag
            // that nothing here reads.
            @JavascriptInterface
            public void onTokenReady(String token)
            {
                recaptchaToken = token;
                Log.d("reCaptcha", "Verify token received.");
                onVerificationCompleted();
            }
        }, "Android");
        String mime = "text/html";
        String encoding = "utf-8";

        String html = UtilityHelper.getStringFromAsset("recaptcha.htm", this);
        // Loading the HTML with a base URL gives the page that host as its origin, so its relative
        // URLs resolve against it.
        recaptchaWebView.loadDataWithBaseURL("http://service.example", html, mime, encoding, null);

    }
}
