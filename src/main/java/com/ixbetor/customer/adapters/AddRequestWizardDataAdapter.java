/*
 * Runs a multi-step service-request wizard. It supplies one fragment per enabled step to a
 * ViewPager, keeps every user choice in one shared JSON document (wizardData), and recomputes
 * duration and price whenever an input changes. loadWizardConfig must run before any pricing,
 * because calculateAndSetPrice, normalizeHour and the reload methods read addRequestWizardConfig
 * and the lookup map it builds. Pricing runs on a background thread and then posts onPriceChanged
 * to each live fragment on the UI thread. The repeat-request path needs setupViewPager to have
 * stored the pager and indicator first. It then drops hidden steps and advances to a saved step.
 */
package com.ixbetor.customer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.ixbetor.customer.AddRequestWizardActivity;
import com.ixbetor.customer.fragments.SingleWizardFragment;
import com.ixbetor.customer.fragments.Step4WizardFragment;
import com.ixbetor.espardframework.easing.Skill;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DataManagement;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.FixedSpeedScroller;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

import eu.amirs.JSON;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRequestWizardDataAdapter extends FragmentStatePagerAdapter {

    /**
     * Owning screen, which supplies preRequestConfig, stepsPager, steps and navigation; every
     * fragment callback is posted through its runOnUiThread.
     */
    public AddRequestWizardActivity activity;
    /**
     * Read once in the constructor, only to seed the default serviceType.
     */
    public JSON generalConfig;
    /**
     * Payment section of the most recently loaded wizard config.
     */
    public JSON baseSupportedPaymentTypes;
    /**
     * Set only by loadWizardConfig; pricing, normalizeHour and the reload methods dereference it,
     * so they need a config loaded first.
     */
    public JSON addRequestWizardConfig;
    public JSON availableServices;

    /**
     * Step ids are consecutive from 101, which the default-step loop relies on when it compares
     * steps[i] with WIZARD_STEP_1 - 1 + defaultStep.
     */
    public static final int WIZARD_STEP_1 = 101;
    public static final int WIZARD_STEP_2 = 102;
    public static final int WIZARD_STEP_3 = 103;
    public static final int WIZARD_STEP_4 = 104;
    public static final int WIZARD_STEP_5 = 105;
    public static final int WIZARD_STEP_6 = 106;

    /**
     * Ordered ids of the pages shown; getCount returns its length, and fragments is kept the same
     * length.
     */
    private int[] steps = new int[]{WIZARD_STEP_1, WIZARD_STEP_2, WIZARD_STEP_3, WIZARD_STEP_4, WIZARD_STEP_5, WIZARD_STEP_6};

    /**
     * Set only in the repeat-request callback and never cleared by this class.
     */
    private boolean belongingsPageDisabled = false;
    private boolean servicesPageDisabled = false;
    private boolean timePageDisabled = false;

    /**
     * Holds the user's selections. It is read and written both on the UI thread and on the pricing
     * thread.
     */
    public JSON wizardData;
    public String addressPrefix;

    /**
     * Index-aligned with steps and filled lazily by getItem, so slots for pages not yet created
     * are null; every notification loop skips those.
     */
    public SingleWizardFragment[] fragments;

    // Maps the concatenated belonging selections to their price/hour config
    private HashMap<String, JSONObject> belongingsPossibleSelectConfigList;

    /**
     * Both stored by setupViewPager and used later by the repeat-request callback.
     */
    private DotIndicator indicator;
    private ViewPager viewPager;

    /**
     * At construction steps still has all six ids, so fragments gets six empty slots, and
     * wizardData starts with only serviceType.
     */
    public AddRequestWizardDataAdapter(FragmentManager fm, AddRequestWizardActivity _activity) {
        super(fm);
        activity = _activity;
        generalConfig = DataManagement.getInstance().getAppGeneralConfig();
        wizardData = new JSON(JSON.dic());
        wizardData.addEditWithKey("serviceType", generalConfig.key("DefaultSupportedType").stringValue());
        fragments = new SingleWizardFragment[getCount()];
    }

    /**
     * Attaches a DotIndicator to a ViewPager.
     *
     * @param pager    The ViewPager to attach the indicator to.
     * @param indicator The DotIndicator to attach.
     */
    private static void addIndicator(ViewPager pager, final DotIndicator indicator) {
        // Only page selection matters here: it moves the indicator's highlighted dot, with
        // animation, to the new page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { /* Do nothing */ }

            @Override
            public void onPageSelected(int position) {
                indicator.setSelectedItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int i) { /* Do nothing */ }
        });
    }

    /**
     * Uses a fixed 500 ms page-change animation.
     */
    private static void setScroller(ViewPager pager) {
        setScroller(pager, 500);
    }

    /**
     * Swaps the ViewPager's private mScroller for a FixedSpeedScroller through reflection, so page
     * changes animate over customDuration ms. If the field is missing or cannot be set, the stack
     * trace is printed and the pager keeps its own scroller.
     */
    private static void setScroller(ViewPager pager, int customDuration) {
        Field mScroller = null;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (mScroller != null)
            mScroller.setAccessible(true);

        if (mScroller != null) {
            try {
                mScroller.set(pager, new FixedSpeedScroller(pager.getContext(), customDuration));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning POSITION_NONE makes the pager discard and rebuild every page on
     * notifyDataSetChanged, so a new steps list gets fresh fragments from getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The fragments array is replaced with empty slots before notifying, so the rebuilt pages
     * refill it in the new step order.
     */
    public void notifyStepsChanged(int[] _steps) {
        steps = _steps;
        fragments = new SingleWizardFragment[_steps.length];
        notifyDataSetChanged();
    }

    /**
     * Linear search by step id. It returns null when that step is not in steps or its page has not
     * been created yet.
     */
    public SingleWizardFragment getFragmentForStep(int step) {
        SingleWizardFragment fragment = null;
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] == step) {
                fragment = fragments[i];
                break;
            }
        }
        return fragment;
    }

    /**
     * Has two independent parts. Saved wizardData is restored only when both config and wizardData
     * exist. Step rebuilding runs only when both the saved wizard config and config.defaultStep
     * exist.
     */
    public void prepareWizardForRepeatRequestIfNeeded() {
        if (activity.preRequestConfig.key("config").exist() && activity.preRequestConfig.key("wizardData").exist()) {
            wizardData = activity.preRequestConfig.key("wizardData");
        }

        if (activity.preRequestConfig.key("addServiceRequestWizardConfig").exist() && activity.preRequestConfig.key("config").key("defaultStep").exist()) {
            final int defaultStep = activity.preRequestConfig.key("config").key("defaultStep").intValue();
            // Loading the saved config writes its default selections into wizardData and starts a
            // price calculation, with no listener.
            loadWizardConfig(activity.preRequestConfig.key("addServiceRequestWizardConfig"), null);
            // The pager stays invisible while steps are rebuilt and navigated; it is faded back in
            // by the inner delayed callback.
            AnimationHelper.setValueForProperty(activity.stepsPager, "alpha", 0);
            UtilityHelper.delay(0.1, new UtilityHelper.DelayCallback() {
                @Override
                public void afterDelay() {
                    // Each optional step whose display flag is false is marked disabled and
                    // counted; the count sets the new array length.
                    int stepsDisabled = 0;
                    if (!activity.preRequestConfig.key("addServiceRequestWizardConfig").key("belonging").key("display").booleanValue()) {
                        belongingsPageDisabled = true;
                        stepsDisabled++;
                    }
                    if (!activity.preRequestConfig.key("addServiceRequestWizardConfig").key("services").key("display").booleanValue()) {
                        servicesPageDisabled = true;
                        stepsDisabled++;
                    }
                    if (!activity.preRequestConfig.key("addServiceRequestWizardConfig").key("time").key("stepDisplay").booleanValue()) {
                        timePageDisabled = true;
                        stepsDisabled++;
                    }
                    // Example: with belongings and time hidden, stepsDisabled is 2 and the loop
                    // below yields {101, 103, 105, 106}.
                    steps = new int[6 - stepsDisabled];

                    // i walks the six possible positions while j fills the next free slot. Only
                    // positions 1 to 3 (steps 2 to 4) can be skipped, so steps 1, 5 and 6 are
                    // always kept.
                    for (int i = 0, j = 0; i < 6; i++) {
                        if (i == 1 && belongingsPageDisabled) continue;
                        if (i == 2 && servicesPageDisabled) continue;
                        if (i == 3 && timePageDisabled) continue;
                        if (i == 0) steps[j] = WIZARD_STEP_1;
                        if (i == 1) steps[j] = WIZARD_STEP_2;
                        if (i == 2) steps[j] = WIZARD_STEP_3;
                        if (i == 3) steps[j] = WIZARD_STEP_4;
                        if (i == 4) steps[j] = WIZARD_STEP_5;
                        if (i == 5) steps[j] = WIZARD_STEP_6;
                        j++;
                    }

                    // The activity and the pager are rebuilt only when some step was removed;
                    // otherwise steps is just a fresh copy of the full order.
                    if (belongingsPageDisabled || servicesPageDisabled || timePageDisabled) {
                        activity.steps = steps;
                        notifyStepsChanged(steps);
                    }
                    // A limit of 5 on each side covers all six pages, so getItem runs for every
                    // page and every fragments slot gets filled.
                    viewPager.setOffscreenPageLimit(5); //preload all of the pages
                    // The indicator count matches the shortened step list.
                    indicator.setNumberOfItems(6 - stepsDisabled);

                    // defaultStep counts all six steps, so the wizard moves forward once for each
                    // enabled step after the first, up to defaultStep. For example, defaultStep 5
                    // with step 3 disabled moves forward 3 times.
                    for (int i = 1; i < steps.length && steps[i] <= WIZARD_STEP_1 - 1 + defaultStep; i++) {
                        activity.wizardNavigationNext();
                    }

                    // After a second delay, fades the pager to full opacity over 200 ms with
                    // QuintEaseOut easing.
                    UtilityHelper.delay(0.3, new UtilityHelper.DelayCallback() {
                        @Override
                        public void afterDelay() {
                            AnimationHelper.animateView(activity.stepsPager, Skill.QuintEaseOut, "alpha", 200, 1);

                            // isInstance is false for null, so a hidden or not-yet-created time
                            // step is passed over. Otherwise the date picker opens when
                            // openDatePicker is set.
                            if (Step4WizardFragment.class.isInstance(getFragmentForStep(WIZARD_STEP_4)) && activity.preRequestConfig.key("openDatePicker").booleanValue()) {
                                ((Step4WizardFragment) getFragmentForStep(WIZARD_STEP_4)).selectDateAction.onClick(null);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Six until notifyStepsChanged or the repeat-request callback replaces steps.
     */
    @Override
    public int getCount() {
        return steps.length;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("Tamsin", "getItem: " + position);
        // Builds the fragment for the step id at this position and records it, so later
        // notifications and getFragmentForStep can reach it.
        SingleWizardFragment fragment = SingleWizardFragment.newInstanceByStep(this, steps[position]);
        fragments[position] = fragment;
        return fragment;
    }

    /**
     * Stores the config, rebuilds default selections and the belonging lookup map, and notifies
     * fragments. It then starts a price calculation that first clears the chosen date. The
     * listener is called as soon as that background calculation has been started, not when it
     * finishes.
     */
    public void loadWizardConfig(JSON newWizardConfig, WizardLoadingListener listener) {
        addRequestWizardConfig = newWizardConfig;
        // The discount code is emptied every time a config is loaded.
        wizardData.addEditWithKey("discountCode", "");

        baseSupportedPaymentTypes = newWizardConfig.key("payment");
        JSON belonging = addRequestWizardConfig.key("belonging").key("items");
        JSON defaultBelonging = JSON.create(JSON.array());
        // Items with defaultCount get a count entry and all others get their default option.
        // Example: {name:"rooms", defaultCount:2} becomes {name:"rooms", count:2}.
        for (int i = 0; i < belonging.count(); i++) {
            JSONObject defaultBelongingItem;
            if (belonging.index(i).key("defaultCount").exist()) {
                defaultBelongingItem = JSON.dic("name", belonging.index(i).key("name").stringValue(),
                        "count", belonging.index(i).key("defaultCount").intValue());
            } else {
                defaultBelongingItem = JSON.dic("name", belonging.index(i).key("name").stringValue(),
                        "option", belonging.index(i).key("default").stringValue());
            }

            defaultBelonging.add(defaultBelongingItem);
        }
        wizardData.addEditWithKey("belonging", defaultBelonging);

        // Each entry carries a configs array with one value per belonging item, in item order,
        // plus the hour and price for that combination.
        JSONArray belongingPossibleSelectConfig = newWizardConfig.key("belonging").key("possibleSelectConfig").getJsonArray();

        int belongingItemCount = newWizardConfig.key("belonging").key("items").count();

        belongingsPossibleSelectConfigList = new HashMap<>();
        try {
            // The key joins the first belongingItemCount config values; for example
            // ["2","1","yes"] gives "21yes". An exception ends the loop, keeping the entries
            // already added.
            for (int i = 0; i < belongingPossibleSelectConfig.length(); i++) {
                String key = "";
                JSONObject config = belongingPossibleSelectConfig.getJSONObject(i);
                for (int j = 0; j < belongingItemCount; j++) {
                    key += config.getJSONArray("configs").getString(j);
                }
                belongingsPossibleSelectConfigList.put(key, config);
            }
        } catch (Exception ex) {
        }


        // Each extra item becomes {id, selected} at the same index as in extraItems; pricing
        // matches them by index.
        JSON extraServices = addRequestWizardConfig.key("services").key("extraItems");
        JSON defaultServices = JSON.create(JSON.array());
        for (int i = 0; i < extraServices.count(); i++) {
            defaultServices.add(JSON.dic(
                    "id", extraServices.index(i).key("id").intValue(),
                    "selected", extraServices.index(i).key("default").booleanValue())
            );
        }
        wizardData.addEditWithKey("extraServices", defaultServices);

        // proGender is later read as an int index into the priceEffect array.
        wizardData.addEditWithKey("proGender", addRequestWizardConfig.key("proGender").key("default"));

        // Resets payment, matching and repeat choices to the new config's defaults.
        reloadPaymentType();
        reloadMatchingType();
        reloadRepeatType();


        // Null or detached fragments are skipped; the others are told about the new config on the
        // UI thread.
        for (final SingleWizardFragment fragment : fragments) {
            if (fragment != null && !fragment.isDetached()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onWizardConfigChanged();
                    }
                });
            }
        }

        // Keeps the current custom-hour mode, and passes true so the calculation clears the
        // selected date before pricing.
        calculateAndSetPrice(wizardData.key("setCustomHour").booleanValue(), true);

        if (listener != null) {
            listener.loadingDone();
        }
    }

    /**
     * Each of these three methods copies one default from the loaded config into wizardData,
     * overwriting the user's choice.
     */
    public void reloadPaymentType() {
        wizardData.addEditWithKey("paymentType", addRequestWizardConfig.key("payment").key("default").stringValue());
    }

    public void reloadMatchingType() {
        wizardData.addEditWithKey("matchingType", addRequestWizardConfig.key("matching").key("default").stringValue());
    }

    public void reloadRepeatType() {
        wizardData.addEditWithKey("repeatType", addRequestWizardConfig.key("repeat").key("default").stringValue());
    }


    /**
     * selectedDateTime holds unix seconds; zero or a non-positive value means no date, so null is
     * returned.
     */
    public Date getSelectedDate() {
        return wizardData.key("selectedDateTime").doubleValue() > 0 ? DateHelper.getDateFromUnixTime(wizardData.key("selectedDateTime").longValue()) : null;
    }

    /**
     * A null date stores 0. Price is recalculated only for a positive time. calculateAndSetPrice
     * itself calls this with null, and recalculating on clear would start another thread each
     * time.
     */
    public void setSelectedDate(Date newDate) {
        long newDateTime = 0;
        if (newDate != null) {
            // Converts milliseconds to seconds, for example 1500000000000 ms becomes 1500000000.
            newDateTime = newDate.getTime() / 1000;
        }
        wizardData.addEditWithKey("selectedDateTime", newDateTime);

        if (newDateTime > 0) {
            calculateAndSetPrice(wizardData.key("setCustomHour").booleanValue(), false);
        }
        // This may run on the pricing thread, which is why the fragment callback is posted to the
        // UI thread.
        for (final SingleWizardFragment fragment : fragments) {
            if (fragment != null && !fragment.isDetached()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onSelectedDateChanged();
                    }
                });
            }
        }
    }

    /**
     * End time is start plus totalHour hours; for example 3 hours adds 10800 seconds. It returns
     * null when no date is set.
     */
    public Date getUntilDate() {
        Date untilDate = null;
        if (wizardData.key("selectedDateTime").doubleValue() > 0) {
            int durationInSeconds = wizardData.key("totalHour").intValue() * 60 * 60;
            untilDate = DateHelper.getDateFromUnixTime(wizardData.key("selectedDateTime").longValue() + durationInSeconds);
        }
        return untilDate;
    }

    /**
     * With only one page the indicator gets zero dots. Otherwise the indicator follows page
     * selection, and the pager's scroller is replaced.
     */
    public void setupViewPager(ViewPager viewPager, DotIndicator indicator) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        indicator.setNumberOfItems(getCount() > 1 ? getCount() : 0);
        addIndicator(viewPager, indicator);
        setScroller(viewPager);
    }

    /**
     * Runs on a new thread. The price starts from the base price plus selected extras. Belongings
     * add either per-item unit prices or the hour and price of the matching combination. Hours are
     * rounded up and clamped, then an hour-based price is added. Date-keyed additions and factors
     * follow, then the gender factor. Finally totals are stored and fragments notified.
     */
    public void calculateAndSetPrice(final Boolean customHour, final Boolean resetSelectedDate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                // Clearing the date here means the time-based effects below are skipped for this
                // run.
                if (resetSelectedDate) {
                    setSelectedDate(null);
                }

                int basePrice = addRequestWizardConfig.key("basePrice").intValue();
                double baseHour = 0;

                JSON hourPriceDic = addRequestWizardConfig.key("hourPrice");

                // Relies on extraServices being index-aligned with extraItems, as built in
                // loadWizardConfig.
                for (int i = 0; i < addRequestWizardConfig.key("services").key("extraItems").count(); i++) {
                    if (wizardData.key("extraServices").index(i).key("selected").booleanValue()) {
                        JSON extraServiceInfo = addRequestWizardConfig.key("services").key("extraItems").index(i);
                        baseHour += extraServiceInfo.key("hour").doubleValue();
                        basePrice += extraServiceInfo.key("price").intValue();
                    }
                }

                double selectHourByBelonging = 0; //in hour
                int priceByBelongings = 0;
                int belongingItemCount = addRequestWizardConfig.key("belonging").key("items").count();
                // Per-item pricing adds no hours. Example: pricing {rooms:50} with count 3 adds
                // 150. Option-style items carry no count.
                if (addRequestWizardConfig.key("belonging").key("pricingConfig").exist()) {
                    JSON pricingConfigItems = addRequestWizardConfig.key("belonging").key("pricingConfig").key("items");
                    for (int y = 0; y < belongingItemCount; y++) {
                        JSON belongingItem = wizardData.key("belonging").index(y);
                        String belongingItemName = addRequestWizardConfig.key("belonging").key("items").index(y).key("name").stringValue();
                        priceByBelongings += pricingConfigItems.key(belongingItemName).intValue() * belongingItem.key("count").intValue();
                    }
                } else {
                    // Builds the same key as loadWizardConfig. Example: counts 2 and 1 and option
                    // "yes" give "21yes". An unknown combination yields null, the exception is
                    // caught, and belongings add nothing.
                    String belongingsSelectedConfig = "";
                    for (int y = 0; y < belongingItemCount; y++) {
                        belongingsSelectedConfig += (wizardData.key("belonging").index(y).key("count").exist() ? wizardData.key("belonging").index(y).key("count").stringValue() : wizardData.key("belonging").index(y).key("option").stringValue()).toString();
                    }

                    if (belongingItemCount > 0) {
                        JSONObject possibleBelongingsConfig = belongingsPossibleSelectConfigList.get(belongingsSelectedConfig);
                        try {
                            selectHourByBelonging += possibleBelongingsConfig.getDouble("hour");
                            priceByBelongings += possibleBelongingsConfig.getInt("price");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // In custom mode the config base hour is skipped. The computed hours are also
                // replaced by customHour below, and suggestHour is left as it was.
                if (!customHour) {
                    baseHour += addRequestWizardConfig.key("baseHour").intValue();
                }

                baseHour += selectHourByBelonging;
                int finalHour = normalizeHour(baseHour);
                // Example: base 100, extras 20 and belongings 150 give 270.
                int finalPrice = basePrice += priceByBelongings;

                if (customHour) {
                    finalHour = wizardData.key("customHour").intValue();
                } else {
                    wizardData.addEditWithKey("suggestHour", finalHour);
                }

                // hourPrice is keyed by the hour as a string, so finalHour 4 reads key "4".
                if (hourPriceDic != null && !hourPriceDic.isNull()) {
                    finalPrice += hourPriceDic.key("" + finalHour).intValue();
                }

                // Start and end keys come from the date and from date plus finalHour. Static
                // amounts are added before factors multiply, so factors scale them too. The int
                // product truncates: 270 + 30 = 300, and a factor of 1.25 gives 375.
                if (getSelectedDate() != null) {
                    int durationInSeconds = finalHour * 60 * 60;
                    String startTimeKey = DateHelper.getGregorianDateStringFromDate(getSelectedDate(), null);
                    String endTimeKey = DateHelper.getGregorianDateStringFromDate(DateHelper.getDateFromUnixTime(getSelectedDate().getTime() / 1000 + durationInSeconds), null);

                    double timePriceStartStaticEffect = addRequestWizardConfig.key("time").key("staticPriceEffect").key("start").key(startTimeKey).doubleValue();
                    if (timePriceStartStaticEffect > 0) {
                        finalPrice += timePriceStartStaticEffect;
                    }

                    double timePriceEndStaticEffect = addRequestWizardConfig.key("time").key("staticPriceEffect").key("end").key(endTimeKey).doubleValue();
                    if (timePriceEndStaticEffect > 0) {
                        finalPrice += timePriceEndStaticEffect;
                    }

                    double timePriceStartPriceEffect = addRequestWizardConfig.key("time").key("factorPriceEffect").key("start").key(startTimeKey).doubleValue();
                    if (timePriceStartPriceEffect > 0) {
                        finalPrice *= timePriceStartPriceEffect;
                    }

                    double timePriceEndPriceEffect = addRequestWizardConfig.key("time").key("factorPriceEffect").key("end").key(endTimeKey).doubleValue();
                    if (timePriceEndPriceEffect > 0) {
                        finalPrice *= timePriceEndPriceEffect;
                    }
                }

                // Missing or non-positive factors leave the price unchanged.
                int proGenderSelectedIndex = wizardData.key("proGender").intValue();
                double proGenderPriceEffect = addRequestWizardConfig.key("proGender").key("priceEffect").index(proGenderSelectedIndex).doubleValue();
                if (proGenderPriceEffect > 0) {
                    finalPrice *= proGenderPriceEffect;
                }

                wizardData.addEditWithKey("setCustomHour", customHour);
                // customHour always follows finalHour, so outside custom mode it tracks the
                // suggested hour.
                wizardData.addEditWithKey("customHour", finalHour);
                wizardData.addEditWithKey("totalHour", finalHour);
                wizardData.addEditWithKey("totalPrice", finalPrice);

                // Each live fragment refreshes its price display on the UI thread.
                for (final SingleWizardFragment fragment : fragments) {
                    if (fragment != null && !fragment.isDetached()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.onPriceChanged();
                            }
                        });
                    }
                }
                Log.d("Tamsin", "Price Calculation took: " + (System.currentTimeMillis() - startTime) + "ms.");
                Log.d("Tamsin", "wizardData: " + wizardData.toString());
                Log.d("Tamsin", "totalHour: " + finalHour + ", totalPrice: " + finalPrice);
            }
        }).start();
    }

    /**
     * Stores the chosen index and reprices without clearing the date.
     */
    public void setProGender(int index) {
        wizardData.addEditWithKey("proGender", index);
        calculateAndSetPrice(wizardData.key("setCustomHour").booleanValue(), false);
    }

    /**
     * Rounds up to a whole hour, then clamps to [totalDurationMin, totalDurationMax]. Example: 3.2
     * becomes 4 and 2.0 stays 2. Because min is checked last, it wins if min exceeds max.
     */
    public int normalizeHour(double hour) {
        int intHour = (int) hour;
        if (intHour < hour) {
            intHour++;
        }

        JSON time = addRequestWizardConfig.key("time");

        if (intHour > time.key("totalDurationMax").intValue()) {
            intHour = time.key("totalDurationMax").intValue();
        }

        if (intHour < time.key("totalDurationMin").intValue()) {
            intHour = time.key("totalDurationMin").intValue();
        }
        return intHour;
    }


    /**
     * Reshapes wizardData into the request payload. The place block embeds the belonging
     * selections, and the title and phone are left empty.
     */
    public JSON getServiceRequestDataForRequestFormat() {
        JSON placeInfo = JSON.create(JSON.dic(
                "placeId", wizardData.key("placeId").intValue(),
                "latitude", wizardData.key("locationInfo").key("latitude").doubleValue(),
                "longitude", wizardData.key("locationInfo").key("longitude").doubleValue(),
                "title", "", "type", wizardData.key("serviceType").stringValue(),
                "phone", "", "regionId", wizardData.key("selectedRegion").stringValue(),
                "address", wizardData.key("address").stringValue(),
                "belonging", wizardData.key("belonging")));

        JSON services = JSON.create(JSON.array());
        // Only selected extras are sent, and the base service id is always appended last.
        for (int i = 0; i < wizardData.key("extraServices").count(); i++) {
            JSON extraService = wizardData.key("extraServices").index(i);
            if (extraService.key("selected").booleanValue()) {
                services.add(JSON.dic(
                        "id", extraService.key("id").stringValue()));
            }
        }
        services.add(JSON.dic("id", addRequestWizardConfig.key("services").key("baseServiceId").stringValue()));

        // doDate is formatted from selectedDateTime even when it is zero.
        String selectedDate = DateHelper.getGregorianDateStringFromDate(DateHelper.getDateFromUnixTime(wizardData.key("selectedDateTime").longValue()), null);
        JSON serviceRequest = JSON.create(JSON.dic(
                "requestedDuration", wizardData.key("totalHour").intValue(),
                "suggestDuration", wizardData.key("suggestHour").intValue(),
                "doDate", selectedDate,
                "discountCode", wizardData.key("discountCode").stringValue(),
                "paymentType", wizardData.key("paymentType").stringValue(),
                "placeInfo", placeInfo,
                "repeat", wizardData.key("repeatType").stringValue(),
                "description", wizardData.key("requestDescription").stringValue(),
                "services", services,
                "proGender", wizardData.key("proGender").intValue(),
                "matchingType", wizardData.key("matchingType").intValue(),
                "extraConfig", wizardData.key("extraConfig")
        ));
        return serviceRequest;
    }

    public interface WizardLoadingListener {
        void loadingDone();
    }

    private enum FeeType {
        price(0),
        hour(1);

        private int intValue;

        FeeType(int toInt) {
            intValue = toInt;
        }

        public int getIntValue() {
            return intValue;
        }
    }
}
