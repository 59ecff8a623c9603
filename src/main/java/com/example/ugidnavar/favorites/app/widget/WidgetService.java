/*
 * Provides the widget plumbing. The RemoteViewsService hands each grid a new
 * WidgetRemoteViewsFactory. The configure activity shows a contact picker, requesting permissions
 * first if needed, when a widget is placed. The provider redraws widgets and dispatches taps and
 * toolbar actions by intent action. Grid taps arrive as GRID_ITEM_ACTION, with the contact id and
 * marker key set by the factory. The direct-action setting decides whether a tap calls, texts,
 * emails or opens WhatsApp at once, or opens a contact popup instead.
 */
package com.example.ugidnavar.favorites.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.actions.IntentLauncher;
import com.example.ugidnavar.favorites.actions.PermissionFragment;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.contact.image.WidgetUpdater;
import com.example.ugidnavar.favorites.contacts.ActionCallback;
import com.example.ugidnavar.favorites.contacts.ContactsFragment;
import com.example.ugidnavar.favorites.db.DBContact;
import com.quamelio.favorites.free.R;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets its own factory, and so its own cursor. The application context keeps
        // the factory from holding on to this service.
        return new WidgetRemoteViewsFactory(getApplicationContext());
    }

    public static class MyAppWidgetConfigureActivity extends AppCompatActivity implements PermissionFragment.PermissionCallback, ActionCallback {

        /**
         * AppWidgetManager.INVALID_APPWIDGET_ID is 0, so without the extra this default leads to
         * finish below.
         */
        int widgetId = 0;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The result is canceled up front, so backing out, denying permission or an invalid id
            // makes the host discard the new widget. notifyDone later replaces it with RESULT_OK.
            setResult(RESULT_CANCELED);
            setContentView(R.layout.activity_add_contact);
            // On recreation the fragment manager restores the fragments itself, so they are only
            // added on a fresh start.
            if (savedInstanceState == null) {
                if (!AppActions.hasPermissions(getApplicationContext(), AppActions.getRequiredPermissions())) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // PermissionFragment reports back through onGranted or onDenied on this
                    // activity.
                    fragmentTransaction.replace(R.id.permissionRequestFragmentId, PermissionFragment.newInstance(AppActions.getRequiredPermissions()));
                    fragmentTransaction.commit();
                } else {
                    showContactsFragment();
                }
            }

            // The widget id is read after the fragment setup. The fragment transactions are
            // already committed when an invalid id finishes the activity.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }

        private void showContactsFragment() {
            Fragment contactsFragment = new ContactsFragment();
            Intent intent = new Intent();
            // The flag travels as an argument bundle taken from a throwaway Intent.
            intent.putExtra("FETCH_STARRED_CONTACTS", true);
            contactsFragment.setArguments(intent.getExtras());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.contactsFragment, contactsFragment);
            fragmentTransaction.commit();
        }

        @Override
        public void notifyDone() {
            // Called by the contacts fragment when the selection is done. It redraws this widget,
            // then returns RESULT_OK with the widget id as the configure contract requires.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            WidgetUpdater.updateWidget(this, widgetId, appWidgetManager);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
        }

        @Override
        public void onGranted() {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The permission fragment is removed only if it is still attached, and the contacts
            // fragment then replaces the picker container.
            Fragment permissionFragment = getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId);
            if (permissionFragment != null) {
                fragmentTransaction.remove(permissionFragment);
                fragmentTransaction.commit();
            }
            showContactsFragment();
        }

        @Override
        public void onDenied() {
            // Finishing with the earlier RESULT_CANCELED makes the host drop the widget.
            finish();
        }
    }

    public static class WidgetProvider extends AppWidgetProvider {

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            // Each widget id is redrawn separately through WidgetUpdater.
            for (int id : appWidgetIds) {
                WidgetUpdater.updateWidget(context, id, appWidgetManager);

            }
        }

        @Override
        public void onEnabled(Context context) {
        }

        @Override
        public void onDisabled(Context context) {
        }

        @Override
        public void onDeleted(Context context, int[] appWidgetIds) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action would make the string switch throw NullPointerException, so every
            // intent delivered here must carry an action.
            String widgetAction = intent.getAction();

            switch (widgetAction) {
                // The custom update action, boot and the framework update and options actions all
                // redraw every widget. For framework actions, super.onReceive below still runs the
                // matching callback, such as onUpdate.
                case "ContactWidgetUpdate":
                case Intent.ACTION_BOOT_COMPLETED:
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
                    WidgetUpdater.updateAllWidgets(context);
                    break;
                // A manual refresh redraws all widgets, then shows a confirmation toast.
                case "com.acme.favorites.widget.REFRESH":
                    WidgetUpdater.updateAllWidgets(context);
                    // The toast has empty text. Its message view, when present, shows only the
                    // completion icon on a colored background. Text toasts may have no view.
                    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
                    if (v != null) {
                        v.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_complete), null, null, null);
                        v.setCompoundDrawablePadding(0);
                        v.setBackgroundColor(ContextCompat.getColor(context, R.color.c5));
                    }

                    toast.show();

                    break;
                case "com.acme.favorites.widget.GRID_ITEM_ACTION":
                    AppActions.initRateFromWidget(context);
                    Bundle extras = intent.getExtras();
                    // A missing id reads as 0. The contact lookup runs with a timeout and may
                    // return null, which disables the branches that check for contact.
                    long contactID = intent.getLongExtra("com.acme.favorites.widget.ITEM_POSITION.ITEM_CONTACT_ID", 0);
                    DBContact contact = ContactHelper.getContactWithTimeout(context, contactID);
                    if (extras != null) {
                        // Each marker key is checked on its own, so only the branch for the part
                        // that was tapped runs. A photo tap calls directly when direct action is
                        // on and a phone number exists; otherwise it opens the top popup.
                        if (extras.containsKey("com.acme.favorites.widget.EXTRA_ITEM_CONTACT") && contact != null) {
                            if (SettingsPrefs.isDirectAction(context)) {
                                if (contact.getPhoneNumber() != null) {
                                    ContactHelper.call(context, contact.getPhoneNumber());
                                } else {
                                    WidgetUpdater.openContactPopupTop(context, contactID);
                                }
                            } else {
                                WidgetUpdater.openContactPopupTop(context, contactID);
                            }
                        }
                        // A name tap always opens the top popup, even if the contact lookup
                        // returned null.
                        if (extras.containsKey("com.acme.favorites.widget.EXTRA_ITEM_CONTACT_NAME")) {
                            WidgetUpdater.openContactPopupTop(context, contactID);
                        }
                        // SMS needs a phone number; without direct action it opens the top popup.
                        if (extras.containsKey("com.acme.favorites.widget.EXTRA_ITEM_SMS") && contact != null && contact.getPhoneNumber() != null) {
                            if (SettingsPrefs.isDirectAction(context)) {
                                ContactHelper.sendSms(context, contact.getPhoneNumber());
                            } else {
                                WidgetUpdater.openContactPopupTop(context, contactID);
                            }

                        }
                        // Email needs an address; without direct action it opens the bottom popup
                        // variant.
                        if (extras.containsKey("com.acme.favorites.widget.EXTRA_ITEM_EMAIL") && contact != null && contact.getPhoneEmail() != null) {
                            if (SettingsPrefs.isDirectAction(context)) {
                                ContactHelper.sendEmail(context, contact.getPhoneEmail());
                            } else {
                                WidgetUpdater.openContactPopupBottom(context, contactID);
                            }

                        }
                        // WhatsApp needs a WhatsApp number; without direct action it opens the
                        // plain popup.
                        if (extras.containsKey("com.acme.favorites.widget.EXTRA_ITEM_WHATSAPP_CONTACT") && contact != null && contact.getWhatsappNumber() != null) {
                            if (SettingsPrefs.isDirectAction(context)) {
                                ContactHelper.openWhatsApp(context, contact.getWhatsappNumber());
                            } else {
                                WidgetUpdater.openContactPopup(context, contactID);
                            }
                        }
                    }
                    break;
                // The toolbar actions each open one IntentLauncher screen or the share flow.
                case "com.acme.favorites.widget.EXTRA_ITEM_SETTINGS":
                    IntentLauncher.openSettings(context);
                    break;
                case "com.acme.favorites.widget.EXTRA_ITEM_ADD_MULTI":
                    IntentLauncher.openAddContacts(context);
                    break;
                case "com.acme.favorites.widget.EXTRA_ITEM_DEL_CON":
                    IntentLauncher.openDeleteContacts(context);
                    break;
                case "com.acme.favorites.widget.EXTRA_ITEM_SORT_CONTACTS":
                    IntentLauncher.openSwipeButton(context);
                    break;
                case "com.acme.favorites.widget.EXTRA_ITEM_SWAP_DIRECT_CONTACT":
                    IntentLauncher.openSwapDirect(context);
                    break;
                case "com.acme.favorites.widget.SHARE":
                    IntentLauncher.shareApp(context);
                    break;
            }
            // The superclass is called last so that framework widget actions still reach onUpdate,
            // onDeleted, onEnabled and onDisabled; it does not handle the custom actions above.
            super.onReceive(context, intent);
        }
    }
}
