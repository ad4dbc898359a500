/*
 * Builds and drives a screen-filter settings page: a main on/off switch, five colour buttons plus
 * a custom-colour grid dialog, a brightness seek bar, a scheduled start/stop time pair, share
 * buttons, a rate prompt and an embedded ad slot. Most controls write their value to
 * PreferenceSettings or SharePreUtils and then call refreshFilterSwitch, which turns the switch on
 * and calls FilterController.startFilterWithSettings. A broadcast with action
 * "action_update_switch_state", sent by broadcastSwitchState, makes the registered receiver reload
 * the switch and brightness from stored state. The ad path runs requestAd, then loadAd after 500
 * ms, then the fetch callbacks, with adLoading blocking overlapping loads; onDestroy unregisters
 * the receiver and drops pending handler work.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.fragment;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.business.utils.SharePreUtils;
import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.pelvalix.dimmer.nightfilter.nightmode.R;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialIds;
import com.pelvalix.dimmer.nightfilter.nightmode.core.MaterialView;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.EyeRelaxActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.RateGuideActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.AlarmScheduler;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.FilterController;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.PreferenceSettings;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ShareHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ToastHelper;
import com.pelvalix.dimmer.nightfilter.nightmode.utils.ScreenUtils;
import com.pelvalix.dimmer.nightfilter.nightmode.widget.SwitchFixWrapper;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for the filter page; it also handles clicks on the five colour buttons through onClick.
 */
public class NightFilterFragment extends ScrollFragment implements View.OnClickListener {

    /**
     * Registered once, when the view is first built in onCreateView, and unregistered in onDestroy
     * on the same context.
     */
    private SwitchStateReceiver switchReceiver;
    /**
     * The receiver sets it to true only around its own setChecked call; the switch-off branch also
     * clears it.
     */
    private boolean suppressRateCheck;
    private SwitchFixWrapper filterSwitch;
    private View filterSettingContainer;
    private View eyeRelaxLayout;

    private TextView alphaTextView;
    private SeekBar alphaSeekBar;


    private TextView startTimeView;
    private TextView stopTimeView;
    private TextView gangView;
    private SwitchFixWrapper clockSwitch;
    private View adViewContainer;
    private View rootView;
    /**
     * Created lazily by updateColorButtons and reused for every button scale animation.
     */
    private AccelerateInterpolator interpolator;

    /**
     * Any receiver registered for this action, including this fragment's SwitchStateReceiver,
     * rereads the filter state and brightness; the intent carries no extras.
     */
    public static void broadcastSwitchState(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_update_switch_state");
        context.sendBroadcast(intent);
    }

    private GridView colorGrid;
    private View colorChooserView;
    /**
     * -1 means no grid cell is known to match the stored custom colour; getView sets it when a
     * drawn cell matches, and updateColorSelection moves it on a tap.
     */
    private int selectedColorIndex = -1;
    private List<String> colorNames;
    /**
     * Maps a colour button's view id, written as a decimal string, to a 1-based colour index,
     * where 5 means the custom colour; the keys are strings because onClick looks them up with
     * String.valueOf(v.getId()).
     */
    private HashMap<String, Integer> colorIdMap = new HashMap<String, Integer>() {
        {
            put(Integer.toString(R.id.change_color1), 1);
            put(Integer.toString(R.id.change_color2), 2);
            put(Integer.toString(R.id.change_color3), 3);
            put(Integer.toString(R.id.change_color4), 4);
            put(Integer.toString(R.id.change_color5), 5);
        }
    };
    /**
     * Indexed by colour index minus one, so button 1 records "filter_color_1"; onClick records
     * "color_diy_click" for index 5 instead of reading the last entry.
     */
    private String[] colorNameTags = {"filter_color_1", "filter_color_2", "filter_color_3", "filter_color_4", "filter_color_diy"};
    /**
     * Entry 4 is the same drawable in both arrays, and updateColorButtons never applies the
     * selected state to index 4, so the custom button never shows as selected.
     */
    private int[] selectedDrawables = {R.drawable.color_picker1_selected, R.drawable.color_picker2_selected, R.drawable.color_picker3_selected, R.drawable.color_picker4_selected, R.drawable.bg_custom_color_btn};
    /**
     * Parallel to selectedDrawables and indexed 0 to 4 by button position.
     */
    private int[] unselectedDrawables = {R.drawable.color_picker1, R.drawable.color_picker2, R.drawable.color_picker3, R.drawable.color_picker4, R.drawable.bg_custom_color_btn};

