/*
 * Shows a small floating overlay near the top-right of the screen through WindowManager. Its text
 * highlights a number equal to 30 times the show count kept in SharePreUtils. show() adds the view
 * or refreshes its layout, then schedules a dismissal after five seconds; dismiss() removes it and
 * frees the RELAX slot in PopupManager. A tap on the popup closes it, records a usage event,
 * resets the show count, updates a per-day tap count and starts EyeRelaxActivity.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.EyeRelaxActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.DensityUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PopupManager;

public final class RelaxPopUpView extends RelativeLayout {

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private TextView contentView;
    private int orientation;
    /**
     * While true, show() follows addView with an extra updateViewLayout. It is cleared after that
     * and set again by dismiss().
     */
    private boolean firstShow = true;
    private boolean dismissedByUser;

    public RelaxPopUpView(Context context) {
        super(context);
        inflate(context, R.layout.relax_popup_layout, this);
        contentView = findViewById(R.id.content_tv);
        int storedTimes = SharePreUtils.getInstance().getInt("relax_dialog_show_times", 0);
        // A stored count of 0 is shown as 1, so the text reads 30 rather than 0; a count of 3
        // gives 90.
        int showTimes = storedTimes == 0 ? 1 : storedTimes;
        contentView.setText(buildContentText(String.valueOf(showTimes * 30)));
        findViewById(R.id.root).setOnClickListener(view -> {
            dismiss();
            // The count is read here, before it is reset to 0 below, so the recorded bucket
            // reflects the popup that was tapped: 30 maps to 1, 60 to 2, and any other value, such
            // as 150, to 3.
            int times = SharePreUtils.getInstance().getInt("relax_dialog_show_times", 0);
            int time = times == 0 ? 30 :  times *  30;
            bbase.usage().record("fatigue_reminder_click_pv", time == 30 ? 1 : time == 60 ? 2 : 3) ;
            SharePreUtils.getInstance().putLong("open_screen_time", System.currentTimeMillis());
            SharePreUtils.getInstance().putInt("relax_dialog_show_times", 0);
            int todayClickedCount = SharePreUtils.getInstance().getInt("today_click_relax_popup_count", 0);
            // Compares against the previous tap's time, since the new time is saved only
            // afterwards. The default of 0 is never today, so a first tap sets the count to 1.
            if (DateUtils.isToday(SharePreUtils.getInstance().getLong("last_click_relax_popup_time", 0L))) {
                SharePreUtils.getInstance().putInt("today_click_relax_popup_count", todayClickedCount + 1);
            }else {
                SharePreUtils.getInstance().putInt("today_click_relax_popup_count", 1);
            }
            SharePreUtils.getInstance().putLong("last_click_relax_popup_time", System.currentTimeMillis());
            Intent intent = new Intent(context, EyeRelaxActivity.class);
            intent.putExtra("source", "relax");
            // Needed because starting an activity from a context that is not an Activity requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        initLayoutParams();
        orientation = getContext().getResources().getConfiguration().orientation;
    }

    public CharSequence buildContentText(String keyText) {
        String text = String.format(getContext().getString(R.string.relax_balloon_content), keyText);
        SpannableString span = new SpannableString(text);
        // Colours the first occurrence of keyText in the formatted text, so the number is found
        // wherever the string resource places it.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.tab_select)), text.indexOf(keyText), text.indexOf(keyText) + keyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    public void initLayoutParams() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Android O and later accept TYPE_APPLICATION_OVERLAY for app overlay windows, so the
        // older system type is used only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input stays with the window underneath and touches outside the
        // popup pass through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Combined with RIGHT | TOP gravity, this places the popup 43 dp below the top edge at the
        // right side.
        layoutParams.y = DensityUtils.dpToPx(getContext(), 43.0f);
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    public void show() {
        // getWindowVisibility() reports GONE while the view is not attached to a window, so this
        // chooses between refreshing an existing overlay and adding a new one.
        if (getWindowVisibility() != GONE) {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            try {
                int times = SharePreUtils.getInstance().getInt("relax_dialog_show_times", 0);
                int time = times == 0 ? 30 : times * 30;
                // The usage event and the text refresh happen only when the view is newly added;
                // refreshing an attached popup keeps its old text.
                bbase.usage().record("fatigue_reminder_show_pv", time == 30 ? 1 : time == 60 ? 2 : 3);
                contentView.setText(buildContentText(String.valueOf(time)));
                windowManager.addView(this, layoutParams);
                if (firstShow) {
                    firstShow = false;
                    windowManager.updateViewLayout(this, layoutParams);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Each call queues its own five-second dismissal without removing earlier ones. A popup
        // shown again three seconds after its first show therefore closes two seconds later.
        postDelayed(() -> dismiss(), 5000);
    }

    public void dismiss() {
        dismissedByUser = true;
        // The PopupManager slot is cleared even when the view was not attached, so calling
        // dismiss() on a hidden popup still frees it.
        PopupManager.getInstance().clearCurrentShowing(PopupManager.RELAX);
        firstShow = true;
        if (getWindowVisibility() != GONE) {
            try {
                // Removes the window synchronously, so a show() right afterwards sees the view as
                // detached and adds it again.
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
        }
    }
}
