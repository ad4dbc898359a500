/*
 * Runs a short full-screen "optimization" animation over the screen filter and then slides an
 * embedded ad into view. onCreate sets the filter to zero brightness, and once layout is done a
 * chain of animation end callbacks runs: the bottom panel slides up, then animateCircles,
 * startOptimizing and showResult, and finally moveAdIntoPlace. The ad loads at the same time, and
 * whichever of the ad callback or the animation chain finishes last moves the ad in, using the
 * shared flags adReady, animationDone and adMovedIn. The user's filter brightness is reapplied
 * either in startOptimizing or, if the screen is left earlier, in onStop. A broadcast with
 * ACTION_FINISH_ACTIVITY closes any showing instance.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.IMaterial;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialIds;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialView;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PopupManager;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.CircleView;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.RotateProgress;

public class AutoOptimizationActivity extends BBaseActivity {
    private View rootLayout;
    private TextView scoreText;
    private View progressContainer;
    private View bottomView;
    private RotateProgress dashedProgress;
    private BBaseMaterialViewCompat adContainer;
    private TextView reducePlaceholder;
    private View shieldPlaceholder;
    private View shield;

    private CircleView circle4;
    private CircleView circle6;
    private CircleView circle8;
    private CircleView circle12;

    private View optimizingView;
    TextView optimizeTip;
    /**
     * Random starting value from 50 to 69, because Math.random() is below 1 and the cast
     * truncates.
     */
    int score;
    /**
     * Random value from 10 to 39. The displayed score counts down to this value, and the result
     * text shows score - reduceAmount.
     */
    int reduceAmount;
    /**
     * Set when the result fade ends. It gates the back key and tells the ad callback that it may
     * move the ad in.
     */
    boolean animationDone;
    /**
     * Set when the ad material arrives, and cleared once its real show has been recorded.
     */
    boolean adReady;
    boolean adMovedIn;
    /**
     * Uptime of the moment touches start closing the screen. It stays 0 until showResult finishes,
     * and 0 means touches are ignored.
     */
    long touchEnableTime;
    private boolean filterRestored;
    Handler uiHandler = new Handler();
    Handler loadHandler = new Handler();

    /**
     * Runs loadAd from the handler queue so that it runs after onCreate returns, and it catches
     * any exception so loading cannot crash the screen.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                loadAd();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };


    private HadesManager.OnCheckCanLoadCallBack loadCallback = new HadesManager.OnCheckCanLoadCallBack() {
        @Override
        public void OnSuccess() {
            final int id = MaterialIds.getOtherDavinciId4();
            bbase.hades().showEmbeddedUseBBase(id, adContainer, new MaterialView(), new OnMaterialClickListener() {
                @Override
                public void onMaterialClick() {
                    bbase.usage().recordADClick(id);
                }
            }, new HadesManager.OnEmbeddedMaterialFetchCallback() {
                @Override
                public void onSuccess(IEmbeddedMaterial material) {
                    adContainer.setVisibility(View.VISIBLE);

                    adMaterial = material;
                    adReady = true;
                    if (animationDone && !adMovedIn) {
                        moveAdIntoPlace();
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        }

        @Override
        public void OnError() {

        }

        @Override
        public void OnTokenFail() {

        }

    };

    private IMaterial adMaterial;
    private FinishReceiver finishReceiver;

    /**
     * NEW_TASK together with CLEAR_TASK starts this screen in a fresh task and clears any
     * activities already in that task, so it can be started from a non-activity context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AutoOptimizationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_optimization);
        // OPTIMIZATION identifies this popup to PopupManager. onDestroy clears the same id, so both
        // values must stay in step.
        PopupManager.getInstance().setCurrentShowing(PopupManager.OPTIMIZATION);
        rootLayout = findViewById(R.id.root_layout);
        adContainer = findViewById(R.id.ad_container);
        progressContainer = findViewById(R.id.progressContainer);
        bottomView = findViewById(R.id.bottom);
        dashedProgress = findViewById(R.id.dashed_progress);
        scoreText = findViewById(R.id.score_tv);
        reducePlaceholder = findViewById(R.id.reduce_tv_placeHolder);
        optimizeTip = findViewById(R.id.optimize_tip);

        circle4 = findViewById(R.id.circle_4);
        circle6 = findViewById(R.id.circle_6);
        circle8 = findViewById(R.id.circle_8);
        circle12 = findViewById(R.id.circle_12);

        shieldPlaceholder = findViewById(R.id.shield_placeHolder);
        shield = findViewById(R.id.shield);
        optimizingView = findViewById(R.id.optimizing);

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a press whose down time is later than touchEnableTime closes the
                    // screen. A press that began during the animations is ignored even if it lifts
                    // afterwards.
                    if (touchEnableTime != 0 && event.getDownTime() > touchEnableTime) {
                        finish();
                    }
                }
                // The root gets a touch only when no child (such as the ad) took it; taking the
                // press brings its lift here too.
                return true;
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "font/DINPro-Light.otf");
        scoreText.setTypeface(font);
        // For example, a random value of 0.73 gives 50 + 14.6, which truncates to 64.
        score = (int) (50 + Math.random() * 20);
        reduceAmount = (int) (10 + 30 * Math.random());
        scoreText.setText(String.valueOf(score));
        optimizeTip.setText(R.string.user_present_activity_title);

        circle4.setPaintColor(Color.parseColor("#ff6600"));
        circle6.setPaintColor(Color.parseColor("#ff6600"));
        circle8.setPaintColor(Color.parseColor("#ff6600"));
        circle12.setPaintColor(Color.parseColor("#ff6600"));


        /*
         * move the bottom view before it get drawn. So there is no chance to see bottom view at initial position
         */
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout passes may run before the panel is measured. The listener waits
                // for a non-zero width, then removes itself so this block runs only once.
                if (bottomView.getWidth() != 0) {
                    getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Places the panel's top edge at the bottom edge of the root layout, just off
                    // screen.
                    bottomView.setY(rootLayout.getY() + rootLayout.getHeight());

                    int colorIndex = PreferenceSettings.getColorPickIndex();
                    // Starts the filter with 0 where restoreFilter passes the stored brightness.
                    // The user's brightness is put back later by restoreFilter.
                    FilterController.startFilterWithAnim(AutoOptimizationActivity.this, 0, colorIndex, 1000);

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Slides the panel up by exactly the progress area's height, so only
                            // that area shows. moveAdIntoPlace later moves it up the rest of the
                            // way.
                            bottomView.animate().translationYBy(-progressContainer.getHeight()).setListener(new SimpleAnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    bbase.usage().record("user_present_dialog_first_show", DefaultFlag.getValue());
                                    animateCircles();
                                }
                            }).setDuration(500).start();
                        }
                    }, 300);
                }
            }
        });

        if (!FilterController.isDisabled()) {
            try {
                // adMaterial is still null at this point in onCreate, so the load is always
                // posted. INVISIBLE keeps the container's layout height, which moveAdIntoPlace
                // reads.
                if (adMaterial == null || adMaterial.isExpired()) {
                    adContainer.setVisibility(View.INVISIBLE);
                    loadHandler.post(loadRunnable);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH_ACTIVITY);
        registerReceiver(finishReceiver, intentFilter);
    }

    private void animateCircles() {
        // 25 dp converted to pixels; each circle moves a multiple of it diagonally outward.
        int offset = DensityUtils.dpToPx(this, 25);
        // setListener(null) clears any listener left on this view's shared ViewPropertyAnimator,
        // so an earlier end callback does not fire again.
        circle4.animate().translationXBy(3 * offset).translationYBy(-2 * offset).setDuration(400).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
        circle6.animate().translationXBy(-3 * offset).translationYBy(2.5f * offset).setDuration(400).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
        circle8.animate().translationXBy(-3.2f * offset).translationYBy(-2.2f * offset).setDuration(400).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
        // Only circle12 carries the end listener, so startOptimizing runs once even though all
        // four circles animate for the same 400 ms.
        circle12.animate().translationXBy(3.2f * offset).translationYBy(3.2f * offset).setDuration(400).setInterpolator(new DecelerateInterpolator()).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startOptimizing();
            }
        }).start();
    }

    final void startOptimizing() {
        dashedProgress.startSpinning();
        // This reapplies the user's filter brightness and sets filterRestored, so onStop will not
        // apply it a second time.
        restoreFilter();
        // Stops the spinner and shows the result after 2 s, which matches the length of the colour
        // and score animation below.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dashedProgress.setAnimStart(false);
                showResult();
            }
        }, 2000);

        // Without a target, ofInt gives a plain int animator. ArgbEvaluator is needed because
        // interpolating packed colour ints numerically would produce unrelated colours.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(
                Color.parseColor("#ff6600"), ContextCompat.getColor(this, R.color.colorPrimary));
        valueAnimator.setDuration(2000);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                dashedProgress.setPaintColor(color);

                // Counts the score down to reduceAmount. For example, with score 64 and
                // reduceAmount 25, amount grows from 0 to 39, so the text goes from 64 to 25.
                int amount = (int) ((score - reduceAmount) * animation.getAnimatedFraction());
                scoreText.setText(String.valueOf(score - amount));
                circle4.setPaintColor(color);
                circle6.setPaintColor(color);
                circle8.setPaintColor(color);
                circle12.setPaintColor(color);
            }
        });
        valueAnimator.start();
    }

    private void showResult() {
        // Fades the tip out over 350 ms, swaps in the "reduced" text, then fades it back in over
        // another 350 ms, which ends together with the 700 ms fades below.
        optimizeTip.animate().alpha(0).setDuration(350).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                String tip = getResources().getText(R.string.user_present_activity_Reduced).toString();
                optimizeTip.setText(tip + " " + (score - reduceAmount) + "%");
                optimizeTip.setTextColor(ContextCompat.getColor(AutoOptimizationActivity.this, R.color.colorPrimary));

                optimizeTip.animate().alpha(1).setDuration(350).setListener(null).start();
            }
        }).start();
        dashedProgress.animate().alpha(0).setDuration(700).setListener(null).start();
        shield.animate().alpha(1).setDuration(700).setListener(null).start();
        optimizingView.animate().alpha(0).setDuration(700).setListener(null).start();
        circle4.disappear();
        circle6.disappear();
        circle8.disappear();
        circle12.disappear();
        // Only this fade's end unlocks input and the back key and schedules the ad move. The other
        // 700 ms fades carry no listener.
        scoreText.animate().alpha(0).setDuration(700).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
                touchEnableTime = SystemClock.uptimeMillis();

                // The 400 ms pause happens before the ad moves in. If the ad is not ready yet, its
                // onSuccess callback moves it in later instead.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adReady && !adMovedIn) {
                            moveAdIntoPlace();
                        }
                    }
                }, 400);
            }
        }).start();
    }

    /**
     * Guarded by the adMovedIn flag, so the layout moves only once, whichever of the two triggers
     * calls first.
     */
    final void moveAdIntoPlace() {

        if (adMovedIn) {
            return;
        }
        adMovedIn = true;
        // The panel has already moved up by the progress area's height, so this moves it up the
        // remainder. For example, with a panel of 800 px and a progress area of 300 px, the first
        // move is 300 and this move is 500.
        int moveY = bottomView.getHeight() - progressContainer.getHeight();
        bottomView.animate().translationYBy(-moveY).setDuration(500).setListener(null).start();

        shield.animate().scaleX(1).setDuration(500).setListener(null).start();
        shield.animate().scaleY(1).setDuration(500).setListener(null).start();
        // Moves the shield from its centred result position onto the placeholder's position in the
        // panel.
        shield.animate().x(shieldPlaceholder.getX()).setDuration(500).setListener(null).start();
        shield.animate().y(shieldPlaceholder.getY()).setDuration(500).setListener(null).start();

        optimizeTip.animate().x(reducePlaceholder.getX()).setDuration(500).setListener(null).start();
        // Vertically centres the tip on the shield placeholder. For example, a top of 100, a
        // placeholder height of 60 and a tip height of 20 give 100 + 30 - 10 = 120.
        float newY = shieldPlaceholder.getY() + shieldPlaceholder.getHeight() / 2 - optimizeTip.getHeight() / 2;
        optimizeTip.animate().y(newY).setDuration(500).setListener(null).start();

        // Starts the ad one container height below its resting place and slides it up to 0.
        adContainer.setTranslationY(adContainer.getHeight());
        progressContainer.setVisibility(View.INVISIBLE);
        adContainer.animate().translationY(0).setDuration(600).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The real-show event is recorded once, only if the ad is still marked ready and
                // the screen is not closing. Clearing adReady stops it being recorded again.
                if (adReady && !isFinishing()) {
                    bbase.usage().record("ad_real_show_optimization", DefaultFlag.getValue());
                    adReady = false;
                }
            }
        }).start();
        bbase.usage().record("user_present_dialog_second_show", DefaultFlag.getValue());
    }

    public void restoreFilter() {
        // The flag is set before the call, so a later onStop skips the restore even if this call
        // throws.
        filterRestored = true;
        FilterController.startFilterWithAnim(this, PreferenceSettings.getBrightness(), PreferenceSettings.getColorPickIndex(), 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Records a page view for this ad slot, then asks whether loading is allowed. The actual fetch
     * happens in loadCallback.OnSuccess.
     */
    private void loadAd() {
        int davinciId = bbase.hades().findMaterialById(MaterialIds.getOtherDavinciId4()).getDavinciId();
        bbase.usage().recordADFeaturePv(davinciId);
        bbase.hades().checkCanLoad(loadCallback);
    }

    /**
     * Listeners are cleared before cancel so that cancelling does not fire the end callbacks that
     * would start the next step, such as startOptimizing or the ad move.
     */
    private void cancelAnimations() {
        dashedProgress.animate().cancel();
        bottomView.animate().setListener(null).cancel();
        circle12.animate().setListener(null).cancel();
        optimizeTip.animate().setListener(null).cancel();
        scoreText.animate().setListener(null).cancel();
        adContainer.animate().setListener(null).cancel();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the result animation has ended.
        if (animationDone) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide transition replaces the default exit
        // animation.
        overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user leaves before startOptimizing runs, the filter would stay at the zero
        // brightness set in onCreate. This puts the stored brightness back.
        if (!filterRestored) {
            try {
                restoreFilter();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the same popup id that onCreate set, and unregisters the receiver registered
            // there.
            PopupManager.getInstance().clearCurrentShowing(PopupManager.OPTIMIZATION);

            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }

            loadCallback = null;
            cancelAnimations();
            bbase.hades().destroy(adMaterial);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (uiHandler != null) {
            // Drops the delayed steps posted on uiHandler, such as showResult and the ad move
            // check, so they do not run after the screen is gone.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public static final String ACTION_FINISH_ACTIVITY = "finish_activity";

    /**
     * Sends an action-only broadcast. Each instance currently registered for it finishes.
     */
    public static void broadcastFinish(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FINISH_ACTIVITY);
        context.sendBroadcast(intent);
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH_ACTIVITY.equals(intent.getAction())) {
                try {
                    // The isFinishing check keeps a screen that is already closing from running
                    // finish and its transition again.
                    if (!isFinishing()) {
                        finish();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Leaves onAnimationEnd abstract, so each subclass supplies only its end step.
     */
    abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
