/*
 * Main screen: shows an animated hint text and wires the menu buttons to launcher actions. It then
 * shows either a permission request fragment or the contacts grid, depending on whether the
 * required permissions are granted. PermissionFragment reports back through onGranted, which swaps
 * the request fragment for the grid, or onDenied, which closes the activity. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy reloads the grid on the widget update
 * broadcast. onResume sets the sort button's icon and background from the stored sort direction,
 * so the button reflects changes made in other screens.
 */
package com.example.ugidnavar.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.actions.ContactsGridFragment;
import com.example.ugidnavar.favorites.actions.IntentLauncher;
import com.example.ugidnavar.favorites.actions.PermissionFragment;
import com.example.ugidnavar.favorites.app.service.ContactWatchService;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.quamelio.favorites.free.R;

public class MainActivity extends AppCompatActivity implements PermissionFragment.PermissionCallback {

    /**
     * Created once in the constructor so that onCreate and onDestroy register and unregister the
     * same instance. Unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver updateReceiver;

    public MainActivity() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared ignoring case, and other actions are ignored. The grid
                // fragment is absent from the container until showContactsFragment has run, so a
                // broadcast that arrives while permissions are still pending does nothing.
                if ("com.appmaker.favorites.widget.updateBroadcast".equalsIgnoreCase(intent.getAction())) {
                    ContactsGridFragment fragment = (ContactsGridFragment) getSupportFragmentManager().findFragmentById(R.id.contactsFragment);
                    if (fragment != null) {
                        fragment.reload();
                    }
                }
            }
        };
    }

    /**
     * Each button passes the application context, not the activity, to its launcher action.
     */
    private void setupMenuListeners() {
        findViewById(R.id.addMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentLauncher.openAddContacts(MainActivity.this.getApplicationContext());
            }
        });
        findViewById(R.id.deleteMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentLauncher.openDeleteContacts(MainActivity.this.getApplicationContext());
            }
        });
        findViewById(R.id.sortMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentLauncher.openSwipeButton(MainActivity.this.getApplicationContext());
            }
        });
        findViewById(R.id.swapMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentLauncher.openSwapDirect(MainActivity.this.getApplicationContext());
            }
        });
        // The refresh entry takes no space in the menu.
        findViewById(R.id.refreshMenu).setVisibility(View.GONE);
        findViewById(R.id.settingsMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentLauncher.openSettings(MainActivity.this.getApplicationContext());
            }
        });
        findViewById(R.id.shareMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IntentLauncher.shareApp(MainActivity.this.getApplicationContext());
            }
        });
    }

    private void showContactsFragment() {
        clearPlaceholder();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing rather than adding means that repeated calls leave a single grid fragment in
        // the container.
        transaction.replace(R.id.contactsFragment, new ContactsGridFragment());
        transaction.commit();
    }

    private void clearPlaceholder() {
    }

    /**
     * The shown PermissionFragment, if any, is removed before the grid is shown.
     */
    @Override
    public void onGranted() {
        // The removal is committed on its own, separately from the grid transaction. When no
        // permission fragment exists, this transaction is never committed and has no effect.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment permissionFragment = getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId);
        if (permissionFragment != null) {
            transaction.remove(permissionFragment);
            transaction.commit();
        }
        showContactsFragment();
    }

    @Override
    public void onDenied() {
        // Without the permissions, the activity closes instead of showing anything.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView helpText = findViewById(R.id.helpText);
        helpText.setVisibility(View.VISIBLE);
        // The message is framed by five asterisks on each side, for example "***** Add widget
        // *****" when place_widget_msg is "Add widget".
        String results = "*****" + " " + getResources().getString(R.string.place_widget_msg) + " " + "*****";
        helpText.setText(results);
        helpText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.text_animation));
        setupMenuListeners();
        // The same permission list is both checked and handed to the fragment, so the fragment
        // asks for exactly the permissions that gate the grid.
        if (!AppActions.hasPermissions(getApplicationContext(), AppActions.getRequiredPermissions())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.permissionRequestFragmentId, PermissionFragment.newInstance(AppActions.getRequiredPermissions()));
            transaction.commit();
        } else {
            showContactsFragment();
        }
        // Registered after the fragment transactions are queued. Until the grid is attached, the
        // receiver's null check makes broadcasts do nothing.
        registerReceiver(this.updateReceiver, new IntentFilter("com.appmaker.favorites.widget.updateBroadcast"));
        // Started on every onCreate, including after recreation. Starting a service that is
        // already running does not create a second instance.
        startService(new Intent(this, ContactWatchService.class));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the destroyed activity's receiver
        // would stay registered.
        unregisterReceiver(this.updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // c4 is the background for every value other than 1 and 2.
        int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.c4);
        int sortingOrder = SettingsPrefs.getContactsSortDirection(getApplicationContext());
        ImageView sortButton = findViewById(R.id.sortMenu);
        // A value of 1 gives the descending icon on c8, and 2 gives the custom icon on c10. Any
        // other value, for example 0, gives the ascending icon on c4.
        if (sortingOrder == 1) {
            sortButton.setImageResource(R.drawable.ic_sort_descending_white_24dp);
            backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.c8);
        } else if (sortingOrder != 2) {
            sortButton.setImageResource(R.drawable.ic_sort_ascending_white_24dp);
        } else {
            sortButton.setImageResource(R.drawable.ic_sort_custom_white);
            backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.c10);
        }
        sortButton.setBackgroundColor(backgroundColor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each onStart, so it runs again every time the activity becomes visible, not only
        // on first creation.
        AppActions.initRateFromActivity(getApplicationContext());
    }
}
