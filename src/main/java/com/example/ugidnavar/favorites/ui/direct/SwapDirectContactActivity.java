/*
 * Hosts a contact-swapping screen. On creation it checks the required permissions. If they are
 * missing, it shows a permission request fragment in one container. Otherwise it shows
 * SwapDirectContactsFragment in another container. The permission fragment then calls onGranted,
 * which removes the request and shows the contacts, or onDenied, which closes the activity. A
 * changesMade flag, set through setChangesMade, makes leaving by the close button or by back send
 * one widget update first.
 */
package com.example.ugidnavar.favorites.ui.direct;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.actions.PermissionFragment;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.quamelio.favorites.free.R;

public class SwapDirectContactActivity extends AppCompatActivity implements PermissionFragment.PermissionCallback {

    /**
     * When true, the next exit by close or back sends a widget update and resets this flag to
     * false.
     */
    private boolean changesMade = false;

    /**
     * Replaces whatever is in the contactsFragment container with a fresh contacts fragment. It is
     * used at creation when permissions are already held, and again after they are granted.
     */
    private void showContactsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment contactsFragment = new SwapDirectContactsFragment();
        transaction.replace(R.id.contactsFragment, contactsFragment);
        transaction.commit();
    }

    public void setChangesMade(boolean changesMade) {
        this.changesMade = changesMade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        //find if we have the permissions necessary for this activity
        if (!AppActions.hasPermissions(getApplicationContext(),
                AppActions.getRequiredPermissions()
        )) {
            // Without the permissions, the contacts fragment is not added at all. The screen waits
            // for the permission fragment to call onGranted or onDenied.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment permissionRequestFragment = PermissionFragment.newInstance(
                    AppActions.getRequiredPermissions());
            transaction.replace(R.id.permissionRequestFragmentId, permissionRequestFragment);
            transaction.commit();
        } else {
            showContactsFragment();
        }
    }

    /**
     * Takes a View, the signature a layout onClick attribute needs. Sends the widget update only
     * if something changed, then finishes.
     */
    public void closeButtonAction(View view) {
        if (changesMade) {
            changesMade = false;
            AppActions.sendWidgetUpdate(getApplicationContext());
        }
        finish();
    }

    @Override
    public void onGranted() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment permissionRequestFragment=getSupportFragmentManager().findFragmentById(
                R.id.permissionRequestFragmentId);
        // Removes the permission request shown by onCreate, if it is on screen.
        if(permissionRequestFragment!=null) {
            transaction.remove(permissionRequestFragment);
            transaction.commit();
        }
        showContactsFragment();
    }

    @Override
    public void onDenied() {
        // Denial closes the screen without ever showing the contacts.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Repeats the close-button logic, so leaving by back also refreshes the widget when
        // something changed.
        if(changesMade){
            changesMade=false;
            AppActions.sendWidgetUpdate(getApplicationContext());
        }
        super.onBackPressed();
    }
}
