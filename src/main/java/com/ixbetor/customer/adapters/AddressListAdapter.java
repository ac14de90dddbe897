/*
 * Shows a list of addresses from a JSON array as swipeable rows, each with a radio image for its
 * checked state and a remove button that is revealed by a short right swipe. The swipe library
 * asks for a reaction type, draws the behind views and then runs one of two result actions, which
 * set or clear the shared pinnedItemPosition. onBindViewHolder reads that field so a pinned row is
 * redrawn still slid open. Selection and removal go out through AddressListInterface, and the
 * caller is expected to call refresh with new data afterwards.
 */
package com.ixbetor.customer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import eu.amirs.JSON;

public class AddressListAdapter
        extends RecyclerView.Adapter<AddressListAdapter.ViewHolder>
        implements SwipeableItemAdapter<AddressListAdapter.ViewHolder> {

    /**
     * Adapter position of the row held open after a right swipe, or -1 when no row is pinned; only
     * one row can be pinned at a time.
     */
    int pinnedItemPosition = -1;
    /**
     * Array of address objects with "id", "name" and "checked" keys, replaced as a whole by
     * refresh.
     */
    JSON data;
    AddressListInterface addressListInterface;

    public AddressListAdapter() {
        // The swipe manager keys its per-item swipe state on item ids, so ids must be stable.
        setHasStableIds(true);
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder viewHolder, int position, int x, int y) {
        // Both directions are allowed here, but onBindViewHolder limits the left swipe amount to
        // 0, so in practice only right swipes move a row.
        return Swipeable.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetSwipeBackground(ViewHolder viewHolder, int position, int type) {
        // The behind views, which hold the remove button, are hidden while the row is at rest so
        // they don't show through, and shown as soon as a swipe begins.
        if (type == Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND) {
            viewHolder.mBehindViews.setVisibility(View.GONE);
        } else {
            viewHolder.mBehindViews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SwipeResultAction onSwipeItem(ViewHolder viewHolder, int position, int result) {
        switch (result) {
            // A right swipe pins the row open; any other result unpins it, and a swipe with no
            // valid position gets no action.
            case Swipeable.RESULT_SWIPED_RIGHT:
                return new SwipeLeftResultAction(this, position);
            default:
                if (position != RecyclerView.NO_POSITION) {
                    return new UnpinResultAction(this, position);
                } else {
                    return null;
                }
        }
    }

    public void setAddressListInterface(AddressListInterface i) {
        this.addressListInterface = i;
    }

    /**
     * The pinned position is not cleared here, so after a refresh the same index stays open even
     * if it now holds a different address.
     */
    public void refresh(JSON d) {
        this.data = d;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the address, so the row at position 0 gets id 1; after a
        // removal the following addresses take over their neighbours' ids.
        return position + 1;
    }

    public interface AddressListInterface {
        void onAddressDeleted(String id, int pos);

        void onAddressSelected(String id, int pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View addressItemView = inflater.inflate(R.layout.address_item, parent, false);

        ViewHolder addressItemViewHolder = new ViewHolder(addressItemView);
        return addressItemViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.mView;
        // dataItem and position are captured by the click listeners below, so a click reports the
        // values from the last bind, not from the current data.
        JSON dataItem = data.index(position);

        AMTextView addressNameTextView = view.findViewById(R.id.address_text_view);
        addressNameTextView.setText(dataItem.key("name").stringValue());

        AMSmartImageView selectedImageView = view.findViewById(R.id.address_select_radio_image);
        selectedImageView.setImageResource(dataItem.key("checked").booleanValue() ?
                R.mipmap.ic_radio_button_checked : R.mipmap.ic_radio_button );

        // The select listener is attached only if an interface is already set when the row is
        // bound, so setAddressListInterface should come before the first refresh.
        if (addressListInterface != null) {
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressListInterface.onAddressSelected(dataItem.key("id").stringValue(), position);
                }
            });
        }

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addressListInterface != null) {
                    addressListInterface.
                            onAddressDeleted(dataItem.key("id").stringValue(), position);
                }
                // The adapter's data is not changed here, so the row stays until the caller passes
                // new data to refresh; the rebind closes any open row.
                pinnedItemPosition = -1;
                notifyDataSetChanged();
            }
        });

        // A right swipe can slide the row by at most 0.2 of its width, which is enough to reveal
        // the remove button.
        holder.setMaxRightSwipeAmount(0.2f);
        holder.setMaxLeftSwipeAmount(0);
        // Rebinding restores the 0.2 slide for the pinned row, so it stays open after scrolling or
        // recycling; every other row is drawn closed.
        holder.setSwipeItemHorizontalSlideAmount(
                (pinnedItemPosition == position) ? 0.2f : 0);
    }

    @Override
    public int getItemCount() {
        return (data == null) ? 0: data.count();
    }

    /**
     * Our ViewHolder object
     */
    public class ViewHolder
            extends AbstractSwipeableItemViewHolder {
        View mView;
        public FrameLayout mContainer;
        public RelativeLayout mBehindViews;
        public PrimaryButton removeButton;

        /**
         * Provide a reference to the views for each data item
         * Complex data labels may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public ViewHolder(View v) {
            super(v);
            mView = v;
            mContainer = mView.findViewById(R.id.container);
            mBehindViews = mView.findViewById(R.id.behind_views);
            removeButton = mView.findViewById(R.id.remove_item_button);
        }

        @Override
        public View getSwipeableContainerView() {
            // Only this container slides during a swipe, which uncovers mBehindViews under it.
            return mContainer;
        }
    }

    //This class will allow us to handle swipe event on the items
    private static class SwipeLeftResultAction
            extends SwipeResultActionMoveToSwipedDirection
    {
        private AddressListAdapter mAdapter;
        private final int mPosition;

        SwipeLeftResultAction(AddressListAdapter adapter, int position)
        {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction()
        {
            // The base action leaves the row resting at the swiped offset, so no notify is needed;
            // only the pin index is recorded.
            super.onPerformAction();

            if (mAdapter.pinnedItemPosition != mPosition) {
                mAdapter.pinnedItemPosition = mPosition;
            }
        }

        @Override
        protected void onSlideAnimationEnd()
        {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp()
        {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    private static class UnpinResultAction
            extends SwipeResultActionDefault
    {
        private AddressListAdapter mAdapter;
        private final int mPosition;

        UnpinResultAction(AddressListAdapter adapter, int position)
        {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // Any pin is cleared, whichever row it was on, while the base action slides this row
            // back to neutral.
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
     * Gives the swipe library's constants a short local name used in the switch and checks above.
     */
    private interface Swipeable extends SwipeableItemConstants {}
}
