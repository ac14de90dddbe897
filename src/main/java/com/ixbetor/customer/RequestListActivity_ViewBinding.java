/*
 * Attaches a RequestListActivity to its layout by finding the refresh layout and the empty-list
 * label under source and storing them on the activity. unbind nulls those fields and its own
 * target, so it can run only once.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMTextView;

/**
 * Binds the request list's refresh layout and empty-list label; unbind clears them.
 */
public class RequestListActivity_ViewBinding<T extends RequestListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RequestListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.noData, "field 'noData'", AMTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshLayout = null;
    target.noData = null;

    this.target = null;
  }
}
