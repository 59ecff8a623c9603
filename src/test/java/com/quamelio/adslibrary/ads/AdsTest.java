/*
 * Robolectric tests of the ad handling around the main screen. Shadows replace the ads SDK's
 * AdView pause, resume and destroy, and InterstitialAd show, with methods that log to calls.
 * instrumentedPackages makes Robolectric instrument the ads package so those shadows take effect.
 * The tests count menu actions up to the interstitial and follow the banner through the screen's
 * lifecycle. They also turn the network off to check that the banner stays empty and the
 * interstitial gives way to a toast.
 */
package com.quamelio.adslibrary.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.example.ugidnavar.favorites.MainActivity;
import com.example.ugidnavar.favorites.Phone;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.ShadowAdView.class, AdsTest.ShadowInterstitialAd.class},
        instrumentedPackages = "com.google.android.gms.ads")
public class AdsTest {
    /** What reached the ads SDK stand-in. */
    static final List<String> calls = new ArrayList<>();

    @Implements(AdView.class)
    public static class ShadowAdView extends ShadowViewGroup {
        @Implementation
        protected void pause() {
            calls.add("pause");
        }

        @Implementation
        protected void resume() {
            calls.add("resume");
        }

        @Implementation
        protected void destroy() {
            calls.add("destroy");
        }
    }

    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        @Implementation
        protected void show() {
            calls.add("show");
        }
    }

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
        calls.clear();
    }

    private static void offline() {
        // With no active network info, the connectivity manager reports the device as offline.
        shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static List<Intent> interstitials() {
        List<Intent> ads = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns. This drains the queue,
        // so a later call sees only activities started since.
        for (Intent next; (next = shadowOf(Phone.app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(InterstitialAdActivity.class.getName())) {
                ads.add(next);
            }
        }
        return ads;
    }

    private static ViewGroup banner(MainActivity main) {
        // The banner lives in a framework fragment, hence getFragmentManager rather than the
        // support one.
        return (ViewGroup) main.getFragmentManager().findFragmentById(R.id.adFragment).getView();
    }

    @Test
    public void fourCountedActionsShowOneInterstitial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int action = 1; action <= 3; action++) {
            main.findViewById(R.id.swapMenu).performClick();
        }
        // Three counted actions start no interstitial.
        assertEquals(0, interstitials().size());
        main.findViewById(R.id.settingsMenu).performClick();
        List<Intent> ads = interstitials();
        assertEquals(1, ads.size());
        // Setting up the interstitial activity from the captured intent is what calls show.
        Robolectric.buildActivity(InterstitialAdActivity.class, ads.get(0)).setup();
        assertTrue(calls.contains("show"));
    }

    @Test
    public void onlineTheBannerHoldsAnAdViewThatFollowsTheScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup banner = banner(main.get());
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Cleared so that only calls from the lifecycle below count.
        calls.clear();
        main.pause().resume().pause().stop().destroy();
        // stop reaches no ad method, so pause, resume, pause and destroy are the first four calls.
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), calls.subList(0, 4));
    }

    @Test
    public void offlineTheBannerStaysEmpty() {
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, banner(main).getChildCount());
        // Offline, no AdView is made, so no shadow method runs.
        assertTrue(calls.isEmpty());
    }

    /** The fourth action is the delete button, which counts on a background thread. */
    @Test
    public void offlineTheInterstitialGivesWayToAToast() {
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int action = 1; action <= 3; action++) {
            main.findViewById(R.id.swapMenu).performClick();
        }
        main.findViewById(R.id.deleteMenu).performClick();
        // The toast comes from that background count, so the test polls for it.
        Phone.waitUntil(() -> "Internet not connected!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, interstitials().size());
    }
}
