/*
 * Drives WheelPicker under Robolectric with a real measure, layout and touch events. A drag must
 * end settled on one item and report it once to the OnItemSelectedListener.
 * setSelectedItemPosition and setData move the position without any report, keeping it within the
 * data's range, and it reads 0 for empty data.
 */
package com.ixbetor.espardframework.ui.custom.wheelPicker;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelPickerTest {

    @Test
    public void dragSettlesOnAnItemAndReportsIt() {
        WheelPicker picker = new WheelPicker(RuntimeEnvironment.getApplication());
        picker.setItemSpace(30);
        picker.setData(Arrays.asList("۱", "۲", "۳", "۴", "۵"));
        picker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 200, 600);
        final List<String> reported = new ArrayList<>();
        picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker p, Object data, int position) {
                reported.add(data + "@" + position);
            }
        });

        // A slow drag upwards, past the end of the list, settles on the last item.
        touch(picker, MotionEvent.ACTION_DOWN, 0, 500);
        // Times are in milliseconds: the finger rises 500 px over two seconds and is still at y 0
        // when it lifts.
        touch(picker, MotionEvent.ACTION_MOVE, 1000, 300);
        touch(picker, MotionEvent.ACTION_MOVE, 2000, 0);
        touch(picker, MotionEvent.ACTION_UP, 3000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[۵@4]", reported.toString());
        assertEquals(4, picker.getSelectedItemPosition());

        // Setting the position, or shorter data, moves without a report; empty data is survivable.
        picker.setSelectedItemPosition(1);
        assertEquals(1, picker.getSelectedItemPosition());
        picker.setSelectedItemPosition(9);
        // Whatever 9 became on five items, shrinking the data to two leaves the last index, 1.
        picker.setData(Arrays.asList("۱", "۲"));
        assertEquals(1, picker.getSelectedItemPosition());
        picker.setData(new ArrayList<String>());
        // Any position asked for on empty data reads back as 0.
        picker.setSelectedItemPosition(3);
        assertEquals(0, picker.getSelectedItemPosition());
        assertEquals(1, reported.size());
    }

    private static void touch(View view, int action, long time, float y) {
        // Down time 0 and a fixed x of 100 make the calls one vertical gesture, with eventTime
        // spacing the events in milliseconds.
        MotionEvent event = MotionEvent.obtain(0, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        // recycle hands the event back to Android's pool once dispatch has finished with it.
        event.recycle();
    }
}
