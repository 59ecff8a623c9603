package com.example.ugidnavar.favorites.ui.sort;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.adapter.ContactTouchCallback;
import com.example.ugidnavar.favorites.adapter.FragmentUtils;
import com.example.ugidnavar.favorites.adapter.SortableContactAdapter;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.quamelio.favorites.free.R;

import d.a.g.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Drag-and-drop reordering of contacts. The new order is written only when save is enabled and OK
 * is pressed.
 */
public class SortFragment extends Fragment implements DragListener, SortSaveListener {

    private RecyclerView recyclerView;
    private b_2 disposable;
    private SortableContactAdapter sortAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Starts false, so OK with no change made just closes without writing.
     */
    private boolean confirmEnabled = false;

    /**
     * This same list is given to every SortableContactAdapter. saveSortOrder takes its order as
     * the new positions.
     */
    private final List<Long> orderedIds = new ArrayList<>();

    private void attachTouchHelper() {
        ContactTouchCallback touchCallback = new ContactTouchCallback(sortAdapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Loads every contact, sorted by the order stored in SettingsPrefs.
     */
    private void loadSortedContacts() {
        FragmentUtils.showLoading(w());

        d.a.b_2.e(new Callable<Cursor>() {
            @Override
            public Cursor call() {

                return DatabaseManager.getInstance(x()).getDatabase().contactDao()
                        .queryContacts(new b.q.a.a_2("Select * from myfavcontactstable ORDER BY " +
                        SettingsPrefs.getSortOrder(x().getApplicationContext())));
            }
        }).i(d.a.l.a_2.a())
                .f(d.a.f.b.a_2.a()).d(new d.a.j.h.a_2())
                .a(new d.a.d_2<Cursor>() {
                    @Override
                    public void b(b_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void h(Cursor cursor) {
                        FragmentUtils.hideLoading(w());
                        showContacts(cursor);
                    }

                    @Override
                    public void a() {
                    }

                    @Override
                    public void g(Throwable e) {
                    }
                });
    }

    private void showContacts(Cursor cursor) {
        // The fragment is passed twice, once as the DragListener and once as the SortSaveListener.
        sortAdapter = new SortableContactAdapter(x(), cursor, this, orderedIds,
                this);
        //attach touch helper to enable drag and drop
        attachTouchHelper();
        recyclerView.setAdapter(sortAdapter);
    }

    public void saveSortOrder(final boolean confirm) {
        //save the order in the db
        if (confirmEnabled && confirm) {
            //create position map
            final Map<Long, Integer> positions = new HashMap<>();
            // Positions start at 1. For example, ids [42, 7, 13] map to 42→1, 7→2 and 13→3. A
            // repeated id keeps its last position.
            int sortVal = 1;
            for (Long id : orderedIds) {
                positions.put(id, sortVal);
                sortVal++;
            }
            d.a.b_2.e(new Callable<String>() {
                @Override
                public String call() {

                    // The whole table is read, and every row is rewritten with its looked-up
                    // position.
                    List<DBContact> contacts = DatabaseManager.getInstance(x().getApplicationContext()).getDatabase().contactDao().getAllContacts();


                    for (DBContact contact : contacts) {

                        contact.setSortOrder(positions.get(contact.getId()));
                    }
                    DatabaseManager.getInstance(x().getApplicationContext()).getDatabase().contactDao().updateContacts(contacts);
                    // The returned string carries no data.
                    return "DummyString";
                }
            }).i(d.a.l.a_2.a())
                    .f(d.a.f.b.a_2.a())
                    .d(new d.a.j.h.a_2())
                    .a(new d.a.d_2<String>() {
                        @Override
                        public void a() {
                        }

                        @Override
                        public void b(b_2 d) {
                            disposable = d;
                        }

                        @Override
                        public void h(String s) {
                            AppActions.sendWidgetUpdate(x().getApplicationContext());
                            q().finish();
                        }

                        @Override
                        public void g(Throwable e) {

                        }


                    });
        } else {
            q().finish();
        }
    }

    @Override
    public void setSaveEnabled(boolean newSaveEnabled) {
        confirmEnabled = newSaveEnabled;
    }

    /**
     * Precondition: showContacts has run, otherwise touchHelper is still null.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.H(viewHolder);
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
        helpText.setText(x().getResources().getString(R.string.sort_msg));
        helpText.startAnimation(AnimationUtils.loadAnimation(x(), R.anim.text_animation));


        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) x().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int devWidth = metrics.widthPixels;
        //might be different for diff devices
        float cellWidth = x().getResources().getDimension(R.dimen._71sdp);
        //column Count for the dev
        int columnCount = (int) (devWidth / cellWidth);
        //calculation is over
        GridLayoutManager layoutManager = new GridLayoutManager(x(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Placeholder adapter until loadSortedContacts delivers a cursor.
        sortAdapter = new SortableContactAdapter(x());
        recyclerView.setAdapter(sortAdapter);


        Toolbar mToolBar = view.findViewById(R.id.my_toolbar);
        // The toolbar is hidden here; the host activity's close button and this fragment's
        // OK/cancel buttons end the screen.
        mToolBar.setVisibility(View.GONE);

        loadSortedContacts();
        Button okButton = view.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSortOrder(true /*true: Mean save the choice*/);
            }
        });

        Button cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSortOrder(false /*false: Mean dont save the choice*/);
            }
        });
        return view;
    }

    @Override
    public void u0() {
        // sortAdapter is set right after recyclerView in onCreateView, so it is non-null here.
        if (recyclerView != null) {
            sortAdapter.release();
        }
        if (disposable != null && !disposable.f()) {
            disposable.c();
        }
        super.u0();
    }
}
