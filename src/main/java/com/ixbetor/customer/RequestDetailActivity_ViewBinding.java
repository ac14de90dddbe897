/*
 * Binds the request-detail screen's views to the fields of a target activity by resource id, and
 * wires three buttons to activity methods. The constructor fills every field from the source
 * hierarchy and fails at once if a view is missing or has the wrong type. Click handling for the
 * payment, left and support buttons goes through debounced listeners that call back into the
 * target. unbind undoes all of this exactly once: it nulls the fields, detaches the listeners and
 * drops the target, so a second call throws.
 */
package com.ixbetor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.wang.avi.AVLoadingIndicatorView;

public class RequestDetailActivity_ViewBinding<T extends RequestDetailActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared as the last step of unbind; unbind uses a null value here
   * to detect that bindings were already cleared.
   */
  protected T target;

  /**
   * The clickable views are kept in this object, not only in the target, so unbind can still
   * detach their listeners after it has nulled the target's fields.
   */
  private View paymentButtonView;

  private View requestLeftButtonView;

  private View supportRequestButtonView;

  @UiThread
  public RequestDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The plain findRequiredView form is used where the target field is typed as a generic View,
    // so no cast is needed.
    target.statusBackView = Utils.findRequiredView(source, R.id.status_back_view, "field 'statusBackView'");
    target.middleBox = Utils.findRequiredView(source, R.id.pro_info_middle_box, "field 'middleBox'");
    target.avatarContainer = Utils.findRequiredView(source, R.id.pro_avatar_container, "field 'avatarContainer'");
    target.proCallBackgroundView = Utils.findRequiredView(source, R.id.pro_call_background_view, "field 'proCallBackgroundView'");
    target.proLocationButton = Utils.findRequiredView(source, R.id.pro_location_button, "field 'proLocationButton'");
    // findRequiredViewAsType also checks the view's class, so a layout that uses a different
    // widget for this id fails here rather than later.
    target.baseScrollView = Utils.findRequiredViewAsType(source, R.id.base_scroll_view, "field 'baseScrollView'", ScrollView.class);
    target.requestStatusTextLabel = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'requestStatusTextLabel'", AMTextView.class);
    target.requestCodeLabel = Utils.findRequiredViewAsType(source, R.id.request_code_text, "field 'requestCodeLabel'", AMTextView.class);
    target.requestServiceTypeIcon = Utils.findRequiredViewAsType(source, R.id.service_type_image, "field 'requestServiceTypeIcon'", AMSmartImageView.class);
    target.requestServiceTypeNameLabel = Utils.findRequiredViewAsType(source, R.id.service_type_name_text, "field 'requestServiceTypeNameLabel'", AMTextView.class);
    target.addressLabel = Utils.findRequiredViewAsType(source, R.id.service_address_text, "field 'addressLabel'", AMTextView.class);
    target.extraServicesView = Utils.findRequiredView(source, R.id.extra_services_wrapper, "field 'extraServicesView'");
    target.extraServicesRecyclerView = Utils.findRequiredViewAsType(source, R.id.extra_services_recycler_view, "field 'extraServicesRecyclerView'", RecyclerView.class);
    target.doDateLabel = Utils.findRequiredViewAsType(source, R.id.do_date_text, "field 'doDateLabel'", AMTextView.class);
    target.durationLabel = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'durationLabel'", AMTextView.class);
    target.finalPriceLabel = Utils.findRequiredViewAsType(source, R.id.final_price_text, "field 'finalPriceLabel'", AMTextView.class);
    target.finalPriceWithoutDiscountLabel = Utils.findRequiredViewAsType(source, R.id.final_price_without_discount_text, "field 'finalPriceWithoutDiscountLabel'", AMTextView.class);
    target.paymentStatusLabel = Utils.findRequiredViewAsType(source, R.id.payment_status_text, "field 'paymentStatusLabel'", AMTextView.class);
    // The view is looked up once and then cast separately, because the same instance must become
    // both the field and the owner of the click listener.
    view = Utils.findRequiredView(source, R.id.payment_button, "field 'paymentButton' and method 'paymentAction'");
    target.paymentButton = Utils.castView(view, R.id.payment_button, "field 'paymentButton'", PrimaryButton.class);
    paymentButtonView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not start
    // paymentAction twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the captured target parameter, so it calls this activity instance directly; unbind
        // removes the listener, so this cannot run after bindings are cleared.
        target.paymentAction();
      }
    });
    target.repeatLabel = Utils.findRequiredViewAsType(source, R.id.service_repeat_text, "field 'repeatLabel'", AMTextView.class);
    target.requestDescriptionLabel = Utils.findRequiredViewAsType(source, R.id.service_comment, "field 'requestDescriptionLabel'", AMTextView.class);
    // Same lookup, cast and debounced-listener pattern as the payment button, routed to
    // leftRequestButtonAction.
    view = Utils.findRequiredView(source, R.id.request_left_button, "field 'requestLeftButton' and method 'leftRequestButtonAction'");
    target.requestLeftButton = Utils.castView(view, R.id.request_left_button, "field 'requestLeftButton'", PrimaryButton.class);
    requestLeftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftRequestButtonAction();
      }
    });
    // Third clickable view, routed to supportRequestAction; its view is stored for the same reason
    // as the other two.
    view = Utils.findRequiredView(source, R.id.support_request_button, "field 'supportRequestButton' and method 'supportRequestAction'");
    target.supportRequestButton = Utils.castView(view, R.id.support_request_button, "field 'supportRequestButton'", PrimaryButton.class);
    supportRequestButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.supportRequestAction();
      }
    });

    target.proViewWrapper = Utils.findRequiredView(source, R.id.pro_view_wrapper, "field 'proViewWrapper'");
    target.proNameLabel = Utils.findRequiredViewAsType(source, R.id.pro_name_text, "field 'proNameLabel'", AMTextView.class);
    target.proRateImageView = Utils.findRequiredViewAsType(source, R.id.pro_rate_image, "field 'proRateImageView'", AMSmartImageView.class);
    target.proAvatarImageView = Utils.findRequiredViewAsType(source, R.id.pro_avatar_image, "field 'proAvatarImageView'", AMSmartImageView.class);
    // Typed as Spinner, so the layout must use a Spinner subclass for this id.
    target.cancelRequestSpinner = Utils.findRequiredViewAsType(source, R.id.cancel_request_spinner, "field 'cancelRequestSpinner'", Spinner.class);
    target.servicesRightArrowImage = Utils.findRequiredView(source, R.id.services_right_arrow_image, "field 'servicesRightArrowImage'");
    target.servicesLeftArrowImage = Utils.findRequiredView(source, R.id.services_left_arrow_image, "field 'servicesLeftArrowImage'");
    target.proGenderText = Utils.findRequiredViewAsType(source, R.id.pro_gender_text, "field 'proGenderText'", AMTextView.class);
    target.proGenderIcon = Utils.findRequiredViewAsType(source, R.id.pro_gender_icon, "field 'proGenderIcon'", ImageView.class);
    // Last lookup; if any earlier lookup failed, the constructor would have thrown before reaching
    // here, leaving fields partly assigned.
    target.inProgressView = Utils.findRequiredViewAsType(source, R.id.in_progress_view, "field 'inProgressView'", AVLoadingIndicatorView.class);
  }

  /**
   * The CallSuper annotation means a subclass that overrides unbind must call this implementation.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of a successful unbind, so calling unbind twice throws here
    // instead of failing on the null stored views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field leaves the activity with no references to the bound views; any later code
    // that reads these fields sees null.
    target.statusBackView = null;
    target.middleBox = null;
    target.avatarContainer = null;
    target.proCallBackgroundView = null;
    target.proLocationButton = null;
    target.baseScrollView = null;
    target.requestStatusTextLabel = null;
    target.requestCodeLabel = null;
    target.requestServiceTypeIcon = null;
    target.requestServiceTypeNameLabel = null;
    target.addressLabel = null;
    target.extraServicesView = null;
    target.extraServicesRecyclerView = null;
    target.doDateLabel = null;
    target.durationLabel = null;
    target.finalPriceLabel = null;
    target.finalPriceWithoutDiscountLabel = null;
    target.paymentStatusLabel = null;
    target.paymentButton = null;
    target.repeatLabel = null;
    target.requestDescriptionLabel = null;
    target.requestLeftButton = null;
    target.supportRequestButton = null;
    target.proViewWrapper = null;
    target.proNameLabel = null;
    target.proRateImageView = null;
    target.proAvatarImageView = null;
    target.cancelRequestSpinner = null;
    target.servicesRightArrowImage = null;
    target.servicesLeftArrowImage = null;
    target.proGenderText = null;
    target.proGenderIcon = null;
    target.inProgressView = null;

    // Listeners are removed through the stored views, since the target fields are already null at
    // this point; this also drops the listener closures that capture target.
    paymentButtonView.setOnClickListener(null);
    paymentButtonView = null;
    requestLeftButtonView.setOnClickListener(null);
    requestLeftButtonView = null;
    supportRequestButtonView.setOnClickListener(null);
    supportRequestButtonView = null;

    // Done last, so the double-unbind check above only trips after every field and listener has
    // been cleared.
    this.target = null;
  }
}
