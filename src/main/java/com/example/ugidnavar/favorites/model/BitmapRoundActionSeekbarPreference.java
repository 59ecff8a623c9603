/*
 * A settings row with a seek bar that stores the bar's position as a persisted int and shows twice
 * that position as a percentage in the summary. Binding reads the stored value, or a resource
 * default when nothing is stored, and sets the bar's maximum from a resource. It then attaches a
 * listener that persists every change and refreshes the summary, and finally pushes the stored
 * value into the bar. The summary view is only found during binding, so updateSummary depends on
 * onBindViewHolder having run first.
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

public class BitmapRoundActionSeekbarPreference extends Preference {

    private AppCompatTextView summaryView;

    /**
     * Raw seek bar position; this is the persisted value, not the percentage shown.
     */
    private int progress;


    public BitmapRoundActionSeekbarPreference(Context context)
    {
        super(context);
    }

    public BitmapRoundActionSeekbarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BitmapRoundActionSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BitmapRoundActionSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("SetTextI18n")
    private void updateSummary() {
        // Doubles the raw position, so position 25 shows "50%".
        summaryView.setText((progress * 2) + "%");
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        // Re-read on every bind so a reused row shows the currently stored value rather than a
        // stale one.
        progress = getPersistedInt(getContext().getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_BITMAP_ROUND_ACTION));
        final SeekBar seek = (AppCompatSeekBar) holder.findViewById(R.id.bitmapRoundSeekbar);

        seek.setMax(getContext().getResources().getInteger(R.integer.PREF_BITMAP_ROUND_MAX_VALUE));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean bl) {
                progress = pos;
                // Persists on every move, not just when the drag ends.
                persistInt(progress);

                updateSummary();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Found before setProgress below, because changing the bar's progress can fire
        // onProgressChanged, which calls updateSummary on this view.
        summaryView = (AppCompatTextView) holder.findViewById(android.R.id.summary);
        seek.setProgress(progress);

        updateSummary();
    }
}
