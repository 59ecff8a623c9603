/*
 * Exercises the settings screen: toggles and seek bars write through SettingsPrefs and update
 * their summaries, and click rows start intents that the test reads from the application shadow's
 * queue. Widget refresh is deferred: changes send nothing at once, the first pause sends one
 * update broadcast and redraws the widget, and a pause with no new change sends none. Rows are
 * found by title among the preference list's laid-out children, and the h1600dp height keeps the
 * tested rows on screen for that search.
 */
package com.example.ugidnavar.favorites.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.app.widget.WidgetService;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.ui.sort.SortActivity;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void directActionSwitchIsStoredAndRefreshesTheWidgetOnceOnPause() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Phone.app()));
        // Recreating views on every update gives each update a new view object, so identity
        // comparisons with drawn show whether the widget was redrawn.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widget = widgets.createWidget(WidgetService.WidgetProvider.class, R.layout.my_app_widget);
        View drawn = widgets.getViewFor(widget);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Two settings change here, the direct action switch and name visibility, yet both must
        // share one refresh on pause.
        activity.findViewById(R.id.directActionCheck).performClick();
        row(activity, "Contact names").performClick();

        assertTrue(SettingsPrefs.isDirectAction(activity));
        assertEquals(activity.getString(R.string.direct_action_summary_on), text(activity, R.id.directActionSummary));
        // Nothing is broadcast and the widget keeps its old view while the screen is still
        // resumed.
        assertEquals(0, Phone.widgetUpdates());
        assertSame(drawn, widgets.getViewFor(widget));
        controller.pause();
        // The first pause sends exactly one update and the widget is drawn anew.
        assertEquals(1, Phone.widgetUpdates());
        assertNotSame(drawn, widgets.getViewFor(widget));
        // A second pause without any change in between must not send another update.
        controller.resume().pause();
        assertEquals(1, Phone.widgetUpdates());
    }

    @Test
    public void nameRowTogglesSummaryIconAndColour() {
        SettingsActivity activity = start();
        // One click flips name visibility from its default to hidden.
        row(activity, "Contact names").performClick();

        assertFalse(SettingsPrefs.isContactNameVisible(activity));
        assertEquals(activity.getString(R.string.contact_name_summary_hide), text(activity, R.id.contactNameVisbleSummary));
        View icon = activity.findViewById(R.id.contactNameVisibleImage);
        // The icon's background is a plain colour drawable whose colour must be c24 for the hidden
        // state.
        assertEquals(ContextCompat.getColor(activity, R.color.c24), ((ColorDrawable) icon.getBackground()).getColor());
    }

    @Test
    public void seekBarsStoreTheirValuesAndShowPercentages() {
        SettingsActivity activity = start();
        SeekBar transparency = activity.findViewById(R.id.transparencySeekbar);
        View transparencyRow = (View) transparency.getParent();
        // The bar does not go below 13: setting 5 leaves it at 13, which is also the stored value.
        transparency.setProgress(5);
        assertEquals(13, transparency.getProgress());
        assertEquals(13, SettingsPrefs.getTransparentAction(activity));
        assertEquals("5%", summary(transparencyRow));
        transparency.setProgress(128);
        // The summary is a percentage, not the raw value: 13 shows as 5% and 128 as 50%.
        assertEquals("50%", summary(transparencyRow));

        SeekBar round = activity.findViewById(R.id.bitmapRoundSeekbar);
        round.setProgress(25);
        // On the rounding bar 25 is stored as is but shows as 50%, so each bar's percentage
        // depends on its own range.
        assertEquals(25, SettingsPrefs.getBitmapRoundAction(activity));
        assertEquals("50%", summary((View) round.getParent()));
    }

    @Test
    public void sortSummaryShowsTheDirection() {
        String[] expected = {"By name, A to Z", "By name, Z to A", "Custom order", "By name, A to Z"};
        // Each pass stores a direction and opens a new screen; directions 0 and 3 show the same A
        // to Z summary.
        for (int direction = 0; direction < 4; direction++) {
            SettingsPrefs.setContactsSortDirection(Phone.app(), direction);
            assertEquals(expected[direction], summary(row(start(), "Sort contacts")));
        }
    }

    @Test
    public void clickEntriesStartTheirIntents() {
        SettingsActivity activity = start();
        row(activity, "Sort contacts").performClick();
        // The sort row starts the sort screen by explicit component.
        assertEquals(new ComponentName(activity, SortActivity.class), next().getComponent());

        row(activity, "Contact me").performClick();
        // The started intent carries the email intent in its EXTRA_INTENT extra, and its first
        // recipient is the support address.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("SUPPORT@FAVORITES.EXAMPLE", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        row(activity, "Privacy policy").performClick();
        // Nothing resolves the policy link yet, and the screen itself starts nothing in that case,
        // so no intent is queued.
        assertNull(next());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/DOCUMENT_ID/edit?usp=sharing"));
        resolve(view, "viewer");
        // After a viewer is registered for that exact intent, the same click starts it with the
        // policy link as data.
        row(activity, "Privacy policy").performClick();
        assertEquals(view.getData(), next().getData());

        // A handler for the store's market URI makes the rate row start that package.
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())), "com.android.vending");
        row(activity, "Rate the app").performClick();
        assertEquals("com.android.vending", next().getComponent().getPackageName());
    }

    @Test
    public void rateFallsBackToTheWebPageThenToAToast() {
        SettingsActivity activity = start();
        row(activity, "Rate the app").performClick();
        // Without a handler for the market URI the rate row falls back to the store's web page.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), next().getDataString());

        // checkActivities(true) makes starting an unresolved intent throw, so both attempts fail
        // and the screen shows the toast.
        shadowOf(Phone.app()).checkActivities(true);
        row(activity, "Rate the app").performClick();
        assertEquals("Launch failed", ShadowToast.getTextOfLatestToast());
    }

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Intent next() {
        // Pops the next intent the app started; null when none is queued.
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    private static void resolve(Intent intent, String packageName) {
        // The ResolveInfo names an activity packageName.Main in the given package and is
        // registered only for this exact intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String summary(View row) {
        // Reads the standard summary view inside a preference row.
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    /** The preference list's row whose title reads the given text. */
    private static View row(SettingsActivity activity, String title) {
        // Only the list's laid-out children are searched, so a row scrolled out of view is not
        // found.
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares against the CharSequence, so a styled title still matches the
            // plain text.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test outright rather than returning null for a missing row.
        throw new AssertionError("no row " + title);
    }
}
