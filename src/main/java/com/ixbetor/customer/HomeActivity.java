/*
 * Runs the signed-in home screen. onCreate finds the menu, the unread badge, the pull-to-refresh
 * layout and the list, and puts the request adapter in home mode. onResume redraws from cached
 * data, then starts fetches of the requests, the general config and the messages. DataManagement
 * reports changes through onMessageReceive, which reloads only the part each broadcast affects. A
 * logout broadcast replaces the whole task with WelcomeActivity, and menu row taps are mapped to
 * screens through MENU_SCREENS by index.
 */
package com.ixbetor.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixbetor.customer.adapters.RequestListAdapter;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorMenu;

import eu.amirs.JSON;

/**
 * Home screen for signed-in users: the menu, a header with the new-request button and the
 * requests still in progress. Kept up to date by DataManagement broadcasts.
 */
public class HomeActivity extends BaseActivity implements IxbetorMenu.IxbetorMenuInterface, DataManagement.DataManagementListenerInterface {

    /**
     * The menu forwards row taps and its right button to this activity through menuInterface.
     */
    IxbetorMenu menu;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView requestsRecycleView;
    AMTextView unreadMessagesBadge;
    RequestListAdapter requestListAdapter;

    /**
     * The screens of the menu rows, by child index in ixbetor_customer_menu_content. The last row
     * (promotion) is shown only when the config enables the customer referral.
     */
    private static final Class[] MENU_SCREENS = new Class[]{
            RequestListActivity.class,
            ProListActivity.class,
            MessageListActivity.class,
            SupportRequestActivity.class,
            TransactionsActivity.class,
            ProfileActivity.class,
            RequestPromotionActivity.class
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        menu = (IxbetorMenu) findViewById(R.id.home_menu);
        menu.menuInterface = this;

        unreadMessagesBadge = (AMTextView) findViewById(R.id.unread_messages_badge);
        // Red pill background with a radius of 9 on every corner, behind the unread count.
        unreadMessagesBadge.setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor("#E53935"), 9, 9, 9, 9));

        // Home mode: a header row, then only the requests marked to show in home.
        requestListAdapter = new RequestListAdapter();
        requestListAdapter.showHomeViewOnTop = true;
        // The adapter gets its first data before it is attached to the list; onResume reloads it
        // again each time the screen returns.
        requestListAdapter.reload();

        requestsRecycleView = (RecyclerView) findViewById(R.id.home_recycle_view);
        requestsRecycleView.setHasFixedSize(false);
        requestsRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        requestsRecycleView.setAdapter(requestListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.home_swipe_refresh_layout);
        // A pull only starts the fetch; the spinner is turned off in fetchRequests' callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRequests();
            }
        });

        // Paired with unregisterListener in onDestroy.
        DataManagement.getInstance().registerListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show what is cached, then fetch; changes come back as broadcasts.
        requestListAdapter.reload();
        menu.updateUserInfo();
        updateUnreadMessagesBadge();

        // The spinner is shown by hand because a programmatic fetch does not trigger it; the same
        // callback clears it on both success and failure.
        swipeRefreshLayout.setRefreshing(true);
        fetchRequests();
        DataManagement.getInstance().fetchGeneralAppConfig(null);
        DataManagement.getInstance().fetchMessagesListIfNeeded(null);
    }

    private void fetchRequests() {
        // The callback may arrive off the main thread, so the view work is posted to the UI
        // thread.
        DataManagement.getInstance().fetchCustomerRequestListIfNeeded(new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String message, final JSON data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list itself is not touched here; new data arrives through the
                        // customerRequestListChanged broadcast, while a failure only shows an
                        // alert.
                        swipeRefreshLayout.setRefreshing(false);
                        if (!success) {
                            AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                        }
                    }
                });
            }
        });
    }

    private void updateUnreadMessagesBadge() {
        int unread = DataManagement.getInstance().getNumberOfUnreadMessages();
        unreadMessagesBadge.setText(UtilityHelper.persianNumber(unread));
        // The badge disappears at zero; for 3 unread it shows the digit 3 in Persian form.
        unreadMessagesBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName name) {
        switch (name) {
            case customerRequestListChanged:
                requestListAdapter.reload();
                break;
            case userInfoChanged:
                menu.updateUserInfo();
                break;
            case generalConfigChanged:
                // The menu rows and the header's cover image both come from the config.
                menu.reload();
                requestListAdapter.reload();
                break;
            case messagesListChanged:
                updateUnreadMessagesBadge();
                break;
            case userLogedOut:
                Intent intent = new Intent(this, WelcomeActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back
                // cannot return to signed-in screens after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            // Any other broadcast does not concern this screen.
            default:
                break;
        }
    }

    @Override
    public void onRightButtonMenuAction() {
        startActivity(new Intent(this, MessageListActivity.class));
    }

    @Override
    public void onItemSelected(int index) {
        // The index must lie within MENU_SCREENS (0 to 6), otherwise this throws; for example,
        // index 2 opens MessageListActivity.
        startActivity(new Intent(this, MENU_SCREENS[index]));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, DataManagement would keep calling a destroyed activity and hold on to it.
        DataManagement.getInstance().unregisterListener(this);
    }
}
