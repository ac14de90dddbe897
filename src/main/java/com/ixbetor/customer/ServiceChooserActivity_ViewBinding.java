/*
 * Binds the chooser screen's navbar and recycler view to the target's fields, with no listeners;
 * unbind nulls both fields and clears the target, throwing if it runs twice.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;

public class ServiceChooserActivity_ViewBinding<T extends ServiceChooserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ServiceChooserActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.navbar = Utils.findRequiredViewAsType(source, R.id.navbar, "field 'navbar'", IxbetorNavbar.class);
    // Fails at construction if this id is missing or is not a RecyclerView.
    target.servicesRecyclerView = Utils.findRequiredViewAsType(source, R.id.service_chooser_recyclerview, "field 'servicesRecyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of the first unbind, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navbar = null;
    target.servicesRecyclerView = null;

    this.target = null;
  }
}
