/*
 * Shows the comments on a pro's profile from a JSON array, one row per entry, with no dividers.
 * refresh stores the array and notifies the view. Each bind shows the customer name, the comment,
 * a relative date passed through UtilityHelper.persianNumber, a service icon and a star image.
 */
package com.ixbetor.customer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

import java.util.Date;

public class ProsProfileCommentsAdapter extends RecyclerView.Adapter<ProsProfileCommentsAdapter.ViewHolder> {
    private static int TYPE_VIEWHOLDER_DIVIDER = 0;
    private static int TYPE_VIEWHOLDER_ITEM = 1;
    /**
     * Null until the first refresh; getItemCount then returns 0.
     */
    JSON data;


    /**
     * Returns the number of entries, which is also the number of rows.
     */
    public int refresh(JSON results) {
        data = results;
        notifyDataSetChanged();
        return results.count();

    }

    @Override
    public ProsProfileCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the item layout is created. getItemViewType always returns ITEM, so the holder is
        // never null here.
        ViewHolder holder = null;
        if (viewType == TYPE_VIEWHOLDER_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pros_profile_comment_item, parent, false);
            holder = new ItemViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ProsProfileCommentsAdapter.ViewHolder holder, int pos) {
        // Every holder comes from onCreateViewHolder as an ItemViewHolder, so this check always
        // passes.
        if (!DividerViewHolder.class.isInstance(holder)) {
            // There are no divider rows, so the row position is the array index.
            final int position = pos;
            final JSON item = data.index(position);
            ((AMTextView) holder.itemView.findViewById(R.id.name_text)).setText(
                    item.key("customerName").stringValue()
            );
            ((AMTextView) holder.itemView.findViewById(R.id.name_text)).setFontStyle("bold");
            ((AMTextView) holder.itemView.findViewById(R.id.comment_text)).setText(
                    item.key("rateDescription").stringValue()
            );
            ((AMTextView) holder.itemView.findViewById(R.id.date)).setText(
                    item.key("date").stringValue()
            );

            // The parsed date is treated as seconds and multiplied by 1000 for Date's millisecond
            // constructor, e.g. 1,000 becomes 1,000,000 ms. It replaces the raw date text set just
            // above. The star image name uses rateValue as a string, e.g. "3" gives "star_rate_3",
            // and nothing here catches failures.
            final long triggerTime = DateHelper.getUnixTimeFromGregorianDateString(item.key("date").stringValue() ,  null);
            (( AMTextView ) holder.itemView.findViewById(R.id.date)).setText(
                    UtilityHelper.persianNumber(
                            DateHelper.timeAgoSinceDate(new Date(triggerTime * 1000) , false)
                    )
            );

            ((AMSmartImageView) holder.itemView.findViewById(R.id.service_icon)).setImageUrl(
                    item.key("serviceTypeIcon").stringValue()
            );

            ((AMSmartImageView) holder.itemView.findViewById(R.id.stars)).setImageUrl(
                    "star_rate_"
                            +
                            item.key("rateValue").stringValue()
            );
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always ITEM, which keeps onCreateViewHolder from being asked for a divider.
        return TYPE_VIEWHOLDER_ITEM;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.count();
    }

    /**
     * Its itemView field is set to the same view that RecyclerView.ViewHolder holds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class DividerViewHolder extends ViewHolder {
        public View itemView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class ItemViewHolder extends ViewHolder {
        public View itemView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
