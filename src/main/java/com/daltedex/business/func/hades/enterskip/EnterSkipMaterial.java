/*
 * Shows a launch screen with a five-second countdown, a skip button, the app's icon and name, and
 * an embedded material. It calls the finish listener when the user skips, taps the count, or the
 * count reaches zero. A single shared instance is used in this order: init registers it as a
 * lifecycle observer of the activity, checkAndRequestMaterial may look for an already-loaded
 * material, and getView inflates the screen. Activity resume schedules the tick task on a Timer,
 * pause cancels it, and destroy detaches the view, releases the material and clears per-screen
 * state. The tick task runs off the main thread and posts each decrement of mCurrentTime to the
 * main thread.
 */
package com.daltedex.business.func.hades.enterskip;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.LoadMaterialCallBack;
import com.eldedor.android.mediation.api.OnMaterialClickListener;
import com.eldedor.android.mediation.api.OnMaterialCloseListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EnterSkipMaterial implements LifecycleObserver, View.OnClickListener, OnMaterialClickListener {
    /**
     * One Timer serves the instance's whole lifetime, but each schedule needs a fresh LTimerTask
     * because a cancelled TimerTask cannot be scheduled again.
     */
    private Timer mTimer;
    private OnFinishListener mOnFinishListener;
    private View mRoot;
    private TextView mLaunchTimer;
    private BBaseMaterialViewCompat mHadesView;
    private TimerTask mTimerTask;
    /**
     * This is set from the caller's thread in initData and decremented in the posted runnable,
     * hence volatile.
     */
    private volatile int mCurrentTime;
    private IUtility mUtility;
    private static EnterSkipMaterial sInstance;
    private IEmbeddedMaterial mEmbeddedMaterial;
    private Lifecycle mLifecycle;
    /**
     * True once checkAndRequestMaterial has run with a non-zero id; getView then shows the cached
     * material instead of requesting one. It is reset on destroy.
     */
    boolean isCheck;

    @Override
    public void onMaterialClick() {
        bbase.usage().recordADClick(getEnterSkipDavinciId());
    }

    private EnterSkipMaterial() {
        mCurrentTime = 5;
        mTimer = new Timer();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static EnterSkipMaterial getInstance() {
        if (sInstance == null) {
            synchronized (EnterSkipMaterial.class) {
                if (sInstance == null) {
                    sInstance = new EnterSkipMaterial();
                }
            }
        }
        return sInstance;
    }

    /**
     * Works on the shared instance rather than this. Any exception is swallowed, which can leave
     * the listener, utility or observer unset.
     */
    public void init(AppCompatActivity activity, OnFinishListener onFinishListener, IUtility utility) {
        try {
            sInstance.setOnFinishListener(onFinishListener);
            sInstance.setUtility(utility);
            mLifecycle = activity.getLifecycle();
            mLifecycle.addObserver(sInstance);
        } catch (Exception ignore) {
        }
    }

    /**
     * Call this after init so the utility is set. Each call resets the count to five, replaces the
     * task and inflates a new root.
     */
    public View getView() {
        initData();
        initView();
        return mRoot;
    }

    private void initData() {
        mCurrentTime = getAutoVanish();
        mTimerTask = new LTimerTask();
    }

    private int getEnterSkipDavinciId() {
        if (mUtility != null) return mUtility.getEnterSkipDavinciId();
        else return 0;
    }

    private void startToNext() {
        if (mOnFinishListener != null) mOnFinishListener.onFinish();
    }

    /**
     * Runs on every resume. A task nulled by pause is replaced, and mCurrentTime is not reset, so
     * a count paused at 3 resumes with ticks showing 2, 1, 0. From 5, the first tick lands one
     * second after scheduling and the rest follow one second apart, so the finish fires about five
     * seconds in.
     */
    private void startCountDown() {
        if (getAutoVanish() > 0) {
            if (mTimerTask == null) mTimerTask = new LTimerTask();
            mTimer.schedule(mTimerTask, 1000, 1000);
        }
    }

    private void onTimerTrigger() {
        if (getAutoVanish() > 0) {
            startToNext();
        }
    }

    private boolean checkCanShowMaterial() {
        return true;
    }

    private int getAutoVanish() {
        return 5;
    }

    private boolean isCountDown() {
        return true;
    }

    /**
     * Runs on the Timer's thread, so it only posts work to the label; when the label is null the
     * tick passes without counting down.
     */
    class LTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mLaunchTimer != null) {
                mLaunchTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is decremented before it is formatted: with the count at 5 the
                        // label shows " 4", padded to two characters.
                        mLaunchTimer.setText(String.format(Locale.getDefault(), "%2d", --mCurrentTime));
                        if (mCurrentTime == 0) {
                            onTimerTrigger();
                            // The timer runs at a fixed rate, so the task must cancel itself or
                            // the count would go negative; a pause may have done so already.
                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                                mTimerTask = null;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Inflates the screen from the application context with no parent and wires both click targets
     * to onClick. It then either shows the cached material or starts an asynchronous request, and
     * finally fills in the app icon, name and description.
     */
    private void initView() {
        mRoot = LayoutInflater.from(bbase.app()).inflate(R.layout.item_enterskip, null);
        mLaunchTimer = mRoot.findViewById(R.id.tv_launch_timer);
        mLaunchTimer.setText(String.format(Locale.getDefault(), "%2d", mCurrentTime));
        mLaunchTimer.setVisibility(isCountDown() ? View.VISIBLE : View.GONE);
        mLaunchTimer.setOnClickListener(this);
        mRoot.findViewById(R.id.btn_launch_skip).setOnClickListener(this);
        mRoot.findViewById(R.id.tv_time_unit).setVisibility(isCountDown() ? View.VISIBLE : View.GONE);
        mHadesView = mRoot.findViewById(R.id.av_launch_ad_container);
        if (mHadesView != null) {
            // derive the height of the material ad view from the screen width.
            int width = bbase.app().getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = mHadesView.getLayoutParams();
            // For a screen 1080 pixels wide this gives 1080 / 0.65 ≈ 1661.5, truncated to 1661.
            layoutParams.height = (int) (width / 0.65f);
            mHadesView.setLayoutParams(layoutParams);
        }
        // On the cached path the material is shown only if it has not expired, and nothing is
        // requested when it has.
        if (isCheck) {
            if (mEmbeddedMaterial != null && !mEmbeddedMaterial.isExpired()) {
                bbase.usage().recordADShown(getEnterSkipDavinciId());
                //show ad
                mEmbeddedMaterial.setOnMaterialClickListener(this);
                mHadesView.registerCustomMaterialView(new EnterSkipTemplate(), mEmbeddedMaterial, 1);
            }
        } else {
            bbase.usage().recordADFeaturePv(getEnterSkipDavinciId());
            bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    // This reads mUtility directly, without the zero fallback, so the utility must
                    // still be set when this callback runs.
                    final int materialId = mUtility.getEnterSkipDavinciId();
                    bbase.usage().recordADShouldShow(materialId);
                    bbase.hades().requestMaterialBySourceName(materialId, new LoadMaterialCallBack() {
                        @Override
                        public void onFinished() {
                            try {
                                mEmbeddedMaterial = bbase.hades().fetchEmbeddedMaterial(materialId);
                                if (mEmbeddedMaterial != null) {
                                    try {
                                        // This path records clicks and closes against the captured
                                        // id through its own listeners rather than through this
                                        // instance.
                                        mEmbeddedMaterial.setOnMaterialClickListener(new OnMaterialClickListener() {
                                            @Override
                                            public void onMaterialClick() {
                                                bbase.usage().recordADClick(materialId);
                                            }
                                        });
                                        mEmbeddedMaterial.setOnMaterialCloseListener(new OnMaterialCloseListener() {
                                            @Override
                                            public void onMaterialClose() {
                                                bbase.usage().recordADClose(materialId);
                                            }
                                        });
                                        mHadesView.registerCustomMaterialView(new EnterSkipTemplate(), mEmbeddedMaterial, 1);
                                        // The show is recorded only when registration did not
                                        // throw; a failed fetch or registration leaves the slot
                                        // empty with no retry.
                                        bbase.usage().recordADShown(materialId);
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            } catch (Exception e) {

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
            });
        }

        ImageView iconView = mRoot.findViewById(R.id.iv_launch_bottom_icon);
        TextView bottomDescription = mRoot.findViewById(R.id.tv_launch_bottom_description);
        // Without a utility, the layout's own description text stays.
        if (mUtility != null) {
            bottomDescription.setText(mUtility.getDescriptionResource());
        }
        try {
            // The icon and label come from this app's own package; a lookup failure is logged and
            // the layout's defaults stay.
            Drawable appIcon = bbase.app().getPackageManager().getApplicationIcon(bbase.app().getPackageName());
            if (appIcon != null) {
                iconView.setImageDrawable(appIcon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        TextView bottomTitle = mRoot.findViewById(R.id.tv_launch_bottom_title);
        try {
            CharSequence appLabel = bbase.app().getPackageManager().getApplicationLabel(bbase.app().getPackageManager().getApplicationInfo(bbase.app().getPackageName(), PackageManager.GET_META_DATA));
            if (appLabel != null) {
                bottomTitle.setText(appLabel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns true only when the id is non-zero, initialisation is complete, the network is up,
     * the token checks out and a non-expired material is already cached. isCheck is set before
     * those checks, so once the id is non-zero, getView takes the cached path even when this
     * returns false.
     */
    public boolean checkAndRequestMaterial() {
        if (getEnterSkipDavinciId() == 0) return false;
        isCheck = true;
        bbase.usage().recordADFeaturePv(getEnterSkipDavinciId());
        boolean can_show = true;
        boolean networkAvailable = Utils.isNetworkAvailable(bbase.app());
        // Network state counts only after initialisation completes, and the token check below can
        // veto either way.
        if (bbase.initStatus() != bbase.BBaseInitStatus.COMPLETE) {
            can_show = false;
        } else {
            can_show = networkAvailable;
        }
        if (!TokenProvider.checkToken(bbase.app())) {
            can_show = false;
        }
        if (can_show) {//判断初始化完成、网络可用、TokenProvider.checkToken 是否为true
            bbase.usage().recordADShouldShow(getEnterSkipDavinciId());
            mEmbeddedMaterial = bbase.hades().fetchEmbeddedMaterial(getEnterSkipDavinciId());
            if (mEmbeddedMaterial != null && !mEmbeddedMaterial.isExpired()) {
                return true;
            } else {
                // Requests without a callback, so the result is picked up by a later fetch, for
                // instance a later call here.
                bbase.hades().requestMaterialBySourceName(getEnterSkipDavinciId());
                return false;
            }
        } else {
            return false;
        }
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    public void setUtility(IUtility utility) {
        mUtility = utility;
    }

    /**
     * Both the skip button and the count finish the screen; only the skip button records an event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_launch_skip) {
            startToNext();
            bbase.usage().record("/B/ENTER_SKIP_CLICK_SKIP");
        } else if (v.getId() == R.id.tv_launch_timer) {
            startToNext();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        if (checkCanShowMaterial()) {
            startCountDown();
        }
    }

    /**
     * Nulling the task lets the next resume schedule a fresh one, and the count is kept so it
     * continues from where it stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                // Detaching means the activity's hierarchy no longer holds the root, and the
                // shared instance drops its own reference just below.
                parent.removeView(mRoot);
            }
            mRoot = null;
        }
        mOnFinishListener = null;
        // This must run before mUtility is cleared, because getEnterSkipDavinciId falls back to 0
        // once the utility is null.
        bbase.hades().finishRequest(getEnterSkipDavinciId());
        mUtility = null;
        isCheck = false;
        if (mLifecycle != null) {
            mLifecycle.removeObserver(sInstance);
            mLifecycle = null;
        }
        // Releasing the material means a later screen fetches or requests a new one.
        if (mEmbeddedMaterial != null) {
            mEmbeddedMaterial.destroy();
            mEmbeddedMaterial = null;
        }
    }
}
