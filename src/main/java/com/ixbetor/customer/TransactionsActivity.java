/*
 * Shows the customer's current balance and payment list and keeps both up to date on resume, on
 * pull-to-refresh and on a userInfoChanged broadcast from DataManagement. The adapter is created
 * with no arguments and is only ever notified after a fetch or broadcast, so the rows it shows
 * come from shared state outside this class. Fetch callbacks are moved onto the UI thread before
 * they touch views. The activity registers as a DataManagement listener in onCreate and must
 * unregister in onDestroy.
 */
package com.ixbetor.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixbetor.customer.adapters.TransactionsListAdapter;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;

import eu.amirs.JSON;

public class TransactionsActivity extends BaseActivity implements IxbetorNavbar.IxbetorNavbarInterface,
        DataManagement.DataManagementListenerInterface {

    /**
     * Used in onCreate right after super.onCreate, so the binding has to be in place by then.
     */
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    TransactionsListAdapter transactionsListAdapter;

    /**
     * The list and navbar are looked up with findViewById in onCreate instead of being bound by
     * annotation.
     */
    RecyclerView transactionsRecyclerView;

    IxbetorNavbar navbar;


    @BindView(R.id.balance)
    AMTextView balance;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_transactions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        // Paired with unregisterListener in onDestroy; onMessageReceive is only called while
        // registered.
        DataManagement.getInstance().registerListener(this);

        navbar = (IxbetorNavbar) findViewById(R.id.navbar);
        // Back-button presses in the navbar come back to onBackButtonAction.
        navbar.ixbetorNavbarInterface = this;


        transactionsRecyclerView = (RecyclerView) findViewById(R.id.transactions);

        transactionsListAdapter = new TransactionsListAdapter();

        // Tells RecyclerView that changes to the adapter's content do not change the list's own
        // size, so it can skip relayout of its parent.
        transactionsRecyclerView.setHasFixedSize(true);

        transactionsRecyclerView.setLayoutManager(new LinearLayoutManager(navbar.getContext(), LinearLayoutManager.VERTICAL, false));

        transactionsRecyclerView.setAdapter(transactionsListAdapter);

        // With nested scrolling off, the list does not pass its scroll gestures up to a scrolling
        // parent.
        transactionsRecyclerView.setNestedScrollingEnabled(false);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(true);

                // The result arrives through a callback, so the spinner is cleared there; views
                // are only touched inside runOnUiThread.
                DataManagement.getInstance().fetchCustomerPaymentListIfNeeded(new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String error, final JSON data) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);

                                // A success without data counts as a failure, so the error alert
                                // can appear with whatever error string came back, possibly null.
                                if (success && data != null) {
                                    transactionsListAdapter.notifyDataSetChanged();
                                } else {
                                    AlertView.show(AlertView.TYPE_FAIL, error, getActivity());
                                }

                            }
                        });
                    }
                });
            }
        });


    }

    /**
     * On return from the balance screen, onResume reloads the balance and the list.
     */
    @OnClick(R.id.increase_balance_button)
    public void increaseBalanceAction() {

        Intent intent = new Intent(this, IncreaseBalanceActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cached balance is shown at once and rewritten after the fetch below succeeds.
        balance.setText(Html.fromHtml("<font color='#547c76'>اعتبار فعلی: </font>" + UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance())));

        swipeRefreshLayout.setRefreshing(true);

        // No callback is given, so the result of this config fetch is not used here.
        DataManagement.getInstance().fetchGeneralAppConfig(null);

        DataManagement.getInstance().fetchCustomerPaymentListIfNeeded(new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String error, final JSON data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        if (success && data != null) {

                            balance.setText(Html.fromHtml("<font color='#547c76'>اعتبار فعلی: </font>" + UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance())));

                            transactionsListAdapter.notifyDataSetChanged();
                        } else {
                            AlertView.show(AlertView.TYPE_FAIL, error, getActivity());
                        }

                    }
                });
            }
        });
    }

    /**
     * Only userInfoChanged is handled; every other broadcast name is ignored.
     */
    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName name) {

        if (name == DataManagement.DataManagementBroadCastName.userInfoChanged) {

            // The thread the broadcast arrives on is not assumed, so the view updates are posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    balance.setText(Html.fromHtml("<font color='#547c76'>اعتبار فعلی: </font>" + UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance())));

                    transactionsListAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public void onBackButtonAction() {
        finish();
    }

    /**
     * Unregistering stops DataManagement from calling onMessageReceive on this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManagement.getInstance().unregisterListener(this);
    }
}
