/*
 * Runs the payment step of a wizard. It builds three segment selectors (payment, repeat, matching)
 * from the adapter's shared addRequestWizardConfig JSON, writes each chosen item's name back into
 * wizardData, and shows the final price with optional shipping and discount. A discount code is
 * sent through APIHelper; a valid reply stores the discounted price and swaps the config's payment
 * section for the reply's supportedPaymentTypes, while disableDiscoutView puts
 * baseSupportedPaymentTypes back and clears the code. reloadPriceDiscountView ends by rebuilding
 * the payment segment, so the selector follows whichever payment section is current. setupViews
 * must fill the view fields before any reload method runs, because every reload method writes to
 * them.
 */
package com.ixbetor.customer.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.ixbetor.espardframework.ui.custom.SegmentController;

import eu.amirs.JSON;

/**
 * Acts as the listener for all three segment controllers, so every selection change arrives in
 * onCurrentItemChanged and is told apart by comparing the controller reference.
 */
public class Step6WizardFragment extends SingleWizardFragment implements SegmentController.SegmentControllerInterface{

    SegmentController paymentTypeSegment;
    SegmentController repeatTypeSegment;
    SegmentController matchingTypeSegment;
    AMTextView balanceAmountText;
    AMTextView finalPriceCurrencyText;
    AMTextView finalPriceText;
    AMTextView finalPriceTitleText;
    AMTextView finalPriceWithoutDiscount;
    AMTextView finalPriceWithoutDiscountTitle;
    AMTextView paymentDescription;
    AMTextView discountExtraDecsText;
    /**
     * Shown only while a discount code is set; its text is the discount description and its click
     * clears the discount through disableDiscountOnClick.
     */
    PrimaryButton enableDiscountButton;
    PrimaryButton discountApplyButton;
    AMEditText discountCodeInput;
    /**
     * Text-only alternative to priceLayout; exactly one of the two is visible, chosen by the
     * payment section's showCost flag.
     */
    AMTextView priceTextLayout;
    View priceLayout;
    AMTextView paymentTypeTitle;
    AMTextView repeatTypeTitle;
    AMTextView matchingTypeTitle;

