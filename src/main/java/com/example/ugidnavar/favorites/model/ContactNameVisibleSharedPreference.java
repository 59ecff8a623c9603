/*
 * A switch preference that persists whether contact names are visible and keeps a switch, an icon
 * and a summary line in step with that boolean. The value is loaded from storage both at initial
 * setup and on each bind. A tap on the switch and a tap on the row both go through
 * onSwitchToggled, which takes the switch's state, persists it and refreshes the views. The view
 * fields stay null until the first bind, which is why updateViews checks them.
 */
package com.example.ugidnavar.favorites.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.quamelio.favorites.free.R;

public class ContactNameVisibleSharedPreference extends Preference {

    private AppCompatTextView summaryView;
    private AppCompatImageView iconView;
    private SwitchCompat switchView;

    /**
     * Mirrors the persisted boolean; when toggled, the switch's checked state is the source of the
     * new value.
     */
    private boolean visible;


    public ContactNameVisibleSharedPreference(Context context) {
        super(context);
    }

    public ContactNameVisibleSharedPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContactNameVisibleSharedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContactNameVisibleSharedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onSwitchToggled() {
        // Reads the switch instead of flipping the field, so the stored value always matches what
        // the switch shows.
        visible = switchView.isChecked();
        persistBoolean(visible);

        updateViews();
    }

    private void updateViews() {
        // Each branch sets the summary if it exists, then the icon and its background colour; if
        // the icon is missing it returns early, so the summary is still updated.
        if(visible) {
            final TextView sum = summaryView;
            if(sum != null) {
                sum.setText(getContext().getString(R.string.contact_name_summary_show));
            }

            final AppCompatImageView icon = iconView;
            if(icon == null) {
                return;
            }

            icon.setImageResource(R.drawable.ic_visibility_on_24dp);
            iconView.setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.c23, null));
        } else {
            final TextView sum = summaryView;
            if(sum != null) {
                sum.setText(getContext().getString(R.string.contact_name_summary_hide));
            }

            final AppCompatImageView icon = iconView;
            if(icon == null) {
                return;
            }

            icon.setImageResource(R.drawable.ic_visibility_off_24dp);
            iconView.setBackgroundColor(ResourcesCompat.getColor(getContext().getResources(), R.color.c24, null));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        // Uses the bool resource as the default when nothing has been stored yet.
        visible = getPersistedBoolean(getContext().getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_CONTACT_NAME_VISIBLE));
        switchView = (SwitchCompat) holder.findViewById(R.id.contactNameVisibleCheck);
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // during binding does not persist the value again.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSwitchToggled();
            }
        });

        iconView = (AppCompatImageView) holder.findViewById(R.id.contactNameVisibleImage);
        summaryView = (AppCompatTextView) holder.findViewById(R.id.contactNameVisbleSummary);
        // Set after the icon and summary are found, so updateViews below can style them.
        switchView.setChecked(visible);

        updateViews();
    }

    @Override
    public void onClick()
    {
        // The row click flips the switch by hand and then follows the same path as a direct tap on
        // the switch; switchView must already be bound.
        switchView.setChecked(!switchView.isChecked());

        onSwitchToggled();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default attribute as a boolean and falls back to the bool resource when
        // the attribute is absent.
        return a.getBoolean(index, getContext().getResources()
                .getBoolean(R.bool.PREF_DEFAULT_VALUE_CONTACT_NAME_VISIBLE));
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);

        // Null means no XML default. Otherwise the value is parsed through its string form, so a
        // Boolean or the text "true" both work, and any other text becomes false.
        if (defaultValue == null) {
            defaultValue = getContext().getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_CONTACT_NAME_VISIBLE);
        } else {
            defaultValue = Boolean.valueOf(defaultValue.toString());
        }

        visible = getPersistedBoolean((boolean) defaultValue);

        // May run before any bind, when the view fields are still null; the null checks in
        // updateViews cover that case.
        updateViews();
    }
}
