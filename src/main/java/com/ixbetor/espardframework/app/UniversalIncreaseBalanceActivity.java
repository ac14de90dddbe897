/*
 * Collects an amount to add to the user's balance, checks it, and asks the server to start a
 * payment through APIHelper.increaseBalance. When the screen is created it shows the current
 * balance and currency, read from the DataManagement singleton. On a successful reply it opens the
 * returned payment address, if there is one, and closes. On failure it shows the server's message
 * and stays open for another try.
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
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

public class UniversalIncreaseBalanceActivity extends IxbetorActivity implements IxbetorNavbar.IxbetorNavbarInterface {

    PrimaryButton payButton;
    public AMEditText amountInput;
    AMTextView currencyText;
    AMTextView userBalanceText;
    IxbetorNavbar navbar;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_increase_balance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        userBalanceText = (AMTextView) findViewById(R.id.user_balance_text);
        amountInput = (AMEditText) findViewById(R.id.amount_input);
        currencyText = (AMTextView) findViewById(R.id.amount_currency_text);
        payButton = (PrimaryButton) findViewById(R.id.pay_button);
        findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                payAction();
            }
        });
        amountInput.formatAsMoney = true;
        currencyText.setText(DataManagement.getInstance().getCurrency());
        navbar = (IxbetorNavbar) findViewById(R.id.navbar);
        // Routes the navbar's back button to onBackButtonAction, which closes the screen.
        navbar.ixbetorNavbarInterface = this;
        userBalanceText.setText(UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance()));
    }

    @Override public void onBackButtonAction() { finish(); }

    public void payAction() {
        long enteredAmount = 0;
        // A value that does not parse, including empty input, leaves enteredAmount at 0, which the
        // range check below rejects.
        try { enteredAmount = Long.valueOf(amountInput.text()); }
        catch (NumberFormatException e) {}
        // The accepted range is 100 to 100000000 inclusive; the upper bound fits in an int, so the
        // cast passed to increaseBalance cannot overflow.
        if (enteredAmount < 100 || enteredAmount > 100000000) { AlertView.show(AlertView.TYPE_WARNING, "لطفا مبلغ رو بصورت صحیح وارد کنید", this); }
        else {
            payButton.showLoading();
            // Disables every view under the root while the request runs, so the amount cannot be
            // changed or sent twice; the completion handler enables them again.
            UtilityHelper.enableDisableViewGroup(payButton.getRootView(), false);
            APIHelper.getInstance().increaseBalance((int)enteredAmount, new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(final boolean success, final String message, final JSON data) {
                    // View changes go through runOnUiThread, which runs them on the main thread
                    // whatever thread the callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payButton.hideLoading();
                            UtilityHelper.enableDisableViewGroup(payButton.getRootView(), true);
                            if (success && data != null) {
                                String paymentStartUrl = data.key("paymentStartUrl").stringValue();
                                // A payment address of five characters or fewer is not opened, but
                                // the screen still closes because the request itself succeeded.
                                if (paymentStartUrl.length() > 5) { UtilityHelper.openUrl(getActivity(), paymentStartUrl); }
                                finish();
                            }
                            else { AlertView.show(AlertView.TYPE_FAIL, message, getActivity()); }
                        }
                    });
                }
            });
        }
    }
}
