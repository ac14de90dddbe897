/*
 * Connects ProfileActivity to its layout. The constructor looks up each required view, stores it
 * into the activity's fields, and attaches click or touch listeners that call the activity's
 * action methods. Views that carry a listener are also kept in private fields so unbind can detach
 * those listeners. unbind clears everything the constructor set and can succeed only once, because
 * target is nulled at its end and a second call throws.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

/**
 * Generic over T so any ProfileActivity subclass can be bound. target is held until unbind.
 */
public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener attached to this view.
   */
  private View view2131231204;

  private View view2131231207;

  private View view2131230988;

  private View view2131230787;

  private View view2131230901;

  private View view2131230926;

  @UiThread
  public ProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is missing or the view
    // has another type, so layout mismatches show up at binding time.
    target.userBalanceText = Utils.findRequiredViewAsType(source, R.id.user_balance_text, "field 'userBalanceText'", AMTextView.class);
    target.userNameInput = Utils.findRequiredViewAsType(source, R.id.user_name_input, "field 'userNameInput'", AMEditText.class);
    target.userMobileInput = Utils.findRequiredViewAsType(source, R.id.user_mobile_input, "field 'userMobileInput'", AMEditText.class);
    target.userEmailInput = Utils.findRequiredViewAsType(source, R.id.user_email_input, "field 'userEmailInput'", AMEditText.class);
    // Looked up once as a plain View because the same view fills the field and also receives a
    // listener. The description names both uses for error messages.
    view = Utils.findRequiredView(source, R.id.user_dob_input, "field 'userDobInput' and method 'showDatePicker'");
    target.userDobInput = Utils.castView(view, R.id.user_dob_input, "field 'userDobInput'", AMEditText.class);
    view2131231204 = view;
    // DebouncingOnClickListener drops extra clicks that arrive right after a handled one, so a
    // quick double tap on OK does not start two save requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePicker();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_gender_input, "field 'userGenderInput' and method 'onGenderInputTouch'");
    target.userGenderInput = Utils.castView(view, R.id.user_gender_input, "field 'userGenderInput'", AMEditText.class);
    view2131231207 = view;
    // Touches are not debounced; every motion event reaches onGenderInputTouch. Its false result
    // leaves the event for the edit text to handle too.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onGenderInputTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'saveAction'");
    target.okButton = Utils.castView(view, R.id.ok_button, "field 'okButton'", PrimaryButton.class);
    view2131230988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'cancelAction'");
    target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'", PrimaryButton.class);
    view2131230787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelAction();
      }
    });
    target.userEmailNotVerifyText = Utils.findRequiredViewAsType(source, R.id.user_email_not_verify_text, "field 'userEmailNotVerifyText'", AMTextView.class);
    target.genderIcon = Utils.findRequiredViewAsType(source, R.id.gender_icon, "field 'genderIcon'", ImageView.class);
    // increase_balance_view and logout_view have no field in the activity. They are looked up only
    // so listeners can be attached.
    view = Utils.findRequiredView(source, R.id.increase_balance_view, "method 'increaseBalanceAction'");
    view2131230901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increaseBalanceAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout_view, "method 'logoutAction'");
    view2131230926 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag, where null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these fields drops the activity's references to the bound views.
    target.userBalanceText = null;
    target.userNameInput = null;
    target.userMobileInput = null;
    target.userEmailInput = null;
    target.userDobInput = null;
    target.userGenderInput = null;
    target.okButton = null;
    target.cancelButton = null;
    target.userEmailNotVerifyText = null;
    target.genderIcon = null;

    // Each listener refers to target, so removing them drops those references from the views.
    view2131231204.setOnClickListener(null);
    view2131231204 = null;
    view2131231207.setOnTouchListener(null);
    view2131231207 = null;
    view2131230988.setOnClickListener(null);
    view2131230988 = null;
    view2131230787.setOnClickListener(null);
    view2131230787 = null;
    view2131230901.setOnClickListener(null);
    view2131230901 = null;
    view2131230926.setOnClickListener(null);
    view2131230926 = null;

    // Cleared last, so any later unbind call throws.
    this.target = null;
  }
}
