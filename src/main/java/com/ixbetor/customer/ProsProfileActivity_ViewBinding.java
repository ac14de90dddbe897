/*
 * Connects ProsProfileActivity to its layout. The constructor finds each bound view in source by
 * id, casts it to the field's type and stores it in target. It also attaches click listeners that
 * call refreshAdditionalData for the loading button and recommendPro for the left button. unbind
 * reverses all of this, nulling every field and detaching both listeners, and works only once.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.IxbetorNavbar;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

/**
 * T lets the same binder serve ProsProfileActivity or any subclass of it.
 */
public class ProsProfileActivity_ViewBinding<T extends ProsProfileActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the loading button's click listener.
   */
  private View view2131230919;

  /**
   * Kept so unbind can detach the left button's click listener.
   */
  private View view2131230911;

  @UiThread
  public ProsProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted description is used only in that error message.
    target.navbar = Utils.findRequiredViewAsType(source, R.id.navbar, "field 'navbar'", IxbetorNavbar.class);
    target.skillsDescripton = Utils.findRequiredViewAsType(source, R.id.skills_description, "field 'skillsDescripton'", AMTextView.class);
    target.totalHoursDescripion = Utils.findRequiredViewAsType(source, R.id.total_hours_description, "field 'totalHoursDescripion'", AMTextView.class);
    target.ordersDescriptions = Utils.findRequiredViewAsType(source, R.id.orders_description, "field 'ordersDescriptions'", AMTextView.class);
    target.ordersCount = Utils.findRequiredViewAsType(source, R.id.orders_count, "field 'ordersCount'", AMTextView.class);
    target.totalHours = Utils.findRequiredViewAsType(source, R.id.total_hours, "field 'totalHours'", AMTextView.class);
    target.proName = Utils.findRequiredViewAsType(source, R.id.pro_name, "field 'proName'", AMTextView.class);
    target.stars = Utils.findRequiredViewAsType(source, R.id.pro_rate, "field 'stars'", AMSmartImageView.class);
    target.proAvatar = Utils.findRequiredViewAsType(source, R.id.profile_picture, "field 'proAvatar'", AMSmartImageView.class);
    target.btnsWrapper = Utils.findRequiredView(source, R.id.btns_wrapper, "field 'btnsWrapper'");
    // The loading button is both a field and a click target, so it is found once and then cast
    // separately; the description names both uses.
    view = Utils.findRequiredView(source, R.id.loading_btn, "field 'loadingBtn' and method 'refreshAdditionalData'");
    target.loadingBtn = Utils.castView(view, R.id.loading_btn, "field 'loadingBtn'", PrimaryButton.class);
    view2131230919 = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap
    // starts refreshAdditionalData only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshAdditionalData();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_btn, "field 'leftBtn' and method 'recommendPro'");
    target.leftBtn = Utils.castView(view, R.id.left_btn, "field 'leftBtn'", PrimaryButton.class);
    view2131230911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recommendPro();
      }
    });
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", PrimaryButton.class);
    target.additionalDataWrapper = Utils.findRequiredView(source, R.id.additional_data_wrapper, "field 'additionalDataWrapper'");
    target.commentsWrapper = Utils.findRequiredView(source, R.id.comments_wrapper, "field 'commentsWrapper'");
    target.commentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.comments_recycler_view, "field 'commentsRecyclerView'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.bottomLine = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
    target.topCard = Utils.findRequiredViewAsType(source, R.id.top_card, "field 'topCard'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navbar = null;
    target.skillsDescripton = null;
    target.totalHoursDescripion = null;
    target.ordersDescriptions = null;
    target.ordersCount = null;
    target.totalHours = null;
    target.proName = null;
    target.stars = null;
    target.proAvatar = null;
    target.btnsWrapper = null;
    target.loadingBtn = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.additionalDataWrapper = null;
    target.commentsWrapper = null;
    target.commentsRecyclerView = null;
    target.scrollView = null;
    target.bottomLine = null;
    target.topCard = null;

    // Listeners are removed so the views no longer call into target after unbinding.
    view2131230919.setOnClickListener(null);
    view2131230919 = null;
    view2131230911.setOnClickListener(null);
    view2131230911 = null;

    // Clearing target is what the check at the top of unbind detects on a repeated call.
    this.target = null;
  }
}
