/*
 * Runs a one-shot animated dialog that flips the screen filter between on and off, then lets the
 * user dismiss it. onCreate picks the target state as the opposite of the filter's current state.
 * After layout it starts a chain of stages, each launched by the previous one's end callback or a
 * delayed post on mainHandler: slide the bottom panel up, fan out the circles, run a two-second
 * scan, then cross-fade to the result. The filter is switched only at the end of the result fade.
 * The back key and tap-to-close stay inert until then, through canFinish and lastAnimEndTime.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.animation.AnimationEndListener;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.CircleView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.RotateProgress;

public class QuickSwitchActivity extends BBaseActivity {

    private View bottomView;
    private RotateProgress dashedProgress;
    private View progressContainer;
    private TextView placeholderText;
    private View rootLayout;
    private View logoPlaceholder;
    private ImageView logoView;
    private TextView switchStateText;
    private TextView filterStateText;
    /**
     * Set only once the result fade ends; until then onBackPressed ignores the back key.
     */
    private boolean canFinish;
    private View scanMask;
    private View scanIcon;
    private CircleView circle4;
    private CircleView circle6First;
    private CircleView circle6Second;
    private CircleView circle8;
    private CircleView circle12;
    private View phoneIcon;
    private SharePreUtils sharePreUtils;
    /**
     * Target state chosen once in onCreate; true when the filter was not running at launch.
     */
    private boolean turnOn;
    private boolean autoAnimate;
    private boolean animationStarted;
    /**
     * Uptime in ms when the result fade ended; 0 means it has not ended yet.
     */
    private long lastAnimEndTime;
    /**
     * Carries every delayed stage of the sequence, so onDestroy can drop all pending stages with
     * one call.
     */
    private Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);

        sharePreUtils = SharePreUtils.getInstance();

        //by default means turn on
        turnOn = !FilterController.isAlive();
        // The action is compared only when non-null, because launches without an action return
        // null here.
        if (getIntent().getAction() != null && getIntent().getAction()
            .equals("notification_toggle")) {
            bbase.usage().record("notification_toggle_click", 1);
        }
        if (FilterController.isAlive()) {
            bbase.usage().record("quick_open_to_close", DefaultFlag.getValue());
        } else {
            bbase.usage().record("quick_close_to_open", DefaultFlag.getValue());
        }
        // When the filter reports disabled, the state is toggled straight away and the activity
        // finishes with no animation.
        if (FilterController.isDisabled()) {
            if (turnOn) {
                FilterController.startFilterWithSettings(this);
            } else {
                FilterController.stopFilter(this);
            }
            finish();
        }
        setContentView(R.layout.activity_quick_switch);
        rootLayout = findViewById(R.id.root_layout);
        progressContainer = findViewById(R.id.progressContainer);
        bottomView = findViewById(R.id.bottom);
        dashedProgress = findViewById(R.id.dashed_progress);
        placeholderText = findViewById(R.id.reduce_tv_placeHolder);
        filterStateText = findViewById(R.id.filter_state_tv);
        circle4 = findViewById(R.id.circle_4);
        circle6First = findViewById(R.id.circle_6_1);
        circle6Second = findViewById(R.id.circle_6_2);
        circle8 = findViewById(R.id.circle_8);
        circle12 = findViewById(R.id.circle_12);

        logoPlaceholder = findViewById(R.id.logo_placeHolder);
        logoView = findViewById(R.id.logo);
        switchStateText = findViewById(R.id.switch_state_tv);
        scanIcon = findViewById(R.id.scan_iv);
        scanMask = findViewById(R.id.scan_mask_view);
        phoneIcon = findViewById(R.id.phone_iv);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Closes only on a press that began after the result fade ended. A press
                    // already down while the animation was running does not close the dialog when
                    // it lifts.
                    if (lastAnimEndTime != 0
                        && event.getDownTime() > lastAnimEndTime) {
                        finish();
                    }
                }
                // The root gets a touch only when no child took it; taking the press brings its
                // lift here too.
                return true;
            }
        });

        filterStateText.setText(R.string.user_present_activity_title);
        switchStateText.setText(getText(turnOn ? R.string.turn_on_protect_mode
            : R.string.turn_off_protect_mode));
        logoView.setImageResource(turnOn ? R.mipmap.logo_light_dialog : R.mipmap.logo_gray_dialog);

        getWindow().getDecorView().getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout can pass before the bottom panel is measured, so the listener waits
                    // for a non-zero width. It then removes itself so the setup runs once.
                    if (bottomView.getWidth() != 0) {
                        getWindow().getDecorView().getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                        // Parks the panel just below the root's bottom edge, so the next slide
                        // reveals exactly progressContainer's height of it.
                        bottomView.setY(rootLayout.getY() + rootLayout.getHeight());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomView.animate()
                                    .translationYBy(-progressContainer.getHeight())
                                    .setListener(new AnimationEndListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            bbase.usage().record("quick_dialog_first_page",
                                                DefaultFlag.getValue());
                                            animateCircles();
                                        }
                                    })
                                    .setDuration(500)
                                    .start();
                            }
                        }, 400);
                    }
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Moves each circle outward by a multiple of 25dp over 400ms. With move = 50px (2x density),
     * circle4 shifts +75px in x and -75px in y. All five start together with the same duration, so
     * only circle12 carries a listener, and its end starts the scan.
     */
    private void animateCircles() {
        int move = DensityUtils.dpToPx(this, 25);
        circle4.animate()
            .translationXBy(move * 1.5f).translationYBy(-move * 1.5f)
            .setDuration(400)
            .setInterpolator(new DecelerateInterpolator())
            .setListener(null)
            .start();
        circle6First.animate()
            .translationXBy(move * 3.5f).translationYBy(-move * 3f)
            .setDuration(400)
            .setInterpolator(new DecelerateInterpolator())
            .setListener(null)
            .start();
        circle6Second.animate()
            .translationXBy(-move * 3f).translationYBy(move * 2.5f)
            .setDuration(400)
            .setInterpolator(new DecelerateInterpolator())
            .setListener(null)
            .start();
        circle8.animate()
            .translationXBy(-move * 3.2f).translationYBy(-move * 2.2f)
            .setDuration(400)
            .setInterpolator(new DecelerateInterpolator())
            .setListener(null)
            .start();
        circle12.animate()
            .translationXBy(move * 3.2f).translationYBy(move * 3.2f)
            .setDuration(400)
            .setInterpolator(new DecelerateInterpolator())
            .setListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startScanning();
                }
            })
            .start();
    }

    /**
     * The progress spins for 2000ms, the same length as the mask animations started in
     * showScanMask. Then spinning stops and the result fades in.
     */
    private void startScanning() {
        dashedProgress.startSpinning();
        showScanMask();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dashedProgress.setAnimStart(false);
                showResult();
            }
        }, 2 * 1000);
    }

    Handler uiHandler = new Handler();

    /**
     * Swaps the title to the final state and runs 700ms fades: the logo and title come in while
     * the scan views and phone icon go out. The circles are reset at the same moment. Only the
     * phone icon's end callback does the work that closes the sequence.
     */
    private void showResult() {
        filterStateText.setText(turnOn ? R.string.under_protect_mode : R.string.exit_protect_mode);
        filterStateText.animate()
            .alpha(1)
            .setDuration(700)
            .setListener(null)
            .start();
        dashedProgress.animate()
            .alpha(0)
            .setDuration(700)
            .setListener(null)
            .start();
        logoView.animate()
            .alpha(1)
            .setDuration(700)
            .setListener(null)
            .start();
        switchStateText.animate()
            .alpha(0)
            .setDuration(700)
            .setListener(null)
            .start();
        scanMask.animate()
            .alpha(0)
            .setDuration(700)
            .setListener(null)
            .start();
        scanIcon.animate()
            .alpha(0)
            .setDuration(700)
            .setListener(null)
            .start();
        circle4.reset();
        circle6First.reset();
        circle6Second.reset();
        circle8.reset();
        circle12.reset();
        phoneIcon.animate()
            .alpha(0)
            .setDuration(700)
            .setListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Recorded before the filter call, so the touch listener accepts only presses
                    // that start from here on.
                    lastAnimEndTime = SystemClock.uptimeMillis();
                    canFinish = true;

                    // The filter is switched only now, after every animation stage has finished.
                    if (turnOn) {
                        FilterController.startFilterWithSettings(QuickSwitchActivity.this);
                    } else {
                        FilterController.stopFilter(QuickSwitchActivity.this);
                    }

                    if (autoAnimate && !animationStarted) {
                        moveToHeader();
                    }
                }
            })
            .start();
    }

    private void showScanMask() {
        // scan
        scanMask.setBackgroundColor(
            DensityUtils.getMaskColor(this, false));
        scanMask.setAlpha(0.5f);
        // The filter has not been toggled yet at this point, so isAlive still reflects the state
        // at launch. A running filter plays the mask sliding out, and a stopped one plays it
        // sliding in.
        if (FilterController.isAlive()) {
            animateOut(scanMask, 2 * 1000, null);
            animateOut(scanIcon, 2 * 1000, null);
        } else {
            animateIn(scanMask, 2 * 1000, null);
            animateIn(scanIcon, 2 * 1000, null);
        }
    }

    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Guarded by animationStarted so the move happens at most once. After 400ms it slides the
     * panel up the rest of its height, scales the logo to 1 and flies the logo and title to their
     * placeholders.
     */
    private synchronized void moveToHeader() {
        if (animationStarted) {
            return;
        }
        animationStarted = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The first slide already raised the panel by progressContainer's height. For
                // example, a 600px panel with a 200px container now moves 400px more, 600px in
                // total.
                int move = bottomView.getHeight() - progressContainer.getHeight();
                bottomView.animate()
                    .translationYBy(-(move))
                    .setDuration(500)
                    .setListener(null)
                    .start();
                logoView.animate()
                    .scaleX(1).setDuration(500)
                    .setListener(null)
                    .start();
                logoView.animate()
                    .scaleY(1).setDuration(500)
                    .setListener(null)
                    .start();
                logoView.animate()
                    .x(logoPlaceholder.getX())
                    .setDuration(500)
                    .setListener(null)
                    .start();
                logoView.animate()
                    .y(logoPlaceholder.getY())
                    .setDuration(500)
                    .setListener(null)
                    .start();
                filterStateText.animate()
                    .x(placeholderText.getX())
                    .setDuration(500)
                    .setListener(null)
                    .start();

                // Centres the title vertically on the logo placeholder using integer halves. With
                // placeholder y 100, height 60 and text height 20, y = 100 + 30 - 10 = 120.
                float y = logoPlaceholder.getY()
                    + logoPlaceholder.getHeight() / 2 - filterStateText.getHeight() / 2;
                filterStateText.animate()
                    .y(y)
                    .setDuration(500)
                    .setListener(null)
                    .start();
            }
        }, 400);
    }

    /**
     * Reuses the sliding_in resource but overrides its duration. No fill-after means the view
     * returns to its own state once the animation ends.
     */
    private void animateIn(View view, int duration, Animation.AnimationListener l) {
        Animation animation = AnimationUtils.loadAnimation(this,
            R.anim.sliding_in);
        animation.setDuration(duration);
        animation.setFillAfter(false);
        animation.setAnimationListener(l);
        view.startAnimation(animation);
    }

    private void animateOut(View view, int duration, Animation.AnimationListener l) {
        Animation animation = AnimationUtils.loadAnimation(this,
            R.anim.sliding_out);
        animation.setDuration(duration);
        // Fill-after keeps the last sliding_out frame on screen, so the view stays gone after the
        // animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(l);
        view.startAnimation(animation);
    }

    /**
     * Animator.cancel also delivers onAnimationEnd. The listeners on bottomView and circle12 are
     * cleared first, so cancelling cannot start the next stage.
     */
    private void cancelAnimations() {
        dashedProgress.animate().cancel();
        bottomView.animate().setListener(null).cancel();
        circle12.animate().setListener(null).cancel();
        filterStateText.animate().cancel();
    }

    @Override
    public void onBackPressed() {
        // Back presses during the animation are swallowed, so the toggle cannot be abandoned
        // halfway.
        if (canFinish) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this transition replaces the default close animation.
        overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            cancelAnimations();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (mainHandler != null) {
            // A null token removes every pending runnable, so no delayed stage touches views after
            // destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
