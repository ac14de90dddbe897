/*
 * Builds a support request from a two-level choice, a request type and a group within that type,
 * plus a free-text description, and sends it through APIHelper.supportRequest. The choices come
 * from DataManagement's support request type items, a JSON array whose entries carry identifier,
 * displayName and a subItems array of the same shape. The "q" extra can preselect both levels by
 * identifier, and picker dialogs let the user change them. Each change calls reloadDropDownsTitles
 * to update the two button labels. Submitting checks the inputs, sends the identifiers with the
 * description and the "requestId" extra, and closes the screen once the server's success message
 * is dismissed.
 */
package com.ixbetor.espardframework.app;

import android.os.Bundle;
import android.view.View;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

public abstract class UniversalSupportRequestActivity extends IxbetorActivity implements IxbetorNavbar.IxbetorNavbarInterface {

    /**
     * Sent along with the request; onCreate overwrites it with the "requestId" extra, which stays
     * null if getExtra returns null.
     */
    String requestId = "";

    PrimaryButton selectSupportRequestTypeButton;
    PrimaryButton selectSupportRequestGroupButton;
    PickerDialogController selectSupportRequestTypeDialog;
    PickerDialogController selectSupportRequestGroupDialog;
    AMEditText supportRequestDescInput;
    AMTextView supportRequestCallText;
    String query;
    PrimaryButton submitButton;
    IxbetorNavbar navbar;

    /**
     * Read once when the activity object is constructed, before onCreate; every index below points
     * into this array and its subItems.
     */
    JSON requestTypeItems = DataManagement.getInstance().getSupportRequestTypeItems();

    /**
     * -1 means nothing is chosen; a group index only has meaning within the currently selected
     * type.
     */
    int selectedRequestTypeIndex = -1;
    int selectedRequestGroupIndex = -1;


