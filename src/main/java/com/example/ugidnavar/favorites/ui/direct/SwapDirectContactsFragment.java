/*
 * Shows the saved favorite contacts in a grid sized to the screen width, filtered by a search box
 * in the options menu. Each load runs a LIKE query on the name column on an IO thread with RxJava
 * and shows a temporary progress fragment meanwhile. On the main thread it then swaps in a new
 * SwapContactAdapter bound to the returned cursor. The query field holds the text last submitted,
 * which loadContacts reads. The adapter and disposable fields are shared with onDestroy, which
 * releases the adapter and cancels any pending load.
 */
package com.example.ugidnavar.favorites.ui.direct;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.adapter.FragmentUtils;
import com.example.ugidnavar.favorites.adapter.SwapContactAdapter;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.quamelio.favorites.free.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class SwapDirectContactsFragment extends Fragment {

    private RecyclerView recyclerView;
    private Disposable disposable;
    private SearchView searchView = null;
    private SwapContactAdapter adapter;
    /**
     * The query is wrapped in % on both sides, so the empty start gives "%%", which matches every
     * non-null name. Submitting "an" gives "%an%", which matches "Dana".
     */
    private String query = "";

    /**
     * Each result gets a new adapter bound to that cursor, which takes the place of the one set in
     * onCreateView. The replaced adapter is released.
     */
    private void showContacts(Cursor cursor) {
        adapter.release();
        adapter = new SwapContactAdapter(getActivity(), cursor);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called once from onCreateView and again on each search text change. The field disposable
     * keeps only the handle from the latest load; an earlier load still running is dropped.
     */
    private void loadContacts() {
        if (disposable != null) {
            disposable.dispose();
        }
        // The progress fragment is removed in both onNext and onError, so it does not stay on
        // screen when the query fails.
        FragmentUtils.showTemporaryProgress(getChildFragmentManager());

        // subscribeOn runs the query on the IO scheduler, off the main thread. observeOn delivers
        // the cursor on the main thread, where the views can be touched.
        Observable.fromCallable(new Callable<Cursor>() {
            @Override
            public Cursor call() {

                // the search text is passed as a bound argument
                return DatabaseManager.getInstance(getContext()).getDatabase().contactDao()
                        .rawQuery(new SimpleSQLiteQuery("Select * from myfavcontactstable where name " +
                        " LIKE ? ORDER BY " +
                        SettingsPrefs.getSortOrder(getContext().getApplicationContext()),
                        new Object[]{"%" + query + "%"}));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Cursor>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is stored as soon as the subscription starts, before any
                        // result, so loadContacts and onDestroy can cancel a load still running.
                        disposable=d;
                    }

                    @Override
                    public void onNext(Cursor cursor) {
                        // The progress fragment is cleared first, then the new cursor is bound.
                        FragmentUtils.removeFragments(getChildFragmentManager());
                        showContacts(cursor);
                    }

                    @Override
                    public void onComplete()
                    {
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // On failure the grid keeps its previous adapter and rows; only the
                        // progress indicator is removed.
                        Log.e(getClass().getName(), "loadContacts()", e);
                        FragmentUtils.removeFragments(getChildFragmentManager());
                    }
                });

    }


    /**
     * Runs because onCreateView calls setHasOptionsMenu(true). It inflates the search menu and
     * wires its SearchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().
                getSystemService(Context.SEARCH_SERVICE);
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
        }
        // If the menu item or its action view is missing, no listener is attached and the list
        // keeps its unfiltered first load.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Submitting stores the text as the new filter, then reloads, which also
                    // cancels any load still running.
                    query = newText;
                    loadContacts();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returns true to consume the change without reloading, so typing alone leaves
                    // the list as it is.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(textListener);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        //root view
        View view = inflater.inflate(R.layout.sort_fragment, container, false);

        //recycler view that will contain the contacts
        recyclerView = view.findViewById(R.id.grid);

        //The text view that will inform the user to swap contact
        TextView helpText = view.findViewById(R.id.helpText);
        helpText.setVisibility(View.VISIBLE);
        helpText.setText(getContext().getResources().getString(R.string.swap_direct_msg));
        helpText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_animation));

        //take care of the grid layout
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
        // This adapter has no cursor. It gives the grid an adapter before the first load finishes;
        // showContacts releases and replaces it.
        adapter = new SwapContactAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        //take care of the toolbar, set this as the action bar
        Toolbar mToolBar = view.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);
        Button ok_Button = view.findViewById(R.id.okButton);
        // OK is hidden and cancel is relabelled Close, so this screen offers only a close action.
        ok_Button.setVisibility(View.GONE);
        Button cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.close);

        // The first load uses the empty query and so lists all contacts.
        loadContacts();
        return view;
    }

    @Override
    public void onDestroy() {
        // recyclerView is set in onCreateView alongside the adapter. A non-null view means there
        // is an adapter to release.
        if (recyclerView != null) {
            adapter.release();
        }
        // Cancels a load still in flight, so its callbacks do not run after the fragment is
        // destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
