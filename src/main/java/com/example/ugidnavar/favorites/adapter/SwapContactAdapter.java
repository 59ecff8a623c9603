/*
 * Shows cursor contacts in a grid where each tile counts the contact's phone numbers, email
 * addresses and WhatsApp numbers; a tap opens a QuickActionDialog over those values. The
 * constructor reads every contact id from the cursor, then looks up the details on an io thread
 * with ContactHelper.getContacts and stores them in contactMap by id. Back on the main thread the
 * whole grid is refreshed, so the counts fill in. Until that lookup ends, tiles show zero counts
 * and taps do nothing. release closes the cursor and cancels the lookup if it is still running.
 */
package com.example.ugidnavar.favorites.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.actions.QuickActionDialog;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.model.StringBucket;
import com.example.ugidnavar.favorites.ui.direct.SwapDirectContactActivity;
import com.quamelio.favorites.free.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class SwapContactAdapter extends RecyclerView.Adapter<SwapContactAdapter.SwapViewHolder> {

    /**
     * Concurrent because the io thread fills it while the main thread reads it in bind and in
     * click handlers. A missing key means the details have not arrived yet, or the lookup returned
     * nothing for that id.
     */
    private final Map<Long, StringBucket> contactMap = new ConcurrentHashMap<>();
    private final Activity activity;
    private Cursor cursor;
    private int contactIdIndex;
    private int nameIndex;
    private int phoneIndex;
    private int emailIndex;
    private int whatsappIndex;
    private int priorityIndex;
    /**
     * Set in onSubscribe so release can cancel the lookup; stays null with the Activity-only
     * constructor.
     */
    private Disposable disposable;

    /**
     * With no cursor, getItemCount returns 0 and no lookup runs.
     */
    public SwapContactAdapter(Activity activity) {
        this.activity = activity;
    }

    public SwapContactAdapter(Activity activity, Cursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
        // The indices must be set before loadContacts, because loadContacts reads contactIdIndex.
        this.contactIdIndex = cursor.getColumnIndex("contact_id");
        this.nameIndex = cursor.getColumnIndex("name");
        this.phoneIndex = cursor.getColumnIndex("phone_number");
        this.emailIndex = cursor.getColumnIndex("phone_email");
        this.whatsappIndex = cursor.getColumnIndex("whatsapp_number");
        this.priorityIndex = cursor.getColumnIndex("phone_priority");

        loadContacts(cursor);
    }

    private void loadContacts(final Cursor cursor) {

        // Fill list with contact id. The cursor is read here, on the calling thread, because the
        // grid binds rows from it on the main thread and a cursor is not safe to share.
        final List<Long> contactIdList = new ArrayList<>();

        // Collects every contact id in cursor order for a single batched lookup. An empty cursor
        // gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                long contactId = cursor.getLong(contactIdIndex);
                contactIdList.add(contactId);
            } while (cursor.moveToNext());
        }

        // fromCallable emits one value once the map is filled; the string itself is ignored and
        // serves only to trigger onNext.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {

                // Create and fill item map
                List<StringBucket> itemList = ContactHelper.getContacts(activity, contactIdList);
                for (StringBucket item : itemList) {
                    // If two buckets share a key, the last one returned wins.
                    contactMap.put(item.getKey(), item);
                }

                return "DummyResult";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable b) {
                    }
                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String result) {
                        // One full refresh after all details are in, so visible tiles rebind and
                        // read their counts from the filled map.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the map may be partly filled and no refresh happens, so tiles
                        // keep showing zero until they are rebound for some other reason.
                        Log.e(getClass().getName(), "loadContactsData()", e);
                    }
                });

    }

    public void release() {

        // After closing, getItemCount reports 0, so the grid shows no rows at its next layout.
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        // Disposing stops the result from being delivered, so notifyDataSetChanged does not run
        // after release.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public SwapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.swap_grid_contact_item, parent, false);
        return new SwapViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(SwapViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {

        if (cursor == null || cursor.isClosed())
            return 0;
        return cursor.getCount();
    }

    @Override
    public void onBindViewHolder(final SwapViewHolder holder, int position) {

        // Move cursor to position
        if (position <= cursor.getCount()) {

            // Reads the row at this position from the cursor that all binds share.
            cursor.moveToPosition(position);

            // Create contact object from cursor
            final DBContact contact = new DBContact();
            contact.setContactId(cursor.getLong(contactIdIndex));
            contact.setName(cursor.getString(nameIndex));
            contact.setPhoneNumber(cursor.getString(phoneIndex));
            contact.setPhoneEmail(cursor.getString(emailIndex));
            contact.setWhatsappNumber(cursor.getString(whatsappIndex));
            contact.setPhonePriority(cursor.getInt(priorityIndex));
            holder.bind(contact);

            // Set click listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The map is checked when the tile is tapped, not when it is bound, so a tile
                    // bound before the lookup finished still responds once the details arrive.
                    if (contactMap.get(contact.getContactId()) != null) {
                        // Mark that changes have been made
                        ((SwapDirectContactActivity) activity).setChangesMade(true);

                        List<String> phoneNumberList = contactMap.get(contact.getContactId()).getPrimaryItems();
                        List<String> emailList = contactMap.get(contact.getContactId()).getSecondaryItems();
                        List<String> whatsappNumberList = contactMap.get(contact.getContactId()).getTertiaryItems();

                        // Insertion order fixes the sequence of the phone, email and WhatsApp
                        // groups handed to the dialog.
                        LinkedHashMap<String, List<String>> contactItemMap = new LinkedHashMap<String, List<String>>();

                        contactItemMap.put("PHONE_NUMBER", phoneNumberList);
                        contactItemMap.put("EMAIL", emailList);
                        contactItemMap.put("WHATSAPP", whatsappNumberList);

                        QuickActionDialog popUp = new QuickActionDialog(contact, contactItemMap, activity, true, true);
                        popUp.start();
                    }
                }
            });
        }
    }

    class SwapViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final AppCompatImageView photoView;
        private final TextView phoneCountView;
        private final TextView emailCountView;
        private final TextView whatsappCountView;
        long boundContactId;

        SwapViewHolder(View itemView) {
            super(itemView);

            photoView = itemView.findViewById(R.id.swapContactImage);
            nameView = itemView.findViewById(R.id.swapContactName);

            phoneCountView = itemView.findViewById(R.id.phoneCountText);
            emailCountView = itemView.findViewById(R.id.emailCountText);
            whatsappCountView = itemView.findViewById(R.id.whatsappCountText);
        }

        void bind(final DBContact contact) {

            boundContactId = contact.getContactId();

            // Image
            ContactHelper.loadContactImage(itemView.getContext(),
                    contact.getContactId(),
                    photoView,
                    true,
                    activity.getResources().getDimensionPixelOffset(R.dimen._78sdp),
                    activity.getResources().getDimensionPixelOffset(R.dimen._78sdp));

            // Name
            nameView.setText(contact.getName());

            // Primary, secondary and tertiary items give the phone, email and WhatsApp counts,
            // matching the keys used in the click handler.
            if (contactMap.get(boundContactId) != null) {
                phoneCountView.setText("" + contactMap.get(boundContactId).getPrimaryItems().size());
                emailCountView.setText("" + contactMap.get(boundContactId).getSecondaryItems().size());
                whatsappCountView.setText("" + contactMap.get(boundContactId).getTertiaryItems().size());
            } else {
                // Zeros show both before the lookup ends and for ids it did not return.
                phoneCountView.setText("0");
                emailCountView.setText("0");
                whatsappCountView.setText("0");
            }
        }
    }
}
