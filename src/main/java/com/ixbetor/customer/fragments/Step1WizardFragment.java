/*
 * Shows step one's service-type choice. A segment control lists the services from the adapter's
 * availableServices JSON. When the user picks one, its name is stored in wizardData under
 * "serviceType" and its icon, description and extra description are shown. onCreateView inflates
 * through super, then setupViews binds the views and loadViewFromWizardData restores the earlier
 * selection. The fragment registers itself as the segment listener, so onCurrentItemChanged is the
 * only path by which the user's choice reaches the shared wizard data.
 */
package com.ixbetor.customer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.SegmentController;

import eu.amirs.JSON;

public class Step1WizardFragment extends SingleWizardFragment implements SegmentController.SegmentControllerInterface
{
    SegmentController serviceTypeSegmentController;
    AMSmartImageView serviceTypeImage;
    AMTextView serviceTypeDescription;
    AMTextView serviceDescription;
    AMTextView serviceCategoryDescription;
    PickerDialogController regionPickerDialogController;
    /**
     * Holds a reference to this same fragment, assigned in setupViews.
     */
    Step1WizardFragment step1WizardFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before setupViews, because it assigns baseView, which every findViewById below
        // reads.
        super.onCreateView(inflater, container, savedInstanceState);

        setupViews();
        return baseView;
    }

    private void setupViews()
    {
        step1WizardFragment = this;
        serviceTypeSegmentController = (SegmentController)baseView.findViewById(R.id.service_type_segment);
        // Registering this fragment routes the control's index changes to onCurrentItemChanged.
        serviceTypeSegmentController.segmentControllerInterface = this;
        serviceTypeImage = (AMSmartImageView)baseView.findViewById(R.id.service_type_image);
        serviceTypeDescription = (AMTextView)baseView.findViewById(R.id.service_type_description);
        serviceDescription = (AMTextView)baseView.findViewById(R.id.service_description);
        serviceCategoryDescription = (AMTextView)baseView.findViewById(R.id.service_category_description);

        loadViewFromWizardData();
    }

    @Override
    public void onCurrentItemChanged(SegmentController segmentController, int itemIndex)
    {
        // Reacts only to its own service-type control.
        if(segmentController == serviceTypeSegmentController)
        {
            // itemIndex indexes the same "services" array whose displayName labels
            // loadViewFromWizardData fed to the control, so control item i is service i.
            JSON selectedServiceType = getWizardDataAdapter().availableServices.key("services").index(itemIndex);
            String selectedServiceTypeIdentifier = selectedServiceType.key("name").stringValue();
            getWizardDataAdapter().wizardData.addEditWithKey("serviceType" , selectedServiceTypeIdentifier);
            serviceTypeImage.setImageUrl(selectedServiceType.key("iconUrl").stringValue());
            serviceTypeDescription.setText(selectedServiceType.key("description").stringValue());
            serviceDescription.setText(selectedServiceType.key("extraDescription").stringValue());

            // The divider is shown only for a non-empty extra description; an empty string, for
            // example, hides it with GONE.
            int dividerVisibility = selectedServiceType.key("extraDescription").stringValue().length() > 0 ? View.VISIBLE : View.GONE;
            baseView.findViewById(R.id.divider).setVisibility(dividerVisibility);

        }
    }

    private void loadViewFromWizardData()
    {
        // A missing adapter or generalConfig ends the activity. A missing availableServices only
        // returns, leaving the segment control without items.
        if(getWizardDataAdapter() == null)
        {
            getActivity().finish();
            return;
        }

        if(getWizardDataAdapter().generalConfig == null)
        {
            getActivity().finish();
            return;
        }

        if(getWizardDataAdapter().availableServices == null)
            return;

        String defaultServiceIdentifier = getWizardDataAdapter().availableServices.key("defaultServiceIdentifier").stringValue();
        JSON services = getWizardDataAdapter().availableServices.key("services");
        String selectedServiceType = getWizardDataAdapter().wizardData.key("serviceType").stringValue();
        // A choice already saved in wizardData wins over the default. For example, a saved "" with
        // default "b" and identifiers [a, b, c] selects index 1. A saved choice is a service name,
        // as onCurrentItemChanged stores it, so it is matched by name.
        String finalServiceIdentifier = selectedServiceType.length() > 0 ?  selectedServiceType : defaultServiceIdentifier;

        // Falls back to the first service when no identifier matches. The loop does not break, so
        // with duplicate identifiers the last match wins.
        int selectedIndex = 0;
        String[] serviceTypeArray = new String[services.count()];
        for(int i = 0 ; i < services.count() ; i++)
        {
            String serviceIdentifier = services.index(i).key(selectedServiceType.length() > 0 ? "name" : "identifier").stringValue();

            if(finalServiceIdentifier.equals(serviceIdentifier))
                selectedIndex = i;

            // Labels come from displayName, while matching above uses name or identifier.
            serviceTypeArray[i] = services.index(i).key("displayName").stringValue();
        }

        // Only the description is filled here; the image and extra description are set by
        // onCurrentItemChanged.
        serviceTypeSegmentController.initWithItems(serviceTypeArray);
        serviceTypeSegmentController.setCurrentIndex(selectedIndex);
        serviceTypeDescription.setText(services.index(selectedIndex).key("description").stringValue());

        // The category heading comes from the top-level "title" of availableServices, not from the
        // selected service.
        serviceCategoryDescription.setText(getWizardDataAdapter().availableServices.key("title").stringValue());
    }
}