    @Override protected int getContentLayoutId() { return R.layout.activity_support_request; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        selectSupportRequestTypeButton = (PrimaryButton) findViewById(R.id.select_support_request_type_button);
        selectSupportRequestGroupButton = (PrimaryButton) findViewById(R.id.select_support_request_group_button);
        supportRequestDescInput = (AMEditText) findViewById(R.id.support_request_desc_input);
        supportRequestCallText = (AMTextView) findViewById(R.id.support_request_call_text);
        submitButton = (PrimaryButton) findViewById(R.id.submit_button);
        findViewById(R.id.select_support_request_type_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSupportRequestTypeButtonAction();
            }
        });
        findViewById(R.id.select_support_request_group_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectSupportRequestGroupButtonAction();
            }
        });
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitAction();
            }
        });
        navbar = (IxbetorNavbar) findViewById(R.id.navbar);
        navbar.ixbetorNavbarInterface = this;
        supportRequestCallText.setText(DataManagement.getInstance().getSupportRequestCallDescription());
        supportRequestCallText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UtilityHelper.openUrl(getActivity(), DataManagement.getInstance().getSupportRequestCallUrl());
            }
        });
        requestId = (String)getExtra("requestId");
        query = (String)getExtra("q");
        if (query != null) {
            if (query.indexOf('/') != -1) {
                // A limit of -1 keeps trailing empty parts, so "billing/" still yields two parts
                // and splittedQuery[1] exists; for "billing/refund", the type with identifier
                // "billing" is looked up first, then its group with identifier "refund".
                String [] splittedQuery = query.split("/", -1);
                int i = 0;
                // The loop breaks on the first matching identifier, so i is left at that type's
                // index, or at the count when none matches.
                for (i = 0; i < requestTypeItems.count(); i++) {
                    if (requestTypeItems.index(i).key("identifier").stringValue().equals(splittedQuery[0])) { break; }
                }
                selectedRequestTypeIndex = i < requestTypeItems.count() ? i : -1;
                // The same search one level down, in the subItems of the type found above; the
                // group index is -1 when no identifier matches.
                int j = 0;
                for (j = 0; j < requestTypeItems.index(i).key("subItems").count(); j++) {
                    if (requestTypeItems.index(i).key("subItems").index(j).key("identifier").stringValue().equals(splittedQuery[1])) { break; }
                }
                selectedRequestGroupIndex = j < requestTypeItems.index(i).key("subItems").count() ? j : -1;
            }
            else {
                int i = 0;
                // Without a slash, the whole query is matched as a type identifier and no group is
                // preselected.
                for (i = 0; i < requestTypeItems.count(); i++) {
                    if (requestTypeItems.index(i).key("identifier").stringValue().equals(query.replace("/", ""))) { break; }
                }
                selectedRequestTypeIndex = i < requestTypeItems.count() ? i : -1;
            }
        }
        // Labels are set after the preselection, so a matched query shows its names at once.
        reloadDropDownsTitles();
    }

    /**
     * Shows the chosen display name on each button, or a fixed placeholder when its index is -1.
     * The group label is read under selectedRequestTypeIndex, so a group index above -1 needs a
     * type index above -1 too.
     */
    void reloadDropDownsTitles() {
        if (selectedRequestTypeIndex > -1) {
            selectSupportRequestTypeButton.setText(requestTypeItems.index(selectedRequestTypeIndex).key("displayName").stringValue());
        }
        else { selectSupportRequestTypeButton.setText("نوع درخواست"); }
        if (selectedRequestGroupIndex > -1) {
            selectSupportRequestGroupButton.setText(requestTypeItems.index(selectedRequestTypeIndex).key("subItems").index(selectedRequestGroupIndex).key("displayName").stringValue());
        }
        else { selectSupportRequestGroupButton.setText("گروه"); }
    }

    public void selectSupportRequestTypeButtonAction() {
        // Lists the type display names in the same order as requestTypeItems, so the wheel's
        // selected position is the index into requestTypeItems.
        JSON requestTypeDisplayNames = new JSON(JSON.array());
        for (int i = 0; i < requestTypeItems.count(); i++) {
            requestTypeDisplayNames.add(requestTypeItems.index(i).key("displayName").stringValue());
        }

        // The wheel starts on the current type, or on the first entry when no type is chosen yet.
        selectSupportRequestTypeDialog = PickerDialogController.show(PickerDialogController.TYPE_WHEEL_PICKER, "لطفا نوع درخواست خود را مشخص کنید", JSON.create(JSON.array(
                JSON.dic(
                        "items", requestTypeDisplayNames,
                        "widthMut", 100
                )
        )), new int[]{selectedRequestTypeIndex > -1 ? selectedRequestTypeIndex : 0}, this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                // The picked position is read from the dialog's selectedIndexes; data is used only
                // for its "ok" flag.
                int [] selectedIndex = selectSupportRequestTypeDialog.selectedIndexes;
                // A dialog that is not confirmed changes nothing.
                if (data.key("ok").booleanValue()) {
                    // Another type has other groups, so its group is picked anew.
                    if (selectedIndex[0] != selectedRequestTypeIndex) { selectedRequestGroupIndex = -1; }
                    selectedRequestTypeIndex = selectedIndex[0];
                    reloadDropDownsTitles();
                }
            }
        });
    }

    public void selectSupportRequestGroupButtonAction() {
        // Groups belong to a type, so the group picker cannot open until a type is chosen.
        if (selectedRequestTypeIndex == -1) { AlertView.show(AlertView.TYPE_WARNING, "لطفا ابتدا نوع درخواست را مشخص کنید", this); }
        else {
            JSON subItems = requestTypeItems.index(selectedRequestTypeIndex).key("subItems");
            JSON requestGroupDisplayNames = JSON.create(JSON.array());
            for (int i = 0; i < subItems.count(); i++) {
                requestGroupDisplayNames.add(subItems.index(i).key("displayName").stringValue());
            }
            // Opens on the current group, or on the first when none is chosen; the wheel position
            // maps straight to an index in this type's subItems.
            selectSupportRequestGroupDialog = PickerDialogController.show(PickerDialogController.TYPE_WHEEL_PICKER, "لطفا گروه درخواست خود را مشخص کنید", JSON.create(JSON.array(
                    JSON.dic(
                            "items", requestGroupDisplayNames,
                            "widthMut", 100
                    )
            )), new int[]{selectedRequestGroupIndex > -1 ? selectedRequestGroupIndex : 0}, this, new PickerDialogController.PickerDialogResult() {
                @Override
                public void onFinish(JSON data) {
                    int [] selectedIndex = selectSupportRequestGroupDialog.selectedIndexes;
                    if (data.key("ok").booleanValue()) {
                        selectedRequestGroupIndex = selectedIndex[0];
                        reloadDropDownsTitles();
                    }
                }
            });
        }
    }

    public void submitAction() {
        // Checks run in a fixed order and stop at the first problem: a description of at least 10
        // characters, then a type, then a group, each with its own warning.
        if (supportRequestDescInput.getText().length() < 10) { AlertView.show(AlertView.TYPE_WARNING, "لطفا توضیحات کاملی در مورد درخواست خود بنویسید", this); }
        else if (selectedRequestTypeIndex == -1) { AlertView.show(AlertView.TYPE_WARNING, "لطفا نوع درخواست خود را مشخص کنید", this); }
        else if (selectedRequestGroupIndex == -1) { AlertView.show(AlertView.TYPE_WARNING, "لطفا گروه درخواست خود را مشخص کنید", this); }
        else {
            submitButton.showLoading();
            // All views are disabled during the request, so nothing is changed or submitted again;
            // both outcomes enable them again.
            UtilityHelper.enableDisableViewGroup(submitButton.getRootView(), false);
            // Sends the identifiers of the chosen type and group, not their display names, with
            // the description text and requestId.
            APIHelper.getInstance().supportRequest(requestTypeItems.index(selectedRequestTypeIndex).key("identifier").stringValue(), requestTypeItems.index(selectedRequestTypeIndex).key("subItems").index(selectedRequestGroupIndex).key("identifier").stringValue(), supportRequestDescInput.text(), requestId, new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(final boolean success, final String message, JSON data) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            submitButton.hideLoading();
                            UtilityHelper.enableDisableViewGroup(submitButton.getRootView(), true);
                            if (success) {
                                // On success the screen stays open until the info dialog with the
                                // server's message finishes, then closes.
                                PickerDialogController.showInfoDialog(message, getActivity(), new PickerDialogController.PickerDialogResult() {
                                    @Override
                                    public void onFinish(JSON data) { finish(); }
                                });
                            }
                            else { AlertView.show(AlertView.TYPE_FAIL, message, getActivity()); }
                        }
                    });
                }
            });
        }
    }

    /**
     * Called by the navbar's back button, which onCreate routes to this activity.
     */
    @Override public void onBackButtonAction() { finish(); }

}
