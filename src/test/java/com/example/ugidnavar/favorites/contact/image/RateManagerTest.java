/*
 * Drives the app's rate prompt through its two counters, app launches through
 * AppActions.initRateFromActivity and widget grid taps through WidgetProvider.onReceive, and
 * checks when RateAppActivity is started. Each helper fires its events and then drains every
 * started activity, keeping only rate screens, so a count covers only prompts since the last
 * drain. press builds the rate screen from a captured intent and clicks one of its buttons, so
 * tests can see what "later" and "now" do to both counters. setUp marks the package as installed
 * today so the days rule stays quiet unless a test moves the install time back.
 */
package com.example.ugidnavar.favorites.contact.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.example.ugidnavar.favorites.MainActivity;
import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.app.widget.WidgetService;
import com.example.ugidnavar.favorites.ui.RateAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {
    /**
     * Child indexes of the buttons inside the rate screen's layout; press clicks by position, not
     * by id.
     */
    private static final int LATER = 0;
    private static final int NOW = 1;

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
        // Left at 0 the install time would lie far in the past and could set off the days rule in
        // tests that only mean to count launches or taps.
        installedDaysAgo(0);
    }

    /** Robolectric's package has firstInstallTime 0; a phone's has the real one. */
    private static void installedDaysAgo(int days) {
        // 86400000 ms is one day, so 8 days moves the time back 691,200,000 ms; the long literal
        // keeps the product in long arithmetic.
        shadowOf(Phone.app().getPackageManager()).getInternalMutablePackageInfo(Phone.app().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - days * 86400000L;
    }

    /** Takes the started activities and returns the rate screens among them. */
    private static List<Intent> rateScreens() {
        List<Intent> rates = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // the next call sees only newer starts.
        for (Intent next; (next = shadowOf(Phone.app()).getNextStartedActivity()) != null; ) {
            // Starts with no explicit component, such as a store link, are skipped here but are
            // still taken off the queue.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(RateAppActivity.class.getName())) {
                rates.add(next);
            }
        }
        return rates;
    }

    /** App launches as MainActivity.onStart counts them. */
    private static List<Intent> launches(int count) {
        for (int i = 0; i < count; i++) {
            AppActions.initRateFromActivity(Phone.app());
        }
        return rateScreens();
    }

    /** Taps on the widget's grid as WidgetProvider receives them. */
    private static List<Intent> taps(int count) {
        for (int i = 0; i < count; i++) {
            // The intent carries only the grid action and no extras.
            new WidgetService.WidgetProvider().onReceive(Phone.app(), new Intent("com.acme.favorites.widget.GRID_ITEM_ACTION"));
        }
        return rateScreens();
    }

    private static void press(Intent rateScreen, int button) {
        // setup runs create, start and resume, so the layout exists before a button is looked up.
        RateAppActivity screen = Robolectric.buildActivity(RateAppActivity.class, rateScreen).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(button).performClick();
        // Both buttons must close the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void launchingTheAppUpToTheThresholdOpensTheRateScreenOnce() {
        // setup is the first launch, so the nine restarts in the loop bring the count to ten;
        // until then no prompt may appear.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (int launch = 2; launch <= 10; launch++) {
            assertEquals(0, rateScreens().size());
            main.pause().stop().restart().resume();
        }
        List<Intent> rates = rateScreens();
        assertEquals(1, rates.size());
        // Prompts from launches carry no "from" extra, unlike those from the widget.
        assertFalse(rates.get(0).hasExtra("from"));
    }

    @Test
    public void daysRuleButNeverOnTheFirstLaunchAndLaterRestartsCountAndWait() {
        // With an 8-day-old install the first launch still gives nothing and the second prompts;
        // after "later", nine launches give nothing and the tenth prompts, so "later" restarts the
        // launch count.
        installedDaysAgo(8);
        assertEquals(0, launches(1).size());
        List<Intent> rates = launches(1);
        assertEquals(1, rates.size());
        press(rates.get(0), LATER);
        assertEquals(0, launches(9).size());
        assertEquals(1, launches(1).size());
    }

    @Test
    public void rateNowOnTheAppsPromptOptsOutOfBoth() {
        // Ten launches reach the threshold, so get(0) is the single prompt.
        rateNowOptsOutOfBoth(launches(10).get(0));
    }

    @Test
    public void rateNowOnTheWidgetsPromptOptsOutOfBoth() {
        rateNowOptsOutOfBoth(taps(10).get(0));
    }

    private static void rateNowOptsOutOfBoth(Intent rateScreen) {
        press(rateScreen, NOW);
        Intent store = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + Phone.app().getPackageName(), store.getDataString());
        // Twelve more launches and twelve taps, past both thresholds, start no prompt after "now".
        assertEquals(0, launches(12).size());
        assertEquals(0, taps(12).size());
    }

    @Test
    public void widgetTapsCountOnTheirOwnAndLaterRestartsThem() {
        // Launches stay at zero here, so the prompt after the tenth tap shows that taps have their
        // own counter.
        assertEquals(0, taps(9).size());
        List<Intent> rates = taps(1);
        assertEquals(1, rates.size());
        assertTrue(rates.get(0).hasExtra("from"));
        press(rates.get(0), LATER);
        assertEquals(0, taps(9).size());
        assertEquals(1, taps(1).size());
    }
}
