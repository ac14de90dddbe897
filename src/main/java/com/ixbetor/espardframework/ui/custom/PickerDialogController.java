/*
 * Builds and shows a transparent MaterialDialog from the picker_dialog_view layout, holding a
 * title, OK and cancel buttons and one content area that is filled according to a type: wheel
 * pickers, a date picker, a yes/no or info message, a loading state, or a caller's view. Static
 * show methods create a controller, set its fields, show the dialog, call setupInContentView,
 * apply initial wheel positions and start an open animation. Wheel selection changes are collected
 * into selectedIndexes and passed to an optional WheelPickerInterface. OK, cancel and dismiss each
 * report a JSON result with an "ok" flag to a PickerDialogResult, with autoHide deciding whether
 * the dialog closes and whether later events still report.
 */
package com.ixbetor.espardframework.ui.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.easing.Skill;
import com.ixbetor.espardframework.helpers.AnimationHelper;
import com.ixbetor.espardframework.helpers.DateHelper;
import com.ixbetor.espardframework.helpers.FontHelper;
import com.ixbetor.espardframework.helpers.JalaliCalendar;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.wheelPicker.WheelPicker;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One instance exists per shown dialog; callers get it back from a show method and may read
 * selectedIndexes or change the buttons after it returns.
 */
public class PickerDialogController {

    private View baseView;
    public MaterialDialog dialog;
    private RelativeLayout inContentView;
    public AMSmartImageView iconView;
    public AMTextView titleTextView;
    public PrimaryButton okButton;
    public PrimaryButton cancelButton;


    /**
     * One wheel per entry of pickerData, in the same order, so wheel i is component i everywhere
     * in this class.
     */
    private WheelPicker[] wheelPickers;
    public WheelPickerInterface wheelPickerInterface;

    /**
     * Set to null after the first reported result when autoHide is true, so a click followed by
     * the dismiss it triggers reports only once.
     */
    private PickerDialogResult onFinish;

    private View customView;
    /**
     * Height in dp for the custom view type; setHeight converts it to pixels.
     */
    private int customHeight;
    /**
     * When true, the custom view replaces everything inside content_view; otherwise it is added
     * into the inner content wrapper below the title.
     */
    boolean fullView = false;

    public JSON pickerData;

    /**
     * When false, the buttons report without closing the dialog and a dismiss reports nothing.
     */
    public boolean autoHide = true;

    /**
     * Only changes the computed height of a yes/no dialog, adding 128 dp.
     */
    private boolean hasIcon = false;

    public static final int TYPE_WHEEL_PICKER = 0;
    public static final int TYPE_YES_NO = 1;
    public static final int TYPE_DATE = 4;
    /**
     * Private, so a custom view dialog is only reached through showWithCustomView, which also
     * passes the view and height.
     */
    private static final int TYPE_CUSTOM_VIEW = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_LOADING = 5;
    /**
     * Current position of each wheel; stays null until a wheel changes selection unless a caller
     * supplies it to show or the date picker fills it.
     */
    public int[] selectedIndexes;
    private static final int DEFAULT_HEIGHT = 350;


    public static PickerDialogController showWithCustomView(View customView, int height, String title, Context activity, PickerDialogResult onFinish) {
        return showWithCustomView(customView, false, height, title, activity, onFinish);
    }

    public static PickerDialogController showWithCustomView(View customView, boolean fullView, int height, String title, Context activity, PickerDialogResult onFinish) {
        return show(customView, fullView, height, TYPE_CUSTOM_VIEW, title, null, null, activity, onFinish);
    }


    public static PickerDialogController showYesNoDialogWithIcon(String title, Context activity, PickerDialogResult onFinish) {
        return show(null, true, false, 0, TYPE_YES_NO, title, null, null, activity, onFinish);
    }

    public static PickerDialogController showYesNoDialog(String title, Context activity, PickerDialogResult onFinish) {
        return show(TYPE_YES_NO, title, null, null, activity, onFinish);
    }

