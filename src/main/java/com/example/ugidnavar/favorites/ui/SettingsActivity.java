package com.example.ugidnavar.favorites.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.ui.sort.SortActivity;
import com.quamelio.adslibrary.ads.AdUtils;
import com.quamelio.favorites.free.R;

/**
 * Settings shown as a dialog-sized window. The widget refresh for changed preferences waits until
 * the screen pauses.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Static, so the fragment's listener and the activity share it. It is shared by every instance
     * and cleared by the first pause that sees it set.
     */
    private static boolean preferencesChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window is 80% of screen height. For example, 2000 px gives 1600 px.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.8));

        setFinishOnTouchOutside(true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().l();
        fragmentTransaction.p(R.id.settings, new SettingsFragment());
        fragmentTransaction.h();
    }

    @Override
    protected void onPause() {
        // At most one widget update is sent per pause, however many preferences changed.
        if (preferencesChanged) {
            preferencesChanged = false;
            AppActions.sendWidgetUpdate(getApplicationContext());
        }
        super.onPause();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

        private void updateSortSummary(Preference preference) {
            int direction = SettingsPrefs.getContactsSortDirection(x());
            String summary;

            // A direction of 1 shows descending and 2 shows custom. Any other value, including
            // unknown ones, shows ascending.
            switch (direction) {
                case 1:
                    summary = x().getString(R.string.sort_summary_descending);
                    break;
                case 2:
                    summary = x().getString(R.string.sort_summary_custom);
                    break;
                default:
                    summary = x().getString(R.string.sort_summary_ascending);
                    break;
            }

            preference.x0(summary);
        }

        @Override
        public void K0() {
            super.K0();

            Preference sortPref = findPreference(x().getString(
                    R.string.PREF_KEY_CONTACTS_SORT_DIRECTION));
            // The summary is left unchanged when no preference has this key.
            if (sortPref != null) {
                updateSortSummary(sortPref);
            }
        }

        @Override
        public void M0() {
            super.M0();
            // Registration here must stay paired with the removal in N0, or the listener keeps
            // receiving changes.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void N0() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.N0();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey);

            getPreferenceManager().r(x().getString(R.string.SHARED_PREF_NAME));
            getPreferenceManager().q(Context.MODE_PRIVATE);

            // Each of these keys must exist in settings_preferences. The result of findPreference
            // is used without a null check, so a missing key throws NullPointerException.
            findPreference(x().getString(R.string.PREF_KEY_RATE_APP)).setOnPreferenceClickListener(this);
            findPreference(x().getString(R.string.PREF_KEY_CONTACT_ME)).setOnPreferenceClickListener(this);
            findPreference(x().getString(R.string.PREF_KEY_PRIVACY)).setOnPreferenceClickListener(this);
            findPreference(x().getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION)).setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Keys are compared in order against preference.t(). The first match handles the
            // click.
            if (x().getResources().getString(R.string.PREF_KEY_RATE_APP).equals(preference
                    .t())) {
                AppActions.rateApp(x());
                return true;
            }

            if (x().getResources().getString(R.string.PREF_KEY_CONTACT_ME).equals(
                    preference.t())) {
                ContactHelper.sendEmail(x(), "SUPPORT@FAVORITES.EXAMPLE");
                return true;
            }

            if (x().getResources().getString(R.string.PREF_KEY_PRIVACY).equals(preference
                    .t())) {
                AppActions.openDocument(x());
                return true;
            }

            // The sort key opens SortActivity and counts an ad, but it still returns false, unlike
            // the other keys.
            if (x().getResources().getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION)
                    .equals(preference.t())) {
                Intent intent = new Intent(x(), SortActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                x().startActivity(intent);

                AdUtils.countAndShowAd(x());
            }
            return false;
        }

        @Override
        public void j0(Bundle savedInstanceState) {
            super.j0(savedInstanceState);

            RecyclerView listView = getListView();
            // Keeps the scrollbar visible instead of letting it fade.
            listView.setScrollbarFadingEnabled(false);

            DividerItemDecoration itemDecoration =
                    new DividerItemDecoration(x(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(AppCompatResources.getDrawable(x(),
                                                                                         R.drawable.screen_background_black));
            listView.h(itemDecoration);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any changed key sets the flag; the key itself is not checked.
            preferencesChanged = true;
        }
    }
}
