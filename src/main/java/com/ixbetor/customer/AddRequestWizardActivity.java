/*
 * Runs a multi-page wizard for composing a service request: a ViewPager of step fragments supplied
 * by AddRequestWizardDataAdapter, with a dot indicator, next and previous buttons, a help button
 * and step-specific tooltips. The steps array maps each pager page to a wizard step constant.
 * Leaving the first step fetches a server config for the chosen location, which the adapter loads
 * on a background thread; that config may drop the belongings, services and time pages, after
 * which the array and indicator are rebuilt. Each forward move checks the current step (location,
 * date, login, address length) before the pager advances, and the last step submits the request.
 * Login is handed to AuthController, whose dismissal callback either resumes navigation or reloads
 * the address list.
 */
package com.ixbetor.customer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixbetor.customer.adapters.AddRequestWizardDataAdapter;
import com.ixbetor.customer.fragments.Step5WizardFragment;
import com.ixbetor.customer.views.PriceAndHourPreview;
import com.ixbetor.espardframework.app.NotificationHelper;
import com.ixbetor.espardframework.easing.Skill;
import com.ixbetor.espardframework.helpers.APIHelper;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.TooltipHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

import eu.amirs.JSON;

import tourguide.TourGuide;

/**
 * Implements AuthControllerInterface so that AuthController.show(this, this) reports back through
 * AuthControllerDidDismiss. The authController field keeps the shown instance so onActivityResult
 * can pass it a recaptcha token.
 */
public class AddRequestWizardActivity extends BaseActivity implements AuthController.AuthControllerInterface {

    /**
     * Pages are addressed by position; steps[position] says which wizard step that position shows,
     * so code compares steps[index] rather than the raw index wherever pages may have been
     * removed.
     */
    @BindView(R.id.steps_pager)
    public ViewPager stepsPager;
    @BindView(R.id.step_pager_indicator)
    DotIndicator indicator;
    @BindView(R.id.navigation_next_button)
    PrimaryButton nextButton;
    @BindView(R.id.navigation_prev_button)
    PrimaryButton prevButton;
    @BindView(R.id.help_button)
    PrimaryButton helpButton;
    /**
     * Handle for the step 2 tooltip created by TooltipHelper.showToolTip; closeActiveTooltips
     * hides and cleans it up before any other tooltip is shown.
     */
    TourGuide tourGuide;
    /**
     * Holds the listener returned by showCenterToolTip for the step 3 hint. closeActiveTooltips
     * invokes it with a null view and then clears it, so it runs at most once per tooltip.
     */
    View.OnClickListener step2TooltipHandler;
    /**
     * Set each time the login flow is shown, and checked in onActivityResult before a recaptcha
     * token is forwarded.
     */
    private AuthController authController;

    /**
     * Exposes the adapter so fragments and tooltip code can read addRequestWizardConfig and
     * wizardData.
     */
    public AddRequestWizardDataAdapter getWizardDataAdapter() {
        return wizardDataAdapter;
    }

    private AddRequestWizardDataAdapter wizardDataAdapter;

    /**
     * Starts with all six steps in order. After the server config is loaded it is replaced by a
     * shorter array without the disabled pages, so its length can be less than six.
     */
    public int[] steps = new int[]{
            AddRequestWizardDataAdapter.WIZARD_STEP_1,
            AddRequestWizardDataAdapter.WIZARD_STEP_2,
            AddRequestWizardDataAdapter.WIZARD_STEP_3,
            AddRequestWizardDataAdapter.WIZARD_STEP_4,
            AddRequestWizardDataAdapter.WIZARD_STEP_5,
            AddRequestWizardDataAdapter.WIZARD_STEP_6
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.add_request_wizard_activity;
    }

    /**
     * Callback for a location picked in another activity; onActivityResult calls it only while
     * page 0 is showing.
     */
    public interface OnLocationChosenListener {
        public void onLocationChosen(Double lat, Double lng, String regionId);
    }

    public OnLocationChosenListener onLocationChosenListener;

    /**
     * Defaults to an empty dictionary, so getShowFirstStep returns true unless a preRequestConfig
     * extra supplies config.showFirstStep.
     */
    public JSON preRequestConfig = new JSON(JSON.dic());


    /**
     * Number of visible pages, recomputed from six minus each disabled page when the config
     * arrives; it sets both the indicator size and the new steps array length.
     */
    int stepsCount = 6;

