/*
 * Shows the contact list once the app's required permissions are held, asking for them first when
 * they are not. onCreate either puts the contacts fragment in its container directly or places a
 * PermissionFragment in a separate container, and that fragment reports back through onGranted or
 * onDenied. On grant the request fragment is removed and the list shown; on denial the screen
 * closes.
 */
package com.example.ugidnavar.favorites.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.actions.PermissionFragment;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contacts.ContactsFragment;
import com.quamelio.favorites.free.R;

public class AddContactsActivity extends AppCompatActivity
        implements PermissionFragment.PermissionCallback {

    /**
     * Replaces whatever sits in the list container, so calling it twice leaves one list fragment,
     * not two.
     */
    private void showContactsFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contactsFragment, new ContactsFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onGranted() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
        // The list is shown even when no permission request is on screen.
        showContactsFragment();
    }

    @Override
    public void onDenied() {
        // Closing is the only response to a denial; no retry is offered here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        // Runs on every create, including recreation, so the chosen fragment is replaced afresh
        // each time rather than restored.
        if (!AppActions.hasPermissions(
                getApplicationContext(), AppActions.getRequiredPermissions())) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    R.id.permissionRequestFragmentId,
                    PermissionFragment.newInstance(AppActions.getRequiredPermissions()));
            fragmentTransaction.commit();

        } else {
            showContactsFragment();
        }
    }
}
