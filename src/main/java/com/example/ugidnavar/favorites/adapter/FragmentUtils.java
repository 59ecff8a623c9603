/*
 * Helpers for a FragmentManager. One removes every fragment the manager holds. The other shows a
 * ProgressFragment in the progress container and, on a Handler, schedules its removal four seconds
 * later. Both commit with state loss allowed, so they may run after the host has saved its state.
 */
package com.example.ugidnavar.favorites.adapter;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.ugidnavar.favorites.contacts.ProgressFragment;
import com.quamelio.favorites.free.R;

import java.util.List;

public class FragmentUtils {

    public static void removeFragments(FragmentManager fragmentManager) {

        if (fragmentManager != null) {

            List<Fragment> list = fragmentManager.getFragments();

            if (list != null) {

                for (Fragment fragment : list) {
                    // One transaction per fragment; each commit is scheduled rather than run at
                    // once, so the removals happen later on the main thread.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * After 4000 ms the progress fragment is removed, if it is still there.
     */
    public static void showTemporaryProgress(final FragmentManager fragmentManager) {


         final Fragment progressFragment = new ProgressFragment();
         FragmentTransaction transaction = fragmentManager.beginTransaction();

         // replace drops whatever fragment already sits in the progress container before adding
         // the new one.
         transaction.replace(R.id.progresbar_layout, progressFragment);
         transaction.commitAllowingStateLoss();


        Runnable r = new Runnable() {
            public void run() {
                fragmentManager.beginTransaction().remove(progressFragment).commitAllowingStateLoss();
            }
        };

        // The Handler is tied to the calling thread's looper, so this must be called on a looper
        // thread, normally the main thread. The runnable removes only this instance, so a newer
        // progress fragment added in the meantime is left in place.
        new Handler().postDelayed(r, 4000);

    }
}
