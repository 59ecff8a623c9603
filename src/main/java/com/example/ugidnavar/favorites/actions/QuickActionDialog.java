/*
 * The walk consumes the caller's map as it goes: each dialog's dismiss listener removes its key
 * and opens the next, so a full run leaves the map empty. Only the keys WHATSAPP, PHONE_NUMBER and
 * EMAIL produce a dialog; each lists the candidate values through CheckedItemAdapter, which marks
 * the contact's current value, and a pick sets that field on contact before the dismissal moves
 * on. Any other key shows no dialog, and since only a dismissal advances the walk, it stops at
 * that key.
 */
package com.example.ugidnavar.favorites.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.quamelio.favorites.free.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Walks through pendingActions one key at a time in insertion order, showing one choice dialog per
 * key. Picking an entry writes it into contact, and when syncEnabled is true the row is also
 * saved in the background.
 */
public class QuickActionDialog {


    private final Activity activity;
    private final DBContact contact;
    /**
     * Adds a Cancel button; back presses and outside touches never close these dialogs.
     */
    private final boolean cancellable;
    private final boolean syncEnabled;

    /**
     * The caller's map itself, which shrinks as keys are handled.
     */
    private final Map<String, List<String>> pendingActions;


    public QuickActionDialog(DBContact contact,
                             LinkedHashMap<String, List<String>> pendingActions,
                             Activity activity,
                             boolean syncEnabled,
                             boolean cancellable) {

        this.contact = contact;
        this.pendingActions = pendingActions;
        this.activity = activity;
        this.syncEnabled = syncEnabled;
        this.cancellable = cancellable;
    }

    // Asks for the first pending field; fields without choices are dropped.
    private void showNextAction() {
        if (!pendingActions.isEmpty()) {
            // The iterator's first entry is the earliest inserted key that is still present.
            Map.Entry<String, List<String>> next = pendingActions.entrySet().iterator().next();
            List<String> values = next.getValue();
            if (!values.isEmpty()) {
                String column = next.getKey();
                showActionDialog(values, column);
            } else {
                // Empty lists are removed and skipped through recursion; for example, {WHATSAPP:
                // [], EMAIL: [a]} shows only the email dialog.
                pendingActions.remove(next.getKey());
                showNextAction();
            }
        }
    }

    private void showActionDialog(List<String> items, final String column) {
        AlertDialog alertDialog = null;
        // Kept final so the click listeners can map a position back to its value.
        final String[] array = items.toArray(new String[0]);
        final CheckedItemAdapter checkedItemAdapter;
        final AlertDialog.Builder alertDialogBuilder;

        switch (column) {
            case "WHATSAPP":

                checkedItemAdapter = new CheckedItemAdapter(activity, array, contact.getWhatsappNumber());

                alertDialogBuilder = new AlertDialog.Builder(activity);

                AppActions.showTitledDialog(activity,
                        R.string.quick_whatsapp_msg,
                        R.drawable.ic_whatsapp,
                        alertDialogBuilder);

                alertDialogBuilder.setCancelable(false);
                // Tapping an item sets the value, and the AlertDialog then dismisses itself, which
                // fires the dismiss listener below.
                alertDialogBuilder.setAdapter(checkedItemAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedWhatsApp = array[which];
                        // This only changes the in-memory contact. It reaches the database only
                        // through syncContacts, and only when syncEnabled is true.
                        QuickActionDialog.this.contact.setWhatsappNumber(selectedWhatsApp);
                        QuickActionDialog.this.syncContacts();
                    }
                });

                if (cancellable) {
                    // A null listener still dismisses the dialog, so Cancel moves on to the next
                    // field without changing contact.
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                }
                alertDialog = alertDialogBuilder.create();
                alertDialog.getListView().setDivider(ContextCompat.getDrawable(activity, R.drawable.divider_gray));


                // Dismissal, whether from a pick or from Cancel, is the only way the walk advances
                // to the next key.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        pendingActions.remove(column);
                        showNextAction();
                    }
                });

                alertDialog.show();
                break;

            case "PHONE_NUMBER":
                checkedItemAdapter = new CheckedItemAdapter(activity, array, contact.getPhoneNumber());

                alertDialogBuilder = new AlertDialog.Builder(activity);

                AppActions.showTitledDialog(activity,
                        R.string.quick_num_msg,
                        R.drawable.ic_phone_call,
                        alertDialogBuilder);

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setAdapter(checkedItemAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = array[which];
                        // As with WhatsApp, this changes only the in-memory contact unless
                        // syncEnabled is true.
                        QuickActionDialog.this.contact.setPhoneNumber(number);
                        QuickActionDialog.this.syncContacts();
                    }
                });
                if (cancellable) {
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                }
                alertDialog = alertDialogBuilder.create();
                alertDialog.getListView().setDivider(ContextCompat.getDrawable(activity, R.drawable.divider_gray));

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        pendingActions.remove(column);
                        showNextAction();
                    }
                });

                alertDialog.show();
                break;
            case "EMAIL":
                // The email candidates are compared against getPhoneEmail to place the check mark.
                checkedItemAdapter = new CheckedItemAdapter(activity, array, contact.getPhoneEmail());

                alertDialogBuilder = new AlertDialog.Builder(activity);
                AppActions.showTitledDialog(activity,
                        R.string.quick_email_msg,
                        R.drawable.ic_email_24dp,
                        alertDialogBuilder);

                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setAdapter(checkedItemAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedEmail = array[which];
                        QuickActionDialog.this.contact.setPhoneEmail(selectedEmail);
                        QuickActionDialog.this.syncContacts();
                    }
                });

                if (cancellable) {
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                }
                alertDialog = alertDialogBuilder.create();
                alertDialog.getListView().setDivider(ContextCompat.getDrawable(activity, R.drawable.divider_gray));
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        pendingActions.remove(column);
                        showNextAction();
                    }
                });
                alertDialog.show();
                break;
        }
    }

    /**
     * Writes the whole contact row on a fresh single-thread executor, off the calling thread.
     * When syncEnabled is false the choice stays in memory only.
     */
    private void syncContacts() {
       if(syncEnabled) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Each pick gets its own executor and thread, so writes from separate picks
                    // are not ordered against each other.
                    DatabaseManager.getInstance(activity).getDatabase().contactDao().update(contact);
                }
            });
            // The write still runs; the thread ends after it.
            executor.shutdown();
        }
    }

    /**
     * Shows the first dialog and returns; the later dialogs follow from the dismiss listeners.
     */
    public void start() {
        showNextAction();
    }

    /**
     * Uses the platform select_dialog_item layout, whose text view has the id android.R.id.text1.
     */
    static class CheckedItemAdapter extends ArrayAdapter<String> {
        private final String selectedValue;

        CheckedItemAdapter(Context context, String[] items, String selectedValue) {
            super(context, android.R.layout.select_dialog_item, items);
            this.selectedValue = selectedValue;
        }

        // Puts a check mark after the value that is currently stored.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView textView = (TextView) v.findViewById(android.R.id.text1);
            // 0 clears an end drawable left over on a recycled row that is no longer the selected
            // one.
            int icon = 0;
            // A null selectedValue matches no row, so no mark is shown.
            if (textView.getText().equals(selectedValue)) {
                icon = R.drawable.ic_check_mark;
            }
            // From API 17 the mark goes on the end side, which is the left in right-to-left
            // layouts; older versions always place it on the right.
            if (Build.VERSION.SDK_INT >= 17) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            }
            // 12 dp is converted to pixels for the current density, for example 24 px at a density
            // of 2.0.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            getContext().getResources().getDisplayMetrics()));
            return v;
        }
    }
}
