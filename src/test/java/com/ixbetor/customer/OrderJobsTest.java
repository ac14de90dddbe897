/*
 * Drives the customer app's ordering flow end to end under Robolectric, against a test server
 * reached through DataManagement and APIHelper. Helpers sign a phone in and reach home, open the
 * add-request wizard with the services the server returns, tap views by id or shown text, clear
 * help tooltips, and wait on background work through Phone's until. Tests walk the category
 * chooser, both map screens and every wizard step (101 to 106), checking prices, stored requests,
 * back navigation and validation alerts. Responses arrive on other threads, so each step waits on
 * a condition rather than reading at once. One test routes the API through a local forwarding
 * server that rewrites the wizard config.
 */
package com.ixbetor.customer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixbetor.espardframework.app.NotificationHelper;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import eu.amirs.JSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering a service: category, place on either map, the add-request wizard (new and repeated), and
 * the wizard's price and validation rules.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** The app's config, as the welcome screen of an earlier run left it. */
    static void config(Phone phone) throws Exception {
        // Passing null skips any callback; completion is detected instead by waiting until the
        // stored config is non-null, which later wizard steps read.
        DataManagement.getInstance().fetchGeneralAppConfig(null);
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return DataManagement.getInstance().getAppGeneralConfig() != null; }
        });
    }

    /** A signed-in phone on the home screen, reached through welcome. */
    static Phone home(boolean playServices, String mobile) throws Exception {
        // Setting isFirstRun to false before launching welcome keeps it from sending the user to
        // the intro, so the launch lands on HomeActivity as asserted below.
        Phone phone = new Phone(playServices);
        phone.signIn(mobile);
        UtilityHelper.sharedPreferencesSetValue(RuntimeEnvironment.getApplication(), "isFirstRun", "false", "userDeviceInfo");
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(HomeActivity.class, phone.top().getClass());
        return phone;
    }

    /** Taps the view with this id that shows the text, as a finger on it would (the nearest clickable). */
    static void tapText(Phone phone, String idName, String text) {
        // Only the first view with this id whose own text or any descendant's text matches is
        // tapped; later matches are ignored.
        for (View v : Phone.find(idName))
            if (hasText(v, text)) {
                while (!v.hasOnClickListeners()) v = (View) v.getParent();
                v.performClick();
                phone.settle();
                return;
            }
        // Listing every shown text in the message helps tell a wrong id from text that did not
        // render yet.
        throw new AssertionError("no " + idName + " showing " + text + ": " + Phone.texts());
    }

    /**
     * Depth-first search: true when this view, or any view below it, is a TextView whose whole
     * text equals the argument exactly; partial matches do not count.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static String text(String idName) {
        // Reads the first view with this id, which must be a TextView or the cast fails.
        return ((TextView) Phone.view(idName, 0)).getText().toString();
    }

    /** Taps without settling and returns what is on screen while the app's alert shows. */
    static List<String> tapAndRead(String idName) {
        Phone.view(idName, 0).performClick();
        // Advancing the main looper only 300 ms, rather than settling, reads the screen while the
        // alert is still up; a full settle could let it close first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Phone.texts();
    }

    /**
     * Waits until some view on screen shows exactly this text, e.g. a price that arrives once a
     * background request returns.
     */
    static void until(Phone phone, final String shown) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return Phone.texts().contains(shown); }
        });
    }

    /** Opens the wizard as the map screens do, with the services the server offers there. */
    static AddRequestWizardActivity wizard(Phone phone, String category, String region, String prefix, double lat, double lng) throws Exception {
        // A one-element array lets the anonymous callback store the reply, since the callback can
        // only capture effectively final locals.
        final JSON[] services = {null};
        APIHelper.getInstance().categoryServices(region, category, new APIHelper.APIHelperInterface() {
            public void onComplete(boolean success, String message, JSON data) { services[0] = data; }
        });
        phone.until(new Callable<Boolean>() { public Boolean call() { return services[0] != null; } });
        // The extras carry the category, the services JSON as a string, the coordinates, the
        // address prefix and the region key, mirroring what the map screens send when the user
        // confirms a place.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRequestWizardActivity.class)
                .putExtra("serviceCategory", category).putExtra("availableServices", services[0].toString())
                .putExtra("lat", lat).putExtra("lng", lng).putExtra("addressPrefix", prefix).putExtra("selectedRegion", region);
        return (AddRequestWizardActivity) phone.launch(AddRequestWizardActivity.class, intent);
    }

    /** The map screen asks to install Play services in a dialog (which Robolectric lists below the screen). */
    static void declinePlayServicesUpdate(Phone phone) {
        // Clicks every cancel button outside the top activity's own window, which reaches only the
        // dialog's button and leaves any on the screen itself alone.
        for (View v : Phone.find("cancel_button"))
            if (v.getRootView() != phone.top().getWindow().getDecorView()) v.performClick();
        phone.settle();
    }

    static int step(Phone phone) {
        AddRequestWizardActivity w = (AddRequestWizardActivity) phone.top();
        // The pager position is an index into steps, so this returns the wizard's step id (101 to
        // 106), not the page index; with a hidden page the two differ.
        return w.steps[w.stepsPager.getCurrentItem()];
    }

    /**
     * Taps next and waits for the wizard to reach the step (the config and prices load on threads of their own);
     * the help tooltips on the way are closed as a user does.
     */
    static void next(final Phone phone, final int step) throws Exception {
        // Tooltips are closed first because a layer over the screen would catch the tap meant for
        // the next button.
        closeTooltips(phone);
        phone.tap("navigation_next_button", 0);
        // The step changes only after config and prices load, so the test waits for the expected
        // id instead of reading it right after the tap.
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return step(phone) == step; }
        });
        closeTooltips(phone);
    }

    /** From the time step: the first date, the address, then the discount code applied on the last step. */
    static void dateAddressAndDiscount(Phone phone, String address, String code) throws Exception {
        // Choosing a date and confirming it fills the time step, which otherwise refuses to go on.
        phone.tap("select_do_date", 0);
        phone.tap("ok_button", 0);
        // Each next waits for the step id, so typing afterwards hits the address and discount
        // inputs on their own pages.
        next(phone, 105);
        phone.type("address_input", address);
        next(phone, 106);
        phone.type("discount_code_input", code);
        phone.tap("discount_apply_button", 0);
    }

    /** The server's reply to the repeat of a request. */
    static JSON repeatReply(Phone phone, String code) throws Exception {
        final JSON[] reply = {null};
        // Same wait pattern as the services lookup: the reply is held in an array and waited for.
        APIHelper.getInstance().repeatServiceRequest(code, new APIHelper.APIHelperInterface() {
            public void onComplete(boolean success, String message, JSON data) { reply[0] = data; }
        });
        phone.until(new Callable<Boolean>() { public Boolean call() { return reply[0] != null; } });
        return reply[0];
    }

    /** The wizard's help tooltips each cover the screen until a tap on their dimmed layer; taps them away. */
    static void closeTooltips(Phone phone) {
        // At most ten layers are closed per call, so a layer that never goes away cannot hold the
        // test forever.
        for (int i = 0; i < 10; i++) {
            View layer = null;
            ViewGroup decor = (ViewGroup) phone.top().getWindow().getDecorView();
            for (int k = 0; k < decor.getChildCount(); k++) {
                View v = decor.getChildAt(k);
                // Only direct children of the decor view are checked, and the last shown one
                // matching wins, either the app's own tooltip container or a view from the
                // tourguide package.
                if (v.isShown() && (v.getId() == R.id.tooltip_container || v.getClass().getName().startsWith("tourguide."))) layer = v;
            }
            // No shown layer left means nothing covers the screen, so the loop stops early.
            if (layer == null) return;
            // Touching near the top-left corner (2% in on each axis) with no drag hits the dimmed
            // layer rather than the highlighted control below it.
            phone.touch(layer, 0.02f, 0.02f, 0, 0);
        }
    }

    /**
     * A disabled category leaves the chooser open; an enabled one opens MapsActivity with the
     * category JSON in the intent.
     */
    @Test
    public void homeNewRequestButtonOpensTheMapOfAnEnabledCategory() throws Exception {
        Phone phone = home(true, "09122000001");
        phone.tap("add_new_request_button", 0);
        assertEquals(ServiceChooserActivity.class, phone.top().getClass());
        // Each of these four labels must appear somewhere on screen; order is not checked.
        assertTrue(Phone.texts().containsAll(java.util.Arrays.asList("نظافت", "قالیشویی", "تعمیرات", "به زودی")));

        tapText(phone, "content_view", "تعمیرات");
        assertEquals(ServiceChooserActivity.class, phone.top().getClass());

        tapText(phone, "content_view", "قالیشویی");
        assertEquals(MapsActivity.class, phone.top().getClass());
        // serviceCategory holds the category as a JSON string, so its name key is parsed out here.
        assertEquals("carpet", JSON.create(phone.top().getIntent().getStringExtra("serviceCategory")).key("name").stringValue());
    }

    /**
     * The Google map screen is used because the phone is built with Play services available.
     */
    @Test
    public void googleMapResolvesNeighbourhoodsAndOpensTheWizard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7580);
        here.setLongitude(51.4105);
        here.setTime(System.currentTimeMillis());
        // The simulated location is set before the map opens, so its my-location lookup finds a
        // fix at once.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Phone phone = home(true, "09122000002");
        phone.tap("add_new_request_button", 0);
        tapText(phone, "content_view", "نظافت");
        MapsActivity map = (MapsActivity) phone.top();
        // my location, found once the user allows it when the map opens
        assertEquals("تهران، ونک", text("search_input"));

        // the user drags the map far from every neighbourhood (to the south-west, some 16 km)
        declinePlayServicesUpdate(phone);
        // Drags from the centre of the map by 3000 and -3000 pixels, which moves the centre far
        // outside every served neighbourhood.
        phone.touch(Phone.view("map", 0), 0.5f, 0.5f, 3000, -3000);
        assertEquals("خارج از محدوده خدمات نظافت", text("search_input"));
        // Dismisses the out-of-area alert; the map must stay on top rather than close.
        phone.tap("ok_button", 0);
        assertEquals(map, phone.top());

        phone.tap("my_location_button", 0);
        assertEquals("تهران، ونک", text("search_input"));

        phone.type("search_input", "تجریش");
        // Picking the first result row sets the map's place to the searched neighbourhood before
        // confirming.
        phone.tap("map_result_row", 0);
        assertEquals("تهران، تجریش", text("search_input"));
        phone.tap("ok_button", 0);
        assertEquals(AddRequestWizardActivity.class, phone.top().getClass());
        assertEquals("tajrish", phone.top().getIntent().getStringExtra("selectedRegion"));
        // The latitude sent is the neighbourhood's own point from the search, not the simulated
        // fix.
        assertEquals(35.8040, phone.top().getIntent().getDoubleExtra("lat", 0), 1e-6);
        assertTrue(Phone.texts().contains("خدمات نظافت"));
    }

    /**
     * The web map's page is remote and does not load here, so the test plays the page: it calls the
     * "Android" bridge's methods as the page's script would.
     */
    @Test
    public void webMapWithoutPlayServicesResolvesTheCentreTheBridgeReports() throws Exception {
        // Without Play services the chooser opens MapsActivityCompatibility, the web map, instead
        // of MapsActivity.
        Phone phone = home(false, "09122000003");
        phone.tap("add_new_request_button", 0);
        tapText(phone, "content_view", "قالیشویی");
        assertEquals(MapsActivityCompatibility.class, phone.top().getClass());
        assertTrue(Phone.texts().contains("برای کار با نقشه، سرویس‌های گوگل پلی باید نصب یا به‌روز شود. اکنون نصب یا به‌روزرسانی می‌کنید؟"));
        declinePlayServicesUpdate(phone);
        WebView web = (WebView) phone.top().findViewById(R.id.web_view);
        assertEquals("https://app.mapsite.example/static/html/map.html", shadowOf(web).getLastLoadedUrl());
        // The object registered under the name "Android" is fetched so the test can call it as the
        // page's script would.
        MapsActivityCompatibility.WebAppInterface page = (MapsActivityCompatibility.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");

        page.mapLoaded();
        phone.settle();
        // a map tile that fails to load leaves the working map open
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://app.mapsite.example/tiles/12/2620/1614.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        phone.settle();
        assertEquals(MapsActivityCompatibility.class, phone.top().getClass());
        // Starts a drag, then sets the centre one coordinate at a time; centerChanged makes the
        // screen resolve the point just set.
        page.dragStart();
        page.setLat(35.7460);
        page.setLng(51.5010);
        page.centerChanged();
        phone.settle();
        assertEquals("خارج از محدوده خدمات قالیشویی", text("search_input"));
        // Moving the centre back inside a neighbourhood replaces the out-of-area text with the
        // resolved place.
        page.setLat(35.7300);
        page.setLng(51.4090);
        page.centerChanged();
        phone.settle();
        assertEquals("تهران، یوسف‌آباد", text("search_input"));

        phone.tap("ok_button", 0);
        assertEquals(AddRequestWizardActivity.class, phone.top().getClass());
        // The region key and coordinates come from the last centre the bridge reported, not from a
        // search.
        assertEquals("yousef_abad", phone.top().getIntent().getStringExtra("selectedRegion"));
        assertEquals(51.4090, phone.top().getIntent().getDoubleExtra("lng", 0), 1e-6);
        assertTrue(Phone.texts().contains("شستشوی فرش"));
    }

    /** As on this host, where the page never loads: the place is the last one searched. */
    @Test
    public void webMapSearchBeforeThePageLoadsSendsTheChosenNeighbourhood() throws Exception {
        // The web page never calls mapLoaded here, so only the search can set the place.
        Phone phone = home(false, "09122000008");
        phone.tap("add_new_request_button", 0);
        tapText(phone, "content_view", "نظافت");
        declinePlayServicesUpdate(phone);
        phone.type("search_input", "تجریش");
        phone.tap("map_result_row", 0);
        // A second search replaces the first; the intent must carry the later neighbourhood and
        // its latitude.
        phone.type("search_input", "نارمک");
        phone.tap("map_result_row", 0);
        phone.tap("ok_button", 0);
        assertEquals("narmak", phone.top().getIntent().getStringExtra("selectedRegion"));
        assertEquals(35.7460, phone.top().getIntent().getDoubleExtra("lat", 0), 1e-6);
    }

    /** A signed-out user signs in when the wizard asks, at the time step. */
    @Test
    public void wizardCreatesTheRequestWithADiscountAndItIsInMyRequests() throws Exception {
        // The phone starts signed out, so the config is loaded here instead of through the welcome
        // screen.
        Phone phone = new Phone(true);
        config(phone);
        wizard(phone, "cleaning", "vanak", "تهران، ونک", 35.7575, 51.41);
        next(phone, 102);
        phone.tap("increase_button", 0);
        next(phone, 103);
        tapText(phone, "service_name", "اتوکشی");
        next(phone, 104);
        phone.tap("select_do_date", 0);
        phone.tap("ok_button", 0);
        // A plain tap, not next, because at the time step a signed-out user is asked to sign in
        // and the step stays 104.
        phone.tap("navigation_next_button", 0);
        assertEquals(104, step(phone));
        phone.type("auth_input", "09122000004");
        phone.tap("auth_submit_button", 0);
        // The sign-in code is read back from the server's debug endpoint for this mobile number.
        phone.type("auth_input", Phone.get("debug/last-code?mobile=09122000004"));
        phone.tap("auth_submit_button", 0);
        // A successful sign-in carries the wizard on to the address step without another tap.
        assertEquals(105, step(phone));
        phone.type("address_input", "تهران، ونک، خیابان ملاصدرا، پلاک ۱۲");
        phone.type("request_description_input", "زنگ دوم");
        next(phone, 106);
        // Waits for the full price to show before applying the code, so the drop to the later
        // amount is the code's effect.
        until(phone, "۶۴۵,۰۰۰");

        phone.type("discount_code_input", "welcome20");
        phone.tap("discount_apply_button", 0);
        // Applying the code lowers the shown price by 100,000, from 645,000 to 545,000.
        until(phone, "۵۴۵,۰۰۰");
        assertEquals("۵۴۵,۰۰۰", text("final_price_text"));
        assertTrue(hasText(Phone.view("enable_discount_button", 0), "کد تخفیف welcome20"));
        phone.tap("navigation_next_button", 0);

        // Sending the request is complete once the customer's request list holds exactly one
        // entry.
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return DataManagement.getInstance().customerRequestList.size() == 1; }
        });
        // No top activity means the wizard finished itself after sending.
        assertNull(phone.top());
        JSON request = DataManagement.getInstance().customerRequestList.get(0);
        assertEquals("تهران، ونک، خیابان ملاصدرا، پلاک ۱۲", request.key("place").key("address").stringValue());
        assertEquals("زنگ دوم", request.key("requestDescription").stringValue());
        // The stored request keeps both the full cost and the payable cost after the discount.
        assertEquals(645000, request.key("cost").intValue());
        assertEquals(545000, request.key("payableCost").intValue());
        // The chosen extra service sits at index 1 of the request's services.
        assertEquals("اتوکشی", request.key("services").index(1).key("displayName").stringValue());
    }

    @Test
    public void repeatReplyReopensTheWizardFilledAtTheDateStep() throws Exception {
        // Phone.order places a request with this description and returns its code, which the
        // repeat asks about.
        Phone phone = home(true, "09122000005");
        String code = Phone.order("کلید نزد نگهبان");

        // The repeat reply's action is handed to the notification helper with the home screen, as
        // a push would, which opens the wizard already filled.
        NotificationHelper.getInstance().showNotification(repeatReply(phone, code).key("action"), phone.top());
        phone.settle();
        assertEquals(AddRequestWizardActivity.class, phone.top().getClass());
        assertEquals(104, step(phone));
        assertTrue(Phone.texts().contains("زمان انجام کار"));
        assertEquals("تهران، ونک، خیابان ملاصدرا، پلاک ۱۲", text("address_input"));
        assertEquals("کلید نزد نگهبان", text("request_description_input"));

        // Confirms what is open at the date step before going back.
        phone.tap("ok_button", 0);
        phone.back();
        // Two backs lead from 104 through 103 to 102; a third at 102 stays there, as the first
        // page a repeat shows.
        phone.back();
        assertEquals(102, step(phone));
        phone.back();
        assertEquals(102, step(phone));
        next(phone, 103);
        next(phone, 104);
        next(phone, 105);
        next(phone, 106);
        // Sending the repeat adds a second request; get(0) is read as the new one and must carry a
        // fresh code with the old address and description.
        phone.tap("navigation_next_button", 0);
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return DataManagement.getInstance().customerRequestList.size() == 2; }
        });
        JSON repeated = DataManagement.getInstance().customerRequestList.get(0);
        assertTrue(!code.equals(repeated.key("requestCode").stringValue()));
        assertEquals("تهران، ونک، خیابان ملاصدرا، پلاک ۱۲", repeated.key("place").key("address").stringValue());
        assertEquals("کلید نزد نگهبان", repeated.key("requestDescription").stringValue());
    }

    /** A repeat whose config hides the belongings page: back goes no further than the first page shown. */
    @Test
    public void repeatWithoutTheBelongingsPageGoesBackNoFurtherThanItsFirstPage() throws Exception {
        // This repeat carries an empty description.
        Phone phone = home(true, "09122000009");
        String code = Phone.order("");
        // The reply is copied into a JSONObject so the belongings page can be switched off before
        // the wizard reads the config.
        JSONObject action = new JSONObject(repeatReply(phone, code).key("action").toString());
        action.getJSONObject("data").getJSONObject("addServiceRequestWizardConfig").getJSONObject("belonging").put("display", false);
        NotificationHelper.getInstance().showNotification(JSON.create(action.toString()), phone.top());
        phone.settle();
        // The repeat still opens at the date step even with belongings hidden.
        assertEquals(104, step(phone));
        phone.tap("ok_button", 0);
        phone.back();
        // With belongings hidden, the first page shown is 103, so back stops there and a further
        // back stays.
        assertEquals(103, step(phone));
        phone.back();
        assertEquals(103, step(phone));
    }

    /** The stand-in's replies, with the belongings, services and time pages off in the wizard's config. */
    static HttpServer wizardConfigWithoutMiddlePages() throws Exception {
        // Every request is forwarded to the base URL Phone.server returns, so replies match the
        // normal server except the rewritten config.
        final String behind = Phone.server();
        // Port 0 takes any free local port, read back later through getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().toString().substring(1);
                HttpURLConnection c = (HttpURLConnection) new URL(behind + path).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                    if (!h.getKey().equalsIgnoreCase("Host") && !h.getKey().equalsIgnoreCase("Content-Length")) c.setRequestProperty(h.getKey(), h.getValue().get(0));
                if (ex.getRequestMethod().equals("POST")) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(ex.getRequestBody().readAllBytes());
                }
                // HttpURLConnection throws from getInputStream on error codes, so replies at 400
                // or above are read from the error stream and passed through unchanged.
                byte[] body = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
                // Only the add-request wizard config path is rewritten; its data object gets the
                // belongings, services and time pages switched off.
                if (path.startsWith("config/add-request-wizard")) try {
                    JSONObject reply = new JSONObject(new String(body, "UTF-8")), config = reply.getJSONObject("data");
                    config.getJSONObject("belonging").put("display", false);
                    config.getJSONObject("services").put("display", false);
                    config.getJSONObject("time").put("stepDisplay", false);
                    body = reply.toString().getBytes("UTF-8");
                } catch (org.json.JSONException e) {
                    // handle may only throw IOException, so JSON parse errors are wrapped in one.
                    throw new IOException(e);
                }
                // The length is taken after any rewrite, since the rewritten JSON can differ in
                // size from the original.
                ex.sendResponseHeaders(c.getResponseCode(), body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        proxy.start();
        return proxy;
    }

    /** Without those pages the first step leads to the address, which a signed-out user signs in for. */
    @Test
    public void wizardConfigWithoutMiddlePagesGoesOnToTheAddressAndSignIn() throws Exception {
        final Phone phone = new Phone(true);
        config(phone);
        wizard(phone, "cleaning", "vanak", "تهران، ونک", 35.7575, 51.41);
        // The wizard opens against the normal server; the API URL is switched to the proxy only
        // afterwards, so the config the next step loads comes through the rewrite.
        HttpServer proxy = wizardConfigWithoutMiddlePages();
        DataManagement.getInstance().setAPIUrl("http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        // With the middle pages off, one next jumps from 101 straight to the address step 105.
        next(phone, 105);
        // The proxy stops before the check, once the step that needed its config has loaded.
        proxy.stop(0);
        // Exactly one sign-in input shows, as the address step asks a signed-out user to sign in.
        assertEquals(1, Phone.find("auth_input").size());
    }

    /** Belongings, extras, hours and the pro's gender set the price the server then charges. */
    @Test
    public void wizardPriceFollowsTheChoices() throws Exception {
        Phone phone = home(true, "09122000006");
        wizard(phone, "cleaning", "narmak", "تهران، نارمک", 35.746, 51.501);
        // The shown total starts at 150,000 + 75,000 + 240,000 = 465,000.
        next(phone, 102);
        // base 150,000 + 1 room, 1 bath, medium 75,000 + 4 hours 240,000
        until(phone, "۴۶۵,۰۰۰ تومان");
        assertTrue(Phone.texts().contains("۴ ساعت"));
        // Decreasing the belongings by one removes 20,000, giving 445,000.
        phone.tap("decrease_button", 0);
        until(phone, "۴۴۵,۰۰۰ تومان");
        next(phone, 103);
        // Adding this extra service adds 30,000, giving 475,000.
        tapText(phone, "service_name", "تمیز کردن یخچال");
        until(phone, "۴۷۵,۰۰۰ تومان");
        next(phone, 104);
        // Going from 4 to 5 hours adds 60,000 (240,000 / 4 per hour), giving 535,000.
        phone.tap("increase_custom_hour_button", 0);
        assertEquals("۵ ساعت", text("custom_hour_text"));
        until(phone, "۵۳۵,۰۰۰ تومان");
        ((View) Phone.view("gender_woman_image", 0).getParent()).performClick();
        phone.settle();
        until(phone, "۵۸۸,۵۰۰ تومان");

        // The code takes 50,000 off 588,500, giving 538,500.
        dateAddressAndDiscount(phone, "تهران، نارمک، میدان هفتم، پلاک ۹", "takhfif50");
        // the server's own price less 50,000
        until(phone, "۵۳۸,۵۰۰");
    }

    /** Below the free-delivery line, the price after a discount still carries the delivery cost. */
    @Test
    public void discountedCarpetPriceKeepsTheDeliveryCost() throws Exception {
        Phone phone = home(true, "09122700001");
        wizard(phone, "carpet", "vanak", "تهران، ونک", 35.7575, 51.41);
        // A carpet wizard goes from 102 to 104, so step 103 does not show for this category.
        next(phone, 102);
        next(phone, 104);
        // Traced: 80,000 less 20% is 64,000, plus 30,000 delivery is 94,000 shown as the final
        // price.
        dateAddressAndDiscount(phone, "تهران، ونک، خیابان ملاصدرا، پلاک ۱۲", "welcome20");
        until(phone, "کد تخفیف welcome20");
        // one machine-made carpet 80,000 less 20% plus 30,000 delivery, as the server charges
        assertEquals("۹۴,۰۰۰", text("final_price_text"));
    }

    @Test
    public void wizardStepsRefuseToGoOnWithoutRequiredInput() throws Exception {
        Phone phone = home(true, "09122000007");
        // The wizard opened with no extras has no region, so next shows an alert and stays on 101.
        phone.launch(AddRequestWizardActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddRequestWizardActivity.class));
        assertTrue(tapAndRead("navigation_next_button").contains("لطفا محدوده مورد نظر خود را مشخص نمائید"));
        phone.settle();
        assertEquals(101, step(phone));
        // That bare wizard is finished so the next one, opened with proper extras, is on top.
        phone.top().finish();
        phone.settle();

        wizard(phone, "cleaning", "vanak", "تهران، ونک", 35.7575, 51.41);
        next(phone, 102);
        next(phone, 103);
        next(phone, 104);
        // Without a chosen date the time step shows its alert and keeps the user on 104.
        assertTrue(tapAndRead("navigation_next_button").contains("لطفا زمان انجام کار را مشخص کنید"));
        phone.settle();
        assertEquals(104, step(phone));
        phone.tap("select_do_date", 0);
        phone.tap("ok_button", 0);
        next(phone, 105);
        phone.type("address_input", "تهران، ونک، کوچه ۵");
        // An address without a plate is refused with an alert and the step stays 105; adding a
        // plate lets it go on.
        assertTrue(tapAndRead("navigation_next_button").contains("لطفا آدرس خود را بطور دقیق وارد کنید"));
        phone.settle();
        assertEquals(105, step(phone));
        phone.type("address_input", "تهران، ونک، کوچه ۵، پلاک ۱۰");
        next(phone, 106);

        phone.type("discount_code_input", "abc");
        // This code is refused at once with an alert, before any server reply.
        assertTrue(tapAndRead("discount_apply_button").contains("کد تخفیف صحیح نیست"));
        phone.type("discount_code_input", "nocode1");
        phone.tap("discount_apply_button", 0);
        // This code passes the first check but the server rejects it; the input is cleared and the
        // price stays 465,000.
        until(phone, "کد تخفیف معتبر نیست");
        assertEquals("", text("discount_code_input"));
        assertEquals("۴۶۵,۰۰۰", text("final_price_text"));
    }
}
