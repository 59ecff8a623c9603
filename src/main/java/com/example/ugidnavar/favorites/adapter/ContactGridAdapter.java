/*
 * Binds rows of a contacts cursor to grid tiles that show a photo, a name and optional SMS, email
 * and WhatsApp icons. The constructor that takes a cursor resolves the column indices once.
 * getItemCount reports the cursor size. onBindViewHolder moves the cursor to each position, copies
 * that row into a DBContact and passes it to the holder's bind. The holder reads SettingsPrefs
 * when it is created, to decide whether names show, and again at each bind, to decide whether taps
 * act directly or open a contact popup. After closeCursor the grid reports zero items.
 */
package com.example.ugidnavar.favorites.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.contact.image.WidgetUpdater;
import com.example.ugidnavar.favorites.db.DBContact;
import com.quamelio.favorites.free.R;

public class ContactGridAdapter extends RecyclerView.Adapter<ContactGridAdapter.ContactViewHolder> {

    private final Context context;
    /**
     * Null when the adapter is built with the context-only constructor; getItemCount then returns
     * 0, so no row is ever bound.
     */
    private Cursor cursor;
    /**
     * Column positions are resolved once in the constructor; getColumnIndex gives -1 for a column
     * the query does not return.
     */
    private int contactIdIndex;
    private int nameIndex;
    private int phoneIndex;
    private int emailIndex;
    private int whatsappIndex;
    private int priorityIndex;
    /**
     * When false, bind sets no click listeners and leaves the icons as the layout inflated them.
     */
    private boolean showActions = true;

    public ContactGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * The cursor must not be null here, because its column indices are cached at once so binding
     * never looks up names per row.
     */
    public ContactGridAdapter(Context context, Cursor cursor, boolean showActions) {
        this.context = context;
        this.cursor = cursor;
        this.showActions = showActions;
        this.contactIdIndex = cursor.getColumnIndex("contact_id");
        this.nameIndex = cursor.getColumnIndex("name");
        this.phoneIndex = cursor.getColumnIndex("phone_number");
        this.emailIndex = cursor.getColumnIndex("phone_email");
        this.whatsappIndex = cursor.getColumnIndex("whatsapp_number");
        this.priorityIndex = cursor.getColumnIndex("phone_priority");
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_contact_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so the grid stops asking for rows after closeCursor.
        if (cursor == null || cursor.isClosed())
            return 0;
        return cursor.getCount();
    }

    /**
     * A second call does nothing, because a closed cursor is skipped.
     */
    public void closeCursor() {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        // Every bind repositions the one shared cursor, so the reads below come from the row at
        // this adapter position.
        cursor.moveToPosition(position);

        DBContact contact = new DBContact();
        contact.setContactId(cursor.getLong(contactIdIndex));
        contact.setName(cursor.getString(nameIndex));
        contact.setPhoneNumber(cursor.getString(phoneIndex));
        contact.setPhoneEmail(cursor.getString(emailIndex));
        contact.setWhatsappNumber(cursor.getString(whatsappIndex));
        contact.setPhonePriority(cursor.getInt(priorityIndex));

        holder.bind(contact);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final AppCompatImageView photoView;
        private final AppCompatImageView smsIcon;
        private final AppCompatImageView emailIcon;
        private final AppCompatImageView whatsappIcon;
        long boundContactId;

        ContactViewHolder(View itemView) {
            super(itemView);

            photoView = itemView.findViewById(R.id.image_photo_home);
            nameView = itemView.findViewById(R.id.text_name_home);
            smsIcon = itemView.findViewById(R.id.img_sms_home);
            emailIcon = itemView.findViewById(R.id.img_email_home);
            whatsappIcon = itemView.findViewById(R.id.img_whatsapp_home);

            // Name visibility is read once per holder, so a settings change shows only in holders
            // created afterwards.
            if (!SettingsPrefs.isContactNameVisible(context)) {
                itemView.findViewById(R.id.name_layout).setVisibility(View.GONE);
            }
        }

        void bind(final DBContact contact) {
            // Kept on the holder so the SMS, email and WhatsApp listeners open the popup for the
            // contact this holder currently shows.
            boundContactId = contact.getContactId();
            // Image
            ContactHelper.loadContactImage(itemView.getContext(),
                    contact.getContactId(),
                    photoView,
                    true,
                    context.getResources().getDimensionPixelOffset(R.dimen._78sdp),
                    context.getResources().getDimensionPixelOffset(R.dimen._78sdp));

            // Name
            nameView.setText(contact.getName());

            // Read on every bind, so a change to the direct-action setting takes effect as rows
            // are rebound.
            final boolean directAction = SettingsPrefs.isDirectAction(context);

            if (showActions) {

                // Set click listeners
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A direct call needs a phone number; without one the tap falls back to
                        // the top popup.
                        if (directAction && contact.getPhoneNumber() != null) {
                            // Instant direct call
                            ContactHelper.call(context, contact.getPhoneNumber());
                        } else {
                            WidgetUpdater.openContactPopupTop(context, contact.getContactId());
                        }
                    }
                });

                // SMS icon
                if (contact.getPhoneNumber() != null) {
                    // Visibility and image are set each time because a recycled holder may still
                    // be GONE from an earlier contact that lacked this value.
                    smsIcon.setVisibility(View.VISIBLE);
                    smsIcon.setImageResource(R.drawable.ic_sms);
                    smsIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (directAction && contact.getPhoneNumber() != null) {
                                ContactHelper.sendSms(context, contact.getPhoneNumber());
                            } else {
                                WidgetUpdater.openContactPopupTop(context, boundContactId);
                            }
                        }
                    });
                } else {
                    smsIcon.setVisibility(View.GONE);
                }

                // Email icon
                if (contact.getPhoneEmail() != null) {
                    emailIcon.setVisibility(View.VISIBLE);
                    emailIcon.setImageResource(R.drawable.ic_email_24dp);
                    emailIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The email icon is shown only when the email is non-null, so the
                            // direct branch always has a value to send to.
                            if (directAction) {
                                ContactHelper.sendEmail(context, contact.getPhoneEmail());
                            } else {
                                WidgetUpdater.openContactPopupBottom(context, boundContactId);
                            }
                        }
                    });
                } else {
                    emailIcon.setVisibility(View.GONE);
                }

                // Whatsapp icon
                if (contact.getWhatsappNumber() != null) {
                    whatsappIcon.setVisibility(View.VISIBLE);
                    whatsappIcon.setImageResource(R.drawable.ic_whatsapp);
                    whatsappIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As with email, this icon exists only for a non-null WhatsApp number,
                            // so no null check is repeated here.
                            if (directAction) {
                                ContactHelper.openWhatsApp(context, contact.getWhatsappNumber());
                            } else {
                                WidgetUpdater.openContactPopup(context, boundContactId);
                            }
                        }
                    });
                } else {
                    whatsappIcon.setVisibility(View.GONE);
                }

            }

        }
    }

}
