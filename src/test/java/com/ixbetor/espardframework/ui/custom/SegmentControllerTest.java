/*
 * Checks that SegmentController selects index 0 after initWithItems. It reports a change through
 * segmentControllerInterface both for setCurrentIndex and for a click on a segment child, and it
 * ignores an index outside its items, which means any index when it has none.
 */
package com.ixbetor.espardframework.ui.custom;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SegmentControllerTest {

    @Test
    public void selectionTellsTheListenerAndOutOfRangeIsIgnored() {
        final SegmentController segments = new SegmentController(RuntimeEnvironment.getApplication());
        final List<Integer> reported = new ArrayList<>();
        segments.segmentControllerInterface = new SegmentController.SegmentControllerInterface() {
            @Override
            public void onCurrentItemChanged(SegmentController segmentController, int index) {
                assertEquals(segments, segmentController);
                reported.add(index);
            }
        };
        segments.initWithItems(new String[]{"آنلاین", "اعتباری", "نقدی"});
        assertEquals(0, segments.getCurrentIndex());
        segments.setCurrentIndex(2);
        segments.getChildAt(1).performClick();
        segments.setCurrentIndex(3);
        assertEquals(1, segments.getCurrentIndex());

        segments.initWithItems(new String[0]);
        segments.setCurrentIndex(0);
        assertEquals(0, segments.getCurrentIndex());
        // Only the two valid changes are reported, to 2 and then to 1 by the click; index 3 of
        // three items and index 0 of no items are not.
        assertEquals("[2, 1]", reported.toString());
    }
}
