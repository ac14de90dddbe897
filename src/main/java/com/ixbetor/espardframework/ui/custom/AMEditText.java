package com.ixbetor.espardframework.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.ixbetor.espardframework.helpers.FontHelper;

/**
 * Ixbetor UI editText with the app font, an optional fixed prefix and an optional money format.
 * The prefix is part of the shown text (getText() includes it); text() leaves it out.
 */
public class AMEditText extends AppCompatEditText {

    /**
     * When true, digits are grouped by thousands (Persian digits, "," separators) while the user
     * types, and text() returns the plain ASCII digits.
     */
    public boolean formatAsMoney = false;

    private String mPrefix = "";
    private boolean mFormatting = false;

    public AMEditText(Context context) {
        super(context);
        setup();
    }

    public AMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        try {
            setTypeface(FontHelper.get(FontHelper.YEKAN_MOBILE_REGULAR, getContext()));
        } catch (Exception e) {
        }

        // Appended, so filters from the layout (maxLength) stay.
        InputFilter[] filters = getFilters();
        InputFilter[] all = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, all, 0, filters.length);
        all[filters.length] = prefixFilter;
        setFilters(all);

        addTextChangedListener(moneyWatcher);
    }

    /**
     * The text without the prefix; with formatAsMoney only its digits, as ASCII.
     */
    public String text() {
        String text = getText().toString();
        if (text.startsWith(mPrefix)) text = text.substring(mPrefix.length());
        if (!formatAsMoney) return text;
        return digitsOf(text, false);
    }

    /**
     * Puts the prefix in front of the current text at once. setText keeps a text that already
     * starts with it and prepends it to any other, so setText("") leaves just the prefix.
     */
    public void setPrefix(String prefix) {
        String rest = getText().toString();
        if (rest.startsWith(mPrefix)) rest = rest.substring(mPrefix.length());
        mPrefix = prefix == null ? "" : prefix;
        setText(rest);
        setSelection(length());
    }

    public String getPrefix() {
        return mPrefix;
    }

    /**
     * Keeps the cursor and selection after the prefix. Also called from the super constructor,
     * before mPrefix is set.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mPrefix == null || length() < mPrefix.length()) return;
        if (selStart < mPrefix.length() || selEnd < mPrefix.length()) {
            setSelection(Math.max(selStart, mPrefix.length()), Math.max(selEnd, mPrefix.length()));
        }
    }

    /**
     * Keeps the prefix: replacing the whole text (setText, select all) puts it back in front, and
     * edits that reach into it keep its characters.
     */
    private final InputFilter prefixFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (mPrefix == null || mPrefix.length() == 0) return null;
            CharSequence replacement = source.subSequence(start, end);
            if (dstart == 0 && dend == dest.length()) {
                return replacement.toString().startsWith(mPrefix) ? null : mPrefix + replacement;
            }
            if (dstart >= mPrefix.length()) return null;
            if (dend <= mPrefix.length()) return dest.subSequence(dstart, dend);
            return dest.subSequence(dstart, mPrefix.length()).toString() + replacement;
        }
    };

    private final TextWatcher moneyWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        public void afterTextChanged(Editable s) {
            if (!formatAsMoney || mFormatting) return;
            int from = s.toString().startsWith(mPrefix) ? mPrefix.length() : 0;
            String formatted = digitsOf(s.subSequence(from, s.length()).toString(), true);
            if (formatted.equals(s.subSequence(from, s.length()).toString())) return;
            mFormatting = true;
            s.replace(from, s.length(), formatted);
            mFormatting = false;
            setSelection(s.length());
        }
    };

    /**
     * The digits of text (any script) without leading zeros; grouped by thousands in Persian
     * digits, or plain ASCII.
     */
    private static String digitsOf(String text, boolean grouped) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int d = Character.digit(text.charAt(i), 10);
            if (d >= 0) digits.append((char) ('0' + d));
        }
        while (digits.length() > 1 && digits.charAt(0) == '0') digits.deleteCharAt(0);
        if (!grouped) return digits.toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) out.append(',');
            out.append((char) ('\u06F0' + (digits.charAt(i) - '0')));
        }
        return out.toString();
    }
}
