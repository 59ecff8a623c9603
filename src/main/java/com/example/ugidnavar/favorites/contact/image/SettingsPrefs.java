/*
 * Reads and writes settings in one private SharedPreferences file; its name and keys come from
 * string resources and most defaults from integer and boolean resources. The sort direction is the
 * only value both read and written here: 0 or unset means name ascending, 1 descending and 2
 * phone_priority, and getSortOrder turns it into a sort-order string.
 */
package com.example.ugidnavar.favorites.contact.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamelio.favorites.free.R;

public class SettingsPrefs {

    public static int getBitmapRoundAction(Context context) {
        return getPrefs(context).getInt(context.getString(R.string.PREF_KEY_BITMAP_ROUND_ACTION),
                context.getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_BITMAP_ROUND_ACTION));
    }

    public static boolean isContactNameVisible(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.PREF_KEY_CONTACT_NAME_VISIBLE),
                context.getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_CONTACT_NAME_VISIBLE));
    }

    /**
     * The default of 0 is in code rather than a resource, so with no stored value the order is
     * name ascending.
     */
    public static int getContactsSortDirection(Context context) {
        return getPrefs(context).getInt(context.getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION), 0);
    }

    public static boolean isDirectAction(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.PREF_KEY_DIRECT_ACTION),
                context.getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_DIRECT_ACTION));
    }

    /**
     * Opens the same file as getPrefs. Each call returns a new editor whose changes take effect
     * only on commit or apply.
     */
    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        return context.getSharedPreferences(context.getString(R.string.SHARED_PREF_NAME),
                Context.MODE_PRIVATE).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.SHARED_PREF_NAME), Context.MODE_PRIVATE);
    }

    /**
     * For example, a stored 1 gives "name DESC", while any value other than 1 or 2, including an
     * unset 0, gives "name ASC".
     */
    public static String getSortOrder(Context context) {
        int sortDirection = getContactsSortDirection(context);
        switch (sortDirection) {
            case 1: return "name DESC";
            case 2: return "phone_priority";
            default: return "name ASC";
        }
    }

    public static int getTransparentAction(Context context) {
        return getPrefs(context).getInt(context.getString(R.string.PREF_KEY_TRANSPARENT_ACTION),
                context.getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_TRANSPARENT_ACTION));
    }

    public static void setContactsSortDirection(Context context, int sortDirection) {
        // commit writes synchronously before returning, unlike apply.
        getPrefsEditor(context).putInt(context.getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION), sortDirection).commit();
    }
}
