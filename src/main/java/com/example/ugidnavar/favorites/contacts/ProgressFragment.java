/*
 * Shows a progress page: onCreateView inflates the progressbar layout for the container without
 * attaching it, and the fragment keeps no state of its own.
 */
package com.example.ugidnavar.favorites.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quamelio.favorites.free.R;

public class ProgressFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progressbar, container, false);
    }
}
