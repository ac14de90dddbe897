/*
 * Shows the customer's favorite pros as a vertical list and the suggested pros as a horizontal
 * row, both drawn from lists held by the DataManagement singleton, and lets the user add, remove
 * and reorder favorites through APIHelper requests. onCreate wires the adapters, the swipe
 * wrapper, long-press drag and pull-to-refresh. onResume and DataManagement broadcasts redraw both
 * lists from the singleton's current data. The static editingMode flag is toggled by the navbar's
 * right button and read by the drag callback, and pull-to-refresh is off while it is set. View
 * changes made in API completion callbacks are posted through runOnUiThread.
 */
package com.ixbetor.customer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixbetor.customer.adapters.ProListAdapter;
import com.ixbetor.customer.adapters.ProListSearchAdapter;
import com.ixbetor.customer.adapters.ProSuggestionListAdapter;
import com.ixbetor.espardframework.easing.Skill;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DialogHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import eu.amirs.JSON;

import java.util.Collections;

/**
 * One instance serves as the listener for the navbar buttons, DataManagement broadcasts, both
 * pro-selection adapters and the favorites adapter's delete and reorder events, so all of these
 * callbacks land in this activity.
 */
public class ProListActivity extends BaseActivity implements IxbetorNavbar.IxbetorNavbarTwoButtonInterface, DataManagement.DataManagementListenerInterface,
    ProListSearchAdapter.OnProSelectedListener, ProSuggestionListAdapter.OnProSelectedListener, ProListAdapter.ProListChangeListener {

    // ui
    @BindView(R.id.no_pros)
    View noPros;
    @BindView(R.id.navbar)
    IxbetorNavbar navbar;
    @BindView(R.id.pro_list_recycler_view)
    RecyclerView proListRecyclerView;
    @BindView(R.id.pro_suggestion_list_recycler_view)
    RecyclerView proSuggestionListRecyclerView;
    @BindView(R.id.suggested_pros_container)
    View suggestedProsContainer;
    @BindView(R.id.pro_list_refresh)
    SwipeRefreshLayout refreshLayout;

    // adapters
    ProListAdapter proListAdapter;
    ProSuggestionListAdapter proSuggestionListAdapter;
    /**
     * mAdapter holds the plain favorites adapter, and mWrappedAdapter is the
     * RecyclerViewSwipeManager wrapper around it; the wrapper, not proListAdapter, is the adapter
     * set on the recycler view.
     */
    RecyclerView.Adapter mAdapter;
    RecyclerView.Adapter mWrappedAdapter;

    // swipe manager
    RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    // layout manager
    LinearLayoutManager proListLayoutManager;
    LinearLayoutManager proSuggestionListLayoutManager;

    // data
    private PickerDialogController searchDialog;
    /**
     * Holds the last text sent to the search API. When a response arrives it is compared with the
     * current input to detect text typed while the request ran.
     */
    String searchKeyword = "";
    private PickerDialogController addProToFavortiesDialog;
    private PickerDialogController suggestedProDialog;

    /**
     * Static, so its value outlives any one activity instance. onCreate sets it back to false so a
     * new screen starts outside editing mode, and ProListTouchHelperCallback reads it to allow or
     * refuse long-press drag.
     */
    public static boolean editingMode = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pro_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @BindView fields are used right after this call, so they must already be bound when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        editingMode = false;
        navbar.ixbetorNavbarInterface = this;
        navbar.setRightButtonImage(R.mipmap.ic_pen);
        // After registering, DataManagement broadcasts reach onMessageReceive, which redraws the
        // lists.
        DataManagement.getInstance().registerListener(this);

        // adapter
        proListAdapter = new ProListAdapter(this);
        proSuggestionListAdapter = new ProSuggestionListAdapter();

        // layout manager
        proListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // swipe manager
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // While a swipe-dismiss animation is running, vertical scrolling is intercepted so the
        // list does not scroll under the animating row.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        mAdapter = proListAdapter;
        // The swipe manager builds a wrapping adapter around proListAdapter, and that wrapper is
        // what proListRecyclerView displays.
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mAdapter);
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        // change animations are turned off for the swipe dismiss animator
        animator.setSupportsChangeAnimations(false);

        proListRecyclerView.setLayoutManager(proListLayoutManager);
        proListRecyclerView.setAdapter(mWrappedAdapter);
        proListRecyclerView.setItemAnimator(animator);

        mRecyclerViewTouchActionGuardManager.attachRecyclerView(proListRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(proListRecyclerView);
        proListRecyclerView.setClipToPadding(false);

        // pro suggestion
        proSuggestionListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);

        proSuggestionListRecyclerView.setAdapter(proSuggestionListAdapter);
        proSuggestionListRecyclerView.setLayoutManager(proSuggestionListLayoutManager);
        proSuggestionListAdapter.setOnProSelectedListener(this);

        // item touch
        ItemTouchHelper.Callback callback = new ProListTouchHelperCallback(proListAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(proListRecyclerView);
        proListAdapter.setTouchHelper(touchHelper);

        // refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(boolean success, String message, JSON data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
                DataManagement.getInstance().fetchCustomerSuggestedProListIfNeeded(new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(boolean success, String message, JSON data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * True while a search request is in flight, and while it is set, keystrokes do not send
     * another request. addPro resets it so a new dialog never starts with the flag left set by an
     * earlier one.
     */
    boolean isLoading = false;
    /**
     * Builds and shows the add-pro search dialog: an input, a clear button, a hint and
     * empty-result text, a loading indicator and a result list. The result list uses a new
     * ProListSearchAdapter whose selections go to onProSelected.
     */
    @OnClick(R.id.add_pro_to_list)
    public void addPro() {

        isLoading = false;
        View view = LayoutInflater.from(this).inflate(R.layout.pro_list_search_dialog, null);
        final PrimaryButton loadingView = (PrimaryButton) view.findViewById(R.id.loading_view);
        // The PrimaryButton serves only as a loading indicator here, so its background is made
        // clear and its text color dark gray.
        loadingView.setPrimaryBackgroundColor(getResources().getColor(R.color.clear));
        loadingView.mTextColor = getResources().getColor(R.color.darkGray);

        final ProListSearchAdapter searchAdapter = new ProListSearchAdapter();
        searchAdapter.setOnProSelectedListener(this);
        final RecyclerView searchRecyclerView = (RecyclerView) view.findViewById(R.id.pro_list_search_recyclerview);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchRecyclerView.setAdapter(searchAdapter);

        final AMEditText searchInput = (AMEditText) view.findViewById(R.id.search_input);
        final View clearButton = view.findViewById(R.id.search_clear_button);
        final AMTextView emptyText = (AMTextView) view.findViewById(R.id.empty_text);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(final Editable s) {

                // Input shorter than three characters shows the hint text and hides the results,
                // clear button and spinner instead of searching. For example, "ab" (length 2)
                // shows the hint and "abc" (length 3) sends a search.
                if (s.length() > 2) {

                    if (!isLoading) {

                        isLoading = true;
                        // The keyword is stored untrimmed and trimmed only when sent, so the later
                        // comparison is made against the raw input text.
                        searchKeyword = s.toString();
                        emptyText.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.VISIBLE);
                        loadingView.showLoading();
                        APIHelper.getInstance().searchProsList(searchKeyword.trim(), new APIHelper.APIHelperInterface() {
                            @Override
                            public void onComplete(final boolean success, final String message, final JSON data) {

                                // The flag is cleared before the keyword check below, so a re-run
                                // of afterTextChanged is free to send a new request.
                                isLoading = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.hideLoading();
                                        loadingView.setVisibility(View.INVISIBLE);
                                    }
                                });

                                // When the input no longer equals the keyword that was sent, the
                                // result is dropped and afterTextChanged runs again on the current
                                // text. For example, "abc" is sent, the user types "abcd"
                                // meanwhile, the "abc" result is discarded and "abcd" is searched;
                                // if the text has dropped below three characters, the hint is
                                // shown instead.
                                if(!searchKeyword.equals(searchInput.getText().toString())) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            afterTextChanged(searchInput.getEditableText()); // simulate after input changed event
                                        }
                                    });
                                }
                                else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success with data, a non-empty "pros" array fills
                                            // the result list and an empty one shows the not-found
                                            // text. A failure shows the returned message in a fail
                                            // alert and leaves the previous results in place.
                                            if (success && data != null) {

                                                if(data.key("pros").count() > 0) {
                                                    searchRecyclerView.setVisibility(View.VISIBLE);
                                                    searchAdapter.refresh(data);
                                                }
                                                else {
                                                    emptyText.setVisibility(View.VISIBLE);
                                                    searchRecyclerView.setVisibility(View.INVISIBLE);
                                                    emptyText.setText("نتیجه ای پیدا نشد");
                                                }
                                            }
                                            else {
                                                AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("برای جستجو سه حرف یا بیشتر بنویسید");
                    clearButton.setVisibility(View.INVISIBLE);
                    searchRecyclerView.setVisibility(View.INVISIBLE);
                    loadingView.hideLoading();
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The dialog height is 75% of the display height in pixels, converted to dp; a 1920 px
        // display gives 1440 px before conversion. The controller is kept in searchDialog so a
        // successful add in onProSelected can close it too.
        searchDialog = PickerDialogController.showWithCustomView(view,
            UtilityHelper.pxToDp((int) (getWindowManager().getDefaultDisplay().getHeight() * 0.75)),
            "افزودن متخصص به لیست",
            this, new PickerDialogController.PickerDialogResult() {
                @Override
                public void onFinish(JSON data) {
                    searchDialog.dialog.dismiss();
                }
            }
        );

        // Focus and the soft keyboard are requested only after the delay passed to
        // UtilityHelper.delay, so they come after showWithCustomView has put the dialog up.
        UtilityHelper.delay(1.0, new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay() {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The lists are redrawn first from whatever DataManagement already holds, and then both
        // lists are requested without a completion callback.
        refreshViews();

        DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(null);
        DataManagement.getInstance().fetchCustomerSuggestedProListIfNeeded(null);
    }

    @Override
    public void onMessageReceive(DataManagement.DataManagementBroadCastName name) {

        // A change broadcast for either list redraws both lists; the two branches differ only in
        // the order of the two calls.
        if (name == DataManagement.DataManagementBroadCastName.customerProFavoriteListChanged) {
            refreshFavoriteList();
            refreshSuggestedList();
        }
        if (name == DataManagement.DataManagementBroadCastName.customerProSuggestedListChanged) {
            refreshSuggestedList();
            refreshFavoriteList();
        }
    }

    private void refreshViews() {
        refreshFavoriteList();
        refreshSuggestedList();
    }

    private void refreshSuggestedList() {

        proSuggestionListAdapter.notifyDataSetChanged();
        // The suggested-pros row is hidden entirely while the suggested list is empty.
        suggestedProsContainer.setVisibility(DataManagement.getInstance().getCustomerProSuggestedList().size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void refreshFavoriteList() {

        // Each full redraw first sets pinnedItemPosition to -1, so the adapter starts with no
        // pinned row.
        proListAdapter.pinnedItemPosition = -1;
        proListAdapter.notifyDataSetChanged();
        noPros.setVisibility(DataManagement.getInstance().getCustomerProFavoriteList().size() == 0 ? View.VISIBLE : View.GONE);
        // An empty list forces editing mode off, with pull-to-refresh back on, since
        // onRightButtonAction ignores taps while the list is empty.
        if(DataManagement.getInstance().getCustomerProFavoriteList().size() == 0) {
            editingMode = false;
            refreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onBackButtonAction() {
        finish();
    }

    @Override
    public void onRightButtonAction() {

        // Taps are ignored while the favorites list is empty; otherwise each tap toggles editing
        // mode.
        if(DataManagement.getInstance().customerProFavoriteList.size() != 0) {

            if (editingMode) {
                disableEditingMode();
            } else {
                enableEditingMode();
            }
        }
    }

    /**
     * Sets the flag, turns pull-to-refresh off, rebinds the rows through refreshFavoriteList, and
     * then animates right_view's width from 0 to 20 dp on every row currently attached to the
     * recycler view. Rows not attached at this moment are not animated.
     */
    private void enableEditingMode() {
        editingMode = true;
        refreshLayout.setEnabled(false);
        refreshFavoriteList();
        for(int i = 0; i < proListRecyclerView.getChildCount(); i++) {
            AnimationHelper.animateView(proListRecyclerView.getChildAt(i).findViewById(R.id.right_view), Skill.Linear, "width", 100, 0.0f, UtilityHelper.dpToPx(20));
        }
    }

    /**
     * Mirrors enableEditingMode in reverse, animating right_view from 20 dp back to 0, without a
     * list redraw.
     */
    private void disableEditingMode() {
        editingMode = false;
        refreshLayout.setEnabled(true);
        for(int i = 0; i < proListRecyclerView.getChildCount(); i++) {
            AnimationHelper.animateView(proListRecyclerView.getChildAt(i).findViewById(R.id.right_view), Skill.Linear, "width", 100, UtilityHelper.dpToPx(20), 0.0f);
        }
    }

    @Override
    public void onProSelected(final String id, String name) {

         // The dialog stays open while the add request runs: autoHide is off, and it cannot be
         // cancelled by a touch outside or the back key. It closes only on success, or through
         // dismiss() when the user declines.
         addProToFavortiesDialog = PickerDialogController.showYesNoDialog("برای افزودن متخصص '" + name + "' به لیست اطمینان دارید؟", this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                // The confirm path shows a spinner on the OK button and disables the dialog's
                // whole view tree during the request, and both are restored whatever the outcome.
                // On success this dialog and the search dialog close and the favorites are
                // requested again; on failure the dialog stays open with an alert, so the user can
                // retry or decline.
                if(data.key("ok").booleanValue()) {
                    addProToFavortiesDialog.okButton.showLoading();
                    UtilityHelper.enableDisableViewGroup(addProToFavortiesDialog.okButton.getRootView(), false);
                    APIHelper.getInstance().addProToFavorties(id, new APIHelper.APIHelperInterface() {
                        @Override
                        public void onComplete(final boolean success, final String message, final JSON data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addProToFavortiesDialog.okButton.hideLoading();
                                    UtilityHelper.enableDisableViewGroup(addProToFavortiesDialog.okButton.getRootView(), true);
                                    if (success && data != null) {
                                        addProToFavortiesDialog.dialog.dismiss();
                                        if(searchDialog != null) {
                                            searchDialog.dialog.dismiss();
                                        }
                                        DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(null);
                                    } else {
                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    addProToFavortiesDialog.dialog.dismiss();
                }
            }
        }
        );
        addProToFavortiesDialog.autoHide = false;
        addProToFavortiesDialog.dialog.setCanceledOnTouchOutside(false);
        addProToFavortiesDialog.dialog.setCancelable(false);
    }

    @Override
    public void onSuggestedProSelected(JSON proInfo) {
        // A tapped suggestion opens the DialogHelper dialog for that pro, passing its JSON as
        // received from the adapter.
        DialogHelper.getInstance().showDialogForSuggestedPro(this, proInfo);
    }

    /**
     * proId identifies the pro on the server, while position is its adapter position. The local
     * list changes only after the server confirms the removal.
     */
    @Override
    public void onProDeleted(String proId, final int position) {

        // The screen is disabled and the refresh spinner shown while the removal request runs, and
        // both are restored before the result is handled.
        UtilityHelper.enableDisableViewGroup(proListRecyclerView.getRootView(), false);
        refreshLayout.setRefreshing(true);
        APIHelper.getInstance().removeProFromFavorites(proId, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String message, final JSON data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        UtilityHelper.enableDisableViewGroup(proListRecyclerView.getRootView(), true);
                        if (success && data != null) {
                            // position is an int, so remove(int) removes by index, not by object.
                            DataManagement.getInstance().customerProFavoriteList.remove(position);
                            proListAdapter.pinnedItemPosition = -1;
                            proListAdapter.notifyItemRemoved(position);
                            proListAdapter.notifyDataSetChanged();
                            // noPros is shown once the removal leaves the favorites list empty.
                            if(DataManagement.getInstance().customerProFavoriteList.size() == 0) {
                                noPros.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // On failure the local list is untouched, and the redraw shows it
                            // unchanged along with the error message.
                            proListAdapter.pinnedItemPosition = -1;
                            proListAdapter.notifyDataSetChanged();
                            AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                        }
                    }
                });
            }
        });
    }

    /**
     * The three arguments are not read; changeProFavoriteOrder receives only a callback. On
     * failure it shows an alert, leaves editing mode and requests the favorites again, since
     * onMove has already reordered the local list.
     */
    @Override
    public void onProOrderChanged(String proId, int from, int to) {

        UtilityHelper.enableDisableViewGroup(proListRecyclerView.getRootView(), false);
        APIHelper.getInstance().changeProFavoriteOrder(new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String message, final JSON data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilityHelper.enableDisableViewGroup(proListRecyclerView.getRootView(), true);
                        if (!success || data == null) {
                            AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                            disableEditingMode();
                            DataManagement.getInstance().fetchCustomerFavoriteProListIfNeeded(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drag-to-reorder callback for the favorites list. Long-press drag works only while
     * editingMode is set, and isItemViewSwipeEnabled returns false for every row.
     */
    private class ProListTouchHelperCallback extends ItemTouchHelper.Callback {

        private final RecyclerView.Adapter mAdapter;

        public ProListTouchHelperCallback(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return editingMode;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag vertically, swipe horizontally
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();

            // Each onMove swaps two neighboring entries in the shared list, and a drag produces
            // one call per step. For example, dragging A down in [A,B,C] gives swap(0,1) → [B,A,C]
            // and then swap(1,2) → [B,C,A].
            Collections.swap(DataManagement.getInstance().customerProFavoriteList, fromPosition, toPosition);
            proListAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // clearView runs whenever a dragged row is released, so the order request is sent
            // after every release, including one that moved nothing.
            onProOrderChanged(null, -1, -1);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            final int position = viewHolder.getAdapterPosition();
            // The server id comes from the "id" key of the JSON entry at the swiped adapter
            // position, and it is passed to onProDeleted together with that position.
            onProDeleted(DataManagement.getInstance().customerProFavoriteList.get(position).key("id").stringValue(), position);
        }
    }

}
