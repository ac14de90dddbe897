/*
 * Drives the customer app's pro, favourite, message and support screens under Robolectric against
 * a local server, then checks both the views and the server's own lists. Each test first calls
 * signIn with its own mobile number, which replaces the shared phone and stores the access token
 * that post sends, so signIn must come before any other helper. The waits all poll through
 * phone.until: a step acts on a view, waits for a text or a server state, then asserts. Helpers
 * read the server directly (favourites, post) so that a test can tell what a tap changed on the
 * server, not only on screen.
 */
package com.ixbetor.customer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;

import eu.amirs.JSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs around pros, messages and support: a pro's profile, favourites, recommending a pro,
 * managing favourite pros, messages and support requests, each against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProJobsTest {

    /**
     * Set by signIn; every helper and test step after it acts through this instance.
     */
    private Phone phone;
    /**
     * Read from DataManagement right after sign-in and sent by post, so a post made before signIn
     * would carry no token.
     */
    private String token;

    /**
     * Builds a new Phone on each call, so nothing from an earlier test's screens carries over.
     */
    private void signIn(String mobile) throws Exception {
        phone = new Phone(true);
        phone.signIn(mobile);
        token = DataManagement.getInstance().getUserAccessToken();
    }

    /**
     * The name extra is empty and the rate is fixed at "4", so a pro name that shows up on the
     * screen must have come from the server's reply, not from this intent.
     */
    private Activity profileOf(String proId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProsProfileActivity.class);
        intent.putExtra("proId", proId);
        intent.putExtra("proName", "");
        intent.putExtra("proRate", "4");
        intent.putExtra("proAvatar", "avatar_pro");
        return phone.launch(ProsProfileActivity.class, intent);
    }

    /**
     * kv is read as alternating key and value, e.g. post(p, "type", "app", "group", "bug") sends
     * {type: app, group: bug}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     * Only the reply's "data" object is returned, and a reply without one throws JSONException.
     */
    private JSONObject post(String path, Object... kv) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], kv[i + 1]);
        return Phone.post(path, token, data).getJSONObject("data");
    }

    /** The favourite pros' ids in the server's order. */
    private String favourites() throws Exception {
        // Joined with commas in server order, e.g. ids 101 then 102 give "101,102"; an empty list
        // gives "", which is what the removal steps compare with.
        JSONArray list = post("customer/list-of-favorite-pros").getJSONArray("favoritePros");
        String ids = "";
        for (int i = 0; i < list.length(); i++) ids += (i > 0 ? "," : "") + list.getJSONObject(i).getInt("id");
        return ids;
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The label of a button: the first text inside it. */
    private static String label(View v) {
        // Depth-first: a TextView answers with its own text at once, so a button whose first text
        // child is its label yields that label; a tree with no TextView gives null.
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        // The instanceof test in the condition ends the loop at once for a plain View, so
        // non-groups fall through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String found = label(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Phone.texts() is a list, so contains needs an exact match of one whole text, not a
     * substring.
     */
    private void waitFor(final String text) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return Phone.texts().contains(text); }
        });
    }

    /**
     * Asks the server on every poll, because a tap's change reaches the server asynchronously and
     * the screen may update first.
     */
    private void waitFavourites(final String ids) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() throws Exception { return favourites().equals(ids); }
        });
    }

    /**
     * Counts the server's messages, not the rows, so it passes only once the delete request has
     * been carried out.
     */
    private void waitMessages(final int count) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() throws Exception { return post("customer/get-messages").getJSONArray("messages").length() == count; }
        });
    }

    @Test
    public void proProfileShowsServerInfoRateAndComments() throws Exception {
        signIn("09124000001");
        Activity profile = profileOf("101");
        // This text comes with the profile's reply, so once it shows, the reply has been applied
        // and the fields below are filled.
        waitFor("دقیق و منظم");

        View screen = profile.getWindow().getDecorView();
        assertEquals("مریم احمدی", text(screen, R.id.pro_name));
        // The counts are compared exactly as displayed, in Persian digits.
        assertEquals("۲۱", text(screen, R.id.orders_count));
        assertEquals("۶۳", text(screen, R.id.total_hours));
        assertTrue(Phone.texts().contains("نظافت منزل، اتوکشی"));
        // Checks only that some rating image was set, not which one.
        assertTrue(((android.widget.ImageView) Phone.view("pro_rate", 0)).getDrawable() != null);
        // The server holds two comments for this pro, and both must become adapter rows.
        assertEquals(2, ((RecyclerView) Phone.view("comments_recycler_view", 0)).getAdapter().getItemCount());
        assertTrue(Phone.texts().contains("به موقع رسیدند"));
        assertTrue(Phone.view("btns_wrapper", 0).isShown());
    }

    @Test
    public void proProfileAddsAndRemovesFavourite() throws Exception {
        signIn("09124000002");
        profileOf("103");
        waitFor("افزودن به لیست");

        // The right button asks for confirmation first; the label changes only after the server
        // has answered.
        phone.tap("right_btn", 0);
        phone.tap("ok_button", 0);
        waitFor("حذف از لیست");
        // Checked on the server as well, so a label that changed without a saved favourite would
        // fail here.
        assertEquals("103", favourites());

        phone.tap("right_btn", 0);
        phone.tap("ok_button", 0);
        waitFor("افزودن به لیست");
        assertEquals("", favourites());
    }

    @Test
    public void recommendingProToNonMemberOpensSmsWithInvite() throws Exception {
        signIn("09124000003");
        Activity profile = profileOf("102");
        waitFor("معرفی");

        // The left button opens the recommend dialog; the number typed is not a member on the
        // server.
        phone.tap("left_btn", 0);
        phone.type("mobile_input", "09124999999");
        phone.tap("ok_button", 0);
        waitFor("این شماره هنوز عضو نیست. با پیامک دعوتش می‌کنید؟");
        Phone.view("ok_button", 0).performClick();

        // The SMS invitation is an implicit intent started by the profile screen, read back
        // through its shadow.
        Intent sms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:09124999999", sms.getDataString());
        // The body must name the pro being recommended, pro 102, whose name the favourites test
        // also shows.
        assertTrue(sms.getStringExtra("sms_body").contains("علی رضایی"));
    }

    @Test
    public void favouriteProsAreSearchedAddedAcceptedDeniedReorderedAndRemoved() throws Exception {
        signIn("09124000004");
        // Suggestions are posted with another customer's token to this user's mobile, 104 first
        // and 102 second, so 102 is the newest.
        Phone.post("customer/suggest-pro-for-user", "customer-1", new JSONObject().put("proUserId", 104).put("customerUserMobile", "09124000004"));
        Phone.post("customer/suggest-pro-for-user", "customer-1", new JSONObject().put("proUserId", 102).put("customerUserMobile", "09124000004"));
        phone.launch(ProListActivity.class, new Intent());
        waitFor("دوست شما علی رضایی را پیشنهاد کرده است");
        // With no favourites yet, the empty-list view shows even though suggestions exist.
        assertTrue(Phone.view("no_pros", 0).isShown());

        // search and add
        phone.tap("add_pro_to_list", 0);
        phone.type("search_input", "مریم");
        waitFor("مریم احمدی");
        phone.tap("pro_profile_image", 0);
        phone.tap("ok_button", 0);
        // The favourite row's specialty line shows once the add has been applied.
        waitFor("تخصص ها: نظافت منزل، اتوکشی");
        assertEquals("101", favourites());

        // the newest suggestion (102) comes first: accept it, then deny 104
        phone.tap("profile_picture", 0);
        phone.tap("ok_button", 0);
        waitFor("تخصص ها: نظافت منزل و محل کار");
        // Kept so the wait below can check that the container is hidden after the last suggestion
        // is answered.
        final View suggested = Phone.view("suggested_pros_container", 0);
        phone.tap("profile_picture", 0);
        phone.tap("cancel_button", 0);
        // the dialog closes with the answer, whose banner over the navbar goes after its 4 s
        phone.until(new Callable<Boolean>() {
            // A window count of one means the dialog and its banner are both gone and only the
            // activity's window remains.
            public Boolean call() { return !suggested.isShown() && Phone.windows().size() == 1; }
        });
        assertEquals("101,102", favourites());
        // Accepting and denying both remove the pro from the suggested list, leaving it empty.
        assertEquals(0, post("customer/list-of-suggested-pros").getJSONArray("suggestedPros").length());

        // reorder: editing mode, then drag the first row's handle below the second
        phone.tap("right_button_action_view", 0);
        RecyclerView list = (RecyclerView) Phone.view("pro_list_recycler_view", 0);
        View row = list.getChildAt(0);
        // The drag distance is 1.5 row heights divided by the display density; e.g. a 100 px row
        // at density 2 gives 75, enough to move the first row past the second row's middle.
        phone.touch(row.findViewById(R.id.right_view), 0.5f, 0.5f, 0, 1.5f * row.getHeight() / row.getResources().getDisplayMetrics().density);
        waitFavourites("102,101");
        // Leaves editing mode, so the rows are no longer drag handles.
        phone.tap("right_button_action_view", 0);

        // remove the row now on top (the button behind a swiped row)
        list.getChildAt(0).findViewById(R.id.remove_item_button).performClick();
        // Waits on the server: the row's removal on screen alone does not prove the delete was
        // sent.
        waitFavourites("101");
        // Lets the adapter's update run before its rows are counted.
        phone.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Phone.texts().contains("مریم احمدی"));
        assertFalse(Phone.texts().contains("علی رضایی"));
    }

    @Test
    public void messagesAreReadWithTheirActionDeletedAndFollowServerChanges() throws Exception {
        signIn("09124000005");
        // The order is accepted by pro-101, which gives this customer an unread message to read.
        String code = Phone.order("");
        Phone.post("pro/demand-service-request", "pro-101", new JSONObject().put("serviceRequestId", code));
        // Stored in the userDeviceInfo preferences before WelcomeActivity starts, since that
        // screen reads isFirstRun.
        UtilityHelper.sharedPreferencesSetValue(RuntimeEnvironment.getApplication(), "isFirstRun", "false", "userDeviceInfo");
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        phone.tap("menu_notification_action_view", 0);
        assertEquals(MessageListActivity.class, phone.top().getClass());
        waitFor("سفارش شما پذیرفته شد");
        ViewGroup rows = (ViewGroup) Phone.view("messages_recycle_view", 0);
        // The dot is VISIBLE while the message is unread.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.new_message).getVisibility());

        // a tap reads the message and runs its action: the accepted-by-pro dialog
        phone.tap("container", 0);
        waitFor("مشاهده سفارش");
        // The tap also marks the message read on the server, and this waits for that.
        phone.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return post("customer/get-messages").getJSONArray("messages").getJSONObject(0).getBoolean("isRead");
            }
        });
        phone.back();
        // A read message hides its dot with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.new_message).getVisibility());

        // a new message reaches the open screen by DataManagement's broadcast
        Phone.post("pro/declaration-on-way-service-request", "pro-101", new JSONObject().put("requestId", code));
        // The fetch finds a new message and DataManagement's broadcast updates the already open
        // list, with no relaunch.
        DataManagement.getInstance().fetchMessagesListIfNeeded(null);
        waitFor("متخصص در راه است");

        // delete both: the button behind a swiped row
        rows.getChildAt(0).findViewById(R.id.remove_item_button).performClick();
        // After the first delete one message is left, and it becomes the first row used below.
        waitMessages(1);
        rows.getChildAt(0).findViewById(R.id.remove_item_button).performClick();
        waitMessages(0);
        waitFor("پیامی برای نمایش وجود ندارد.");
    }

    @Test
    public void supportRequestFromLinkWithTypeIsSent() throws Exception {
        signIn("09124000006");
        OrderJobsTest.config(phone);
        // The link's q names a type, or a type and a group joined with "/".
        supportWith("finance");
        assertEquals("مالی", label(Phone.view("select_support_request_type_button", 0)));

        phone.tap("select_support_request_group_button", 0);
        phone.tap("ok_button", 0);
        assertEquals("بازگشت وجه", label(Phone.view("select_support_request_group_button", 0)));
        phone.type("support_request_desc_input", "مبلغ سفارش لغو شده هنوز برنگشته است");
        phone.tap("submit_button", 0);
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return !Phone.find("ok_button").isEmpty(); }
        });
        phone.tap("ok_button", 0);

        // An empty stack means the support screen finished after the confirmation.
        assertTrue(phone.stack.isEmpty());
        // The server records the request as the newest message, with the description as its
        // content.
        JSONObject sent = post("customer/get-messages").getJSONArray("messages").getJSONObject(0);
        assertEquals("درخواست پشتیبانی ثبت شد", sent.getString("title"));
        assertEquals("مبلغ سفارش لغو شده هنوز برنگشته است", sent.getString("content"));
    }

    /** A link's unknown type or group, and a change of type, leave the group to be picked. */
    @Test
    public void supportRequestLinkWithUnknownTypeOrGroupAndTypeChangeLeaveNoGroup() throws Exception {
        signIn("09124000008");
        OrderJobsTest.config(phone);
        // An unknown type also drops the group, so both buttons keep their placeholder labels.
        supportWith("nosuchtype/refund");
        assertEquals("نوع درخواست", label(Phone.view("select_support_request_type_button", 0)));
        assertEquals("گروه", label(Phone.view("select_support_request_group_button", 0)));

        // A known type with an unknown group keeps the type and leaves the group unset.
        supportWith("finance/nosuchgroup");
        assertEquals("مالی", label(Phone.view("select_support_request_type_button", 0)));
        assertEquals("گروه", label(Phone.view("select_support_request_group_button", 0)));

        supportWith("request/quality");
        assertEquals("کیفیت خدمات", label(Phone.view("select_support_request_group_button", 0)));
        phone.tap("select_support_request_type_button", 0);
        // Drags the type wheel two steps; changing the type clears the group that the link had
        // set.
        AccountJobsTest.drag(phone, AccountJobsTest.wheels().get(0), 2);
        phone.tap("ok_button", 0);
        assertEquals("نرم‌افزار", label(Phone.view("select_support_request_type_button", 0)));
        assertEquals("گروه", label(Phone.view("select_support_request_group_button", 0)));
    }

    /**
     * Each call launches a new screen on the phone's stack; the asserts read the first match of
     * each id.
     */
    private void supportWith(String q) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportRequestActivity.class);
        intent.putExtra("q", q);
        phone.launch(SupportRequestActivity.class, intent);
    }

    /** Scrolling up and down at the bottom while a page's rows are on their way asks for no page twice. */
    @Test
    public void messagesNextPageIsAskedForOnceWhileItsRowsAreOnTheirWay() throws Exception {
        signIn("09124000009");
        // Twenty-five support requests give 25 messages: one page of 20 and a second page of 5.
        for (int i = 1; i <= 25; i++)
            post("user/support-request", "type", "app", "group", "bug", "description", "گزارش خطای شماره " + i + " در برنامه");
        phone.launch(MessageListActivity.class, new Intent());
        phone.until(new Callable<Boolean>() {
            // The first page holds 20 messages.
            public Boolean call() { return DataManagement.getInstance().messagesList.size() == 20; }
        });
        RecyclerView list = (RecyclerView) Phone.view("messages_recycle_view", 0);
        // Reaching the bottom asks for the next page.
        list.scrollBy(0, 100000);
        // the page's reply is in, its rows wait for the main thread
        while (APIHelper.getInstance().onLoadingGetMessages) Thread.sleep(20);
        // A small move up and back while that page's rows are still queued would ask again if the
        // loading guard failed, giving more than 25.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        while (APIHelper.getInstance().onLoadingGetMessages) Thread.sleep(20);
        phone.settle();
        // 20 + 5 = 25 proves the second page was added once.
        assertEquals(25, DataManagement.getInstance().messagesList.size());
        assertEquals(25, list.getAdapter().getItemCount());
    }

    /**
     * A fetched list that differs from the cache replaces it, is persisted and is broadcast to the
     * registered listeners only; an equal one changes nothing and broadcasts nothing.
     */
    @Test
    public void fetchedListBroadcastsOnlyWhenChangedAndOnlyToRegisteredListeners() throws Exception {
        signIn("09124000007");
        phone.launch(ProListActivity.class, new Intent());
        // heard collects the registered listener's broadcasts; unheard would collect only those of
        // a listener that was unregistered.
        final List<DataManagement.DataManagementBroadCastName> heard = new ArrayList<>(), unheard = new ArrayList<>();
        DataManagement.DataManagementListenerInterface unregistered = new DataManagement.DataManagementListenerInterface() {
            public void onMessageReceive(DataManagement.DataManagementBroadCastName name) { unheard.add(name); }
        };
        DataManagement.getInstance().registerListener(new DataManagement.DataManagementListenerInterface() {
            public void onMessageReceive(DataManagement.DataManagementBroadCastName name) { heard.add(name); }
        });
        DataManagement.getInstance().registerListener(unregistered);
        // Unregistered right after being registered, so it must hear nothing.
        DataManagement.getInstance().unregisterListener(unregistered);
        // Added on the server directly, so the next fetch differs from the cache.
        post("customer/add-pro-to-favorite", "proUserId", 103);

        fetchFavourites();
        assertEquals(1, heard.size());
        assertEquals(DataManagement.DataManagementBroadCastName.customerProFavoriteListChanged, heard.get(0));
        assertTrue(unheard.isEmpty());
        // The cache now holds the fetched list, and the open screen shows its row.
        assertEquals("103", DataManagement.getInstance().getCustomerProFavoriteList().get(0).key("id").stringValue());
        assertEquals("حسین کریمی", text(((ViewGroup) Phone.view("pro_list_recycler_view", 0)).getChildAt(0), R.id.pro_name));

        // the same list again: no change, no broadcast
        fetchFavourites();
        assertEquals(1, heard.size());
        assertEquals(1, DataManagement.getInstance().getCustomerProFavoriteList().size());

        // a new process starts from the persisted list
        Phone.reset();
        assertEquals("103", DataManagement.getInstance(RuntimeEnvironment.getApplication()).getCustomerProFavoriteList().get(0).key("id").stringValue());
    }

    /**
     * Waits only for a successful reply: a failed one leaves done false, so the wait does not end
     * on it.
     */
    private void fetchFavourites() throws Exception {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final boolean[] done = {false};
        DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(new APIHelper.APIHelperInterface() {
            public void onComplete(boolean success, String message, JSON data) { done[0] = success; }
        });
        phone.until(new Callable<Boolean>() {
            public Boolean call() { return done[0]; }
        });
    }
}