    public static PickerDialogController showLoadingDialog(Context activity) {
        // The title text shown while loading is fixed here; the OK button is kept but restyled as
        // a transparent, non-clickable-looking spinner.
        PickerDialogController dialogController = show(TYPE_LOADING, "لطفا صبر کنید ...", null, null, activity, null);
        // With autoHide off and cancelling disabled, the dialog stays until the caller dismisses
        // it, and that dismiss sends no result.
        dialogController.autoHide = false;
        dialogController.dialog.setCancelable(false);
        dialogController.dialog.setCanceledOnTouchOutside(false);
        dialogController.okButton.setPrimaryBackgroundColor(activity.getResources().getColor(R.color.clear));
        dialogController.okButton.mTextColor=activity.getResources().getColor(R.color.darkGray);
        dialogController.okButton.showLoading();
        return dialogController;
    }

    /**
     * The date picker's callbacks read the selection through this field, so it holds the most
     * recently shown date picker.
     */
    private static PickerDialogController datePicker;

    /**
     * Builds three wheels of year, month and day in the Jalali calendar and converts the chosen
     * date back to a Gregorian Date. onFinish is only called on OK; cancel or dismiss is not
     * forwarded. startDate and endDate must be non-null; a null currentDate means today.
     */
    public static PickerDialogController showDatePicker(String title, Date startDate, Date endDate, Date currentDate, Context activity, final  PickerDialogResult onFinish){
        if(currentDate == null){
            currentDate = new Date();
        }
        final JSON years = JSON.create(JSON.array());

        // The year wheel lists every Jalali year from startDate's year to endDate's year
        // inclusive, so index 0 is startYear; for example, with startYear 1390, index 5 means year
        // 1395.
        final int startYear = Integer.valueOf(DateHelper.getPersianDateFrom(startDate.getTime()/1000,"yyyy",false));
        final int tillYear = Integer.valueOf(DateHelper.getPersianDateFrom(endDate.getTime()/1000,"yyyy",false));

        for(int curr = startYear; curr<= tillYear; curr ++ ){
            years.add(UtilityHelper.persianNumber(curr));
        }



        // The twelve month names in calendar order, so wheel index plus one is the month number.
        JSON months = JSON.create(JSON.array("فروردین","اردیبهشت","خرداد","تیر","مرداد","شهریور","مهر","آبان","آذر","دی","بهمن","اسفند"));

        JSON days = JSON.create(JSON.array());
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(currentDate);
        // The initial day list matches the length of currentDate's own month; it is rebuilt
        // whenever the year or month wheel moves.
        int tillDay = (new JalaliCalendar(gregorianCalendar)).getMonthLength();
        for(int curr = 1; curr<= tillDay; curr ++ ){
            days.add(UtilityHelper.persianNumber(curr));
        }

        // Each wheel gets weight 33 of the wrapper's 100 and align 0.
        datePicker = PickerDialogController.show(TYPE_DATE, title, JSON.create(JSON.array( JSON.dic("items", years,"widthMut",33,"align",0), JSON.dic("items", months,"widthMut",33,"align",0), JSON.dic("items", days,"widthMut",33,"align",0))), null, activity, new PickerDialogResult() {
            @Override
            public void onFinish(JSON data) {
                // On OK the result JSON gains "date" as a Gregorian Date, "userFriendlyDate" as
                // day, month name and year in Persian digits, and "standardString" as a Gregorian
                // yyyy-MM-dd string; for example, indexes 5, 0, 9 with startYear 1390 give Jalali
                // 1395/1/10.
                if(data.key("ok").booleanValue()  && datePicker!=null && datePicker.selectedIndexes!=null){
                    int year = (datePicker.selectedIndexes[0]) + startYear;
                    int month  = datePicker.selectedIndexes[1] + 1;
                    int day = datePicker.selectedIndexes[2] + 1;
                    final JalaliCalendar jalaliCalendar = new JalaliCalendar(year,month,day);
                    Date date = jalaliCalendar.toGregorian().getTime();
                    data.addEditWithKey("date",date);
                    data.addEditWithKey("userFriendlyDate",UtilityHelper.persianNumber(jalaliCalendar.getDay() + " " + jalaliCalendar.getMonthString() + " " + jalaliCalendar.getYear()));
                    data.addEditWithKey("standardString", DateHelper.getGregorianDateStringFromDate(date,"yyyy-MM-dd"));
                    if(onFinish!=null){
                        onFinish.onFinish(data);
                    }
                }
            }
        });
        // On any wheel change the day wheel is reloaded with the length of the selected year and
        // month, so a month's length, including the last month in a leap year, always matches the
        // day list.
        datePicker.wheelPickerInterface = new WheelPickerInterface() {
            @Override
            public void didCurrentItemChange(JSON pickerData, int[] currentSelection) {
                int year = (currentSelection[0]) + startYear;
                int month  = currentSelection[1] + 1;
                final JalaliCalendar jalaliCalendar = new JalaliCalendar(year,month,1);
                JSON days = JSON.create(JSON.array());
                for(int curr = 1; curr<= (jalaliCalendar.getMonthLength()); curr ++ ){
                    days.add(UtilityHelper.persianNumber("" + curr));
                }
                datePicker.setDataForPickerComponent(2,JSON.create(days));
            }
        };

        GregorianCalendar currentDateGregorianCalendar = new GregorianCalendar();
        currentDateGregorianCalendar.setTime(currentDate);

        JalaliCalendar currentJalaliDate = new JalaliCalendar(currentDateGregorianCalendar);

        // Positions the wheels on currentDate, which must lie within the year range or the year
        // index goes negative or past the end.
        datePicker.setSelectedItemForComponent(0,currentJalaliDate.getYear() - startYear);
        datePicker.setSelectedItemForComponent(1,currentJalaliDate.getMonth() - 1);
        datePicker.setSelectedItemForComponent(2,currentJalaliDate.getDay() - 1);
        // show received null indexes, so unless a selection event already filled the array, it is
        // set here so pressing OK without scrolling returns currentDate.
        if(datePicker.selectedIndexes == null){
            datePicker.selectedIndexes = new int[3];
            datePicker.selectedIndexes[0] = currentJalaliDate.getYear() - startYear;
            datePicker.selectedIndexes[1] = currentJalaliDate.getMonth() - 1;
            datePicker.selectedIndexes[2] = currentJalaliDate.getDay() - 1;
        }
        return datePicker;
    }