    /**
     * Set from the server config in navigatePage; true means the belongings page is left out of
     * steps.
     */
    boolean belongingsPageDisabled = false;
    boolean servicesPageDisabled = false;
    boolean timePageDisabled = false;
    /**
     * True from the start of submitAddRequest until its response is handled; while set,
     * wizardNavigationNextPrev and onBackPressed do nothing.
     */
    boolean isSubmitInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Read before the pager is built, so getShowFirstStep already sees the passed config when
        // the first navigation happens.
        if (getExtra("preRequestConfig") != null) {
            preRequestConfig = new JSON(getExtra("preRequestConfig"));
        }

        // setupViewPager has to run before setupIndicator, because setupIndicator uses the adapter
        // that setupViewPager creates.
        setupViewPager();
        setupIndicator();
        setStatusBarColor(getResources().getColor(R.color.statusBarColor));


        // Page 0 holds STEP_1 in the initial steps array, so this hides the help button.
        hideOrShowHelpButton(0);
        // The short delay lets the pager finish its first layout before a tooltip is attached to a
        // view inside it.
        UtilityHelper.delay(0.2, new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay() {
                showTooltipIfNeeded(0);
            }
        });
    }

    /**
     * Passes force=true, so tooltips that are normally shown only once, or only on request, appear
     * again for the current page.
     */
    @OnClick(R.id.help_button)
    public void help_clicked() {
        showTooltipIfNeeded(stepsPager.getCurrentItem(), true);
    }

    /**
     * Takes a pager position, not a step constant, and looks up the step through steps. STEP_1
     * never has help; STEP_2 has help only when the belonging config shows a predicted time or
     * cost, the same test that decides whether its tooltip exists.
     */
    private void hideOrShowHelpButton(int step) {

        int realStep = steps[step];

        switch (realStep) {
            case AddRequestWizardDataAdapter.WIZARD_STEP_1: {
                helpButton.setVisibility(View.INVISIBLE);
                break;
            }
            case AddRequestWizardDataAdapter.WIZARD_STEP_2: {
                helpButton.setVisibility((getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("showPredicatedTime").booleanValue() || getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("showPredicatedCost").booleanValue()) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            // Every other step shows the button. The fade to full alpha runs only when it is not
            // already visible, so repeated calls do not restart the animation.
            default: {
                if (helpButton.getVisibility() != View.VISIBLE) {

                    helpButton.setVisibility(View.VISIBLE);
                    helpButton.animate().alpha(1).setDuration(250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Visibility is set again when the fade ends, so the button stays
                            // visible after the animation finishes.
                            helpButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Dismisses both kinds of tooltip this activity tracks. It is called before any new tooltip
     * and on every backward move, so hints from one page never stay over another.
     */
    protected void closeActiveTooltips() {

        if (tourGuide != null) {
            tourGuide.getToolTip().setVisibility(View.GONE);
            tourGuide.cleanUp();
        }

        // Clearing the field after the call keeps a later close from running the handler a second
        // time.
        if (step2TooltipHandler != null) {
            step2TooltipHandler.onClick(null);
            step2TooltipHandler = null;
        }

    }

    protected void showTooltipIfNeeded(final int step) {
        showTooltipIfNeeded(step, false);
    }

    /**
     * Shows the hints for a pager position. Delayed callers pass the position they expect to
     * reach; if the user has moved elsewhere by then, the position check below drops the call.
     * force shows hints that otherwise appear only on first run (steps 2 and 4) or only through
     * the help button (steps 3, 5 and 6).
     */
    protected void showTooltipIfNeeded(final int step, boolean force) {

        closeActiveTooltips();


        final int currentStep = stepsPager.getCurrentItem();
        if (step == currentStep) {

            closeActiveTooltips();

            // The step 2 tooltip exists only when the belonging config shows a predicted time or
            // cost; the preference key firstWizardRun1 marks that it has already been shown
            // automatically.
            if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_2 && (getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("showPredicatedTime").booleanValue() || getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("showPredicatedCost").booleanValue())) {

                //Showing Tooltip
                if (UtilityHelper.sharedPreferencesGetValue(this.getApplicationContext(), "firstWizardRun1", "userDeviceInfo") == null || force) {
                    // The flag is written before the tooltip appears, so even if the user leaves
                    // during the delay the automatic hint is not shown again.
                    UtilityHelper.sharedPreferencesSetValue(this.getApplicationContext(), "firstWizardRun1", "no", "userDeviceInfo");
                    final PriceAndHourPreview priceAndHourPreview = (PriceAndHourPreview) findViewById(R.id.price_hour_preview_step2);
                    // Input on the whole window is turned off during the 0.2 second wait and
                    // turned on again once the tooltip is attached, so taps cannot change the page
                    // while the anchor view is being found.
                    UtilityHelper.enableDisableViewGroup(stepsPager.getRootView(), false);
                    UtilityHelper.delay(0.2, new UtilityHelper.DelayCallback() {
                        @Override
                        public void afterDelay() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The tooltip anchors to the linearLayout of the
                                    // PriceAndHourPreview on the step 2 page and uses the
                                    // belonging.hint text from the config.
                                    tourGuide = TooltipHelper.showToolTip(getWizardDataAdapter().addRequestWizardConfig.key("belonging").key("hint").stringValue(), priceAndHourPreview.linearLayout, true, getActivity());
                                    UtilityHelper.enableDisableViewGroup(stepsPager.getRootView(), true);

                                }
                            });
                        }
                    });
                }
            }

            // The services hint appears only on request and is centred on the root view instead of
            // a field.
            if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_3 && force) {
                UtilityHelper.enableDisableViewGroup(stepsPager.getRootView(), false);
                step2TooltipHandler = TooltipHelper.showCenterToolTip(getWizardDataAdapter().addRequestWizardConfig.key("services").key("hint").stringValue(), stepsPager.getRootView(), getActivity());
                UtilityHelper.enableDisableViewGroup(stepsPager.getRootView(), true);
            }


            // On step 4 three hints play one after another, each started from the previous one's
            // onFinish: custom hour, service date, then professional gender.
            if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_4) {

                if (UtilityHelper.sharedPreferencesGetValue(this.getApplicationContext(), "firstWizardRun4", "userDeviceInfo") == null || force) {

                    // The sixth argument is true when time.display is false in the config; later
                    // hints in the chain pass similar flags built from their own display or enable
                    // keys.
                    TooltipHelper.showWizardTooltip(getWizardDataAdapter().addRequestWizardConfig.key("time").key("customHourHint").stringValue(), R.id.clock_layout, R.id.clock_layout, R.id.scroll_step_4, false, !getWizardDataAdapter().addRequestWizardConfig.key("time").key("display").booleanValue(), this, new TooltipHelper.Callback() {
                        @Override
                        public void onFinish() {
                            // The first-run flag is stored only after the first hint finishes, so
                            // if that hint is never completed it shows again on the next visit to
                            // this page.
                            UtilityHelper.sharedPreferencesSetValue(getApplicationContext(), "firstWizardRun4", "no", "userDeviceInfo");

                            TooltipHelper.showWizardTooltip(getWizardDataAdapter().addRequestWizardConfig.key("time").key("doDateHint").stringValue(), R.id.time_of_service, R.id.time_of_service, R.id.scroll_step_4, false, false, AddRequestWizardActivity.this, new TooltipHelper.Callback() {
                                @Override
                                public void onFinish() {
                                    // The gender hint gets true when proGender is either hidden or
                                    // disabled in the config.
                                    TooltipHelper.showWizardTooltip(getWizardDataAdapter().addRequestWizardConfig.key("proGender").key("hint").stringValue(), R.id.gender_layout, R.id.gender_layout, R.id.scroll_step_4, true, !getWizardDataAdapter().addRequestWizardConfig.key("proGender").key("display").booleanValue() || !getWizardDataAdapter().addRequestWizardConfig.key("proGender").key("enable").booleanValue(), AddRequestWizardActivity.this, -1, new TooltipHelper.Callback() {
                                        @Override
                                        public void onFinish() {


                                        }
                                    });
                                }
                            });

                        }
                    });

                }
            }

            // Step 5 hints run only on request: the address field first, then the description
            // field.
            if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_5 && force) {
                //Showing Tooltip
                TooltipHelper.showWizardTooltip(getWizardDataAdapter().addRequestWizardConfig.key("address").key("hint").stringValue(), R.id.address_input_layout, R.id.address_input_layout, R.id.scroll_step_5, false, false, AddRequestWizardActivity.this, new TooltipHelper.Callback() {
                    @Override
                    public void onFinish() {
                        TooltipHelper.showWizardTooltip(getWizardDataAdapter().addRequestWizardConfig.key("requestDescription").key("hint").stringValue(), R.id.description_input_layout, R.id.description_input_layout, R.id.scroll_step_5, false, false, AddRequestWizardActivity.this, new TooltipHelper.Callback() {
                            @Override
                            public void onFinish() {


                            }
                        });
                    }
                });
            }

            // Step 6 hints run only on request and chain repeat, matching, payment and discount;
            // each anchors to its segment or layout and scrolls scroll_step_6.
            if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_6 && force) {

                //Showing Tooltip
                TooltipHelper.showWizardTooltip(wizardDataAdapter.addRequestWizardConfig.key("repeat").key("hint").stringValue(), R.id.repeat_type_segment, R.id.repeat_title, R.id.scroll_step_6, false, !wizardDataAdapter.addRequestWizardConfig.key("repeat").key("enable").booleanValue(), this, new TooltipHelper.Callback() {
                    @Override
                    public void onFinish() {
                        TooltipHelper.showWizardTooltip(wizardDataAdapter.addRequestWizardConfig.key("matching").key("hint").stringValue(), R.id.matching_type_segment, R.id.matching_title, R.id.scroll_step_6, false, !wizardDataAdapter.addRequestWizardConfig.key("matching").key("enable").booleanValue(), AddRequestWizardActivity.this, new TooltipHelper.Callback() {
                            @Override
                            public void onFinish() {
                                TooltipHelper.showWizardTooltip(wizardDataAdapter.addRequestWizardConfig.key("payment").key("hint").stringValue(), R.id.payment_type_segment, R.id.payment_title, R.id.scroll_step_6, false, !wizardDataAdapter.addRequestWizardConfig.key("payment").key("enable").booleanValue(), AddRequestWizardActivity.this, new TooltipHelper.Callback() {
                                    @Override
                                    public void onFinish() {
                                        // The last hint passes a null callback, which ends the
                                        // chain; its flag is true when payment.activeGiftCode is
                                        // false.
                                        TooltipHelper.showWizardTooltip(wizardDataAdapter.addRequestWizardConfig.key("payment").key("discountHint").stringValue(), R.id.discount_layout, R.id.payment_title, R.id.scroll_step_6, false, !wizardDataAdapter.addRequestWizardConfig.key("payment").key("activeGiftCode").booleanValue(), AddRequestWizardActivity.this, null);
                                    }
                                });

                            }
                        });

                    }
                });
            }
        }
    }

    @Override
    public boolean getStatusBarTranslucent() {
        return false;
    }

    /**
     * Builds the adapter and seeds wizardData. The offscreen limit starts low and is raised to 5
     * only after the config is loaded, when every page can be built from it.
     */
    public void setupViewPager() {

        // The support ViewPager treats offscreen limits below 1 as 1, so only neighbouring pages
        // stay alive at this stage.
        stepsPager.setOffscreenPageLimit(0);

        wizardDataAdapter = new AddRequestWizardDataAdapter(getSupportFragmentManager(), this);

        // Runs before the extras below are applied, so values from the availableServices extras
        // overwrite any matching wizardData keys it sets.
        wizardDataAdapter.prepareWizardForRepeatRequestIfNeeded();

        // When availableServices is passed, the addressPrefix, selectedRegion, lat and lng extras
        // are read with it; locationInfo copies lat and lng into the latitude and longitude keys
        // that the STEP_1 check in navigatePage reads.
        if (getExtra("availableServices") != null) {
            wizardDataAdapter.availableServices = JSON.create(getExtra("availableServices"));
            wizardDataAdapter.wizardData.addEditWithKey("selectedRegionDisplayName", getExtra("addressPrefix").toString());
            wizardDataAdapter.wizardData.addEditWithKey("selectedRegion", getExtra("selectedRegion"));
            wizardDataAdapter.wizardData.addEditWithKey("locationInfo", JSON.dic("latitude", getExtra("lat"), "longitude", getExtra("lng"), "selectedRegion", getExtra("selectedRegion")));
        }
    }

    /**
     * Dot sizes and spacing are in dp; the adapter then attaches the indicator to the pager so the
     * selected dot follows the page.
     */
    public void setupIndicator() {
        indicator.setSelectedDotDiameterDp(15);
        indicator.setSpacingBetweenDotsDp(17);
        indicator.setUnselectedDotDiameterDp(7);

        wizardDataAdapter.setupViewPager(stepsPager, indicator);
    }

    @OnClick(R.id.navigation_next_button)
    public void navigationNextAction() {


        navigatePage(true);


    }


    /**
     * Asks for confirmation and finishes the activity only when the dialog result has ok set to
     * true; any other answer leaves the wizard open.
     */
    @OnClick(R.id.close_button)
    public void close() {


        PickerDialogController.showYesNoDialog("برای انصراف از این سفارش اطمینان دارید؟", this, new PickerDialogController.PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {

                if (data.key("ok").booleanValue()) {
                    finish();
                }
            }
        });


    }

    @OnClick(R.id.navigation_prev_button)
    public void navigationPrevAction() {

        navigatePage(false);
    }

    /**
     * Single entry point for both buttons and the back key. A forward move runs the check for the
     * current step and may return early. Leaving STEP_1 and moving on from STEP_4 can also
     * continue later through an async callback instead of moving at once.
     */
    public void navigatePage(boolean next) {
        final int currentStep = stepsPager.getCurrentItem();

        // Only backward moves close tooltips here; forward moves close them through the delayed
        // showTooltipIfNeeded call.
        if (!next) {
            closeActiveTooltips();
        }


        // Going back from page 1 is blocked when the first step is hidden, because page 1 is then
        // the first visible page. Forward moves always get through this check.
        if (next || currentStep != 1 || getShowFirstStep()) {

            if (next) {

                // For every step but the first, the next page's hints are scheduled after 0.5
                // seconds, by which time the pager has normally moved. The position check in
                // showTooltipIfNeeded drops the call if the move was blocked by a check below.
                if (steps[currentStep] != AddRequestWizardDataAdapter.WIZARD_STEP_1) {
                    UtilityHelper.delay(0.5, new UtilityHelper.DelayCallback() {
                        @Override
                        public void afterDelay() {
                            showTooltipIfNeeded(currentStep + 1);
                        }
                    });
                }

                if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_1) {


                    // The location counts as chosen when a region is set, or when both coordinates
                    // are non-zero. For example a latitude of 35.7 with longitude 0 and no region
                    // is rejected with a warning.
                    final JSON locationInfo = wizardDataAdapter.wizardData.key("locationInfo");
                    JSON selectedRegion = wizardDataAdapter.wizardData.key("selectedRegion");
                    if (selectedRegion.isNull() && (locationInfo.key("latitude").doubleValue() == 0 || locationInfo.key("longitude").doubleValue() == 0)) {
                        //Map is not selected
                        AlertView.show(AlertView.TYPE_WARNING, "لطفا محدوده مورد نظر خود را مشخص نمائید", this);
                        return;
                    }


                    // The button shows a spinner and the pages stop taking input until the config
                    // request returns, so the user cannot press next twice.
                    nextButton.showLoading();
                    UtilityHelper.enableDisableViewGroup(stepsPager, false);

                    // The region is read from wizardData, which the selectedRegion extra fills
                    // when the wizard is opened from a map.
                    APIHelper.getInstance().getAddRequestWizardConfig(locationInfo.key("latitude").doubleValue(), locationInfo.key("longitude").doubleValue(), selectedRegion.stringValue(), wizardDataAdapter.wizardData.key("serviceType").stringValue(), new APIHelper.APIHelperInterface() {

                        @Override
                        public void onComplete(boolean success, String message, final JSON data) {

                            // A success flag with null data is handled like a failure and shows
                            // the server message.
                            if (success && data != null) {
                                //Load complete
                                new Thread(new Runnable() {
                                    // loadWizardConfig runs off the UI thread; loadingDone
                                    // switches back with runOnUiThread before any view is touched.
                                    public void run() {
                                        //init steps
                                        wizardDataAdapter.loadWizardConfig(data, new AddRequestWizardDataAdapter.WizardLoadingListener() {
                                            @Override
                                            public void loadingDone() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {


                                                        // After a further 0.5 second pause the controls come
                                                        // back, the visible steps are worked out and only
                                                        // then does the pager move.
                                                        UtilityHelper.delay(0.5, new UtilityHelper.DelayCallback() {
                                                            @Override
                                                            public void afterDelay() {
                                                                nextButton.hideLoading();
                                                                UtilityHelper.enableDisableViewGroup(stepsPager, true);

                                                                // Each page is dropped when its config display flag
                                                                // is false; the time page uses time.stepDisplay
                                                                // rather than time.display.
                                                                belongingsPageDisabled = !data.key("belonging").key("display").booleanValue();
                                                                servicesPageDisabled = !data.key("services").key("display").booleanValue();
                                                                timePageDisabled = !data.key("time").key("stepDisplay").booleanValue();

                                                                // Starts from the full six each time, so loading the
                                                                // config again after coming back to step 1 recounts
                                                                // from scratch rather than subtracting twice.
                                                                stepsCount = 6;
                                                                if (belongingsPageDisabled) {
                                                                    stepsCount--;
                                                                }

                                                                if (servicesPageDisabled) {
                                                                    stepsCount--;
                                                                }

                                                                if (timePageDisabled) {
                                                                    stepsCount--;
                                                                }

                                                                indicator.setNumberOfItems(stepsCount);

                                                                // Walks the six fixed positions and skips the
                                                                // disabled ones. For example, with belongings and
                                                                // time disabled, stepsCount is 4 and steps becomes
                                                                // STEP_1, STEP_3, STEP_5, STEP_6.
                                                                steps = new int[stepsCount];
                                                                int newStepIndex = 0;
                                                                for (int stepIndex = 0; stepIndex < 6; stepIndex++) {
                                                                    if ((stepIndex == 1 && belongingsPageDisabled) || (stepIndex == 2 && servicesPageDisabled) || (stepIndex == 3 && timePageDisabled)) {
                                                                        continue;
                                                                    }

                                                                    if (stepIndex == 0) {
                                                                        steps[newStepIndex] = AddRequestWizardDataAdapter.WIZARD_STEP_1;
                                                                    }

                                                                    if (stepIndex == 1) {
                                                                        steps[newStepIndex] = AddRequestWizardDataAdapter.WIZARD_STEP_2;
                                                                    }


                                                                    if (stepIndex == 2) {
                                                                        steps[newStepIndex] = AddRequestWizardDataAdapter.WIZARD_STEP_3;
                                                                    }

                                                                    if (stepIndex == 3) {
                                                                        steps[newStepIndex] = AddRequestWizardDataAdapter.WIZARD_STEP_4;
                                                                    }

                                                                    if (stepIndex == 4) {
                                                                        steps[newStepIndex] = AddRequestWizardDataAdapter.WIZARD_STEP_5;
                                                                    }

                                                                    if (stepIndex == 5) {
                                                                        steps[newStepIndex] = AddRequestWizardDataAdapter.WIZARD_STEP_6;
                                                                    }


                                                                    newStepIndex++;

                                                                }

                                                                // The adapter is told about the new array only when
                                                                // at least one page was removed; otherwise the steps
                                                                // array keeps the same six entries in the same
                                                                // order.
                                                                if (belongingsPageDisabled || servicesPageDisabled || timePageDisabled) {
                                                                    //Refresh wizard adapter
                                                                    wizardDataAdapter.notifyStepsChanged(steps);
                                                                }

                                                                // With the config loaded, up to five pages beside
                                                                // the current one are kept alive, which covers all
                                                                // pages of a six-step wizard.
                                                                stepsPager.setOffscreenPageLimit(5);

                                                                // The pager moves only after the rebuild, so the
                                                                // login check and the button state for the new
                                                                // page read the new array.
                                                                wizardNavigationNext();

                                                                //show hide help button
                                                                hideOrShowHelpButton(currentStep + 1);


                                                                // currentStep is still the STEP_1 position, so
                                                                // currentStep + 1 is the page the pager has just
                                                                // moved to.
                                                                showTooltipIfNeeded(currentStep + 1);
                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        });


                                    }
                                }).start();


                            } else {
                                // On failure the button and pages are turned back on and the
                                // server message is shown; the user stays on step 1 and can press
                                // next again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nextButton.hideLoading();
                                        UtilityHelper.enableDisableViewGroup(stepsPager, true);

                                        AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                                    }
                                });


                            }
                        }
                    });

                    // Returning here leaves the pager move to the async callback above instead of
                    // the wizardNavigationNextPrev call at the end.
                    return;
                }

                if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_4) {


                    // A date must be chosen; the warning builds its text from the time.title
                    // config value.
                    if (wizardDataAdapter.getSelectedDate() == null) {
                        AlertView.show(AlertView.TYPE_WARNING, "لطفا " + getWizardDataAdapter().addRequestWizardConfig.key("time").key("title").stringValue() + " را مشخص کنید", this);
                        return;
                    }

                    // Without an access token the login flow opens and the move stops; a
                    // successful login calls navigationNextAction again through
                    // AuthControllerDidDismiss.
                    if (DataManagement.getInstance().getUserAccessToken() == null) {
                        authController = AuthController.show(this, this);
                        return;
                    }

                }

                if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_5) {

                    // The address field begins with the region display name and a two-character
                    // separator, which this prefix matches.
                    String addressPrefix = wizardDataAdapter.wizardData.key("selectedRegionDisplayName").stringValue() + "، ";

                    // At least 10 characters must follow the prefix. For example, a display name
                    // of 6 characters gives a prefix length of 8, so a 17-character address leaves
                    // 9 and is rejected while 18 passes.
                    if (wizardDataAdapter.wizardData.key("address").stringValue().length() - addressPrefix.length() < 10) {
                        AlertView.show(AlertView.TYPE_WARNING, "لطفا آدرس خود را بطور دقیق وارد کنید", this);
                        return;
                    }
                }


                // Starts the submit; while the request is pending, isSubmitInProgress makes the
                // wizardNavigationNextPrev call below do nothing.
                if (steps[currentStep] == AddRequestWizardDataAdapter.WIZARD_STEP_6) {
                    submitAddRequest();
                }
            }


            wizardNavigationNextPrev(next);
        }


    }


    /**
     * Used by the config callback once the steps array has been rebuilt.
     */
    public void wizardNavigationNext() {
        wizardNavigationNextPrev(true);

    }

    /**
     * Moves the pager one page, then opens login on the step 5 page when there is no token, shifts
     * the next button near the first visible page and resizes it on the last two steps.
     */
    void wizardNavigationNextPrev(boolean next) {

        if (!isSubmitInProgress) {

            // The help button is updated here for every move except one starting from page 0; the
            // config callback updates it itself after the steps array is rebuilt.
            int newCurrentPage = stepsPager.getCurrentItem() + (next ? 1 : -1);
            if (stepsPager.getCurrentItem() != 0) {
                hideOrShowHelpButton(newCurrentPage);
            }

            // The lower bound stops a backward move from page 0.
            if (newCurrentPage < 6 && newCurrentPage >= 0) {

                stepsPager.setCurrentItem(newCurrentPage);

                // The address step needs a logged-in user. If login is cancelled,
                // AuthControllerDidDismiss moves back one page.
                if (steps[newCurrentPage] == AddRequestWizardDataAdapter.WIZARD_STEP_5 && DataManagement.getInstance().getUserAccessToken() == null) {
                    authController = AuthController.show(this, this);
                }

                // On reaching the second visible page the next button's left margin grows to
                // 104dp; on returning to the first visible page it goes back to 0. With the first
                // step hidden, both positions shift up by one.
                if (newCurrentPage == ((getShowFirstStep()) ? 1 : 2)) {
                    AnimationHelper.animateView(nextButton, Skill.SineEaseOut, "marginLeft", 300, UtilityHelper.dpToPx(104));
                }

                if (newCurrentPage == ((getShowFirstStep()) ? 0 : 1)) {
                    AnimationHelper.animateView(nextButton, Skill.SineEaseOut, "marginLeft", 300, UtilityHelper.dpToPx(0));
                }

                reloadSubmitButtonState(newCurrentPage);

            }
        }
    }


    /**
     * The first step counts as shown when no config block was passed, or when config.showFirstStep
     * is true.
     */
    boolean getShowFirstStep() {
        return (!preRequestConfig.key("config").exist() || preRequestConfig.key("config").key("showFirstStep").booleanValue());
    }


    /**
     * The last step turns the next button into a 100dp submit button with submitButtonTitle and no
     * icon; the address step sets it back to a 50dp icon-only button. Other steps leave it as it
     * is.
     */
    void reloadSubmitButtonState(int newCurrentPage) {

        if (steps[newCurrentPage] == AddRequestWizardDataAdapter.WIZARD_STEP_6) {
            //Update submit button width
            AnimationHelper.animateView(nextButton, Skill.SineEaseOut, "width", 300, UtilityHelper.dpToPx(100));
            nextButton.setText(submitButtonTitle);
            nextButton.imageView.setVisibility(View.GONE);
        }

        if (steps[newCurrentPage] == AddRequestWizardDataAdapter.WIZARD_STEP_5) {
            AnimationHelper.animateView(nextButton, Skill.SineEaseOut, "width", 300, UtilityHelper.dpToPx(50));
            nextButton.setText("");
            nextButton.imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Default label for the submit button; setSubmitButtonTitle replaces it.
     */
    private String submitButtonTitle = "پرداخت";

    /**
     * The new title is applied at once only if the current page is the last step; otherwise
     * reloadSubmitButtonState leaves the button unchanged and the title is used on the next visit
     * to that page.
     */
    public void setSubmitButtonTitle(String title) {
        submitButtonTitle = title;
        reloadSubmitButtonState(stepsPager.getCurrentItem());
    }

    //region AuthControllerInterface


    @Override
    public void AuthControllerDidDismiss(Boolean success) {

        // After a successful login on the address page, that page's fragment reloads the address
        // list. From any other page the interrupted forward move is retried and the step 5
        // fragment, if it already exists, reloads its list.
        if (success) {

            // The isInstance check protects the cast, since the fragment at this position depends
            // on the current steps array.
            if (steps[stepsPager.getCurrentItem()] == AddRequestWizardDataAdapter.WIZARD_STEP_5) {
                //reload address list
                if (Step5WizardFragment.class.isInstance(wizardDataAdapter.fragments[stepsPager.getCurrentItem()])) {
                    ((Step5WizardFragment) wizardDataAdapter.fragments[stepsPager.getCurrentItem()]).reloadAddressList();
                }
            } else {
                navigationNextAction();

                if (wizardDataAdapter.fragments != null) {
                    if (wizardDataAdapter.getFragmentForStep(AddRequestWizardDataAdapter.WIZARD_STEP_5) != null) {
                        ((Step5WizardFragment) wizardDataAdapter.getFragmentForStep(AddRequestWizardDataAdapter.WIZARD_STEP_5)).reloadAddressList();
                    }
                }
            }
        } else {
            // A cancelled or failed login on the address page moves back one page, because that
            // page needs a user account.
            if (steps[stepsPager.getCurrentItem()] == AddRequestWizardDataAdapter.WIZARD_STEP_5) {

                wizardNavigationNextPrev(false);
            }
        }
    }

//endregion

//region submit add request

    void submitAddRequest() {

        // The flag and the disabled controls stay in place until the server response is handled on
        // the UI thread.
        isSubmitInProgress = true;
        nextButton.showLoading();
        UtilityHelper.enableDisableViewGroup(stepsPager, false);

        // The adapter turns the collected wizardData into the request body the API expects.
        JSON requestData = wizardDataAdapter.getServiceRequestDataForRequestFormat();

        APIHelper.getInstance().addServiceRequest(requestData, new APIHelper.APIHelperInterface() {
            @Override
            public void onComplete(final boolean success, final String message, final JSON data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag and controls are reset before the result is checked, so both
                        // success and failure paths leave the wizard usable again.
                        isSubmitInProgress = false;
                        nextButton.hideLoading();
                        UtilityHelper.enableDisableViewGroup(stepsPager, true);

                        if (success && data != null) {


                            // When the response has an interactiveAction, that notification is
                            // shown and the activity stays open; otherwise the wizard closes at
                            // once.
                            if (data.key("interactiveAction").exist()) {
                                NotificationHelper.getInstance().showNotification(data.key("interactiveAction"), DataManagement.getInstance().getCurrentContext());
                            } else {
                                finish();
                            }

                            // The customer request list is refreshed on every successful submit.
                            DataManagement.getInstance().fetchCustomerRequestListIfNeeded(null);
                            final String paymentStartUrl = data.key("paymentStartUrl").stringValue();

                            // A follow-up action is shown 1.5 seconds later through the current
                            // context; only when there is no action does a non-empty
                            // paymentStartUrl open in the browser.
                            if (data.key("action").exist()) {


                                UtilityHelper.delay(1.5, new UtilityHelper.DelayCallback() {
                                    @Override
                                    public void afterDelay() {
                                        NotificationHelper.getInstance().showNotification(data.key("action"), DataManagement.getInstance().getCurrentContext());
                                    }
                                });

                            } else {

                                if (paymentStartUrl.length() > 0) {

                                    UtilityHelper.openUrl(getActivity(), paymentStartUrl);


                                }
                            }

                        } else {
                            // On failure the wizard keeps the entered data and shows the server
                            // message, so the user can submit again.
                            AlertView.show(AlertView.TYPE_FAIL, message, getActivity());
                        }
                    }
                });
            }
        });

    }

