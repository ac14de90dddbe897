/*
 * Shows selectable rating reasons from a JSON array, where each record has an identifier, a
 * displayName and a checked flag. getItemCount pads an odd count by one cell and stores the count
 * in fields that onBindViewHolder uses to hide one cell and choose the divider lines. Binding
 * shows each adjacent pair of records in swapped positions. A click toggles the record's checked
 * flag in the array, reports its identifier to the registered listener and redraws the cell.
 * getSelectedIdentifiers later collects the identifiers of the checked records.
 */
package com.ixbetor.espardframework.app;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

public class RatingReasonsAdapter extends RecyclerView.Adapter<RatingReasonsAdapter.ViewHolder> {
    private static int TYPE_VIEWHOLDER_DIVIDER = 0;
    private static int TYPE_VIEWHOLDER_ITEM = 1;
    /**
     * Records are changed in place by clicks and by clear, so callers holding this JSON see the
     * changes.
     */
    public JSON data;
    OnReasonSelectedInterface onReasonSelectedInterface;
    /**
     * Record count, refreshed by every getItemCount call and read when binding.
     */
    private int count;
    /**
     * Set when the record count is odd, meaning one padding cell was added.
     */
    private boolean lastItemEmpty;

    public RatingReasonsAdapter(JSON data) {
        this.data = data;
    }

    /**
     * Walks the records in array order. If records 1 and 3 are checked, the result is a
     * two-element array with their identifiers in that order.
     */
    public JSON getSelectedIdentifiers() {
        JSON result = JSON.create(JSON.array());

        for (int i = 0; i < data.count(); i++) {
            if (data.index(i).key("checked").booleanValue()) {
                result.add(data.index(i).key("identifier").stringValue());
            }
        }

        return result;
    }

    public void setOnReasonSelectedInterface(OnReasonSelectedInterface onReasonSelectedInterface) {
        this.onReasonSelectedInterface = onReasonSelectedInterface;
    }

    /**
     * Sets every record to unchecked and writes it back at its index. No notify call is made, so
     * cells on screen keep their radio images until they are rebound.
     */
    public void clear() {
        for (int i = 0; i < data.count(); i++) {
            JSON record = data.index(i);
            record.addEditWithKey("checked", false);
            data.addWithIndex(record, i);
        }
    }

    /**
     * Linear search over the array; a null array yields false.
     */
    public boolean contains(int[] array, int key) {
        if (array == null) {
            return false;
        }
        for (int value : array) {
            if (value == key) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        ViewHolder holder = null;

        if (viewType == TYPE_VIEWHOLDER_DIVIDER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reason_rating_item, viewGroup, false);
            holder = new DividerViewHolder(view);
        } else if (viewType == TYPE_VIEWHOLDER_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reason_rating_item, null);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder element, final int position) {
        if (!DividerViewHolder.class.isInstance(element)) {

            // With an odd count, cell count - 1 is the one hidden. For 5 records, position 4 is
            // hidden and position 5 shows record 4 through the swap below.
            if (lastItemEmpty && position == ( count - 1)) {
                element.itemView.setVisibility(View.GONE);
            } else {

                element.itemView.setVisibility(View.VISIBLE);

                // items are shown with each pair swapped
                int i;
                // For 4 records, positions 0, 1, 2 and 3 show records 1, 0, 3 and 2.
                if (position % 2 == 0) {
                    i = position + 1;
                } else {
                    i = position - 1;
                }

                // The left divider is hidden on even positions and shown on odd ones.
                if (position % 2 == 0) {
                    element.itemView.findViewById(R.id.divider_left).setVisibility(View.INVISIBLE);
                } else {
                    element.itemView.findViewById(R.id.divider_left).setVisibility(View.VISIBLE);
                }


                // Hidden in the last row. For example, with count 6 positions 4 and 5 lose the
                // bottom divider, and with count 5 position 4 (5 is the padding cell).
                if (position >= (count - 1) / 2 * 2) {
                    element.itemView.findViewById(R.id.divider_bottom).setVisibility(View.INVISIBLE);
                } else {
                    element.itemView.findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
                }

                final JSON item = data.index(i);
                ((AMSmartImageView) element.itemView.findViewById(R.id.radio_img)).setImageResource(item.key("checked").booleanValue() ? R.mipmap.ic_radio_button_checked : R.mipmap.ic_radio_button);
                ((AMTextView) element.itemView.findViewById(R.id.text)).setText(item.key("displayName").stringValue());

                // j fixes the record index for the click handler.
                final int j = i;

                element.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unchecking removes the key instead of storing false; checking stores
                        // true.
                        if (data.index(j).key("checked").booleanValue()) {
                            item.removeWithKey("checked");
                        } else {
                            item.addEditWithKey("checked", true);
                        }

                        // Writes the toggled record back at its own index.
                        data.addWithIndex(item, j);

                        if (onReasonSelectedInterface != null) {
                            onReasonSelectedInterface.onReasonSelectedInterface(item.key("identifier").stringValue());
                        }

                        // Redraws the clicked cell at its bind-time position.
                        notifyItemChanged(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the item type, so onCreateViewHolder always takes its item branch.
        return TYPE_VIEWHOLDER_ITEM;
    }

    @Override
    public int getItemCount() {
        // Also refreshes count and lastItemEmpty for binding. 5 records return 6 with
        // lastItemEmpty true, and 4 records return 4 with it false.
        int dataCount = data.count();
        count = dataCount;

        if (dataCount % 2 != 0) {
            dataCount ++;
            lastItemEmpty = true;
        } else {
            lastItemEmpty = false;
        }

        return dataCount;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
        }
    }

    class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
        }
    }

    class DividerViewHolder extends ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
        }
    }

    /**
     * Called after each click with the identifier of the record that was toggled.
     */
    public interface OnReasonSelectedInterface {
        void onReasonSelectedInterface(String identifier);
    }
}