    private Handler uiHandler = new Handler();

    /**
     * Filled in initViews in the same order as colorIdMap, so colorViews[i] is the button for
     * colour index i + 1.
     */
    private ImageView colorViews[] = new ImageView[5];

    private SharePreUtils prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prefs is taken before any view is built, because initViews and onResume read the "alive"
        // flag from it.
        prefs = SharePreUtils.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built once for each fragment instance; later calls reuse rootView, so
        // listeners, the colour chooser and the receiver are not set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_filter, container, false);
            initViews();

            setupColorChooser();
            registerSwitchReceiver();
        }
        // A reused rootView can still be attached to the container from an earlier view creation,
        // and a view can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void setupColorChooser() {
        // Inflated once without a parent and reused by showColorDiyDialog every time the dialog
        // opens.
        colorChooserView = View.inflate(getContext(), R.layout.filter_color_choose_layout, null);
        colorGrid = colorChooserView.findViewById(R.id.gride_view);
        // Each entry must be a colour string that Color.parseColor accepts, or getView and the
        // click handler throw.
        colorNames = Arrays.asList(getResources().getStringArray(R.array.custom_choose_colors));
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return colorNames.size();
            }

            @Override
            public Object getItem(int i) {
                return colorNames.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                // A fresh cell is inflated on every call and the recycled view is ignored, so each
                // redraw rebuilds the tint and the tick from the data.
                view = View.inflate(getContext(), R.layout.item_color_choose, null);
                Drawable drawable = view.findViewById(R.id.color_circle_view).getBackground();
                if (drawable != null) {
                    // SRC_IN keeps the circle background's shape and alpha and replaces its colour
                    // with the entry's colour.
                    drawable.setColorFilter(Color.parseColor(colorNames.get(i)), PorterDuff.Mode.SRC_IN);
                }
                // The stored colour is turned into "#" plus lowercase hex with no padding, so
                // opaque red 0xFFFF0000 gives "#ffff0000"; an opaque colour matches only an entry
                // written as eight lowercase hex digits including the ff alpha, and "#ff0000"
                // would never match.
                if (("#" + Integer.toHexString(PreferenceSettings.getCustomColor(getContext()))).equals(colorNames.get(i))) {
                    selectedColorIndex = i;
                    view.findViewById(R.id.tick_view).setVisibility(View.VISIBLE);
                }
                // A tap moves the tick, stores the colour and restarts the filter with it, turning
                // the switch on if it was off.
                view.setOnClickListener(v -> {
                    updateColorSelection(i);
                    PreferenceSettings.setCustomColor(Color.parseColor(colorNames.get(i)));
                    refreshFilterSwitch();
                });
                return view;
            }
        };
        colorGrid.setAdapter(adapter);
    }

    /**
     * Moves the tick from the previously selected cell to the cell at selectionIndex, addressing
     * cells by their adapter position.
     */
    private void updateColorSelection(int selectionIndex) {
        if (selectedColorIndex != -1) {
            // getChildAt counts only laid-out children, from the first visible position; a cell
            // out of view is drawn again from the stored colour when it comes back.
            View cell = colorGrid.getChildAt(selectedColorIndex - colorGrid.getFirstVisiblePosition());
            View tickView = cell != null ? cell.findViewById(R.id.tick_view) : null;
            if (tickView != null) {
                tickView.setVisibility(View.INVISIBLE);
            }
        }
        // With the first visible position at 6 and selectionIndex 8, the new tick is looked up in
        // child 2.
        selectedColorIndex = selectionIndex;
        View tickView = colorGrid.getChildAt(selectionIndex - colorGrid.getFirstVisiblePosition()).findViewById(R.id.tick_view);
        if (tickView != null) {
            tickView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered on the context from getContext; onDestroy unregisters it from the same context.
     */
    private void registerSwitchReceiver() {
        switchReceiver = new SwitchStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_switch_state");
        getContext().registerReceiver(switchReceiver, filter);
    }

    private BBaseMaterialViewCompat adContainer;

    private void initViews() {
        adContainer = rootView.findViewById(R.id.ad_container);
        adViewContainer = rootView.findViewById(R.id.adview_container);

        filterSwitch = rootView.findViewById(R.id.filter_switch);
        eyeRelaxLayout = rootView.findViewById(R.id.eye_relax_layout);

        // Recorded each time the view is built, which with the rootView caching is once per
        // fragment instance.
        bbase.usage().record("eye_relax_show");
        eyeRelaxLayout.setOnClickListener(v -> {
            bbase.usage().record("eye_relax_click");
            Intent intent = new Intent(getContext(), EyeRelaxActivity.class);
            intent.putExtra("source", "main");
            startActivity(intent);
        });
        filterSettingContainer = rootView.findViewById(R.id.filter_setting_container);
        // The settings container is visible only while the filter is running; the switch listener
        // toggles it after that.
        filterSettingContainer.setVisibility(FilterController.isAlive() ? View.VISIBLE : View.GONE);
        boolean isAlive = prefs.getBoolean("alive", false);
        // Set before the listener below is attached, so restoring the stored state does not itself
        // start or stop the filter.
        filterSwitch.setChecked(isAlive);
        filterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                bbase.usage().record("filter_switch_on");
                FilterController.startFilterWithSettings(getContext());
                // suppressRateCheck is set by the receiver while it syncs the switch from outside,
                // so a switch-on caused by another component does not trigger the rating prompt.
                // The receiver clears it again once the sync is done.
                if (!suppressRateCheck) {
                    maybeShowRateDialog();
                }
            } else {
                bbase.usage().record("filter_switch_close");
                FilterController.stopFilter(getContext());
                // Switching off clears the flag, so the next switch-on is not suppressed.
                suppressRateCheck = false;
            }
            // The container follows the switch after the filter has been started or stopped.
            filterSettingContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });


        colorViews[0] = rootView.findViewById(R.id.change_color1);
        colorViews[1] = rootView.findViewById(R.id.change_color2);
        colorViews[2] = rootView.findViewById(R.id.change_color3);
        colorViews[3] = rootView.findViewById(R.id.change_color4);
        colorViews[4] = rootView.findViewById(R.id.change_color5);

        for (ImageView colorView : colorViews) {
            colorView.setOnClickListener(this);
        }
        // Draws the selection for the stored colour index before any click.
        updateColorButtons();
        alphaTextView = rootView.findViewById(R.id.alpha_tv);
        alphaSeekBar = rootView.findViewById(R.id.alpha_sb);
        // Seek bar progress is the stored brightness shown as a percentage; a progress of 40 shows
        // "40%".
        alphaTextView.setText(String.valueOf((PreferenceSettings.getBrightness())) + "%");
        alphaSeekBar.setProgress(PreferenceSettings.getBrightness());
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("FilterFragment", "onProgressChanged: " + progress);
                // Runs for setProgress calls from the receiver as well as drags, since fromUser is
                // not checked, and each run turns the switch on and restarts the filter.
                PreferenceSettings.setBrightness(progress);
                alphaTextView.setText(String.valueOf((PreferenceSettings.getBrightness())) + "%");
                refreshFilterSwitch();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the filter once more with the final value when the drag ends.
                refreshFilterSwitch();
            }
        });

        clockSwitch = rootView.findViewById(R.id.clockswitch);
        startTimeView = rootView.findViewById(R.id.start_time);
        stopTimeView = rootView.findViewById(R.id.stop_time);
        gangView = rootView.findViewById(R.id.gang);

        // setFlags replaces all paint flags with underline alone, which clears anti-aliasing; the
        // next line turns it back on, and the same is done for stopTimeView.
        startTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        startTimeView.getPaint().setAntiAlias(true);
        stopTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        stopTimeView.getPaint().setAntiAlias(true);

        // "22:00" and "07:00" are shown until a time is picked; the toast below falls back to the
        // same defaults.
        startTimeView.setText(SharePreUtils.getInstance().getString("auto_start_time", "22:00"));
        stopTimeView.setText(SharePreUtils.getInstance().getString("auto_stop_time", "07:00"));

        startTimeView.setOnClickListener(v -> showTimePicker(startTimeView, "auto_start_time", true));
        stopTimeView.setOnClickListener(v -> showTimePicker(stopTimeView, "auto_stop_time", false));

        clockSwitch.setChecked(PreferenceSettings.isAutoSwitch());
        clockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceSettings.setAutoSwitch(isChecked);
            if (isChecked) {
                bbase.usage().record("auto_enable_on");
                // Existing automatic alarms are cancelled before scheduling, so enabling replaces
                // them with a pair built from the stored times.
                AlarmScheduler.cancelAutomaticAlarms(getContext());
                AlarmScheduler.scheduleAutomaticAlarms(getContext());
                // The clock_on format string receives the start time first and the stop time
                // second.
                ToastHelper.showToast(String.format(getResources().getString(R.string.clock_on), SharePreUtils.getInstance().getString("auto_start_time", "22:00"), SharePreUtils.getInstance().getString("auto_stop_time", "07:00")), Toast.LENGTH_LONG);
            } else {
                bbase.usage().record("auto_enable_close");
                AlarmScheduler.cancelAutomaticAlarms(getContext());
                ToastHelper.showToast(getText(R.string.clock_off).toString(), Toast.LENGTH_SHORT);
            }
            // The time texts are highlighted while the schedule is on and dimmed while it is off.
            updateTimeTextColor(isChecked);
        });
        updateTimeTextColor(clockSwitch.isSwitchChecked());
        // Alarms are rescheduled from the stored times whenever the view is built while automatic
        // mode is on.
        if (PreferenceSettings.isAutoSwitch()) {
            AlarmScheduler.cancelAutomaticAlarms(getContext());
            AlarmScheduler.scheduleAutomaticAlarms(getContext());
        }

        View shareFacebook = rootView.findViewById(R.id.share_facebook);
        View shareTwitter = rootView.findViewById(R.id.share_twitter);
        View shareInstagram = rootView.findViewById(R.id.share_instagram);
        View shareOther = rootView.findViewById(R.id.share_other);
        shareFacebook.setOnClickListener(v -> {
            bbase.usage().record("share_facebook_click");
            ShareHelper.shareToFacebook(getContext());
        });
        shareTwitter.setOnClickListener(v -> {
            bbase.usage().record("share_twitter_click");
            ShareHelper.shareToTwitter(getContext());
        });
        shareInstagram.setOnClickListener(v -> {
            bbase.usage().record("share_instagram_click");
            ShareHelper.shareToInstagram(getContext());
        });
        shareOther.setOnClickListener(v -> {
            bbase.usage().record("share_other_click");
            ShareHelper.shareApp(getContext());
        });
    }

    /**
     * Uses colorPrimary when the schedule is on and timer_off_text_color otherwise; an exception,
     * such as from a null context after detaching, is logged instead of thrown.
     */
    public void updateTimeTextColor(boolean isChecked) {
        try {
            int color = isChecked ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : ContextCompat.getColor(getContext(), R.color.timer_off_text_color);
            startTimeView.setTextColor(color);
            stopTimeView.setTextColor(color);
            gangView.setTextColor(color);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * The picker opens at the current time of day, not at the stored value, and uses 24-hour mode.
     */
    public void showTimePicker(TextView timeView, final String timeKey, boolean isStartClock) {
        Calendar c = Calendar.getInstance();
        try {
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), (timePicker, hour, minute) -> {
                // timeFormat pads each part to two digits, so hour 7 and minute 5 become "07:05",
                // the same form as the defaults.
                String time = timeFormat.format(hour) + ":" + timeFormat.format(minute);
                timeView.setText(time);
                SharePreUtils.getInstance().putString(timeKey, time);
                // When automatic mode is off the time is only stored; enabling the clock switch
                // later schedules from the stored times.
                if (PreferenceSettings.isAutoSwitch()) {
                    if (isStartClock) {
                        AlarmScheduler.scheduleStartAlarm(getContext());
                        AlarmScheduler.scheduleAutomaticOn(time, getContext());
                    } else {
                        AlarmScheduler.scheduleStopAlarm(getContext());
                        AlarmScheduler.scheduleAutomaticOff(time, getContext());
                    }
                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pattern "00" writes at least two digits, adding a leading zero below 10.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the switch with the stored "alive" flag each time the page resumes.
        filterSwitch.setChecked(prefs.getBoolean("alive", false));

        requestAd();
    }


    /**
     * Set by onVisibilityChanged; requestAd starts a load only while it is true.
     */
    private boolean userVisible;

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.userVisible = visible;
        requestAd();
        // Here the switch follows FilterController.isAlive(), whereas onResume uses the stored
        // flag.
        filterSwitch.setChecked(FilterController.isAlive());
    }

    Handler adHandler = new Handler();

    /**
     * No load is started while FilterController reports disabled; otherwise a load starts only
     * when there is no material or it has expired, none is loading and the page is visible.
     */
    private void requestAd() {
        if (FilterController.isDisabled()) {
            return;
        }

        try {
            if ((embeddedMaterial == null || embeddedMaterial.isExpired()) && !adLoading && userVisible) {
                adLoading = true;
                // The ad container stays hidden until onSuccess shows it again.
                adViewContainer.setVisibility(View.GONE);
                // The 500 ms delay is cancelled by onDestroy if it has not run yet.
                adHandler.postDelayed(loadAdTask, 500);
            }
        } catch (Exception e) {
            adLoading = false;
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * True from scheduling until a fetch or check callback or an exception clears it; while it
     * stays true, requestAd starts no new load.
     */
    private boolean adLoading = false;
    private IEmbeddedMaterial embeddedMaterial;
    Runnable loadAdTask = () -> {
        try {
            loadAd();
        } catch (Exception e) {
            adLoading = false;
            ThrowableExtension.printStackTrace(e);
        }
    };
    /**
     * Records the click under the material's davinci id, then destroys the material one second
     * later so the next requestAd finds it null and loads a new one.
     */
    OnMaterialClickListener adClickListener = new OnMaterialClickListener() {
        @Override
        public void onMaterialClick() {
            try {
                int davinciId = bbase.hades().findMaterialById(MaterialIds.getOtherDavinciId1()).getDavinciId();
                bbase.usage().recordADClick(davinciId);
                new Handler().postDelayed(() -> {
                    if (embeddedMaterial != null) {
                        embeddedMaterial.destroy();
                        embeddedMaterial = null;
                    }
                }, 1000);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
    /**
     * Receives the result of showEmbeddedUseBBase started in loadAd.
     */
    HadesManager.OnEmbeddedMaterialFetchCallback adFetchCallback = new HadesManager.OnEmbeddedMaterialFetchCallback() {
        @Override
        public void onFailed() {
            adLoading = false;
        }

        @Override
        public void onSuccess(IEmbeddedMaterial material) {
            try {
                // The container is shown before the material is stored, since the load that hid it
                // has now succeeded.
                adViewContainer.setVisibility(View.VISIBLE);
                // The material it replaces (an expired one) is released first.
                if (embeddedMaterial != null) {
                    embeddedMaterial.destroy();
                }
                embeddedMaterial = material;
                adLoading = false;
            } catch (Exception e) {
                adLoading = false;
            }
        }
    };

    /**
     * The stored colour index is 1-based, so subtracting one gives the button position; a stored 2
     * scales button 1 to 1.15 with its selected drawable and returns the others to 1.0, each over
     * 300 ms.
     */
    public void updateColorButtons() {
        if (interpolator == null) {
            interpolator = new AccelerateInterpolator();
        }
        int colorIndex = PreferenceSettings.getColorPickIndex() - 1;
        for (int i = 0; i < 5; i++) {
            if (i == colorIndex && i != 4) {
                colorViews[i].setImageResource(selectedDrawables[i]);
                colorViews[i].animate().scaleX(1.15f).scaleY(1.15f).setInterpolator(interpolator).setDuration(300).start();
            } else {
                colorViews[i].setImageResource(unselectedDrawables[i]);
                colorViews[i].animate().scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(300).start();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when no
            // view was built, so the error is caught.
            getContext().unregisterReceiver(switchReceiver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // A load still waiting in its 500 ms delay is dropped, so none starts after destruction.
        adHandler.removeCallbacksAndMessages(null);

        try {
            // Releases the current material and drops both ad listeners.
            bbase.hades().destroy(embeddedMaterial);
            adClickListener = null;
            adFetchCallback = null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the colour buttons use this listener, but ids not in the map are ignored anyway.
        if (colorIdMap.containsKey(String.valueOf(v.getId()))) {
            int colorIndex = colorIdMap.get(String.valueOf(v.getId()));
            // Index 5 opens the custom-colour dialog and is still stored as the colour index
            // below.
            if (colorIndex == 5) {
                showColorDiyDialog();
                bbase.usage().record("color_diy_click", 1);
            } else {
                bbase.usage().record(colorNameTags[colorIndex - 1], 1);
            }
            // Tapping the colour that is already selected does not restart the filter, though
            // index 5 still opens the dialog.
            if (PreferenceSettings.getColorPickIndex() != colorIndex) {
                PreferenceSettings.setColorPickIndex(colorIndex);
                refreshFilterSwitch();
                updateColorButtons();
            }
        }
    }

    private void showColorDiyDialog() {
        // The reused chooser view may still sit in the previous dialog's layout, and a view can
        // have only one parent, so it is detached before setView.
        if (colorChooserView.getParent() != null) {
            ((ViewGroup) colorChooserView.getParent()).removeView(colorChooserView);
        }

        new AlertDialog.Builder(getContext())
                .setView(colorChooserView)
                .setOnDismissListener(dialog -> bbase.usage().record("color_diy_ok_click", PreferenceSettings.getCustomColor(bbase.app())))
                .show();
    }

    /**
     * Every setting change goes through here, so changing a setting always leaves the switch on
     * and the filter started with the current settings.
     */
    private void refreshFilterSwitch() {
        if (!filterSwitch.isSwitchChecked()) {
            filterSwitch.setChecked(true);
        }
        FilterController.startFilterWithSettings(getContext());
    }

    /**
     * Shows the rate prompt at most twice: the first time on continuous use, and a second time
     * more than a week later only if the positive button was never tapped; after a first showing
     * at time T, a call at T plus eight days with no click sets the count to 2 and shows it, and
     * no later call shows it again.
     */
    private void maybeShowRateDialog() {
        if (!FilterController.isContinuousUse()) {
            return;
        }
        if (bbase.hades().hadesShown()) {
            return;
        }

        if (prefs.getInt("rate_show_time", 0) == 0) {
            prefs.putInt("rate_show_time", 1);
            prefs.putString("rate_cancel_time", String.valueOf(System.currentTimeMillis()));
            bbase.usage().record("feedback_popup_show", "first");
        } else if (prefs.getInt("rate_show_time", 0) == 1) {
            // A missing timestamp defaults to now, giving a difference of 0, so the second prompt
            // is not shown.
            if (System.currentTimeMillis() - Long.valueOf(prefs.getString("rate_cancel_time", String.valueOf(System.currentTimeMillis()))) > DateUtils.WEEK_IN_MILLIS) {
                if (!prefs.getBoolean("rate_dialog_clicked", false)) {
                    prefs.putInt("rate_show_time", 2);
                    bbase.usage().record("feedback_popup_show", "second");
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_button_positive, (dialogInterface, which) -> {
                    bbase.usage().record("feedback_popup_love");
                    prefs.putBoolean("rate_dialog_clicked", true);
                    Intent marketIntent = ScreenUtils.getMarketIntent(getContext(), getContext().getPackageName());
                    Intent rateIntent = new Intent(getContext(), RateGuideActivity.class);
                    try {
                        startActivity(marketIntent);
                        // The rate guide opens 500 ms after the market screen; if starting the
                        // market intent throws, the guide is not opened.
                        new Handler().postDelayed(() -> startActivity(rateIntent), 500);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                })
                .setNegativeButton(R.string.rate_button_negative, (dialogInterface, which) -> {
                    bbase.usage().record("feedback_popup_hate");
                    ScreenUtils.openFeedback(getContext());
                })
                .create();
        dialog.show();
        // The dialog buttons exist only after show(), so their colours are set after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.rate_positive));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.rate_negative));
    }

    private void loadAd() {
        // Clears the views of the previous ad before a new one is requested.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        int materialId = MaterialIds.getOtherDavinciId1();
        bbase.usage().recordADFeaturePv(materialId);
        bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                // The fetched material is reported to adFetchCallback, and clicks are reported to
                // adClickListener.
                bbase.hades().showEmbeddedUseBBase(materialId, adContainer, new MaterialView(), adClickListener, adFetchCallback);
            }

            @Override
            public void OnTokenFail() {
                bbase.logw("setAdInfo OnTokenFail" + materialId);
                adLoading = false;
            }

            @Override
            public void OnError() {
                bbase.logw("setAdInfo OnError" + materialId);
                adLoading = false;
            }
        });
    }

    /**
     * Inner receiver that uses the fragment's fields directly; setting suppressRateCheck around
     * setChecked keeps the switch listener from showing the rate prompt.
     */
    class SwitchStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (filterSwitch != null) {
                suppressRateCheck = true;
                filterSwitch.setChecked(FilterController.isAlive());
                suppressRateCheck = false;
            }
            if (alphaSeekBar != null) {
                // If the value differs, this triggers onProgressChanged, which stores the
                // brightness and restarts the filter.
                alphaSeekBar.setProgress(PreferenceSettings.getBrightness());
            }
        }
    }

    @Override
    public String getCustomPageName() {
        // The page name reported for this fragment.
        return "FilterFragment";
    }
}