    public static PickerDialogController showInfoDialog(String title, Context activity, PickerDialogResult onFinish) {
        return show(TYPE_INFO, title, null, null, activity, onFinish);
    }

    /**
     * Convenience overloads fill in no custom view, no icon, not full view and zero custom height
     * before reaching the full show method.
     */
    public static PickerDialogController show(int type, String title, JSON pickerData, int[] selectedIndexes, Context activity, PickerDialogResult onFinish) {
        return show(null, 0, type, title, pickerData, selectedIndexes, activity, onFinish);
    }

    public static PickerDialogController show(View customView, int customHeight, int type, String title, JSON pickerData, int[] selectedIndexes, Context activity, PickerDialogResult onFinish) {
        return show(customView, false, customHeight, type, title, pickerData, selectedIndexes, activity, onFinish);
    }

    public static PickerDialogController show(View customView, boolean fullView, int customHeight, int type, String title, JSON pickerData, int[] selectedIndexes, Context activity, PickerDialogResult onFinish) {
        return show(customView, false, fullView, customHeight, type, title, pickerData, selectedIndexes, activity, onFinish);

    }

    /**
     * Order matters: the title is set before setupInContentView because the yes/no height is
     * computed from the title text, and the wheels must exist before selectedIndexes positions
     * them.
     */
    public static PickerDialogController show(View customView, boolean hasIcon, boolean fullView, int customHeight, int type, String title, JSON pickerData, int[] selectedIndexes, Context activity, PickerDialogResult onFinish) {


        PickerDialogController dialogController = new PickerDialogController();
        dialogController.customView = customView;
        dialogController.customHeight = customHeight;
        dialogController.hasIcon = hasIcon;
        dialogController.fullView = fullView;

        dialogController.onFinish = onFinish;
        dialogController.baseView = LayoutInflater.from(activity).inflate(R.layout.picker_dialog_view, null);

        dialogController.dialog =
                new MaterialDialog.Builder(activity)
                        .itemsGravity(GravityEnum.END)

                        .backgroundColor(Color.TRANSPARENT)
                        .customView(dialogController.baseView, false)
                        .show();
        // The window, the dialog view and the builder's background are all cleared so only the
        // layout's own drawn content is visible.
        dialogController.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogController.dialog.getView().setBackgroundColor(Color.TRANSPARENT);
        dialogController.dialog.getView().setBackgroundDrawable(null);

        dialogController.dialog.setOnDismissListener(dialogController.onDismissListener);


        dialogController.pickerData = pickerData;
        dialogController.inContentView = (RelativeLayout) dialogController.baseView.findViewById(R.id.in_content_wrapper);

        dialogController.iconView = (AMSmartImageView) dialogController.baseView.findViewById(R.id.icon_view);
        dialogController.titleTextView = (AMTextView) dialogController.baseView.findViewById(R.id.title_text_view);
        dialogController.titleTextView.setText(title);

        dialogController.okButton = (PrimaryButton) dialogController.baseView.findViewById(R.id.ok_button);
        dialogController.cancelButton = (PrimaryButton) dialogController.baseView.findViewById(R.id.cancel_button);

        dialogController.okButton.setOnClickListener(dialogController.okButtonAction);
        dialogController.cancelButton.setOnClickListener(dialogController.cancelButtonAction);

        dialogController.setupInContentView(type);

        // Entry i positions wheel i; an ArithmeticException raised while positioning dismisses the
        // dialog instead of propagating.
        if (selectedIndexes != null){
            int i=0;
            try{
                for(; i<selectedIndexes.length; i++){
                    dialogController.setSelectedItemForComponent(i,selectedIndexes[i]);
                }
            }catch (ArithmeticException e){
                dialogController.dialog.dismiss();
            }
        }

        // Stored after positioning, so the caller's array becomes the current selection until a
        // wheel changes.
        dialogController.selectedIndexes = selectedIndexes;

        dialogController.animateShowDialog();


        return dialogController;

    }

