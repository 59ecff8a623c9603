/*
 * Hosts the contact deletion fragment in the same layout and container that the add-contacts
 * screen uses.
 */
package com.example.ugidnavar.favorites.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.actions.DeleteContactsFragment;
import com.quamelio.favorites.free.R;

public class DeleteContactsActivity extends AppCompatActivity {

    private void showDeleteFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contactsFragment, new DeleteContactsFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on a first create.
        if (null == savedInstanceState) {
            showDeleteFragment();
        }
    }
}
