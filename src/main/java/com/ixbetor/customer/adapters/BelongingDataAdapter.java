/*
 * Shows the wizard config's "belonging" items as a list. Each item gets one of three row kinds,
 * picked by its "type": a counter, an editable counter or a pager of options. Each user choice is
 * written into `wizardData.belonging` at the item's own index, then `calculateAndSetPrice` is
 * called. `reload` fills `items` and `count` from
 * `addRequestWizardDataAdapter.addRequestWizardConfig`. Binding and every change handler rely on
 * config item N and wizardData entry N describing the same belonging. The choosable rows build
 * their pager adapter in a delayed post, so their `select` may have to wait for that post to run.
 */
package com.ixbetor.customer.adapters;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMEditText;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;
import com.ixbetor.espardframework.ui.custom.AMTextView;
import com.ixbetor.espardframework.ui.custom.LongClickIncrementDecrementer;

import eu.amirs.JSON;

public class BelongingDataAdapter extends RecyclerView.Adapter<BelongingDataAdapter.SingleBelonging> {
    /**
     * The config's belonging item array, set by `reload`; `onBindViewHolder`, `increaseDecrease`
     * and `getItemViewType` all index into it by adapter position.
     */
    private JSON items;
    /**
     * Row count reported to the RecyclerView; it stays 0 until `reload` finds a config, so no row
     * is bound without `items`.
     */
    private int count = 0;
    /**
     * Holds both the read-only config and the mutable `wizardData` that the rows edit; its price
     * is recomputed after each edit.
     */
    private AddRequestWizardDataAdapter addRequestWizardDataAdapter;
    /**
     * Passed to the option pager adapter and used to hide the soft keyboard on counter button
     * taps.
     */
    private final Activity activity;

    public BelongingDataAdapter(AddRequestWizardDataAdapter addRequestWizardDataAdapter, Activity activity) {
        this.addRequestWizardDataAdapter = addRequestWizardDataAdapter;
        this.activity = activity;
        reload();
    }

    @Override
    public SingleBelonging onCreateViewHolder(ViewGroup parent, final int viewType) {
        // `getItemViewType` returns layout resource ids, so `viewType` is inflated directly and
        // then matched against the same three ids to pick the holder class.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, null);

        SingleBelonging mh = null;
        if (viewType == R.layout.belonging_selectable_item)
            mh = new SingleChoosableBelonging(v);
        if (viewType == R.layout.belonging_item)
            mh = new SingleCountableBelonging(v);
        if (viewType == R.layout.belonging_item_editable_counter)
            mh = new SingleEditableCountableBelonging(v);
        return mh;
    }

    @Override
    public int getItemViewType(int position) {
        // A "counter" type maps to `belonging_item` and "editableCounter" to
        // `belonging_item_editable_counter`; any other type, or no config, falls through to the
        // selectable pager row.
        if (addRequestWizardDataAdapter.addRequestWizardConfig != null) {
            if (addRequestWizardDataAdapter.addRequestWizardConfig.key("belonging").key("items").index(position).key("type").stringValue().equals("counter"))
                return R.layout.belonging_item;
            else if (addRequestWizardDataAdapter.addRequestWizardConfig.key("belonging").key("items").index(position).key("type").stringValue().equals("editableCounter"))
                return R.layout.belonging_item_editable_counter;
        }
        return R.layout.belonging_selectable_item;
    }

