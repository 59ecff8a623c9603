package app.callbacks;

import com.google.android.gms.common.api.internal.BackgroundDetector.BackgroundStateChangeListener;

/**
 * Relays every background state change straight to StateCallbacks, unchanged.
 */
final class BooleanForwarder implements BackgroundStateChangeListener {
    @Override
    public final void onBackgroundStateChanged(boolean state) {
        StateCallbacks.onStateChanged(state);
    }
}
