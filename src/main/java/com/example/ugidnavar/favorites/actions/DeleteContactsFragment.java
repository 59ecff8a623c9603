/*
 * Lists the rows of myfavcontactstable whose name matches a search and, on OK, removes the chosen
 * rows from that table, asks the widgets to refresh and finishes the activity. The choice lives in
 * three fragment fields, selectAll, selectedContacts and deselectedIds, which both the row views
 * and saveSelection read, so a new search never loses it. Database work runs on the RxJava io
 * scheduler and results come back on the main thread, where the progress fragment is removed.
 * loadContacts runs once from setupViews and again on each submitted search, and saveSelection
 * runs from the OK button.
 */
package com.example.ugidnavar.favorites.actions;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.adapter.FragmentUtils;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.quamelio.adslibrary.ads.adapter.AdsAdapterWrapper;
import com.quamelio.favorites.free.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Lets the user pick contacts from myfavcontactstable, with name search, a select-all box and
 * per-row ticks, and stores the choice on OK.
 */
public class DeleteContactsFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Starting empty makes the first pattern "%%", which matches every row with a non-null name.
     */
    private String searchQuery = "";
    /**
     * Always holds a ContactsAdapter, because setAdapterFromCursor casts it back to read and close
     * its cursor.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private View rootView;

    /**
     * Null until the first query returns, then replaced by a new wrapper for each query.
     */
    private AdsAdapterWrapper adManager;

    /**
     * Set in onCreateOptionsMenu and stays null if the menu has no search item; it is only used to
     * hide the keyboard.
     */
    private SearchView searchView = null;
    /**
     * Holds the Disposable of whichever request subscribed last, a load or a save.
     */
    private Disposable subscription;

    /**
     * selectedContacts holds rows ticked by hand and deselectedIds holds rows unticked by hand. A
     * row is only ever in one of them.
     */
    private final Set<Long> deselectedIds = new HashSet<>();
    /**
     * The values are DBContact objects holding only an id, which is enough for the hand-selection
     * delete in saveSelection.
     */
    private final Map<Long, DBContact> selectedContacts = new HashMap<>();

    /**
     * selectAll stays true after a single row is unticked, even though the box is cleared. This
     * lets deselectedIds record exceptions to an otherwise full selection.
     */
    private boolean selectAll = false;
    private CheckBox selectAllBox;

    /**
     * Handles three cases. If the box is still ticked, every row is selected. If select-all is on
     * with later unticks, the table is walked and rows that were not unticked are kept. Otherwise
     * only hand-ticked rows are saved. When done, progress is removed and the activity finishes.
     */
    private void saveSelection() {
        // Shown before the work starts; only the success path below removes it.
        FragmentUtils.showTemporaryProgress(getChildFragmentManager());
        // One-element arrays let the anonymous Callable set values that the result callback reads
        // later.
        final Collection<DBContact> contacts[] = new Collection[]{null};

        // Stays false when nothing was cleared or deleted, so no widget update is sent.
        final boolean changed[] = {false};

        // The callable runs once on an io thread, so the main thread never waits on the database.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {

                //First save the updated contacts preference to the database... Then update the widget.
                if (selectAllBox.isChecked()) {
                    changed[0] = true;
                    // clearAll replaces a per-row list here, so contacts[0] stays null and the
                    // deleteAll block further down is skipped.
                    DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().clearAll();
                } else if (selectAll) {
                    //Reset and do with selected ids

                    Cursor queryCursor = DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().rawQuery(new SimpleSQLiteQuery("Select contact_id from myfavcontactstable"));
                    // The query has no name filter, so in select-all mode rows hidden by the
                    // current search are included too unless unticked. A null or empty result
                    // leaves contacts[0] null, so nothing is deleted and the activity still
                    // finishes.
                    if (queryCursor != null && !queryCursor.isClosed() && queryCursor.getCount() > 0) {

                        // The cursor must be on the first row because the loop reads before it
                        // moves.
                        queryCursor.moveToFirst();
                        contacts[0] = new ArrayList<>();
                        // i counts rows read so far, starting at 1 for the first row.
                        int i = 0, lengthofcursor = queryCursor.getCount();
                        boolean handedOver = false;


                        do {
                            i++;
                            //first convert it to contact
                            long contactId = queryCursor.getInt(queryCursor.getColumnIndex("contact_id"));

                            // A row is never in both sets, so this test comes down to the row not
                            // having been unticked.
                            if (selectedContacts.containsKey(contactId) || !deselectedIds.contains(contactId)) {
                                DBContact contact = new DBContact();
                                contact.setContactId(contactId);
                                contacts[0].add(contact);
                            }
                            //When buffer size reach
                            if (i > 30 && lengthofcursor > 30) {

                                //SAVING CONTACTS PREF to ids in database
                                ContactSyncTasks task = new ContactSyncTasks();
                                // When the 31st row is read (i becomes 31), the rest of the walk
                                // goes to ContactSyncTasks.saveContactIds with the open cursor,
                                // still on that row, and both sets. Example: a table of 50 rows
                                // has 31 read here and the rest left to the task, while a table of
                                // 30 rows never meets this test and is handled here in full.
                                task.saveContactIds(getContext().getApplicationContext(), queryCursor, selectedContacts, deselectedIds);

                                // Marks the cursor as owned by the task, so it is not closed
                                // below.
                                handedOver = true;
                                break;
                            }


                        } while (queryCursor.moveToNext());

                        if (!handedOver) {
                            // The cursor is closed here only when this method kept it.
                            queryCursor.close();
                            DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().deleteAll(contacts[0]); //SAVING CONTACTS PREF to ids in database
                        }

                    }
                } else {
                    // This is a live view of the map values, not a copy.
                    contacts[0] = selectedContacts.values();
                }

                // changed decides whether the widget update is sent. An empty hand selection
                // leaves it false.
                if (contacts[0] != null && !contacts[0].isEmpty()) {
                    // Reached with the hand selection or with the rows collected by the walk,
                    // never after clearAll.
                    changed[0] = true;
                    DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().deleteAll(contacts[0]);
                }


                // The result value is ignored; only completion matters.
                return "DummyString";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(String string) {
                // Runs on the main thread after the callable returns.
                FragmentUtils.removeFragments(getChildFragmentManager());
                //update widget
                if (changed[0]) {
                    // The update goes out only when rows were cleared or deleted.
                    AppActions.sendWidgetUpdate(getContext());
                }
                // The activity finishes even when nothing was chosen.
                getActivity().finish();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Stored so that onDestroy can dispose it.
                subscription = d;
            }

            @Override
            public void onError(Throwable e) {
                // Only logged: the progress stays and the activity is not finished.
                Log.e(getClass().getName(), "saveSelection()", e);
            }
        });
    }


    /**
     * && binds tighter than ||, so "not unticked and selectAll" is one term. A hand tick or the
     * ticked box is enough on its own.
     */
    private boolean isContactSelected(long contactId) {
        // Example: with selectAll true, the box cleared and deselectedIds holding 5, id 5 gives
        // false and id 7 gives true. With selectAll false, only ids in selectedContacts give true.
        return selectedContacts.containsKey(contactId) || selectAllBox.isChecked() || !deselectedIds.contains(contactId) && selectAll;
    }

    /**
     * @param contacts New Contact List
     */
    private void setAdapterFromCursor(Cursor contacts) {
        // The RecyclerView shows the adapter wrapped by the ad manager, not the contact adapter
        // itself. The previous adapter's cursor and ad manager are released.
        Cursor previous = ((ContactsAdapter) adapter).cursor;
        // On the first call the adapter is the empty one from onCreateView, whose cursor is null.
        if (previous != null) {
            previous.close();
        }
        // Null before the first query returns.
        if (adManager != null) {
            adManager.destroy();
        }
        adapter = new ContactsAdapter(contacts);
        // Each new wrapper checks the network and, when it is available, loads a new banner.
        adManager = new AdsAdapterWrapper(getActivity());
        adManager.setAdapter(adapter);
        // From here on the RecyclerView holds the wrapper, not the ContactsAdapter that
        // onCreateView set.
        recyclerView.setAdapter(adManager.getAdapter());
    }

    private void setupViews() {
        selectAllBox = rootView.findViewById(R.id.checkBoxSelectAll);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the keyboard that the search field may have opened.
                if (searchView != null) {
                    // The keyboard is hidden through the application context's input service,
                    // using the search field's window token.
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            searchView.getWindowToken(), 0);
                }

                // Unticking the box drops every hand tick and untick, which leaves an empty
                // selection.
                if (selectAllBox.isChecked()) {
                    // Earlier hand ticks and unticks are kept. They have no effect while the box
                    // stays ticked, because isContactSelected and saveSelection check the box
                    // first.
                    selectAll = true;
                } else {
                    selectedContacts.clear();
                    deselectedIds.clear();
                    selectAll = false;
                }
                // Once the wrapper is in place, its observer passes this full change on to the
                // adapter the RecyclerView holds.
                adapter.notifyDataSetChanged();
            }
        });
        // The cast needs the host to be an AppCompatActivity; the toolbar becomes the action bar
        // that shows the search menu.
        Toolbar myToolbar = rootView.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);
        //Populate the view
        loadContacts();
    }

    private void loadContacts() {
        // A query still running for older text is dropped, so it cannot replace newer results.
        if (subscription != null) {
            // This also drops a running save, since both kinds of request store their Disposable
            // in this field.
            subscription.dispose();
        }
        FragmentUtils.showTemporaryProgress(getChildFragmentManager());
        Observable.fromCallable(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                // The query text is bound as a parameter, so quotes in it are not read as SQL. A %
                // or _ typed by the user still acts as a wildcard.
                String sql = "Select contact_id,name from myfavcontactstable where name  LIKE ?";
                // Example: the text "an" gives the pattern "%an%", which matches names containing
                // "an" anywhere; SQLite's LIKE ignores ASCII letter case.
                return DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().rawQuery(new SimpleSQLiteQuery(sql, new Object[]{"%" + searchQuery + "%"}));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Cursor>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Cursor cursor) {
                // Runs on the main thread, so the adapter is replaced on the thread that owns the
                // views.
                FragmentUtils.removeFragments(getChildFragmentManager());
                // Each query builds a new adapter. The selection lives in the fragment's fields,
                // so it survives a new search.
                setAdapterFromCursor(cursor);

            }

            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onError(Throwable e) {
                Log.e(getClass().getName(), "loadContacts()", e);
                // On failure the progress is removed and the list keeps its previous adapter.
                FragmentUtils.removeFragments(getChildFragmentManager());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchViewItem != null) {
            // getActionView may return null, and then searchView keeps its previous value.
            searchView = (SearchView) searchViewItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            SearchView.OnQueryTextListener querytextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newQuery) {
                    // Each call starts a new query with the latest text.
                    searchQuery = newQuery;
                    loadContacts();

                    // Returning true marks the submit as handled, so SearchView does not start its
                    // own search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Typing alone does not reload; only a submit does.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(querytextListener);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call the fragment's onCreateOptionsMenu is never called, and no search
        // field appears.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.contacts_list, container, false);

        recyclerView = rootView.findViewById(R.id.rv_contact_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView's size does not depend on its content, so a change of adapter content
        // does not remeasure it.
        recyclerView.setHasFixedSize(true);
        // This empty adapter shows nothing until the first query returns.
        adapter = new ContactsAdapter();
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The divider uses the screen_background_black drawable instead of the default divider.
        dividerItemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.screen_background_black));
        recyclerView.addItemDecoration(dividerItemDecoration);


        Button cancelBtn = rootView.findViewById(R.id.button_Cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without touching the table.
                getActivity().finish();
            }
        });

        Button btnOK = rootView.findViewById(R.id.button_OK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });

        // Must run after rootView is inflated, since it looks up views in it and starts the first
        // load.
        setupViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Only the last stored subscription is disposed here, because each query or save
        // overwrites the field.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose(); //Close subscription
        }
        if (adManager != null) {
            // Releases the banner of the last wrapper; earlier wrappers were destroyed when they
            // were replaced.
            adManager.destroy();
        }
        super.onDestroy();
    }

    class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Read once per cursor; they stay 0 with the empty constructor, where no row is ever
         * bound.
         */
        private int idColumn, nameColumn;
        /**
         * Read by setAdapterFromCursor so that the old cursor is closed when a new query arrives.
         */
        private Cursor cursor;

        ContactsAdapter() {
        }

        ContactsAdapter(Cursor cursor) {
            this.cursor = cursor;
            // Both columns must be in the cursor; the load query selects contact_id and name.
            idColumn = cursor.getColumnIndex("contact_id");
            nameColumn = cursor.getColumnIndex("name");
        }

        @Override
        public int getItemCount() {
            // A closed or missing cursor shows an empty list instead of throwing.
            return (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_list_item, parent, false);
            return new ContactViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder contactViewHolder, int position) {
            // All rows share one cursor, so it is moved to this position before each read.
            cursor.moveToPosition(position);

            String contactName = cursor.getString(nameColumn);
            long contactId = cursor.getLong(idColumn);

            // A new DBContact is built for every bind, holding only the id and name.
            DBContact contact = new DBContact();
            contact.setContactId(contactId);
            contact.setName(contactName);

            ContactViewHolder viewHolder = ((ContactViewHolder) contactViewHolder);
            viewHolder.bind(contact);
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            private final TextView contactName;
            private final CheckBox contactCheckBox;
            private final ImageView contactImage;
            /**
             * A copy of the bound contact's id, used as the key in both selection sets.
             */
            private long contactId;

            private DBContact contact;

            ContactViewHolder(final View itemView) {
                super(itemView);

                contactImage = itemView.findViewById(R.id.contactImage);
                contactName = itemView.findViewById(R.id.contactName);
                contactCheckBox = itemView.findViewById(R.id.contactCheckBox);
                // A CheckBox toggles itself before its click listener runs, so toggleSelection
                // already sees the new state.
                contactCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(itemView);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row tap flips the box first, because toggleSelection reads its new
                        // state.
                        contactCheckBox.setChecked(!contactCheckBox.isChecked());
                        toggleSelection(itemView);
                    }
                });
            }

            /**
             * A tick adds the row to selectedContacts and removes it from deselectedIds. An untick
             * does the reverse and clears the select-all box, while selectAll stays set so other
             * rows stay selected. Nothing happens before bind has set a contact.
             */
            private void toggleSelection(View itemView) {
                // A holder that was never bound has no contact, so clicks on it are ignored.
                if (contact != null) {
                    if (contactCheckBox.isChecked()) {
                        // Only the id is set, which is all that the delete in saveSelection uses.
                        final DBContact dbContact = new DBContact();
                        selectedContacts.put(contactId, dbContact);
                        deselectedIds.remove(contactId);
                        dbContact.setContactId(contactId);
                        // An alpha of 40 out of 255 gives a light gray tint to selected rows.
                        itemView.setBackgroundColor(
                                ColorUtils.setAlphaComponent(ResourcesCompat.getColor(getResources(), R.color.darker_gray, null), 40));
                    } else {
                        selectedContacts.remove(contactId);
                        deselectedIds.add(contactId);
                        // setChecked does not fire the box's click listener, so selectAll and both
                        // sets stay as they are.
                        selectAllBox.setChecked(false);
                        itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }

            /**
             * Holders are reused, so the checked state and background are set again on every bind.
             */
            void bind(DBContact contact) {
                this.contact = contact;
                this.contactId = contact.getContactId();
                contactName.setText(contact.getName());

                // The image is requested at 43sdp in both width and height, in pixels.
                ContactHelper.loadContactImage(itemView.getContext(), contact.getContactId(), contactImage, false, getContext().getResources().getDimensionPixelOffset(R.dimen._43sdp), getContext().getResources().getDimensionPixelOffset(R.dimen._43sdp));

                // The same test that saveSelection applies decides the tick, so the row shows what
                // would be deleted.
                if (isContactSelected(contact.getContactId())) {
                    contactCheckBox.setChecked(true);
                    itemView.setBackgroundColor(
                            ColorUtils.setAlphaComponent(ResourcesCompat.getColor(getResources(), R.color.darker_gray, null), 40));
                } else {
                    contactCheckBox.setChecked(false);
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }


        }
    }
}
