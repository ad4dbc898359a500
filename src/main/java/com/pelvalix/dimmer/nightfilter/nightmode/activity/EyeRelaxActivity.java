/*
 * Runs an eye-relaxation session: a looping guide video with a start button, then a relax video
 * during which the device vibrates at fixed times, over background music from an asset that the
 * user can switch on or off, with the choice saved in preferences. onCreate builds the views,
 * starts the guide video and prepares the music asynchronously. The start button swaps the guide
 * layout for the relax layout. The relax video's prepared listener schedules the vibrations on the
 * main-looper handler, and its completion sets finished, pauses the music and shows a dialog that
 * restarts the screen. onPause and onResume remember which media was playing and resume only that,
 * onStop drops pending vibrations, and onDestroy stops and releases the players.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;

/**
 * 护眼提醒界面
 */
public class EyeRelaxActivity extends BBaseActivity {
    /**
     * Set once the start button is tapped; onBackPressed reports it as "2" (started) or "1" (still
     * on the guide).
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eye_relax);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // The intent must carry a "source" extra, because a switch on a null String throws. Values
        // other than "main" and "relax", including the empty string the finish dialog passes,
        // record nothing.
        String source = getIntent().getStringExtra("source");
        switch (source) {
            case "main":
                bbase.usage().record("eye_relax_start_show", 1);
                break;
            case "relax":
                bbase.usage().record("eye_relax_start_show", 2);
                break;
        }

        // Created before any video starts, because scheduleVibrations posts to it once the relax
        // video is prepared.
        handler = new Handler(Looper.getMainLooper());
        initViews();
        playGuideVideo();
        playBgm();
    }

    private void initViews() {
        findViewById(R.id.toolbar_back).setOnClickListener(v -> onBackPressed());

        musicStateIcon = findViewById(R.id.music_state);
        // Both drawables are kept as fields because the music toggle decides the current state by
        // comparing the shown drawable with these exact instances.
        musicOffDrawable = getResources().getDrawable(R.mipmap.ic_music_off);
        musicOnDrawable = getResources().getDrawable(R.mipmap.ic_music_on);

        musicEnabled = PreferenceSettings.isRelaxMusic();
        if (musicEnabled) {
            musicStateIcon.setImageDrawable(musicOnDrawable);
        } else {
            musicStateIcon.setImageDrawable(musicOffDrawable);
        }

        musicStateIcon.setOnClickListener(v -> {
            // After the relax video completes, the toggle is ignored so the music stays paused
            // under the finish dialog.
            if (finished) {
                return;
            }

            // The state is read from which drawable instance is shown, not from musicEnabled.
            if (musicStateIcon.getDrawable() == musicOffDrawable) {
                bbase.usage().record("eye_relax_music_on");
                PreferenceSettings.setRelaxMusic(true);
                musicEnabled = true;
                musicStateIcon.setImageDrawable(musicOnDrawable);

                // The player may not be prepared yet; its prepared listener reads musicEnabled,
                // set here with the preference.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } else {
                bbase.usage().record("eye_relax_music_close");
                PreferenceSettings.setRelaxMusic(false);
                musicEnabled = false;
                musicStateIcon.setImageDrawable(musicOffDrawable);

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });

        guideLayout = findViewById(R.id.guide_layout);
        guideVideo = findViewById(R.id.guide_video);
        startButton = findViewById(R.id.eye_relax_start);
        relaxLayout = findViewById(R.id.relax_layout);
        relaxVideo = findViewById(R.id.relax_video);

        startButton.setOnClickListener(v -> {
            // Disabled first so a second tap cannot stop the guide or start the relax video again.
            startButton.setClickable(false);
            started = true;
            bbase.usage().record("eye_relax_start_click");
            guideLayout.setVisibility(View.GONE);

            if (guideVideo != null) {
                guideVideo.stopPlayback();
                guideVideo.setVisibility(View.GONE);
                // Nulling the view makes onPause, onResume, onDestroy and playGuideVideo skip the
                // guide from here on.
                guideVideo = null;
            }

            relaxLayout.setVisibility(View.VISIBLE);
            playRelaxVideo();
        });
    }

    private void playGuideVideo() {
        if (guideVideo == null) {
            return;
        }

        String url = "android.resource://" + getPackageName() + "/" + R.raw.guide_video;
        try {
            guideVideo.setVideoURI(Uri.parse(url));
            guideVideo.start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Places the video surface above the window so the guide is not hidden behind other
        // content.
        guideVideo.setZOrderOnTop(true);
        // Start was already requested before preparation; once prepared, the guide loops and is
        // started again.
        guideVideo.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mp.start();
        });
    }

    private void playRelaxVideo() {
        String url = "android.resource://" + getPackageName() + "/" + R.raw.relax_video;
        try {
            relaxVideo.setVideoURI(Uri.parse(url));
            relaxVideo.start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Vibration timing starts from preparation, so the offsets in scheduleVibrations count
        // from when the relax video can play.
        relaxVideo.setOnPreparedListener(mp -> {
            mp.start();
            scheduleVibrations();
        });

        relaxVideo.setOnCompletionListener(mp -> {
            // Set before the dialog appears so the music toggle stops responding.
            finished = true;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            showFinishDialog();
        });
    }

    private void showFinishDialog() {
        View content = View.inflate(this, R.layout.dialog_eye_relax_finish, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(content)
                .show();

        bbase.usage().record("eye_relax_finish_show");

        content.findViewById(R.id.finish).setOnClickListener(viewFinish -> {
            if (dialog != null && dialog.isShowing()) {
                bbase.usage().record("eye_relax_finish_click");
                dialog.dismiss();
                // Starts a fresh copy of this screen with an empty source, so the session begins
                // again from the guide video; this copy closes.
                Intent intent = new Intent(EyeRelaxActivity.this, EyeRelaxActivity.class);
                intent.putExtra("source", "");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Reuses the existing player (stopping it if playing) or creates one, then resets it so a data
     * source can be set again. Preparation is asynchronous, and the player starts only if
     * musicEnabled is true when preparation finishes. Any failure is logged and the session runs
     * without music.
     */
    private void playBgm() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } else {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.reset();
            AssetFileDescriptor descriptor = getAssets().openFd("eye_relax_bgm.mp3");
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                if (musicEnabled) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Posts the same runnable six times: pairs 3 s apart (7/10, 16/19, 25/28 s) with 9 s between
     * pairs. A single removeCallbacksAndMessages(null) clears all of them.
     */
    private void scheduleVibrations() {
        handler.postDelayed(vibrateRunnable, 7000);
        handler.postDelayed(vibrateRunnable, 10000);
        handler.postDelayed(vibrateRunnable, 16000);
        handler.postDelayed(vibrateRunnable, 19000);
        handler.postDelayed(vibrateRunnable, 25000);
        handler.postDelayed(vibrateRunnable, 28000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes AUDIO_SERVICE lookups through the application context, so views in this activity
        // get the app-level audio manager. Every other service comes from the base context as
        // usual.
        ContextWrapper contextWrapper = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };

        super.attachBaseContext(contextWrapper);
    }

    private Runnable vibrateRunnable = () -> {
        // Skips the buzz once finish() has been called, since posts made before that can still
        // run.
        if (!isFinishing()) {
            vibrate();
        }
    };

    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // One 300 ms pulse per scheduled post.
                vibrator.vibrate(300L);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only a video that onPause actually paused, so one that had not started or had
        // ended is not restarted.
        if (guideVideoPaused && guideVideo != null) {
            guideVideo.start();
        }

        if (relaxVideoPaused && relaxVideo != null) {
            relaxVideo.start();
        }

        // musicPosition acts only as a marker that the music was playing at pause; it is not used
        // to seek, and it is reset so the next pause sets it afresh.
        if (musicPosition != 0) {
            musicPosition = 0;
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records whether each medium was playing before pausing it, because onResume restarts
        // only those.
        if (guideVideo != null && guideVideo.isPlaying()) {
            guideVideoPaused = true;
            guideVideo.pause();
        } else {
            guideVideoPaused = false;
        }

        if (relaxVideo != null && relaxVideo.isPlaying()) {
            relaxVideoPaused = true;
            relaxVideo.pause();
        } else {
            relaxVideoPaused = false;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            musicPosition = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending vibrations are dropped here and not rescheduled, so buzzes that fall due while
        // the screen is stopped are lost.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (guideVideo != null) {
            guideVideo.stopPlayback();
            guideVideo = null;
        }

        if (relaxVideo != null) {
            relaxVideo.stopPlayback();
            relaxVideo = null;
        }

        // Releasing the player means it cannot be reused, so it is set to null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        bbase.usage().record("eye_relax_back_click", started ? "2" : "1");
        // Back to the home page
        try {
            // Back opens the main screen and closes this one instead of returning to the previous
            // task entry. If starting it throws, the default back behaviour is used.
            startActivity(new Intent(this, MainFilterActivity.class));
            finish();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            super.onBackPressed();
        }
    }

    private View guideLayout;
    private VideoView guideVideo;
    private View startButton;
    private View relaxLayout;
    private VideoView relaxVideo;
    private MediaPlayer mediaPlayer;
    /**
     * Non-zero only between a pause that interrupted playing music and the next onResume.
     */
    private int musicPosition;

    private Drawable musicOnDrawable;
    private Drawable musicOffDrawable;
    /**
     * Mirrors the saved preference; the music player's prepared listener reads it to decide
     * whether to start.
     */
    private boolean musicEnabled;
    private ImageView musicStateIcon;

    private boolean guideVideoPaused;
    private boolean relaxVideoPaused;

    private Handler handler;

    /**
     * Set when the relax video completes; it locks the music toggle.
     */
    private boolean finished;
}
