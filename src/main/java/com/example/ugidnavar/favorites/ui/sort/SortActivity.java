/*
 * Hosts the contact sorting screen, using the same permission gate as the swap screen. On creation
 * it shows either a permission request fragment or SortFragment. onGranted or onDenied from the
 * permission fragment then decides which follows. Back and close both go through onBackPressed,
 * which tells the SortFragment to leave without saving. When no SortFragment is in the container,
 * back does nothing.
 */
package com.example.ugidnavar.favorites.ui.sort;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.actions.PermissionFragment;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.quamelio.favorites.free.R;

public class SortActivity extends AppCompatActivity implements PermissionFragment.PermissionCallback {

    /**
     * Replaces the contactsFragment container with a new SortFragment. It is used at creation when
     * permissions are already held, and after they are granted.
     */
    private void showSortFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment contactsFragment = new SortFragment();
        transaction.replace(R.id.contactsFragment, contactsFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        //find if we have the permissions necessary for this activity
        if (!AppActions.hasPermissions(getApplicationContext(),
                AppActions.getRequiredPermissions()
        )) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment permissionRequestFragment = PermissionFragment.newInstance(
                    AppActions.getRequiredPermissions());
            transaction.replace(R.id.permissionRequestFragmentId, permissionRequestFragment);
            transaction.commit();
        } else {
            showSortFragment();
        }
    }

    /**
     * Routes through onBackPressed so closing discards the new order. finish still closes the
     * activity when no SortFragment is shown and onBackPressed did nothing.
     */
    public void closeButtonAction(View view) {
        onBackPressed();
        finish();
    }

    @Override
    public void onGranted() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment permissionRequestFragment = getSupportFragmentManager().findFragmentById(
                R.id.permissionRequestFragmentId);
        // Removes the permission request shown by onCreate, if it is on screen.
        if (permissionRequestFragment != null) {
            transaction.remove(permissionRequestFragment);
            transaction.commit();
        }
        showSortFragment();
    }

    @Override
    public void onDenied() {
        // Denial closes the screen without showing the sort grid.
        finish();
    }

    @Override
    public void onBackPressed() {
        // saveSortOrder(false) finishes the activity itself. super.onBackPressed runs only inside
        // the check, so back is ignored while the permission request is on screen.
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.contactsFragment);
        if (mFragment instanceof SortFragment) {
            ((SortFragment) mFragment).saveSortOrder(false /*false:Mean dont save*/);
            super.onBackPressed();
        }
    }

}
