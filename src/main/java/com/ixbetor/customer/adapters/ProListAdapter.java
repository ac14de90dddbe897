/*
 * Shows the customer's favorite pros, read from DataManagement's favorite list, as rows that can
 * be swiped and dragged. Each bind fills in the name, skills, rate image and avatar. A tap opens
 * ProsProfileActivity when ProListActivity.editingMode is off. Pressing the right handle starts a
 * drag through the ItemTouchHelper, and delete taps go to ProListChangeListener. The
 * advrecyclerview swipe callbacks let a right swipe reveal up to 20% of a row. A completed right
 * swipe stores pinnedItemPosition, which the next bind uses to keep that row slid open; any other
 * result clears it. setTouchHelper must be called before a drag handle is pressed.
 */
package com.ixbetor.customer.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixbetor.customer.ProListActivity;
import com.ixbetor.customer.ProsProfileActivity;
import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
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

public class ProListAdapter extends RecyclerView.Adapter<ProListAdapter.ViewHolder> implements
        SwipeableItemAdapter<ProListAdapter.ViewHolder> {
    /**
     * Position of the one row held slid open, or NO_POSITION (-1) when no row is. onBindViewHolder
     * reads it.
     */
    public int pinnedItemPosition = RecyclerView.NO_POSITION;
    private ProListChangeListener proListChangeListener;
    /**
     * Set through setTouchHelper and used only by the right_view touch listener.
     */
    private ItemTouchHelper touchHelper;

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public ProListAdapter(ProListAdapter.ProListChangeListener proListChangeListener) {
        this.proListChangeListener = proListChangeListener;
        // Stable ids come from getItemId, so each pro in the list needs a distinct id for
        // RecyclerView and the swipe library to track rows.
        setHasStableIds(true);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_pro_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final View v = holder.mView;
        // Each bind reads the shared singleton list at this position, and getItemCount reads the
        // size of the same list, so changes to that list must be followed by an adapter
        // notification.
        final JSON proInfo = DataManagement.getInstance().getCustomerProFavoriteList().get(position);
        ((AMTextView) v.findViewById(R.id.pro_name)).setFontStyle("bold");


        ((AMTextView) v.findViewById(R.id.pro_name)).setText(
                proInfo.key("name").stringValue());
        ((AMTextView) v.findViewById(R.id.pro_description)).setText(
                "تخصص ها: " + proInfo.key("skills").stringValue());

        // Image failures are swallowed so the row still shows its text. The rate image name is
        // "star_rate_" plus the integer rate, e.g. a rate of 4 gives "star_rate_4". If the rate
        // lookup throws, the avatar is not set either.
        try {
            ((AMSmartImageView) v.findViewById(R.id.pro_rate)).setImageUrl(
                    "star_rate_"
                            +
                            proInfo.key("professionalRate").intValue());

            ((AMSmartImageView) v.findViewById(R.id.profile_picture)).setImageUrl(proInfo.key("avatarUrl").stringValue());
        }catch (Exception  e){}

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editingMode is checked when the tap happens, not at bind time, so switching
                // modes takes effect without a rebind.
                if (!ProListActivity.editingMode) {
                    Intent i = new Intent(v.getContext(), ProsProfileActivity.class);
                    i.putExtra("proId" , proInfo.key("id").stringValue());
                    i.putExtra("proName" , proInfo.key("name").stringValue());
                    // The rate is passed as a string extra, while the rate image uses its integer
                    // value.
                    i.putExtra("proRate" , proInfo.key("professionalRate").stringValue());
                    i.putExtra("proAvatar" , proInfo.key("avatarUrl").stringValue());
                    v.getContext().startActivity(i);
                }
            }
        };
        // The same listener goes on the row, the avatar and the swipeable container, so a tap
        // anywhere on the visible part opens the profile.
        v.setOnClickListener(onClickListener);
        v.findViewById(R.id.profile_picture).setOnClickListener(onClickListener);
        holder.mContainer.setOnClickListener(onClickListener);



            // A touch-down on the handle starts the drag at once and consumes the event. Every
            // other action returns false and passes through.
            v.findViewById(R.id.right_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            touchHelper.startDrag(holder);
                            return true;
                        }
                    }
                    return false;
                }
            });

        // Both left_view and removeButton report the row's current position, which a drag changes
        // without a rebind. Removing the row is left to the listener.
        v.findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proListChangeListener != null) {
                    proListChangeListener.onProDeleted(proInfo.key("id").stringValue()
                            , holder.getAdapterPosition());
                }
            }
        });
            // Reports the same deletion as left_view, with the row's position at tap time.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (proListChangeListener != null) {
                        proListChangeListener.onProDeleted(proInfo.key("id").stringValue()
                                , holder.getAdapterPosition());
                    }
                }
            });


        // Outside editing mode both side views are collapsed to zero width, which resets any width
        // a recycled row kept. In editing mode their widths are left as they are.
        if(!ProListActivity.editingMode){
            AnimationHelper.setValueForProperty(v.findViewById(R.id.left_view), "width", 0f);
            AnimationHelper.setValueForProperty(v.findViewById(R.id.right_view),"width", 0f);
        }

        // A right swipe can reveal at most 0.2 of the width, and a left swipe is turned off by a 0
        // amount. The pinned row is bound already slid by 0.2: with pinnedItemPosition 3, row 3
        // gets 0.2 and every other row gets 0.
        holder.setMaxRightSwipeAmount(0.2f);
        holder.setMaxLeftSwipeAmount(0.0f);
        holder.setSwipeItemHorizontalSlideAmount(pinnedItemPosition == position ? 0.2f : 0.0f);
    }

    @Override
    public int getItemCount() {
        // Must agree with the list that onBindViewHolder and getItemId read.
        return DataManagement.getInstance().getCustomerProFavoriteList().size();
    }


    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // Swiping is allowed only outside editing mode and turned off while editing.
        if(!ProListActivity.editingMode) {
            return Swipeable.REACTION_CAN_SWIPE_BOTH_H;
        }else{
            return Swipeable.REACTION_CAN_NOT_SWIPE_ANY;
        }
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        // The views behind the row are shown for any swipe background and hidden for the neutral
        // one.
        if (type == Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND) {
            holder.mBehindViews.setVisibility(View.GONE);
        } else {
            holder.mBehindViews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        // A right swipe pins the row. Any other result unpins it, or gives no action when the
        // position is NO_POSITION.
        switch (result) {
            // pin
            case Swipeable.RESULT_SWIPED_RIGHT:
                return new SwipeLeftResultAction(this, position);
            // otherwise unpin
            default:
                if (position != RecyclerView.NO_POSITION) {
                    return new UnpinResultAction(this, position);
                } else {
                    return null;
                }
        }
    }

    @Override
    public long getItemId(int position) {
        // Reads the list field directly rather than through the getter, and returns the pro's id
        // as an int widened to long.
        return DataManagement.getInstance().customerProFavoriteList.get(position).key("id").intValue();
    }

    /**
     * mContainer is the part that slides, as returned by getSwipeableContainerView. mBehindViews
     * is the layer a swipe reveals, and onSetSwipeBackground toggles it.
     */
    public class ViewHolder extends AbstractSwipeableItemViewHolder {
        View mView;
        public FrameLayout mContainer;
        public RelativeLayout mBehindViews;
        public PrimaryButton removeButton;


        public ViewHolder(View itemView){
            super(itemView);

            mView = itemView;
            mContainer = (FrameLayout) itemView.findViewById(R.id.container);
            mBehindViews = (RelativeLayout) itemView.findViewById(R.id.behind_views);
            removeButton = (PrimaryButton) itemView.findViewById(R.id.remove_item_button);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    /**
     * Returned for RESULT_SWIPED_RIGHT. After the library's move-to-swiped-direction action runs,
     * it records the row as the pinned one.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private ProListAdapter mAdapter;
        private final int mPosition;

        SwipeLeftResultAction(ProListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // Replaces any earlier pin, so at most one position is stored.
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
            // Drops the adapter reference once the library is done with the action.
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Returned for any non-right result that has a valid position. After the library's default
     * action, it clears the pin whichever row held it.
     */
    private static class UnpinResultAction extends SwipeResultActionDefault {
        private ProListAdapter mAdapter;
        private final int mPosition;

        UnpinResultAction(ProListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // Same as checking for NO_POSITION, because positions never go below -1.
            if (mAdapter.pinnedItemPosition > -1) {
                mAdapter.pinnedItemPosition = RecyclerView.NO_POSITION;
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
     * The position argument is the adapter position when the delete view was tapped.
     */
    public interface ProListChangeListener {
        /**
         * Method called when a professional inside the customers pro list wants to be removed or swiped off
         *
         * @param professionalUserId - Professional userId to be removed from customer pro list
         */
        void onProDeleted(String professionalUserId , int position);

        void onProOrderChanged(String professionalUserId , int newPosition , int oldPosition);

    }

    /**
     * Lets the swipe callbacks name the library's constants through Swipeable.
     */
    private interface Swipeable extends SwipeableItemConstants {
    }



}
