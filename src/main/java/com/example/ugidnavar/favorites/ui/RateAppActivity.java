/*
 * Presents a rating prompt whose two buttons record the user's choice through one of two rate
 * managers, picked by how the screen was launched, and then close it.
 */
package com.example.ugidnavar.favorites.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ugidnavar.favorites.contact.image.ActivityRateManager;
import com.example.ugidnavar.favorites.contact.image.WidgetRateManager;
import com.quamelio.favorites.free.R;

public class RateAppActivity extends AppCompatActivity {

    /**
     * True when the launch intent carried a "from" extra; only the key's presence matters, not its
     * value.
     */
    private boolean launchedFromPrompt = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside do not dismiss the window, so only a button or back closes it.
        setFinishOnTouchOutside(false);

        if (getIntent() != null && getIntent().getExtras() != null) {
            launchedFromPrompt = getIntent().getExtras().containsKey("from");
        }
    }

    /**
     * With a "from" extra the widget manager is reset; otherwise ActivityRateManager.remindLater
     * is called. The View argument is not read.
     */
    public void rateLater(View v) {
        if (launchedFromPrompt) {
            WidgetRateManager.reset(getApplicationContext());
        } else {
            ActivityRateManager.remindLater(getApplicationContext());
        }
        finish();
    }

    public void rateNow(View v) {
        if (launchedFromPrompt) {
            WidgetRateManager.optOutAll(getApplicationContext());
        } else {
            ActivityRateManager.rateNow(getApplicationContext());
        }
        finish();
    }
}