    /**
     * Picks the content height in dp and fills the content area for the given type; types not
     * listed here keep the layout's own height and content.
     */
    private void setupInContentView(int type) {
        if (type == TYPE_WHEEL_PICKER || type == TYPE_DATE) {
            setHeight(DEFAULT_HEIGHT);
            // An ArithmeticException while building the wheels dismisses the dialog rather than
            // reaching the caller.
            try{
                setupWheelViews();
            }catch (ArithmeticException e){
                dialog.dismiss();
            }

        } else if (type == TYPE_YES_NO) {
            setHeight(20);
            // Height grows with the title: for example a seven-character, one-line title gives 7 +
            // 110 + 15 = 132 dp, or 260 dp with an icon.
            int heightForText = titleTextView.getText().length() + 110;
            heightForText += titleTextView.getText().toString().split("\n").length * 15;
            if (hasIcon) heightForText += 128;
            setHeight(heightForText);
            showCancelButton(true);
        } else if (type == TYPE_INFO) {
            setHeight(180);
            showCancelButton(false);
        } else if (type == TYPE_LOADING) {
            setHeight(180);
            showCancelButton(false);
        } else if (type == TYPE_CUSTOM_VIEW) {
            setHeight(customHeight);
            LinearLayout contentView = (LinearLayout) baseView.findViewById(R.id.content_view);
            // Full view discards the title and buttons area inside content_view, so the custom
            // view must supply its own controls and call dismiss itself.
            if (fullView) {
                contentView.removeAllViews();
                contentView.addView(customView);
                LinearLayout.LayoutParams lpWR = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                customView.setLayoutParams(lpWR);
            } else {
                inContentView.addView(customView);
                RelativeLayout.LayoutParams lpWR = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                customView.setLayoutParams(lpWR);
            }
        }
    }

    public void showCancelButton(boolean value) {
        showCancelButton(value,104);
    }
    /**
     * Hiding the cancel button also removes the OK button's left margin, so OK spans the space;
     * shown, the margin is space dp (104 by default).
     */
    public void showCancelButton(boolean value,int space) {
        cancelButton.setVisibility(value ? View.VISIBLE : View.GONE);
        AnimationHelper.setValueForProperty(okButton, "marginLeft", UtilityHelper.dpToPx(!value ? 0 : space));
    }

