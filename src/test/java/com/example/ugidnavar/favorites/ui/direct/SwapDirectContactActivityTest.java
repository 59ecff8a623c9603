/*
 * Robolectric tests of the screen that picks which number, e-mail or WhatsApp value a favourite
 * uses. Favourites are put both on the phone and in the app's database. The grid is awaited until
 * its rows and counts load, and taps open AlertDialogs of choices. The tests check the stored
 * choice, the marked current value, the search filter, the permission swap, and when the widget
 * update broadcast goes out.
 */
package com.example.ugidnavar.favorites.ui.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.db.DBContact;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SwapDirectContactActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
    }

    /** Puts a contact on the phone and stores it as a favourite using its first number. */
    private static long favourite(String name, String... numbers) {
        DBContact contact = new DBContact();
        // The returned contact id ties the phone contact to the stored row, so tests can read that
        // row back with getById.
        contact.setContactId(Phone.addContact(name, true, numbers));
        contact.setName(name);
        contact.setPhoneNumber(numbers[0]);
        // The insert runs through Phone.io, whose block must return a value, hence the null.
        Phone.io(() -> {
            Phone.dao().insertAll(Collections.singletonList(contact));
            return null;
        });
        return contact.getContactId();
    }

    private static SwapDirectContactActivity start() {
        return Robolectric.buildActivity(SwapDirectContactActivity.class).setup().get();
    }

    /** Waits until the grid shows the given number of favourites with their counts loaded. */
    private static RecyclerView grid(SwapDirectContactActivity activity, int rows, String firstPhoneCount) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Waiting on the child count alone is not enough, because the count text fills in after
        // the rows appear, so the first row's phone count must match as well.
        Phone.waitUntil(() -> grid.getChildCount() == rows
                && count(grid.getChildAt(0), R.id.phoneCountText).equals(firstPhoneCount));
        return grid;
    }

    private static String count(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView shownChoices() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The choices come from the latest dialog only, so this reads the one opened last.
        return ((AlertDialog) dialog).getListView();
    }

    private static int broadcasts() {
        // Broadcasts add up over the whole test, so the back test expects 0 and then 1 in total.
        return shadowOf(Phone.app()).getBroadcastIntents().size();
    }

    @Test
    public void tapAndPickSecondNumberStoresIt() {
        long id = favourite("Ann", "111", "222");
        SwapDirectContactActivity activity = start();
        grid(activity, 1, "2").getChildAt(0).performClick();
        ListView choices = shownChoices();
        // Position 1 is the second number, 222.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // The new number reaches the database asynchronously, so the test polls the stored row
        // instead of asserting at once.
        Phone.waitUntil(() -> "222".equals(Phone.io(() -> Phone.dao().getById(id)).getPhoneNumber()));
        activity.findViewById(R.id.cancelButton).performClick();
        assertEquals(1, broadcasts());
    }

    @Test
    public void countsShownAndTapAsksEachFieldInTurnWithStoredValueMarked() {
        long id = favourite("Ann", "111", "222");
        Phone.addEmail(id, "a@x");
        Phone.addEmail(id, "b@x");
        Phone.addWhatsApp(id, "333");
        View row = grid(start(), 1, "2").getChildAt(0);
        // The counts are 2 numbers, 2 e-mails and 1 WhatsApp value.
        assertEquals("2 2 1", count(row, R.id.phoneCountText) + " " + count(row, R.id.emailCountText)
                + " " + count(row, R.id.whatsappCountText));
        row.performClick();
        StringBuilder asked = new StringBuilder();
        for (int field = 0; field < 3; field++) {
            ListView choices = shownChoices();
            for (int i = 0; i < choices.getAdapter().getCount(); i++) {
                TextView choice = (TextView) choices.getAdapter().getView(i, null, choices);
                // Index 2 of the relative drawables is the end drawable. A choice that has one is
                // the stored value and is recorded with a star.
                asked.append(choice.getText()).append(choice.getCompoundDrawablesRelative()[2] != null ? "* " : " ");
            }
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            // The next field's dialog appears only after the main looper runs the work queued by
            // the dismissal.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only 111, the stored first number, is marked, since no e-mail or WhatsApp value is
        // stored.
        assertEquals("111* 222 a@x b@x 333 ", asked.toString());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backRefreshesTheWidgetOnlyAfterATap() {
        favourite("Ann", "111");
        SwapDirectContactActivity untapped = start();
        grid(untapped, 1, "1");
        untapped.onBackPressed();
        assertEquals(0, broadcasts());
        SwapDirectContactActivity tapped = start();
        grid(tapped, 1, "1").getChildAt(0).performClick();
        // Dismissing the dialog without a choice still counts as a tap.
        ShadowDialog.getLatestDialog().dismiss();
        tapped.onBackPressed();
        assertEquals(1, broadcasts());
    }

    @Test
    public void grantingThePermissionsSwapsTheRequestForTheGrid() {
        favourite("Ann", "111");
        SwapDirectContactActivity activity = Phone.grantAtTheRequest(Robolectric.buildActivity(SwapDirectContactActivity.class));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId));
        grid(activity, 1, "1");
    }

    @Test
    public void submittedSearchNarrowsTheFavouritesAndNoMatchEmptiesTheGrid() {
        favourite("Ann", "111");
        favourite("Bob", "222");
        favourite("Dan", "333");
        SwapDirectContactActivity activity = start();
        RecyclerView grid = grid(activity, 3, "1");
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // With submit set to true the query is sent as submitted. The query "an" keeps Ann and Dan
        // and drops Bob, so the match must ignore case.
        search.setQuery("an", true);
        Phone.waitUntil(() -> grid.getChildCount() == 2);
        assertEquals("Ann Dan", count(grid.getChildAt(0), R.id.swapContactName) + " "
                + count(grid.getChildAt(1), R.id.swapContactName));
        search.setQuery("zz", true);
        // Both the adapter count and the laid-out children must reach zero, so that no stale rows
        // remain.
        Phone.waitUntil(() -> grid.getAdapter().getItemCount() == 0 && grid.getChildCount() == 0);
    }
}
