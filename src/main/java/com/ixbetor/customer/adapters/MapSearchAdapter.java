/*
 * Filters the neighborhoods in the app's general config by town, name text and service category,
 * and shows the matches as rows with a divider between each pair. refresh rebuilds the data list
 * and notifies the view. getItemViewType, getItemCount and onBindViewHolder share one layout: even
 * rows are results and odd rows are dividers, so row pos shows data index pos / 2. Tapping a
 * result passes the first point's two coordinates and a combined town and neighborhood label to
 * the OnLocationSelectedListener, if one is set.
 */
package com.ixbetor.customer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

import java.util.ArrayList;

public class MapSearchAdapter extends RecyclerView.Adapter<MapSearchAdapter.ViewHolder> {
    /**
     * onCreateViewHolder picks a layout by these view type values, and getItemViewType returns
     * ITEM for even positions and DIVIDER for odd ones.
     */
    private static int TYPE_VIEWHOLDER_DIVIDER = 0;
    private static int TYPE_VIEWHOLDER_ITEM = 1;
    /**
     * Holds the neighborhood objects matched by the last refresh, each tagged with
     * townDisplayName. Each refresh replaces the list instead of clearing it.
     */
    public ArrayList<JSON> data = new ArrayList<>();
    /**
     * Keeps the text passed to the last refresh.
     */
    String search = "";
    /**
     * May be null; the click handler checks it before calling.
     */
    OnLocationSelectedListener onLocationSelectedListener;
    public void setOnLocationSelectedListener(OnLocationSelectedListener onLocationSelectedListener){
        this.onLocationSelectedListener = onLocationSelectedListener;
    }

    /**
     * A null townNameToSearchIn searches every town; otherwise only towns whose displayName equals
     * it exactly are searched. A neighborhood is kept when its displayName contains search,
     * case-sensitively (an empty search matches every name), and its serviceCategoryNames list
     * holds selectedServiceCategory exactly. The return value counts matches, not rows: 3 matches
     * return 3, while getItemCount then reports 5 rows.
     */
    public int refresh(String search , String townNameToSearchIn , String selectedServiceCategory) {
        this.search = search;

        data = new ArrayList<>();
        JSON towns = DataManagement.getInstance().getAppGeneralConfig().key("towns");
        for(int t = 0 ; t < towns.count() ; t++) {
            JSON town = towns.index(t);
            if(townNameToSearchIn == null
                    || town.key("displayName").stringValue().equals(townNameToSearchIn)) {
                JSON neighborhoods = town.key("neighborhoods");
                for (int i = 0; i < neighborhoods.count(); i++) {
                    JSON neighborhood = neighborhoods.index(i);
                    if(neighborhood.key("displayName").stringValue().contains(search)) {
                        // The loop stops at the first category name that matches.
                        boolean neighborhoodSupportsCategory = false;
                        JSON supportedServiceCategoryNamesInNeighborhood = neighborhood.key("serviceCategoryNames");
                        for(int p = 0 ; p < supportedServiceCategoryNamesInNeighborhood.count() ; p++) {
                            if(supportedServiceCategoryNamesInNeighborhood.index(p).stringValue().equals(selectedServiceCategory)) {
                                neighborhoodSupportsCategory = true;
                                break;
                            }
                        }
                        if(neighborhoodSupportsCategory) {
                            // Stores the town's name on the neighborhood so onBindViewHolder can
                            // build the label without looking up the town again.
                            neighborhood.addEditWithKey("townDisplayName", town.key("displayName").stringValue());
                            data.add(neighborhood);
                        }
                    }
                }
            }

        }
        // Notifies before returning so the list redraws with the new rows.
        notifyDataSetChanged();
        return data.size();
    }
    @Override
    public MapSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is created only for the two view type values, which are the only values
        // getItemViewType returns.
        ViewHolder holder = null;
        if (viewType == TYPE_VIEWHOLDER_DIVIDER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_divider_item, parent, false);
            holder = new DividerViewHolder(v);
        } else if (viewType == TYPE_VIEWHOLDER_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_result_row, parent, false);
            holder = new ItemViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MapSearchAdapter.ViewHolder holder, int pos) {
        // Divider rows show their inflated layout and need no binding.
        if (!DividerViewHolder.class.isInstance(holder)) {
            // Maps an even row to its result, e.g. row 4 shows data index 2.
            int position = pos / 2;
            final JSON item = data.get(position);

            ((AMTextView) holder.itemView.findViewById(R.id.textView)).setText(
                    item.key("townDisplayName").stringValue()+ "، " + item.key("displayName").stringValue());


            // Set on every bind because holders are recycled, so the listener always captures this
            // row's item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MapSearchAdapter.this.onLocationSelectedListener != null){
                        // The first entry of points is a pair: element 0 goes in as latitude and
                        // element 1 as longitude. The label matches the row text.
                        MapSearchAdapter.this.onLocationSelectedListener.onLocationSelected(item.key("points").index(0).index(0).doubleValue(),
                                item.key("points").index(0).index(1).doubleValue()
                                        , item.key("townDisplayName").stringValue()+ "، " + item.key("displayName").stringValue());
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? TYPE_VIEWHOLDER_ITEM : TYPE_VIEWHOLDER_DIVIDER;
    }

    /**
     * For example, 3 results give 3 * 2 - 1 = 5 rows: item, divider, item, divider, item. No
     * results give no rows.
     */
    @Override
    public int getItemCount() {
        // items alternate with dividers
        return data.size() > 0 ? data.size() * 2 - 1 : 0;
    }

    /**
     * Base holder for both row kinds. Its itemView field is set to the same view that
     * RecyclerView.ViewHolder holds. onBindViewHolder tells rows apart by the DividerViewHolder
     * subclass.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class DividerViewHolder extends MapSearchAdapter.ViewHolder {
        public View itemView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public class ItemViewHolder extends MapSearchAdapter.ViewHolder {
        public View itemView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }


    /**
     * The displayName argument is the town name and the neighborhood name joined by the same
     * separator the row shows.
     */
    public interface OnLocationSelectedListener {
        /**
         * Method called when a location is selected from map search
         *
         * @param latitude - Location latitude
         * @param longitude - Location longitude
         */
        void onLocationSelected(Double latitude , Double longitude , String displayName);

    }

}
