/*
 * Shows the favourites table as a grid, running the query off the main thread with RxJava and
 * binding the resulting cursor on the main thread. onCreateView sizes the grid from the screen
 * width, installs an adapter without a cursor and starts the first load; reload, and onResume when
 * reloadPending is set, start later loads. Each load shows a temporary progress fragment in the
 * child fragment manager and removes it on success or on error. The adapter owns the current
 * cursor: bindCursor closes the old one before replacing the adapter, and onDestroy closes the
 * last one and disposes the load subscription.
 */
package com.example.ugidnavar.favorites.actions;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.example.ugidnavar.favorites.adapter.ContactGridAdapter;
import com.example.ugidnavar.favorites.adapter.FragmentUtils;
import com.quamelio.favorites.free.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class ContactsGridFragment extends Fragment {


    /**
     * Replaced on every load, and its cursor is closed both before replacement and in onDestroy.
     */
    private ContactGridAdapter adapter;

    private RecyclerView contactsGrid;

    /**
     * When set, the next onResume call clears it and reloads exactly once.
     */
    private boolean reloadPending = false;

    /**
     * Holds only the latest load's subscription, because each load overwrites it in onSubscribe.
     */
    private Disposable loadSubscription;

    /**
     * Captured in onCreateView and used for the adapters, the window service and the grid layout
     * manager.
     */
    private Context context;

    @Override
    public void onResume() {
        if (reloadPending) {
            reloadPending = false;
            loadContacts();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // contactsGrid and adapter are both set in onCreateView, so a non-null grid means there is
        // an adapter whose cursor can be closed.
        if (contactsGrid != null) {
            adapter.closeCursor();
        }
        if (loadSubscription != null) {
            if (!loadSubscription.isDisposed()) {
                loadSubscription.dispose();
            }
        }
        super.onDestroy();
    }

    public void reload() {
        loadContacts();
    }

    // Loads the favourites; when the table is empty it is first filled from the starred contacts.
    private void loadContacts() {

        // Single-element arrays let the background callable pass the insert count and flag to the
        // main-thread observer, since anonymous classes can only capture effectively final locals.
        final int[] count = new int[1];
        final boolean[] inserted = new boolean[1];
        FragmentUtils.showTemporaryProgress(getChildFragmentManager());
        Observable.fromCallable(new Callable<Cursor>() {
            public Cursor call() {
                // The sort order from SettingsPrefs is concatenated straight into the SQL text, so
                // it must be a valid ORDER BY expression for this table.
                Cursor cursor = DatabaseManager.getInstance(getContext()).getDatabase().contactDao().rawQuery(new SimpleSQLiteQuery("Select * from myfavcontactstable ORDER BY " + SettingsPrefs.getSortOrder(getContext().getApplicationContext())));
                // A null cursor, or one with at least one row, is returned as it is, so only an
                // empty table leads to seeding from the starred contacts.
                if (cursor == null || cursor.getCount() >= 1) {
                    return cursor;
                }

                List<DBContact> starredContacts = ContactHelper.getStarredContacts(getContext());
                if (starredContacts.isEmpty()) {
                    return cursor;
                }

                // Example: with 3 starred contacts, count becomes 3 and the toast later shows " 3"
                // beside the star icon.
                count[0] = starredContacts.size();
                inserted[0] = true;
                DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().insertAll(starredContacts);
                // The empty cursor is closed, and a fresh query returns one that includes the rows
                // just inserted.
                cursor.close();
                return DatabaseManager.getInstance(getContext()).getDatabase().contactDao().rawQuery(new SimpleSQLiteQuery("Select * from myfavcontactstable ORDER BY " + SettingsPrefs.getSortOrder(getContext().getApplicationContext())));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Cursor>() {
            public void onComplete() {
            }

            public void onSubscribe(Disposable d) {
                // Kept so that onDestroy can dispose a load that is still running.
                ContactsGridFragment.this.loadSubscription = d;
            }

            public void onNext(Cursor cursor) {
                // Runs on the main thread because of observeOn, and the new adapter takes over the
                // cursor.
                ContactsGridFragment.this.bindCursor(cursor);
                FragmentUtils.removeFragments(getChildFragmentManager());
                if (inserted[0]) {
                    // Shown only when this load seeded the table from the starred contacts.
                    AppActions.showIconToast(getContext(), R.drawable.ic_star_border_white_24dp, " " + count[0]);
                }
            }

            public void onError(Throwable e) {
                // No cursor is bound on error, so the grid keeps its previous adapter.
                Log.e(getClass().getName(), "loadContacts()", e);
                FragmentUtils.removeFragments(getChildFragmentManager());
            }
        });
    }

    private void bindCursor(Cursor cursor) {
        // Each load replaces the adapter instead of swapping the cursor into the old one, whose
        // cursor is closed.
        adapter.closeCursor();
        adapter = new ContactGridAdapter(context, cursor, true);
        contactsGrid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        View view = inflater.inflate(R.layout.contacts_grid, container, false);


        contactsGrid = (RecyclerView) view.findViewById(R.id.grid);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Column count is the screen width divided by the R.dimen size in pixels, truncated; for
        // example, 1080 / 213 = 5.07 gives 5 columns.
        int width = displayMetrics.widthPixels;
        float w = getContext().getResources().getDimension(R.dimen._71sdp);
        contactsGrid.setLayoutManager(new GridLayoutManager(context, (int) (width / w)));
        contactsGrid.setItemAnimator(new DefaultItemAnimator());
        contactsGrid.setHasFixedSize(true);
        // Starts with an adapter built without a cursor, so the first bindCursor finds an adapter
        // to close.
        adapter = new ContactGridAdapter(context);
        contactsGrid.setAdapter(adapter);
        // First load; later loads come from reload or onResume.
        loadContacts();
        return view;
    }


}
