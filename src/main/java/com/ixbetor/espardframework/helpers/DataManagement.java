/*
 * Keeps the app's shared client-side state in one lazily created singleton: customer and pro
 * request lists, messages, payments, favorite and suggested pros, user info, the professional
 * profile and the general config. Lists are first filled from JSON strings cached through
 * UtilityHelper's preference helpers. Fetch methods then refresh them from APIHelper by comparing
 * an MD5 of the old and new list, and only on a change do they replace the list, write it back to
 * the cache and broadcast a DataManagementBroadCastName. Listeners register themselves and get
 * each broadcast on an Activity's UI thread. The Context most recently passed to getInstance is
 * shared by every cache read and write.
 */
package com.ixbetor.espardframework.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ixbetor.espardframework.GuidedOrderTour;
import com.ixbetor.espardframework.app.IxbetorApplication;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so the single instance is obtained only through getInstance.
 */
public class DataManagement {
    public static boolean isTimeAccurate = false;
    /**
     * The singleton keeps a Context in a static field, and getInstance overwrites it with each
     * non-null Context it is given, so the latest caller's Context is the one held.
     */
    @SuppressLint("StaticFieldLeak")
    private static DataManagement ourInstance;
    /**
     * Each list holds one JSON object per item. Fetch methods swap in a new ArrayList rather than
     * clearing the old one, so a reference taken before a refresh keeps the old items.
     */
    public List<JSON> customerRequestList;
    public List<JSON> proRequestList;
    public List<JSON> proEligibleRequestList;
    public List<JSON> messagesList;
    public List<JSON> proRequestHistoryList;
    public List<JSON> customerProFavoriteList;
    public List<JSON> customerProSuggestedList;
    /**
     * Package-private; outside this class these are reached through getProPaymentList and
     * getCustomerPaymentList.
     */
    List<JSON> proPaymentList;
    List<JSON> customerPaymentList;
    /**
     * Used by every cache and preference read and write, and as the fallback broadcast target in
     * postBroadcast when a listener is not itself an Activity.
     */
    private Context currentContext;
    private List<DataManagementListenerInterface> listeners;
    /**
     * userInfo, professionalProfile and generalConfig are loaded lazily from the cache on the
     * first getter call and then kept in memory. A null field means nothing has been read yet or
     * nothing was stored.
     */
    private JSON userInfo;
    private JSON professionalProfile;
    private JSON generalConfig;

