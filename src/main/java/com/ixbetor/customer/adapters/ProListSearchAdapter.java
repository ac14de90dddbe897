/*
 * Shows pro search results from a JSON response whose "pros" array supplies the rows, with a
 * divider between each pair. refresh stores the response and notifies the view. Even rows bind
 * pros[pos / 2] and odd rows are dividers. Tapping a result or its picture calls
 * OnProSelectedListener with the pro's id and full name.
 */
package com.ixbetor.customer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

public class ProListSearchAdapter extends RecyclerView.Adapter<ProListSearchAdapter.ViewHolder> {
    private static int TYPE_VIEWHOLDER_DIVIDER = 0;
    private static int TYPE_VIEWHOLDER_ITEM = 1;
    /**
     * Null until the first refresh; getItemCount treats null as no rows.
     */
    JSON data;
    OnProSelectedListener onProSelectedListener;
    public void setOnProSelectedListener(OnProSelectedListener onProSelectedListener){
        this.onProSelectedListener = onProSelectedListener;
    }

    /**
     * Returns the count of the object passed in, while the rows come from its "pros" array.
     */
    public int refresh(JSON results) {
        data = results;
        notifyDataSetChanged();

        return results.count();
    }

    @Override
    public ProListSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (viewType == TYPE_VIEWHOLDER_DIVIDER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_list_search_divider_item, parent, false);
            holder = new ProListSearchAdapter.DividerViewHolder(v);
        } else if (viewType == TYPE_VIEWHOLDER_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_list_search_item, parent, false);
            holder = new ProListSearchAdapter.ItemViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ProListSearchAdapter.ViewHolder holder, int pos) {
        if (!DividerViewHolder.class.isInstance(holder)) {
            // Maps an even row to its result, e.g. row 6 shows pros[3].
            int position = pos / 2;
            final JSON item = data.key("pros").index(position);
            ((AMTextView) holder.itemView.findViewById(R.id.pro_name_text)).setText(item.key("firstName").stringValue() + " " + item.key("lastName").stringValue());


            // Image failures are swallowed so the name still shows. If the avatar lookup throws,
            // the star image is not set. The star image name is "star_rate_" plus the integer
            // rate.
            try {
                ((AMSmartImageView) holder.itemView.findViewById(R.id.pro_profile_image)).setImageUrl(
                        item.key("avatarUrl").stringValue());
                ((AMSmartImageView) holder.itemView.findViewById(R.id.stars)).setImageUrl(
                        "star_rate_"
                                +
                                item.key("professionalRate").intValue());

            }catch (Exception  e){}

            // Builds the name the same way as the row text: first name, a space, then last name.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ProListSearchAdapter.this.onProSelectedListener != null){
                        ProListSearchAdapter.this.onProSelectedListener.onProSelected(item.key("id").stringValue(),
                                item.key("firstName").stringValue() + " " + item.key("lastName").stringValue());
                    }
                }
            };

            // The same listener goes on the row and the picture, so a tap on either selects the
            // pro.
            holder.itemView.setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.pro_profile_image).setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? TYPE_VIEWHOLDER_ITEM : TYPE_VIEWHOLDER_DIVIDER;
    }

    /**
     * There are 0 rows before the first refresh or with no pros. After that, for example, 4 pros
     * give 7 rows.
     */
    @Override
    public int getItemCount() {
        // items alternate with dividers
        return data == null || data.key("pros").count() == 0 ? 0 : data.key("pros").count() * 2 - 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * onBindViewHolder uses this type to skip binding for divider rows.
     */
    class DividerViewHolder extends ProListSearchAdapter.ViewHolder {
        public View itemView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class ItemViewHolder extends ProListSearchAdapter.ViewHolder {
        public View itemView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public interface OnProSelectedListener {
        /**
         * Method called when a professional is selected from pro search result
         */
        void onProSelected(String selectedProId , String selectedProName);

    }




}
