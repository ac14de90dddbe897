/*
 * Lays out the configured service categories as square tiles, two per row, and reports a tapped
 * category to a listener. The constructor derives the tile size and top margin from the screen
 * width, and onCreateViewHolder applies them to each tile. onBindViewHolder reads the
 * serviceCategories array from the DataManagement config with neighbouring positions swapped, and
 * it styles enabled and disabled categories differently. getItemCount pads an odd category count
 * to an even one, and a tile whose category lookup is null is hidden.
 */
package com.ixbetor.customer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.app.NotificationHelper;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

public class ServiceChooserAdapter extends RecyclerView.Adapter<ServiceChooserAdapter.ViewHolder> {

    private int mTilesSize = -1;
    private int mTilesMargin = -1;
    /**
     * May be null; taps on an enabled category without an action are then ignored.
     */
    CategorySelectedListener mCategorySelectedListener;

    public ServiceChooserAdapter(CategorySelectedListener serviceSelectedListener, Activity activity) {
        mCategorySelectedListener = serviceSelectedListener;

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Half of the screen width left after taking away 45dp, so two tiles fit side by side.
        mTilesSize = (displayMetrics.widthPixels - UtilityHelper.dpToPx(45)) / 2;

        // Caps the tiles at 165dp on wide screens.
        if (mTilesSize > UtilityHelper.dpToPx(165)) {
            mTilesSize = UtilityHelper.dpToPx(165);
        }

        // Example: with a 1080px width, and dpToPx returning 135 and 495 for 45 and 165, the tile
        // is (1080 - 135) / 2 = 472px, under the cap, and the margin is 540 - 472 = 68px.
        mTilesMargin = displayMetrics.widthPixels / 2 - mTilesSize;

        Log.d("TileDebug", "TilesSize: " + mTilesSize);
        Log.d("TileDebug", "mTilesMargin: " + mTilesMargin);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }
    }

    @Override
    public ServiceChooserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource id, so it can be passed straight to inflate.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        // Each tile's content view becomes an mTilesSize square with mTilesMargin above it, using
        // values fixed when the adapter was built.
        AnimationHelper.setValueForProperty(v.findViewById(R.id.content_view), "height", mTilesSize);
        AnimationHelper.setValueForProperty(v.findViewById(R.id.content_view), "width", mTilesSize);
        AnimationHelper.setValueForProperty(v.findViewById(R.id.content_view), "marginTop", mTilesMargin);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        View v = holder.mView;

        int index;

        // Swap each pair of neighbouring positions
        index = (position % 2 == 0) ? position + 1 : position - 1;

        // Positions 0, 1, 2, 3 read categories 1, 0, 3, 2. With 5 categories getItemCount returns
        // 6, so position 4 asks for index 5, past the last category, and position 5 shows index 4.
        final JSON category = DataManagement.getInstance().getAppGeneralConfig().key("serviceCategories").index(index);

        // A null category hides the tile's big container; the else branch makes it visible again
        // because holders are reused.
        if (category.isNull()) {
            v.findViewById(R.id.big_container).setVisibility(View.GONE);
        }
        else {
            v.findViewById(R.id.big_container).setVisibility(View.VISIBLE);

            ((AMTextView) v.findViewById(R.id.service_title)).setText(category.key("displayName").stringValue());
            ((AMTextView) v.findViewById(R.id.service_status)).setText(category.key("statusDisplayText").stringValue());

            // The label background is built only for categories that show the label; otherwise the
            // label is made INVISIBLE, which keeps its space in the layout.
            if (category.key("showStatusLabel").booleanValue()) {
                v.findViewById(R.id.service_status_bg).setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor(category.key("statusDisplayColor").stringValue()), 0, 0, 5, 5));
            }

            v.findViewById(R.id.service_status_bg).setVisibility(category.key("showStatusLabel").booleanValue() ? View.VISIBLE : View.INVISIBLE);

            // Any exception while setting the icon URL is ignored, so the rest of the tile still
            // binds.
            try {
                ((AMSmartImageView) v.findViewById(R.id.service_image)).setImageUrl(category.key("iconUrl").stringValue());
            } catch (Exception ex) {}

            v.findViewById(R.id.disabled_overlay).setVisibility(category.key("enable").booleanValue() ? View.GONE : View.VISIBLE);

            v.findViewById(R.id.content_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A category with an action shows a notification built from that action, even
                    // when it is disabled; the selection listener is called only for enabled
                    // categories without an action.
                    if (category.key("action").exist()) {
                        NotificationHelper.getInstance().showNotification(category.key("action"), DataManagement.getInstance().getCurrentContext());
                    }
                    else if (mCategorySelectedListener != null && category.key("enable").booleanValue()) {
                        mCategorySelectedListener.onServiceSelected(category);
                    }

                }
            });

            v.findViewById(R.id.container).setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor("#ffffff"), 3, 3, 3, 3));
            // The overlay is visible only for disabled categories, where it gets a translucent
            // grey fill with the same corner radius as the container.
            v.findViewById(R.id.disabled_overlay).setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor(category.key("enable").booleanValue() ? "#ffffff" : "#49CCCCCC"), 3, 3, 3, 3));

            if (!category.key("enable").booleanValue()) {
                ColorMatrix matrix = new ColorMatrix();
                // Zero saturation renders the disabled category's icon in greyscale.
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                ((AMSmartImageView) v.findViewById(R.id.service_image)).setColorFilter(filter);
            } else {
                // A recycled holder may still carry the grey filter of a disabled category.
                ((AMSmartImageView) v.findViewById(R.id.service_image)).clearColorFilter();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and its id doubles as the view type passed to
        // onCreateViewHolder.
        return R.layout.item_service_chooser;
    }

    @Override
    public int getItemCount() {
        // Read from the config on each call, so the count follows the current serviceCategories
        // array.
        int count = DataManagement.getInstance().getAppGeneralConfig().key("serviceCategories").count();
        // An odd count is rounded up, so 5 categories give 6 tiles and the swapped pairs in
        // onBindViewHolder stay complete.
        if (count % 2 != 0) {
            count += 1;
        }
        return count;
    }

    /**
     * Implemented by the host to receive the tapped category's JSON.
     */
    public interface CategorySelectedListener {
        public void onServiceSelected(JSON category);
    }
}
