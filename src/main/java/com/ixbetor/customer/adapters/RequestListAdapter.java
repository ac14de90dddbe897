/*
 * Feeds a RecyclerView with the customer's service requests, optionally preceded by a single home
 * header row. reload picks the request list from the DataManagement singleton, caches its size and
 * notifies the view. When showHomeViewOnTop is set, getItemCount and getItemViewType add the
 * header at position 0, and onBindViewHolder shifts positions back by one to index the list.
 * Request cards open RequestDetailActivity for their request code, and the header's add button
 * opens ServiceChooserActivity.
 */
package com.ixbetor.customer.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.customer.RequestDetailActivity;
import com.ixbetor.customer.ServiceChooserActivity;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import eu.amirs.JSON;

import java.util.List;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.RequestListAdapterViewHolder> {

    /**
     * Holds either the in-progress list or the full customer request list, chosen by reload from
     * showHomeViewOnTop; every request card indexes into it.
     */
    private List<JSON> requestItems;
    /**
     * Size of requestItems captured at the last reload, so getItemCount ignores later changes to
     * the underlying list until reload runs again.
     */
    private int itemCount;
    /**
     * Read by reload, getItemCount, getItemViewType and onBindViewHolder; after changing it, call
     * reload so the chosen list, the cached count and the header offset agree.
     */
    public boolean showHomeViewOnTop = false;

    private static final int VIEW_TYPE_HOME = 101;
    private static final int VIEW_TYPE_REQUEST = 102;

    /**
     * Runs reload while showHomeViewOnTop is still false, so a new adapter starts on the full
     * customer request list.
     */
    public RequestListAdapter() {
        reload();
    }

    @Override
    public RequestListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RequestListAdapterViewHolder holder = null;
        // getItemViewType returns VIEW_TYPE_HOME only for position 0 with the header enabled;
        // every other type gets a request card.
        if (viewType == VIEW_TYPE_HOME) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_view_item, null);
            holder = new HomeViewHolder(v);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_view_item, null);
            holder = new SingleRequestCard(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RequestListAdapterViewHolder holder, int position) {
        // Request cards are matched first and header holders second; a holder of neither subtype
        // is left unbound.
        if (SingleRequestCard.class.isInstance(holder)) {
            final SingleRequestCard singleRequestCard = (SingleRequestCard) holder;
            // The home header takes position 0 when shown
            int normalizePosition = showHomeViewOnTop ? position - 1 : position;
            // Example: with the header on, position 3 reads requestItems index 2; with it off,
            // position 3 reads index 3.
            final JSON requestInfo = requestItems.get(normalizePosition);
            // statusColor must be a colour string that Color.parseColor accepts; the drawable
            // rounds two of its corners with radius 6.
            Drawable drawable = UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor(requestInfo.key("statusColor").stringValue()), 0, 6, 0, 6);
            singleRequestCard.statusBackView.setBackgroundDrawable(drawable);

            // showInProgress switches between the loading indicator and the arrow, so only one of
            // them is visible on a card, and the indicator's colour is read only when it is shown.
            singleRequestCard.inProgressView.setVisibility(requestInfo.key("showInProgress").booleanValue() ? View.VISIBLE : View.GONE);
            singleRequestCard.arrowImageView.setVisibility(requestInfo.key("showInProgress").booleanValue() ? View.GONE : View.VISIBLE);
            if (requestInfo.key("showInProgress").booleanValue()) {
                singleRequestCard.inProgressView.setIndicatorColor(Color.parseColor(requestInfo.key("inProgressColor").stringValue()));
            }

            singleRequestCard.serviceStatus.setText(requestInfo.key("statusDisplayText").stringValue());
            singleRequestCard.serviceAddress.setText(requestInfo.key("place").key("address").stringValue());
            // Only the first entry of the request's services array names the card.
            singleRequestCard.serviceTypeName.setText(requestInfo.key("services").index(0).key("displayName").stringValue());

            // doDate is parsed as a Gregorian timestamp in this pattern and then shown as a
            // Persian calendar date with weekday, day, month, year and time.
            long dateTime = DateHelper.getUnixTimeFromGregorianDateString(requestInfo.key("doDate").stringValue(), "yyyy-MM-dd HH:mm:ss");
            singleRequestCard.serviceDate.setText(DateHelper.getPersianDateFrom(dateTime, "E d MMM yy ساعت HH:mm"));
            singleRequestCard.requestCodeText.setText("کد سفارش: " + UtilityHelper.persianNumber(requestInfo.key("requestCode").stringValue()));
            // Copied into a final local so the anonymous click listener can capture this request's
            // code and pass it as the requestCode extra.
            final String requestCode = requestInfo.key("requestCode").stringValue();
            singleRequestCard.baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), RequestDetailActivity.class);
                    intent.putExtra("requestCode", requestCode);
                    view.getContext().startActivity(intent);
                }
            });
        }
        else if (HomeViewHolder.class.isInstance(holder)) {
            // The cover image is set only if the header layout contains a top_image view.
            if (holder.itemView.findViewById(R.id.top_image) != null) {
                CropImageView top_image = (CropImageView) holder.itemView.findViewById(R.id.top_image);
                top_image.setImageUrl(DataManagement.getInstance().getCoverImageNameOrUrl());
            }
        }
    }

    /**
     * Replaces requestItems and itemCount from the DataManagement singleton, then notifies the
     * RecyclerView so every row is rebound.
     */
    public void reload() {
        if (showHomeViewOnTop) {
            requestItems = DataManagement.getInstance().getInProgressCustomerRequestList();
        }
        else {
            requestItems = DataManagement.getInstance().customerRequestList;
        }
        itemCount = requestItems.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 4 cached requests give 5 rows with the header shown and 4 without.
        return itemCount + (showHomeViewOnTop ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showHomeViewOnTop) {
            return VIEW_TYPE_HOME;
        }
        else {
            return VIEW_TYPE_REQUEST;
        }
    }

    /**
     * Common base type so onCreateViewHolder can return either row kind; it adds nothing to
     * RecyclerView.ViewHolder.
     */
    public class RequestListAdapterViewHolder extends RecyclerView.ViewHolder {

        public RequestListAdapterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Card row for one request; it looks up its child views once at creation, so binding only sets
     * their content.
     */
    public class SingleRequestCard extends RequestListAdapterViewHolder {

        AMTextView serviceTypeName;
        AMTextView serviceAddress;
        AMTextView serviceDate;
        AMTextView serviceStatus;
        AMTextView requestCodeText;
        View statusBackView;
        AVLoadingIndicatorView inProgressView;
        View arrowImageView;
        View baseView;

        public SingleRequestCard(View view) {
            super(view);
            // The whole row view receives the click that opens the request details.
            baseView = view;
            serviceTypeName = (AMTextView) view.findViewById(R.id.service_type_name_text);
            serviceAddress = (AMTextView) view.findViewById(R.id.service_address_text);
            serviceDate = (AMTextView) view.findViewById(R.id.service_date_text);
            serviceStatus = (AMTextView) view.findViewById(R.id.service_status_text);
            requestCodeText = (AMTextView) view.findViewById(R.id.request_code_text);
            statusBackView = view.findViewById(R.id.status_back_view);
            inProgressView = (AVLoadingIndicatorView) view.findViewById(R.id.in_progress_view);
            arrowImageView = view.findViewById(R.id.arrow_image_view);
        }
    }

    /**
     * Header row; its add button is wired once at creation and opens ServiceChooserActivity.
     */
    public class HomeViewHolder extends RequestListAdapterViewHolder {

        public HomeViewHolder(View view) {
            super(view);
            view.findViewById(R.id.add_new_request_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ServiceChooserActivity.class);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
