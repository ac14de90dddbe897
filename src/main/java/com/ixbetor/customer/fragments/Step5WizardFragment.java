/*
 * Drives the address step of a request wizard: an address input prefixed with the selected
 * region's display name, a description input, and a swipeable list of the user's saved places
 * whose full address starts with that prefix. Both inputs copy every text change into the shared
 * wizard data under "address" and "requestDescription". Selecting a saved place fills the address
 * input and stores its id as "placeId", while deselecting or deleting resets "placeId" to "0".
 * Deleting asks for confirmation, removes the place from locally stored user info, rebuilds the
 * list, then asks the server to delete it.
 */
package com.ixbetor.customer.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.customer.adapters.AddressListAdapter;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import eu.amirs.JSON;

/**
 * Receives row selection and deletion callbacks from the address list adapter; setupViews must
 * have run before either arrives, since both use the address input and uniquePlaces.
 */
public class Step5WizardFragment extends SingleWizardFragment implements AddressListAdapter.AddressListInterface {


    RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    RecyclerView mRecyclerView;
    /**
     * mAdapter keeps the plain address adapter, while mWrappedAdapter is the swipe-manager wrapper
     * that the RecyclerView actually uses.
     */
    RecyclerView.Adapter mAdapter;
    RecyclerView.Adapter mWrappedAdapter;
    LinearLayoutManager mLayoutManager;
    AMEditText addressEditText;
    AMEditText descriptionEditText;
    private AMTextView addressTitle;
    AddressListAdapter addressListAdapter;
    /**
     * Rows shown in the list, rebuilt by reloadAddressList; each entry holds id, name and checked,
     * and the adapter's index argument is read as a position in this array.
     */
    JSON uniquePlaces;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setupViews reads baseView, so it runs only after the superclass call.
        super.onCreateView(inflater, container, savedInstanceState);

        setupViews();