    /**
     * Sets the same pixel height on content_view and on its parent so the wrapper does not clip or
     * leave a gap.
     */
    private void setHeight(int height) {
        View contentView  = baseView.findViewById(R.id.content_view);
        AnimationHelper.setValueForProperty(contentView,"height",UtilityHelper.dpToPx(height));
        AnimationHelper.setValueForProperty((View)contentView.getParent(),"height",UtilityHelper.dpToPx(height));
    }

    public interface WheelPickerInterface{
        public void didCurrentItemChange(JSON pickerData, int[] currentSelection);
    }

    public interface PickerDialogResult {
        void onFinish(JSON data);
    }

    /**
     * Builds one curved wheel per pickerData entry inside a horizontal wrapper with weight sum
     * 100, then overlays two guide lines. Each entry needs "items", "widthMut" (its weight out of
     * 100) and "align"; pickerData must be non-null.
     */
    private void setupWheelViews() {
        this.wheelPickers = new WheelPicker[this.pickerData.count()];
        LinearLayout wheelWrapper = new LinearLayout(getContext());
        RelativeLayout.LayoutParams lpWR = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wheelWrapper.setWeightSum(100);
        wheelWrapper.setLayoutParams(lpWR);
        inContentView.addView(wheelWrapper);

        for (int i = 0; i < pickerData.count(); i++) {

            final WheelPicker wheelPicker = new WheelPicker(getContext());
            wheelPicker.setCurved(true);
            wheelPicker.setItemTextColor(Color.parseColor("#B0B0B0"));
            wheelPicker.setSelectedItemTextColor(Color.parseColor("#4A4A4A"));

            wheelPicker.setTypeface(FontHelper.get(FontHelper.YEKAN_MOBILE_REGULAR,getContext()));
            wheelPicker.setItemTextSize(UtilityHelper.dpToPx(14));

            LinearLayout.LayoutParams lpWRP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lpWRP.weight = pickerData.index(i).key("widthMut").intValue();
            wheelPicker.setLayoutParams(lpWRP);
            wheelPicker.setItemAlign(pickerData.index(i).key("align").intValue());

            JSON items = pickerData.index(i).key("items");
            List<String> data = new ArrayList<>();
            for (int ii = 0; ii < items.count(); ii++) {
                data.add(items.index(ii).stringValue());
            }
            wheelPicker.setData(data);
            // The 30 dp item space matches the 30 dp gap between the guide lines added below, so
            // the lines frame the centered row.
            wheelPicker.setItemSpace(UtilityHelper.dpToPx(30));
            wheelPicker.setOnItemSelectedListener(this.onItemSelectedListener);

            wheelWrapper.addView(wheelPicker);
            this.wheelPickers[i] = wheelPicker;
        }
        // Two 1 dp lines, 30 dp apart and inset 12 dp on each side, are centered vertically over
        // the wheels to mark the selected row.
        LinearLayout linearLayoutLines = new LinearLayout(getContext());
        linearLayoutLines.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.leftMargin=UtilityHelper.dpToPx(12);
        layoutParams.rightMargin=UtilityHelper.dpToPx(12);
        linearLayoutLines.setLayoutParams(layoutParams);
        View line1 = new View(getContext());
        line1.setBackgroundColor(Color.parseColor("#81F5D8"));
        line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,UtilityHelper.dpToPx(1)));
        linearLayoutLines.addView(line1);

        View line2 = new View(getContext());
        line2.setBackgroundColor(Color.parseColor("#81F5D8"));
        LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,UtilityHelper.dpToPx(1));
        line2Params.topMargin=UtilityHelper.dpToPx(30);
        line2.setLayoutParams(line2Params);
        linearLayoutLines.addView(line2);
        inContentView.addView(linearLayoutLines);
    }

    /**
     * Replaces a wheel's items; used by the date picker to resize the day list, and the component
     * index must be within wheelPickers.
     */
    public void setDataForPickerComponent(int componentIndex,JSON items) {
        List<String> data = new ArrayList<>();
        for (int ii = 0; ii < items.count(); ii++) {
            data.add(items.index(ii).stringValue());
        }
        wheelPickers[componentIndex].setData(data);
    }

    /**
     * Only moves the wheel; selectedIndexes is updated only by selection events, so callers
     * setting positions may need to set it too.
     */
    public void setSelectedItemForComponent(int component, int row) {
        wheelPickers[component].setSelectedItemPosition(row);
    }


    /**
     * Builds a fresh selection array from every wheel, taking the reported position for the wheel
     * that fired since its own stored position may not yet match.
     */
    private WheelPicker.OnItemSelectedListener onItemSelectedListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            picker.setSelectedItemPosition(position);
            int[] selectedIndexes = new int[wheelPickers.length];
            for (int i = 0; i < wheelPickers.length; i++) {
                if (wheelPickers[i] == picker)
                    selectedIndexes[i] = position;
                else
                    selectedIndexes[i] = wheelPickers[i].getSelectedItemPosition();

            }
            if (wheelPickerInterface!=null){
                wheelPickerInterface.didCurrentItemChange(PickerDialogController.this.pickerData,selectedIndexes);
                // The callback may have reloaded another wheel (the date picker's days), which keeps
                // its position within the new items, so the other wheels are read again.
                for (int i = 0; i < wheelPickers.length; i++) {
                    if (wheelPickers[i] != picker) selectedIndexes[i] = wheelPickers[i].getSelectedItemPosition();
                }
            }
            // A new array is assigned each time, so an array a caller held earlier is not changed.
            PickerDialogController.this.selectedIndexes=selectedIndexes;
        }
    };

    /**
     * Fires for every dismiss, including the one triggered by OK or cancel; those null onFinish
     * first when autoHide is on, so only a back press, outside touch or programmatic dismiss
     * reports ok false here.
     */
    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (onFinish != null && autoHide) {
                onFinish.onFinish(JSON.create(JSON.dic("ok", false)));
                onFinish = null;
            }
        }
    };

    /**
     * Reports ok true; with autoHide off the callback stays set and the dialog stays open, so
     * repeated clicks report again.
     */
    View.OnClickListener okButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onFinish != null) {
                onFinish.onFinish(JSON.create(JSON.dic("ok", true)));
                if (PickerDialogController.this.autoHide) PickerDialogController.this.onFinish = null;
            }
            if (PickerDialogController.this.autoHide) PickerDialogController.this.dialog.dismiss();
        }
    };

    /**
     * Same as OK but reports ok false with "cancelButton" true, letting callers tell an explicit
     * cancel from a plain dismiss.
     */
    View.OnClickListener cancelButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onFinish != null) {
                onFinish.onFinish(JSON.create(JSON.dic("ok", false, "cancelButton", true)));
                if (PickerDialogController.this.autoHide) PickerDialogController.this.onFinish = null;
            }
            if (PickerDialogController.this.autoHide) PickerDialogController.this.dialog.dismiss();
        }
    };

    /**
     * Uses the inflated layout's context, so it only works after show has set baseView.
     */
    private Context getContext() {
        return baseView.getContext();
    }


    /**
     * Hides the content, and after a 0.2 delay shows it, collapses it to 80 dp, widens it from 0
     * to its current width, then grows the height from 80 dp back to the height read before
     * collapsing.
     */
    private void animateShowDialog() {

        final View contentView = baseView.findViewById(R.id.content_view);
        contentView.setAlpha(0.0f);
        UtilityHelper.delay(0.2,new UtilityHelper.DelayCallback() {
            @Override
            public void afterDelay() {
                contentView.setAlpha(1.0f);

                // Read before the collapse, since setHeight's value is what the final animation
                // must restore.
                final float originalHeight = AnimationHelper.getCurrentValueOfProperty(contentView,"height");
                AnimationHelper.setValueForProperty(contentView, "height", UtilityHelper.dpToPx(80));

                AnimationHelper.animateView(contentView, Skill.ExpoEaseOut, "width", 300, 0, contentView.getWidth(), new AnimationHelper.CompleteListener() {
                    @Override
                    public void onFinish() {

                        AnimationHelper.animateView(contentView, Skill.ExpoEaseOut, "height", 400, UtilityHelper.dpToPx(80), originalHeight);

                    }
                });
            }
        });


    }


}
