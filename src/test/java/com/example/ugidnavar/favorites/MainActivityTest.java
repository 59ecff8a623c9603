/*
 * Robolectric tests for MainActivity covering how the favourites grid is filled, permission
 * handling, the toolbar buttons and the app's startup defaults. Each test prepares contacts,
 * favourites and permissions through Phone, starts the activity with start(), and then reads the
 * grid through gridNames. Checks that depend on later work, such as the grid filling, a new
 * permission request or the activity finishing, go through Phone.waitUntil with a condition.
 */
package com.example.ugidnavar.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.ui.AddContactsActivity;
import com.example.ugidnavar.favorites.ui.DeleteContactsActivity;
import com.example.ugidnavar.favorites.ui.SettingsActivity;
import com.example.ugidnavar.favorites.ui.SwipeButtonActivity;
import com.example.ugidnavar.favorites.ui.direct.SwapDirectContactActivity;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from what Phone.setUp prepares.
        Phone.setUp();
    }

    private static ActivityController<MainActivity> start() {
        // setup() drives the new activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Waits for the grid to hold the given names, in order. */
    private static void assertGrid(MainActivity activity, String... names) {
        // List equality compares order, so a grid of "Cid", "Ann" does not match an expected
        // "Ann", "Cid".
        List<String> expected = List.of(names);
        Phone.waitUntil(() -> expected.equals(gridNames(activity)));
    }

    private static List<String> gridNames(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        // Before permission is granted there is no grid, and the empty list keeps the wait failing
        // instead of throwing.
        if (grid == null) {
            return names;
        }
        // The grid is measured and laid out by hand at 1080 pixels wide and at most 4000 tall, so
        // it attaches child views. Names are read from those children in order, so only rows that
        // fit count.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_name_home)).getText().toString());
        }
        return names;
    }

    @Test
    @Config(shadows = Phone.LegacyToast.class)
    public void starredContactsFillTheEmptyTableAndTheGrid() {
        // Cid and Ann are starred and Bob is not, so only the starred two should fill the empty
        // table and the grid.
        Phone.addContact("Cid", true, "333");
        Phone.addContact("Bob", false, "222");
        Phone.addContact("Ann", true, "111");
        Phone.grantPermissions();
        MainActivity activity = start().get();
        assertGrid(activity, "Ann", "Cid");
        Toast toast = ShadowToast.getLatestToast();
        // The toast message is compared as a whole, spaces included, and carries the number of
        // seeded contacts, 2.
        assertEquals(" 2   ", ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aTableWithFavouritesIsNotSeededAndFollowsTheStoredSortOrder() throws Exception {
        // Ann and Zoe are favourites; Cid is starred but must not be added, because the table
        // already has rows.
        Phone.favourite(Phone.addContact("Ann", false, "111"));
        Phone.favourite(Phone.addContact("Zoe", false, "999"));
        Phone.addContact("Cid", true, "333");
        // Direction 1 must put Zoe before Ann.
        SettingsPrefs.setContactsSortDirection(Phone.app(), 1);
        Phone.grantPermissions();
        MainActivity activity = start().get();
        assertGrid(activity, "Zoe", "Ann");
        // No toast, because nothing was seeded.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theUpdateBroadcastReloadsTheGrid() throws Exception {
        Phone.favourite(Phone.addContact("Ann", false, "111"));
        Phone.grantPermissions();
        MainActivity activity = start().get();
        assertGrid(activity, "Ann");
        // Bob is favourited after the grid has loaded, so only the broadcast sent next can bring
        // him into view.
        Phone.favourite(Phone.addContact("Bob", false, "222"));
        AppActions.sendWidgetUpdate(Phone.app());
        assertGrid(activity, "Ann", "Bob");
    }

    @Test
    public void grantingThePermissionsShowsTheGrid() {
        Phone.addContact("Ann", true, "111");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Without permissions a request is made and no grid exists yet.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(null, activity.findViewById(R.id.grid));
        Phone.grantPermissions();
        // 0 is PackageManager.PERMISSION_GRANTED.
        Phone.answerPermissionRequest(controller, 0);
        assertGrid(activity, "Ann");
        // After a grant, the permission request fragment must be gone.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId));
    }

    @Test
    public void anInterruptedRequestAsksAgain() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Phone.waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        Object before = shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        // Empty permission and result arrays stand for an interrupted request, delivered while the
        // activity is paused.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        controller.resume();
        Phone.waitUntil(() -> true);
        assertNull(activity.findViewById(R.id.grid));
        // assertNotSame compares identity, so a new request object must have been recorded after
        // resume.
        assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aRefusalOffersRetryWhichAsksAgainOrCancelWhichCloses() {
        Application app = Phone.app();
        // With the rationale flag on, the refusal is not permanent, so the dialog offers Retry.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        ActivityController<MainActivity> controller = start();
        // -1 is PackageManager.PERMISSION_DENIED.
        Phone.answerPermissionRequest(controller, -1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Retry", retry.getText().toString());
        Object before = shadowOf(controller.get()).getLastRequestedPermission();
        retry.performClick();
        // != compares identity, so the wait ends once a new request object appears.
        Phone.waitUntil(() -> shadowOf(controller.get()).getLastRequestedPermission() != before);
        Phone.answerPermissionRequest(controller, -1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button of the second refusal dialog closes the activity.
        Phone.waitUntil(controller.get()::isFinishing);
    }

    @Test
    public void aRefusalForGoodOffersTheAppSettingsOrCloses() {
        // With no rationale set, the refusal counts as permanent, so the positive button leads to
        // the app's settings page.
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Phone.answerPermissionRequest(controller, -1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> true);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Opening the settings page must not close the activity.
        assertFalse(activity.isFinishing());

        // Coming back from settings with the permission still refused shows the dialog again, and
        // its negative button closes the activity.
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.waitUntil(activity::isFinishing);
    }

    @Test
    public void theMenuOpensEachScreenAndHidesRefresh() {
        Phone.grantPermissions();
        MainActivity activity = start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.refreshMenu).getVisibility());
        // Each pair is a toolbar view id and the activity class its click must start.
        Object[][] buttons = {{R.id.addMenu, AddContactsActivity.class}, {R.id.deleteMenu, DeleteContactsActivity.class},
                {R.id.sortMenu, SwipeButtonActivity.class}, {R.id.swapMenu, SwapDirectContactActivity.class},
                {R.id.settingsMenu, SettingsActivity.class}};
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            String expected = ((Class<?>) button[1]).getName();
            // getNextStartedActivity takes intents off the queue, so the wait moves past earlier
            // ones until the expected class appears.
            Phone.waitUntil(() -> {
                Intent next = shadowOf(Phone.app()).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(expected);
            });
        }
        activity.findViewById(R.id.shareMenu).performClick();
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text must be the Play Store link for this
        // package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSortButtonShowsTheStoredDirection() {
        Phone.grantPermissions();
        // Each row holds a sort direction, the icon resource the button must show and its
        // background color resource.
        int[][] cases = {{0, R.drawable.ic_sort_ascending_white_24dp, R.color.c4},
                {1, R.drawable.ic_sort_descending_white_24dp, R.color.c8}, {2, R.drawable.ic_sort_custom_white, R.color.c10}};
        ActivityController<MainActivity> controller = start();
        for (int[] c : cases) {
            SettingsPrefs.setContactsSortDirection(Phone.app(), c[0]);
            // Pausing and resuming makes the activity read the newly stored direction.
            controller.pause().resume();
            ImageView sort = controller.get().findViewById(R.id.sortMenu);
            assertEquals(c[1], shadowOf(sort.getDrawable()).getCreatedFromResId());
            assertEquals(ContextCompat.getColor(Phone.app(), c[2]), ((ColorDrawable) sort.getBackground()).getColor());
        }
    }

    @Test
    public void appStartWritesOnlyMissingDefaultsAndTheChannel() {
        Application app = Phone.app();
        SharedPreferences prefs = SettingsPrefs.getPrefs(app);
        // Preferences are cleared and only the transparent action is set to 40; commit writes
        // synchronously, so the value is stored before onCreate runs.
        prefs.edit().clear().putInt(app.getString(R.string.PREF_KEY_TRANSPARENT_ACTION), 40).commit();
        ((AppClass) app).onCreate();
        // The round-bitmap key appearing shows that the defaults have been written.
        Phone.waitUntil(() -> prefs.contains(app.getString(R.string.PREF_KEY_BITMAP_ROUND_ACTION)));
        // The stored 40 must survive, while the missing keys get their resource defaults.
        assertEquals(40, SettingsPrefs.getTransparentAction(app));
        assertEquals(app.getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_SORT_DIRECTION), SettingsPrefs.getContactsSortDirection(app));
        assertEquals(app.getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_DIRECT_ACTION), SettingsPrefs.isDirectAction(app));
        String label = app.getString(R.string.app_name);
        assertEquals(label, AppClass.getChannelName());
        // The channel must be registered with the app label as its id.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(label));
    }
}
