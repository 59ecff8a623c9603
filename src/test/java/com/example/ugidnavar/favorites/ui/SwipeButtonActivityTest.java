/*
 * Robolectric tests that drive the swipe screen with synthetic touches on its start image. A full
 * drag must cycle the stored sort direction, finish the activity and send the widget update
 * broadcast. A half drag that is lifted must leave the direction alone and put back the middle
 * icon and the button background.
 */
package com.example.ugidnavar.favorites.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeButtonActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** Drags the start image to the given share of the way onto the end image's middle. */
    private static SwipeButtonActivity swipe(float share, boolean lift) {
        SwipeButtonActivity activity = Robolectric.buildActivity(SwipeButtonActivity.class).setup()
                .windowFocusChanged(true).get();
        View start = activity.findViewById(R.id.swipeImgStart);
        View end = activity.findViewById(R.id.swipeimgEnd);
        float y = start.getHeight() / 2f;
        // Coordinates are in the start image's own frame, because the events go to it. The press
        // lands at (y, y), which is half its height in from its left and top. x then adds share of
        // the distance, in the parent's frame, from that point to the end image's middle. Example:
        // with start left 0 and height 100, and end left 400 and width 100, y is 50, the distance
        // is 400, and share 1 gives x 450, the end's middle.
        float x = y + share * (end.getLeft() + end.getWidth() / 2f - start.getLeft() - y);
        touch(start, MotionEvent.ACTION_DOWN, y, y);
        touch(start, MotionEvent.ACTION_MOVE, x, y);
        // The full-drag test passes false, so the move alone must complete the swipe.
        if (lift) {
            touch(start, MotionEvent.ACTION_UP, x, y);
        }
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void completedSwipeTogglesEachDirectionAndRefreshesTheWidget() {
        // Each pair is the stored direction before the swipe and the one expected after it: 0 goes
        // to 1, and both 1 and 2 go to 0.
        int[][] toggles = {{0, 1}, {1, 0}, {2, 0}};
        for (int[] toggle : toggles) {
            SettingsPrefs.setContactsSortDirection(Phone.app(), toggle[0]);
            // Cleared each round so that get(0) is this swipe's broadcast.
            shadowOf(Phone.app()).clearBroadcastIntents();
            SwipeButtonActivity activity = swipe(1, false);
            assertEquals(toggle[1], SettingsPrefs.getContactsSortDirection(Phone.app()));
            assertTrue(activity.isFinishing());
            assertEquals("com.appmaker.favorites.widget.updateBroadcast",
                    shadowOf(Phone.app()).getBroadcastIntents().get(0).getAction());
        }
    }

    @Test
    public void liftingBeforeTheEndRestoresTheScreen() {
        SwipeButtonActivity activity = swipe(0.5f, true);
        // A lifted half swipe leaves the unset direction at 0.
        assertEquals(0, SettingsPrefs.getContactsSortDirection(Phone.app()));
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.ic_touch_app_black_24dp,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.swipeimgMiddle)).getDrawable())
                        .getCreatedFromResId());
        assertEquals(R.drawable.background_radius_swipe_button,
                shadowOf(activity.findViewById(R.id.swipeButtonImageLayout).getBackground()).getCreatedFromResId());
    }
}
