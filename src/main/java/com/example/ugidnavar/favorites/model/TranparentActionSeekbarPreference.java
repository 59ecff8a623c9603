/*
 * A settings row with a seek bar that stores an alpha value as a persisted int and shows it as a
 * percentage. Binding loads the stored value and resets it to 255 when it falls outside the min
 * and max resources. It then sets the bar's maximum and attaches a listener that keeps the value
 * above 12, persists it and refreshes the summary.
 */
package com.example.ugidnavar.favorites.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.quamelio.favorites.free.R;

public class TranparentActionSeekbarPreference extends Preference {

    private AppCompatTextView summaryView;
    /**
     * The raw stored alpha, not the percentage shown.
     */
    private int alpha;


    public TranparentActionSeekbarPreference(Context context)
    {
        super(context);
    }

    public TranparentActionSeekbarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TranparentActionSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TranparentActionSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private int getAlphaPercent() {
        // The divisor is the default-value resource, not the max resource; 255 is used instead
        // when that resource is zero or negative, which avoids division by zero.
        final int maxValue = getContext().getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_TRANSPARENT_ACTION)
                <= 0 ? 255 : getContext().getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_TRANSPARENT_ACTION);
        // Integer division happens before Math.round, so the result is truncated: alpha 200 over
        // 255 gives 20000/255 = 78, shown as "78%".
        final int percent = Math.round((alpha * 100) / maxValue);

        return percent;
    }

    @SuppressLint("SetTextI18n")
    private void updateSummary() {
        summaryView.setText(getAlphaPercent() + "%");
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        alpha = getPersistedInt(getContext().getResources()
                .getInteger(R.integer.PREF_DEFAULT_VALUE_TRANSPARENT_ACTION));

        if(alpha < getContext().getResources().getInteger(R.integer.PREF_TRANSPARENT_MIN_VALUE)
                || alpha > getContext().getResources().getInteger(R.integer.PREF_TRANSPARENT_MAX_VALUE)) {

            // The reset value is not persisted here; it is only written once the listener fires.
            alpha = 255;
        }

        final SeekBar seek = (AppCompatSeekBar) holder.findViewById(R.id.transparencySeekbar);
        seek.setMax(getContext().getResources().getInteger(R.integer.PREF_TRANSPARENT_MAX_VALUE));
        // Runs before the listener is attached, so nothing is persisted; setProgress below then
        // sets the bar to the loaded value.
        seek.incrementProgressBy(12);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean bl) {
                // progress at or below 12 is raised to 13
                if(pos <= 12) {
                    alpha = 13;

                    // Calling setProgress(13) re-enters this listener with pos 13, which takes the
                    // else branch, so the recursion stops after one level and 13 is persisted
                    // twice.
                    seekBar.setProgress(alpha);
                } else {
                    alpha = pos;
                }

                persistInt(alpha);

                updateSummary();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Found before setProgress below, because changing the bar's progress can fire the
        // listener, and the listener calls updateSummary on this view.
        summaryView = (AppCompatTextView) holder.findViewById(android.R.id.summary);
        seek.setProgress(alpha);

        updateSummary();
    }
}
