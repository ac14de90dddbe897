/*
 * Connects an AddRequestWizardActivity to its layout. The constructor finds each view under source
 * by id and stores the pager, the indicator and three buttons on the activity's fields. It then
 * sets click listeners that call the activity's next, previous, help and close methods. The four
 * clickable views are also kept here, because unbind needs them to detach their listeners. unbind
 * must run once, after the constructor; afterwards the target and these references are null.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

/**
 * Binds the wizard's pager, indicator and navigation buttons and wires the next, previous, help
 * and close handlers. unbind reverses this.
 */
public class AddRequestWizardActivity_ViewBinding<T extends AddRequestWizardActivity> implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind sets it to null, which is what marks this
   * binding as released.
   */
  protected T target;

  private View nextButtonView;

  private View prevButtonView;

  private View helpButtonView;

  /**
   * close_button has no field on the activity, so this is the only reference unbind can use.
   */
  private View closeButtonView;

  @UiThread
  public AddRequestWizardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the exception ButterKnife throws when the id is
    // missing or the view has another type.
    target.stepsPager = Utils.findRequiredViewAsType(source, R.id.steps_pager, "field 'stepsPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.step_pager_indicator, "field 'indicator'", DotIndicator.class);
    // Each button is found once as a plain View, then cast for the field, so one lookup serves
    // both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.navigation_next_button, "field 'nextButton' and method 'navigationNextAction'");
    target.nextButton = Utils.castView(view, R.id.navigation_next_button, "field 'nextButton'", PrimaryButton.class);
    nextButtonView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a fast double tap does not move the wizard two steps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigationNextAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_prev_button, "field 'prevButton' and method 'navigationPrevAction'");
    target.prevButton = Utils.castView(view, R.id.navigation_prev_button, "field 'prevButton'", PrimaryButton.class);
    prevButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigationPrevAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_button, "field 'helpButton' and method 'help_clicked'");
    target.helpButton = Utils.castView(view, R.id.help_button, "field 'helpButton'", PrimaryButton.class);
    helpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help_clicked();
      }
    });
    // This id is only looked up for its click handler.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of touching views it has already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stepsPager = null;
    target.indicator = null;
    target.nextButton = null;
    target.prevButton = null;
    target.helpButton = null;

    // Listeners are removed before the references are dropped, since each handler captures target
    // and would otherwise keep calling the activity.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    prevButtonView.setOnClickListener(null);
    prevButtonView = null;
    helpButtonView.setOnClickListener(null);
    helpButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
