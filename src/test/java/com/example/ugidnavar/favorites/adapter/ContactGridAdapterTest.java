/*
 * Checks how the main screen's favourites grid reacts to taps under the direct-action preference.
 * Ann has a number, an email and a WhatsApp entry; Bo is starred with only an email and no number.
 * Each test writes the preferences, opens the screen through grid, finds a cell by its shown name
 * and taps one of its views. It then reads the next activity the application started.
 */
package com.example.ugidnavar.favorites.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.MainActivity;
import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.ui.PopupActivity;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactGridAdapterTest {

    private long ann;
    private long bo;

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
        ann = Phone.addContact("Ann", true, "111");
        Phone.addEmail(ann, "ann@x.org");
        Phone.addWhatsApp(ann, "222");
        bo = Phone.addContact("Bo", true);
        Phone.addEmail(bo, "bo@x.org");
    }

    @Test
    public void directActionOnActsAtOnceUnlessThereIsNoNumber() {
        setting(R.string.PREF_KEY_DIRECT_ACTION, true);
        setting(R.string.PREF_KEY_CONTACT_NAME_VISIBLE, false);
        RecyclerView grid = grid();

        // With the name preference off, the cell's name row is hidden.
        assertEquals(View.GONE, cell(grid, "Ann").findViewById(R.id.name_layout).getVisibility());
        tap(grid, "Ann", R.id.image_photo_home);
        assertEquals("tel:111", next().getDataString());
        tap(grid, "Ann", R.id.img_sms_home);
        assertEquals("sms:111", next().getDataString());
        tap(grid, "Ann", R.id.img_email_home);
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        tap(grid, "Ann", R.id.img_whatsapp_home);
        // The WhatsApp tap is expected to resolve to the store page for the package rather than to
        // a chat.
        assertEquals("market://details?id=com.whatsapp", next().getDataString());
        // Bo has no number, so even with direct action on, his photo tap falls back to the popup.
        tap(grid, "Bo", R.id.image_photo_home);
        assertEquals(bo, popup().getLongExtra("contact_id", 0));
    }

    @Test
    public void directActionOffOpensThePopup() {
        setting(R.string.PREF_KEY_DIRECT_ACTION, false);
        RecyclerView grid = grid();

        // With direct action off, every icon, the photo included, leads to the same popup for Ann.
        for (int icon : new int[]{R.id.image_photo_home, R.id.img_sms_home, R.id.img_email_home, R.id.img_whatsapp_home}) {
            tap(grid, "Ann", icon);
            assertEquals(ann, popup().getLongExtra("contact_id", 0));
        }
    }

    private static void setting(int key, boolean value) {
        Phone.app().getSharedPreferences(Phone.app().getString(R.string.SHARED_PREF_NAME), 0).edit()
                .putBoolean(Phone.app().getString(key), value).commit();
    }

    /** Opens the main screen and waits until its grid shows both favourites. */
    private static RecyclerView grid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.grid);
        Phone.waitUntil(() -> grid.getChildCount() == 2);
        // Empties the started-activity queue, so each later call to next returns only what a tap
        // started.
        while (next() != null) {
            // drops what the screen started on its own
        }
        return grid;
    }

    private static View cell(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // contentEquals compares against the shown CharSequence. Only laid-out children are
            // searched, so a cell must be on screen to be found.
            if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.text_name_home)).getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private static void tap(RecyclerView grid, String name, int view) {
        cell(grid, name).findViewById(view).performClick();
    }

    private static Intent popup() {
        Intent intent = next();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent next() {
        // Returns null once the queue is empty, which ends the drain loop in grid.
        return shadowOf(Phone.app()).getNextStartedActivity();
    }
}
