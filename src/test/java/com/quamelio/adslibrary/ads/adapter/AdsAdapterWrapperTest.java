/*
 * Robolectric tests of the lists that may carry a banner row. Online, the add-contacts list gets
 * one extra last row holding an AdView, and select-all ticks the contact rows. Offline, the delete
 * list holds only its favourites.
 */
package com.quamelio.adslibrary.ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.ui.AddContactsActivity;
import com.example.ugidnavar.favorites.ui.DeleteContactsActivity;
import com.google.android.gms.ads.AdView;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAdapterWrapperTest {

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
    }

    private static void layOut(RecyclerView list) {
        // Zero measure specs are UNSPECIFIED. The 320 by 2000 layout then gives the list room to
        // create a child view for every row, so getChildAt can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
    }

    private static boolean ticked(RecyclerView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.contactCheckBox)).isChecked();
    }

    @Test
    public void onlineTheAddListEndsWithABannerRowAndTickingRefreshesIt() {
        Phone.addContact("Ann", false, "111");
        Phone.addContact("Bob", false, "222");
        AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        RecyclerView list = add.findViewById(R.id.rv_contact_list);
        // Waits for the two contacts. The next assert then checks that exactly one extra row, the
        // banner, follows them.
        Phone.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(3, list.getAdapter().getItemCount());
        layOut(list);
        // Row 2, after Ann and Bob, wraps an AdView as its first child.
        assertTrue(((ViewGroup) list.getChildAt(2)).getChildAt(0) instanceof AdView);
        add.findViewById(R.id.checkBoxSelectAll).performClick();
        // Laid out again so the rows are rebound with their ticks.
        layOut(list);
        assertTrue(ticked(list, 0) && ticked(list, 1));
    }

    @Test
    public void offlineTheDeleteListHasOnlyItsRows() throws Exception {
        shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<DBContact> favourites = new ArrayList<>();
        for (long id = 1; id <= 2; id++) {
            DBContact contact = new DBContact();
            // These favourites are only in the database, not on the phone.
            contact.setContactId(id);
            contact.setName("Fav" + id);
            favourites.add(contact);
        }
        Phone.io(() -> {
            Phone.dao().insertAll(favourites);
            return null;
        });
        RecyclerView list = Robolectric.buildActivity(DeleteContactsActivity.class).setup().get().findViewById(R.id.rv_contact_list);
        Phone.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // Offline, no banner row is added after the two favourites.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