        return baseView;
    }

    private void setupViews() {

        addressTitle               = (AMTextView) baseView.findViewById(R.id.address_title );
        addressTitle               .setText( getWizardDataAdapter().addRequestWizardConfig.key("address").key("title").stringValue() );
        addressListAdapter         = new AddressListAdapter();
        addressListAdapter         .setAddressListInterface(this);
        mRecyclerView               = ( RecyclerView ) baseView.findViewById(R.id.addresses_recyclerview );
        mLayoutManager              = new LinearLayoutManager(getActivity());
        mRecyclerViewTouchActionGuardManager       = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager       .setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager       .setEnabled(true);
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        mAdapter                    = addressListAdapter;
        // The RecyclerView gets the wrapper rather than the plain adapter so the swipe manager can
        // handle swipe gestures on its rows.
        mWrappedAdapter             = mRecyclerViewSwipeManager.createWrappedAdapter(addressListAdapter);
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        // Turns off change animations, so rebinding rows when a check toggles does not cross-fade
        // them.
        animator.setSupportsChangeAnimations(false);

        mRecyclerView               .setLayoutManager(mLayoutManager);
        mRecyclerView               .setAdapter(mWrappedAdapter);
        mRecyclerView               .setItemAnimator(animator);
        // Disables nested scrolling so the list does not take part in scrolling with an enclosing
        // scrolling parent.
        mRecyclerView               .setNestedScrollingEnabled(false);
        mRecyclerViewTouchActionGuardManager     .attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager                .attachRecyclerView(mRecyclerView);
        addressEditText            = (AMEditText) baseView.findViewById(R.id.address_input );
        descriptionEditText        = (AMEditText) baseView.findViewById(R.id.request_description_input );
        // Saved values are read before the text watchers are attached and before any text is set.
        String currentAddress                       = getWizardDataAdapter().wizardData.key("address").stringValue();
        String currentRequestDescription            = getWizardDataAdapter().wizardData.key("requestDescription").stringValue();
        UtilityHelper.setupUIForHideSoftwareKeyboard( baseView               , getWizardDataAdapter().activity );

        // Watchers are attached before the restoring setText calls below, so restoring text also
        // fires them and writes the same value back into the wizard data.
        descriptionEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getWizardDataAdapter().wizardData.addEditWithKey("requestDescription", s.toString() );
            }
        });

        addressEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getWizardDataAdapter().wizardData.addEditWithKey("address", s.toString() );
            }
        });

        // The prefix must be set before reloadAddressList runs, because places are filtered by
        // comparing against getPrefix; a region named "X" gives the prefix "X، ".
        addressEditText      .setPrefix(getWizardDataAdapter().wizardData.key("selectedRegionDisplayName").stringValue() + "، ");

        // A saved address is restored only when longer than three characters, so a value such as
        // "abc" is left out.
        if ( currentAddress.length() > 3 )
            addressEditText.setText( currentAddress );

        if ( currentRequestDescription.length() > 0 )
            descriptionEditText.setText( currentRequestDescription );

        String addressDescriptionPlaceHolder = getWizardDataAdapter().addRequestWizardConfig.key("requestDescription").key("placeHolder").stringValue();

        // The layout's own hint is replaced only when the config supplies a non-empty placeholder.
        if ( addressDescriptionPlaceHolder.length() > 0 ) {

            TextInputLayout addressInputLayout = (TextInputLayout) baseView.findViewById(R.id.description_input_layout);

            addressInputLayout.setHint(addressDescriptionPlaceHolder);
        }

        // Load previous address from places
        reloadAddressList();
    }

    public void reloadAddressList()  {

        // A fresh array on every call keeps rows from a previous load from piling up.
        uniquePlaces          = new JSON(JSON.array());
        String currentPlaceId = getWizardDataAdapter().wizardData.key("placeId").stringValue();

        // Only places within the selected region (matching the address prefix) are listed
        int placesCount       = 0;

        JSON places           = DataManagement.getInstance().getUserInfo().key("places");

        for (int i = 0; i < places.count(); i++)  {

            JSON placeInfo = places.index(i);

            // Only places whose full address starts with the current region prefix are listed.
            if (placeInfo.key("fullAddress").stringValue().startsWith(addressEditText.getPrefix()))  {

                placesCount++;

                // A place is marked checked when its id equals the stored placeId, so an earlier
                // selection survives a reload.
                uniquePlaces.add(JSON.dic("id", placeInfo.key("id").stringValue(), "name", placeInfo.key("fullAddress").stringValue(), "checked", placeInfo.key("id").stringValue().equals(currentPlaceId)));
            }
        }

        // With no matching places the divider, label and list are hidden, and the adapter is not
        // refreshed.
        if ( placesCount == 0 )  {

            baseView.findViewById(R.id.divider_line)               .setVisibility(View.INVISIBLE);
            baseView.findViewById(R.id.label_previous_addresses)   .setVisibility(View.INVISIBLE);
            mRecyclerView                                          .setVisibility(View.INVISIBLE);
        } else  {

            baseView.findViewById(R.id.divider_line)               .setVisibility(View.VISIBLE);
            addressListAdapter                                     .refresh(uniquePlaces);
            baseView.findViewById(R.id.label_previous_addresses)   .setVisibility(View.VISIBLE);
            mRecyclerView                                          .setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddressSelected(final String id, int index) {

        int checkedCount = 0;

        for ( int i=0; i < uniquePlaces.count(); i++ ) {

            JSON place   = uniquePlaces.index(i);
            // Only the tapped row toggles and every other row becomes unchecked; with rows [A
            // checked, B], tapping index 0 leaves both unchecked, while tapping index 1 checks
            // only B.
            boolean checked = ( index == i ) ? ( !place.key("checked").booleanValue() ) : ( false );

            place        . addEditWithKey("checked", checked);
            // The edited row is written back at its position in uniquePlaces.
            uniquePlaces . addWithIndex(place, i);

            if ( checked ) {

                addressEditText.setText( place.key("name").stringValue() );
                getWizardDataAdapter().wizardData.addEditWithKey("placeId", id );
                checkedCount++;
            }
        }

        // Nothing checked means the user deselected the current place, so the address input is
        // cleared and placeId is reset to "0".
        if ( checkedCount == 0 ) {

            addressEditText.setText(  "" );
            getWizardDataAdapter().wizardData.addEditWithKey("placeId", "0" );
        }

        // All rows are redrawn because rows other than the tapped one may have lost their check.
        addressListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddressDeleted(final String id, int index) {

        PickerDialogController.showYesNoDialog( "برای حذف این آدرس اطمینان دارید؟", getWizardDataAdapter().activity, new PickerDialogController.PickerDialogResult() {

            @Override
            public void onFinish(JSON data) {

                boolean response = data.key("ok").booleanValue();

                // Declining the confirmation leaves everything unchanged.
                if ( !response )   return;

                JSON places      = DataManagement.getInstance().getUserInfo().key("places");

                for ( int i=0; i< places.count(); i++ ) {

                    // Matches stored places by id against the id the adapter passed in.
                    if( places.index(i).key("id").stringValue().equals(id)) {

                        // The place is removed from the stored list and the user info is saved
                        // before the view and wizard data are reset and the list is rebuilt
                        // without it.
                        places.removeWithIndex(i);
                        JSON userInfo = DataManagement.getInstance().getUserInfo();
                        userInfo.addEditWithKey("places", places);
                        DataManagement.getInstance().saveUserInfo(userInfo);
                        addressEditText.setText("");
                        getWizardDataAdapter().wizardData.addEditWithKey("placeId", "0" );
                        reloadAddressList();
                        // Server deletion is requested after the local removal, with no callback,
                        // so nothing here reacts to the server's reply.
                        APIHelper.getInstance().deletePlace(id, null);
                        // Stops after the first match; continuing the loop would read indices that
                        // shifted when the entry was removed.
                        break;
                    }
                }
            }
        });
    }
}
