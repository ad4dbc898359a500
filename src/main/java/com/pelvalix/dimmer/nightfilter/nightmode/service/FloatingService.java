package com.pelvalix.dimmer.nightfilter.nightmode.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;

/**
 * Holds the floating dimmer bubble: a small logo over other apps at the right edge that opens the
 * app when tapped.
 */
public class FloatingService extends Service {

    public static final String ACTION_INIT = "floating_init";
    public static final String ACTION_SHOW = "floating_show";
    public static final String ACTION_HIDE = "floating_hide";

    private WindowManager windowManager;
    private ImageView bubble;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null. ACTION_INIT and unknown actions only bring the service up.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_SHOW.equals(action)) {
            showBubble();
        } else if (ACTION_HIDE.equals(action)) {
            hideBubble();
        }
        // Not restarted by the system after it is killed. The bubble returns only with a new show.
        return START_NOT_STICKY;
    }

    private void showBubble() {
        // Already on screen, so a second show adds no second view.
        if (bubble != null) {
            return;
        }
        bubble = new ImageView(this);
        bubble.setImageResource(R.mipmap.icon_logo);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity.start(FloatingService.this, true);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = FilterController.resolveWindowType(this);
        // The bubble never takes focus, so keys and typing still reach the app beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = DensityUtils.dpToPx(this, 48);
        // Square, 48 dp a side; for example, 96 px at density 2.
        params.height = params.width;
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        try {
            windowManager.addView(bubble, params);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Adding fails without the overlay permission. Clearing the field lets a later show
            // try again.
            bubble = null;
        }
    }

    private void hideBubble() {
        if (bubble != null) {
            try {
                windowManager.removeViewImmediate(bubble);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Cleared even when removal threw, so the next show builds a new bubble.
            bubble = null;
        }
    }

    @Override
    public void onDestroy() {
        // The view comes off before the service ends, so no window outlives it.
        hideBubble();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
