/*
 * Wraps the app's backend HTTP API. Each public method builds a JSON payload for one endpoint and
 * passes it to doFinal, then reports back through an APIHelperInterface callback. doFinal resolves
 * the base URL and wraps the payload in a device and app envelope from getBodyForRequest. It then
 * POSTs the envelope asynchronously with OkHttp and turns the server's result, data and message
 * fields into the callback's (success, message, data). Login, mobile verification, profile edits
 * and the general-config call also write user info, tokens or config into DataManagement. While
 * GuidedOrderTour reports a tour in progress, several service-request actions skip the network and
 * answer with a canned success after a delay.
 */
package com.ixbetor.espardframework.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ixbetor.espardframework.IxbetorConfig;
import com.ixbetor.espardframework.GuidedOrderTour;
import com.ixbetor.espardframework.app.IxbetorApplication;
import com.ixbetor.espardframework.app.NotificationHelper;

import eu.amirs.JSON;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Used through the single instance from getInstance. Its only mutable state is the pending mobile
 * verify token and the messages-loading flag, so every other result reaches callers only through
 * their callbacks.
 */
public class APIHelper {

    /**
     * Created eagerly when the class is first loaded, so getInstance needs no null check or
     * locking.
     */
    private static APIHelper ourInstance = new APIHelper();
    /**
     * Carries the server's verifyToken from a successful identifyByMobileRequest to the next
     * verifyMobileNumberRequest. It is null after a new identify starts and while a verify is in
     * flight, and it is restored if that verify fails.
     */
    private String lastIdentifyByMobileVerifyToken;
    /**
     * Set just before the getMessages request is sent and cleared first thing in its callback.
     * While it is true, further getMessages calls return without sending anything and without
     * calling their callback.
     */
    public boolean onLoadingGetMessages = false;
    private final String APIUrl = IxbetorConfig.APIURL;

    /**
     * Returns the shared instance, so the verify token and the loading flag are shared by every
     * caller in the process.
     */
    public static APIHelper getInstance() {
        return ourInstance;
    }

