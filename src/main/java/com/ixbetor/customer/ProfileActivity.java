/*
 * Lets the signed-in user view and edit their profile on one screen. userInfo starts as a copy of
 * the stored user info. The name and email text watchers, the birth date picker and the gender
 * wheel picker each write into that copy and then call loadViewFromUserInfo to redraw. That redraw
 * compares the copy with the stored info and shows the OK/Cancel container only while some
 * editable field differs. Cancel copies the stored info again, and OK sends the copy's values to
 * editProfile and closes the screen on success. Registering as a data listener makes the screen
 * redraw when user info changes elsewhere.
 */
package com.ixbetor.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <h1>ProfileActivity</h1>
 */
public class ProfileActivity extends BaseActivity
        implements IxbetorNavbar.IxbetorNavbarInterface,
        DataManagement.DataManagementListenerInterface
{

    IxbetorNavbar navbar;

    /**
     * Working copy parsed from the stored info's string form, so edits land in a separate object
     * until saved. It is built during field initialization, so DataManagement must already hold
     * user info when the activity is constructed.
     */
    JSON userInfo = new JSON(DataManagement.getInstance().getUserInfo().value().toString());

    @BindView(R.id.user_balance_text)
    AMTextView userBalanceText;
    @BindView(R.id.user_name_input)
    AMEditText userNameInput;
    @BindView(R.id.user_mobile_input)
    AMEditText userMobileInput;
    @BindView(R.id.user_email_input)
    AMEditText userEmailInput;
    @BindView(R.id.user_dob_input)
    AMEditText userDobInput;
    @BindView(R.id.user_gender_input)
    AMEditText userGenderInput;
    /**
     * Kept in a field because the gender picker's result callback reads selectedIndexes from it.
     */
    PickerDialogController genderDialogController;
    @BindView(R.id.ok_button)
    PrimaryButton okButton;
    @BindView(R.id.cancel_button)
    PrimaryButton cancelButton;
    @BindView(R.id.user_email_not_verify_text)
    AMTextView userEmailNotVerifyText;
    @BindView(R.id.gender_icon)
    ImageView genderIcon;

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        // Registering here lets onMessageReceive redraw the screen when a userInfoChanged message
        // arrives.
        DataManagement.getInstance().registerListener(this);

        navbar = (IxbetorNavbar) findViewById(R.id.navbar);
        navbar.ixbetorNavbarInterface = this;

        userNameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Each edit updates the copy and redraws. loadViewFromUserInfo calls setText on
                // this field only when its text differs from the copy, which keeps this watcher
                // from firing again in a loop.
                userInfo.addEditWithKey("name", editable.toString());
                loadViewFromUserInfo();
            }
        });

        userEmailInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Same pattern as the name field, and it relies on the same text-equality check in
                // the redraw to avoid re-entry.
                userInfo.addEditWithKey("email", editable.toString());
                loadViewFromUserInfo();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // No callback is passed, so this call does not redraw anything by itself. The redraw below
        // uses whatever is stored at this moment.
        DataManagement.getInstance().fetchGeneralAppConfig(null);

        loadViewFromUserInfo();
    }

    @OnClick(R.id.cancel_button)
    public void cancelAction()
    {
        // Discards every pending edit by copying the stored info again. The redraw then hides the
        // buttons, because the copy now matches the stored info.
        userInfo = new JSON(DataManagement.getInstance().getUserInfo().value().toString());
        loadViewFromUserInfo();
    }

    @OnClick(R.id.ok_button)
    public void saveAction()
    {
        // Shows progress and disables every view under the button's root, so no edits or taps
        // happen while the request runs. The callback reverses both on success and on failure.
        okButton.showLoading();
        UtilityHelper.enableDisableViewGroup(okButton.getRootView(), false);

        // Values come from the working copy, not from the text fields. The text watchers keep the
        // name and email in the copy up to date.
        APIHelper.getInstance().editProfile(
                userInfo.key("name").stringValue(),
                userInfo.key("email").stringValue(),
                userInfo.key("birthDate").stringValue(),
                userInfo.key("gender").intValue(),
                new APIHelper.APIHelperInterface()
                {
                    @Override
                    public void onComplete(final boolean success, final String message, JSON data)
                    {
                        // View changes are posted to the UI thread because the callback's thread
                        // is not guaranteed here.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                okButton.hideLoading();
                                UtilityHelper.enableDisableViewGroup(okButton.getRootView(), true);

                                // Success closes the screen. Failure shows the returned message
                                // and keeps the edits in place so the user can try again.
                                if(success)
                                {
                                    finish();
                                }
                                else
                                {
                                    AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                }
                            }
                        });
                    }
                }
        );
    }


    @OnClick(R.id.increase_balance_view)
    public void increaseBalanceAction()
    {
        Intent i = new Intent(this, IncreaseBalanceActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.logout_view)
    public void logoutAction()
    {
        PickerDialogController.showYesNoDialog("برای خروج از حساب کاربری اطمینان دارید؟", this, new PickerDialogController.PickerDialogResult()
        {
            @Override
            public void onFinish(JSON data)
            {
                // Only a confirmed answer, with ok set to true, logs out.
                if (data.key("ok").booleanValue())
                {
                    DataManagement.getInstance().logoutUser();

                    // go to the welcome screen
                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing activities, so back
                    // cannot return to this screen after logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(intent);
                }
            }
        });
    }

    // Date picker

    @OnClick(R.id.user_dob_input)
    public void showDatePicker()
    {
        // Any exception from date parsing or the picker is caught silently, and in that case no
        // picker is shown.
        try
        {
            Date today = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // getYear counts years from 1900, so adding 1900 gives the current year Y. The allowed
            // range is 01/01 of Y−100 up to 01/01 of Y−5.
            Date minDate = dateFormat.parse("01/01/" + (today.getYear() + 1900 - 100));
            Date maxDate = dateFormat.parse("01/01/" + (today.getYear() + 1900 - 5));

            // The picker starts at the stored birth date when one is set, otherwise at today. The
            // helper's result is multiplied by 1000 because Date takes milliseconds.
            PickerDialogController.showDatePicker("تاریخ تولد خود را انتخاب کنید.", minDate, maxDate, userInfo.key("birthDate").isNull() ? (new Date()) : (new Date(DateHelper.getUnixTimeFromGregorianDateString(userInfo.key("birthDate").stringValue(), "yyyy-MM-dd") * 1000)), getActivity(), new PickerDialogController.PickerDialogResult()
            {
                @Override
                public void onFinish(JSON data)
                {
                    // The picked value is stored as birthDate. Both this picker and the redraw
                    // parse birthDate with the yyyy-MM-dd pattern.
                    userInfo.addEditWithKey("birthDate", data.key("standardString").stringValue());
                    // show
                    loadViewFromUserInfo();
                }
            });
        } catch (Exception e)
        {
        }
    }

    // Load view from data

    void loadViewFromUserInfo()
    {
        // Redraws every field from the working copy and decides whether any unsaved edits exist.
        userBalanceText.setText(UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance()));
        // setText is skipped when the text already matches, since calling it would re-trigger the
        // text watcher on this field.
        if (!userNameInput.getText().toString().equals(userInfo.key("name").stringValue()))
        {
            userNameInput.setText(userInfo.key("name").stringValue());
        }
        userMobileInput.setText(userInfo.key("mobile").stringValue());
        if (!userEmailInput.getText().toString().equals(userInfo.key("email").stringValue()))
        {
            userEmailInput.setText(userInfo.key("email").stringValue());
        }

        userGenderInput.setText(getGenderStringByCode(userInfo.key("gender").intValue()));

        // A birthDate of five characters or fewer counts as not set and clears the field. Longer
        // values are parsed as yyyy-MM-dd and shown as a Persian calendar date.
        if (userInfo.key("birthDate").stringValue().length() > 5)
        {
            long timestamp = DateHelper.getUnixTimeFromGregorianDateString(userInfo.key("birthDate").stringValue(), "yyyy-MM-dd");
            userDobInput.setText(DateHelper.getPersianDateFrom(timestamp, "d MMM yyyy"));
        }
        else
        {
            userDobInput.setText("");
        }

        // The buttons show only when email, name, gender or birth date differ from the stored
        // info. Gender is compared through its string value. Mobile has no watcher and takes no
        // part in the comparison.
        JSON freshData = DataManagement.getInstance().getUserInfo();
        boolean hideButtons = true;
        if (!userInfo.key("email").stringValue().equals(freshData.key("email").stringValue()))
        {
            hideButtons = false;
        }
        if (!userInfo.key("name").stringValue().equals(freshData.key("name").stringValue()))
        {
            hideButtons = false;
        }
        if (!userInfo.key("gender").stringValue().equals(freshData.key("gender").stringValue()))
        {
            hideButtons = false;
        }
        if (!userInfo.key("birthDate").stringValue().equals(freshData.key("birthDate").stringValue()))
        {
            hideButtons = false;
        }
        findViewById(R.id.buttons_container).setVisibility(hideButtons ? View.GONE : View.VISIBLE);

        // show email not verify to user
        if (userInfo.key("unverifiedEmail").stringValue().length() > 2)
        {
            // Shown only when the unverified email is longer than two characters.
            userEmailNotVerifyText.setText("تایید نشده: " + userInfo.key("unverifiedEmail").stringValue());
        }

        // user gender image
        int genderIconResource = R.mipmap.ic_profile;
        // Codes 0 and 1, and any other value, keep the default profile icon. Only code 2 selects
        // the female icon.
        if(userInfo.key("gender").intValue() == 0) genderIconResource = R.mipmap.ic_profile;
        else if(userInfo.key("gender").intValue() == 1) genderIconResource = R.mipmap.ic_profile;
        else if(userInfo.key("gender").intValue() == 2) genderIconResource = R.mipmap.ic_person_female;
        genderIcon.setImageResource(genderIconResource);
    }

    String getGenderStringByCode(int code)
    {
        // keep it orderd correctly
        String[] texts = {
                "مشخص نشده",
                "مرد",
                "زن"
        };

        // The array index is the gender code, so the entry order must match the stored codes and
        // the picker rows built from codes 0–2. Any code outside 0..2, such as −1 or 3, returns an
        // empty string.
        if (code > -1 && code < texts.length)
        {
            return texts[code];
        }
        return "";
    }

    @OnTouch(R.id.user_gender_input)
    public boolean onGenderInputTouch(View v, MotionEvent motionEvent)
    {
        // Acting only on ACTION_UP opens the picker once per tap, not on the down or move events.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            // Rows are built from codes 0, 1 and 2 in that order, so a row index equals its gender
            // code. The wheel starts on the current code.
            genderDialogController = PickerDialogController.show(
                    PickerDialogController.TYPE_WHEEL_PICKER,
                    "جنسیت خود را مشخص کنید",
                    JSON.create(JSON.array(
                        JSON.dic(
                            "items", JSON.array(getGenderStringByCode(0), getGenderStringByCode(1), getGenderStringByCode(2)),
                            "widthMut", 100
                        )
                    )),
                    new int[]{userInfo.key("gender").intValue()},
                    this,
                    new PickerDialogController.PickerDialogResult()
                    {
                        @Override
                        public void onFinish(JSON data)
                        {
                            int[] selectedIndex = genderDialogController.selectedIndexes;
                            if (data.key("ok").booleanValue())
                            {
                                // The selected row index is stored directly as the gender code,
                                // which depends on the rows being built in code order.
                                userInfo.addEditWithKey("gender", selectedIndex[0]);
                                loadViewFromUserInfo();
                            }
                        }
                    }
            );
        }

        // false lets the edit text still handle the touch event
        return false;
    }

    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName name)
    {
        // All other broadcast names are ignored.
        if (name == DataManagement.DataManagementBroadCastName.userInfoChanged)
        {
            loadViewFromUserInfo();
        }
    }

    // Navbar controller

    @Override
    public void onBackButtonAction()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // The system back button takes the same path as the navbar back button and finishes
        // without saving.
        onBackButtonAction();
    }
}
