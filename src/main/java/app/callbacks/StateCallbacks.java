/*
 * Logs each state it is handed, at debug level, under the StateCallbacks tag.
 */
package app.callbacks;

import android.util.Log;

/**
 * Receives the states BooleanForwarder relays. Nothing reads them, so they are only logged.
 */
final class StateCallbacks {
    static void onStateChanged(boolean state) {
        Log.d("StateCallbacks", "onStateChanged: " + state);
    }
}
