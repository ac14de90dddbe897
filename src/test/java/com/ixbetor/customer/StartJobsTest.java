/*
 * Drives the customer app through Robolectric with the Phone helper. Each test builds a phone,
 * optionally signs a mobile in, launches WelcomeActivity with a MAIN or VIEW intent, then taps,
 * types and settles while asserting which activity is on top. Orders, codes and messages are set
 * up through Phone.post and Phone.get before the screens read them. askCode and enterCode must run
 * in that order, since the second reads the code the first asked for. started and screens build a
 * separate WelcomeActivity outside the Phone's stack, to see only which intents a link fires.
 */
package com.ixbetor.customer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetor.espardframework.app.CaptchaCheckpointActivity;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app: the welcome screen, signing in (with the captcha check), home, espardus links and
 * pushes, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Builds a phone with Play services on and signs in the given mobile unless it is null. It
     * also stores isFirstRun=false in the userDeviceInfo preferences before any activity starts,
     * so every test launches with the same first-run state.
     */
    private static Phone phone(String signedInMobile) throws Exception {
        Phone phone = new Phone(true);
        if (signedInMobile != null) phone.signIn(signedInMobile);
        UtilityHelper.sharedPreferencesSetValue(RuntimeEnvironment.getApplication(), "isFirstRun", "false", "userDeviceInfo");
        return phone;
    }

    /** Orders a home cleaning for the signed-in user and has pro 101 accept it; returns its code. */
    private static String acceptedOrder() throws Exception {
        String code = Phone.order("");
        // The second argument is the token the call is sent with: here it is pro 101's rather than
        // the customer's. Elsewhere an empty string is passed for calls made before sign-in.
        Phone.post("pro/demand-service-request", "pro-101", new JSONObject().put("serviceRequestId", code));
        return code;
    }

    /**
     * Returns a condition for Phone.until or for a direct call. It is true as soon as any
     * on-screen text contains the given text, so a code inside a longer label still matches.
     */
    private static Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (String t : Phone.texts()) if (t.contains(text)) return true;
                return false;
            }
        };
    }

    /**
     * Opens the sign-in dialog on the welcome screen, enters the mobile and submits it. The tests
     * then expect either the code entry or the captcha page.
     */
    private static void askCode(Phone phone, String mobile) {
        phone.tap("login_register_button", 0);
        phone.type("auth_input", mobile);
        phone.tap("auth_submit_button", 0);
    }

    /**
     * Reads the last code sent to this mobile from the debug endpoint and submits it in the same
     * auth_input field. It must therefore follow askCode for the same number.
     */
    private static void enterCode(Phone phone, String mobile) throws Exception {
        phone.type("auth_input", Phone.get("debug/last-code?mobile=" + mobile));
        phone.tap("auth_submit_button", 0);
    }

    /** The activities a welcome screen started for a link, oldest first. */
    private static List<Intent> started(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // Only create is run, so the list holds just the starts made while creating for this link.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        List<Intent> started = new ArrayList<>();
        ShadowActivity.IntentForResult intent;
        // Robolectric hands out the most recent start first.
        while ((intent = shadowOf(welcome).getNextStartedActivityForResult()) != null) started.add(0, intent.intent);
        // Drains the application's queue of plain starts so they do not turn up in the next call;
        // the loop body is empty because only the removal matters.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return started;
    }

    /** What the link opens, as "Name key=value, ...": home is started both on create and by the link, so once here. */
    private static String screens(String link) {
        List<String> screens = new ArrayList<>();
        for (Intent i : started(link)) {
            // Keeps the class name relative to the app package, so results read "HomeActivity"
            // rather than the full name.
            String screen = i.getComponent().getClassName().replace("com.ixbetor.customer.", "");
            if (i.getExtras() != null)
                for (String key : i.getExtras().keySet()) screen += " " + key + "=" + i.getStringExtra(key);
            // Only a repeat of the entry just before is dropped. For showproprofile/101,
            // HomeActivity, HomeActivity, ProsProfileActivity proId=101 becomes two entries; a
            // repeat further back would still be kept.
            if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(screen)) screens.add(screen);
        }
        return TextUtils.join(", ", screens);
    }

    @Test
    public void signedOutWelcomeShowsTheConfigCoverAndStartsANewRequest() throws Exception {
        final Phone phone = phone(null);
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        // Phone.until keeps settling until the top image has a drawable; only then is the cover
        // name from the config checked.
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return ((ImageView) Phone.view("top_image", 0)).getDrawable() != null; }
        });
        assertEquals("cover_image", DataManagement.getInstance().getCoverImageNameOrUrl());

        // Signed out, the add-new-request button leads straight to ServiceChooserActivity.
        phone.tap("add_new_request_button", 0);
        assertEquals(ServiceChooserActivity.class, phone.top().getClass());
    }

    @Test
    public void signsInWithTheSmsCodeInTheDialog() throws Exception {
        Phone phone = phone(null);
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        askCode(phone, "09121000002");
        enterCode(phone, "09121000002");
        // A successful code both sets the login flag and puts home on top.
        assertTrue(DataManagement.getInstance().isUserLogin());
        assertEquals(HomeActivity.class, phone.top().getClass());
    }

    /** A number asked for a code twice without signing in passes the captcha page before the third code. */
    @Test
    public void thirdCodeForANumberNeedsTheCaptchaToken() throws Exception {
        String mobile = "09121000003";
        Phone phone = phone(null);
        // Two codes are asked for over the API first, so the UI request below is this number's
        // third. Each of the two calls must still return a verifyToken.
        for (int i = 0; i < 2; i++)
            assertTrue(Phone.post("auth/identify-by-mobile", "", new JSONObject().put("mobile", mobile)).getJSONObject("data").has("verifyToken"));
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        askCode(phone, mobile);
        // The third request opens the captcha page instead of the code entry.
        assertEquals(CaptchaCheckpointActivity.class, phone.top().getClass());

        // The WebView runs no script here: call the "Android" interface as the page's checkbox does.
        WebView page = (WebView) Phone.view("recaptcha_webview", 0);
        // Only the loaded HTML text is checked for the callback to the Android interface; nothing
        // in it is executed.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Android.onTokenReady"));
        Object android = shadowOf(page).getJavascriptInterface("Android");
        // The calls follow the order the page makes them: start, success, then the token.
        for (String call : Arrays.asList("verifyStarted", "onSuccessfulVerify")) js(android, call).invoke(android);
        js(android, "onTokenReady", String.class).invoke(android, "token-made-by-the-page");
        phone.settle();

        // Once the token arrives, the captcha page is gone and the welcome screen is back on top,
        // where the code can be entered.
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        enterCode(phone, mobile);
        assertEquals(HomeActivity.class, phone.top().getClass());
    }

    /**
     * Looks up a public bridge method by name and parameter types; setAccessible lets invoke work
     * even when the bridge's class itself is not public.
     */
    private static Method js(Object bridge, String name, Class<?>... params) throws Exception {
        Method m = bridge.getClass().getMethod(name, params);
        m.setAccessible(true);
        return m;
    }

    @Test
    public void homeListsRequestsCountsUnreadOpensMenuScreensAndLeavesOnLogout() throws Exception {
        Phone phone = phone("09121000004");
        String code = acceptedOrder();
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        // The home list shows request codes in Persian digits, so the code is converted before
        // matching.
        phone.until(shows(UtilityHelper.persianNumber(code)));
        // The accepted order leaves exactly one unread message, shown as a Persian digit in the
        // badge.
        assertEquals("۱", ((TextView) Phone.view("unread_messages_badge", 0)).getText().toString());

        // Referral is on in the stand-in's config, so the promotion row is the seventh.
        Class<?>[] rows = {RequestListActivity.class, ProListActivity.class, MessageListActivity.class, SupportRequestActivity.class,
                TransactionsActivity.class, ProfileActivity.class, RequestPromotionActivity.class};
        // Row i of the menu must open rows[i]. The menu is opened anew on each pass, and back must
        // return to home before the next row.
        for (int i = 0; i < rows.length; i++) {
            phone.tap("menu_action_view", 0);
            // the last: IxbetorMenu.reload leaves the emptied old content attached behind the new
            List<View> menus = Phone.find("menu_container");
            ((ViewGroup) menus.get(menus.size() - 1)).getChildAt(i).performClick();
            phone.settle();
            assertEquals(rows[i], phone.top().getClass());
            phone.back();
            assertEquals(HomeActivity.class, phone.top().getClass());
        }
        // The notification icon also leads to the message list.
        phone.tap("menu_notification_action_view", 0);
        assertEquals(MessageListActivity.class, phone.top().getClass());
        phone.back();

        // Logging out through DataManagement, without any tap, must bring the welcome screen back
        // once the phone settles.
        DataManagement.getInstance().logoutUser();
        phone.settle();
        assertEquals(WelcomeActivity.class, phone.top().getClass());
    }

    @Test
    public void linkOpensTheProLocationOverItsRequestOverHome() throws Exception {
        Phone phone = phone("09121000005");
        String code = acceptedOrder();
        // The link carries the accepted order's code after the colon.
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("espardus://showprolocationforrequestwithcode:" + code)));
        assertEquals(ProsLocationActivity.class, phone.top().getClass());
        phone.back();
        // under it, the request the link names, over home
        phone.until(shows(UtilityHelper.persianNumber(code)));
        assertEquals(RequestDetailActivity.class, phone.top().getClass());
        // Index 0 of phone.stack must be home, under the request; its entries are references,
        // hence get().
        assertEquals(HomeActivity.class, phone.stack.get(0).get().getClass());
    }

    @Test
    public void aLinkOpenedWhileTheAppRunsLeavesOneHomeUnderItsScreen() throws Exception {
        Phone phone = phone("09121000008");
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("espardus://showprofile")));
        assertEquals(ProfileActivity.class, phone.top().getClass());
        // Exactly two activities must remain: one home under the profile. A second home or a
        // remaining welcome screen would make the count larger.
        assertEquals(2, phone.stack.size());
    }

    @Test
    public void linksAreParsedOnlyForSignedInUsers() throws Exception {
        Phone phone = phone(null);
        // Signed out, a link starts nothing, not even home.
        assertEquals("", screens("espardus://showprofile"));

        phone.signIn("09121000006");
        String code = acceptedOrder();
        // Every link starts with home, and the extras follow the screen name as key=value.
        assertEquals("HomeActivity, ProsProfileActivity proId=101", screens("espardus://showproprofile/101"));
        assertEquals("HomeActivity", screens("espardus://showhome"));
        assertEquals("HomeActivity, ProfileActivity", screens("espardus://showprofile"));
        // Without a path, showsupport still passes q, only empty.
        assertEquals("HomeActivity, SupportRequestActivity q=", screens("espardus://showsupport"));
        assertEquals("HomeActivity, SupportRequestActivity q=request/cancel", screens("espardus://showsupport/request/cancel"));
        assertEquals("HomeActivity, IncreaseBalanceActivity", screens("espardus://showincreasebalance"));
        assertEquals("HomeActivity, TransactionsActivity", screens("espardus://showtransactions"));
        // The mixed-case host is accepted just like the lowercase forms.
        assertEquals("HomeActivity, RequestDetailActivity requestCode=" + code, screens("espardus://ShowRequestWithCode:" + code));
        // The code need not belong to any order: x7 still opens the detail and then the location
        // over it.
        assertEquals("HomeActivity, RequestDetailActivity requestCode=x7, ProsLocationActivity requestCode=x7",
                screens("espardus://showprolocationforrequestwithcode:x7"));

        // fetch: loads a section, no screen (here on a phone whose cached config is gone)
        RuntimeEnvironment.getApplication().getSharedPreferences("IxbetorData", 0).edit().remove("generalConfig").commit();
        // Rebuilding the phone after removing generalConfig leaves no config loaded, as the next
        // line checks.
        phone = new Phone(true);
        assertNull(DataManagement.getInstance().getAppGeneralConfig());
        // Each fetch link starts only home; the data it asks for is checked after settling.
        for (String section : Arrays.asList("requests", "messages", "config"))
            assertEquals("HomeActivity", screens("espardus://fetch:" + section));
        phone.settle();
        assertNotNull(DataManagement.getInstance().getUserRequestInfoWithRequestCode(code));
        // One message, the one left by the accepted order.
        assertEquals(1, DataManagement.getInstance().getMessages().size());
        assertNotNull(DataManagement.getInstance().getAppGeneralConfig());
    }

    @Test
    public void pushShowsItsActionInTheAppAndWhenOpened() throws Exception {
        Phone phone = phone("09121000007");
        acceptedOrder();
        // The customer's first message, fetched directly, supplies a real action for the push and
        // the pro's name to look for.
        JSONObject message = Phone.post("customer/get-messages", DataManagement.getInstance().getUserAccessToken(), new JSONObject())
                .getJSONObject("data").getJSONArray("messages").getJSONObject(0);
        JSONObject push = new JSONObject().put("action", message.getJSONObject("action"));
        String proName = message.getJSONObject("action").getJSONObject("data").getString("proName");
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));

        // With the second and third flags false, nothing shows in the app: the pro's name stays
        // off screen.
        OneSignal.deliver(push, false, false);
        phone.settle();
        assertFalse(shows(proName).call());

        // With the second flag set, the action appears in the running app, and back dismisses it.
        OneSignal.deliver(push, true, false);
        phone.until(shows(proName));
        phone.back();
        assertFalse(shows(proName).call());

        // opened while the app is closed: the app starts from the launcher, then shows it
        phone.back();
        // A second back leaves no activity, so the next push finds the app closed.
        assertNull(phone.top());
        // Opened (third flag) while the app is closed, the app starts from the launcher and then
        // shows the action.
        OneSignal.deliver(push, false, true);
        phone.until(shows(proName));
    }

}
