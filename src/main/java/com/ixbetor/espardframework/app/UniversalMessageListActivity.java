/*
 * Shows the user's messages from DataManagement.messagesList in a swipe-enabled RecyclerView and
 * keeps the list current in three ways. Reaching the bottom while scrolling asks
 * APIHelper.getMessages for the next page, starting at the current message count, and appends the
 * result. Pull-to-refresh and onResume both ask DataManagement.fetchMessagesListIfNeeded to
 * reload. The activity also registers as a DataManagement listener, so a messagesListChanged
 * broadcast redraws the rows. The SwipeRefreshLayout's refreshing flag also serves as the marker
 * that a page load is in flight.
 */
package com.ixbetor.espardframework.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import eu.amirs.JSON;

import java.util.List;

/**
 * Keeps no copy of the messages; fetched pages are appended straight into
 * DataManagement.getInstance().messagesList.
 */
public abstract class UniversalMessageListActivity extends IxbetorActivity implements IxbetorNavbar.IxbetorNavbarInterface, DataManagement.DataManagementListenerInterface {

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView mRecyclerView;
    /**
     * mAdapter is the plain MessagesListAdapter, and mWrappedAdapter is the swipe manager's
     * wrapper around it, which the RecyclerView actually holds; code here notifies one or the
     * other.
     */
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    RecyclerView.Adapter mWrappedAdapter;
    RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    IxbetorNavbar navbar;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        navbar = (IxbetorNavbar) findViewById(R.id.navbar);
        navbar.ixbetorNavbarInterface = this;
        // Registers for DataManagement broadcasts; onMessageReceive redraws the list when the
        // messages list changes.
        DataManagement.getInstance().registerListener(this);

        // recycler view
        mRecyclerView = (RecyclerView) findViewById(R.id.messages_recycle_view);
        {
            mLayoutManager = new LinearLayoutManager(this);

            // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
            mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
            mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
            mRecyclerViewTouchActionGuardManager.setEnabled(true);

            // swipe manager
            mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

            //adapter
            final MessagesListAdapter myItemAdapter = new MessagesListAdapter(this);
            mAdapter = myItemAdapter;
            // The swipe manager wraps the adapter before anything is set on the RecyclerView, and
            // the view is given the wrapper, not myItemAdapter.
            mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(myItemAdapter);      // wrap for swiping

            GeneralItemAnimator animator = new SwipeDismissItemAnimator();

            // Disable the change animation.
            animator.setSupportsChangeAnimations(false);

            // Setting adapter
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
            mRecyclerView.setItemAnimator(animator);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only real vertical movement can trigger paging; events with a dy of 0 are
                    // ignored.
                    if (dy != 0) {
                        // The count is read before the request, so it is both the offset sent to
                        // getMessages and the position where new rows go; with 20 messages loaded
                        // and 10 returned, rows 20 to 29 are announced.
                        final int messageCount = DataManagement.getInstance().messagesList.size();
                        // canScrollVertically(1) returning false means the list is at its bottom
                        // edge. While a load runs (the indicator shows) its rows are not in the
                        // list yet, so no page is asked for again.
                        if (!recyclerView.canScrollVertically(1) && !swipeRefreshLayout.isRefreshing()) {
                            // Setting refreshing here shows the spinner and also blocks another
                            // page request until the reply clears it.
                            swipeRefreshLayout.setRefreshing(true);
                            APIHelper.getInstance().getMessages(messageCount, new APIHelper.APIHelperInterface() {
                                @Override public void onComplete(final boolean success, final String message, final JSON data) {
                                    // post runs the handler on the main thread, where the list and
                                    // adapter may be changed.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeRefreshLayout.setRefreshing(false);
                                            if (success && data != null) {
                                                JSON messageListFromServer = data.key("messages");
                                                if (messageListFromServer != null) {
                                                    // An empty page appends nothing; the spinner is
                                                    // already cleared, so the next scroll to the bottom
                                                    // asks again.
                                                    if (messageListFromServer.count() == 0) { return; }
                                                    List<JSON> messagesList = DataManagement.getInstance().messagesList;
                                                    for (int i = 0; i < messageListFromServer.count(); i++) {
                                                        messagesList.add(messageListFromServer.index(i));
                                                    }
                                                    // Announces only the appended range instead of a
                                                    // full reload, so rows already shown keep their
                                                    // positions.
                                                    recyclerView.getAdapter().notifyItemRangeInserted(messageCount, messageListFromServer.count());
                                                }
                                            }
                                            // A successful reply with no data or no messages key
                                            // ends silently; only a failure shows the server's
                                            // message.
                                            if (!success) { AlertView.show(AlertView.TYPE_FAIL, message, getActivity()); }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });



            // The attach order determines the priority of touch event handling.
            //
            // priority: TouchActionGuard > Swipe
            mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
            mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);

        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On success the whole wrapped adapter is redrawn rather than a range, so the list
                // is drawn again from DataManagement's current contents.
                DataManagement.getInstance().fetchMessagesListIfNeeded(new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String message, final JSON data) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                if (!success) { AlertView.show(AlertView.TYPE_FAIL, message, getActivity()); }
                                else { mWrappedAdapter.notifyDataSetChanged(); }
                            }
                        });
                    }
                });
            }
        });

    }

    @Override public void onBackButtonAction() { finish(); }

    @Override public void onResume() {
        super.onResume();
        // Skips the reload while APIHelper reports a messages request in flight, so coming back to
        // the screen does not start a second one; the spinner is then left as it was.
        if (!APIHelper.getInstance().onLoadingGetMessages) {
            swipeRefreshLayout.setRefreshing(true);
            DataManagement.getInstance().fetchMessagesListIfNeeded(new APIHelper.APIHelperInterface() {
                @Override
                public void onComplete(final boolean success, final String message, final JSON data) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            // Unlike pull-to-refresh, a success with null data here is shown as a
                            // failure alert.
                            if (success && data != null) { ((MessagesListAdapter)mAdapter).notifyDataSetChanged(); }
                            else {  AlertView.show(AlertView.TYPE_FAIL, message, getActivity()); }
                        }
                    });
                }
            });
        }
    }

    @Override public void onMessageReceive(DataManagement.DataManagementBroadCastName name) {
        // Other broadcast names are ignored.
        if (name == DataManagement.DataManagementBroadCastName.messagesListChanged) {
            ((MessagesListAdapter)mAdapter).notifyDataSetChanged();
        }
    }


}
