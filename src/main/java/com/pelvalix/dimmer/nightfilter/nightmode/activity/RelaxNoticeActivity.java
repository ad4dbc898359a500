/*
 * Runs a four-step timed neck exercise and then shows a completion overlay. Each step fills one
 * segmented progress bar from 0 to 1 over 4 seconds while a frame animation and a looping tick
 * sound play. When a step's animator ends, it starts the next step; after the fourth step it shows
 * the completion overlay with a blinking-eye loop and an end sound. The lifecycle callbacks pause
 * and resume the shared animator, frames and media player, using fields such as playbackPosition
 * and exerciseFinished. Below KitKat, pausing is emulated by an update listener that freezes the
 * interpolator.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.eldedor.android.mediation.api.IMaterial;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.animation.AnimationEndListener;
import com.pelvalix.dimmer.nightfilter.nightmode.listener.animation.AnimationRepeatListener;
import com.pelvalix.dimmer.nightfilter.nightmode.core.DefaultFlag;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.CircleSegmentProgressBar;

public class RelaxNoticeActivity extends BBaseActivity {
    //这里是四个阶段的进度
    private CircleSegmentProgressBar circleProgress1;
    private CircleSegmentProgressBar circleProgress2;
    private CircleSegmentProgressBar circleProgress3;
    private CircleSegmentProgressBar circleProgress4;

    private TextView noticeText;
    private View rootLayout;
    private ImageView neckImage;

    private View topLayout;
    private View contentLayout;
    private Button againButton;

    //这是阶段进度条的图标
    private View eyeOpenView;
    private View eyeCloseView;
    private View completeImage;

    /**
     * A single player serves both the tick loop and the end sound; each play call resets it before
     * loading a new asset, and onDestroy releases it and sets it to null.
     */
    private MediaPlayer player;

    /**
     * Holds the current step's animator; startExerciseStep cancels the previous one before
     * replacing this reference, so onPause and onResume act on the step in progress.
     */
    private ValueAnimator progressAnimator;
    private ValueAnimator blinkAnimator;
    /**
     * Counts repeats of blinkAnimator; the repeat listener sets it back to 0 at 15, so it cycles
     * from 0 to 15.
     */
    private int blinkCount = 0;

    private View adContainer;
    
    private AnimationDrawable neckAnimation;
    /**
     * Set once step four ends; onResume checks it so the tick loop is not restarted after the
     * exercise is over.
     */
    private boolean exerciseFinished;

    private PausableAnimatorListener pauseListener;
    /**
     * A nonzero value means onPause paused a playing sound at that position and it can be resumed;
     * zero means there is nothing to resume.
     */
    private int playbackPosition;
    /**
     * Tracks which of the two eye views toggleEyes last made visible; false means the open-eye
     * view.
     */
    private boolean eyesClosed;
    private Handler handler = new Handler();
    /**
     * Shared by the progress animator's start delay and the frameStarter post, so the frames and
     * the bar start together.
     */
    private int startDelay;
    /**
     * startExerciseStep sets this before posting frameStarter, so the runnable loads the current
     * step's drawable.
     */
    private int currentFrameRes = R.drawable.neck_exercise_1;
    /**
     * Casts the new background to AnimationDrawable, so currentFrameRes must name a
     * frame-animation drawable, otherwise this throws ClassCastException.
     */
    private Runnable frameStarter = new Runnable() {
        @Override
        public void run() {
            neckImage.setBackgroundResource(currentFrameRes);
            neckAnimation = (AnimationDrawable) neckImage.getBackground();
            neckAnimation.start();
        }
    };
    /**
     * Guards onResume so adRunnable is posted only once; the catch block clears it so a later
     * resume can try again.
     */
    private boolean adRequested;
    private LinearLayout progressBarLayout;
    /**
     * Consumed at most once: back press or a UI-hidden trim records the event and clears the flag.
     */
    private boolean adPendingShow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relax_notice_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//这里是设置状态栏的一些设置
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bbase.usage().record("relax_dialog_show", DefaultFlag.getValue());//这里是记录一下打开了放松页面
        FilterController.recordEnterMain();
        // Created up front; both play methods also create a player if this one was released and
        // set to null.
        player = new MediaPlayer();
        initViews();//初始化控件
        // The 400 ms post delay adds to step one's own 500 ms start delay, so the first bar begins
        // filling about 900 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startExerciseStep(R.drawable.neck_exercise_1, 1, circleProgress1);//开始设置第一个动画和进度
                playTickSound();//播放打点音频
            }
        },400);
    }

    //这里设置颜色，点击事件什么的
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(PreferenceSettings.getFilterColor(this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        noticeText = findViewById(R.id.exercise_notice);
        againButton = findViewById(R.id.relax_again);
        neckImage = findViewById(R.id.neck_exercise_img);
        eyeCloseView = findViewById(R.id.eye_close);
        eyeOpenView = findViewById(R.id.eye_open);
        completeImage = findViewById(R.id.relax_complete_img);
        circleProgress1 = findViewById(R.id.circle_segment_progress_1);
        circleProgress2 = findViewById(R.id.circle_segment_progress_2);
        circleProgress3 = findViewById(R.id.circle_segment_progress_3);
        circleProgress4 = findViewById(R.id.circle_segment_progress_4);
        circleProgress1.setProgressColor(PreferenceSettings.getFilterColor(this));
        circleProgress2.setProgressColor(PreferenceSettings.getFilterColor(this));
        circleProgress3.setProgressColor(PreferenceSettings.getFilterColor(this));
        circleProgress4.setProgressColor(PreferenceSettings.getFilterColor(this));
        progressBarLayout = findViewById(R.id.neck_progress_bar);
        contentLayout = findViewById(R.id.content_layout);
        topLayout = findViewById(R.id.top_layout);
        adContainer = findViewById(R.id.ad_container);
        noticeText.setText(getString(R.string.relax_activity_content_countdown));
        // SRC_IN keeps the shape of the button's background and replaces its colour with the
        // filter colour; buttons without a background are skipped.
        Drawable background = againButton.getBackground();
        if (background != null) {
            background.setColorFilter(PreferenceSettings.getFilterColor(this), PorterDuff.Mode.SRC_IN);
        }
        // Undoes what showCompletion changed (alpha, scale, visibility), zeroes all four bars
        // because each step leaves its bar at 1, stops the blink loop, clears exerciseFinished,
        // then restarts step one and the tick sound.
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("relax_dialog_again", DefaultFlag.getValue());
                noticeText.setText(getString(R.string.relax_activity_content_countdown));
                neckImage.setAlpha(1.0f);
                neckImage.setScaleX(1.0f);
                neckImage.setScaleY(1.0f);
                progressBarLayout.setVisibility(View.VISIBLE);
                neckImage.setVisibility(View.VISIBLE);
                completeImage.setVisibility(View.INVISIBLE);
                againButton.setVisibility(View.INVISIBLE);
                circleProgress1.setProgress(0);
                circleProgress2.setProgress(0);
                circleProgress3.setProgress(0);
                circleProgress4.setProgress(0);
                if (blinkAnimator != null) {
                    blinkAnimator.cancel();
                }
                exerciseFinished = false;
                startExerciseStep(R.drawable.neck_exercise_1, 1, circleProgress1);
                playTickSound();
                FilterController.isDisabled();
            }
        });
    }

    /**
     * Steps are chained through the animator's end listener: level n ends by calling this for
     * level n+1 with the next drawable and bar, and level 4 ends in the completion path. For
     * example, step two starts 1200 ms after step one ends and finishes 5200 ms later. Any
     * exception is printed, which leaves the chain stopped at that step.
     */
    private void startExerciseStep(int currentFrameRes, final int currentLevel, final CircleSegmentProgressBar progressBar) {//覆盖层中的进度要做出变换
        try {
            this.currentFrameRes = currentFrameRes;
            // A max of 1 matches the animator's 0..1 range, so the animated value maps directly to
            // the fraction of the bar filled.
            progressBar.setMax(1f);
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            progressAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(4000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    progressBar.setProgress(progress);
                }
            });
            // A new pause listener is made for each step, and the field keeps the latest one, so
            // the pre-KitKat pause path always controls the running step.
            pauseListener = new PausableAnimatorListener();
            progressAnimator.addUpdateListener(pauseListener);
            progressAnimator.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Between steps the static neck_0 image is shown; the next step's frameStarter
                    // brings the animation back after its start delay.
                    if (neckAnimation != null && neckImage != null) {
                        neckAnimation.stop();
                        neckImage.setBackgroundResource(R.drawable.neck_0);
                    }
                    switch (currentLevel) {
                        case 1:
                            startExerciseStep(R.drawable.neck_exercise_2, 2, circleProgress2);
                            break;
                        case 2:
                            startExerciseStep(R.drawable.neck_exercise_3, 3, circleProgress3);

                            break;
                        case 3:
                            startExerciseStep(R.drawable.neck_exercise_4, 4, circleProgress4);
                            break;
                        case 4:
                            // On a finishing activity the completion event and overlay are
                            // skipped, but exerciseFinished is still set and the sound still
                            // stopped.
                            if (!isFinishing()) {
                                bbase.usage().record("neck_exercise_complete", DefaultFlag.getValue());//显示覆盖层，记录显示
                                showCompletion();
                            }
                            exerciseFinished = true;
                            // In the normal path, showCompletion has already reset the player to
                            // load the end sound, so isPlaying is false and the stop is skipped.
                            // When showCompletion was skipped, the tick loop is still playing and
                            // is stopped here.
                            if (player != null && player.isPlaying()) {//进度条结束停止播放
                                player.stop();
                            }
                            break;
                    }
                }
            });
            // Step one waits 500 ms; later steps wait 1200 ms, so the static pose shows briefly
            // between steps.
            if (currentLevel != 1) {
                startDelay = 1200;
            } else {
                startDelay = 500;
            }
            progressAnimator.setStartDelay(startDelay);
            handler.postDelayed(frameStarter, startDelay);

            progressAnimator.start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Over 500 ms the neck image fades to alpha 0 and shrinks to 0.3 scale, and only the scale
     * animation's end hides it and shows the again button. Meanwhile the completion image starts
     * at alpha 0 and scale 0.2 and grows in over the same 500 ms.
     */
    private void showCompletion() {//这里是覆盖层的动画，就是缩小消失的那个，然后再次进行眨眼
        progressBarLayout.setVisibility(View.INVISIBLE);
        neckImage.animate().alpha(0f).setDuration(500).setListener(null).start();
        neckImage.animate().scaleX(0.3f).scaleY(0.3f).setDuration(500).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (neckImage != null) {
                    neckImage.setVisibility(View.INVISIBLE);
                    againButton.setVisibility(View.VISIBLE);
                }
            }
        }).start();
        completeImage.setVisibility(View.VISIBLE);
        completeImage.setAlpha(0f);
        completeImage.setScaleX(0.2f);
        completeImage.setScaleY(0.2f);
        completeImage.animate().alpha(1f).setDuration(500).setListener(null).start();
        // The target scale is 1.2 when FilterController.isAlive() returns true and 1.0 otherwise.
        if (!FilterController.isAlive()) {
            completeImage.animate().scaleX(1f).scaleY(1f).setDuration(500).setListener(null).start();
        } else {
            completeImage.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500).setListener(null).start();
        }
        noticeText.setText(getString(R.string.relax_activity_content_complete));
        // The end sound plays only when no paused sound position is waiting to be resumed.
        if (playbackPosition == 0) {
            playEndSound();
        }
        // The animated values are never read; the animator serves as a 200 ms timer that repeats
        // forever and fires the repeat listener each period.
        blinkAnimator = ObjectAnimator.ofFloat(0f, 1f);
        blinkAnimator.setDuration(200);
        blinkAnimator.setRepeatMode(ObjectAnimator.RESTART);
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        blinkAnimator.addListener(new AnimationRepeatListener() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                blinkCount++;
                // Trace from eyes open: repeats 1 to 4 toggle closed, open, closed, open; 5 to 8
                // do nothing; 9 and 10 close and reopen; 11 to 14 do nothing; and 15 resets the
                // count, so the pattern repeats every 15 × 200 ms = 3000 ms. Because each cycle
                // has an even number of toggles, the eyes end each cycle in the state they
                // started.
                switch (blinkCount) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        toggleEyes();
                        break;
                    case 9:
                    case 10:
                        toggleEyes();
                        break;
                    case 15:
                        blinkCount = 0;
                        break;
                    default:
                        break;
                }
            }
        });
        blinkAnimator.start();
    }

    /**
     * Flips eyesClosed and makes exactly one of the two eye views visible.
     */
    private void toggleEyes() {//这里是执行覆盖层上的眨眼动画
        if (eyesClosed) {
            eyesClosed = false;
            eyeOpenView.setVisibility(View.VISIBLE);
            eyeCloseView.setVisibility(View.INVISIBLE);
        } else {
            eyesClosed = true;
            eyeCloseView.setVisibility(View.VISIBLE);
            eyeOpenView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the player if it is playing and resets it to idle, which setDataSource requires. It
     * then loads tick.mp3 by offset and length, because the asset lives inside the packaged file.
     * It turns looping on and prepares asynchronously, and playback starts in onPrepared.
     */
    private void playTickSound() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
            } else {
                player = new MediaPlayer();
            }
            player.reset();
            AssetFileDescriptor descriptor = getAssets().openFd("tick.mp3");
            player.setLooping(true);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed once setDataSource has returned, because the player no
            // longer needs it.
            descriptor.close();
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same load sequence as playTickSound, but without looping, so the end sound plays once.
     */
    private void playEndSound() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
            } else {
                player = new MediaPlayer();
            }
            player.reset();
            AssetFileDescriptor descriptor = getAssets().openFd("relax_end.mp3");
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Restarts the frame animation, then resumes the progress bar: on KitKat and later through
     * Animator.resume, below that through the freezing listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (neckAnimation != null) {
            neckAnimation.start();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (progressAnimator != null && progressAnimator.isPaused()) {
                progressAnimator.resume();
            }
        } else {
            if (pauseListener != null && pauseListener.isPaused()) {
                pauseListener.resume();
            }
        }
        // Example: onPause saved 1800 ms, so this clears the field and start() continues the tick
        // loop from that point. A saved position of exactly 0 would not be resumed.
        if (!exerciseFinished && playbackPosition != 0) {
            playbackPosition = 0;
            try {
                // start() throws IllegalStateException if the player is not in a startable state;
                // the error is only printed.
                player.start();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (!FilterController.isDisabled()) {
            try {
                // An ad is requested when no material is held or the held one has expired; the
                // container is hidden until then.
                if (adMaterial == null || adMaterial.isExpired()) {
                    if (!adRequested) {
                        adRequested = true;
                        adContainer.setVisibility(View.GONE);
                        adHandler.post(adRunnable);
                    }
                }
            } catch (Exception e) {
                adRequested = false;
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Stops the frames and pauses progress by the same API-level split as onResume. The sound
     * position is saved only if something was actually playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (neckAnimation != null) {
            neckAnimation.stop();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (progressAnimator != null) {
                progressAnimator.pause();
            }
        } else {
            if (pauseListener != null) {
                pauseListener.pause();
            }
        }
        if (player != null && player.isPlaying()) {
            player.pause();
            playbackPosition = player.getCurrentPosition();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            contentLayout.animate().cancel();
            neckImage.animate().cancel();
            // Listeners are removed before cancel, because cancel reports the animation's end to
            // them, which would otherwise start the next step or the completion overlay on a
            // destroyed activity.
            if (progressAnimator != null) {
                progressAnimator.removeAllListeners();
                progressAnimator.cancel();
                progressAnimator.removeAllUpdateListeners();
            }
            if (neckAnimation != null) {
                neckAnimation.stop();
            }
            if (blinkAnimator != null) {
                blinkAnimator.cancel();
            }
            // Drops any pending frameStarter and the initial delayed step start.
            handler.removeCallbacksAndMessages(null);
            if (player != null) {
                player.release();
                player = null;
            }
            bbase.hades().destroy(adMaterial);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * After the default back handling, records a pending ad show once and opens
     * MainFilterActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adPendingShow) {
            adPendingShow = false;
            bbase.usage().record("ad_real_show_relax", DefaultFlag.getValue());
        }
        Intent intent = new Intent(this, MainFilterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the screen's UI goes to the background; a pending ad
        // show is recorded once, as on back press.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (adPendingShow) {
                adPendingShow = false;
                bbase.usage().record("ad_real_show_relax", DefaultFlag.getValue());
            }
        }
    }

    // 低版本上通过固定插值器冻结动画，实现暂停和恢复
    private class PausableAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * pause() and resume() only flip these flags; the freezing itself happens in the next
         * update callback.
         */
        private boolean paused = false;
        private boolean interpolatorSet = false;
        private float frozenFraction = 0f;
        private long frozenPlayTime = 0L;
        private CountDownTimer countDownTimer;

        public boolean isPaused() {
            return paused;
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
            // Clearing this makes the next pause capture a fresh play time and fraction.
            interpolatorSet = false;
        }

        /**
         * While paused, the first update records the play time and fraction and installs an
         * interpolator that always returns that fraction, so the bar stops moving. Each update
         * then runs a one-frame timer that winds the clock back to the saved play time, so the 4 s
         * duration never runs out. After resume, the interpolator is set to null, which makes the
         * animator interpolate linearly, and the timer is cancelled.
         */
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            if (paused) {
                if (!interpolatorSet) {
                    frozenPlayTime = animation.getCurrentPlayTime();
                    frozenFraction = animation.getAnimatedFraction();
                    animation.setInterpolator(new TimeInterpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            return frozenFraction;
                        }
                    });
                    interpolatorSet = true;
                }

                if (countDownTimer == null) {
                    // Both the total length and the tick interval are one animation frame delay,
                    // so onFinish fires about one frame later.
                    countDownTimer = new CountDownTimer(ValueAnimator.getFrameDelay(), ValueAnimator.getFrameDelay()) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            animation.setCurrentPlayTime(frozenPlayTime);
                        }
                    };
                }
                countDownTimer.start();
            } else {
                animation.setInterpolator(null);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }
    }

    /**
     * A null or expired material makes onResume request a new ad; onDestroy passes whatever is
     * held to bbase.hades().destroy.
     */
    private IMaterial adMaterial;
    Handler adHandler = new Handler();//这里是显示AD的
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {


        }
    };

}
