package com.ixbetor.espardframework.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the app's typefaces from assets once and keeps them, since every text view asks for one.
 */
public class FontHelper {

    public static final String YEKAN_MOBILE_REGULAR = "fonts/YekanMobile-Regular.ttf";
    public static final String YEKAN_MOBILE_BOLD = "fonts/YekanMobile-Bold.ttf";

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * @param name asset path of the font, one of the constants above
     * @return the cached typeface, or Typeface.DEFAULT when the asset cannot be loaded
     */
    public static synchronized Typeface get(String name, Context context) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (RuntimeException e) {
                // createFromAsset throws for a missing asset; some callers do not catch.
                typeface = Typeface.DEFAULT;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }
}
