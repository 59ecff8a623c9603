/*
 * Shows the app's preferences in a window 80% of the screen tall and sends one widget update when
 * any stored preference changed while it was open. The nested fragment binds its preferences to a
 * named private shared-preferences file, listens for changes between onStart and onStop, and sets
 * a static flag that the activity's onPause reads and clears. Clicks on the rate, contact, privacy
 * and sort entries are dispatched by key; the sort entry opens a separate sorting screen, and the
 * sort summary is re-read from storage on each resume.
 */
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

public class SettingsActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of the activity and fragment and outlives a single
     * activity; the fragment's change listener sets it and onPause consumes it.
     */
    private static boolean preferencesChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // E.g. a 2000 px tall display gives a 1600 px window; the cast truncates any fraction.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.8));

        setFinishOnTouchOutside(true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.settings, new SettingsFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void onPause() {
        // Clearing the flag before sending means several changes in one visit produce a single
        // widget update, and a pause with no changes sends none.
        if (preferencesChanged) {
            preferencesChanged = false;
            AppActions.sendWidgetUpdate(getApplicationContext());
        }
        super.onPause();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Maps the stored sort direction to its summary text: 1 is descending, 2 is custom, and
         * any other value, including 0 or an unknown code, falls back to ascending.
         */
        private void updateSortSummary(Preference preference) {
            int direction = SettingsPrefs.getContactsSortDirection(getContext());
            String summary;

            switch (direction) {
                case 1:
                    summary = getContext().getString(R.string.sort_summary_descending);
                    break;
                case 2:
                    summary = getContext().getString(R.string.sort_summary_custom);
                    break;
                default:
                    summary = getContext().getString(R.string.sort_summary_ascending);
                    break;
            }

            preference.setSummary(summary);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Refreshing on every resume picks up a direction changed on the sorting screen while
            // this fragment was in the background.
            Preference sortPref = findPreference(getContext().getString(
                    R.string.PREF_KEY_CONTACTS_SORT_DIRECTION));
            if (sortPref != null) {
                updateSortSummary(sortPref);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registration here must stay paired with the removal in onStop, or the listener keeps
            // receiving changes.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onStop() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onStop();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The file name and mode must be set before the XML is loaded so the preferences read
            // and write that file; the change listener registered in onStart watches the same
            // file.
            getPreferenceManager().setSharedPreferencesName(getContext().getString(R.string.SHARED_PREF_NAME));
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

            setPreferencesFromResource(R.xml.settings_preferences, rootKey);

            // Each of these four keys must exist in the XML, because findPreference's result is
            // used without a null check.
            findPreference(getContext().getString(R.string.PREF_KEY_RATE_APP)).setOnPreferenceClickListener(this);
            findPreference(getContext().getString(R.string.PREF_KEY_CONTACT_ME)).setOnPreferenceClickListener(this);
            findPreference(getContext().getString(R.string.PREF_KEY_PRIVACY)).setOnPreferenceClickListener(this);
            findPreference(getContext().getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION)).setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Keys are compared in order against preference.getKey(). The first match handles the
            // click.
            if (getContext().getResources().getString(R.string.PREF_KEY_RATE_APP).equals(preference
                    .getKey())) {
                AppActions.rateApp(getContext());
                return true;
            }

            if (getContext().getResources().getString(R.string.PREF_KEY_CONTACT_ME).equals(
                    preference.getKey())) {
                ContactHelper.sendEmail(getContext(), "SUPPORT@FAVORITES.EXAMPLE");
                return true;
            }

            if (getContext().getResources().getString(R.string.PREF_KEY_PRIVACY).equals(preference
                    .getKey())) {
                AppActions.openDocument(getContext());
                return true;
            }

            // Unlike the other branches, this one does not return true, so the method reports the
            // click as unhandled after opening the sort screen and counting toward an ad.
            if (getContext().getResources().getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION)
                    .equals(preference.getKey())) {
                Intent intent = new Intent(getContext(), SortActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                AdUtils.countAndShowAd(getContext());
            }
            return false;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            RecyclerView listView = getListView();
            // Scrollbars stay visible instead of fading, and a drawable divider is drawn between
            // the rows.
            listView.setScrollbarFadingEnabled(false);

            DividerItemDecoration itemDecoration =
                    new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(),
                                                                                         R.drawable.screen_background_black));
            listView.addItemDecoration(itemDecoration);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any key sets the flag; which key changed is not looked at.
            preferencesChanged = true;
        }
    }
}
