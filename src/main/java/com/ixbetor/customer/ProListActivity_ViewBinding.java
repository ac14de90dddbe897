/*
 * Fills ProListActivity's view fields with views found by id in the source view and routes clicks
 * on the add_pro_to_list view to addPro. unbind later clears those fields and the click listener.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;

public class ProListActivity_ViewBinding<T extends ProListActivity> implements Unbinder {
  protected T target;

  /**
   * The add-button view is kept so unbind can remove the click listener from that same view.
   */
  private View view2131230743;

  @UiThread
  public ProListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the view is missing, or if it is of the wrong type for the
    // AsType variants.
    target.navbar = Utils.findRequiredViewAsType(source, R.id.navbar, "field 'navbar'", IxbetorNavbar.class);
    target.proListRecyclerView = Utils.findRequiredViewAsType(source, R.id.pro_list_recycler_view, "field 'proListRecyclerView'", RecyclerView.class);
    target.proSuggestionListRecyclerView = Utils.findRequiredViewAsType(source, R.id.pro_suggestion_list_recycler_view, "field 'proSuggestionListRecyclerView'", RecyclerView.class);
    target.suggestedProsContainer = Utils.findRequiredView(source, R.id.suggested_pros_container, "field 'suggestedProsContainer'");
    target.noPros = Utils.findRequiredView(source, R.id.no_pros, "field 'noPros'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.pro_list_refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.add_pro_to_list, "method 'addPro'");
    view2131230743 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a quick double tap calls addPro once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPro();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once, because a second call finds target null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navbar = null;
    target.proListRecyclerView = null;
    target.proSuggestionListRecyclerView = null;
    target.suggestedProsContainer = null;
    target.noPros = null;
    target.refreshLayout = null;

    view2131230743.setOnClickListener(null);
    view2131230743 = null;

    this.target = null;
  }
}