    /**
     * The Context is set before anything else because getData reads currentContext. All nine lists
     * are created empty, so none is null even when the cache holds nothing.
     */
    private DataManagement(Context c) {
        if (c != null) {
            currentContext = c;
        }
        listeners = new ArrayList<>();
        customerRequestList = new ArrayList<>();
        proRequestList = new ArrayList<>();
        proEligibleRequestList = new ArrayList<>();
        messagesList = new ArrayList<>();
        proPaymentList = new ArrayList<>();
        customerPaymentList = new ArrayList<>();
        proRequestHistoryList = new ArrayList<>();
        customerProFavoriteList = new ArrayList<>();
        customerProSuggestedList = new ArrayList<>();
        //fetch data from cache system for first initializing
        JSON cacheData = getData("customerRequestList");
        // getData returns null when the key was never saved or holds an empty string, and then the
        // list stays empty. Seven lists are restored this way; proEligibleRequestList and
        // proRequestHistoryList start empty until fetched.
        if (cacheData != null) {
            for (int i = 0; i < cacheData.count(); i++) {
                customerRequestList.add(cacheData.index(i));
            }
        }
        cacheData = getData("proRequestList");
        if (cacheData != null) {
            for (int i = 0; i < cacheData.count(); i++) {
                proRequestList.add(cacheData.index(i));
            }
        }
        cacheData = getData("messagesList");
        if (cacheData != null) {
            for (int i = 0; i < cacheData.count(); i++) {
                messagesList.add(cacheData.index(i));
            }
        }
        // Favorite and suggested pros are cached under keys that differ from their field names;
        // these match the keys their fetch methods save under.
        cacheData = getData("favoritePros");
        if (cacheData != null) {
            for (int i = 0; i < cacheData.count(); i++) {
                customerProFavoriteList.add(cacheData.index(i));
            }
        }
        cacheData = getData("suggestedPros");
        if (cacheData != null) {
            for (int i = 0; i < cacheData.count(); i++) {
                customerProSuggestedList.add(cacheData.index(i));
            }
        }
        cacheData = getData("customerPaymentList");
        if (cacheData != null) {
            for (int i = 0; i < cacheData.count(); i++) {
                customerPaymentList.add(cacheData.index(i));
            }
        }
        cacheData = getData("proPaymentList");
        if (cacheData != null) {
            for (int i = 0; i < cacheData.count(); i++) {
                proPaymentList.add(cacheData.index(i));
            }
        }
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    /**
     * Logged in means getUserAccessToken found a non-empty token.
     */
    public boolean isUserLogin() {
        return getUserAccessToken() != null;
    }

    /**
     * Replacing user info with an empty dictionary drops the access token along with every other
     * user field. Listeners first receive the userInfoChanged that saveUserInfo posts, then
     * userLogedOut.
     */
    public void logoutUser() {
        saveUserInfo(JSON.create(JSON.dic()));
        postBroadcast(DataManagementBroadCastName.userLogedOut);
    }

    /**
     * Creates the singleton on the first call and passes the Context to the constructor for its
     * cache reads. Every later non-null Context replaces the stored one, while a null argument
     * keeps whatever was stored.
     */
    public static DataManagement getInstance(Context c) {
        if (ourInstance == null) {
            ourInstance = new DataManagement(c);
        }
        if (c != null) {
            ourInstance.currentContext = c;
        }
        return ourInstance;
    }

    /**
     * Reuses the last stored Context. If this is the very first call, the instance is built with
     * no Context.
     */
    public static DataManagement getInstance() {
        return getInstance(null);
    }

    /**
     * indexOf compares with equals, so registering the same listener twice adds it only once.
     */
    public void registerListener(DataManagementListenerInterface i) {
        if (listeners.indexOf(i) == -1) {
            listeners.add(i);
        }
    }

    public void unregisterListener(DataManagementListenerInterface i) {
        if (listeners.indexOf(i) != -1) {
            listeners.remove(i);
        }
    }

    /**
     * Public entry point for announcing a config change; saveGeneralConfig itself posts nothing.
     */
    public void postGeneralConfigChanged() {
        postBroadcast(DataManagementBroadCastName.generalConfigChanged);
    }

    private void postBroadcast(DataManagementBroadCastName name) {
        // Iterates over a copy because runOnUiThread runs the Runnable at once when called on the
        // UI thread. A listener that unregisters inside onMessageReceive would otherwise change
        // the list mid-loop and cause a ConcurrentModificationException.
        List<DataManagementListenerInterface> listenersCopy = new ArrayList<>();
        for (DataManagementListenerInterface l : listeners) {
            listenersCopy.add(l);
        }
        for (final DataManagementListenerInterface ifc : listenersCopy) {
            //Deliver on the UI thread of the listener itself if it is an Activity,
            //otherwise of the current context if that is an Activity; else skip it
            Activity targetAct = null;
            if (Activity.class.isInstance(ifc))
                targetAct = (Activity) ifc;
            else if (Activity.class.isInstance(currentContext))
                targetAct = (Activity) currentContext;
            if (targetAct != null) {
                // Activity.isDestroyed exists only from API 17, so older devices post without the
                // destroyed check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // A destroyed Activity is skipped, so the listener tied to a closed screen is
                    // not called.
                    if (!targetAct.isDestroyed()) {
                        targetAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ifc.onMessageReceive(name);
                            }
                        });
                    }
                } else {
                    targetAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ifc.onMessageReceive(name);
                        }
                    });
                }
            }

        }
    }

    /**
     * Getters return the live list field, not a copy. After a fetch replaces the field, call the
     * getter again to see the new items.
     */
    public List<JSON> getProEligibleRequestList() {
        return proEligibleRequestList;
    }

    public List<JSON> getCustomerProFavoriteList() {
        return customerProFavoriteList;
    }

    public List<JSON> getCustomerProSuggestedList() {
        return customerProSuggestedList;
    }

    /**
     * Builds a new list on each call holding only requests whose showInHome is true, kept in list
     * order. For example, three requests flagged true, false, true yield the first and the third.
     */
    public ArrayList<JSON> getInProgressCustomerRequestList() {
        ArrayList<JSON> result = new ArrayList<>();
        for (JSON requestInfo : customerRequestList) {
            if (requestInfo.key("showInHome").booleanValue())
                result.add(requestInfo);
        }
        return result;
    }

    /**
     * Linear search by requestCode that returns the first match. When nothing matches it returns a
     * JSON wrapping null instead of null, so callers always get an object back.
     */
    public JSON getUserRequestInfoWithRequestCode(@NonNull String requestCode) {
        for (JSON json : customerRequestList) {
            if (json.key("requestCode").stringValue().equals(requestCode)) return json;
        }
        return new JSON(null);
    }

    /**
     * Searches active, then eligible, then history requests and returns the first match. A code
     * present in more than one list therefore resolves to the earliest list in that order.
     */
    public JSON getProRequestInfoWithRequestCode(@NonNull String requestCode) {
        for (JSON json : proRequestList) {
            if (json.key("requestCode").stringValue().equals(requestCode)) return json;
        }
        for (JSON json : proEligibleRequestList) {
            if (json.key("requestCode").stringValue().equals(requestCode)) return json;
        }
        for (JSON json : proRequestHistoryList) {
            if (json.key("requestCode").stringValue().equals(requestCode)) return json;
        }
        return new JSON(null);
    }

    /**
     * The reply is moved to the main thread by onMainThread before the list is compared and
     * replaced. callback gets true whenever the reply held a favoritePros list, whether or not it
     * changed, and false otherwise.
     */
    public void fetchCustomerFavoriteProListIfNeeded(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().getCustomerFavoriteProList(onMainThread(new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String msg, JSON jsonData) {
                if (success && jsonData != null) {
                    JSON list = jsonData.key("favoritePros");
                    if (list != null) {
                        // Both sides are serialized with JSON.create and hashed, so any change in
                        // content or item order gives a different hash. For example, the same two
                        // pros returned in swapped order count as a change, while an identical
                        // list causes no replace, save or broadcast.
                        String currentDataToCheck = UtilityHelper.md5(JSON.create(customerProFavoriteList).toString()).toLowerCase();
                        String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                        if (!freshDiffData.equals(currentDataToCheck)) {
                            // A fresh ArrayList is assigned instead of clearing the old one, so
                            // code still holding the previous list is not changed under it.
                            customerProFavoriteList = new ArrayList<>();
                            for (int i = 0; i < list.count(); i++) {
                                customerProFavoriteList.add(list.index(i));
                            }
                            saveData("favoritePros", list);
                            postBroadcast(DataManagementBroadCastName.customerProFavoriteListChanged);
                        }
                        if (callback != null) {
                            callback.onComplete(true, msg, jsonData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, msg, jsonData);
                    }
                }
            }
        }));
    }

    /**
     * Same main-thread compare, replace, cache and broadcast pattern as the favorite list, applied
     * to suggestedPros.
     */
    public void fetchCustomerSuggestedProListIfNeeded(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().getCustomerSuggestedProList(onMainThread(new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String msg, JSON jsonData) {
                if (success && jsonData != null) {
                    JSON list = jsonData.key("suggestedPros");
                    if (list != null) {
                        String currentDataToCheck = UtilityHelper.md5(JSON.create(customerProSuggestedList).toString()).toLowerCase();
                        String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                        if (!freshDiffData.equals(currentDataToCheck)) {
                            customerProSuggestedList = new ArrayList<>();
                            for (int i = 0; i < list.count(); i++) {
                                customerProSuggestedList.add(list.index(i));
                            }
                            saveData("suggestedPros", list);
                            postBroadcast(DataManagementBroadCastName.customerProSuggestedListChanged);
                        }
                        if (callback != null) {
                            callback.onComplete(true, msg, jsonData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, msg, jsonData);
                    }
                }
            }
        }));
    }

    /**
     * Runs a reply on the main thread. The pro lists it replaces are read there by the adapters
     * that show them, and a list that shrinks during a layout pass breaks that pass.
     */
    private static APIHelper.APIHelperInterface onMainThread(final APIHelper.APIHelperInterface reply) {
        return new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String msg, final JSON jsonData) {
                // Posting to a Handler on the main Looper always enqueues, so the reply runs in a
                // later message even when onComplete is already called on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onComplete(success, msg, jsonData);
                    }
                });
            }
        };
    }

    /**
     * Same compare, replace, cache and broadcast pattern, applied to the customer's service
     * requests. Unlike the favorite and suggested fetches, the reply is handled on whatever thread
     * APIHelper calls back on.
     */
    public void fetchCustomerRequestListIfNeeded(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().getCustomerServiceRequests(0, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String msg, JSON jsonData) {
                if (success && jsonData != null) {
                    // A reply without serviceRequests counts as failure: callback gets false and
                    // the list is left untouched.
                    JSON list = jsonData.key("serviceRequests");
                    if (list != null) {
                        String currentDataToCheck = UtilityHelper.md5(JSON.create(customerRequestList).toString()).toLowerCase();
                        String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                        if (!freshDiffData.equals(currentDataToCheck)) {
                            customerRequestList = new ArrayList<>();
                            for (int i = 0; i < list.count(); i++) {
                                customerRequestList.add(list.index(i));
                            }
                            saveData("customerRequestList", list);
                            postBroadcast(DataManagementBroadCastName.customerRequestListChanged);
                        }
                        if (callback != null) {
                            callback.onComplete(true, msg, jsonData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, msg, jsonData);
                    }
                }
            }
        });
    }

    /**
     * Delegates straight to APIHelper. Nothing here caches the result or broadcasts, and callback
     * may be null, as fetchSectionByName passes it.
     */
    public void fetchGeneralAppConfig(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().fetchGeneralAppConfigCheckoutUser(callback);
    }

    /**
     * Same compare, replace, cache and broadcast pattern, applied to the messages key. It runs on
     * APIHelper's callback thread.
     */
    public void fetchMessagesListIfNeeded(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().getMessages(0, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String msg, JSON jsonData) {
                if (success && jsonData != null) {
                    JSON list = jsonData.key("messages");
                    if (list != null) {
                        String currentDataToCheck = UtilityHelper.md5(JSON.create(messagesList).toString()).toLowerCase();
                        String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                        if (!freshDiffData.equals(currentDataToCheck)) {
                            messagesList = new ArrayList<>();
                            for (int i = 0; i < list.count(); i++) {
                                messagesList.add(list.index(i));
                            }
                            saveData("messagesList", list);
                            postBroadcast(DataManagementBroadCastName.messagesListChanged);
                        }
                        if (callback != null) {
                            callback.onComplete(true, msg, jsonData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, msg, jsonData);
                    }
                }
            }
        });
    }

    public List<JSON> getProPaymentList() {
        return proPaymentList;
    }

    public List<JSON> getCustomerPaymentList() {
        return customerPaymentList;
    }

    /**
     * Same pattern for pro payments, read from the payments key and cached under proPaymentList.
     */
    public void fetchProPaymentListIfNeeded(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().getProPayments(0, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String msg, JSON jsonData) {
                if (success && jsonData != null) {
                    JSON list = jsonData.key("payments");
                    if (list != null) {
                        String currentDataToCheck = UtilityHelper.md5(JSON.create(proPaymentList).toString()).toLowerCase();
                        String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                        if (!freshDiffData.equals(currentDataToCheck)) {
                            proPaymentList = new ArrayList<>();
                            for (int i = 0; i < list.count(); i++) {
                                proPaymentList.add(list.index(i));
                            }
                            saveData("proPaymentList", list);
                            // Pro and customer payments share paymentListChanged, so a listener
                            // cannot tell from the broadcast alone which list changed.
                            postBroadcast(DataManagementBroadCastName.paymentListChanged);
                        }
                        if (callback != null) {
                            callback.onComplete(true, msg, jsonData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, msg, jsonData);
                    }
                }
            }
        });
    }

    /**
     * Same pattern for customer payments, also read from the payments key but cached under
     * customerPaymentList.
     */
    public void fetchCustomerPaymentListIfNeeded(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().getCustomerPayments(0, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String msg, JSON jsonData) {
                if (success && jsonData != null) {
                    JSON list = jsonData.key("payments");
                    if (list != null) {
                        String currentDataToCheck = UtilityHelper.md5(JSON.create(customerPaymentList).toString()).toLowerCase();
                        String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                        if (!freshDiffData.equals(currentDataToCheck)) {
                            customerPaymentList = new ArrayList<>();
                            for (int i = 0; i < list.count(); i++) {
                                customerPaymentList.add(list.index(i));
                            }
                            saveData("customerPaymentList", list);
                            postBroadcast(DataManagementBroadCastName.paymentListChanged);
                        }
                        if (callback != null) {
                            callback.onComplete(true, msg, jsonData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, msg, jsonData);
                    }
                }
            }
        });
    }

    public List<JSON> getMessages() {
        return messagesList;
    }

    /**
     * Counts messages whose isRead is not true. For example, three messages flagged true, false,
     * false give 2.
     */
    public int getNumberOfUnreadMessages() {
        int result = 0;
        for (JSON json : messagesList) {
            if (!json.key("isRead").booleanValue()) result++;
        }
        return result;
    }

    /**
     * Each config getter returns an empty string, or an empty array, when no config is in memory
     * or in the cache, instead of null.
     */
    public String getRulesAndConditionsUrl() {
        return getAppGeneralConfig() != null ? getAppGeneralConfig().key("rulesAndConditionsUrl").stringValue() : "";
    }

    /**
     * Reads typeItems nested under supportRequest in the config; the fallback is an empty JSON
     * array.
     */
    public JSON getSupportRequestTypeItems() {
        return getAppGeneralConfig() != null ? getAppGeneralConfig().key("supportRequest").key("typeItems") : JSON.create(JSON.array());
    }

    public String getSupportRequestCallDescription() {
        return getAppGeneralConfig() != null ? getAppGeneralConfig().key("supportRequest").key("callDescription").stringValue() : "";
    }

    public String getSupportRequestCallUrl() {
        return getAppGeneralConfig() != null ? getAppGeneralConfig().key("supportRequest").key("callURL").stringValue() : "";
    }

    /**
     * Returns null rather than an empty string when no user info is stored or its accessToken is
     * empty. isUserLogin relies on that null.
     */
    public String getUserAccessToken() {
        if (getUserInfo() != null) {
            String token = getUserInfo().key("accessToken").stringValue();
            if (token.length() > 0) {
                return token;
            }
        }
        return null;
    }

    /**
     * Reads through getUserInfo, so the first call may load user info from the cache.
     */
    public int getUserBalance() {
        return getUserInfo().key("balance").intValue();
    }

    public String getUserName() {
        return getUserInfo().key("name").stringValue();
    }

    /**
     * Tries the cache only while the field is null. If nothing is stored, getData returns null and
     * the next call tries the cache again.
     */
    public JSON getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        } else {
            userInfo = getData("userInfo");
            return userInfo;
        }
    }

    /**
     * Same lazy load as getUserInfo, for the professionalProfile cache key.
     */
    public JSON getProfessionalProfile() {
        if (professionalProfile != null) {
            return professionalProfile;
        } else {
            professionalProfile = getData("professionalProfile");
            return professionalProfile;
        }
    }

    /**
     * The field is set before broadcasting because runOnUiThread may deliver immediately, and a
     * listener reading getUserInfo in onMessageReceive must see the new value. The cache write
     * follows.
     */
    public void saveUserInfo(JSON json) {
        userInfo = json;
        postBroadcast(DataManagementBroadCastName.userInfoChanged);
        saveData("userInfo", json);
    }

    /**
     * Same order as saveUserInfo: field, then broadcast, then cache write.
     */
    public void saveprofessionalProfile(JSON json) {
        professionalProfile = json;
        postBroadcast(DataManagementBroadCastName.professionalProfileChanged);
        saveData("professionalProfile", json);
    }

    /**
     * getAppGeneralConfig is called first to load generalConfig from the cache, and only then is
     * the field read directly. The result is empty when neither memory nor the cache has a config.
     */
    public String getCurrency() {
        return getAppGeneralConfig() == null ? "" : generalConfig.key("currencyDisplayName").stringValue();
    }

    public JSON getAppGeneralConfig() {
        if (generalConfig != null) {
            return generalConfig;
        } else {
            generalConfig = getData("generalConfig");
            return generalConfig;
        }
    }

    /**
     * Package-private; stores the config in memory and in the cache without broadcasting.
     */
    void saveGeneralConfig(JSON json) {
        generalConfig = json;
        saveData("generalConfig", json);
    }

    public String getCoverImageNameOrUrl() {
        return getAppGeneralConfig() != null ? getAppGeneralConfig().key("coverImage").stringValue() : "";
    }

    /**
     * Device and OneSignal tokens are kept in a separate userDeviceInfo store rather than
     * IxbetorData. A missing value reads as an empty string.
     */
    public String getDeviceToken() {
        String tokenMsg = UtilityHelper.sharedPreferencesGetValue(currentContext, "userMessageToken", "userDeviceInfo");
        if (tokenMsg == null) tokenMsg = "";
        return tokenMsg;
    }

    public void setDeviceToken(String token) {
        UtilityHelper.sharedPreferencesSetValue(currentContext, "userMessageToken", token, "userDeviceInfo");
    }

    public String getOneSignalPlayerId() {
        String tokenOs = UtilityHelper.sharedPreferencesGetValue(currentContext, "oneSignalPlayerId", "userDeviceInfo");
        if (tokenOs == null) tokenOs = "";
        return tokenOs;
    }

    public void setOneSignalPlayerId(String token) {
        UtilityHelper.sharedPreferencesSetValue(currentContext, "oneSignalPlayerId", token, "userDeviceInfo");
    }

    /**
     * The API URL sits in its own IxbetorDebug store. getAPIUrl returns whatever the preference
     * helper gives, without the empty-string fallback the token getters apply.
     */
    public void setAPIUrl(String url) {
        UtilityHelper.sharedPreferencesSetValue(currentContext, "apiURL", url, "IxbetorDebug");
    }

    public String getAPIUrl() {
        return UtilityHelper.sharedPreferencesGetValue(currentContext, "apiURL", "IxbetorDebug");
    }

    /**
     * Has a side effect: the first call for a permission name records yes and returns false, and
     * every later call for that name returns true. Calling it therefore marks the permission as
     * asked.
     */
    public boolean didWeAskForPermission(String perName) {
        String result = UtilityHelper.sharedPreferencesGetValue(currentContext, perName, "askedPermissions");
        if (result == null) {
            UtilityHelper.sharedPreferencesSetValue(currentContext, perName, "yes", "askedPermissions");
            return false;
        }
        return true;
    }

    /**
     * Writes the JSON's stringValue into the IxbetorData store. A null jsonData is stored as an
     * empty dictionary, and a null key writes nothing.
     */
    private void saveData(String key, JSON jsonData) {
        if (key != null) {
            JSON toSave = jsonData;
            if (toSave == null) {
                toSave = new JSON(JSON.dic());
            }
            UtilityHelper.sharedPreferencesSetValue(currentContext, key, toSave.stringValue(), "IxbetorData");
        }
    }

    /**
     * Parses the stored string back into JSON. A missing or empty entry gives null, which the
     * constructor and the lazy getters treat as nothing cached.
     */
    private JSON getData(String key) {
        String stored = UtilityHelper.sharedPreferencesGetValue(currentContext, key, "IxbetorData");
        if (stored != null && stored.length() != 0) {
            return new JSON(stored);
        }
        return null;
    }

    /**
     * Same showInHome filter as getInProgressCustomerRequestList, applied to the pro's requests.
     */
    public ArrayList<JSON> getInProgressProRequestList() {
        ArrayList<JSON> result = new ArrayList<>();
        for (JSON requestInfo : proRequestList) {
            if (requestInfo.key("showInHome").booleanValue()) result.add(requestInfo);
        }
        return result;
    }


    /**
     * While GuidedOrderTour is active, requests come from the tour instead of APIHelper. The list
     * is replaced unconditionally and nothing is cached. After UtilityHelper.delay(1.5), the
     * change is broadcast and callback gets success with an empty dictionary and a fixed message.
     * Otherwise the usual compare, replace, cache and broadcast path runs.
     */
    public void fetchProRequestListIfNeeded(final APIHelper.APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()) {
            JSON list = GuidedOrderTour.getInstance().getRequestList().key("serviceRequests");
            proRequestList = new ArrayList<>();
            for (int i = 0; i < list.count(); i++) {
                proRequestList.add(list.index(i));
            }
            UtilityHelper.delay(1.5, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    DataManagement.getInstance().postBroadcast(DataManagementBroadCastName.proRequestListChanged);
                    if (callback != null) {
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                    }
                }
            });
        } else {
            APIHelper.getInstance().getProServiceRequests(0, new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String msg, JSON jsonData) {
                    if (success && jsonData != null) {
                        JSON list = jsonData.key("serviceRequests");
                        if (list != null) {
                            String currentDataToCheck = UtilityHelper.md5(JSON.create(proRequestList).toString()).toLowerCase();
                            String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                            if (!freshDiffData.equals(currentDataToCheck)) {
                                proRequestList = new ArrayList<>();
                                for (int i = 0; i < list.count(); i++) {
                                    proRequestList.add(list.index(i));
                                }
                                saveData("proRequestList", list);
                                postBroadcast(DataManagementBroadCastName.proRequestListChanged);
                            }
                            if (callback != null) {
                                callback.onComplete(true, msg, jsonData);
                            }
                        } else {
                            if (callback != null) {
                                callback.onComplete(false, msg, jsonData);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same compare, replace, cache and broadcast pattern for past pro requests, read from
     * serviceRequests and cached under proRequestHistoryList.
     */
    public void fetchProRequestHistoryListIfNeeded(final APIHelper.APIHelperInterface callback) {
        APIHelper.getInstance().getProServiceRequestsHistory(0, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(boolean success, String msg, JSON jsonData) {
                if (success && jsonData != null) {
                    JSON list = jsonData.key("serviceRequests");
                    if (list != null) {
                        String currentDataToCheck = UtilityHelper.md5(JSON.create(proRequestHistoryList).toString()).toLowerCase();
                        String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                        if (!freshDiffData.equals(currentDataToCheck)) {
                            proRequestHistoryList = new ArrayList<>();
                            for (int i = 0; i < list.count(); i++) {
                                proRequestHistoryList.add(list.index(i));
                            }
                            saveData("proRequestHistoryList", list);
                            postBroadcast(DataManagementBroadCastName.proRequestHistoryListChanged);
                        }
                        if (callback != null) {
                            callback.onComplete(true, msg, jsonData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, msg, jsonData);
                    }
                }
            }
        });
    }

    /**
     * Both branches flag a full-screen request when any item is not expired, has a null proUser
     * and has shouldShowFullScreen true. The tour branch replaces the list without hashing or
     * caching.
     */
    public void fetchProEligibleRequestListIfNeeded(final APIHelper.APIHelperInterface callback) {
        if (GuidedOrderTour.isOnTour()) {
            JSON list = GuidedOrderTour.getInstance().getEligibleRequestList().key("serviceRequests");
            boolean proFullScreenRequestAvailable = false;
            proEligibleRequestList = new ArrayList<>();
            for (int i = 0; i < list.count(); i++) {
                JSON requestInfo = list.index(i);
                proEligibleRequestList.add(requestInfo);
                if (!requestInfo.key("isExpired").booleanValue() && requestInfo.key("proUser").isNull() && requestInfo.key("shouldShowFullScreen").booleanValue()) {
                    proFullScreenRequestAvailable = true;
                }
            }
            final boolean finalProFullScreenRequestAvailable = proFullScreenRequestAvailable;
            // The tour branch posts proFullScreenRequestAvailable before
            // proEligibleRequestListChanged; the network branch posts them in the opposite order.
            UtilityHelper.delay(1.5, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    if (finalProFullScreenRequestAvailable) {
                        DataManagement.getInstance().postBroadcast(DataManagementBroadCastName.proFullScreenRequestAvailable);
                    }
                    DataManagement.getInstance().postBroadcast(DataManagementBroadCastName.proEligibleRequestListChanged);
                    if (callback != null) {
                        callback.onComplete(true, "با موفقیت انجام شد", JSON.create(JSON.dic()));
                    }
                }
            });

        } else {
            APIHelper.getInstance().getProEligibleServiceRequests(0, new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(boolean success, String msg, JSON jsonData) {
                    if (success && jsonData != null) {
                        JSON list = jsonData.key("serviceRequests");
                        if (list != null) {
                            String currentDataToCheck = UtilityHelper.md5(JSON.create(proEligibleRequestList).toString()).toLowerCase();
                            String freshDiffData = UtilityHelper.md5(JSON.create(list).toString()).toLowerCase();
                            if (!freshDiffData.equals(currentDataToCheck)) {
                                boolean proFullScreenRequestAvailable = false;
                                proEligibleRequestList = new ArrayList<>();
                                for (int i = 0; i < list.count(); i++) {
                                    JSON requestInfo = list.index(i);
                                    proEligibleRequestList.add(requestInfo);
                                    if (!requestInfo.key("isExpired").booleanValue() && requestInfo.key("proUser").isNull() && requestInfo.key("shouldShowFullScreen").booleanValue()) {
                                        proFullScreenRequestAvailable = true;
                                    }
                                }
                                saveData("proEligibleRequestList", list);
                                postBroadcast(DataManagementBroadCastName.proEligibleRequestListChanged);
                                if (proFullScreenRequestAvailable) {
                                    postBroadcast(DataManagementBroadCastName.proFullScreenRequestAvailable);
                                }
                            } else {
                                // When the list is unchanged, the current list is re-scanned and
                                // proFullScreenRequestAvailable is posted at most once, without
                                // proEligibleRequestListChanged. The full-screen notice therefore
                                // repeats on every successful fetch while a qualifying request
                                // remains.
                                for (JSON requestInfo : DataManagement.getInstance().getProEligibleRequestList()) {
                                    if (!requestInfo.key("isExpired").booleanValue() && requestInfo.key("proUser").isNull() && requestInfo.key("shouldShowFullScreen").booleanValue()) {
                                        postBroadcast(DataManagementBroadCastName.proFullScreenRequestAvailable);
                                        break;
                                    }
                                }
                            }
                            if (callback != null) {
                                callback.onComplete(true, msg, jsonData);
                            }
                        } else {
                            if (callback != null) {
                                callback.onComplete(false, msg, jsonData);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onComplete(false, msg, jsonData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Routes a section name to its fetches with null callbacks. Names other than messages,
     * requests and config do nothing, and a null name throws on equals.
     */
    public void fetchSectionByName(String name) {
        if (name.equals("messages")) {
            DataManagement.getInstance().fetchMessagesListIfNeeded(null);
        }
        if (name.equals("requests")) {
            // The customer package fetches the customer's requests; any other package fetches both
            // the pro's own requests and the eligible ones.
            if (IxbetorApplication.PACKAGE_NAME.equals("com.ixbetor.customer")) {
                DataManagement.getInstance().fetchCustomerRequestListIfNeeded(null);
            } else {
                DataManagement.getInstance().fetchProRequestListIfNeeded(null);
                DataManagement.getInstance().fetchProEligibleRequestListIfNeeded(null);
            }
        }
        if (name.equals("config")) {
            DataManagement.getInstance().fetchGeneralAppConfig(null);
        }
    }

    /**
     * Callback that postBroadcast invokes on an Activity's UI thread.
     */
    public interface DataManagementListenerInterface {
        void onMessageReceive(DataManagementBroadCastName name);
    }

    /**
     * Each constant carries a dotted string returned by toString, while listeners receive the enum
     * constant itself.
     */
    public enum DataManagementBroadCastName {
        userInfoChanged("com.ixbetor.userInfoChanged"),
        customerRequestListChanged("com.ixbetor.customerRequestListChanged"),
        messagesListChanged("com.ixbetor.messagesListChanged"),
        proEligibleRequestListChanged("com.ixbetor.proEligibleRequestListChanged"),
        proRequestListChanged("com.ixbetor.proRequestListChanged"),
        paymentListChanged("com.ixbetor.paymentListChanged"),
        proRequestHistoryListChanged("com.ixbetor.proRequestHistoryListChanged"),
        customerProFavoriteListChanged("com.ixbetor.customerProFavoriteListChanged"),
        customerProSuggestedListChanged("com.ixbetor.customerProSuggestedListChanged"),
        userLogedOut("com.ixbetor.userLoggedOut"),
        generalConfigChanged("com.ixbetor.generalConfigChanged"),
        proFullScreenRequestAvailable("com.ixbetor.proFullScreenRequestAvailable"),
        professionalProfileChanged("com.espardpro.professionalProfileChanged");

        private String stringValue;

        DataManagementBroadCastName(String toString) {
            stringValue = toString;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }
}
