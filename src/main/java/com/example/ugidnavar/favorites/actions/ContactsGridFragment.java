package com.example.ugidnavar.favorites.actions;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.example.ugidnavar.favorites.adapter.ContactGridAdapter;
import com.example.ugidnavar.favorites.adapter.FragmentUtils;
import com.quamelio.favorites.free.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shows the favourites table as a grid and fills the table from the starred contacts the first
 * time it is found empty.
 */
public class ContactsGridFragment extends Fragment {


    private ContactGridAdapter adapter;

    private RecyclerView contactsGrid;

    /**
     * When set, the next K0 call clears it and reloads exactly once.
     */
    private boolean reloadPending = false;

    private d.a.g.b_2 loadSubscription;

    private Context context;

    @Override
    public void K0() {
        if (reloadPending) {
            reloadPending = false;
            loadContacts();
        }
        super.K0();
    }

    @Override
    public void u0() {
        if (contactsGrid != null) {
            adapter.closeCursor();
        }
        if (loadSubscription != null) {
            if (!loadSubscription.f()) {
                loadSubscription.c();
            }
        }
        super.u0();
    }

    public void reload() {
        loadContacts();
    }

    // Loads the favourites; when the table is empty it is first filled from the starred contacts.
    private void loadContacts() {

        // These are one-element arrays because the Callable can only capture effectively final
        // locals but must pass values to the result callback.
        final int[] count = new int[1];
        final boolean[] inserted = new boolean[1];
        FragmentUtils.showTemporaryProgress(w());
        d.a.b_2.e(new Callable<Cursor>() {
            public Cursor call() {
                // The ORDER BY clause is taken from the stored sort preference.
                Cursor cursor = DatabaseManager.getInstance(x()).getDatabase().contactDao().rawQuery(new b.q.a.a_2("Select * from myfavcontactstable ORDER BY " + SettingsPrefs.getSortOrder(x().getApplicationContext())));
                // A null cursor or a non-empty table is returned unchanged. Only an empty table
                // triggers seeding.
                if (cursor == null || cursor.getCount() >= 1) {
                    return cursor;
                }

                List<DBContact> starredContacts = ContactHelper.getStarredContacts(x());
                // With no starred contacts, the empty cursor is bound and no toast follows,
                // because inserted stays false.
                if (starredContacts.isEmpty()) {
                    return cursor;
                }

                count[0] = starredContacts.size();
                inserted[0] = true;
                DatabaseManager.getInstance(x().getApplicationContext()).getDatabase().contactDao().insertAll(starredContacts);
                // Queried again so the inserted rows come back in the configured sort order.
                return DatabaseManager.getInstance(x()).getDatabase().contactDao().rawQuery(new b.q.a.a_2("Select * from myfavcontactstable ORDER BY " + SettingsPrefs.getSortOrder(x().getApplicationContext())));
            }
        }).i(d.a.l.a_2.a()).f(d.a.f.b.a_2.a()).d(new d.a.j.h.a_2()).a(new d.a.d_2<Cursor>() {
            public void a() {
            }

            public void b(d.a.g.b_2 d) {
                ContactsGridFragment.this.loadSubscription = d;
            }

            public void h(Cursor cursor) {
                ContactsGridFragment.this.bindCursor(cursor);
                FragmentUtils.removeFragments(w());
                if (inserted[0]) {
                    // The toast shows how many contacts were added, e.g. " 4".
                    AppActions.showIconToast(x(), R.drawable.ic_star_border_white_24dp, " " + count[0]);
                }
            }

            public void g(Throwable e) {
            }
        });
    }

    private void bindCursor(Cursor cursor) {
        // Each load replaces the adapter instead of swapping the cursor into the old one.
        adapter = new ContactGridAdapter(context, cursor, true);
        contactsGrid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = x();
        View view = inflater.inflate(R.layout.contacts_grid, container, false);


        contactsGrid = (RecyclerView) view.findViewById(R.id.grid);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        float w = x().getResources().getDimension(R.dimen._71sdp);
        // The column count is the screen width divided by the item width, truncated. For example,
        // 1080px / 200px gives 5 columns.
        contactsGrid.setLayoutManager(new GridLayoutManager(context, (int) (width / w)));
        contactsGrid.setItemAnimator(new DefaultItemAnimator());
        contactsGrid.setHasFixedSize(true);
        // An empty adapter is set so the grid has one until the load finishes.
        adapter = new ContactGridAdapter(context);
        contactsGrid.setAdapter(adapter);
        loadContacts();
        return view;
    }


}