    //Extra Info
    View shippingCostContainer;
    /**
     * These breakdown rows are shown only when the config has a deliveryPrice key, whatever its
     * value.
     */
    View servicesAmountContainer;
    AMTextView shippingCostAmount;
    RelativeLayout balanceContainer;
    AMTextView servicesAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call comes first because setupViews looks up every widget inside
        // baseView.
        super.onCreateView(inflater, container, savedInstanceState);
        setupViews();
        return baseView;
    }

    private void setupViews() {
        //Discount Controllers
        discountApplyButton = (PrimaryButton) baseView.findViewById(R.id.discount_apply_button);
        discountCodeInput = (AMEditText) baseView.findViewById(R.id.discount_code_input);
        // The apply button sends the typed code for server validation; the enable button below
        // removes an applied discount.
        discountApplyButton.setOnClickListener(applyDiscountOnClick);
        enableDiscountButton = (PrimaryButton) baseView.findViewById(R.id.enable_discount_button);
        enableDiscountButton.setOnClickListener(disableDiscountOnClick);

        balanceAmountText = (AMTextView) baseView.findViewById(R.id.balance_amount_text);
        finalPriceCurrencyText = (AMTextView) baseView.findViewById(R.id.final_price_currency_text);
        finalPriceText = (AMTextView) baseView.findViewById(R.id.final_price_text);
        finalPriceTitleText = (AMTextView) baseView.findViewById(R.id.final_price_title_text);
        finalPriceWithoutDiscountTitle = (AMTextView) baseView.findViewById(R.id.final_price_without_discount_title);
        finalPriceWithoutDiscount = (AMTextView) baseView.findViewById(R.id.final_price_without_discount);
        discountExtraDecsText = (AMTextView) baseView.findViewById(R.id.discount_extra_decs_text);
        matchingTypeTitle = (AMTextView) baseView.findViewById(R.id.matching_title);
        paymentTypeTitle = (AMTextView) baseView.findViewById(R.id.payment_title);
        repeatTypeTitle = (AMTextView) baseView.findViewById(R.id.repeat_title);
        paymentDescription = (AMTextView) baseView.findViewById(R.id.paymentDescription);
        priceLayout = baseView.findViewById(R.id.price_layout);
        priceTextLayout = (AMTextView) baseView.findViewById(R.id.price_text_layout);



        repeatTypeSegment = (SegmentController) baseView.findViewById(R.id.repeat_type_segment);
        // Listeners are set before loadViewFromWizardData fills the segments, so any callback from
        // setCurrentIndex during loading already reaches onCurrentItemChanged.
        repeatTypeSegment.segmentControllerInterface = this;
        matchingTypeSegment = (SegmentController) baseView.findViewById(R.id.matching_type_segment);
        matchingTypeSegment.segmentControllerInterface = this;
        paymentTypeSegment = (SegmentController) baseView.findViewById(R.id.payment_type_segment);
        paymentTypeSegment.segmentControllerInterface = this;

        shippingCostContainer = baseView.findViewById(R.id.shipping_cost_container);
        servicesAmountContainer = baseView.findViewById(R.id.services_amount_container);
        shippingCostAmount = (AMTextView) baseView.findViewById(R.id.shipping_cost);
        balanceContainer = (RelativeLayout) baseView.findViewById(R.id.balance_container);
        servicesAmount = (AMTextView) baseView.findViewById(R.id.services_amount_text);

        balanceContainer.setBackgroundDrawable(UtilityHelper.getBackgroundDrawableWithCustomRadius(Color.parseColor("#33ABFD"),6,6,0,0));


        // Called last, after every field has been looked up, because the reload methods it calls
        // use those fields.
        loadViewFromWizardData();
    }

    private void loadViewFromWizardData() {
        reloadPaymentTypeSegments();
        reloadRepeatTypeSegments();
        reloadMatchingTypeSegments();
        // The whole discount area is shown only when payment.activeGiftCode is true.
        baseView.findViewById(R.id.discount_layout).setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("payment").key("activeGiftCode").booleanValue() ? View.VISIBLE : View.GONE);

        balanceAmountText.setText("اعتبار فعلی: "+ UtilityHelper.inMoneyFormat(DataManagement.getInstance().getUserBalance()));
        finalPriceCurrencyText.setText(DataManagement.getInstance().getCurrency());
        // Loading always clears any leftover discount code and restores the base payment types, so
        // the step starts without a discount each time the view is created.
        disableDiscoutView();
    }

    /**
     * The title and segment are hidden when matching.enable is false but are still filled. The
     * selected index is that of the last item whose name equals wizardData.matchingType, or 0 if
     * none match: with items named a and b, matchingType b selects index 1, and an empty value
     * selects 0.
     */
    void reloadMatchingTypeSegments() {
        matchingTypeTitle.setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("matching").key("enable").booleanValue() ? View.VISIBLE : View.GONE);
        matchingTypeSegment.setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("matching").key("enable").booleanValue() ? View.VISIBLE : View.GONE);
        matchingTypeTitle.setText(getWizardDataAdapter().addRequestWizardConfig.key("matching").key("title").stringValue());

        JSON matchings = getWizardDataAdapter().addRequestWizardConfig.key("matching").key("items");
        String matchingNames[] = new String[matchings.count()];
        int currentMatching = 0;
        for (int i = 0; i < matchings.count(); i++) {
            if (getWizardDataAdapter().wizardData.key("matchingType").stringValue().equals(matchings.index(i).key("name").stringValue())) {
                currentMatching = i;
            }

            // Labels are built in config order, so a segment index maps straight back to the same
            // config item in onCurrentItemChanged.
            matchingNames[i] = matchings.index(i).key("displayName").stringValue();
        }

        matchingTypeSegment.initWithItems(matchingNames);

        matchingTypeSegment.setCurrentIndex(currentMatching);
    }

    /**
     * Same scheme as the matching segment, driven by the repeat section and wizardData.repeatType.
     */
    void reloadRepeatTypeSegments() {
        repeatTypeTitle.setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("repeat").key("enable").booleanValue() ? View.VISIBLE : View.GONE);
        repeatTypeSegment.setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("repeat").key("enable").booleanValue() ? View.VISIBLE : View.GONE);
        repeatTypeTitle.setText(getWizardDataAdapter().addRequestWizardConfig.key("repeat").key("title").stringValue());

        JSON repeats = getWizardDataAdapter().addRequestWizardConfig.key("repeat").key("items");
        String repeatsName[] = new String[repeats.count()];
        int currentRepeat = 0;

        for (int i = 0; i < repeats.count(); i++) {
            if (getWizardDataAdapter().wizardData.key("repeatType").stringValue().equals(repeats.index(i).key("name").stringValue())) {
                currentRepeat = i;
            }
            repeatsName[i] = repeats.index(i).key("displayName").stringValue();
        }
        repeatTypeSegment.initWithItems(repeatsName);


        repeatTypeSegment.setCurrentIndex(currentRepeat);
    }

    /**
     * Same scheme for payment types, plus the payment description and the cost label. The payment
     * section can be replaced by discount handling, so this runs again from
     * reloadPriceDiscountView.
     */
    void reloadPaymentTypeSegments() {
        paymentTypeTitle.setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("payment").key("enable").booleanValue() ? View.VISIBLE : View.GONE);
        paymentTypeSegment.setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("payment").key("enable").booleanValue() ? View.VISIBLE : View.GONE);
        paymentTypeTitle.setText(getWizardDataAdapter().addRequestWizardConfig.key("payment").key("title").stringValue());

        JSON payments = getWizardDataAdapter().addRequestWizardConfig.key("payment").key("items");
        String names[] = new String[payments.count()];
        int current = 0;
        for (int i = 0; i < payments.count(); i++) {
            if (getWizardDataAdapter().wizardData.key("paymentType").stringValue().equals(payments.index(i).key("name").stringValue())) {
                current = i;
            }
            names[i] = payments.index(i).key("displayName").stringValue();
        }
        paymentTypeSegment.initWithItems(names);
        paymentTypeSegment.setCurrentIndex(current);

        String paymentDescriptionText = getWizardDataAdapter().addRequestWizardConfig.key("payment").key("description").stringValue();
        paymentDescription.setText(paymentDescriptionText);
        // An empty description hides the text view instead of leaving a blank row.
        paymentDescription.setVisibility(paymentDescriptionText.length() > 0 ? View.VISIBLE : View.GONE);

        String priceDescriptionText = getWizardDataAdapter().addRequestWizardConfig.key("payment").key("costLabel").stringValue();
        // showCost true shows the numeric price layout; false shows only the costLabel text.
        // costLabel is also the title above the final price.
        boolean showCostLabel = getWizardDataAdapter().addRequestWizardConfig.key("payment").key("showCost").booleanValue();

        priceTextLayout.setText(priceDescriptionText);

        finalPriceTitleText.setText(priceDescriptionText);
        priceLayout.setVisibility(showCostLabel ? View.VISIBLE : View.GONE);
        priceTextLayout.setVisibility(!showCostLabel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCurrentItemChanged(SegmentController segmentController, int index) {
        if (segmentController == paymentTypeSegment) {
            JSON paymentTypeInfo = getWizardDataAdapter().addRequestWizardConfig.key("payment").key("items").index(index);
            String name = paymentTypeInfo.key("name").stringValue();

            getWizardDataAdapter().wizardData.addEditWithKey("paymentType",name);
            // Only payment changes also retitle the activity's submit button, using the item's
            // submitButtonDisplayName.
            getWizardDataAdapter().activity.setSubmitButtonTitle(paymentTypeInfo.key("submitButtonDisplayName").stringValue());
        }

        if (segmentController == repeatTypeSegment) {
            String name = getWizardDataAdapter().addRequestWizardConfig.key("repeat").key("items").index(index).key("name").stringValue();

            getWizardDataAdapter().wizardData.addEditWithKey("repeatType",name);
        }

        if (segmentController == matchingTypeSegment) {
            String name = getWizardDataAdapter().addRequestWizardConfig.key("matching").key("items").index(index).key("name").stringValue();

            getWizardDataAdapter().wizardData.addEditWithKey("matchingType",name);
        }
    }

    @Override
    public void onPriceChanged() {
        disableDiscoutView();
    }

    /**
     * The order matters: the base payment section is restored and the code emptied before
     * reloadPriceDiscountView runs, so that call takes the undiscounted branch and rebuilds the
     * payment segment from the restored config.
     */
    private void disableDiscoutView() {
        getWizardDataAdapter().addRequestWizardConfig.addEditWithKey("payment",getWizardDataAdapter().baseSupportedPaymentTypes);
        getWizardDataAdapter().wizardData.addEditWithKey("discountCode", "");
        this.discountCodeInput.setText("");
        getWizardDataAdapter().reloadPaymentType();
        reloadPriceDiscountView();
    }

    View.OnClickListener applyDiscountOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // The typed code is stored first and then checked: a code shorter than five
            // characters, such as abcd, only raises a warning and sends no request.
            getWizardDataAdapter().wizardData.addEditWithKey("discountCode", discountCodeInput.text());

            if (getWizardDataAdapter().wizardData.key("discountCode").stringValue().length() < 5) {
                AlertView.show(AlertView.TYPE_WARNING, "کد تخفیف صحیح نیست", getWizardDataAdapter().activity);
                return;
            }
            else {
                discountApplyButton.showLoading();
                // The whole root view is disabled while the request is pending; the callback
                // enables it again in every outcome.
                UtilityHelper.enableDisableViewGroup(v.getRootView(),false);

                JSON requestData = getWizardDataAdapter().getServiceRequestDataForRequestFormat();

                APIHelper.getInstance().validateAndApplyDiscountCodeForRequest(requestData, new APIHelper.APIHelperInterface() {
                    @Override
                    public void onComplete(final boolean success, final String message, final JSON data) {

                        // All widget updates from the reply are posted through runOnUiThread.
                        getWizardDataAdapter().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                discountApplyButton.hideLoading();
                                UtilityHelper.enableDisableViewGroup(v.getRootView(),true);
                                // A failed request clears the stored and typed code, so the
                                // following reload shows the plain price.
                                if (!success) {
                                    AlertView.show(AlertView.TYPE_FAIL, message, getWizardDataAdapter().activity);
                                    getWizardDataAdapter().wizardData.addEditWithKey("discountCode", "");
                                    discountCodeInput.setText("");

                                }
                                else {
                                    if (data != null) {

                                        // A reply marked not valid shows its descriptions as the
                                        // failure text and clears the code the same way as a
                                        // failed request.
                                        if (!data.key("valid").booleanValue()) {
                                            AlertView.show(AlertView.TYPE_FAIL, data.key("discountDescription").stringValue(), data.key("discountExtraDescription").stringValue(), getWizardDataAdapter().activity);
                                            getWizardDataAdapter().wizardData.addEditWithKey("discountCode", "");
                                            discountCodeInput.setText("");
                                        }
                                        else {
                                            // A valid reply stores the values
                                            // reloadPriceDiscountView reads, then swaps in the
                                            // reply's payment types and asks the adapter to reload
                                            // them.
                                            getWizardDataAdapter().wizardData.addEditWithKey("discountDescription", data.key("discountDescription").stringValue());
                                            getWizardDataAdapter().wizardData.addEditWithKey("discountExtraDescription", data.key("discountExtraDescription").stringValue());
                                            getWizardDataAdapter().wizardData.addEditWithKey("priceWithDiscount", data.key("priceWithDiscount").stringValue());
                                            getWizardDataAdapter().addRequestWizardConfig.addEditWithKey("payment", data.key("supportedPaymentTypes"));
                                            getWizardDataAdapter().reloadPaymentType();

                                        }


                                    }
                                }

                                // Runs after every branch, so the price, discount controls and
                                // payment segment always match the state just written.
                                reloadPriceDiscountView();
                            }
                        });

                    }
                });
            }


        }
    };

    /**
     * Computes the shown price from wizardData and the pricing config, toggles the discount
     * controls, then rebuilds the payment segment.
     */
    void reloadPriceDiscountView() {
        int shippingCost = getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("pricingConfig").key("deliveryPrice").intValue();
        String discountCode = getWizardDataAdapter().wizardData.key("discountCode").stringValue();
        long priceWithDiscount = getWizardDataAdapter().wizardData.key("priceWithDiscount").longValue();
        long totalPrice = getWizardDataAdapter().wizardData.key("totalPrice").longValue();
        String discountDescription = getWizardDataAdapter().wizardData.key("discountDescription").stringValue();
        String discountExtraDescription = getWizardDataAdapter().wizardData.key("discountExtraDescription").stringValue();

        // Shipping is free once the total exceeds the configured threshold
        boolean isPriceOverFreeShipping = getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("pricingConfig").key("calculateDeliveryPriceOver").intValue() < totalPrice;
        // The comparison is strict: with a threshold of 500000, a total of 500000 still pays
        // shipping, while 500001 gets it free.
        if (isPriceOverFreeShipping)
            shippingCost = 0;

        boolean useDiscount = discountCode.length() > 0 ? true : false;
        // The discounted layout needs both a non-empty code and a strictly lower price; if
        // priceWithDiscount equals totalPrice, the plain price is shown even though the discount
        // button still appears below.
        if (useDiscount == true && priceWithDiscount < totalPrice) {
            // Both the discounted figure and the struck price below include shippingCost. For
            // example, with total 100000, shipping 20000 and discounted 80000, it shows 100000
            // against 120000.
            finalPriceText.setText(UtilityHelper.inMoneyFormat(shippingCost + priceWithDiscount,false));
            finalPriceTitleText.setVisibility(View.GONE);
            finalPriceWithoutDiscountTitle.setVisibility(View.VISIBLE);
            ((View)finalPriceWithoutDiscount.getParent()).setVisibility(View.VISIBLE);

            finalPriceWithoutDiscount.setText(UtilityHelper.inMoneyFormat(shippingCost + totalPrice));
        }
        else {
            // Without a discount, shipping is still added: total 100000 with shipping 20000 shows
            // 120000.
            finalPriceText.setText(UtilityHelper.inMoneyFormat(shippingCost + totalPrice, false));

            finalPriceTitleText.setVisibility(View.VISIBLE);
            finalPriceWithoutDiscountTitle.setVisibility(View.GONE);
            ((View)finalPriceWithoutDiscount.getParent()).setVisibility(View.GONE);
        }

        // Presence of the deliveryPrice key decides the breakdown, so with free shipping the
        // shipping row stays visible and reads zero.
        if (getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("pricingConfig").key("deliveryPrice").exist()) {
            shippingCostContainer.setVisibility(View.VISIBLE);
            servicesAmountContainer.setVisibility(View.VISIBLE);
            shippingCostAmount.setText(UtilityHelper.inMoneyFormat(shippingCost));

            servicesAmount.setText(UtilityHelper.inMoneyFormat(totalPrice));
        }
        else {
            shippingCostContainer.setVisibility(View.GONE);
            servicesAmountContainer.setVisibility(View.GONE);
        }

        // With a code set, the discount button shows the description and the apply row is hidden;
        // without one, the reverse holds and both texts are emptied.
        enableDiscountButton.setVisibility(useDiscount ? View.VISIBLE : View.GONE);
        ((View)discountApplyButton.getParent()).setVisibility(useDiscount ? View.GONE : View.VISIBLE);
        enableDiscountButton.setText(!useDiscount ? "" : discountDescription);
        discountExtraDecsText.setText(!useDiscount ? "" : discountExtraDescription);


        // Called last because the payment section may have just been replaced by a discount reply
        // or restored by disableDiscoutView.
        reloadPaymentTypeSegments();
    }

    /**
     * Clicking the applied-discount button removes the discount and restores the base payment
     * types.
     */
    View.OnClickListener disableDiscountOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            disableDiscoutView();
        }
    };


}
