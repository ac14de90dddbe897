/*
 * Binds the promotion screen's navbar, labels and share button to the target activity's fields and
 * attaches its click handlers. The share button gets a debounced click listener. The code
 * container has no field and only gets listeners: a debounced click and a long press, both routed
 * to the activity's copy methods. unbind nulls the fields, removes all three listeners and clears
 * the target; a second call throws.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

public class RequestPromotionActivity_ViewBinding<T extends RequestPromotionActivity> implements Unbinder {
  protected T target;

  /**
   * These views are stored here so unbind can remove their listeners after the target's fields are
   * nulled.
   */
  private View shareBtnView;

  /**
   * The code container is kept only for listener cleanup, because the activity has no field for
   * it.
   */
  private View codeContainerView;

  @UiThread
  public RequestPromotionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.navbar = Utils.findRequiredViewAsType(source, R.id.navbar, "field 'navbar'", IxbetorNavbar.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", AMTextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", AMTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'description'", AMTextView.class);
    target.codeView = Utils.findRequiredViewAsType(source, R.id.code_view, "field 'codeView'", AMTextView.class);
    view = Utils.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'share'");
    target.shareBtn = Utils.castView(view, R.id.share_btn, "field 'shareBtn'", PrimaryButton.class);
    shareBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    // The description names only methods, since the container is looked up for its listeners and
    // never assigned to a field.
    view = Utils.findRequiredView(source, R.id.code_container, "method 'copyCode' and method 'copyCodeOnLongClick'");
    codeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyCode();
      }
    });
    // The long-press listener is not debounced and passes back the activity's boolean, which
    // decides whether the press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.copyCodeOnLongClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navbar = null;
    target.activityTitle = null;
    target.priceText = null;
    target.description = null;
    target.codeView = null;
    target.shareBtn = null;

    shareBtnView.setOnClickListener(null);
    shareBtnView = null;
    // Both the click and the long-click listener are cleared, matching the two that the
    // constructor attached.
    codeContainerView.setOnClickListener(null);
    codeContainerView.setOnLongClickListener(null);
    codeContainerView = null;

    this.target = null;
  }
}
