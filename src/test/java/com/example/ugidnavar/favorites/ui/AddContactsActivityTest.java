/*
 * Drives the add-favourites screen under Robolectric. Each test puts contacts on the simulated
 * phone through Phone, opens the screen and ticks rows by clicking their views. It then presses OK
 * and reads the favourites table from a worker thread to see what was stored. The contacts are
 * added in name order and the assertions expect rows in that order, with one banner row after
 * them. The tests also check the widget update broadcast, the notification left by a large
 * selection, the per-field choice dialogs, the permission path and search.
 */
package com.example.ugidnavar.favorites.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddContactsActivityTest {

    /** Room refuses the main thread, so the test reads and writes the table on this one. */
    private AddContactsActivity activity;
    /**
     * Set by open; tick, the waits and the search test all read its adapter, so open must run
     * before any of them.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // Resets the database singletons and registers the contacts provider, so each test starts
        // with an empty table and only its own contacts.
        Phone.setUp();
        // Granting up front lets the screen show the list rather than its permission request; the
        // permission test denies them again through grantAtTheRequest.
        Phone.grantPermissions();
    }

    /** Opens the screen as the add button does and waits until the list shows the rows. */
    private void open(int rows) {
        // setup() takes the screen through create, start and resume to visible, so its layout
        // exists when the wait below begins.
        activity = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_contact_list);
        // Waiting only for a non-empty adapter, not for the exact count, lets the assertion below
        // report a wrong count instead of timing out.
        Phone.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // For example, open(3) expects four items from the adapter: three contacts and the banner.
        assertEquals(rows, list.getAdapter().getItemCount() - 1); // one banner row after the contacts
    }

    private void tick(int position) {
        Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null); // rows laid out again
        // A click on the row's item view is how the test ticks or unticks it; for a contact with
        // several numbers or emails it opens the choice dialogs instead.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void ok() {
        // The wait for isFinishing means the table is read only after the screen has closed.
        activity.findViewById(R.id.button_OK).performClick();
        Phone.waitUntil(activity::isFinishing);
    }

    static List<DBContact> stored() {
        // The assertions index this list, so they depend on getAll returning the rows in the order
        // the screen stored them.
        return Phone.io(() -> Phone.dao().getAll());
    }

    @Test
    public void tickTwoThenOkStoresThem() {
        Phone.addContact("Ann", false, "111");
        Phone.addContact("Bob", false, "222");
        Phone.addContact("Cid", false, "333");
        open(3);
        // Ticking positions 0 and 2 of three rows picks Ann and Cid and leaves Bob, so two rows
        // are stored with their single numbers.
        tick(0);
        tick(2);
        ok();
        List<DBContact> all = stored();
        assertEquals(2, all.size());
        assertEquals("Ann 111", all.get(0).getName() + " " + all.get(0).getPhoneNumber());
        assertEquals("Cid 333", all.get(1).getName() + " " + all.get(1).getPhoneNumber());
        // The first broadcast the app sent must be the widget update.
        assertEquals("com.appmaker.favorites.widget.updateBroadcast", shadowOf(Phone.app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void selectAllWithOneUntickedStoresTheOthers() {
        Phone.addContact("Ann", false, "111");
        Phone.addContact("Bob", false, "222");
        Phone.addContact("Cid", false, "333");
        open(3);
        // Select all ticks every row, so the following tick on position 1 unticks Bob and the
        // other two are stored.
        activity.findViewById(R.id.checkBoxSelectAll).performClick();
        tick(1);
        ok();
        List<DBContact> all = stored();
        assertEquals(2, all.size());
        assertEquals("Ann", all.get(0).getName());
        assertEquals("Cid", all.get(1).getName());
    }

    @Test
    public void selectAllBeyondThirtyStoresAllAndClearsTheNotification() {
        for (int i = 0; i < 35; i++) {
            // The two-digit format keeps the names C00 to C34 in the order they are added, so row
            // positions match i.
            Phone.addContact(String.format("C%02d", i), false, "5" + i);
        }
        open(35);
        activity.findViewById(R.id.checkBoxSelectAll).performClick();
        ok();
        // The stored count, the cleared notification and the second update come from the worker at
        // different moments, so all three are tested in one wait instead of one after another.
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The worker thread's widget update, after the screen's own, ends its work.
        Phone.waitUntil(() -> stored().size() == 35 && shadowOf(notifications).getAllNotifications().isEmpty()
                && Phone.widgetUpdates() == 2);
    }

    @Test
    public void dialogsAskForEachFieldAndThePickIsStored() {
        // Two numbers and two emails on one contact make ticking her open a dialog for each field.
        long id = Phone.addContact("Ann", false, "111", "222");
        Phone.addEmail(id, "a@x");
        Phone.addEmail(id, "b@x");
        open(1);
        tick(0);
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = numbers.getListView();
        TextView marked = (TextView) rows.getAdapter().getView(1, null, rows);
        // Item 1, the last number, carries an end drawable marking it as the current choice, and
        // item 0 carries none.
        assertNotNull(marked.getCompoundDrawablesRelative()[2]); // the current choice, the last number
        assertNull(((TextView) rows.getAdapter().getView(0, null, rows)).getCompoundDrawablesRelative()[2]);
        rows.performItemClick(null, 0, 0);
        // The email dialog opens only after the number pick, so the test waits until the latest
        // dialog is no longer the number one.
        Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != numbers);
        AlertDialog emails = (AlertDialog) ShadowDialog.getLatestDialog();
        emails.getListView().performItemClick(null, 0, 0);
        ok();
        DBContact ann = stored().get(0);
        // The stored pair is the two first items picked in the dialogs, not the marked defaults.
        assertEquals("111 a@x", ann.getPhoneNumber() + " " + ann.getPhoneEmail());
    }

    @Test
    public void grantingThePermissionsSwapsTheRequestForTheList() {
        Phone.addContact("Ann", false, "111");
        // Denies the permissions, sets up the screen, grants them and answers the request with
        // result 0, as the user's approval.
        activity = Phone.grantAtTheRequest(Robolectric.buildActivity(AddContactsActivity.class));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId));
        RecyclerView shown = activity.findViewById(R.id.rv_contact_list);
        // Two items are Ann and the banner row, which shows the list replaced the request.
        Phone.waitUntil(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
    }

    @Test
    public void submittedSearchNarrowsTheList() {
        Phone.addContact("Ann", false, "111");
        Phone.addContact("Dan", false, "222");
        Phone.addContact("Bob", false, "333");
        open(3);
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The test expects "an" to match Ann and Dan regardless of case but not Bob, leaving three
        // items with the banner, so position 1 is Dan.
        search.setQuery("an", true);
        Phone.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        tick(1);
        ok();
        assertEquals("Dan", stored().get(0).getName());
    }
}
