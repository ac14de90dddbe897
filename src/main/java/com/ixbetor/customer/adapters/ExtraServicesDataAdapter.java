/*
 * Lists the config's `services.extraItems` as rows with a title and an icon, the selected icon
 * when the matching `wizardData.extraServices` entry is selected. A tap flips that entry's
 * "selected" flag, redraws the list and recalculates the wizard price. `reload` sets `items` and
 * `count` once a config exists, and a row at index N reads and writes `extraServices` entry N.
 */
package com.ixbetor.customer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;

import eu.amirs.JSON;

public class ExtraServicesDataAdapter extends ArrayAdapter {
    private JSON items;
    /**
     * Stays 0 until `reload` finds a config, so `getView` is not asked for rows before `items` is
     * set.
     */
    private int count = 0;
    private int layoutResourceId;
    private Context context;
    private AddRequestWizardDataAdapter addRequestWizardDataAdapter;

    public ExtraServicesDataAdapter(Context context, int layoutResourceId, AddRequestWizardDataAdapter addRequestWizardDataAdapter) {
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.addRequestWizardDataAdapter = addRequestWizardDataAdapter;
        reload();
    }

    public void reload() {
        if (addRequestWizardDataAdapter.addRequestWizardConfig != null) {
            items = addRequestWizardDataAdapter.addRequestWizardConfig.key("services").key("extraItems");
            count = items.count();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call builds a new row through `ViewHolder`, inflating `layoutResourceId`.
        final ViewHolder holder = new ViewHolder(parent);
        JSON itemInfo = items.index(position);

        // The state is read at bind time and the tap sends its negation. `setSelected` redraws the
        // list, so each listener is rebuilt with the new value.
        final boolean selected = addRequestWizardDataAdapter.wizardData.key("extraServices").index(position).key("selected").booleanValue();
        holder.serviceTitleTextView.setText(itemInfo.key("displayName").stringValue());
        holder.serviceIconImageView.setImageUrl(itemInfo.key(selected ? "selectedIconUrl" : "iconUrl").stringValue());
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position, !selected);
            }
        });

        return holder.contentView;
    }


    /**
     * Read-modify-write of `wizardData`: set the flag on the entry, put it back at its index, then
     * put the array back under "extraServices", then redraw and reprice.
     */
    public void setSelected(int position, boolean selected) {
        JSON info = addRequestWizardDataAdapter.wizardData.key("extraServices").index(position);
        info.addEditWithKey("selected", selected);
        JSON extraServices = addRequestWizardDataAdapter.wizardData.key("extraServices");
        extraServices.addWithIndex(info, position);
        addRequestWizardDataAdapter.wizardData.addEditWithKey("extraServices", extraServices);

        notifyDataSetChanged();
        addRequestWizardDataAdapter.calculateAndSetPrice(false, true);
    }

    @Override
    public int getCount() {
        return count;
    }

    private class ViewHolder {
        AMTextView serviceTitleTextView;
        AMSmartImageView serviceIconImageView;
        final View contentView;

        ViewHolder(ViewGroup parent) {
            // The constructor's `context` must be an `Activity` for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            contentView = inflater.inflate(layoutResourceId, parent, false);
            serviceTitleTextView = contentView.findViewById(R.id.service_name);
            serviceIconImageView = contentView.findViewById(R.id.service_image);
        }
    }
}
