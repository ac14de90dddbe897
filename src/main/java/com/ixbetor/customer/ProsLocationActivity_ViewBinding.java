/*
 * Links ProsLocationActivity's bound fields and click methods to views found under a root view,
 * and unbind clears them again. The constructor looks up the title container, title text, location
 * button and ok button, and sets click listeners that call locationButtonClicked and
 * okButtonAction.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

public class ProsLocationActivity_ViewBinding<T extends ProsLocationActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the location button's click listener.
   */
  private View view2131230921;

  /**
   * Kept so unbind can remove the ok button's click listener.
   */
  private View view2131230988;

  @UiThread
  public ProsLocationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // These lookups throw if the id or type does not match the layout, so a wrong layout fails at
    // bind time.
    target.titleContainer = Utils.findRequiredViewAsType(source, R.id.title_container, "field 'titleContainer'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", AMTextView.class);
    view = Utils.findRequiredView(source, R.id.location_button, "field 'locationButton' and method 'locationButtonClicked'");
    target.locationButton = Utils.castView(view, R.id.location_button, "field 'locationButton'", PrimaryButton.class);
    view2131230921 = view;
    // The debouncing listener drops rapid repeated clicks, so a fast double tap gives one
    // recenter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locationButtonClicked();
      }
    });
    // The ok button has no field, only the click method.
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'okButtonAction'");
    view2131230988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButtonAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleContainer = null;
    target.titleText = null;
    target.locationButton = null;

    view2131230921.setOnClickListener(null);
    view2131230921 = null;
    view2131230988.setOnClickListener(null);
    view2131230988 = null;

    this.target = null;
  }
}
