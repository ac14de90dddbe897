/*
 * Lists suggested pros from DataManagement's suggested list. Each entry holds a nested proUser
 * object and a suggestDescription. A bind fills in the pro's name, the description, a rate image
 * and the avatar. Tapping the row or the avatar hands the whole entry to OnProSelectedListener.
 */
package com.ixbetor.customer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

public class ProSuggestionListAdapter extends RecyclerView.Adapter<ProSuggestionListAdapter.ViewHolder> {

    /**
     * May be null; the click handler checks it before calling.
     */
    OnProSelectedListener onProSelectedListener;
    public void setOnProSelectedListener(OnProSelectedListener onProSelectedListener){
        this.onProSelectedListener = onProSelectedListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_pro_suggestion_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final View v = holder.mView;
        // Each bind reads the shared singleton list at this position, and getItemCount reads its
        // size, so changes to that list need an adapter notification.
        final JSON proInfo = DataManagement.getInstance().getCustomerProSuggestedList().get(position);
        ((AMTextView) v.findViewById(R.id.pro_name)).setFontStyle("bold");



        ((AMTextView) v.findViewById(R.id.pro_name)).setText(
                proInfo.key("proUser").key("name").stringValue());

        ((AMTextView) v.findViewById(R.id.title)).setText(
                proInfo.key("suggestDescription").stringValue());
        // Image failures are swallowed so the text still shows. The rate image name is
        // "star_rate_" plus the integer rate, e.g. 5 gives "star_rate_5". If the rate lookup
        // throws, the avatar is not set.
        try {

            ((AMSmartImageView) v.findViewById(R.id.pro_rate)).setImageUrl(
                    "star_rate_"
                            +
                            proInfo.key("proUser").key("professionalRate").intValue());

            ((AMSmartImageView) v.findViewById(R.id.profile_picture)).setImageUrl(
                    proInfo.key("proUser").key("avatarUrl").stringValue());
        }catch (Exception e){}

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ProSuggestionListAdapter.this.onProSelectedListener != null) {
                    // Passes the whole entry, not just proUser, so the listener also gets the
                    // description.
                    ProSuggestionListAdapter.this.onProSelectedListener.onSuggestedProSelected(proInfo);
                }
            }
        };
        v.setOnClickListener(onClickListener);
        v.findViewById(R.id.profile_picture).setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return DataManagement.getInstance().getCustomerProSuggestedList().size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;


        public ViewHolder(View itemView){
            super(itemView);
            mView = itemView;
        }
    }

    public interface OnProSelectedListener {
        /**
         * Method called when a professional is selected from pro suggestion list
         */
        void onSuggestedProSelected(JSON proInfo);

    }






}
