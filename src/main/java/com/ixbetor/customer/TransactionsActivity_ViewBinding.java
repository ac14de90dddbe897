/*
 * Attaches a TransactionsActivity to its layout: it stores the refresh layout and the balance text
 * on the activity, and makes the increase-balance view call increaseBalanceAction when clicked.
 * unbind clears the fields and the listener, and it may run only once, since it nulls target.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMTextView;

/**
 * Binds the transactions screen's refresh layout and balance text and wires the increase-balance
 * button. unbind reverses this.
 */
public class TransactionsActivity_ViewBinding<T extends TransactionsActivity> implements Unbinder {
  protected T target;

  /**
   * increase_balance_button has no field on the activity, so this is the only reference unbind
   * can use.
   */
  private View increaseBalanceButtonView;

  @UiThread
  public TransactionsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.balance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balance'", AMTextView.class);
    view = Utils.findRequiredView(source, R.id.increase_balance_button, "method 'increaseBalanceAction'");
    increaseBalanceButtonView = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // one double tap starts the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increaseBalanceAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshLayout = null;
    target.balance = null;

    // The listener captures target, so it is removed before the view reference is dropped.
    increaseBalanceButtonView.setOnClickListener(null);
    increaseBalanceButtonView = null;

    this.target = null;
  }
}
