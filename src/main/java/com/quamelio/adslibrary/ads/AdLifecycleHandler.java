/*
 * Lifecycle callbacks that AdFragment forwards to its ad controller, each named after the fragment
 * method that calls it.
 */
package com.quamelio.adslibrary.ads;

import android.os.Bundle;

public interface AdLifecycleHandler {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onDetach();

    void onActivityCreated(Bundle savedInstanceState);

    void onDestroyView();

    void onDestroy();

    void onPause();

    void onResume();
}
