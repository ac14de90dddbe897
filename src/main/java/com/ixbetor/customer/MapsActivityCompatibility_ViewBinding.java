/*
 * Binds the views of a MapsActivityCompatibility from a source view into its fields and attaches
 * the click and touch handlers named by its annotations; unbind reverses this. Each lookup
 * requires its view and fails with the given field or method description when the id is absent.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

/**
 * T lets subclasses of MapsActivityCompatibility reuse the same binding.
 */
public class MapsActivityCompatibility_ViewBinding<T extends MapsActivityCompatibility> implements Unbinder {
  protected T target;

  /**
   * These fields keep the views that received listeners so unbind can detach them.
   */
  private View view2131230988;

  private View view2131231080;

  private View view2131230969;

  private View view2131231085;

  private View view2131230787;

  @UiThread
  public MapsActivityCompatibility_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'okClicked'");
    // castView checks that the found view is a PrimaryButton; okButton's listener is later
    // replaced by enableOkButton and disableOkButton.
    target.okButton = Utils.castView(view, R.id.ok_button, "field 'okButton'", PrimaryButton.class);
    view2131230988 = view;
    // ButterKnife's debouncing listener ignores a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okClicked();
      }
    });
    target.locationMarker = Utils.findRequiredViewAsType(source, R.id.location_marker, "field 'locationMarker'", ImageView.class);
    target.dummyTextEdit = Utils.findRequiredViewAsType(source, R.id.dummyTextEdit, "field 'dummyTextEdit'", EditText.class);
    target.searchWrapper = Utils.findRequiredViewAsType(source, R.id.search_wrapper, "field 'searchWrapper'", RelativeLayout.class);
    target.searchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_result_recyclerview, "field 'searchResultRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.search_clear_button, "field 'clearButton' and method 'resetView'");
    target.clearButton = view;
    view2131231080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetView();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_location_button, "field 'mylocationButton' and method 'goToMyLocation'");
    target.mylocationButton = Utils.castView(view, R.id.my_location_button, "field 'mylocationButton'", PrimaryButton.class);
    view2131230969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToMyLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_input, "field 'searchInput' and method 'clearSearchInputIfOutOfReach'");
    target.searchInput = Utils.castView(view, R.id.search_input, "field 'searchInput'", AMEditText.class);
    view2131231085 = view;
    // Returns whatever the target returns, which is false, so the touch is not consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.clearSearchInputIfOutOfReach();
      }
    });
    // The cancel button gets a handler only, with no field.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel_clicked'");
    view2131230787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel_clicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.okButton = null;
    target.locationMarker = null;
    target.dummyTextEdit = null;
    target.searchWrapper = null;
    target.searchResultRecyclerView = null;
    target.clearButton = null;
    target.mylocationButton = null;
    target.searchInput = null;

    // Removing the listeners stops the views from holding the target through them.
    view2131230988.setOnClickListener(null);
    view2131230988 = null;
    view2131231080.setOnClickListener(null);
    view2131231080 = null;
    view2131230969.setOnClickListener(null);
    view2131230969 = null;
    view2131231085.setOnTouchListener(null);
    view2131231085 = null;
    view2131230787.setOnClickListener(null);
    view2131230787 = null;

    this.target = null;
  }
}
