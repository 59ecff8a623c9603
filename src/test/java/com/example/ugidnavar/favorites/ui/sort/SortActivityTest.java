/*
 * Robolectric tests of the screen that reorders favourites by dragging. Three favourites are put
 * on the phone and in the database. A long press followed by a stepped drag moves the first one to
 * the end. The tests check the stored sort direction, the order the main grid then shows and the
 * widget broadcast, and that OK without a move, or back after one, stores no order.
 */
package com.example.ugidnavar.favorites.ui.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.MainActivity;
import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.db.DBContact;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
        // The rows are inserted with only an id and a name, and their priority is left unset.
        List<DBContact> favourites = new ArrayList<>();
        for (String name : new String[]{"Ann", "Bob", "Cid"}) {
            DBContact contact = new DBContact();
            contact.setContactId(Phone.addContact(name, true, name + "1"));
            contact.setName(name);
            favourites.add(contact);
        }
        Phone.io(() -> {
            Phone.dao().insertAll(favourites);
            return null;
        });
    }

    @Test
    public void dragFirstToLastThenOkStoresCustomOrderForTheGrid() {
        Activity activity = Robolectric.buildActivity(SortActivity.class).setup().get();
        dragFirstToLast(shownGrid(activity));
        // The direction becomes 2 as soon as the drag ends, before OK is pressed.
        assertEquals(2, SettingsPrefs.getContactsSortDirection(activity));

        activity.findViewById(R.id.okButton).performClick();
        // OK finishes asynchronously, so the test polls for it.
        Phone.waitUntil(activity::isFinishing);
        assertEquals(1, shadowOf(Phone.app()).getBroadcastIntents().size()); // the widget refresh
        RecyclerView mainGrid = shownGrid(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A new main screen that reads the stored order shows Ann moved to the end.
        assertEquals("[Bob, Cid, Ann]", "" + names(mainGrid));
    }

    @Test
    public void okWithoutMoveAndBackAfterMoveWriteNothing() {
        Activity unmoved = Robolectric.buildActivity(SortActivity.class).setup().get();
        shownGrid(unmoved);
        unmoved.findViewById(R.id.okButton).performClick();
        Activity moved = Robolectric.buildActivity(SortActivity.class).setup().get();
        dragFirstToLast(shownGrid(moved));
        moved.onBackPressed();
        // Runs the queued back handling so that moved has finished before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unmoved.isFinishing() && moved.isFinishing());
        for (DBContact contact : Phone.io(() -> Phone.dao().getAll())) {
            assertEquals(Integer.MAX_VALUE, contact.getPhonePriority()); // 0 as stored, read back
        }
    }

    /** Long press on the first favourite, then drag it past the middle of the third. */
    private static void dragFirstToLast(RecyclerView grid) {
        View first = grid.getChildAt(0);
        View last = grid.getChildAt(2);
        float x = first.getX() + first.getWidth() / 2f;
        float y = first.getY() + first.getHeight() / 2f;
        // The press is at the first cell's centre. endX is 2 pixels inside the third cell's right
        // edge, well past its middle. Example: with cells 100 wide at x 0 and 200, x is 50 and
        // endX is 298.
        float endX = last.getX() + last.getWidth() - 2;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // A second with the finger down passes the long-press timeout, which is what starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten small moves 20 ms apart let the drag handling follow the finger and swap cells on
        // the way. In the example above, step 5 lands at 174.
        for (int step = 1; step <= 10; step++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + (endX - x) * step / 10, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(grid, MotionEvent.ACTION_UP, endX, y);
        // Lets the drop and its settling work run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantingThePermissionsSwapsTheRequestForTheGrid() {
        SortActivity activity = Phone.grantAtTheRequest(Robolectric.buildActivity(SortActivity.class));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId));
        shownGrid(activity);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    private static RecyclerView shownGrid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Waits until all three favourites are laid out.
        Phone.waitUntil(() -> grid.getChildCount() == 3);
        return grid;
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Names are read in child order, which the test takes as the grid's display order.
            TextView name = grid.getChildAt(i).findViewById(R.id.text_name_home);
            names.add(name.getText().toString());
        }
        return names;
    }
}
