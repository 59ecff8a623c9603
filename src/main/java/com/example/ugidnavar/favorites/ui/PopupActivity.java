/*
 * Shows a contact popup in a window 55% of the screen tall and passes the launching intent's
 * extras to the popup fragment as its arguments. If the required permissions are missing, a
 * PermissionFragment is placed in its own container instead and the popup fragment is not created.
 */
package com.example.ugidnavar.favorites.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.actions.PermissionFragment;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contacts.ContactPopupFragment;
import com.quamelio.favorites.free.R;

public class PopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The height is a fraction of the display height truncated to an int, e.g. a 2000 px tall
        // display gives 1100 px; the width fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.55));

        if (AppActions.hasPermissions(
                getApplicationContext(), AppActions.getRequiredPermissions())) {

            Intent intent = getIntent();
            if (intent != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new ContactPopupFragment();
                // The fragment sees whatever extras the caller put on the intent; a null Bundle
                // leaves it with no arguments.
                fragment.setArguments(intent.getExtras());
                fragmentTransaction.replace(R.id.popupFragment, fragment);
                fragmentTransaction.commit();
            }

        } else {

            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    R.id.permissionRequestFragmentId,
                    PermissionFragment.newInstance(AppActions.getRequiredPermissions()));
            fragmentTransaction.commit();
        }
    }
}
