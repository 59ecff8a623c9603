/*
 * Shows a ready-made list of row views as one list page. The views passed to the constructor are
 * handed to an adapter, which returns the stored view for each position, so no rows are inflated
 * or recycled here.
 */
package com.example.ugidnavar.favorites.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import com.quamelio.favorites.free.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends ListFragment {
    private final List<View> items;

    /**
     * The list is kept by reference, so the adapter shows whatever this list holds when
     * onCreateView runs.
     */
    ContactListFragment(List<View> items) {
        this.items = items;
    }

    /** Used by the fragment manager to recreate the page, which then shows no rows. */
    public ContactListFragment() {
        this(new ArrayList<View>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.popup_list, container, false);

        // A new adapter is made on every view creation. getView is overridden, so
        // android.R.id.list is never used to find a text view in a row.
        ContactListAdapter adapter = new ContactListAdapter(getContext(), android.R.id.list, items);
        this.setListAdapter(adapter);

        return root;
    }

    private class ContactListAdapter extends ArrayAdapter<View> {
        final List<View> items;

        ContactListAdapter(Context context, int textViewResourceId, List<View> items) {
            super(context, textViewResourceId, items);
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored. The same View object is returned every time this position is
            // shown.
            return items.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // One view type, because every row is a prebuilt view rather than a recycled one.
            return 1;
        }
    }
}
