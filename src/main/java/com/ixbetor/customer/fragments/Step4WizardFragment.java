/*
 * A wizard step where the customer sets how many hours to book, a preferred professional gender
 * and a start time slot. Settings are read from the adapter's addRequestWizardConfig, and choices
 * are written back to wizardData or through adapter setters. setupViews wires every control and
 * then calls the reload methods to draw the current state. The slot picker is built on demand:
 * getDaysNames and getTimesForDay both walk time.availableTimes in the same order, so a day index
 * means the same day in both. onPriceChanged and onSelectedDateChanged redraw the parts that
 * depend on those values.
 */
package com.ixbetor.customer.fragments;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbetor.customer.R;
import com.ixbetor.customer.views.PriceAndHourPreview;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.AlertView;
import com.ixbetor.espardframework.ui.custom.PickerDialogController;
import com.ixbetor.espardframework.ui.custom.PrimaryButton;

import eu.amirs.JSON;

import java.util.Date;

public class Step4WizardFragment extends SingleWizardFragment {

    /**
     * Gender tiles; when selection is enabled, the clicks are taken by each image's parent view,
     * not by the image itself.
     */
    ImageView genderManImage, genderWomanImage, genderDontcareImage;
    View genderSectionView;
    /**
     * currentCustomHour has the same name as local ints in setCustomHour and updateCustomHourText,
     * which reach this field through this.
     */
    AMTextView currentCustomHour, untilTimeTextView, suggestTimeText;
    private LinearLayout genderLayout;
    PrimaryButton selectDoDate;
    /**
     * Replaced each time the picker is shown; both the wheel listener and onFinish read it, so
     * they rely on the assignment made from show's return value.
     */
    PickerDialogController doDatePickerDialogController;
    PriceAndHourPreview priceAndHourPreview;


