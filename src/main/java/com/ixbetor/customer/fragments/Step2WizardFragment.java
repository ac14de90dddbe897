/*
 * Shows step two, a vertical RecyclerView of belongings backed by BelongingDataAdapter over the
 * shared wizard adapter, plus a price-and-hour preview. The section title and preview labels come
 * from the "belonging" section of addRequestWizardConfig. A config change reloads the list and
 * title, and a price change refreshes the preview.
 */
package com.ixbetor.customer.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.customer.adapters.BelongingDataAdapter;
import com.ixbetor.customer.views.PriceAndHourPreview;
import com.ixbetor.espardframework.ui.custom.AMTextView;

public class Step2WizardFragment extends SingleWizardFragment
{
    RecyclerView belongingRecyclerView;
    BelongingDataAdapter belongingDataAdapter;
    PriceAndHourPreview priceAndHourPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Assigns baseView, which setupViews needs before it can look up views.
        super.onCreateView(inflater, container, savedInstanceState);

        setupViews();
        return baseView;
    }

    private void setupViews()
    {
        belongingRecyclerView = (RecyclerView)baseView.findViewById(R.id.belonging_recycler_view);
        priceAndHourPreview = (PriceAndHourPreview)baseView.findViewById(R.id.price_hour_preview_step2);

        // Without a config the title keeps whatever text the layout gives it.
        if(getWizardDataAdapter().addRequestWizardConfig != null)
            ((AMTextView)baseView.findViewById(R.id.belonging_title_text)).setText(getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("title").stringValue());

        belongingDataAdapter = new BelongingDataAdapter(getWizardDataAdapter() , getActivity());
        belongingRecyclerView.setHasFixedSize(true);
        belongingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        belongingRecyclerView.setAdapter(belongingDataAdapter);
        belongingRecyclerView.setNestedScrollingEnabled(false);

        reloadPriceAndHourPreview();
    }

    @Override
    public void onWizardConfigChanged()
    {
        // Unlike setupViews, this does not check addRequestWizardConfig for null, and it needs
        // onCreateView to have created belongingDataAdapter first.
        belongingDataAdapter.reload();
        ((AMTextView)baseView.findViewById(R.id.belonging_title_text)).setText(getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("title").stringValue());
    }

    @Override
    public void onPriceChanged()
    {
        reloadPriceAndHourPreview();
    }

    /**
     * Without a config the preview is left as it was. A show flag that is false passes -1 in place
     * of its value. The time is customHour when setCustomHour is true, else suggestHour. For
     * example, with both flags true, totalPrice 120, setCustomHour false and suggestHour 3, the
     * call is setInfo(120, costLabel, 3, timeLabel).
     */
    private void reloadPriceAndHourPreview()
    {
        if(getWizardDataAdapter().addRequestWizardConfig != null)
            priceAndHourPreview.setInfo(getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("showPredicatedCost").booleanValue() ? getWizardDataAdapter().wizardData.key("totalPrice").intValue() : -1,
                    getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("predicatedCostLabel").stringValue(),
                    getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("showPredicatedTime").booleanValue() ? (getWizardDataAdapter().wizardData.key("setCustomHour").booleanValue() ? getWizardDataAdapter().wizardData.key("customHour").intValue() : getWizardDataAdapter().wizardData.key("suggestHour").intValue()) : -1,
                    getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("predicatedTimeLabel").stringValue());
    }
}
