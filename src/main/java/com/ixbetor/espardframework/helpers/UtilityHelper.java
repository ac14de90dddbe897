package com.ixbetor.espardframework.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.test.espresso.idling.CountingIdlingResource;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixbetor.espardframework.testing.TimingMaster;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import eu.amirs.JSON;

/**
 * Small static helpers shared by the framework and the app.
 */
public class UtilityHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public interface DelayCallback {
        void afterDelay();
    }

    /**
     * Runs callback on the main thread after the given time, also when called from another thread.
     * A delay of 0 still runs later, never inside this call.
     */
    public static void delay(double seconds, final DelayCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.afterDelay();
            }
        }, (long) (seconds * 1000));
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Enables or disables view and, for a ViewGroup, every view below it.
     */
    public static void enableDisableViewGroup(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                enableDisableViewGroup(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Western digits to Persian ones; other characters, Persian digits included, stay as they are,
     * so applying it twice changes nothing.
     */
    public static String persianNumber(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                chars[i] = (char) ('\u06F0' + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }

    public static String persianNumber(int number) {
        return persianNumber(String.valueOf(number));
    }

    /**
     * Persian and Arabic-Indic digits to Western ones, e.g. before Integer.parseInt.
     */
    public static String engNumber(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '\u06F0' && chars[i] <= '\u06F9') {
                chars[i] = (char) ('0' + (chars[i] - '\u06F0'));
            } else if (chars[i] >= '\u0660' && chars[i] <= '\u0669') {
                chars[i] = (char) ('0' + (chars[i] - '\u0660'));
            }
        }
        return new String(chars);
    }

    /**
     * Amount with thousands separators in Persian digits, followed by the currency name.
     */
    public static String inMoneyFormat(long amount) {
        return inMoneyFormat(amount, true);
    }

    public static String inMoneyFormat(long amount, boolean withCurrency) {
        String digits = String.valueOf(Math.abs(amount));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) sb.append(',');
            sb.append(digits.charAt(i));
        }
        String result = persianNumber((amount < 0 ? "-" : "") + sb);
        if (withCurrency) {
            // without a general config yet the currency name is empty
            String currency = DataManagement.getInstance().getCurrency();
            if (currency.length() > 0) result += " " + currency;
        }
        return result;
    }

    /**
     * @return MD5 of the UTF-8 bytes of s as 32 lowercase hex digits
     */
    public static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens url (http, tel, or the app's own schemes) with whatever app handles it.
     */
    public static void openUrl(Context context, String url) {
        if (url == null || url.length() == 0) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing on the device handles this url
        }
    }

    /**
     * A solid background with its own radius, in dp, for each corner.
     */
    public static Drawable getBackgroundDrawableWithCustomRadius(int color, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        float tl = dpToPx(topLeft);
        float tr = dpToPx(topRight);
        float bl = dpToPx(bottomLeft);
        float br = dpToPx(bottomRight);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable goes round clockwise: top-left, top-right, bottom-right, bottom-left.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return drawable;
    }

    /**
     * @return the stored string, or null when there is none
     */
    public static String sharedPreferencesGetValue(Context context, String key, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void sharedPreferencesSetValue(Context context, String key, String value, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Touching anything in the tree below view except a text field hides the keyboard. The touch
     * is not consumed, so scrolling and swiping still work.
     */
    public static void setupUIForHideSoftwareKeyboard(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUIForHideSoftwareKeyboard(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * @return whether Google Play services is installed and enabled
     */
    public static boolean checkPlayServices(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return info.applicationInfo == null || info.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void checkPlayServicesAndAskToUpdate(Activity activity) {
        checkPlayServicesAndAskToUpdate(activity, null);
    }

    /**
     * Without Play services, asks the user to install or update it and opens its store page on
     * yes. onFinish, when given, gets the dialog's result once the prompt is closed; with Play
     * services present nothing is shown and onFinish is not called.
     */
    public static void checkPlayServicesAndAskToUpdate(final Activity activity, final PickerDialogController.PickerDialogResult onFinish) {
        if (checkPlayServices(activity) || activity.isFinishing()) return;
        PickerDialogController.showYesNoDialog("برای کار با نقشه، سرویس‌های گوگل پلی باید نصب یا به‌روز شود. اکنون نصب یا به‌روزرسانی می‌کنید؟", activity, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                if (data.key("ok").booleanValue()) {
                    openUrl(activity, "https://play.google.com/store/apps/details?id=" + PLAY_SERVICES_PACKAGE);
                }
                if (onFinish != null) {
                    onFinish.onFinish(data);
                }
            }
        });
    }

    /**
     * @return true when child is at least partly inside the visible area of scrollView, and for a
     * missing child
     */
    public static boolean isViewVisible(View child, View scrollView) {
        if (child == null) return true;
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        return child.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            is.close();
        }
    }

    /**
     * @return the asset's text, or "" when it cannot be read
     */
    public static String getStringFromAsset(String fileName, Context context) {
        try {
            return convertStreamToString(context.getAssets().open(fileName));
        } catch (IOException e) {
            return "";
        }
    }

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static void shareText(String text, String subject, String chooserTitle, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void copyStringToClipboard(String label, String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * An Iranian mobile number: 9 and nine more digits, with an optional 0, 98, 0098 or +98 in
     * front. Persian digits are accepted.
     */
    public static boolean mobileValidation(String mobile) {
        if (mobile == null) return false;
        return engNumber(mobile).trim().matches("(\\+98|0098|98|0)?9\\d{9}");
    }

    /**
     * Marks the app busy for Espresso until notifyIdle. Repeated calls count once, because one
     * notifyIdle ends the busy spell.
     */
    public static void notifyBusy() {
        CountingIdlingResource idlingResource = TimingMaster.getInstance();
        if (idlingResource.isIdleNow()) {
            idlingResource.increment();
        }
    }

    /**
     * Ends a busy spell; without one it does nothing, since the counter must not go below 0.
     */
    public static void notifyIdle() {
        CountingIdlingResource idlingResource = TimingMaster.getInstance();
        if (!idlingResource.isIdleNow()) {
            idlingResource.decrement();
        }
    }

    public static long getTimeInSecond() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionInt(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