//endregion

//region events

    @Override
    public void onBackPressed() {

        // Back is ignored while a submit is pending. On page 0 it asks to cancel; on other pages
        // it goes through navigatePage, so the same back rule applies.
        if (!isSubmitInProgress) {

            if (stepsPager.getCurrentItem() == 0) {
                close();
            } else {
                navigatePage(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 with RESULT_OK carries a recaptcha token for the login flow; a
        // non-empty token is passed to authController and ends handling here.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            if (authController != null) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String token = bundle.getString("recaptcha_token");
                    if (token != null && token.length() > 0) {


                        authController.notifyRecaptchaVerified(token);
                        return;
                    }
                }
            }


        }


        // Any other successful result while page 0 is showing is treated as a location pick and
        // needs a registered listener.
        if (stepsPager.getCurrentItem() == 0 && (resultCode == RESULT_OK && onLocationChosenListener != null)) {

            // The picker can report a network error through the networkError extra; then an error
            // alert is shown and the listener is not called.
            if (data.getBooleanExtra("networkError", false)) {
                AlertView.show(AlertView.TYPE_FAIL, "خطا در اتصال به سرور، لطفا از اتصال دستگاهتان به اینترنت اطمینان حاصل نمایید", this);
            } else {
                // Missing coordinates arrive as 0.0, which the STEP_1 check in navigatePage
                // rejects unless a region is set.
                onLocationChosenListener.onLocationChosen(data.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0), data.getStringExtra("regionId"));
            }


        }
    }
//endregion
}
