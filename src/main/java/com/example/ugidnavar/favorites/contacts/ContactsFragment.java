/*
 * Shows the device's contacts in a searchable, checkable list and copies the chosen ones into the
 * app's contact database. onCreateView builds the list and buttons, then checkPermissionsAndLoad
 * either asks for contacts permissions or goes on to setupToolbarAndSelectAll, which wires the
 * select-all box and calls loadContacts. loadContacts can import starred contacts in the
 * background, and it starts a CursorLoader whose cursor feeds a ContactsAdapter wrapped in an
 * AdsAdapterWrapper. The row holders, the select-all box and the save step all share the selection
 * state in selectedContacts, deselectedIds and selectAllActive. Pressing OK runs
 * saveSelectedContacts on an io thread, inserts the contacts through the contact DAO, updates the
 * widget and finishes the activity.
 */
package com.example.ugidnavar.favorites.contacts;

import android.app.SearchManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.actions.ContactSyncTasks;
import com.example.ugidnavar.favorites.actions.QuickActionDialog;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.adapter.FragmentUtils;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.example.ugidnavar.favorites.model.TimedLabel;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class ContactsFragment extends Fragment {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_TYPE = 100;
    /* Column positions inside ContactHelper.projection */
    private static final int SELECTION_ID_INDEX = 0;
    private static final int SELECTION_NAME_INDEX = 1;
    /**
     * Argument key read in onCreateView; when its value is true, loadContacts also imports the
     * starred contacts.
     */
    private static final String FETCH_STARRED_CONTACTS = "FETCH_STARRED_CONTACTS";

    private CheckBox selectAllCheckBox;
    /**
     * Starts empty, so the first query binds "%%" and the LIKE filter matches every row whose name
     * is not null.
     */
    private String searchQuery = "";
    private SearchView searchView = null;
    private RecyclerView contactsRecyclerView;
    private ContactsAdapter adapter;
    /**
     * Holds ids the user unchecked while select-all was on; it is read only when select-all mode
     * is active.
     */
    private final Set<Long> deselectedIds = new HashSet<>();
    /**
     * Holds contacts checked one by one, keyed by contact id, with the DBContact already loaded
     * when the box was ticked.
     */
    private final Map<Long, DBContact> selectedContacts = new HashMap<>();
    /**
     * Stays true after the select-all box is cleared by unchecking a single row, so the rows not
     * in deselectedIds still count as selected.
     */
    private boolean selectAllActive = false;
    private View rootView;
    private boolean fetchStarredContacts;
    /**
     * Subscription of the save task; it is disposed in onDestroy.
     */
    private Disposable disposable;
    private Disposable starredDisposable;
    private AdsAdapterWrapper adsAdapter;
    /**
     * Builds a new callbacks object on every call; both initLoader and restartLoader use loader id
     * 0 with it.
     */
    private LoaderManager.LoaderCallbacks<Cursor> createLoaderCallbacks() {
        return new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String[] projection = ContactHelper.projection;
                // The name column is matched with a placeholder, and searchQuery is wrapped in %
                // for a substring match; for example, "ann" becomes "%ann%" and matches "Joanna".
                String selection =
                        "((" + projection[SELECTION_NAME_INDEX]
                                + "  LIKE ?))";
                String[] selectionArgs = {"%" + searchQuery + "%"};
                String sortOrder =
                        projection[SELECTION_NAME_INDEX];
                Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
                return new CursorLoader(getActivity(), CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Each finished load replaces the adapter. The old ads wrapper is destroyed before
                // a new one is made, so only one wrapper is alive at a time.
                adapter = new ContactsAdapter(data);
                if (adsAdapter != null) {
                    adsAdapter.destroy();
                }
                adsAdapter = new AdsAdapterWrapper(getContext());
                adsAdapter.setAdapter(adapter);
                // The RecyclerView shows the wrapper's adapter, not ContactsAdapter directly.
                contactsRecyclerView.setAdapter(adsAdapter.getAdapter());
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        };
    }

    /**
     * restartLoader drops the existing loader for id 0 and queries again with the current
     * searchQuery. initLoader reuses a loader that already exists for that id.
     */
    private void initLoader(boolean restartLoader) {
        if (restartLoader) {
            LoaderManager.getInstance(getActivity()).restartLoader(0, null, createLoaderCallbacks());
        } else {
            LoaderManager.getInstance(getActivity()).initLoader(0, null, createLoaderCallbacks());
        }
    }


    /**
     * A row counts as selected if it was checked by hand, if the select-all box is checked, or if
     * select-all mode is on and the row was not unchecked.
     */
    private boolean isSelected(long id) {
        return selectedContacts.containsKey(id) || selectAllCheckBox.isChecked() || (!deselectedIds.contains(id) && selectAllActive);
    }

    /**
     * Runtime permission requests exist only from API 23; below that the permissions are granted
     * at install time, so loading starts at once.
     */
    private void checkPermissionsAndLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppActions.hasPermissions(getContext(), AppActions.getRequiredPermissions())) {
            requestPermissions(AppActions.getRequiredPermissions(), PERMISSIONS_REQUEST_TYPE);
        } else {
            setupToolbarAndSelectAll();
        }
    }

    /**
     * The one-element arrays let the anonymous Callable write results that the main-thread
     * observer reads later. The progress shown here is removed in onNext.
     */
    private void saveSelectedContacts() {
        Collection<DBContact>[] contactsArray = new Collection[1];
        FragmentUtils.showTemporaryProgress(getChildFragmentManager());
        final boolean[] showWidget = {false};
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // The full contact query is used when select-all is checked, and also when
                // select-all mode is still active after some rows were unchecked.
                if (selectAllCheckBox.isChecked() || selectAllActive) {
                    String[] projection = ContactHelper.projection;
                    // The pattern '%%%' matches any non-null name. searchQuery is not used here,
                    // so select-all covers every contact, not only the ones shown in a filtered
                    // list.
                    String selection =
                            "((" + projection[SELECTION_NAME_INDEX]
                                    + "  LIKE '%" + "%" + "%'))";
                    String sortOrder =
                            projection[SELECTION_NAME_INDEX];
                    Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
                    Cursor cursor = getContext().getApplicationContext().getContentResolver().query(CONTENT_URI, projection, selection, null, sortOrder);
                    // Past 30 rows the cursor is handed on to ContactSyncTasks, which closes it.
                    boolean handedOver = false;
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        // The box is still checked only if no row was unchecked, because
                        // unchecking a row clears it. In that case every row is taken; otherwise
                        // the filtered branch below applies.
                        boolean isAll = selectAllCheckBox.isChecked();
                        cursor.moveToFirst();
                        if (isAll) {
                            contactsArray[0] = new ArrayList<>();
                            int size = cursor.getCount();
                            int counter = 0;
                            do {
                                long contactID = cursor.getInt(cursor.getColumnIndex(ContactHelper.projection[SELECTION_ID_INDEX]));
                                DBContact contact = ContactHelper.getContact(getContext().getApplicationContext(), contactID);
                                contactsArray[0].add(contact);
                                counter++;
                                // Only the first 31 rows are turned into DBContact here. With 100
                                // contacts, 31 are collected and inserted below. The cursor, still
                                // on the 31st row, is then handed to ContactSyncTasks.importContacts and
                                // the loop stops.
                                if (counter > 30 && size > 30) {
                                    new ContactSyncTasks().importContacts(getContext().getApplicationContext(), cursor);
                                    handedOver = true;
                                    break;
                                }
                            } while (cursor.moveToNext());

                        } else {
                            contactsArray[0] = new ArrayList<>();
                            int size = cursor.getCount();
                            int counter = 0;
                            do {
                                counter++;
                                long contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                // A row is kept if it was checked by hand or was never unchecked
                                // under select-all.
                                if (selectedContacts.containsKey(contactId) || !deselectedIds.contains(contactId)) {
                                    DBContact contact = ContactHelper.getContact(getContext().getApplicationContext(), contactId);
                                    contactsArray[0].add(contact);
                                }
                                // The same 30-row limit as the full branch applies. Past it, the
                                // cursor and both selection sets go to importFilteredContacts.
                                if (counter > 30 && size > 30) {
                                    new ContactSyncTasks().importFilteredContacts(getContext().getApplicationContext(), cursor, selectedContacts, deselectedIds);
                                    handedOver = true;
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    if (cursor != null && !handedOver) {
                        cursor.close();
                    }
                } else {
                    // Without select-all, more than 30 picked contacts go to importContactMap.
                    // contactsArray then stays null, so nothing is inserted here and no widget
                    // update is sent.
                    if (selectedContacts.size() > 30) {
                        new ContactSyncTasks().importContactMap(getContext().getApplicationContext(), selectedContacts);
                    } else
                        contactsArray[0] = selectedContacts.values();
                }
                // The insert and the widget flag happen only when this pass collected at least one
                // contact.
                if (contactsArray[0] != null && !contactsArray[0].isEmpty()) {
                    showWidget[0] = true;
                    DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase()
                            .contactDao().insertAll(contactsArray[0]);
                }
                // The returned string is not read; onNext only marks that the background work has
                // ended.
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
                        disposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        // Removes the progress fragment shown before the task started.
                        FragmentUtils.removeFragments(getChildFragmentManager());
                        if (showWidget[0]) {
                            AppActions.sendWidgetUpdate(getContext());
                        }
                        // notifyDone is called only when getActivity() implements ActionCallback.
                        if (getActivity() instanceof ActionCallback) {
                            ActionCallback listener = (ActionCallback) getActivity();
                            listener.notifyDone();
                        }
                        // The activity closes once saving ends, whether or not notifyDone was
                        // called.
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(getClass().getName(), "saveSelectedContacts()", e);
                    }
                });


    }

    /**
     * Needs rootView to be inflated, because selectAllCheckBox is assigned here and isSelected
     * reads it. Rows are only bound after a load, and a load starts only from this method.
     */
    private void setupToolbarAndSelectAll() {
        selectAllCheckBox = rootView.findViewById(R.id.checkBoxSelectAll);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (searchView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
                // Checking the box only turns on select-all mode. Unchecking it clears all
                // selection state, and the rebind below then shows every row unchecked.
                if (selectAllCheckBox.isChecked()) {
                    selectAllActive = true;
                } else {
                    selectedContacts.clear();
                    deselectedIds.clear();
                    selectAllActive = false;
                }
                adapter.notifyDataSetChanged();
            }
        });
        ((AppCompatActivity) getActivity()).setSupportActionBar(rootView.findViewById(R.id.my_toolbar));
        // Called with false, so a loader that already exists is reused and not queried again.
        loadContacts(false);
    }

    private void loadContacts(boolean isReload) {

        // The starred import runs beside the cursor load. Its count and success flag are passed to
        // onNext through arrays.
        if (fetchStarredContacts) {
            final boolean[] ok = {false};
            int[] count = new int[1];
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() {

                    List<DBContact> favorites = ContactHelper.getStarredContacts(getContext());
                    if (!favorites.isEmpty()) {
                        count[0] = favorites.size();
                        ok[0] = true;
                        // Starred contacts are inserted straight into the database and are not
                        // added to the on-screen selection.
                        DatabaseManager.getInstance(getContext().getApplicationContext()).getDatabase().contactDao().insertAll(favorites);
                    }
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
                            starredDisposable = d;
                        }

                        @Override
                        public void onNext(String s) {
                            // The toast appears only when at least one starred contact was found,
                            // and it shows their count after a space.
                            if (ok[0]) {
                                AppActions.showIconToast(getContext(), R.drawable.ic_star_border_white_24dp, " " + count[0]);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

        }
        // isReload is true only after a search is submitted, which forces a new query with the new
        // searchQuery.
        initLoader(isReload);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                   String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_TYPE: {
                // Any single denial blocks loading, and so does an empty grantResults array from a
                // cancelled request.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                // On a denial, only the rationale toast is shown; the list keeps its empty adapter
                // and no load starts.
                if (granted) setupToolbarAndSelectAll();
                else
                    AppActions.showToast(getContext(), getString(R.string.permission_contacts_rationale));
            }
        }
    }


    /**
     * Cursor-backed adapter. The no-argument constructor leaves cursor null so that getItemCount
     * returns 0 until the loader delivers data.
     */
    class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Cursor cursor;
        private int nameIndex;
        private int idIndex;

        ContactsAdapter() {

        }

        /**
         * The column indexes are looked up once from the projection names and reused for every
         * bind.
         */
        ContactsAdapter(Cursor cursor) {
            ContactsFragment.ContactsAdapter.this.cursor = cursor;
            String[] projection = ContactHelper.projection;
            nameIndex = cursor.getColumnIndex(projection[SELECTION_NAME_INDEX]);
            idIndex = cursor.getColumnIndex(projection[SELECTION_ID_INDEX]);
        }

        @Override
        public ContactsAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View dataView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.contacts_list_item, parent, false);
            return new ContactsAdapter.ContactViewHolder(dataView);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or closed cursor, so an empty adapter never touches the cursor.
            if (cursor != null && !cursor.isClosed())
                return cursor.getCount();
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
            // The cursor is shared by all rows, so it is moved to the row's position before
            // reading. The contact id goes into the label's timestamp field, and bind reads it
            // back as contactId.
            cursor.moveToPosition(i);
            String userName = cursor.getString(nameIndex);
            TimedLabel contactLabel = new TimedLabel();
            contactLabel.timestamp = cursor.getLong(idIndex);
            contactLabel.label = userName;

            ((ContactsAdapter.ContactViewHolder) viewHolder).bind(contactLabel);
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {

            private final ImageView contactImage;
            private final TextView contactName;
            private final CheckBox contactCheckBox;
            /**
             * Null until the first bind; toggleSelection ignores clicks while it is null.
             */
            private TimedLabel timedLabel;
            private long contactId;

            ContactViewHolder(final View itemView) {

                super(itemView);
                contactImage = itemView.findViewById(R.id.contactImage);
                contactName = itemView.findViewById(R.id.contactName);
                contactCheckBox = itemView.findViewById(R.id.contactCheckBox);

                // A click on the box has already flipped its state when this runs; a click on the
                // row flips the box by hand first, and then both take the same path.
                contactCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSelection(itemView);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactCheckBox.setChecked(!contactCheckBox.isChecked());
                        toggleSelection(itemView);
                    }
                });
            }

            /**
             * Acts on the box's new state. Checking loads the contact, records it and removes it
             * from deselectedIds. If the contact has more than one phone, email or WhatsApp
             * number, a QuickActionDialog opens with the three lists in that order.
             */
            private void toggleSelection(View itemView) {
                if (timedLabel != null) {
                    if (contactCheckBox.isChecked()) {
                        DBContact contact = ContactHelper.getContact(ContactsFragment.this.getContext(), contactId);
                        selectedContacts.put(contactId, contact);
                        deselectedIds.remove(contactId);

                        List<String> numbers = ContactHelper.getContactPhones(ContactsFragment.this.getContext(), contactId);
                        List<String> emails = ContactHelper.getContactEmails(ContactsFragment.this.getContext(), contactId);
                        List<String> whatsAppNumbers = ContactHelper.getWhatsAppNumbers(ContactsFragment.this.getContext(), contactId);

                        if (numbers.size() > 1 || emails.size() > 1 || whatsAppNumbers.size() > 1) {
                            LinkedHashMap<String, List<String>> telInfoList = new LinkedHashMap<>();
                            telInfoList.put("PHONE_NUMBER", numbers);
                            telInfoList.put("EMAIL", emails);
                            telInfoList.put("WHATSAPP", whatsAppNumbers);
                            new QuickActionDialog(contact, telInfoList, ContactsFragment.this.getActivity(), false, false).start();
                        }

                        // Selected rows get darker_gray at alpha 40 of 255; bind uses the same
                        // tint, so recycled rows look the same.
                        itemView.setBackgroundColor(ColorUtils.setAlphaComponent(ResourcesCompat.getColor(ContactsFragment.this.getResources(), R.color.darker_gray, null), 40));
                    } else {
                        selectedContacts.remove(contactId);
                        deselectedIds.add(contactId);
                        // Clearing the select-all box while leaving selectAllActive true keeps the
                        // other rows selected, and it sends saving into the filtered branch that
                        // reads deselectedIds.
                        selectAllCheckBox.setChecked(false);
                        itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }

            void bind(TimedLabel r) {
                timedLabel = r;
                contactId = r.timestamp;
                contactName.setText(r.label);
                // The image is requested at the _78sdp size for both width and height.
                ContactHelper.loadContactImage(itemView.getContext(), r.timestamp,
                        contactImage, false, ContactsFragment.this.getContext().getResources().getDimensionPixelOffset(R.dimen._78sdp), ContactsFragment.this.getContext().getResources().getDimensionPixelOffset(R.dimen._78sdp));
                // Holders are recycled, so the check state and background are set again on every
                // bind from isSelected instead of being kept in the view.
                if (isSelected(r.timestamp)) {
                    contactCheckBox.setChecked(true);
                    itemView.setBackgroundColor(ColorUtils.setAlphaComponent(ResourcesCompat.getColor(ContactsFragment.this.getResources(), R.color.darker_gray, null), 40));

                } else {
                    contactCheckBox.setChecked(false);
                    itemView.setBackgroundColor(Color.TRANSPARENT);

                }
            }
        }
    }

    /**
     * Inflates the search menu and links the SearchView to the activity's searchable
     * configuration.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchItem;
        inflater.inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.
                    getSearchableInfo(getActivity().getComponentName()));
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The list is filtered again only when a query is submitted; onQueryTextChange
                    // ignores typing.
                    searchQuery = query;
                    loadContacts(true);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // If the argument is missing, the value is false.
            fetchStarredContacts = getArguments().containsKey(FETCH_STARRED_CONTACTS) ? getArguments().getBoolean(FETCH_STARRED_CONTACTS) : false;
        }
        // Without this call onCreateOptionsMenu would not run and no search view would appear.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.contacts_list, container, false);
        contactsRecyclerView = rootView.findViewById(R.id.rv_contact_list);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        contactsRecyclerView.setHasFixedSize(true);
        // An empty placeholder adapter is attached until onLoadFinished replaces it.
        adapter = new ContactsAdapter();
        contactsRecyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.screen_background_black));
        contactsRecyclerView.addItemDecoration(dividerItemDecoration);

        ((Button) rootView.findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        ((Button) rootView.findViewById(R.id.button_OK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelectedContacts();
            }
        });

        // Runs last, after rootView and the RecyclerView exist, because setupToolbarAndSelectAll
        // and the loader callbacks use them.
        checkPermissionsAndLoad();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // disposable holds the save task and starredDisposable the starred import. adsAdapter is
        // null until the first load finishes.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        // Disposing stops a pending starred import from delivering its toast after the fragment is
        // gone.
        if (starredDisposable != null && !starredDisposable.isDisposed())
            starredDisposable.dispose();
        if (adsAdapter != null) {
            adsAdapter.destroy();
        }
        super.onDestroy();
    }

}
