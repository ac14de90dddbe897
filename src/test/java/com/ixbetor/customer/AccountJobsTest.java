/*
 * Runs the customer app's account scenarios end to end under Robolectric, each test signing in
 * through home() with a mobile number no other test uses. Tests drive the UI through the Phone
 * helper (finding views by id, tapping, typing, waiting). They call the server directly with
 * Phone.post to place orders or act as pro 103, then check both what the screen shows and what the
 * server returns. The static helpers find views by id or text, wait for texts, capture started
 * intents, drag WheelPicker wheels by whole rows and deliver push actions through
 * OneSignal.deliver.
 */
package com.ixbetor.customer;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.wheelPicker.WheelPicker;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23-30 of issue 10: balance, transactions, profile, log out, referral, and the dialogs the
 * server's actions open (rate a pro, cost revision, the others), run from the home screen against
 * the stand-in server, with the pro played over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Test
    public void increaseBalanceSendsTheAmountToTheGateway() throws Exception {
        Phone phone = home("09125000001");
        menu(phone, 5);
        phone.tap("increase_balance_view", 0);
        assertEquals(IncreaseBalanceActivity.class, phone.top().getClass());
        phone.type("amount_input", "50");
        // An amount of 50 must be refused with the validation alert before the valid amount is
        // typed.
        tapUntil(phone, "pay_button", "لطفا مبلغ رو بصورت صحیح وارد کنید");
        phone.type("amount_input", "50000");
        // The field must show 50000 in Persian digits with a comma after the first two, the
        // thousands-grouped form.
        assertEquals("۵۰,۰۰۰", ((TextView) Phone.view("amount_input", 0)).getText().toString());
        Intent browser = tapForIntent(phone, "pay_button", 0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL must hold the ASCII amount 50000, not the grouped text shown in the field.
        assertEquals(Phone.server() + "pay/topup-50000", browser.getDataString());
        // After the browser intent the profile is on top, with the balance still at zero since
        // nothing was paid.
        assertEquals(ProfileActivity.class, phone.top().getClass());
        assertEquals("۰ تومان", ((TextView) Phone.view("user_balance_text", 0)).getText().toString());
    }

    @Test
    public void transactionsShowThePaymentsAndTheBalance() throws Exception {
        // Only the seeded customer has credit to pay from; a new one can't top up here.
        Phone phone = home("09121111111");
        // The order is paid from credit, and the request code it returns is looked for in the
        // transaction list.
        String code = order("credit");
        menu(phone, 4);
        assertEquals(TransactionsActivity.class, phone.top().getClass());
        assertTrue(shown("پرداخت سفارش " + code));
        // The expected balance is read from the server's general config and formatted with the
        // app's own inMoneyFormat, so the test does not depend on the seeded amount.
        long balance = Phone.post("config/general", token(), new JSONObject()).getJSONObject("data").getJSONObject("userInfo").getLong("balance");
        assertEquals("اعتبار فعلی: " + UtilityHelper.inMoneyFormat((int) balance), ((TextView) Phone.view("balance", 0)).getText().toString());
        Intent increase = tapForIntent(phone, "increase_balance_button", 0);
        assertEquals(IncreaseBalanceActivity.class.getName(), increase.getComponent().getClassName());
    }

    @Test
    public void editProfileSavesNameEmailBirthDateAndGender() throws Exception {
        Phone phone = home("09125000003");
        menu(phone, 5);
        phone.type("user_name_input", "سارا رضایی");
        phone.type("user_email_input", "sara@example.com");
        phone.tap("user_dob_input", 0);
        // Moves the date dialog's first wheel three rows back; the exact date only has to be saved
        // and shown again.
        drag(phone, wheels().get(0), -3);
        phone.tap("ok_button", 0);
        phone.tap("user_gender_input", 0);
        // Two rows down on the gender wheel; the label asserted next and gender 2 on the server
        // must follow.
        drag(phone, wheels().get(0), 2);
        phone.tap("ok_button", 0);
        assertEquals("زن", ((TextView) Phone.view("user_gender_input", 0)).getText().toString());
        // The shown date is kept to compare after reopening, since the server holds it as
        // yyyy-MM-dd, not in the shown form.
        String dob = ((TextView) Phone.view("user_dob_input", 0)).getText().toString();
        phone.tap("ok_button", 0);
        assertEquals(HomeActivity.class, phone.top().getClass());
        JSONObject info = Phone.post("config/general", token(), new JSONObject()).getJSONObject("data").getJSONObject("userInfo");
        assertEquals("سارا رضایی", info.getString("name"));
        assertEquals("sara@example.com", info.getString("email"));
        assertEquals(2, info.getInt("gender"));
        assertTrue(info.getString("birthDate").matches("\\d{4}-\\d{2}-\\d{2}"));
        // Reopening the profile must show the saved name and the same date text as before saving.
        menu(phone, 5);
        assertEquals("سارا رضایی", ((TextView) Phone.view("user_name_input", 0)).getText().toString());
        assertEquals(dob, ((TextView) Phone.view("user_dob_input", 0)).getText().toString());
    }

    @Test
    public void logOutReturnsToWelcomeSignedOut() throws Exception {
        Phone phone = home("09125000004");
        menu(phone, 5);
        phone.tap("logout_view", 0);
        phone.tap("ok_button", 0);
        assertEquals(WelcomeActivity.class, phone.top().getClass());
        // Welcome must be the only activity left, so no signed-in screen stays behind it.
        assertEquals(1, phone.stack.size());
        assertFalse(DataManagement.getInstance().isUserLogin());
    }

    @Test
    public void referralCodeIsSharedWithTheConfigText() throws Exception {
        Phone phone = home("09125000005");
        menu(phone, 6);
        assertEquals(RequestPromotionActivity.class, phone.top().getClass());
        String code = ((TextView) Phone.view("code_view", 0)).getText().toString();
        assertTrue(code.startsWith("dost"));
        // The tap must copy the code and show a confirmation alert; the clipboard must then hold
        // exactly the shown code.
        tapUntil(phone, "code_container", "کُپی شد.");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = tapForIntent(phone, "share_btn", 0);
        // Sharing goes through a chooser, so the ACTION_SEND intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void rateTheProAfterTheRequestIsDone() throws Exception {
        Phone phone = home("09125000006");
        String code = order("cash");
        // The pro's four steps run in order (accept, on the way, start, complete) before the
        // customer opens the completion message.
        pro("demand-service-request", code);
        pro("declaration-on-way-service-request", code);
        pro("declaration-start-service-request", code);
        pro("declaration-complete-service-request", code);
        openNewestMessage(phone);
        assertTrue(shown("سفارش شما با کد " + UtilityHelper.persianNumber(code) + " انجام شد"));
        // Touches the rating image at 30% of its width and half its height; the value the server
        // records below must be 2.
        phone.touch(Phone.view("pro_rate_image", 0), 0.3f, 0.5f, 0, 0);
        tapText(phone, "کیفیت کار");
        phone.type("rate_desc_input", "تمیز و به موقع");
        tapUntil(phone, "ok_button", "از ثبت نظر شما سپاسگزاریم");
        // Rates for pro 103 are read back, and this test's rate is expected at index 0 of
        // customerRates.
        JSONArray rates = Phone.post("customer/pro-profile-info", token(), new JSONObject().put("proUserId", 103))
                .getJSONObject("data").getJSONObject("proProfileInfo").getJSONArray("customerRates");
        assertEquals("تمیز و به موقع", rates.getJSONObject(0).getString("rateDescription"));
        assertEquals(2, rates.getJSONObject(0).getInt("rateValue"));
    }

    @Test
    public void costRevisionIsPaidOnlineOrDenied() throws Exception {
        Phone phone = home("09125000007");
        String code = order("cash");
        pro("demand-service-request", code);
        // The pro asks for a 40000 fee revision; accepting it must open the gateway for this
        // request's code.
        Phone.post("pro/cost-revision-request", "pro-103", new JSONObject().put("requestId", code).put("fee", 40000));
        openNewestMessage(phone);
        assertTrue(shown("بازنگری هزینه سفارش " + code));
        Intent gateway = tapForIntent(phone, "ok_button", 0);
        assertEquals(Phone.server() + "pay/" + code, gateway.getDataString());
        // A second revision of 25000 is refused with cancel_button after going back from the
        // gateway.
        Phone.post("pro/cost-revision-request", "pro-103", new JSONObject().put("requestId", code).put("fee", 25000));
        phone.back();
        openNewestMessage(phone);
        phone.tap("cancel_button", 0);
        assertTrue(shown("بازنگری هزینه رد شد"));
    }

    @Test
    public void requestAcceptedDialogOpensTheRequestThroughItsLink() throws Exception {
        Phone phone = home("09125000008");
        String code = order("cash");
        pro("demand-service-request", code);
        openNewestMessage(phone);
        assertTrue(shown("درخواست شما پذیرفته شد"));
        assertTrue(shown("کد سفارش: " + UtilityHelper.persianNumber(code)));
        Intent link = tapForIntent(phone, "ok_button", 0);
        // The button opens an espardus scheme link with the code, which the app must handle by
        // opening the request detail for that code.
        assertEquals("espardus://showrequestwithcode:" + code, link.getDataString());
        assertEquals(RequestDetailActivity.class, phone.top().getClass());
        assertEquals(code, phone.top().getIntent().getStringExtra("requestCode"));
    }

    /** The cancel reason dialog as the server sends it, pushed: a reason is required, then sendData cancels. */
    @Test
    public void reasonDialogSendsTheReasonAndShowsTheEvent() throws Exception {
        Phone phone = home("09125000009");
        String code = order("cash");
        // The cancel call returns the reason dialog as an action, and pushing that action shows
        // the dialog through the push path.
        JSONObject action = Phone.post("customer/apply-cancel-service-request", token(), new JSONObject().put("requestId", code))
                .getJSONObject("data").getJSONObject("action");
        push(phone, action, "دلیل لغو را انتخاب کنید");
        // OK with no reason selected must show the required-reason alert first.
        tapUntil(phone, "ok_button", "لطفا دلیل را انتخاب کنید.");
        tapText(phone, "هزینه بالا");
        tapUntil(phone, "ok_button", "سفارش " + code + " لغو شد.");
        assertEquals("canceled", status(code));
    }

    @Test
    public void pushedWebPageTwoButtonAndProExperienceDialogs() throws Exception {
        Phone phone = home("09125000010");
        // A custom action with openWithApp false must show the rules page in the app's own
        // WebView.
        push(phone, new JSONObject().put("type", "custom").put("data", new JSONObject().put("title", "قوانین و مقررات")
                .put("url", Phone.server() + "rules").put("openWithApp", false).put("background", "#FFFFFF").put("height", 300)), "قوانین و مقررات");
        assertEquals(Phone.server() + "rules", shadowOf((WebView) Phone.view("webView", 0)).getLastLoadedUrl());
        phone.back();
        JSONObject twoButtons = new JSONObject("{type:'twoButtonDialog',data:{title:'نسخه جدید آماده است',identifier:'update-2',icon:'',"
                + "right:{title:'باشه',color:'#FFFFFF',backColor:'#33ABFD',size:120},buttonSpace:64,"
                + "left:{title:'بعدا',color:'#FFFFFF',backColor:'#434345',size:120}}}");
        push(phone, twoButtons, "نسخه جدید آماده است");
        phone.tap("cancel_button", 0);
        assertFalse(shown("نسخه جدید آماده است"));
        // Delivering the same dialog again with the same identifier must not show it a second
        // time.
        OneSignal.deliver(new JSONObject().put("action", twoButtons), true, false);
        phone.settle();
        assertFalse(shown("نسخه جدید آماده است"));

        String code = order("cash");
        pro("demand-service-request", code);
        // The submit action's params name placeholders (:reasons, :description,
        // :segmentSelectedIdentifier) that the dialog fills from its choices before the change-pro
        // call.
        push(phone, new JSONObject("{type:'actionProExperienceDialog',data:{title:'تجربه شما از متخصص',description:'چرا متخصص دیگری می‌خواهید؟',"
                + "descriptionRequire:false,reasons:[{identifier:'late',displayName:'تاخیر'},{identifier:'rude',displayName:'برخورد نامناسب'}],"
                + "segmentItems:[{identifier:'this',displayName:'همین سفارش'},{identifier:'always',displayName:'همیشه'}],"
                + "submitButton:{action:{type:'sendData',data:{path:'customer/change-pro-service-request',params:{requestId:'" + code + "',"
                + "reasons:':reasons',description:':description',experience:':segmentSelectedIdentifier'}}}}}}"), "چرا متخصص دیگری می‌خواهید؟");
        tapText(phone, "تاخیر");
        phone.tap("ok_button", 0);
        assertFalse(shown("چرا متخصص دیگری می‌خواهید؟"));
        // After the change-pro call the request has no proUser, which status reports as new.
        assertEquals("new", status(code));
    }

    /** Day 31 kept while the month turns to one of 30 days is saved as that month's last day, not the next month's first. */
    @Test
    public void birthDateKeepsItsMonthWhenTheMonthHasFewerDays() throws Exception {
        Phone phone = home("09125000011");
        menu(phone, 5);
        phone.tap("user_dob_input", 0);
        List<WheelPicker> wheels = wheels();
        // Moves the month wheel to row 5 and the day wheel to row 30 (day 31), each relative to
        // its current row, then moves one month further; the saved day must become 30 of that
        // month.
        drag(phone, wheels.get(1), 5 - wheels.get(1).getSelectedItemPosition());
        drag(phone, wheels.get(2), 30 - wheels.get(2).getSelectedItemPosition());
        drag(phone, wheels.get(1), 1);
        phone.tap("ok_button", 0);
        String dob = ((TextView) Phone.view("user_dob_input", 0)).getText().toString();
        assertTrue(dob, dob.startsWith("۳۰ مهر"));
    }

    /** When the server refuses the first description, the retry in the open dialog sends the edited one. */
    @Test
    public void reasonDialogRetrySendsTheEditedDescription() throws Exception {
        Phone phone = home("09125000012");
        push(phone, new JSONObject("{type:'actionReasonDialog',data:{title:'گزارش خطا',description:'چه مشکلی پیش آمد؟',descriptionRequire:true,"
                + "reasons:[{identifier:'crash',displayName:'بسته شدن برنامه'},{identifier:'slow',displayName:'کندی'}],"
                + "submitButton:{action:{type:'sendData',data:{path:'user/support-request',"
                + "params:{type:'app',group:'bug',reasons:':reasons',description:':description'}}}}}}"), "چه مشکلی پیش آمد؟");
        tapText(phone, "کندی");
        phone.type("rate_desc_input", "کند است");
        // The server refuses the first short description with an alert, and the dialog stays open
        // with its text field.
        tapUntil(phone, "ok_button", "لطفا توضیحات را کامل‌تر بنویسید");
        phone.type("rate_desc_input", "صفحه سفارش‌ها دیر باز می‌شود");
        // Clicked directly because no alert is awaited; the wait below is for the dialog to close.
        Phone.view("ok_button", 0).performClick();
        phone.until(new Callable<Boolean>() { public Boolean call() { return !shown("چه مشکلی پیش آمد؟"); } });
        // The support request is read back as the first message, whose content must be the edited
        // text.
        JSONObject sent = Phone.post("customer/get-messages", token(), new JSONObject()).getJSONObject("data").getJSONArray("messages").getJSONObject(0);
        assertEquals("صفحه سفارش‌ها دیر باز می‌شود", sent.getString("content"));
    }

    /** A pushed web page's links to the app are followed from that page, not from a page reached from it. */
    @Test
    public void pushedWebPageFollowsAppLinksFromItsOwnPageOnly() throws Exception {
        Phone phone = home("09125000013");
        push(phone, new JSONObject().put("type", "custom").put("data", new JSONObject().put("title", "قوانین و مقررات")
                .put("url", Phone.server() + "rules").put("openWithApp", false).put("background", "#FFFFFF").put("height", 300)), "قوانین و مقررات");
        WebView page = (WebView) Phone.view("webView", 0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Moves the page to another site; from there the app link must not be followed.
        client.shouldOverrideUrlLoading(page, "http://other.example/offer");
        client.shouldOverrideUrlLoading(page, "espardus://showprofile");
        phone.settle();
        // Still on home, with the pushed page open.
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertTrue(shown("قوانین و مقررات"));
        // Back on the rules page, the same app link must now open the profile.
        client.shouldOverrideUrlLoading(page, Phone.server() + "rules");
        client.shouldOverrideUrlLoading(page, "espardus://showprofile");
        phone.settle();
        assertEquals(ProfileActivity.class, phone.top().getClass());
    }

    /**
     * Signs in and starts the app as the launcher does; home is then on top. Signing in through the
     * welcome screen loads the config first, and home needs it, so it is loaded here too.
     */
    Phone home(String mobile) throws Exception {
        Phone phone = new Phone(true);
        phone.signIn(mobile);
        DataManagement.getInstance().fetchGeneralAppConfig(null);
        phone.until(new Callable<Boolean>() { public Boolean call() { return DataManagement.getInstance().getAppGeneralConfig() != null; } });
        UtilityHelper.sharedPreferencesSetValue(RuntimeEnvironment.getApplication(), "isFirstRun", "false", "userDeviceInfo");
        phone.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        return phone;
    }

    /** Taps a row of the home menu (its rows have no ids). */
    static void menu(Phone phone, int row) {
        ((ViewGroup) Phone.view("menu_container", 0)).getChildAt(row).performClick();
        phone.settle();
    }

    /** Taps the view and returns the first activity the app then starts, before Phone consumes it. */
    static Intent tapForIntent(Phone phone, String id, int n) throws Exception {
        Phone.view(id, n).performClick();
        // Polls for up to 20 seconds, advancing the main looper by 200ms per round, and fails
        // listing the visible texts if nothing was started.
        long end = System.currentTimeMillis() + 20000;
        ShadowActivity.IntentForResult started;
        // peek reads the started intent without removing it, so settle can still act on it
        // afterwards.
        while ((started = shadowOf(phone.top()).peekNextStartedActivityForResult()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("nothing started; screen: " + Phone.texts());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
        phone.settle();
        return started.intent;
    }

    static boolean shown(String text) {
        // Substring match over all visible texts, so a longer line that contains the text also
        // counts.
        for (String t : Phone.texts()) if (t.contains(text)) return true;
        return false;
    }

    static void until(Phone phone, final String text) throws Exception {
        phone.until(new Callable<Boolean>() { public Boolean call() { return shown(text); } });
    }

    /** Taps the view and waits for the text, which may be a passing alert. */
    static void tapUntil(Phone phone, String id, String text) throws Exception {
        Phone.view(id, 0).performClick();
        until(phone, text);
    }

    /** Drags the wheel by whole items (positive: to later items) with a finger. */
    static void drag(Phone phone, WheelPicker wheel, int items) throws Exception {
        // itemHeight is private, so it is read by reflection to turn rows into pixels.
        Method itemHeight = WheelPicker.class.getDeclaredMethod("itemHeight");
        itemHeight.setAccessible(true);
        // Pixels are divided by the density and negated, because a finger moving up brings later
        // items: with 30px rows at density 2, two rows give -30.
        phone.touch(wheel, 0.5f, 0.5f, 0, -items * (Integer) itemHeight.invoke(wheel) / wheel.getResources().getDisplayMetrics().density);
    }

    static List<WheelPicker> wheels() {
        List<WheelPicker> found = new ArrayList<>();
        List<View> roots = Phone.windows();
        // Only the last root from Phone.windows is searched, and wheels come back in tree order,
        // so the date dialog's month wheel is at index 1 and its day wheel at index 2.
        collectWheels(roots.get(roots.size() - 1), found);
        return found;
    }

    static void collectWheels(View v, List<WheelPicker> found) {
        if (v instanceof WheelPicker) found.add((WheelPicker) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), found);
    }

    static String token() {
        return DataManagement.getInstance().getUserAccessToken();
    }

    /** The customer orders a carpet wash as the wizard sends it, paid as given; returns the request code. */
    static String order(String payment) throws Exception {
        // The request is for tomorrow at 09:00, formatted with Locale.US so the digits stay ASCII
        // whatever the default locale is.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        JSONObject place = new JSONObject().put("regionId", "vanak").put("address", "تهران، ونک، خیابان ملاصدرا، پلاک ۱۲")
                .put("latitude", 35.7575).put("longitude", 51.41).put("belonging", new JSONArray()
                        .put(new JSONObject().put("name", "machine").put("count", 0))
                        .put(new JSONObject().put("name", "handmade").put("count", 0))
                        .put(new JSONObject().put("name", "meter").put("count", 1)));
        JSONObject reply = Phone.post("customer/add-service-request", token(), new JSONObject()
                .put("services", new JSONArray().put(new JSONObject().put("id", 3))).put("placeInfo", place)
                .put("doDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + " 09:00:00")
                .put("requestedDuration", 1).put("proGender", 0).put("paymentType", payment).put("repeat", "once"));
        // The code is read from the returned action at data.action.data.requestInfo.code.
        return reply.getJSONObject("data").getJSONObject("action").getJSONObject("data").getJSONObject("requestInfo").getString("code");
    }

    /** Pro 103 (carpets) plays its side of the request. */
    static JSONObject pro(String path, String code) throws Exception {
        // Both serviceRequestId and requestId carry the code, and pro-103 is sent where a customer
        // call sends its token.
        return Phone.post("pro/" + path, "pro-103", new JSONObject().put("serviceRequestId", code).put("requestId", code));
    }

    /** Opens the messages from the home bell and taps the newest one. */
    static void openNewestMessage(Phone phone) {
        phone.tap("menu_notification_action_view", 0);
        // Takes the newest message to be the first view with the id container.
        phone.tap("container", 0);
    }

    /** Hands the action to the app as a push received while it is open, and waits for the text. */
    static void push(Phone phone, JSONObject action, String text) throws Exception {
        OneSignal.deliver(new JSONObject().put("action", action), true, false);
        until(phone, text);
    }

    /** Taps the row that shows the text (its nearest clickable parent). */
    static void tapText(Phone phone, String text) {
        View v = null;
        // Every root is searched and the last match wins, so a text in the last window is
        // preferred over the same text in an earlier one.
        for (View root : Phone.windows()) v = withText(root, text) != null ? withText(root, text) : v;
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        phone.settle();
    }

    static View withText(View v, String text) {
        // Exact match, unlike shown, which matches substrings; the search is depth-first, so the
        // first match in tree order is returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The request's status as the server keeps it, read off its status text. */
    static String status(String code) throws Exception {
        JSONArray list = Phone.post("customer/get-service-requests", token(), new JSONObject()).getJSONObject("data").getJSONArray("serviceRequests");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("requestCode").equals(code))
                return list.getJSONObject(i).getString("statusDisplayText").equals("لغو شده") ? "canceled"
                        : list.getJSONObject(i).has("proUser") ? "accepted" : "new";
        // null when the code is not in the customer's list.
        return null;
    }
}
