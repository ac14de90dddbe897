/*
 * Lists the customer's payments from the DataManagement singleton as transaction rows, or shows a
 * single placeholder row when there are none. getItemCount recomputes the size and the noData flag
 * on each call, and getItemViewType relies on that flag to give position 0 the placeholder type.
 */
package com.ixbetor.customer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

public class TransactionsListAdapter extends RecyclerView.Adapter<TransactionsListAdapter.viewHolder> {
    private static final int VIEW_TYPE_ITEM = 100;
    private static final int VIEW_TYPE_NO_DATA = 103;
    /**
     * Set only by getItemCount, so getItemViewType reflects the list size seen at the most recent
     * count.
     */
    private boolean noData;
    /**
     * Size of the payment list at the last getItemCount call.
     */
    Integer itemCount = 0;

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        viewHolder holder;
        RelativeLayout v;
        if (viewType == VIEW_TYPE_NO_DATA) {
            v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.nodata_placeholder, parent, false);
            ((AMTextView) v.findViewById(R.id.noData)).setText("تراکنشی برای مشاهده وجود ندارد.");
            // The placeholder text is fixed at creation, so binding has nothing to do for this
            // holder.
            holder = new NoDataViewHolder(v);
        }
        else {
            v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.transactions_item, parent, false);
            holder = new itemHolder(v);

        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With no data only position 0 exists, and it gets the placeholder; otherwise every
        // position is a transaction.
        return (position == 0 && noData) ? VIEW_TYPE_NO_DATA : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        itemCount = DataManagement.getInstance().getCustomerPaymentList().size();
        noData = true;
        if (itemCount > 0) {
            noData = false;
        }
        // A single placeholder row is shown when there are no transactions
        return noData ? 1 : itemCount;
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        if (itemHolder.class.isInstance(holder)) {
            // Positions map one to one onto the payment list, because no extra row is added when
            // data exists.
            JSON transaction = DataManagement.getInstance().getCustomerPaymentList().get(position);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(transaction.key("title").stringValue());
            ((TextView)
                    holder.itemView.findViewById(R.id.time)).setText(DateHelper.getPersianDateFrom(DateHelper.getUnixTimeFromGregorianDateString(transaction.key("date").stringValue(), null), "yy-MM-dd ساعت HH:mm"));
            ((TextView) holder.itemView.findViewById(R.id.description)).setText(transaction.key("content").stringValue());
        }
    }

    /**
     * Keeps its own itemView field, set to the same view handed to the superclass, and
     * onBindViewHolder reads that field.
     */
    public class viewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public viewHolder(View view) {
            super(view);
            itemView = view;
        }


    }

    public class itemHolder extends viewHolder {

        public itemHolder(View view) {
            super(view);
        }

    }

    /**
     * Marks the placeholder row, so onBindViewHolder skips it.
     */
    public class NoDataViewHolder extends viewHolder {

        public NoDataViewHolder(View view) {
            super(view);
        }

    }


}
