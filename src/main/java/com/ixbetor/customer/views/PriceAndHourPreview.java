/*
 * A rounded light-grey box that shows a price and an hour count side by side, each followed by its
 * title, in one horizontal row centred in the view. Every constructor ends in setup, which builds
 * the row and its four text views once. Callers then fill the row through setInfo, where a
 * negative number means that value is absent. A negative price also drops the fixed spacing
 * between the items.
 */
package com.ixbetor.customer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;

public class PriceAndHourPreview extends RelativeLayout
{

    AMTextView priceTextView;
    AMTextView hourTextView;
    AMTextView priceTitleTextView;
    AMTextView hourTitleTextView;
    /**
     * Centred horizontal row that holds the four text views; it is public, so outside code can
     * reach it directly.
     */
    public LinearLayout linearLayout;

    public PriceAndHourPreview(final Context context)
    {
        super(context);
        setup();
    }

    public PriceAndHourPreview(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public PriceAndHourPreview(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PriceAndHourPreview(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /**
     * Builds the fixed view tree once per instance; it runs from every constructor, so the
     * text-view fields are never null after construction.
     */
    private void setup()
    {
        //Background set
        this.setBackgroundDrawable(this.getBackgroundForView());

        linearLayout = new LinearLayout(getContext());
        // Wrap-content plus CENTER_IN_PARENT keeps the row centred both ways, however wide its
        // texts become.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        linearLayout.setLayoutParams(lp);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(linearLayout);

        priceTextView = new AMTextView(this.getContext());
        priceTitleTextView = new AMTextView(this.getContext());
        hourTextView = new AMTextView(this.getContext());
        hourTitleTextView = new AMTextView(this.getContext());

        priceTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        priceTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hourTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hourTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The two values are bold and one size larger (13 against 12) than their titles, so the
        // numbers stand out.
        hourTextView.setFontStyle("bold");
        priceTextView.setFontStyle("bold");

        hourTextView.setTextSize(13);
        priceTextView.setTextSize(13);
        hourTitleTextView.setTextSize(12);
        priceTitleTextView.setTextSize(12);

        // A horizontal LinearLayout places children in the order they are added, so the row reads
        // price value, price title, hour value, hour title.
        linearLayout.addView(priceTextView);
        linearLayout.addView(priceTitleTextView);
        linearLayout.addView(hourTextView);
        linearLayout.addView(hourTitleTextView);

        // Default spacing: 2dp between each value and its title and a 20dp gap before the hour
        // group; setInfo applies the same numbers again for a non-negative price.
        AnimationHelper.setValueForProperty(priceTitleTextView, "marginLeft", UtilityHelper.dpToPx(2));
        AnimationHelper.setValueForProperty(hourTextView, "marginLeft", UtilityHelper.dpToPx(20));
        AnimationHelper.setValueForProperty(hourTitleTextView, "marginLeft", UtilityHelper.dpToPx(2));
    }

    private Drawable getBackgroundForView()
    {
        int color = Color.parseColor("#E4E5E6");
        // Light grey fill with custom corner radii, two of the four given as 0 and two as 6.
        return UtilityHelper.getBackgroundDrawableWithCustomRadius(color, 0, 0, 6, 6);
    }

    /**
     * Fills the row; a negative price or hour skips that value's texts, so whatever they held
     * before stays (empty on a fresh view).
     */
    public void setInfo(final int price, final String priceTitle, final int hour, final String hourTitle)
    {
        // Zero counts as a real price, so price 0 is formatted and shown rather than skipped.
        if(price >= 0)
        {
            priceTextView.setText(UtilityHelper.inMoneyFormat(price));
            priceTitleTextView.setText(priceTitle);
            AnimationHelper.setValueForProperty(priceTitleTextView, "marginLeft", UtilityHelper.dpToPx(2));
            AnimationHelper.setValueForProperty(hourTextView, "marginLeft", UtilityHelper.dpToPx(20));
            AnimationHelper.setValueForProperty(hourTitleTextView, "marginLeft", UtilityHelper.dpToPx(2));
        }
        else
        {
            // With no price, the margins are zeroed so the leading hour item is not pushed right
            // by the 20dp gap; the price texts are not cleared.
            AnimationHelper.setValueForProperty(priceTitleTextView, "marginLeft", 0f);
            AnimationHelper.setValueForProperty(hourTextView, "marginLeft", 0f);
            AnimationHelper.setValueForProperty(hourTitleTextView, "marginLeft", 0f);
        }
        if(hour >= 0)
        {
            // The hour is rendered with UtilityHelper.persianNumber, then a fixed Persian label is
            // added after a space.
            hourTextView.setText(UtilityHelper.persianNumber(hour) + " ساعت");
            hourTitleTextView.setText(hourTitle);
        }
    }
}
