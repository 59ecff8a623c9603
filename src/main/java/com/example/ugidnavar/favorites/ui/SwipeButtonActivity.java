/*
 * Runs a swipe-to-confirm strip in a borderless, title-less window. onResume starts the hint
 * animations and installs a touch listener on the start image, and onWindowFocusChanged measures
 * the strip and end-image rectangles that the listener tests on each move. Down and up events swap
 * the hint icon and strip background, moves inside the strip shift the image, and the first move
 * that lands in the end rectangle performs the action once and closes. Leaving the foreground also
 * closes the screen.
 */
package com.example.ugidnavar.favorites.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.quamelio.favorites.free.R;

/**
 * Swipe-to-confirm dialog. Dragging the start image onto the end image toggles the sort direction,
 * refreshes the widget and closes the screen.
 */
public class SwipeButtonActivity extends AppCompatActivity {

    private LinearLayout buttonLayout;
    private ImageView startImage;
    private ImageView endImage;

    /**
     * Null until the first focus change, so moves that arrive earlier skip both hit tests.
     */
    private Rect layoutBounds;
    private Rect endBounds;

    private final int[] endLocation = new int[2];
    private final int[] startLocation = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_swipe_button);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views and the listener are set up on every resume, so each return to the screen gets a
        // fresh listener and a cleared swiped flag.
        TextView msg = ((TextView) findViewById(R.id.swipeMsg));
        msg.setText(getString(R.string.swipe));

        final ImageView middleImg = (ImageView) findViewById(R.id.swipeimgMiddle);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                                                                 R.anim.slide_animation);
        middleImg.startAnimation(animation);

        endImage = (ImageView) findViewById(R.id.swipeimgEnd);
        buttonLayout = (LinearLayout) findViewById(R.id.swipeButtonImageLayout);

        startImage = (ImageView) findViewById(R.id.swipeImgStart);
        final Animation slidingArrow = AnimationUtils.loadAnimation(getApplicationContext(),
                                                                                          R.anim.slide_arrow_animation);
        startImage.startAnimation(slidingArrow);
        // Set once the swipe reaches the end image; later touches are ignored.
        final boolean[] swiped = {false};

        startImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // After a completed swipe, later events are not consumed, so the toggle cannot
                // run twice before finish takes effect.
                if (swiped[0]) {
                    return false;
                }

                // x is relative to the start image, the view receiving the events.
                float x = motionEvent.getX();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        middleImg.setImageResource(R.drawable.ic_fast_forward_white_24dp);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        buttonLayout.setBackgroundResource(R.drawable
                                                                   .background_radius_swipe_button_moving);

                        // The test point is the touch shifted into the parent's coordinates by
                        // adding the view's left and top, e.g. left 20 and touch x 150 give 170.
                        if (layoutBounds != null && layoutBounds.contains(
                                view.getLeft() + (int) motionEvent.getX(),
                                view.getTop() + (int) motionEvent.getY())) {

                            // A translation from x to x with fill-after draws the image shifted
                            // right by the touch x and keeps it there after the 200 ms run.
                            TranslateAnimation transition =
                                    new TranslateAnimation(x, x, 0, 0);
                            transition.setFillAfter(true);
                            transition.setDuration(200);
                            view.startAnimation(transition);
                        }

                        if (endBounds != null && endBounds.contains(
                                view.getLeft() + (int) motionEvent.getX(),
                                view.getTop() + (int) motionEvent.getY())) {

                            swiped[0] = true;

                            endImage.setVisibility(View.VISIBLE);
                            buttonLayout.setBackgroundResource(R.drawable
                                                                       .background_radius_swipe_button_confirmed);

                            AppActions.toggleSortDirection(getApplicationContext());
                            AppActions.sendWidgetUpdate(getApplicationContext());
                            finish();
                            return false;
                        }
                        break;
                    // Releasing before reaching the end restores the resting icon, the background
                    // and the arrow animation.
                    case MotionEvent.ACTION_UP:
                        middleImg.setImageResource(R.drawable.ic_touch_app_black_24dp);
                        startImage.startAnimation(slidingArrow);
                        buttonLayout.setBackgroundResource(R.drawable.background_radius_swipe_button);
                        break;
                }
                // Returning true claims the gesture, which is what keeps move and up events coming
                // to this listener after the down.
                return true;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the dialog never stays in the background; reopening starts a new
        // one.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (buttonLayout != null) {
            // A new Rect from the strip's own visible area is taken on each focus change, gain or
            // loss, so the bounds follow any layout change.
            layoutBounds = new Rect();
            buttonLayout.getLocalVisibleRect(layoutBounds);
        }

        if (startImage != null) {
            startImage.getLocationOnScreen(startLocation);
        }

        if (endImage != null) {
            endImage.getLocationOnScreen(endLocation);
            // The end rectangle is built from the image's left, top, right and bottom within its
            // parent.
            endBounds = new Rect(endImage.getLeft(),
                                                             endImage.getTop(),
                                                             endImage.getRight(),
                                                             endImage.getBottom());
        }
    }
}
