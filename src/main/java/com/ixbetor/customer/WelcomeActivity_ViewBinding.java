/*
 * Binds WelcomeActivity's view fields and click handlers to views found under a given root view
 * and releases them in unbind. The constructor fills top_image through an optional lookup, which
 * may leave it null, and uses required lookups for the other views. It keeps the two clickable
 * views so that unbind can clear their listeners. A second unbind throws because target is cleared
 * at the end of the first.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.CropImageView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
  protected T target;

  private View view2131230742;

  private View view2131230923;

  @UiThread
  public WelcomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.top_image = Utils.findOptionalViewAsType(source, R.id.top_image, "field 'top_image'", CropImageView.class);
    // The same view supplies both the button field and its click handler, so it is looked up once
    // and cast afterwards.
    view = Utils.findRequiredView(source, R.id.add_new_request_button, "field 'addNewReuqestButton' and method 'addNewRequestAction'");
    target.addNewReuqestButton = Utils.castView(view, R.id.add_new_request_button, "field 'addNewReuqestButton'", PrimaryButton.class);
    view2131230742 = view;
    // Clicks go through a debouncing listener before reaching addNewRequestAction.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewRequestAction();
      }
    });
    target.logoIxbetor = Utils.findRequiredViewAsType(source, R.id.logo_ixbetor, "field 'logoIxbetor'", AMSmartImageView.class);
    // Only the click handler is bound for this view; it has no matching field in the activity.
    view = Utils.findRequiredView(source, R.id.login_register_button, "method 'loginRegisterAction'");
    view2131230923 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginRegisterAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.top_image = null;
    target.addNewReuqestButton = null;
    target.logoIxbetor = null;

    // Clearing the listeners drops their references to target, so the activity is no longer
    // reachable through the views.
    view2131230742.setOnClickListener(null);
    view2131230742 = null;
    view2131230923.setOnClickListener(null);
    view2131230923 = null;

    this.target = null;
  }
}
