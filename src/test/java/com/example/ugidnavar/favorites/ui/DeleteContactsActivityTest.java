/*
 * Drives the delete-favourites screen: each test writes favourites with ids 1 to count straight
 * into the table, opens the screen, ticks rows and presses OK, then reads back the ids still
 * stored. Expected ids assume rows appear in id order with a banner row after them. Widget update
 * broadcasts are counted too: none when nothing is ticked, one from the screen, and a second from
 * the worker thread when the selection goes past thirty rows.
 */
package com.example.ugidnavar.favorites.ui;

import static org.junit.Assert.assertEquals;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteContactsActivityTest {

    /** Room refuses the main thread, so the test reads and writes the table on this one. */
    private DeleteContactsActivity activity;
    /**
     * Set by open and used by tick and the search test.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** Stores favourites 1..count, opens the screen and waits for its rows. */
    private void open(int count) throws Exception {
        List<DBContact> favourites = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Only id and name are set, enough for the rows and for left() to tell them apart.
            DBContact contact = new DBContact();
            contact.setContactId(i);
            contact.setName("F" + i);
            favourites.add(contact);
        }
        // The insert goes through Phone.io because Room rejects main-thread queries, and it
        // finishes before the screen opens so its first load sees the rows.
        Phone.io(() -> {
            Phone.dao().insertAll(favourites);
            return null;
        });
        activity = Robolectric.buildActivity(DeleteContactsActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_contact_list);
        // For example, open(3) waits for at least four items, the three favourites and the banner.
        Phone.waitUntil(() -> list.getAdapter().getItemCount() > count); // rows and a banner row
    }

    private void tick(int position) {
        // Scrolling first matters for long lists: with 35 rows position 33 is not laid out and its
        // holder lookup would stay null until the wait times out.
        list.scrollToPosition(position);
        Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void ok() {
        activity.findViewById(R.id.button_OK).performClick();
        Phone.waitUntil(activity::isFinishing);
    }

    /**
     * Ids of the favourites still stored, in the order getAll returns them.
     */
    private static List<Long> left() {
        List<Long> left = new ArrayList<>();
        for (DBContact contact : Phone.io(() -> Phone.dao().getAll())) {
            left.add(contact.getContactId());
        }
        return left;
    }

    @Test
    public void tickOneThenOkDeletesIt() throws Exception {
        open(3);
        // Position 1 is F2, so ids 1 and 3 remain and the screen sends exactly one widget update.
        tick(1);
        ok();
        assertEquals(List.of(1L, 3L), left());
        assertEquals(1, Phone.widgetUpdates());
    }

    @Test
    public void selectAllDeletesEverything() throws Exception {
        open(3);
        activity.findViewById(R.id.checkBoxSelectAll).performClick();
        ok();
        // Select all with no ticks undone empties the table.
        assertEquals(List.of(), left());
    }

    /** Rows past the 30th go through ContactSyncTasks.saveContactIds, which must keep the exceptions too. */
    @Test
    public void selectAllWithExceptionsBeyondThirtyKeepsOnlyThem() throws Exception {
        open(35);
        activity.findViewById(R.id.checkBoxSelectAll).performClick();
        // Unticking positions 0 and 33 after select all keeps ids 1 and 34, so 33 of 35 are
        // deleted and one of the kept ones lies past the thirtieth row.
        tick(0);
        tick(33);
        ok();
        // The screen sends one update for the first rows, the worker thread one when it ends.
        Phone.waitUntil(() -> Phone.widgetUpdates() == 2);
        assertEquals(List.of(1L, 34L), left());
    }

    @Test
    public void searchNarrowsTheListAndReleasesTheEarlierOne() throws Exception {
        open(3);
        // The first adapter is kept to check what the search does to it once a new one replaces
        // it.
        RecyclerView.Adapter<?> earlier = list.getAdapter();
        int rows = earlier.getItemCount();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("F2", true);
        Phone.waitUntil(() -> list.getAdapter() != earlier);
        // With F1 to F3 the query "F2" leaves one match plus the banner, two items against the
        // earlier four, while the replaced adapter drops to one item.
        assertEquals(rows - 2, list.getAdapter().getItemCount());
        assertEquals(rows - 3, earlier.getItemCount());
    }

    @Test
    public void nothingTickedDeletesNothing() throws Exception {
        open(3);
        ok();
        // With nothing ticked all three ids stay and no widget update is sent.
        assertEquals(List.of(1L, 2L, 3L), left());
        assertEquals(0, Phone.widgetUpdates());
    }
}
