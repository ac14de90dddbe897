/*
 * Tests the customer's own service requests: the list, the detail screen, cancel and change of
 * pro, repeat, late payment, calling the pro and following the pro on the map. Each test signs in
 * a fresh Phone, creates requests with Phone.order, plays the pro by posting pro paths with a pro
 * token, then opens screens and asserts their texts, the intents they start, the map's markers and
 * the server's state. Two tests call APIHelper directly to check how replies are read: a success,
 * a refusal, a non-API page and a closed port, and a token the server refuses, which signs the
 * user out. Waits poll through phone.until.
 */
package com.ixbetor.customer;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.SegmentController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import eu.amirs.JSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer's own requests (issue 10, jobs 10-16): list, detail, cancel / change pro, repeat, late
 * payment, calling the pro and following the pro on the map, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {

    /** Plays a pro: posts a pro path for a request. */
    private static void pro(String path, String proToken, String key, String code) throws Exception {
        // Asserts the server accepted the pro's action, so a later step never runs against an
        // unchanged request.
        assertTrue(Phone.post(path, proToken, new JSONObject().put(key, code)).getBoolean("result"));
    }

    /**
     * A new Phone for each test, so screens from one test do not reach another.
     */
    private static Phone signedIn(String mobile) throws Exception {
        Phone phone = new Phone(true);
        phone.signIn(mobile);
        return phone;
    }

    /**
     * Matches one whole displayed text exactly, since Phone.texts() is a list.
     */
    private static Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() { return Phone.texts().contains(text); }
        };
    }

    /** The next implicit intent the app started (Phone only prints those). */
    private static Intent nextImplicitIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Skips explicit intents (those with a component) and consumes them along the way; returns
        // the first implicit intent, or null when none is left.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null && intent.getComponent() != null) { }
        return intent;
    }

    private static RequestDetailActivity openDetail(Phone phone, String code) {
        // The detail screen reads the request code from the requestCode extra.
        return (RequestDetailActivity) phone.launch(RequestDetailActivity.class, new Intent().putExtra("requestCode", code));
    }

    @Test
    public void listShowsMyRequestsRefreshesOnPullAndLoadsTheNextPageAtTheBottom() throws Exception {
        final Phone phone = signedIn("09123000001");
        phone.launch(RequestListActivity.class, new Intent());
        // Before any order, the list shows its empty message.
        assertTrue(Phone.texts().contains("سفارشی برای مشاهده وجود ندارد."));

        String newest = null;
        // Eleven orders, one more than the first page of 10; newest ends up as the last one
        // created.
        for (int i = 0; i < 11; i++) newest = Phone.order("");
        // A pull on the list: the spinner's settle animation, which would call the listener at its end, does not run
        // without a screen, so the listener is called as it would be then.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) Phone.view("swipeRefreshLayout", 0);
        // Reads the private mListener field by reflection, so this depends on the support library
        // keeping that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set to refreshing first, so the later assertFalse shows that the listener's fetch turned
        // the spinner off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The list shows the request code in Persian digits.
        phone.until(shows("کد سفارش: " + UtilityHelper.persianNumber(newest)));
        final RecyclerView list = (RecyclerView) Phone.view("requests_recycle_view", 0);
        // The first page holds 10 of the 11 requests.
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
        assertTrue(Phone.texts().contains("در انتظار تایید متخصص"));

        // at the bottom, a little up and down again before the page comes: the page is added once
        list.scrollBy(0, 100000);
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        // 10 + 1 = 11: the second page's single request is added once despite the extra scrolls.
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getItemCount() == 11; }
        });
        assertEquals(11, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        phone.settle();
        // Row 0 is the newest request, which the detail screen must receive as its code.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.settle();
        assertEquals(newest, ((RequestDetailActivity) phone.top()).requestCode);
    }

    @Test
    public void detailShowsStatusServicesPriceAndPro() throws Exception {
        Phone phone = signedIn("09123000002");
        String code = Phone.order("");
        pro("pro/demand-service-request", "pro-101", "serviceRequestId", code);
        openDetail(phone, code);
        List<String> texts = Phone.texts();
        // Each expected text gets its own message, so a failure names the missing one.
        for (String text : new String[]{"تایید شده توسط متخصص", "نظافت منزل", "اتوکشی", "به مدت ۲ ساعت", "هزینه نهایی: ۳۸۵,۰۰۰ تومان",
                "وضعیت: پرداخت نشده", "مریم احمدی", "تهران، ونک، خیابان ملاصدرا، پلاک ۱۲"})
            assertTrue(text, texts.contains(text));
    }

    @Test
    public void cancelAsksWhyThenCancelsAndChangeProHandsTheRequestToAnother() throws Exception {
        Phone phone = signedIn("09123000003");
        final String code = Phone.order("");
        openDetail(phone, code);
        // On a pending request the left button opens the cancel dialog titled with the code.
        phone.tap("request_left_button", 0);
        assertTrue(Phone.texts().contains("لغو سفارش " + code));
        ((View) Phone.view("text", 0).getParent()).performClick();
        phone.tap("ok_button", 0);
        phone.until(shows("سفارش لغو شد"));
        // Fetching the list updates the cached request's status, which the wait reads.
        DataManagement.getInstance().fetchCustomerRequestListIfNeeded(null);
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return DataManagement.getInstance().getUserRequestInfoWithRequestCode(code).key("statusDisplayText").stringValue().equals("لغو شده"); }
        });

        String accepted = Phone.order("");
        pro("pro/demand-service-request", "pro-101", "serviceRequestId", accepted);
        RequestDetailActivity detail = openDetail(phone, accepted);
        // On an accepted request the left button opens a menu, where the same item asks to change
        // the pro.
        phone.tap("request_left_button", 0);
        phone.tap("cancel_request_item", 0);
        assertTrue(Phone.texts().contains("برای تغییر متخصص اطمینان دارید؟"));
        phone.tap("ok_button", 0);
        phone.until(shows("سفارش شما به متخصص دیگری پیشنهاد می‌شود."));
        phone.tap("ok_button", 0);
        assertTrue(detail.isFinishing());
        // The server's first request is the accepted one, back to waiting for a pro with no
        // proUser attached.
        JSONObject list = Phone.post("customer/get-service-requests", DataManagement.getInstance().getUserAccessToken(), new JSONObject());
        JSONObject request = list.getJSONObject("data").getJSONArray("serviceRequests").getJSONObject(0);
        assertEquals("در انتظار تایید متخصص", request.getString("statusDisplayText"));
        assertFalse(request.has("proUser"));
    }

    @Test
    public void repeatOpensTheWizard() throws Exception {
        Phone phone = signedIn("09123000004");
        String code = Phone.order("");
        // Cancelled on the server directly, so the detail opens in the cancelled state with the
        // repeat button.
        Phone.post("customer/cancel-service-request", DataManagement.getInstance().getUserAccessToken(), new JSONObject().put("requestId", code));
        openDetail(phone, code);
        assertTrue(Phone.texts().contains("تکرار سفارش"));
        phone.tap("request_left_button", 0);
        assertTrue(Phone.texts().contains("برای تکرار این سفارش اطمینان دارید؟"));
        phone.tap("ok_button", 0);
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return phone.top() instanceof AddRequestWizardActivity; }
        });
    }

    @Test
    public void payLaterOnlineOpensThePaymentPage() throws Exception {
        Phone phone = signedIn("09123000005");
        String code = Phone.order("");
        final RequestDetailActivity detail = openDetail(phone, code);
        phone.tap("payment_button", 0);
        // The payment dialog opens on the first segment, index 0.
        assertEquals(0, ((SegmentController) Phone.view("payment_type_segment", 0)).getCurrentIndex());
        assertTrue(Phone.texts().containsAll(Arrays.asList("۳۸۵,۰۰۰", "۰ تومان", "آنلاین", "اعتباری")));
        phone.tap("ok_button", 0);
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return detail.isFinishing(); }
        });
        // The payment page opens as an implicit ACTION_VIEW whose URL ends with /pay/ and the
        // code.
        Intent page = nextImplicitIntent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("/pay/" + code));
    }

    @Test
    public void theProCanBeCalledOnceTheyAccepted() throws Exception {
        Phone phone = signedIn("09123000006");
        String code = Phone.order("");
        openDetail(phone, code);
        // Before a pro accepts, the call view does not exist at all.
        assertTrue(Phone.find("pro_call_background_view").isEmpty());
        pro("pro/demand-service-request", "pro-101", "serviceRequestId", code);
        // Reopened so the detail loads the accepted state with the pro's number.
        phone.back();
        openDetail(phone, code);
        phone.tap("pro_call_background_view", 0);
        assertEquals("tel:09350000101", nextImplicitIntent().getDataString());
    }

    /** The markers on the map of the screen on top. */
    private static List<Marker> markers(Phone phone) {
        final List<Marker> markers = new ArrayList<>();
        // The fragment's callback runs on the main looper; idling it fills the list before
        // returning, so a map not ready yet gives an empty list.
        SupportMapFragment fragment = (SupportMapFragment) ((ProsLocationActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.map_view);
        fragment.getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap map) { markers.addAll(map.getMarkers()); }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return markers;
    }

    /**
     * Positions match within 1e-6 degrees, so values that differ only by double rounding still
     * count as equal.
     */
    private static Callable<Boolean> markerAt(final Phone phone, final double lat, final double lng) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (Marker m : markers(phone))
                    if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return true;
                return false;
            }
        };
    }

    @Test
    public void theProOnTheWayIsFollowedLiveOnTheMap() throws Exception {
        Phone phone = signedIn("09123000007");
        String code = Phone.order("");
        pro("pro/demand-service-request", "pro-102", "serviceRequestId", code);
        pro("pro/declaration-on-way-service-request", "pro-102", "requestId", code);
        openDetail(phone, code);
        phone.tap("pro_location_button", 0);
        assertTrue(phone.top() instanceof ProsLocationActivity);
        assertTrue(Phone.texts().contains("متخصص در راه است"));
        // Waits for the pro's marker at the position the server holds for pro 102.
        phone.until(markerAt(phone, 35.7790, 51.3800));
        // A second marker sits at a fixed point that does not move with the pro.
        assertTrue(markerAt(phone, 35.7575, 51.41).call());

        // A new location from the pro must move the pro's marker, leaving nothing at the old
        // point.
        assertTrue(Phone.post("pro/update-last-location", "pro-102", new JSONObject().put("latitude", 35.7650).put("longitude", 51.4000)).getBoolean("result"));
        phone.until(markerAt(phone, 35.7650, 51.4000));
        assertFalse(markerAt(phone, 35.7790, 51.3800).call());
        // The move replaces a marker rather than adding one, so three remain in all.
        assertEquals(3, markers(phone).size());

        // the pro starts: the list's next fetch redraws the status on the open screen
        pro("pro/declaration-start-service-request", "pro-102", "requestId", code);
        // The fetch finds the new status and redraws it on the location screen that is still open.
        DataManagement.getInstance().fetchCustomerRequestListIfNeeded(null);
        phone.until(shows("در حال انجام"));
        phone.back();
    }

    /** The location screen: its button before the map is ready, and its wait for a request the user has left. */
    @Test
    public void proLocationButtonBeforeTheMapAndLeavingDuringTheWait() throws Exception {
        Phone phone = signedIn("09123000010");
        final String code = Phone.order("");
        pro("pro/demand-service-request", "pro-102", "serviceRequestId", code);
        pro("pro/declaration-on-way-service-request", "pro-102", "requestId", code);
        // Waits until the request is in the cache, so the early screen finds it at once.
        DataManagement.getInstance().fetchCustomerRequestListIfNeeded(null);
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return !DataManagement.getInstance().getUserRequestInfoWithRequestCode(code).isNull(); }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProsLocationActivity.class).putExtra("requestCode", code);
        // Built directly, not through Phone, so the button is called before the map is ready.
        ActivityController<ProsLocationActivity> early = Robolectric.buildActivity(ProsLocationActivity.class, intent).create().start().resume();
        // the button's action, as its tap runs it (a tap on a view not shown would hold ButterKnife's later clicks)
        early.get().locationButtonClicked();
        early.get().finish();
        early.pause().stop().destroy();

        // a request not fetched yet: the user leaves before the screen's second look at the list
        intent.putExtra("requestCode", Phone.order(""));
        // This request was never fetched, so the screen has to look at the list again; it is left
        // before then.
        ActivityController<ProsLocationActivity> left = Robolectric.buildActivity(ProsLocationActivity.class, intent).create().start().resume();
        left.get().finish();
        left.pause().stop().destroy();
        phone.settle();
        // Runs six seconds of delayed main-thread work, past the screen's second look; no socket
        // may be opened for the finished screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue(left.get().mSocket == null);
    }

    /** Records one APIHelper reply. */
    private static class Reply implements APIHelper.APIHelperInterface {
        /**
         * volatile because the reply may be delivered on another thread while the poll reads these
         * fields.
         */
        volatile boolean done, success;
        volatile String message;
        volatile JSON data;

        public void onComplete(boolean success, String message, JSON data) {
            this.success = success;
            this.message = message;
            this.data = data;
            // Set last: with volatile fields, a poll that sees done also sees the success flag,
            // message and data.
            done = true;
        }

        /** Waits for the reply; the phone runs meanwhile. */
        Reply await(Phone phone) throws Exception {
            // Polls done while the phone keeps running, so the reply can be delivered.
            phone.until(new Callable<Boolean>() {
                public Boolean call() { return done; }
            });
            return this;
        }
    }

    @Test
    public void apiHelperReadsTheReplyEnvelope() throws Exception {
        Phone phone = signedIn("09123000008");
        Phone.order("");
        Reply ok = new Reply();
        // Page 0 with one order on the server gives a success with one service request.
        APIHelper.getInstance().getCustomerServiceRequests(0, ok);
        ok.await(phone);
        assertTrue(ok.success);
        assertEquals("با موفقیت انجام شد", ok.message);
        assertEquals(1, ok.data.key("serviceRequests").count());

        Reply refused = new Reply();
        // An unknown id: the server refuses it, and the reply carries its message with no data.
        APIHelper.getInstance().repeatServiceRequest("0", refused);
        refused.await(phone);
        assertFalse(refused.success);
        assertEquals("سفارش یافت نشد", refused.message);
        assertTrue(refused.data == null);

        // A web page where the API should be: not an API reply.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
                // Answers 502 with an HTML body, which is not an API reply.
                ex.sendResponseHeaders(502, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        page.start();
        // Points APIHelper at this server; the calls that follow in this test go there.
        DataManagement.getInstance().setAPIUrl("http://127.0.0.1:" + page.getAddress().getPort() + "/");
        Reply invalid = new Reply();
        APIHelper.getInstance().getCustomerServiceRequests(0, invalid);
        invalid.await(phone);
        // Stopped only after the reply has arrived.
        page.stop(0);
        assertFalse(invalid.success);
        assertEquals("پاسخ نامعتبر", invalid.message);

        // Binding then closing gives a port with nothing listening, so the connection fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        DataManagement.getInstance().setAPIUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        Reply unreachable = new Reply();
        APIHelper.getInstance().getCustomerServiceRequests(0, unreachable);
        unreachable.await(phone);
        assertFalse(unreachable.success);
        assertEquals("خطا در اتصال به سرور، لطفا از اتصال دستگاهتان به اینترنت اطمینان حاصل نمایید", unreachable.message);
    }

    @Test
    public void aTokenTheServerRefusesSignsTheUserOut() throws Exception {
        Phone phone = signedIn("09123000009");
        // Replaces the stored user with one whose access token the server does not accept.
        DataManagement.getInstance().saveUserInfo(JSON.create(JSON.dic("accessToken", "expired-token")));
        final List<DataManagement.DataManagementBroadCastName> heard = new ArrayList<>();
        DataManagement.getInstance().registerListener(new DataManagement.DataManagementListenerInterface() {
            public void onMessageReceive(DataManagement.DataManagementBroadCastName name) { heard.add(name); }
        });
        phone.launch(RequestListActivity.class, new Intent());
        phone.until(shows("لطفا دوباره وارد حساب کاربری خود شوید"));
        // The refusal signs the user out and broadcasts userLogedOut to listeners.
        assertTrue(heard.contains(DataManagement.DataManagementBroadCastName.userLogedOut));
        assertFalse(DataManagement.getInstance().isUserLogin());
    }
}
