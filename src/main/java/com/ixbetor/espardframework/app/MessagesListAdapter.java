/*
 * Shows the shared DataManagement message list in a swipeable RecyclerView, with one placeholder
 * row when that list is empty. Binding reads each message JSON for its title, content, read flag,
 * trigger time and icon. Tapping a row marks it read on the server and locally, redraws it, and
 * hands its action object to NotificationHelper. The remove button asks the server to delete the
 * message and drops it from the list at once. A right swipe pins a row slid open by a fifth of its
 * width. pinnedItemPosition, shared with the two swipe result actions, keeps that offset across
 * rebinds until an unpin swipe or a removal clears it.
 */
package com.ixbetor.espardframework.app;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import eu.amirs.JSON;

import java.util.Date;

public class MessagesListAdapter extends RecyclerView.Adapter<MessagesListAdapter.SingleMessageView>
        implements SwipeableItemAdapter<MessagesListAdapter.SingleMessageView> {
    private static final int VIEW_TYPE_ITEM = 100;
    private static final int VIEW_TYPE_NO_DATA = 103;
    Activity activity;
    /**
     * True while the message list is empty. The constructor sets it, each getItemCount call
     * refreshes it, and getItemViewType reads the latest value.
     */
    private boolean noData;
    /**
     * Adapter position of the row held slid open, or -1 when no row is pinned. The swipe result
     * actions and the remove handler write it, and binding reads it.
     */
    int pinnedItemPosition = -1;

    public MessagesListAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids come from getItemId below, which derives them from the position alone.
        setHasStableIds(true);

        if (DataManagement.getInstance().messagesList.size() < 1) {
            noData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are one-based positions, so position 0 gets id 1. An id therefore belongs to a slot
        // rather than to a particular message.
        return position + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the placeholder, and only while noData is set; getItemCount then
        // reports a single row.
        if (position == 0 && noData) {
            return VIEW_TYPE_NO_DATA;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public SingleMessageView onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        SingleMessageView holder;

        if (viewType == VIEW_TYPE_NO_DATA) {
            // The placeholder is inflated against the parent without attaching, so it takes the
            // parent's layout params; its text view then gets the empty-list message.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nodata_placeholder, viewGroup, false);
            ((AMTextView) layout.findViewById(R.id.noData)).setText("پیامی برای نمایش وجود ندارد.");

            // The placeholder holder subclasses SingleMessageView, so it fits the adapter's single
            // holder type.
            holder = new NoDataViewHolder(layout);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_view_item, null);
            holder = new SingleMessageView(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final SingleMessageView element, final int i) {
        // The placeholder row has nothing to bind.
        if (!NoDataViewHolder.class.isInstance(element)) {
            // Binds only positions that still exist in the list, for example when a bind arrives
            // after a removal has shortened it.
            if (i <= (DataManagement.getInstance().messagesList.size() - 1)) {
                final JSON messageInfo = DataManagement.getInstance().messagesList.get(i);

                element.messageTitle.setText(messageInfo.key("title").stringValue());
                element.messageContent.setText(messageInfo.key("content").stringValue());
                element.newMessage.setVisibility(messageInfo.key("isRead").booleanValue() ? View.INVISIBLE : View.VISIBLE);
                // The trigger time is parsed to Unix seconds and multiplied by 1000 for Date's
                // milliseconds. The relative-time text then goes through
                // UtilityHelper.persianNumber.
                long triggerTime = DateHelper.getUnixTimeFromGregorianDateString(messageInfo.key("triggerTime").stringValue(), null);
                element.time.setText(UtilityHelper.persianNumber(DateHelper.timeAgoSinceDate(new Date(triggerTime * 1000), false)));

                // The icon URL is optional, and setImageUrl is called only when the key exists.
                if (messageInfo.key("iconUrl").exist()) {
                    element.icon.setImageUrl(messageInfo.key("iconUrl").stringValue());
                }

                element.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Sends a one-element id array. Only a failure is reported, as an alert
                        // posted to the UI thread through the activity.
                        APIHelper.getInstance().readMessages(JSON.create(JSON.array(messageInfo.key("id").stringValue())), new APIHelper.APIHelperInterface() {
                            @Override
                            public void onComplete(boolean succeeded, final String message, JSON result) {
                                if (!succeeded) {
                                    MessagesListAdapter.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertView.show(AlertView.TYPE_FAIL, message, MessagesListAdapter.this.activity);
                                        }
                                    });
                                }
                            }
                        });
                        // The local copy is marked read without waiting for the server's reply.
                        messageInfo.addEditWithKey("isRead", true);

                        // Every entry in the list whose id matches is replaced by the updated
                        // JSON.
                        for (int x = 0; x < DataManagement.getInstance().messagesList.size(); x++){
                            if (DataManagement.getInstance().messagesList.get(x).key("id").stringValue().equals(messageInfo.key("id").stringValue())) {
                                DataManagement.getInstance().messagesList.set(x, messageInfo);
                            }
                        }

                        // Redraws the row at its bind-time position i and hides the unread marker
                        // directly on this holder.
                        MessagesListAdapter.this.notifyItemChanged(i, messageInfo);
                        element.newMessage.setVisibility(View.INVISIBLE);

                        // The message's action object goes to NotificationHelper, which dispatches
                        // on its type field.
                        NotificationHelper.getInstance().showNotification(messageInfo.key("action"), MessagesListAdapter.this.activity);
                    }
                });

                element.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same pattern as the read call: a one-element id array, with an alert
                        // only when the request fails.
                        APIHelper.getInstance().deleteMessages(JSON.create(JSON.array(messageInfo.key("id").stringValue())), new APIHelper.APIHelperInterface() {
                            @Override
                            public void onComplete(boolean succeeded, final String message, JSON result) {
                                if (!succeeded) {
                                    MessagesListAdapter.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertView.show(AlertView.TYPE_FAIL, message, MessagesListAdapter.this.activity);
                                        }
                                    });
                                }
                            }
                        });

                        // The entry at bind-time position i is removed right away, before the
                        // server replies, so a failed delete only shows the alert.
                        DataManagement.getInstance().messagesList.remove(i);
                        // The pin is cleared because every row after the removed one moves up by
                        // one position.
                        pinnedItemPosition = -1;
                        // Every row is redrawn, since positions and the position-based ids all
                        // shift.
                        MessagesListAdapter.this.notifyDataSetChanged();
                    }
                });

                // Right swipes stop at 0.2 of the row width and left swipes are held at zero, so
                // only a right swipe can open a row.
                element.setMaxRightSwipeAmount(0.2f);
                element.setMaxLeftSwipeAmount(0.0f);

                // keep the pinned item slid open
                element.setSwipeItemHorizontalSlideAmount(pinnedItemPosition == i ? 0.2f : 0f);
            }
        }

    }

    @Override
    public int getItemCount() {
        noData = true;
        if (DataManagement.getInstance().messagesList.size() > 0) {
            noData = false;
        }

        // An empty list yields one placeholder row, while a list of three messages yields three
        // rows.
        return noData ? 1 : DataManagement.getInstance().messagesList.size();
    }

    @Override
    public int onGetSwipeReactionType(SingleMessageView singleMessageView, int position, int x, int y) {
        // swipe reaction flags
        return Swipeable.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetSwipeBackground(SingleMessageView singleMessageView, int position, int type) {
        // Behind views are shown only while a swipe with a non-neutral type is in progress.
        if (type == Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND) {
            singleMessageView.mBehindViews.setVisibility(View.GONE);
        } else {
            singleMessageView.mBehindViews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SwipeResultAction onSwipeItem(SingleMessageView singleMessageView, int i, int result) {
        // A right swipe pins the row. Any other result for a real position unpins it. A position
        // of -1 (RecyclerView.NO_POSITION) gets no action.
        switch (result) {
            case Swipeable.RESULT_SWIPED_RIGHT:
                return new SwipeLeftResultAction(this, i);
            default:
                if (i != -1) {
                    return new UnpinResultAction(this, i);
                }
                break;
        }

        return null;
    }

    /**
     * Leaves the row at its swiped-out offset and records its position as the pinned one.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MessagesListAdapter mAdapter;
        private final int mPosition;

        SwipeLeftResultAction(MessagesListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (mAdapter.pinnedItemPosition != mPosition) {
                mAdapter.pinnedItemPosition = mPosition;
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Lets the row return to its resting place and clears any pin the adapter holds.
     */
    private static class UnpinResultAction extends SwipeResultActionDefault {
        private MessagesListAdapter mAdapter;
        private final int mPosition;

        UnpinResultAction(MessagesListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (mAdapter.pinnedItemPosition > -1) {
                mAdapter.pinnedItemPosition = -1;
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Holder for one message row. mContainer is the part that slides, and mBehindViews sits behind
     * it and is shown or hidden by onSetSwipeBackground.
     */
    public class SingleMessageView extends AbstractSwipeableItemViewHolder {
        public FrameLayout mContainer;
        public RelativeLayout mBehindViews;
        public PrimaryButton removeButton;
        public AMTextView messageTitle;
        public AMTextView messageContent;
        public AMTextView time;
        public AMSmartImageView icon;
        public RelativeLayout newMessage;

        public SingleMessageView(View view) {
            super(view);

            // Each view is looked up by id once, when the holder is created.
            mContainer = (FrameLayout) view.findViewById(R.id.container);
            mBehindViews = (RelativeLayout) view.findViewById(R.id.behind_views);
            removeButton = (PrimaryButton) view.findViewById(R.id.remove_item_button);
            messageTitle = (AMTextView) view.findViewById(R.id.message_title);
            messageContent = (AMTextView) view.findViewById(R.id.message_content);
            time = (AMTextView) view.findViewById(R.id.time_text);
            newMessage = (RelativeLayout) view.findViewById(R.id.new_message);
            icon = (AMSmartImageView) view.findViewById(R.id.icon_image);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    /**
     * Placeholder holder, which onBindViewHolder recognises by its class and skips.
     */
    public class NoDataViewHolder extends SingleMessageView {
        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Local alias so that the library's swipe constants read as Swipeable.RESULT_SWIPED_RIGHT and
     * the like.
     */
    private interface Swipeable extends SwipeableItemConstants {
    }
}
