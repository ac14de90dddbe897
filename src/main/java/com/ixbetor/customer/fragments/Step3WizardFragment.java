/*
 * Shows step three, a grid of extra services backed by ExtraServicesDataAdapter using the
 * extra_service_item layout, plus a price-and-hour preview. It mirrors step two but reads the
 * "services" section of addRequestWizardConfig for the title, labels and show flags. A config
 * change reloads the grid and title, and a price change refreshes the preview.
 */
package com.ixbetor.customer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixbetor.customer.R;
import com.ixbetor.customer.adapters.ExtraServicesDataAdapter;
import com.ixbetor.customer.views.PriceAndHourPreview;
import com.ixbetor.espardframework.ui.custom.AMTextView;

public class Step3WizardFragment extends SingleWizardFragment
{
    GridView extraServiceGridView;
    ExtraServicesDataAdapter extraServicesDataAdapter;
    PriceAndHourPreview priceAndHourPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Assigns baseView before setupViews looks up the grid and preview.
        super.onCreateView(inflater, container, savedInstanceState);

        setupViews();
        return baseView;
    }

    private void setupViews()
    {
        extraServiceGridView = (GridView)baseView.findViewById(R.id.extra_services_grid_view);
        priceAndHourPreview = (PriceAndHourPreview)baseView.findViewById(R.id.price_hour_preview);


        // Can run before the grid adapter exists, because it reads only wizardData and the config.
        reloadPriceAndHourPreview();

        if(getWizardDataAdapter().addRequestWizardConfig != null)
            ((AMTextView)baseView.findViewById(R.id.services_title_text)).setText(getWizardDataAdapter().addRequestWizardConfig.key("services").key("title").stringValue());

        // A new adapter is built on each view creation, so onWizardConfigChanged reloads the one
        // bound to the current grid.
        extraServicesDataAdapter = new ExtraServicesDataAdapter(getContext() , R.layout.extra_service_item , getWizardDataAdapter());
        extraServiceGridView.setAdapter(extraServicesDataAdapter);
    }

    @Override
    public void onWizardConfigChanged()
    {
        // Expects onCreateView to have run and addRequestWizardConfig to be non-null, since
        // neither is checked here.
        extraServicesDataAdapter.reload();
        ((AMTextView)baseView.findViewById(R.id.services_title_text)).setText(getWizardDataAdapter().addRequestWizardConfig.key("services").key("title").stringValue());
    }

    @Override
    public void onPriceChanged()
    {
        reloadPriceAndHourPreview();
    }

    /**
     * Same rule as step two's preview, over the "services" section. For example,
     * showPredicatedCost false with showPredicatedTime true, setCustomHour true and customHour 5
     * gives setInfo(-1, costLabel, 5, timeLabel).
     */
    private void reloadPriceAndHourPreview()
    {
        if(getWizardDataAdapter().addRequestWizardConfig != null)
            priceAndHourPreview.setInfo(getWizardDataAdapter().addRequestWizardConfig.key("services").key("showPredicatedCost").booleanValue() ? getWizardDataAdapter().wizardData.key("totalPrice").intValue() : -1,
                    getWizardDataAdapter().addRequestWizardConfig.key("services").key("predicatedCostLabel").stringValue(),
                    getWizardDataAdapter().addRequestWizardConfig.key("services").key("showPredicatedTime").booleanValue() ? (getWizardDataAdapter().wizardData.key("setCustomHour").booleanValue() ? getWizardDataAdapter().wizardData.key("customHour").intValue() : getWizardDataAdapter().wizardData.key("suggestHour").intValue()) : -1,
                    getWizardDataAdapter().addRequestWizardConfig.key("services").key("predicatedTimeLabel").stringValue());
    }
}
