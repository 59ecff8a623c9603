/*
 * A switch preference that persists a boolean and shows an on or off summary for it. Binding loads
 * the stored value, or the bool resource default, attaches a click listener to the switch and sets
 * the switch's state. A tap on the row and a tap on the switch both end in onSwitchToggled, which
 * persists the switch's checked state and refreshes the summary. onSetInitialValue loads the
 * stored value before any view exists.
 */
package com.example.ugidnavar.favorites.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.quamelio.favorites.free.R;

public class DirectActionSharedPreference extends Preference {

    private AppCompatTextView summaryView;
    private SwitchCompat switchView;

    /**
     * Holds the persisted boolean; it is updated from the switch whenever the switch is toggled.
     */
    private boolean enabled;


    public DirectActionSharedPreference(Context context)
    {
        super(context);
    }

    public DirectActionSharedPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DirectActionSharedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DirectActionSharedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private void onSwitchToggled() {
        // Taken from the switch's state so that storage and the switch stay in agreement.
        enabled = switchView.isChecked();
        persistBoolean(enabled);

        updateSummary();
    }

    private void updateSummary() {
        // Both branches return without changing anything when the summary is not bound yet, as
        // happens when this is called from onSetInitialValue.
        if(enabled) {
            final TextView sum = summaryView;
            if(sum == null) {
                return;
            }

            sum.setText(getContext().getString(R.string.direct_action_summary_on));
        } else {
            final TextView sum = summaryView;
            if(sum == null) {
                return;
            }

            sum.setText(getContext().getString(R.string.direct_action_summary_off));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        enabled = getPersistedBoolean(getContext().getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_DIRECT_ACTION));

        switchView = (SwitchCompat) holder.findViewById(R.id.directActionCheck);
        // A click listener only fires on taps, so the setChecked call below does not persist
        // anything.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchToggled();
            }
        });

        summaryView = (AppCompatTextView) holder.findViewById(R.id.directActionSummary);

        // Set after the summary is found so that updateSummary below has a view to write to.
        switchView.setChecked(enabled);

        updateSummary();
    }

    @Override
    public void onClick()
    {
        // Flips the switch manually, then persists through the shared path; this fails if the row
        // has not been bound yet, because switchView is still null.
        switchView.setChecked(!switchView.isChecked());

        onSwitchToggled();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Uses the XML default attribute when it is present and the bool resource otherwise.
        return a.getBoolean(index, getContext().getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_DIRECT_ACTION));
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);

        // A non-null default is parsed from its string form, so anything other than "true" (case
        // ignored) becomes false.
        if (defaultValue == null) {
            defaultValue = getContext().getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_DIRECT_ACTION);
        } else {
            defaultValue = Boolean.valueOf(defaultValue.toString());
        }

        enabled = getPersistedBoolean((boolean) defaultValue);

        updateSummary();
    }
}