    /**
     * Finds the day and slot indices matching the current selection, or the configured default
     * when there is none, so the picker opens positioned on that slot.
     */
    public View.OnClickListener selectDateAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Date selectedDate = getWizardDataAdapter().getSelectedDate();
            // Stays 0 when nothing matches, so the picker then opens on the first slot of the
            // first day.
            int resultStartDateId = 0;
            int resultStartTimeId = 0;
            if (selectedDate == null) {
                // The default is parsed with a null format, which is the helper's own default
                // pattern; if this still yields null, the search below is skipped.
                selectedDate = DateHelper.getDateFromUnixTime(DateHelper.getUnixTimeFromGregorianDateString(getWizardDataAdapter().addRequestWizardConfig.key("time").key("default").stringValue(), null));
            }
            if (selectedDate != null) {
                for (int i = 0; i < getDaysNames().count(); i++) {
                    JSON dates = getTimesForDay(i).key("dates");
                    boolean found = false;
                    for (int j = 0; j < dates.count(); j++) {
                        // Date.getTime() is in milliseconds and the slot list holds unix seconds,
                        // so 1700000000000 ms matches the entry 1700000000; only an exact slot
                        // start counts.
                        if (dates.index(j).longValue() == selectedDate.getTime() / 1000) {
                            resultStartDateId = i;
                            resultStartTimeId = j;
                            found = true;
                            break;
                        }
                    }
                    // Leaves the day loop on the first hit, so the earliest matching day wins if a
                    // timestamp repeats.
                    if (found) {
                        break;
                    }
                }
            }
            // Runs even without a match, opening the picker at the fallback indices.
            loadDoDatePickerViewData(resultStartDateId, resultStartTimeId);
        }
    };

    /**
     * Column 1 holds the days and column 0 the slots, so when the wheel moves, column 0 is
     * refilled with the slot titles of the day now under the day wheel.
     */
    private PickerDialogController.WheelPickerInterface doDatePickerInterface = new PickerDialogController.WheelPickerInterface() {
        @Override
        public void didCurrentItemChange(JSON items, int[] currentItemIndex) {
            JSON times = getTimesForDay(currentItemIndex[1]).key("titles");
            doDatePickerDialogController.setDataForPickerComponent(0, times);
        }

    };
    private AMTextView timeTitle;
    private AMTextView timeDescription;


    /**
     * setupViews finds every view through baseView, so it runs only after the superclass call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setupViews();
        return baseView;
    }

    private void setupViews() {

        priceAndHourPreview = baseView.findViewById(R.id.price_hour_preview_4);

        genderManImage = baseView.findViewById(R.id.gender_man_image);
        genderWomanImage = baseView.findViewById(R.id.gender_woman_image);
        genderDontcareImage = baseView.findViewById(R.id.gender_dontcare_image);
        genderSectionView = baseView.findViewById(R.id.gender_section_wrapper);
        currentCustomHour = baseView.findViewById(R.id.custom_hour_text);
        untilTimeTextView = baseView.findViewById(R.id.until_time_text);
        genderLayout = baseView.findViewById(R.id.gender_layout);
        selectDoDate = baseView.findViewById(R.id.select_do_date);
        // The button both shows the chosen date and opens the slot picker.
        selectDoDate.setOnClickListener(selectDateAction);
        timeTitle = baseView.findViewById(R.id.time_title);
        timeDescription = baseView.findViewById(R.id.time_description);

        suggestTimeText = baseView.findViewById(R.id.suggest_time_text);
        // Set here for the first draw and set again on every price change in
        // reloadPriceAndHourPreview.
        suggestTimeText.setText("طبق اطلاعات وارد شده، پیشنهاد ما " + UtilityHelper.persianNumber(getWizardDataAdapter().wizardData.key("suggestHour").intValue()) + " ساعت است.");

        baseView.findViewById(R.id.increase_custom_hour_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCustomHour(true);
            }
        });

        baseView.findViewById(R.id.decrease_custom_hour_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCustomHour(false);
            }
        });
        // Shows the stored customHour before the user presses either button.
        updateCustomHourText();

        // INVISIBLE rather than GONE, so the layout keeps the space when the end time is hidden.
        untilTimeTextView.setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("time").key("showEndHour").booleanValue() ? View.VISIBLE : View.INVISIBLE);

        // Greyed out only when the section is shown but selection is disabled; if display is
        // false, the else branch still wires clicks, but reloadProGenderView hides the whole
        // section.
        if (!getWizardDataAdapter().addRequestWizardConfig.key("proGender").key("enable").booleanValue() &&
                getWizardDataAdapter().addRequestWizardConfig.key("proGender").key("display").booleanValue()) {
            // Saturation 0 turns the icons to grayscale; the alpha below dims the whole row as
            // well.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            genderManImage.setColorFilter(filter);
            genderWomanImage.setColorFilter(filter);
            genderDontcareImage.setColorFilter(filter);

            // Only the image listeners are cleared; the parent listeners are attached only in the
            // else branch.
            genderManImage.setOnClickListener(null);
            genderWomanImage.setOnClickListener(null);
            genderDontcareImage.setOnClickListener(null);

            genderLayout.setAlpha(0.5f);
        } else {
            ((View) genderDontcareImage.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProGender(0);
                }
            });
            ((View) genderManImage.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProGender(1);
                }
            });
            ((View) genderWomanImage.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProGender(2);
                }
            });

            // Undoes the grayscale filter and the dimming from the disabled branch.
            genderManImage.clearColorFilter();
            genderWomanImage.clearColorFilter();
            genderDontcareImage.clearColorFilter();

            genderLayout.setAlpha(1.0f);
        }

        reloadProGenderView();
        reloadPriceAndHourPreview();

        reloadSelectedDateView();
        reloadTimeView();
    }

    /**
     * Fills the section's texts from config; display false makes it GONE, collapsing its space.
     */
    private void reloadTimeView() {
        timeTitle.setText(getWizardDataAdapter().addRequestWizardConfig.key("time").key("title").stringValue());
        timeDescription.setText(getWizardDataAdapter().addRequestWizardConfig.key("time").key("description").stringValue());
        baseView.findViewById(R.id.time_section).setVisibility(getWizardDataAdapter().addRequestWizardConfig.key("time").key("display").booleanValue() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPriceChanged() {
        reloadPriceAndHourPreview();
    }

    /**
     * Stores through the adapter first, so the redraw reads the new value back from wizardData.
     */
    private void setProGender(int proGender) {
        getWizardDataAdapter().setProGender(proGender);
        reloadProGenderView();
    }

    /**
     * A stored value of -1 means no choice, and the icons are then left as they are; any other
     * value redraws all three, with at most one marked as selected.
     */
    private void reloadProGenderView() {
        boolean display = getWizardDataAdapter().addRequestWizardConfig.key("proGender").key("display").booleanValue();
        genderSectionView.setVisibility(display ? View.VISIBLE : View.GONE);

        int proGender = getWizardDataAdapter().wizardData.key("proGender").intValue();

        if (proGender != -1) {
            genderDontcareImage.setImageResource(proGender == 0 ? R.mipmap.ic_gender_dont_care_selected : R.mipmap.ic_gender_dont_care);
            genderManImage.setImageResource(proGender == 1 ? R.mipmap.ic_gender_man_selected : R.mipmap.ic_gender_man);
            genderWomanImage.setImageResource(proGender == 2 ? R.mipmap.ic_gender_women_selected : R.mipmap.ic_gender_women);
        }
    }


    /**
     * Steps the stored hour by one, passes it through normalizeHour, saves it, recomputes the
     * price and redraws the count. add is unboxed, so a null argument throws.
     */
    public void setCustomHour(Boolean add) {
        int currentCustomHour = getWizardDataAdapter().wizardData.key("customHour").intValue();
        currentCustomHour += add ? 1 : -1;

        currentCustomHour = getWizardDataAdapter().normalizeHour(currentCustomHour);
        getWizardDataAdapter().wizardData.addEditWithKey("customHour", currentCustomHour);
        // The price is recomputed before the text update, since the shown price and hour depend on
        // the new customHour.
        getWizardDataAdapter().calculateAndSetPrice(true, true);

        updateCustomHourText();

        // Warns whenever the stored value equals totalDurationMax after the step; with a maximum
        // of 8, going from 7 to 8 shows the warning.
        if (currentCustomHour == getWizardDataAdapter().addRequestWizardConfig.key("time").key("totalDurationMax").intValue()) {
            AlertView.show(AlertView.TYPE_WARNING, "حداکثر زمان سفارش " + UtilityHelper.persianNumber(currentCustomHour) + " ساعت است. برای زمان بیشتر، سفارش جدیدی ثبت نمائید.", getWizardDataAdapter().activity);
        }
    }

    /**
     * Reads the stored value, not the text field, so it always reflects wizardData.
     */
    private void updateCustomHourText() {
        int currentCustomHour = getWizardDataAdapter().wizardData.key("customHour").intValue();
        this.currentCustomHour.setText(UtilityHelper.persianNumber(currentCustomHour) + " ساعت");
    }

    /**
     * Passes -1 for the cost or the hour when config hides it. The hour shown is customHour when
     * setCustomHour is true, otherwise suggestHour; for example, suggestHour 3 with setCustomHour
     * false shows 3.
     */
    private void reloadPriceAndHourPreview() {
        if (getWizardDataAdapter().addRequestWizardConfig != null) {
            priceAndHourPreview.setInfo(getWizardDataAdapter().addRequestWizardConfig.key("time").key("showPredicatedCost").booleanValue() ? getWizardDataAdapter().wizardData.key("totalPrice").intValue() : -1,
                    getWizardDataAdapter().addRequestWizardConfig.key("time").key("predicatedCostLabel").stringValue(),
                    getWizardDataAdapter().addRequestWizardConfig.key("time").key("showPredicatedTime").booleanValue() ? (getWizardDataAdapter().wizardData.key("setCustomHour").booleanValue() ? getWizardDataAdapter().wizardData.key("customHour").intValue() : getWizardDataAdapter().wizardData.key("suggestHour").intValue()) : -1,
                    getWizardDataAdapter().addRequestWizardConfig.key("time").key("predicatedTimeLabel").stringValue());
        }

        // Runs even when config is null, since it reads only wizardData.
        suggestTimeText.setText("طبق اطلاعات وارد شده، پیشنهاد ما " + UtilityHelper.persianNumber(getWizardDataAdapter().wizardData.key("suggestHour").intValue()) + " ساعت است.");

        updateCustomHourText();
    }

    @Override
    public void onSelectedDateChanged() {
        reloadSelectedDateView();
    }

    /**
     * Shows a placeholder when no date is set; otherwise the start plus an end time that is
     * totalHour later. A start at 10:00 with totalHour 3 adds 10800 seconds and gives 13:00.
     */
    void reloadSelectedDateView() {
        String date = "انتخاب کنید";
        String endTime = "";

        if (getWizardDataAdapter().getSelectedDate() != null) {
            date = DateHelper.getPersianDateFrom(getWizardDataAdapter().getSelectedDate().getTime() / 1000, "E d MMM ساعت HH:mm");
            int seconds = getWizardDataAdapter().wizardData.key("totalHour").intValue() * 60 * 60;
            endTime = DateHelper.getPersianDateFrom(getWizardDataAdapter().getSelectedDate().getTime() / 1000 + seconds, "تا ساعت HH:mm");

            // These keys use the helper's default date format, so the config's descriptions keys
            // must be in that format to match; the end key comes from getUntilDate, not from the
            // computed end time.
            String startDateDescription = DateHelper.getGregorianDateStringFromDate(getWizardDataAdapter().getSelectedDate(), null);
            String endDateDescription = DateHelper.getGregorianDateStringFromDate(getWizardDataAdapter().getUntilDate(), null);

            // append any configured notes for the start and end dates
            if (getWizardDataAdapter().addRequestWizardConfig.key("time").key("descriptions").key("start").key(startDateDescription).exist()) {
                endTime += "\n" + getWizardDataAdapter().addRequestWizardConfig.key("time").key("descriptions").key("start").key(startDateDescription).stringValue();
            }
            if (getWizardDataAdapter().addRequestWizardConfig.key("time").key("descriptions").key("end").key(endDateDescription).exist()) {
                endTime += "\n" + getWizardDataAdapter().addRequestWizardConfig.key("time").key("descriptions").key("end").key(endDateDescription).stringValue();
            }

        }

        // Both views are always set, so clearing the date also clears the old end text.
        selectDoDate.setText(date);
        untilTimeTextView.setText(endTime);
    }


    /**
     * dayIndex is the day and slotIndex the slot within that day.
     */
    private void loadDoDatePickerViewData(int dayIndex, int slotIndex) {
        // Column 0 holds this day's slot titles and column 1 the day names, each at half width;
        // the initial index array follows the same order, slot first, then day.
        JSON doDate = getTimesForDay(dayIndex);
        doDatePickerDialogController = PickerDialogController.show(PickerDialogController.TYPE_WHEEL_PICKER,
                getWizardDataAdapter().addRequestWizardConfig.key("time").key("title").stringValue(),
                JSON.create(JSON.array(
                        JSON.dic("items", doDate.key("titles"), "widthMut", 50, "align", 0),
                        JSON.dic("items", getDaysNames(), "widthMut", 50, "align", 0)
                )),
                new int[]{slotIndex, dayIndex},
                getActivity(),
                new PickerDialogController.PickerDialogResult() {
                    @Override
                    public void onFinish(JSON result) {
                        if (result.key("ok").booleanValue()) {
                            // selectedIndexes follows the same column order: [0] is the slot and
                            // [1] the day, used to look up that slot's unix timestamp.
                            int[] indexArray = doDatePickerDialogController.selectedIndexes;
                            long value = getTimesForDay(indexArray[1]).key("dates").index(indexArray[0]).longValue();
                            if (value > 0) {
                                // Only positive timestamps are stored; the button text is also set
                                // directly, in the same format reloadSelectedDateView uses.
                                getWizardDataAdapter().setSelectedDate(DateHelper.getDateFromUnixTime(value));
                                selectDoDate.setText(DateHelper.getPersianDateFrom(value, "E d MMM ساعت HH:mm"));
                            }
                        }

                    }
                });
        // Attached after show returns, because the listener reads the controller through the field
        // assigned above.
        doDatePickerDialogController.wheelPickerInterface = doDatePickerInterface;
    }

    /**
     * Builds one label per availableTimes entry, in order, from its date, so label i pairs with
     * getTimesForDay(i).
     */
    private JSON getDaysNames() {

        JSON jsonTimes = getWizardDataAdapter().addRequestWizardConfig.key("time").key("availableTimes");
        JSON result = new JSON(JSON.array());

        for (int i = 0; i < jsonTimes.count(); i++) {
            String title = DateHelper.getPersianDateFrom(DateHelper.getUnixTimeFromGregorianDateString(jsonTimes.index(i).key("date").stringValue(), "yyyy-MM-dd"), "E d MMM");
            result.add(title);
        }

        return result;
    }

    /**
     * Expands one day's start time, end time and step into parallel lists of slot labels and unix
     * start times, keeping only slots where the full request fits before the day's end, unless the
     * next day starts at midnight. With 08:00 to 12:00, a unit of 60 and totalHour 2, the slots
     * are 08, 09 and 10; 11:00 would end at 13:00.
     */
    private JSON getTimesForDay(int day) {

        JSON jsonTimes = getWizardDataAdapter().addRequestWizardConfig.key("time").key("availableTimes");
        JSON currentTimeJson = jsonTimes.index(day);
        String startTimeString = currentTimeJson.key("startTime").stringValue();
        String endTimeString = currentTimeJson.key("endTime").stringValue();
        String startDay = currentTimeJson.key("date").stringValue();
        String unit = currentTimeJson.key("unit").stringValue();

        long start = DateHelper.getUnixTimeFromGregorianDateString(startDay + " " + startTimeString, "yyyy-MM-dd HH:mm");
        long end = DateHelper.getUnixTimeFromGregorianDateString(startDay + " " + endTimeString, "yyyy-MM-dd HH:mm");

        // unit is minutes and must be a positive whole number; a non-numeric string makes parseInt
        // throw.
        long unitInSeconds = Integer.parseInt(unit) * 60;

        JSON resultForTimes = new JSON(JSON.array());
        JSON resultForDates = new JSON(JSON.array());

        int requestTimeInSeconds = getWizardDataAdapter().wizardData.key("totalHour").intValue() * 60 * 60;

        // The bound is inclusive, so a slot that starts exactly at endTime is offered when it is
        // retained.
        for (long i = start; i <= end; i += unitInSeconds) {
            // Breaking ends the list, since every later slot overflows too.
            if ((i + requestTimeInSeconds) > end) {

                // the request may run past the end of the day only if the next day starts at midnight
                boolean retain = false;
                // The last configured day has no next day, so its overflowing slots are always
                // dropped.
                if (day < jsonTimes.count() - 1) {
                    JSON nextDay = jsonTimes.index(day + 1);
                    if (nextDay.key("startTime").stringValue().equals("00:00")) {
                        retain = true;
                    }
                }

                if (!retain) {
                    break;
                }
            }
            // With until set, the label shows the start and the start plus one unit; the unit is
            // read again here as an int.
            if (currentTimeJson.key("until").booleanValue()) {
                long endTime = i + currentTimeJson.key("unit").intValue() * 60;
                resultForTimes.add(DateHelper.getPersianDateFrom(i, "HH:mm") + " تا " + DateHelper.getPersianDateFrom(endTime, "HH:mm"));
            } else {
                resultForTimes.add(DateHelper.getPersianDateFrom(i, "HH:mm"));
            }
            // Added at the same index as its title, so picker indices map straight to timestamps.
            resultForDates.add(i);
        }

        return JSON.create(JSON.dic("titles", resultForTimes, "dates", resultForDates));
    }

}
