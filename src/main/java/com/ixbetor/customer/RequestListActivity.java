/*
 * Shows the customer's service requests in a vertical list backed by the shared
 * DataManagement.customerRequestList. The list is fetched on every resume and on pull-to-refresh
 * through fetchCustomerRequestListIfNeeded. Scrolling to the bottom requests the next page, using
 * the current item count as the offset, and appends it to the shared list. The screen also redraws
 * when DataManagement broadcasts customerRequestListChanged; the listener is registered in
 * onCreate and removed in onDestroy. Each path shows the outcome through refreshView or, on
 * failure, a fail alert.
 */
package com.ixbetor.customer;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.ixbetor.customer.adapters.RequestListAdapter;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;

import eu.amirs.JSON;

import java.util.List;

public class RequestListActivity extends BaseActivity implements IxbetorNavbar.IxbetorNavbarInterface, DataManagement.DataManagementListenerInterface {

    /**
     * Its refresh spinner doubles as the loading indicator for the resume fetch, pull-to-refresh
     * and paging, and each path turns it off when its request completes.
     */
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    RequestListAdapter requestListAdapter;

    IxbetorNavbar navbar;

    /**
     * Found with findViewById in onCreate rather than through a binding annotation.
     */
    RecyclerView requestsRecycleView;

    @BindView(R.id.noData)
    AMTextView noData;

    /**
     * True while a next-page request is out, so a further scroll to the bottom asks for no page
     * at the same offset.
     */
    boolean isLoadingPage = false;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_request_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        // Setting the interface routes the navbar's back button to onBackButtonAction.
        navbar = (IxbetorNavbar) findViewById(R.id.navbar);
        navbar.ixbetorNavbarInterface = this;
        // Paired with unregisterListener in onDestroy.
        DataManagement.getInstance().registerListener(this);

        requestsRecycleView = (RecyclerView) findViewById(R.id.requests_recycle_view);

        requestListAdapter = new RequestListAdapter();

        requestsRecycleView.setHasFixedSize(false);
        // Vertical and not reversed; the navbar's context serves as the layout manager's context.
        requestsRecycleView.setLayoutManager(new LinearLayoutManager(navbar.getContext(), LinearLayoutManager.VERTICAL, false));
        requestsRecycleView.setAdapter(requestListAdapter);
        requestsRecycleView.setNestedScrollingEnabled(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the same DataManagement fetch as onResume, not
                // through the paging API.
                DataManagement.getInstance().fetchCustomerRequestListIfNeeded(new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String message, final JSON data) {
                        // Views are only touched on the UI thread, so the result is posted there
                        // before the spinner or the list is changed.
                        RequestListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                // A failure, or a success with null data, shows the server message
                                // in a fail alert and leaves the current list unchanged.
                                if (success && data != null) {
                                    refreshView();
                                } else {
                                    AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                }

                            }
                        });
                    }
                });
            }
        });

        requestsRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A zero dy skips callbacks with no vertical movement, canScrollVertically(1)
                // being false means the list is at its bottom, and isLoadingPage stops a second
                // request while one is out.
                if (dy != 0 && !isLoadingPage && !recyclerView.canScrollVertically(1)) {
                    isLoadingPage = true;
                    swipeRefreshLayout.setRefreshing(true);
                    // The offset is the number of rows already shown; for example, with 20
                    // requests loaded, the call asks for requests starting at 20.
                    APIHelper.getInstance().getCustomerServiceRequests(requestListAdapter.getItemCount(), new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {
                            // Posting through the view moves the callback onto the UI thread
                            // before it touches isLoadingPage, the spinner and the adapter.
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared before the success check, so a failed page can be
                                    // requested again on the next scroll to the bottom.
                                    isLoadingPage = false;
                                    swipeRefreshLayout.setRefreshing(false);
                                    if (success && data != null) {
                                        JSON requestListFromServer = data.key("serviceRequests");
                                        // A missing or empty page leaves the list and the adapter
                                        // unchanged, which ends paging without an alert.
                                        if (requestListFromServer != null && requestListFromServer.count() != 0) {
                                            // Rows are appended directly to the shared list that
                                            // DataManagement owns, so the adapter is reloaded
                                            // explicitly afterwards.
                                            List<JSON> customerRequestList = DataManagement.getInstance().customerRequestList;
                                            for (int i = 0; i < requestListFromServer.count(); i++) {
                                                customerRequestList.add(requestListFromServer.index(i));
                                            }
                                            requestListAdapter.reload();
                                        }
                                    } else {
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManagement.getInstance().unregisterListener(this);
    }

    /**
     * With zero requests, this shows the empty-state label and hides the list without reloading
     * the adapter; otherwise it shows the list and reloads the adapter.
     */
    public void refreshView() {

        if (DataManagement.getInstance().customerRequestList.size() < 1) {
            noData.setVisibility(View.VISIBLE);
            requestsRecycleView.setVisibility(View.GONE);
        }
        else {
            noData.setVisibility(View.GONE);
            requestsRecycleView.setVisibility(View.VISIBLE);
            requestListAdapter.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached list is drawn first so the screen has content while the fresh fetch runs.
        refreshView();
        swipeRefreshLayout.setRefreshing(true);
        DataManagement.getInstance().fetchCustomerRequestListIfNeeded(new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String message, final JSON data) {
                RequestListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        if (success && data != null) {
                            refreshView();
                        } else {
                            AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onBackButtonAction() {
        finish();
    }

    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName message) {
        // Any other broadcast is ignored.
        if (message == DataManagement.DataManagementBroadCastName.customerRequestListChanged)
            refreshView();
    }
}
