package app.callbacks;

import com.google.android.gms.common.api.internal.e_2;

/**
 * Relays every boolean from the e_2 callback straight to StateCallbacks, unchanged.
 */
final class BooleanForwarder implements e_2 {
    @Override
    public final void a(boolean state) {
        StateCallbacks.onStateChanged(state);
    }
}