    /**
     * Sends a hash of the locally stored general config and, on success, stores the returned
     * config, user info and optional professional profile before handing the raw result to the
     * caller. The method is package-private, so only code in this package can start this refresh.
     */
    void fetchGeneralAppConfigCheckoutUser(final APIHelperInterface callback) {
        // Stays empty when DataManagement has no stored config. Otherwise it holds the MD5 of the
        // stored config's string form, which the server receives as currentConfigHash.
        String currentAppConfigHash = "";
        if (DataManagement.getInstance().getAppGeneralConfig() != null)
            currentAppConfigHash = UtilityHelper.md5(DataManagement.getInstance().getAppGeneralConfig().stringValue());
        doFinal(APIRequestName.generalConfig, JSON.create(JSON.dic("currentConfigHash", currentAppConfigHash)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success){
                    // A generalConfig with no entries leaves the stored config, the change
                    // notification and the open-app action untouched. The user info below is still
                    // saved.
                    if (data.key("generalConfig").count() > 0){
                        DataManagement.getInstance().saveGeneralConfig(data.key("generalConfig"));
                        DataManagement.getInstance().postGeneralConfigChanged();
                        // Runs after the new config is saved and the change is posted, so any
                        // notification it shows comes from the same response that was just stored.
                        checkAndRunOpenAppAction(data);
                    }
                    // Runs on every successful response, whether or not generalConfig had entries.
                    DataManagement.getInstance().saveUserInfo(data.key("userInfo"));
                    // Only overwrites the stored professional profile when the response contains
                    // that key. Otherwise the previously saved profile is kept.
                    if (data.key("professionalProfile").exist())
                        DataManagement.getInstance().saveprofessionalProfile(data.key("professionalProfile"));
                }
                // Called after all the saves above, so the caller can read the freshly stored
                // state from DataManagement in its callback. On failure nothing is saved and the
                // callback still receives doFinal's values.
                if (callback != null)
                    callback.onComplete(success, message, data);
            }
        });
    }

    /**
     * Shows the config's openAppAction as a notification when one is present and the current
     * context is an Activity. For a non-Activity or null context the action is skipped entirely.
     */
    private void checkAndRunOpenAppAction(JSON data) {
        final JSON openAppAction = data.key("generalConfig").key("openAppAction");
        Context context = DataManagement.getInstance().getCurrentContext();
        // The OkHttp response callback that leads here runs off the main thread. The work is
        // therefore posted to the Activity's UI thread before the delay and notification are
        // scheduled.
        if (!openAppAction.isNull() && Activity.class.isInstance(context)) {
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    // Waits for UtilityHelper.delay with a value of 1 before showing the
                    // notification. The notification is built inside afterDelay, not immediately.
                    UtilityHelper.delay(1, new UtilityHelper.DelayCallback() {
                        @Override
                        public void afterDelay() {
                            // Reads the current context again after the delay instead of reusing
                            // the Activity checked above, so the notification targets whatever
                            // context DataManagement holds at that moment.
                            NotificationHelper.getInstance().showNotification(openAppAction, DataManagement.getInstance().getCurrentContext());

                        }
                    });
                }
            });

        }
    }

    /**
     * Sends the given message ids under "ids". The wrapper callback forwards doFinal's result. Its
     * first branch is only taken when success is already true, so both branches pass the same
     * values. The same pass-through shape repeats in most methods below.
     */
    public void readMessages(final JSON messagesIds, final APIHelperInterface callback) {
        doFinal(APIRequestName.readMessages, JSON.create(JSON.dic("ids", messagesIds)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                // The data != null check does not change the outcome here. A success with null
                // data falls to the else branch and is forwarded as (true, message, null).
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Same shape as readMessages, with the message ids sent under "ids" to the delete endpoint. A
     * null callback makes the response be dropped after parsing.
     */
    public void deleteMessages(final JSON messagesIds, final APIHelperInterface callback) {
        doFinal(APIRequestName.deleteMessages, JSON.create(JSON.dic("ids", messagesIds)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends only the place id under "placeId". Any change to locally cached places is left to the
     * caller's callback.
     */
    public void deletePlace(String placeId, final APIHelperInterface callback) {
        doFinal(APIRequestName.deletePlace, JSON.create(JSON.dic("placeId", placeId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Pages pro payments 20 at a time. skip is the offset: skip 0 asks for items 0 to 19 and skip
     * 20 for items 20 to 39. The caller must advance skip by 20 per page.
     */
    public void getProPayments(int skip, final APIHelperInterface callback) {
        int limit = 20;
        APIRequestName requestName = APIRequestName.proGetPayments;
        doFinal(requestName, JSON.create(JSON.dic("skip", skip, "limit", limit)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Same 20-item paging as getProPayments, sent to the customer payments endpoint.
     */
    public void getCustomerPayments(int skip, final APIHelperInterface callback) {
        int limit = 20;
        APIRequestName requestName = APIRequestName.customerGetPayments;
        doFinal(requestName, JSON.create(JSON.dic("skip", skip, "limit", limit)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the pro id under "proUserId". DataManagement's cached favorite list is not changed
     * here.
     */
    public void removeProFromFavorites(String proId, final APIHelperInterface callback) {
        doFinal(APIRequestName.customerRemoveProFromFavorites, JSON.create(JSON.dic("proUserId", proId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Builds descending order numbers from DataManagement.customerProFavoriteList, so that list
     * must already be in the desired display order before this is called. An empty list sends an
     * empty proOrders array.
     */
    public void changeProFavoriteOrder(final APIHelperInterface callback) {
        JSON orders = JSON.create(JSON.array());
        List<JSON> pros = DataManagement.getInstance().customerProFavoriteList;
        int i = 0;
        int count = pros.size();
        for (JSON pro : pros) {
            // Each pro gets count - i. With three favorites A, B, C the orders sent are A=3, B=2,
            // C=1, so the first in the list gets the highest number and the last gets 1.
            orders.add(JSON.dic("proUserId", pro.key("id").stringValue(), "order", count - i));
            i++;
        }
        // Only the computed id/order pairs are sent. The local list itself is not modified by this
        // method.
        doFinal(APIRequestName.customerChangeFavoriteProOrder, JSON.create(JSON.dic("proOrders", orders)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the pro id under "proUserId", mirroring removeProFromFavorites.
     */
    public void addProToFavorties(String proId, final APIHelperInterface callback) {
        doFinal(APIRequestName.customerAddProToFavorites, JSON.create(JSON.dic("proUserId", proId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the pro's id and the mobile number of the customer to suggest them to. Both values go
     * through unchanged, including null.
     */
    public void suggestProForUser(String proId, final String phoneNo, final APIHelperInterface callback) {
        doFinal(APIRequestName.customerSuggestProForUser, JSON.create(JSON.dic("proUserId", proId, "customerUserMobile", phoneNo)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * The proId argument is sent under the key "favoriteProId", not "proUserId" as in the add and
     * remove calls.
     */
    public void denyProSuggestRequst(String proId, final APIHelperInterface callback) {
        doFinal(APIRequestName.customerDenyProSuggestRequest, JSON.create(JSON.dic("favoriteProId", proId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Counterpart of denyProSuggestRequst. It sends the same favoriteProId key to the accept
     * endpoint.
     */
    public void acceptProSuggestRequst(String proId, final APIHelperInterface callback) {
        doFinal(APIRequestName.customerAcceptProSuggestRequest, JSON.create(JSON.dic("favoriteProId", proId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Fetches a pro's profile by user id. The response data is forwarded as received and is not
     * cached.
     */
    public void getProInfoById(String proId, final APIHelperInterface callback) {
        doFinal(APIRequestName.customerGetProInfo, JSON.create(JSON.dic("proUserId", proId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Passes the keyword through as-is. An empty or null keyword is sent unchanged.
     */
    public void searchProsList(String keyword, final APIHelperInterface callback) {
        doFinal(APIRequestName.customerSearchPros, JSON.create(JSON.dic("keyword", keyword)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Pages messages 20 at a time. The endpoint depends on which app package is running, and at
     * most one request is in flight at a time.
     */
    public void getMessages(int skip, final APIHelperInterface callback) {
        int limit = 20;
        // A call made while a previous one is pending is dropped silently. Its callback is never
        // invoked, so callers must not wait on it.
        if (!onLoadingGetMessages){
            APIRequestName requestName = APIRequestName.getProMessages;
            // Only the package named "com.ixbetor.customer" uses the customer messages endpoint.
            // Every other package name falls back to the pro endpoint.
            if (IxbetorApplication.PACKAGE_NAME.equals("com.ixbetor.customer")){
                requestName = APIRequestName.getCustomerMessages;
            }
            // Set before doFinal so that a second call arriving before the response is rejected.
            onLoadingGetMessages = true;
            doFinal(requestName, JSON.create(JSON.dic("skip", skip, "limit", limit)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    // Cleared before forwarding. doFinal's failure path also calls this wrapper,
                    // so a network error frees the guard as well.
                    onLoadingGetMessages = false;
                    if (success && data != null){
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    }else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * Files a support request. The optional service request id is normalised so the payload
     * carries a string for it.
     */
    public void supportRequest(String type, String group, String description, String serviceRequestId, final APIHelperInterface callback) {
        // A null serviceRequestId is sent as an empty string. type, group and description go
        // through unchanged.
        doFinal(APIRequestName.supportRequest, JSON.create(JSON.dic("type", type, "group", group, "description", description, "serviceRequestId", (serviceRequestId == null ? "" : serviceRequestId))), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Profile edit without bank account or password. It delegates with those two set to null, so
     * they are left out of the payload.
     */
    public void editProfile(String name, String email, String dob, Integer gender, final APIHelperInterface callback) {
        editProfile(name, email, dob, gender, null, null, callback);
    }

    /**
     * Sends only the fields that are non-null. On success with a userInfo in the response, it
     * stores that userInfo together with the current access token.
     */
    public void editProfile(String name, String email, String dob, Integer gender, String bankAccount, String password, final APIHelperInterface callback) {
        // Starts as an empty dictionary. With every argument null the server receives empty
        // editObjects.
        JSON editObjects = JSON.create(JSON.dic());
        if (bankAccount != null)
            editObjects.addEditWithKey("bankAccount", bankAccount);
        if (name != null)
            editObjects.addEditWithKey("name", name);
        if (email != null)
            editObjects.addEditWithKey("email", email);
        if (dob != null)
            editObjects.addEditWithKey("birthDate", dob);
        if (gender != null)
            editObjects.addEditWithKey("gender", gender);
        if (password != null)
            editObjects.addEditWithKey("password", password);
        doFinal(APIRequestName.editProfile, JSON.create(JSON.dic("editObjects", editObjects)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                // The store-and-forward branch needs a userInfo key as well. A success without
                // userInfo skips the save, but the else branch still forwards success as true.
                if (success && data != null && data.key("userInfo").exist()) {
                    JSON userInfo = data.key("userInfo");
                    // Copies the token currently held by DataManagement into the returned
                    // userInfo, so the object passed to saveUserInfo carries the token alongside
                    // the server's fields.
                    userInfo.addEditWithKey("accessToken", DataManagement.getInstance().getUserAccessToken());
                    DataManagement.getInstance().saveUserInfo(userInfo);
                    if (callback != null)
                        callback.onComplete(true, message, data);
                } else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Starts mobile sign-in. It clears any earlier verify token, then keeps the new verifyToken
     * from the response for verifyMobileNumberRequest.
     */
    public void identifyByMobileRequest(String mobile, String recaptchaToken, final APIHelperInterface callback) {
        // A null reCAPTCHA token is sent as an empty string.
        recaptchaToken = recaptchaToken == null ? "" : recaptchaToken;
        // Cleared before sending, so a verify attempted before this response arrives sends a null
        // verifyToken.
        lastIdentifyByMobileVerifyToken = null;
        doFinal(APIRequestName.identifyByMobile, JSON.create(JSON.dic("mobile", mobile, "recaptchaToken", recaptchaToken)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    // Replaces the pending token with the one returned for this mobile number. A
                    // missing key yields whatever stringValue returns for an absent key.
                    lastIdentifyByMobileVerifyToken = data.key("verifyToken").stringValue();
                    if (callback != null)
                        callback.onComplete(true, message, data);
                } else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Completes mobile sign-in with the SMS code, using the token saved by
     * identifyByMobileRequest. On success it stores user info with the returned access token.
     */
    public void verifyMobileNumberRequest(String code, final APIHelperInterface callback) {
        // Takes the pending token and clears the field, so two verify calls in a row do not both
        // send it. The second sends null unless the first has failed and restored it.
        final String verifyToken = lastIdentifyByMobileVerifyToken;
        lastIdentifyByMobileVerifyToken = null;
        doFinal(APIRequestName.verifyMobileNumber, JSON.create(JSON.dic("verifyCode", code, "verifyToken", verifyToken)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    JSON userInfo = data.key("userInfo");
                    String accessToken = data.key("accessToken").stringValue();
                    // The access token arrives beside userInfo, not inside it. It is merged in
                    // before saving so the stored user info includes it.
                    userInfo.addEditWithKey("accessToken", accessToken);
                    DataManagement.getInstance().saveUserInfo(userInfo);
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    // On failure, including a network error, the token is put back so the user can
                    // retry with another code without calling identify again.
                    lastIdentifyByMobileVerifyToken = verifyToken;
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Accepts a cost revision by id with the chosen payment type. Both values are sent unchanged.
     */
    public void acceptCostRevisionRequest(int costRevisionId, String paymentType, final APIHelperInterface callback) {
        doFinal(APIRequestName.acceptCostRevisionRequest, JSON.create(JSON.dic("costRevisionId", costRevisionId, "paymentType", paymentType)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Rejects a cost revision by id. No payment type is needed here, unlike the accept call.
     */
    public void denyCostRevisionRequest(int costRevisionId, final APIHelperInterface callback) {
        doFinal(APIRequestName.denyCostRevisionRequest, JSON.create(JSON.dic("costRevisionId", costRevisionId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Coordinates are boxed Doubles. A null latitude or longitude is placed into the payload as
     * null and not replaced.
     */
    public void getAddRequestWizardConfig(Double latitude, Double longitude, String locationRegion, String serviceRequestType, final APIHelperInterface callback) {
        doFinal(APIRequestName.addRequestWizardConfig, JSON.create(JSON.dic("latitude", latitude, "longitude", longitude,
                "locationRegion", locationRegion, "serviceRequestType", serviceRequestType)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends no payload. doFinal still wraps the call in the device envelope, with its "data" entry
     * set to null.
     */
    public void getCustomerFavoriteProList(final APIHelperInterface callback) {
        doFinal(APIRequestName.getCustomerFavoritePros, null, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Like getCustomerFavoriteProList, it sends a null payload to the suggested-pros endpoint.
     */
    public void getCustomerSuggestedProList(final APIHelperInterface callback) {
        doFinal(APIRequestName.getCustomerSuggestedPros, null, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Pages customer service requests 10 at a time. skip 0 and then skip 10 fetch the first two
     * pages.
     */
    public void getCustomerServiceRequests(int skip, final APIHelperInterface callback) {
        int limit = 10;
        JSON requestData = JSON.create(JSON.dic("skip", skip, "limit", limit));
        doFinal(APIRequestName.getCustomerServiceRequests, requestData, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Same 10-item paging as getCustomerServiceRequests, against the pro endpoint.
     */
    public void getProServiceRequests(int skip, final APIHelperInterface callback) {
        int limit = 10;
        JSON requestData = JSON.create(JSON.dic("skip", skip, "limit", limit));
        doFinal(APIRequestName.getProServiceRequests, requestData, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Same 10-item paging, for requests the pro may take.
     */
    public void getProEligibleServiceRequests(int skip, final APIHelperInterface callback) {
        int limit = 10;
        JSON requestData = JSON.create(JSON.dic("skip", skip, "limit", limit));
        doFinal(APIRequestName.getProEligibleServiceRequests, requestData, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Same 10-item paging. Its enum constant resolves to the same path as getProServiceRequests,
     * so both methods send identical requests.
     */
    public void getProServiceRequestsHistory(int skip, final APIHelperInterface callback) {
        int limit = 10;
        JSON requestData = JSON.create(JSON.dic("skip", skip, "limit", limit));
        doFinal(APIRequestName.getProServiceRequestsHistory, requestData, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the requested amount as an int. Any limits on the amount are enforced only by the
     * server.
     */
    public void increaseBalance(int requestAmount, final APIHelperInterface callback) {
        doFinal(APIRequestName.increaseBalance, JSON.create(JSON.dic("requestAmount", requestAmount)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the rating, request id, description and downVoteReasons. downVoteReasons is embedded
     * as the caller built it.
     */
    public void rateProForRequest(int rate, String requestId, String description, JSON downVoteReasons, final APIHelperInterface callback) {
        doFinal(APIRequestName.rateProForRequest, JSON.create(JSON.dic("requestId", requestId, "description", description, "rate", rate, "downVoteReasons", downVoteReasons)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * The selected identifiers go under "reasons" and are embedded unchanged.
     */
    public void submitDeclineRequestReason(String requestId, JSON selectedIdentifiers, String description, final APIHelperInterface callback) {
        doFinal(APIRequestName.submitDeclineRequestReason, JSON.create(JSON.dic("requestId", requestId, "description", description, "reasons", selectedIdentifiers)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends to the same endpoint constant as submitDeclineRequestReason, adding the reason index
     * under "mainReason".
     */
    public void submitProExperience(String requestId, int reasonIndex, JSON selectedIdentifiers, String description, final APIHelperInterface callback) {
        doFinal(APIRequestName.submitDeclineRequestReason, JSON.create(JSON.dic("requestId", requestId, "description", description, "mainReason", reasonIndex, "reasons", selectedIdentifiers)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Pays for a finished request with the given payment type. The order of keys in the payload
     * does not matter to the JSON object.
     */
    public void latePaymentForRequest(String paymentType, String requestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.latePaymentServiceRequest, JSON.create(JSON.dic("paymentType", paymentType, "requestId", requestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends only the request id. Confirmation handling is left to the caller, with
     * applyCancelServiceRequest as a separate endpoint.
     */
    public void cancelServiceRequest(String requestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.cancelServiceRequest, JSON.create(JSON.dic("requestId", requestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Asks the server to repeat an earlier request, identified by id. Nothing local is touched.
     */
    public void repeatServiceRequest(String requestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.repeatServiceRequest, JSON.create(JSON.dic("requestId", requestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the request id to the change-pro endpoint. Any new pro assignment arrives in the
     * forwarded data.
     */
    public void changeProServiceRequest(String requestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.changeProForServiceRequest, JSON.create(JSON.dic("requestId", requestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the caller's requestData object as the payload without adding or checking fields.
     */
    public void validateAndApplyDiscountCodeForRequest(JSON requestData, final APIHelperInterface callback) {
        doFinal(APIRequestName.validateAndApplyDiscountCode, requestData, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Looks up a region for a coordinate pair. Null coordinates are sent as-is.
     */
    public void getRegionIdByCoordinate(Double latitude, Double longitude, final APIHelperInterface callback) {
        doFinal(APIRequestName.regionByCoordinate, JSON.create(JSON.dic("latitude", latitude, "longitude", longitude)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends the pro's work status as an int. Its meaning is defined by the server.
     */
    public void checkoutWorkStatus(int workStatus, final APIHelperInterface callback) {
        doFinal(APIRequestName.checkoutWorkStatus, JSON.create(JSON.dic("workStatus", workStatus)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Fetches the config for revising a request's cost. The request id is an int here but a String
     * in the customer-side calls.
     */
    public void getCostRevisionConfig(int requestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.getCostRevisionConfig, JSON.create(JSON.dic("requestId", requestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Same shape as getCostRevisionConfig, for cost estimates.
     */
    public void getCostEstimateConfig(int requestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.getCostEstimateConfig, JSON.create(JSON.dic("requestId", requestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Proposes a revised fee for a request. The value is sent as an int, unchanged.
     */
    public void costRevisionRequest(int requestId, int fee, final APIHelperInterface callback) {
        doFinal(APIRequestName.costRevisionRequest, JSON.create(JSON.dic("requestId", requestId, "fee", fee)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Submits a cost estimate as an int under "cost".
     */
    public void costEstimateRequest(int requestId, int cost, final APIHelperInterface callback) {
        doFinal(APIRequestName.costEstimateRequest, JSON.create(JSON.dic("requestId", requestId, "cost", cost)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Password login. On success it stores the returned userInfo with the access token merged in,
     * as verifyMobileNumberRequest does.
     */
    public void loginByMobilePass(String mobile, String password, String recaptchaToken, final APIHelperInterface callback) {
        recaptchaToken = recaptchaToken == null ? "" : recaptchaToken;
        doFinal(APIRequestName.loginByMobilePass, JSON.create(JSON.dic("mobile", mobile, "password", password, "recaptchaToken", recaptchaToken)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    // userInfo and accessToken are separate keys in the response data. The token
                    // is copied into userInfo before saving.
                    JSON userInfo = data.key("userInfo");
                    String accessToken = data.key("accessToken").stringValue();
                    userInfo.addEditWithKey("accessToken", accessToken);
                    DataManagement.getInstance().saveUserInfo(userInfo);
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends only the government id. Any follow-up, such as a new password, comes back in the
     * forwarded result.
     */
    public void resetPasswordByGovernmentId(String governmentId, final APIHelperInterface callback) {
        doFinal(APIRequestName.resetPasswordByGovernmentId, JSON.create(JSON.dic("governmentId", governmentId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * During a guided tour, records the demand on GuidedOrderTour and, after
     * NETWORK_DELAY_SECONDS, reports success with a fixed message and an empty dictionary. Outside
     * a tour it calls the real endpoint.
     */
    public void demandServiceRequest(String serviceRequestId, final APIHelperInterface callback) {
        // The tour branch sends nothing, and the tour state is updated immediately, before the
        // simulated delay ends.
        if (GuidedOrderTour.isOnTour()){
            GuidedOrderTour.getInstance().serviceRequestDemanded();
            UtilityHelper.delay(GuidedOrderTour.NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (callback != null)
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                }
            });
        }else {
            doFinal(APIRequestName.demandServiceRequest, JSON.create(JSON.dic("serviceRequestId", serviceRequestId)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    if (success && data != null){
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    }else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * Same tour simulation as demandServiceRequest, notifying serviceRequestUnDemanded instead.
     */
    public void unDemandServiceRequest(String serviceRequestId, final APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()){
            GuidedOrderTour.getInstance().serviceRequestUnDemanded();
            UtilityHelper.delay(GuidedOrderTour.NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (callback != null)
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                }
            });
        }else {
            doFinal(APIRequestName.unDemandServiceRequest, JSON.create(JSON.dic("serviceRequestId", serviceRequestId)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    if (success && data != null){
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    }else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * Shares serviceRequestUnDemanded with unDemandServiceRequest in the tour branch, so the tour
     * cannot tell these two calls apart.
     */
    public void applyUnDemandServiceRequest(String serviceRequestId, final APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()){
            GuidedOrderTour.getInstance().serviceRequestUnDemanded();
            UtilityHelper.delay(GuidedOrderTour.NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (callback != null)
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                }
            });
        }else {
            doFinal(APIRequestName.applyUnDemandServiceRequest, JSON.create(JSON.dic("serviceRequestId", serviceRequestId)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    if (success && data != null){
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    }else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * No tour branch here, so this call reaches the server even during a guided tour.
     */
    public void applyCancelServiceRequest(String requestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.applyCancelServiceRequest, JSON.create(JSON.dic("requestId", requestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * In a tour, marks the request canceled through serviceRequestCanceled and replies after the
     * delay. Otherwise it sends the demand id.
     */
    public void applyCancelDemandServiceRequest(String demandId, final APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()){
            GuidedOrderTour.getInstance().serviceRequestCanceled();
            UtilityHelper.delay(GuidedOrderTour.NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (callback != null)
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                }
            });
        }else {
            doFinal(APIRequestName.applyCancelDemandServiceRequest, JSON.create(JSON.dic("demandId", demandId)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    if (success && data != null){
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    }else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * Uses the same tour notification as applyCancelDemandServiceRequest. Outside a tour it posts
     * demandId to its own endpoint.
     */
    public void cancelDemandServiceRequest(String demandId, final APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()){
            GuidedOrderTour.getInstance().serviceRequestCanceled();
            UtilityHelper.delay(GuidedOrderTour.NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (callback != null)
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                }
            });
        }else {
            doFinal(APIRequestName.cancelDemandServiceRequest, JSON.create(JSON.dic("demandId", demandId)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    if (success && data != null){
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    }else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * In a tour it calls serviceOMW at once and replies after the delay. Otherwise the service
     * request id is sent under "requestId".
     */
    public void declarationOnWayServiceRequest(String serviceRequestId, final APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()){
            GuidedOrderTour.getInstance().serviceOMW();
            UtilityHelper.delay(GuidedOrderTour.NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (callback != null)
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                }
            });
        }else {
            doFinal(APIRequestName.declarationOnWayServiceRequest, JSON.create(JSON.dic("requestId", serviceRequestId)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    if (success && data != null) {
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    } else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * The only tour branch whose GuidedOrderTour update happens inside the delay, so the tour's
     * state changes just before the callback rather than at call time.
     */
    public void declarationStartServiceRequest(String serviceRequestId, final APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()){
            UtilityHelper.delay(GuidedOrderTour.NETWORK_DELAY_SECONDS, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    // Ordered before the callback, so the callback already sees the tour in its
                    // started state.
                    GuidedOrderTour.getInstance().serviceStarted();
                    if (callback != null)
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                }
            });

        }else {
            doFinal(APIRequestName.declarationStartServiceRequest, JSON.create(JSON.dic("requestId", serviceRequestId)), new APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String message, JSON data) {
                    if (success && data != null) {
                        if (callback != null)
                            callback.onComplete(true, message, data);
                    } else {
                        if (callback != null)
                            callback.onComplete(success, message, data);
                    }
                }
            });
        }
    }

    /**
     * Has no tour branch, so completion is always sent to the server.
     */
    public void declarationCompleteServiceRequest(String serviceRequestId, final APIHelperInterface callback) {
        doFinal(APIRequestName.declarationCompleteServiceRequest, JSON.create(JSON.dic("requestId", serviceRequestId)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Posts the caller-built service request payload as-is. Any validation happens on the server.
     */
    public void addServiceRequest(JSON requestData, final APIHelperInterface callback) {
        doFinal(APIRequestName.addServiceRequest, requestData, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Sends neighborhood and category names. Any matching happens on the server.
     */
    public void categoryServices(String neighborhoodName, String serviceCategoryName, final APIHelperInterface callback) {
        doFinal(APIRequestName.categoryServices, JSON.create(JSON.dic("neighborhoodName", neighborhoodName, "serviceCategoryName", serviceCategoryName)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Requests settlement for the signed-in pro with a null payload, so the envelope's "data" is
     * null.
     */
    public void settlementRequest(final APIHelperInterface callback) {
        doFinal(APIRequestName.proSettlementRequest, null, new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Links a card to a pro using the scanned QR text and NFC serial, both sent unchanged.
     */
    public void registerCardForPro(String QRCodeText, String NFCSerial, final APIHelperInterface callback) {
        doFinal(APIRequestName.proRegisterCard, JSON.create(JSON.dic("QRCodeText", QRCodeText, "NFCSerial", NFCSerial)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Looks up a pro by card NFC serial. The result is forwarded as received.
     */
    public void getProInfoByNFCSerial(String NFCSerial, final APIHelperInterface callback) {
        doFinal(APIRequestName.proGetInfoByNFCSerial, JSON.create(JSON.dic("NFCSerial", NFCSerial)), new APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String message, JSON data) {
                if (success && data != null){
                    if (callback != null)
                        callback.onComplete(true, message, data);
                }else {
                    if (callback != null)
                        callback.onComplete(success, message, data);
                }
            }
        });
    }

    /**
     * Posts to an arbitrary path relative to the base URL. The caller's callback goes to doFinal
     * directly, with no wrapping.
     */
    public void sendCustomRequest(String customPath, JSON requestData, final APIHelperInterface callback) {
        doFinal(customPath, requestData, callback);
    }

    // Helper methods
    private void doFinal(APIRequestName requestName, JSON requestData, APIHelperInterface callback) {
        // Turns the enum constant into its relative path. It reads the private stringValue field
        // directly, which is allowed because the enum is nested in this class.
        doFinal(requestName.stringValue, requestData, callback);
    }

    /**
     * Every request funnels through here. The base URL stored in DataManagement takes precedence
     * over IxbetorConfig.APIURL, and the path is appended with no separator, so the base must end
     * in a slash: a base ending in "/" plus "auth/login" gives ".../auth/login". Every call is a
     * POST with a JSON body and a bearer token, and the callback always fires asynchronously.
     */
    private void doFinal(String requestName, JSON requestData, final APIHelperInterface callback) {
        // A stored URL, when present, overrides IxbetorConfig.APIURL for this call only.
        String apiUrlFromSharedPreferences = DataManagement.getInstance().getAPIUrl();
        // The path is joined by plain concatenation. A base ending in "/api/" with
        // "pro/get-messages" becomes "/api/pro/get-messages".
        String url = ((apiUrlFromSharedPreferences != null) ? apiUrlFromSharedPreferences : IxbetorConfig.APIURL) + requestName;
        // Wraps the payload in the device envelope. A null requestData is placed in the envelope
        // as null.
        String json = getBodyForRequest(requestData);
        // When no token is stored, string concatenation puts the literal text "null" after "Bearer
        // " in the header.
        String accessToken = DataManagement.getInstance().getUserAccessToken();
        MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
        // A new client is built for each request, with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // The envelope string is sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(jsonMediaType, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + accessToken)
                .build();
        // enqueue returns immediately, and OkHttp runs onFailure or onResponse on its own worker
        // thread. Callers must switch to the UI thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers transport errors such as timeouts or no connection. data is null and the
                // message is the fixed connection-error text.
                if (callback != null)
                    callback.onComplete(false, "خطا در اتصال به سرور، لطفا از اتصال دستگاهتان به اینترنت اطمینان حاصل نمایید", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status code is not checked. Any response body, error status included,
                // is parsed and judged only by its "result" key.
                String respondString = response.body().string();
                final JSON json = new JSON(respondString);
                // Defaults used when the body has a result: success true, the connection-error
                // text as message, and null data. The branches below change them.
                Boolean success = true;
                String message = "خطا در اتصال به سرور، لطفا از اتصال دستگاهتان به اینترنت اطمینان حاصل نمایید";
                JSON data = null;

                // A body without a usable "result", including one that does not parse as JSON,
                // goes to the invalid-response branch.
                if (!json.key("result").isNull()) {
                    if (json.key("time").exist()){
                        // Compares device time with the server's "time" in milliseconds, with a
                        // 30-second tolerance. Server 12:00:00 and device 12:00:20 differ by 20000
                        // ms and count as accurate. A 45-second gap sets the flag to false.
                        if (Math.abs(new Date().getTime()- DateHelper.getGregorianDateFromString(json.key("time").stringValue()).getTime()) < 30000){
                            DataManagement.isTimeAccurate = true;
                        }else {
                            DataManagement.isTimeAccurate = false;
                        }
                    }

                    // Only a true result sets data. On a false result data stays null, so callers
                    // get (false, message, null).
                    if (json.key("result").booleanValue()) {
                        data = json.key("data");
                        message = "با موفقیت انجام شد";
                    } else {
                        success = false;
                        // Only the first entry of data.errors is checked. If its logout flag is
                        // true the user is logged out before the callback runs.
                        if (json.key("data").key("errors").index(0).key("logout").booleanValue()){
                            DataManagement.getInstance().logoutUser();
                        }
                    }
                    // A non-empty data.message replaces the default text, whether the result was
                    // true or false. A failed result with no message keeps the connection-error
                    // text.
                    String messageFromData = json.key("data").key("message").stringValue();
                    if (messageFromData.length() > 0)
                        message = messageFromData;

                    if (callback != null) // use webservice message in response
                        callback.onComplete(success, message, data);

                } else {
                    // Reported as a failure with a fixed text and null data, separate from
                    // transport errors.
                    if (callback != null)
                        callback.onComplete(false, "پاسخ نامعتبر", null);
                }
            }
        });
    }

    /**
     * Builds the envelope sent with every request. It holds device and push identifiers, platform,
     * SDK level, package name, app version, current time and time zone, with the payload under
     * "data".
     */
    private String getBodyForRequest(JSON requestData) {
        return JSON.create(
                JSON.dic(
                "deviceId", UtilityHelper.getDeviceId(DataManagement.getInstance().getCurrentContext()),
                "deviceToken", DataManagement.getInstance().getDeviceToken(),
                "oneSignalPlayerId", DataManagement.getInstance().getOneSignalPlayerId(),
                "deviceInfo", UtilityHelper.getDeviceName(),
                "platform", "android",
                "osVersion", Build.VERSION.SDK_INT,
                "clientId", IxbetorApplication.PACKAGE_NAME,
                "appVersion", UtilityHelper.getAppVersionInt(DataManagement.getInstance().getCurrentContext()),
                "time", UtilityHelper.getTimeInSecond(),
                "timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT),
                "data", requestData
                )
        ).stringValue();
    }

    /**
     * Maps each API call to its path relative to the base URL. The path is what toString and
     * doFinal use, not the constant's name.
     */
    public enum APIRequestName {
        loginByMobilePass("auth/login"),
        resetPasswordByGovernmentId("auth/reset-password"),
        identifyByMobile("auth/identify-by-mobile"),
        verifyMobileNumber("auth/verify-mobile-number"),
        generalConfig("config/general"),
        categoryServices("config/category-services"),
        addRequestWizardConfig("config/add-request-wizard"),
        editProfile("user/edit-profile"),
        supportRequest("user/support-request"),
        validateAndApplyDiscountCode("customer/validate-discount-for-service-request"),
        addServiceRequest("customer/add-service-request"),
        latePaymentServiceRequest("customer/late-payment-service-request"),
        cancelServiceRequest("customer/cancel-service-request"),
        applyCancelServiceRequest("customer/apply-cancel-service-request"),
        repeatServiceRequest("customer/repeat-service-request"),
        changeProForServiceRequest("customer/change-pro-service-request"),
        increaseBalance("user/increase-balance"),
        rateProForRequest("customer/rate-pro-for-request"),
        deletePlace("customer/delete-place"),
        acceptCostRevisionRequest("customer/accept-cost-revision-request"),
        denyCostRevisionRequest("customer/deny-cost-revision-request"),
        regionByCoordinate("region-by-coordinate"),
        getCustomerServiceRequests("customer/get-service-requests"),
        getCustomerSuggestedPros("customer/list-of-suggested-pros"),
        getCustomerFavoritePros("customer/list-of-favorite-pros"),
        getProEligibleServiceRequests("pro/get-eligible-service-requests"),
        getProServiceRequests("pro/get-service-requests"),
        /**
         * Resolves to the same path as getProServiceRequests, so requests built from either
         * constant are identical.
         */
        getProServiceRequestsHistory("pro/get-service-requests"),
        readMessages("user/read-messages"),
        deleteMessages("user/delete-messages"),
        getCustomerMessages("customer/get-messages"),
        getProMessages("pro/get-messages"),
        proGetPayments("pro/get-payments"),
        proSettlementRequest("pro/settlement-request"),
        customerGetPayments("customer/get-payments"),
        customerSearchPros("customer/search-pros-for-favorites"),
        customerGetProInfo("customer/pro-profile-info"),
        customerAddProToFavorites("customer/add-pro-to-favorite"),
        customerRemoveProFromFavorites("customer/remove-pro-from-favorite"),
        customerDenyProSuggestRequest("customer/deny-favorite-pro-suggest"),
        customerAcceptProSuggestRequest("customer/accept-favorite-pro-suggest"),
        customerSuggestProForUser("customer/suggest-pro-for-user"),
        demandServiceRequest("pro/demand-service-request"),
        unDemandServiceRequest("pro/un-demand-service-request"),
        applyUnDemandServiceRequest("pro/apply-un-demand-service-request"),
        cancelDemandServiceRequest("pro/cancel-demand-service-request"),
        applyCancelDemandServiceRequest("pro/apply-cancel-demand-service-request"),
        declarationStartServiceRequest("pro/declaration-start-service-request"),
        declarationCompleteServiceRequest("pro/declaration-complete-service-request"),
        getCostRevisionConfig("pro/get-cost-revision-config"),
        getCostEstimateConfig("pro/get-cost-estimate-config"),
        costRevisionRequest("pro/cost-revision-request"),
        costEstimateRequest("pro/cost-estimate-request"),
        checkoutWorkStatus("pro/checkout-work-status"),
        updateLastLocation("pro/update-last-location"),
        declarationOnWayServiceRequest("pro/declaration-on-way-service-request"),
        proRegisterCard("operator/register-card-for-pro"),
        proGetInfoByNFCSerial("operator/get-pro-info-by-nfc-serial"),
        customerChangeFavoriteProOrder("customer/pro-favorite-set-order"),
        submitDeclineRequestReason("pro/apply-"),
        submitProExperienceForRequest("asd/asd")
        ;

        /**
         * The relative path for the constant, set once in the constructor.
         */
        private String stringValue;
        APIRequestName(String toString) {
            stringValue = toString;
        }

        /**
         * Returns the path rather than the constant name, so string concatenation with a constant
         * yields the URL path.
         */
        @Override
        public String toString() {
            return stringValue;
        }

    }

    /**
     * Receives every result. success reflects the server's result flag, or false for a transport
     * or parse problem. data is null on any failure. message is either the server's data.message
     * or one of the fixed texts.
     */
    public interface APIHelperInterface {
        void onComplete(boolean success, String message, JSON data);
    }

}
