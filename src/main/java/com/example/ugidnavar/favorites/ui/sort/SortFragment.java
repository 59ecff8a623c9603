/*
 * Shows the favorite contacts in a screen-width grid in their stored sort order and lets them be
 * dragged into a new order, which is written to the database. Contacts are queried on an IO thread
 * and bound to a SortableContactAdapter that receives this fragment and the shared orderedIds
 * list. startDrag hands a row's holder to an ItemTouchHelper, and setSaveEnabled decides whether
 * OK saves. Saving gives each id in orderedIds a priority from 1 upward, updates all contacts,
 * sends a widget update and then finishes. Cancel, back, or a disabled save only finish the
 * activity.
 */
package com.example.ugidnavar.favorites.ui.sort;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.adapter.ContactTouchCallback;
import com.example.ugidnavar.favorites.adapter.FragmentUtils;
import com.example.ugidnavar.favorites.adapter.SortableContactAdapter;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.quamelio.favorites.free.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SortFragment extends Fragment implements DragListener, SortSaveListener {

    private RecyclerView recyclerView;
    private Disposable disposable;
    private SortableContactAdapter sortAdapter;
    /**
     * Created in attachTouchHelper, so it stays null until the first query result is shown;
     * startDrag relies on it.
     */
    private ItemTouchHelper touchHelper;
    /**
     * While false, OK behaves like cancel and only closes the screen.
     */
    private boolean confirmEnabled = false;

    /**
     * Handed to each SortableContactAdapter and read by saveSortOrder as the new order. The
     * fragment never adds to it itself.
     */
    private final List<Long> orderedIds = new ArrayList<>();

    /**
     * Builds the callback around the current sortAdapter, so it must run after showContacts has
     * replaced that adapter.
     */
    private void attachTouchHelper() {
        ContactTouchCallback touchCallback = new ContactTouchCallback(sortAdapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Runs once, from onCreateView. It loads the whole table, ordered by the sort clause from
     * SettingsPrefs, with no filter.
     */
    private void loadSortedContacts() {
        FragmentUtils.showTemporaryProgress(getChildFragmentManager());

        Observable.fromCallable(new Callable<Cursor>() {
            @Override
            public Cursor call() {

                return DatabaseManager.getInstance(getContext()).getDatabase().contactDao()
                        .rawQuery(new SimpleSQLiteQuery("Select * from myfavcontactstable ORDER BY " +
                        SettingsPrefs.getSortOrder(getContext().getApplicationContext())));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Cursor>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel the query if the fragment is destroyed
                        // before the result arrives.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Cursor cursor) {
                        // The progress fragment is cleared first; onError clears it too, so it
                        // never stays on screen after a failure.
                        FragmentUtils.removeFragments(getChildFragmentManager());
                        showContacts(cursor);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(getClass().getName(), "loadSortedContacts()", e);
                        FragmentUtils.removeFragments(getChildFragmentManager());
                    }
                });
    }

    /**
     * Replaces the cursor-less adapter from onCreateView with one bound to the query result.
     */
    private void showContacts(Cursor cursor) {
        sortAdapter = new SortableContactAdapter(getContext(), cursor, this, orderedIds,
                this);
        //attach touch helper to enable drag and drop
        attachTouchHelper();
        recyclerView.setAdapter(sortAdapter);
    }

    /**
     * Saves only when the adapter has enabled saving and the caller passes true; every other case
     * just finishes the activity. The write runs on an IO thread, and the activity closes only
     * after it succeeds.
     */
    public void saveSortOrder(final boolean confirm) {
        //save the order in the db
        if (confirmEnabled && confirm) {
            //create position map
            final Map<Long, Integer> positions = new HashMap<>();
            // Positions start at 1. For orderedIds [42, 7, 13], the map holds 42→1, 7→2 and 13→3.
            int sortVal = 1;
            for (Long id : orderedIds) {
                positions.put(id, sortVal);
                sortVal++;
            }
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() {

                    // Every contact is loaded and written back in a single updateAll, not only
                    // those whose position moved.
                    List<DBContact> contacts = DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().getAll();


                    for (DBContact contact : contacts) {

                        contact.setPhonePriority(positions.get(contact.getContactId()));
                    }
                    DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().updateAll(contacts);
                    // fromCallable needs a non-null value to emit onNext. The string only triggers
                    // onNext and is never read.
                    return "DummyString";
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Overwrites the load's handle, so onDestroy now cancels this save if
                            // it is still running.
                            disposable = d;
                        }

                        @Override
                        public void onNext(String s) {
                            // After the write succeeds, the widget is told to refresh and the
                            // screen closes.
                            AppActions.sendWidgetUpdate(getContext().getApplicationContext());
                            getActivity().finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed save is only logged; the activity stays open.
                            Log.e(getClass().getName(), "saveSortOrder()", e);
                        }


                    });
        } else {
            // Also reached when confirm is true but saving has not been enabled.
            getActivity().finish();
        }
    }

    @Override
    public void setSaveEnabled(boolean newSaveEnabled) {
        // Only stores the gate; saveSortOrder checks it when OK is pressed.
        confirmEnabled = newSaveEnabled;
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Uses the helper created in attachTouchHelper, which exists only after showContacts has
        // run.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        //root view
        View view = inflater.inflate(R.layout.sort_fragment, container, false);

        //recycler view that will contain the contacts
        recyclerView = view.findViewById(R.id.grid);

        //The text view that will inform the user how to sort contacts
        TextView helpText = view.findViewById(R.id.helpText);
        helpText.setVisibility(View.VISIBLE);
        helpText.setText(getContext().getResources().getString(R.string.sort_msg));
        helpText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_animation));


        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int devWidth = metrics.widthPixels;
        //might be different for diff devices
        float cellWidth = getContext().getResources().getDimension(R.dimen._71sdp);
        //column Count for the dev
        int columnCount = (int) (devWidth / cellWidth);
        //calculation is over
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // This adapter has no cursor. It keeps the grid supplied with an adapter until
        // loadSortedContacts delivers one.
        sortAdapter = new SortableContactAdapter(getContext());
        recyclerView.setAdapter(sortAdapter);


        Toolbar mToolBar = view.findViewById(R.id.my_toolbar);
        // The toolbar is hidden, so this screen has no action bar or search menu.
        mToolBar.setVisibility(View.GONE);

        // The result arrives later on the main thread, after onCreateView has returned and both
        // buttons are wired.
        loadSortedContacts();
        Button okButton = view.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only if setSaveEnabled(true) has been called; otherwise it just closes.
                saveSortOrder(true /*true: Mean save the choice*/);
            }
        });

        Button cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the database, whatever the save gate holds.
                saveSortOrder(false /*false: Mean dont save the choice*/);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // recyclerView is set in onCreateView with the first adapter. Only the adapter current at
        // destruction has its cursor closed.
        if (recyclerView != null) {
            sortAdapter.closeCursor();
        }
        // Cancels whichever task was stored last, the load or a pending save. A save cancelled
        // here does not send the widget update.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
