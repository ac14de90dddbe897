/*
 * Lets the customer pick a service category from a two-column grid, then opens the map screen for
 * that category and closes itself. The adapter reports the choice through onServiceSelected, which
 * picks MapsActivity when checkPlayServices passes and MapsActivityCompatibility when it does not.
 * The category travels as its JSON string under the serviceCategory extra.
 */
package com.ixbetor.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.ixbetor.customer.adapters.ServiceChooserAdapter;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;

import eu.amirs.JSON;

public class ServiceChooserActivity extends BaseActivity implements IxbetorNavbar.IxbetorNavbarInterface, ServiceChooserAdapter.CategorySelectedListener {

    @BindView(R.id.navbar)
    IxbetorNavbar navbar;

    @BindView(R.id.service_chooser_recyclerview)
    RecyclerView servicesRecyclerView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_service_chooser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navbar.ixbetorNavbarInterface = this;

        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        servicesRecyclerView.setLayoutManager(gridLayoutManager);
        // The activity is passed both as the adapter's context and as its selection listener.
        servicesRecyclerView.setAdapter(new ServiceChooserAdapter(this, this));
    }

    @Override
    public void onBackButtonAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling and then onBackButtonAction, which also calls finish, so
        // a system back press reaches finish through both.
        super.onBackPressed();
        onBackButtonAction();
    }

    @Override
    public void onServiceSelected(JSON category) {

        // Both branches put the same serviceCategory extra and then call finish, so back from the
        // map screen does not return to this chooser.
        if (UtilityHelper.checkPlayServices(this)) {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("serviceCategory", category.toString());
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, MapsActivityCompatibility.class);
            intent.putExtra("serviceCategory", category.toString());
            startActivity(intent);
            finish();
        }
    }
}
