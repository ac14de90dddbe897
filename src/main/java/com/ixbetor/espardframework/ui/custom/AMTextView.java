/*
 * A TextView that takes its typeface from a fontStyle XML attribute. Each constructor reads the
 * attribute, defaults it to "regular" and applies it through setFontStyle. "bold" selects the bold
 * font and every other value selects the regular one.
 */
package com.ixbetor.espardframework.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.helpers.FontHelper;

/**
 * Ixbetor UI textView
 * Supports Fonts
 *
 */
public class AMTextView extends TextView {

   String mStyle = "";

   public AMTextView(Context context) {
      super(context);
      setup(context, null);
   }

   public AMTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setup(context, attrs);
   }

   public AMTextView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setup(context, attrs);
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public AMTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      setup(context, attrs);
   }

   private void setup(Context context, AttributeSet attrs) {
      // The one-argument constructor passes null attrs, which yields no value here and so falls
      // back to "regular".
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AMTextView, 0, 0);
      try {
         mStyle = a.getString(R.styleable.AMTextView_fontStyle);
         if (mStyle == null) mStyle = "regular";
      } finally {
         // The TypedArray is recycled in finally, so it is released even if reading the attribute
         // throws.
         a.recycle();
      }

      setFontStyle(mStyle);
   }

   public String text() {
      return getText().toString();
   }

   /**
    * Any exception while loading the font is swallowed and the current typeface stays. A null
    * style throws on equals inside the try, so it is caught and mStyle is left null.
    */
   public void setFontStyle(String style) {
      mStyle = style;
      try {
         Typeface tf = FontHelper.get(mStyle.equals("bold") ? FontHelper.YEKAN_MOBILE_BOLD : FontHelper.YEKAN_MOBILE_REGULAR, getContext());
         setTypeface(tf);
      } catch (Exception e) {
      }
   }
}
