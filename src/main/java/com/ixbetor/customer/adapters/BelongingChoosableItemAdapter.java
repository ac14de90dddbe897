/*
 * Feeds a ViewPager a looping strip of selectable belonging icons, three per screen, taken from
 * the "options" array of a JSON object. getCount reports a large fixed number and getRealPos maps
 * each pager position onto an option with a modulo, so the strip seems endless. Each page loads a
 * normal and a selected icon from URLs, and a click passes the option's index, pager position and
 * names to the listener.
 */
package com.ixbetor.customer.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.R;
import com.ixbetor.espardframework.helpers.UtilityHelper;
import com.ixbetor.espardframework.ui.custom.AMSmartImageView;

import eu.amirs.JSON;

public class BelongingChoosableItemAdapter extends PagerAdapter {

    private final Activity activity;
    private final JSON options;
    /*
    Width of each selectable belonging item as a fraction of the view pager's width
     */
    float ONE_TREE = 0.33333334f;
    /**
     * Number of options, read once in the constructor; getRealPos divides by it, so it must be set
     * before any page is made.
     */
    int count = -1;
    private onItemSelectedListener listener;
    private int imagesPadding;

    public BelongingChoosableItemAdapter(Activity activity, JSON options, int viewPagerWidth) {
        this.activity = activity;
        this.options = options;
        // A third of the pager width minus 108dp, split into four; with a third of 300px and 108dp
        // equal to 324px this gives (300 - 324) / 4 = -6, which is kept, while any positive result
        // becomes 0.
        this.imagesPadding = (viewPagerWidth / 3 - UtilityHelper.dpToPx(108)) / 4;
        if(this.imagesPadding > 0) {
            this.imagesPadding = 0;
        }
        Log.d("DevTag", "vpw: " + UtilityHelper.pxToDp(viewPagerWidth));
        Log.d("DevTag", "imagesPadding: " + UtilityHelper.pxToDp(this.imagesPadding));
        count = options.key("options").count();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes a third of the pager, so three items show side by side.
        return ONE_TREE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // With 4 options, pager position 9 shows option 9 % 4 = 1.
        final int realPos = getRealPos(position, true);
        final JSON item = options.key("options").index(realPos);
        View view = LayoutInflater.from(activity).
                inflate(R.layout.item_belonging_choosable, container, false);
        view.findViewById(R.id.images_wrapper).setPadding(imagesPadding, 0,
                imagesPadding, 0);
        AMSmartImageView imageView = view.findViewById(R.id.normal_image);
        imageView.setImageUrl(item.key("iconUrl").stringValue());

        imageView = view.findViewById(R.id.selected_image);
        imageView.setImageUrl(item.key("selectedIconUrl").stringValue());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports position - 1, one page before the clicked one; with 4 options
                // and position 9 this gives realPos 1 and viewPosition 8.
                listener.onItemSelected(realPos, position - 1,
                        item.key("name").stringValue(), item.key("displayName").stringValue());
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A large fixed count lets the user scroll a long way in either direction before reaching
        // an end, since getRealPos wraps every position.
        return 10000;
    }

    public int getRealPos(int pos){
        return getRealPos(pos, false);
    }
    public int getRealPos(int pos, boolean isForView){
        // The non-view form is one ahead of the view form, so with 4 options position 7 gives 0
        // here and 3 for the view.
        return isForView ? pos % count: (pos + 1) % count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setListener(onItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getRealCount() {
        return count;
    }

    public interface onItemSelectedListener {
        void onItemSelected(int realPos, int viewPosition, String name, String displayName);
    }
}
