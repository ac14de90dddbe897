/*
 * Attaches MapsActivity to views from its layout and routes their click and touch events to its
 * methods, then detaches everything on unbind. The constructor looks up each required view by id
 * in source, casts it to the field's type and stores it on the target. Views that get a listener
 * are also kept in private fields, so unbind can remove those listeners later. Clicks go through
 * DebouncingOnClickListener, which filters out rapid repeated clicks. unbind may run only once per
 * binding, because a second call throws.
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

public class MapsActivity_ViewBinding<T extends MapsActivity> implements Unbinder {
  /**
   * Set once in the constructor and set to null by unbind; a null value is how a repeated unbind
   * is detected.
   */
  protected T target;

  /**
   * Each of these fields holds a view that got a listener, so unbind can remove that listener.
   */
  private View view2131230988;

  private View view2131230969;

  private View view2131231080;

  private View view2131231085;

  private View view2131230787;

  @UiThread
  public MapsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the quoted description appears
    // in that error.
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'okClicked'");
    // castView throws if the found view is not a PrimaryButton.
    target.okButton = Utils.castView(view, R.id.ok_button, "field 'okButton'", PrimaryButton.class);
    view2131230988 = view;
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
    // Stored as a plain View with no cast, so any view type works for this id.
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
    // The target's return value becomes the touch result, and true consumes the event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.clearSearchInputIfOutOfReach();
      }
    });
    // Only a click handler is bound here, with no target field, so unbind has no field to clear
    // for it.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.okButton = null;
    target.locationMarker = null;
    target.dummyTextEdit = null;
    target.searchWrapper = null;
    target.searchResultRecyclerView = null;
    target.clearButton = null;
    target.mylocationButton = null;
    target.searchInput = null;

    // The anonymous listeners capture target, so removing them stops these views from holding the
    // activity after unbind.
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

    // Set to null last, after all fields and listeners are cleared.
    this.target = null;
  }
}