    public void reload() {
        // Does nothing without a config, so earlier `items` and `count` stay as they were;
        // otherwise it re-reads the array and redraws every row.
        if (addRequestWizardDataAdapter.addRequestWizardConfig != null) {
            items = addRequestWizardDataAdapter.addRequestWizardConfig.key("belonging").key("items");
            count = items.count();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final SingleBelonging holder, final int position) {
        // Every branch below ends by posting a check that caps the row at 360dp wide; it is posted
        // because the width is only known after layout.
        final long startTime = System.currentTimeMillis();
        final JSON itemInfo = items.index(position);

        if (SingleCountableBelonging.class.isInstance(holder)) {
            // The count comes from `wizardData` at the same index as the config item, so both
            // arrays must be aligned.
            int count = addRequestWizardDataAdapter.wizardData.key("belonging").index(position).key("count").intValue();
            // A count of 0 shows the blue add button and the plain icon; any positive count hides
            // it and shows the gray +/- buttons, the count and `selectedIconUrl`.
            boolean selected = count > 0;

            ((SingleCountableBelonging) holder).blueButtonWrapper.setAlpha(selected ? 0 : 1);
            ((SingleCountableBelonging) holder).grayButtonsWrapper.setAlpha(selected ? 1 : 0);
            ((SingleCountableBelonging) holder).imageView.setImageUrl(itemInfo.key(selected ? "selectedIconUrl" : "iconUrl").stringValue());
            ((SingleCountableBelonging) holder).titleTextView.setText(itemInfo.key("displayName").stringValue());
            ((SingleCountableBelonging) holder).countTextView.setText(UtilityHelper.persianNumber(count));
            ((SingleCountableBelonging) holder).blueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseDecrease(position, true);
                }
            });
            ((SingleCountableBelonging) holder).increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseDecrease(position, true);
                }
            });
            ((SingleCountableBelonging) holder).decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseDecrease(position, false);
                }
            });
            ((SingleCountableBelonging) holder).mView.post(new Runnable() {
                @Override
                public void run() {
                    if (((SingleCountableBelonging) holder).mView.getWidth() > UtilityHelper.dpToPx(360)) {
                        ((SingleCountableBelonging) holder).mView.getLayoutParams().width = UtilityHelper.dpToPx(360);
                    }
                }
            });
        } else if (SingleChoosableBelonging.class.isInstance(holder)) {
            final SingleChoosableBelonging singleChoosableBelonging = (SingleChoosableBelonging) holder;

            // init builds the pager adapter once per holder and item. A holder recycled for the
            // same item keeps its adapter and only gets a new selection.
            if (!singleChoosableBelonging.settedUp || singleChoosableBelonging.belongingPos != position) {
                singleChoosableBelonging.init(activity, itemInfo, position);
            }

            // The loop turns the stored option name into its index in the config's options. For
            // example, options [a, b, c] with "b" stored give i = 1; a name with no match leaves i
            // equal to the option count.
            String choosenOptionName = addRequestWizardDataAdapter.wizardData.key("belonging").index(position).key("option").stringValue();
            int i = 0;
            for (; i < itemInfo.key("options").count(); i++) {
                String optionName = itemInfo.key("options").index(i).key("name").stringValue();
                if (optionName.equals(choosenOptionName))
                    break;
            }

            // Right after `init`, `adapter` is still null, so `select` retries on a later post.
            singleChoosableBelonging.select(i);

            singleChoosableBelonging.mView.post(new Runnable() {
                @Override
                public void run() {
                    if (singleChoosableBelonging.mView.getWidth() > UtilityHelper.dpToPx(360)) {
                        singleChoosableBelonging.mView.getLayoutParams().width = UtilityHelper.dpToPx(360);
                    }
                }
            });
        } else if (SingleEditableCountableBelonging.class.isInstance(holder)) {
            final SingleEditableCountableBelonging singleEditableCountableBelonging = (SingleEditableCountableBelonging) holder;
            int count = addRequestWizardDataAdapter.wizardData.key("belonging").index(position).key("count").intValue();
            // Editable rows are always drawn in the selected state: gray buttons visible and
            // `selectedIconUrl` shown.
            boolean selected = true;
            final int minValue = itemInfo.key("minimum").intValue();
            final int maxValue = itemInfo.key("maximum").intValue();
            final int defaultCount = itemInfo.key("defaultCount").intValue();
            // The step that the increase and decrease buttons add or subtract.
            final int unit = itemInfo.key("unit").intValue();

            singleEditableCountableBelonging.blueButtonWrapper.setAlpha(selected ? 0 : 1);
            singleEditableCountableBelonging.grayButtonsWrapper.setAlpha(selected ? 1 : 0);
            singleEditableCountableBelonging.imageView.setImageUrl(itemInfo.key(selected ? "selectedIconUrl" : "iconUrl").stringValue());
            singleEditableCountableBelonging.titleTextView.setText(itemInfo.key("displayName").stringValue());
            // The watcher of the row this holder showed before must not hear this text or later
            // edits.
            singleEditableCountableBelonging.numberInput.removeTextChangedListener(singleEditableCountableBelonging.numberWatcher);
            // Set while no watcher is attached, so filling in the stored count does not write it
            // back to `wizardData` or reprice.
            singleEditableCountableBelonging.numberInput.setText(UtilityHelper.persianNumber(count));
            singleEditableCountableBelonging.blueButton.setVisibility(View.GONE);
            singleEditableCountableBelonging.blueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Adds one unit to the number now in the field, and only if the result stays within
            // the maximum. The `setText` then runs the watcher, which stores the value and
            // reprices. Example: input 4, unit 2, max 5 gives 6 > 5, so nothing changes.
            singleEditableCountableBelonging.increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityHelper.hideSoftKeyboard(activity);
                    int newValue = singleEditableCountableBelonging.getInputNumber() + unit;
                    if (newValue <= maxValue)
                        singleEditableCountableBelonging.numberInput.setText(UtilityHelper.persianNumber(newValue));
                }
            });
            // Mirror of increase: the new value is written only if it is still at least the
            // minimum.
            singleEditableCountableBelonging.decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityHelper.hideSoftKeyboard(activity);
                    int newValue = singleEditableCountableBelonging.getInputNumber() - unit;
                    if (newValue >= minValue)
                        singleEditableCountableBelonging.numberInput.setText(UtilityHelper.persianNumber(newValue));
                }
            });

            // The same buttons also get touch listeners that step `numberInput` directly while
            // held; any change still goes through the watcher below.
            singleEditableCountableBelonging.increaseButton.setOnTouchListener(new LongClickIncrementDecrementer(singleEditableCountableBelonging.numberInput, true));
            singleEditableCountableBelonging.decreaseButton.setOnTouchListener(new LongClickIncrementDecrementer(singleEditableCountableBelonging.numberInput, false));

            // Tapping the input area clears it after a 1ms delay. The watcher's first branch then
            // refills the empty text.
            singleEditableCountableBelonging.numberInputContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleEditableCountableBelonging.numberInput.setText("");
                        }
                    }, 1);
                }
            });
            // The watcher is kept on the holder so the next bind of this holder can detach it
            // before reusing the view.
            singleEditableCountableBelonging.numberInput.addTextChangedListener(singleEditableCountableBelonging.numberWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each `setText` in this method re-enters the watcher, so the text settles
                    // step by step. Empty text becomes the zero digit. A leading zero digit is
                    // dropped when more digits follow. Digits that differ from their
                    // `persianNumber` form are converted to it. Only text already in that form is
                    // parsed, clamped and stored.
                    String input = s.toString();

                    if (input.length() == 0) {
                        singleEditableCountableBelonging.numberInput.setText("۰");
                    } else if (input.startsWith("۰") && input.length() > 1) {
                        singleEditableCountableBelonging.numberInput.setText(input.substring(1, input.length()));
                    } else {
                        String localized = UtilityHelper.persianNumber(input);
                        Log.d("Arash", "input: " + input);
                        Log.d("Arash", "localized: " + localized);
                        // Keeps the cursor after the last character while the text is being
                        // rewritten.
                        singleEditableCountableBelonging.numberInput.setSelection(input.length());
                        if (!localized.equals(input)) {
                            singleEditableCountableBelonging.numberInput.setText(localized);
                        } else {
                            int newValue = 0;
                            try {
                                // Digits are converted back to Latin for parsing; text that fails
                                // to parse leaves 0, which is then raised to the minimum if that
                                // is above 0.
                                newValue = Integer.parseInt(UtilityHelper.engNumber(input.trim()));
                            } catch (final Exception ignore) {
                            }

                            // Out-of-range values are replaced with the bound in Latin digits.
                            // That re-enters the watcher, which converts the bound and then stores
                            // it. Example: max 10 and typed 15 gives "10", then its converted
                            // form, then a stored count of 10.
                            if (newValue > maxValue) {
                                singleEditableCountableBelonging.numberInput.setText(maxValue + "");
                            } else if (newValue < minValue) {
                                singleEditableCountableBelonging.numberInput.setText(minValue + "");
                            } else {
                                // The count is stored as the Latin-digit form of the text. The
                                // entry, the array and the top-level key are written back in turn,
                                // then the price is recalculated. The row is not rebound here, so
                                // the field keeps focus while typing.
                                JSON info = BelongingDataAdapter.this.addRequestWizardDataAdapter.wizardData.key("belonging").index(position);
                                info.addEditWithKey("count", UtilityHelper.engNumber(s.toString()));
                                JSON belonging = BelongingDataAdapter.this.addRequestWizardDataAdapter.wizardData.key("belonging");
                                belonging.addWithIndex(info, position);
                                BelongingDataAdapter.this.addRequestWizardDataAdapter.wizardData.addEditWithKey("belonging", belonging);
                                BelongingDataAdapter.this.addRequestWizardDataAdapter.calculateAndSetPrice(false, true);
                            }
                        }
                    }
                }
            });

            singleEditableCountableBelonging.mView.post(new Runnable() {
                @Override
                public void run() {
                    if (singleEditableCountableBelonging.mView.getWidth() > UtilityHelper.dpToPx(360)) {
                        singleEditableCountableBelonging.mView.getLayoutParams().width = UtilityHelper.dpToPx(360);
                    }
                }
            });
        }
    }

    /**
     * Acts only on "counter" rows and moves the count by one unit in either direction, applying
     * the result only inside [minimum, maximum]. Example: min 0, max 3, unit 1, count 0: increase
     * gives 1, while decrease would give -1 and is ignored.
     */
    private void increaseDecrease(int position, boolean increase) {
        long startTime = System.currentTimeMillis();

        if (getItemViewType(position) == R.layout.belonging_item) {
            JSON itemInfo = items.index(position);
            int max = itemInfo.key("maximum").intValue();
            int min = itemInfo.key("minimum").intValue();
            int unit = itemInfo.key("unit").intValue();
            int currentCount = addRequestWizardDataAdapter.wizardData.key("belonging").index(position).key("count").intValue();
            unit = increase ? unit : -unit;
            int futureCount = currentCount + unit;

            if (futureCount <= max && futureCount >= min) {
                // Read-modify-write of `wizardData`: update the entry's count, put it back at its
                // index, then put the array back under "belonging".
                JSON info = addRequestWizardDataAdapter.wizardData.key("belonging").index(position);
                info.addEditWithKey("count", futureCount);
                JSON belonging = addRequestWizardDataAdapter.wizardData.key("belonging");
                belonging.addWithIndex(info, position);
                addRequestWizardDataAdapter.wizardData.addEditWithKey("belonging", belonging);
                // Rebinds the row so the alpha, icon and count text reflect the new count before
                // repricing.
                notifyItemChanged(position);
                addRequestWizardDataAdapter.calculateAndSetPrice(false, true);
            }
        }

        Log.d("Arash", "increaseDecrease took: " + (System.currentTimeMillis() - startTime) + "ms.");
    }

    /**
     * Called from the pager's page change. It replaces the whole `wizardData.belonging` entry with
     * just the item's name and chosen option name, reprices, and shows the option's display name
     * in the holder's title. It reads the config without a null check, so it runs only once rows
     * exist.
     */
    private void selectItem(int position, int optionIndex, AMTextView display) {
        final JSON info = addRequestWizardDataAdapter.addRequestWizardConfig.key("belonging").key("items").index(position);

        String selectedName = info.key("options").index(optionIndex).key("name").stringValue();

        JSON belonging = addRequestWizardDataAdapter.wizardData.key("belonging");

        belonging.addWithIndex(JSON.dic("name", info.key("name"), "option", selectedName), position);

        addRequestWizardDataAdapter.wizardData.addEditWithKey("belonging", belonging);
        addRequestWizardDataAdapter.calculateAndSetPrice(false, true);

        Log.d("Arash", "selected: " + optionIndex + ", " + selectedName);

        String displayText = info.key("options").index(optionIndex).key("displayName").stringValue();
        display.setText(displayText);
    }

    @Override
    public int getItemCount() {
        // Set only by `reload`.
        return count;
    }

    /**
     * Base holder for all three row kinds; `mView` is the row root whose width the bind step caps.
     */
    class SingleBelonging extends RecyclerView.ViewHolder {
        public View mView;

        SingleBelonging(View view) {
            super(view);
            mView = view;
        }
    }

    /**
     * Holder for "counter" rows, found by the ids in `belonging_item`.
     */
    class SingleCountableBelonging extends SingleBelonging {
        AMSmartImageView imageView;
        AMTextView titleTextView;
        AMTextView countTextView;
        View blueButtonWrapper;
        View grayButtonsWrapper;
        View increaseButton;
        View decreaseButton;
        View blueButton;

        SingleCountableBelonging(View view) {
            super(view);
            imageView = view.findViewById(R.id.belonging_icon);
            titleTextView = view.findViewById(R.id.belonging_title);
            countTextView = view.findViewById(R.id.belonging_count_text);
            blueButtonWrapper = view.findViewById(R.id.blue_add_button_wrapper);
            grayButtonsWrapper = view.findViewById(R.id.gray_buttons_wrapper);
            increaseButton = view.findViewById(R.id.increase_button);
            decreaseButton = view.findViewById(R.id.decrease_button);
            blueButton = view.findViewById(R.id.blue_add_button);
        }
    }

    /**
     * Holder for "editableCounter" rows, where the count is typed into `numberInput` as well as
     * stepped.
     */
    class SingleEditableCountableBelonging extends SingleBelonging {
        AMSmartImageView imageView;
        AMTextView titleTextView;
        AMEditText numberInput;
        View blueButtonWrapper;
        View grayButtonsWrapper;
        View increaseButton;
        View decreaseButton;
        View blueButton;
        View numberInputContainer;
        /**
         * The watcher attached at the last bind; `onBindViewHolder` removes it before setting new
         * text, then installs a new one.
         */
        TextWatcher numberWatcher;

        public int getInputNumber() {
            // The field holds localized digits, so they are converted to Latin before parsing; an
            // empty field counts as 0.
            int newValue = numberInput.length() > 0 ? Integer.parseInt(UtilityHelper.engNumber(numberInput.text().trim())) : 0;
            return newValue;
        }

        SingleEditableCountableBelonging(View view) {
            super(view);
            numberInput = view.findViewById(R.id.belonging_item_text);
            imageView = view.findViewById(R.id.belonging_icon);
            titleTextView = view.findViewById(R.id.belonging_title);
            blueButtonWrapper = view.findViewById(R.id.blue_add_button_wrapper);
            grayButtonsWrapper = view.findViewById(R.id.gray_buttons_wrapper);
            increaseButton = view.findViewById(R.id.increase_button);
            decreaseButton = view.findViewById(R.id.decrease_button);
            blueButton = view.findViewById(R.id.blue_add_button);
            numberInputContainer = view.findViewById(R.id.number_input_container);
        }
    }

    /**
     * Holder for option-picking rows: a `ViewPager` of the item's options with arrow buttons,
     * whose selected page is the chosen option.
     */
    class SingleChoosableBelonging extends SingleBelonging {
        BelongingChoosableItemAdapter adapter;
        AMTextView title;
        ViewPager viewPager;
        View leftArrow;
        View rightArrow;
        /**
         * True only once the delayed setup in `init` has run, which is when `adapter` is first
         * built for this holder.
         */
        public boolean settedUp = false;
        /**
         * Config index of the item this holder was last built for; -1 means never built.
         */
        int belongingPos = -1;

        public SingleChoosableBelonging(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            viewPager = view.findViewById(R.id.view_pager);
            leftArrow = view.findViewById(R.id.left_arrow);
            rightArrow = view.findViewById(R.id.right_arrow);
            // The arrows move the pager one page left or right, which fires `onPageSelected` like
            // a swipe.
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.arrowScroll(View.FOCUS_LEFT);
                }
            });
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
            });
        }

        public void init(final Activity activity, final JSON item, final int belongingPos) {
            // The earlier item's adapter and listener are dropped, so select waits for this item's.
            this.belongingPos = belongingPos;
            adapter = null;
            // Posted so `viewPager.getWidth()` is measured when the pager adapter is created with
            // it.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter = new BelongingChoosableItemAdapter(activity, item, viewPager.getWidth());
                    // Removes the listener of the item this holder showed before, so page changes
                    // write only to the current `belongingPos`.
                    viewPager.clearOnPageChangeListeners();
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            Log.d("Arash", "onPageSelected: " + adapter.getRealPos(position));
                            selectItem(belongingPos, adapter.getRealPos(position), title);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Tapping an option page scrolls smoothly to it, and that scroll then stores
                    // the option through `onPageSelected`.
                    adapter.setListener(new BelongingChoosableItemAdapter.onItemSelectedListener() {
                        @Override
                        public void onItemSelected(int realPosition, int position, String name, String displayName) {
                            viewPager.setCurrentItem(position, true);
                        }
                    });
                    viewPager.setAdapter(adapter);

                    viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                        float ONE_TREE = 0.33333334f;
                        float TWO_THREE = 0.6666667f;

                        // The page one third right of the current position is treated as the
                        // center. Scale and normal-image alpha are 1 - |position - 1/3|, so 1 at
                        // position 1/3 and 2/3 at position 0. Selected-image alpha is (max(that,
                        // 2/3) - 2/3) / 0.4, so about 0.83 at 1/3 and 0 once the distance reaches
                        // 1/3.
                        @Override
                        public void transformPage(View page, float position) {
                            float f = 1 - Math.abs(position - ONE_TREE);
                            if (f < TWO_THREE)
                                f = TWO_THREE;
                            f = (f - TWO_THREE) / 0.4f;
                            page.findViewById(R.id.image_container).setScaleX(1 - Math.abs(position - ONE_TREE));
                            page.findViewById(R.id.image_container).setScaleY(1 - Math.abs(position - ONE_TREE));
                            page.findViewById(R.id.selected_image).setAlpha(f);
                            page.findViewById(R.id.normal_image).setAlpha(1 - Math.abs(position - ONE_TREE));
                        }
                    });

                    settedUp = true;
                }
            }, 5);
        }

        /**
         * Pager page = real option count × 100 + i - 1. Example: 4 options and i = 2 give page
         * 401. If `adapter` is not built yet, the call is retried after 6ms, after the 5ms post in
         * `init`.
         */
        public void select(final int i) {
            if (viewPager != null && adapter != null) {
                viewPager.setCurrentItem(adapter.getRealCount() * 100 + i - 1);
            } else {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(adapter.getRealCount() * 100 + i - 1);
                    }
                }, 6);
            }
        }
    }
}
