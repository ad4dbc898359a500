package com.android.utils.hades.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.api.IIncentiveMaterial;
import com.eldedor.android.mediation.api.IMaterialMediaView;
import com.eldedor.android.mediation.api.IMediation;
import com.eldedor.android.mediation.api.IMediationManager;
import com.eldedor.android.mediation.api.IPopupMaterial;
import com.eldedor.android.mediation.api.IStripMaterial;
import com.eldedor.android.mediation.api.LoadMaterialCallBack;
import com.eldedor.android.mediation.api.MaterialViewElement;
import com.eldedor.android.mediation.api.StripSize;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mediation SDK (an ad service, not rebuilt): each position created by the host
 * loads placeholder ads into its cache on request (none for a premium user), hands them out once
 * each, and reports the load on the main thread unless the request was finished first.
 */
final class Mediation implements IMediation, IMediationManager {

    private static final String TAG = "HadesMediation";

    private enum Type { EMBEDDED, POPUP, STRIP, INCENTIVE }

    private static final class Source {
        final Type type;
        final int cacheSize;
        final List<Material> cache = new ArrayList<>();
        final List<LoadMaterialCallBack> pending = new ArrayList<>();
        final Map<MaterialViewElement, Boolean> clickable = new EnumMap<>(MaterialViewElement.class);

        Source(Type type, int cacheSize) {
            this.type = type;
            this.cacheSize = Math.max(1, cacheSize);
        }
    }

    private final Map<Integer, Source> mSources = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void createEmbeddedSource(int id, int cacheSize) {
        mSources.put(id, new Source(Type.EMBEDDED, cacheSize));
    }

    @Override
    public void createEmbeddedSource(int id, int cacheSize, StripSize stripSize) {
        createEmbeddedSource(id, cacheSize);
    }

    @Override
    public void createPopupSource(int id) {
        mSources.put(id, new Source(Type.POPUP, 1));
    }

    @Override
    public void createStripSource(int id) {
        mSources.put(id, new Source(Type.STRIP, 1));
    }

    @Override
    public void createIncentiveSource(int id) {
        mSources.put(id, new Source(Type.INCENTIVE, 1));
    }

    @Override
    public synchronized void requestMaterial(final int id, final LoadMaterialCallBack callBack) {
        final Source source = mSources.get(id);
        final boolean loaded = source != null && !(Hades.sAssist != null && Hades.sAssist.isPremium());
        if (Hades.sAssist != null && Hades.sAssist.debugMode()) {
            Log.d(TAG, "request " + id + (loaded ? " loaded" : " failed"));
        }
        if (loaded) {
            dropExpired(source);
            while (source.cache.size() < source.cacheSize) {
                source.cache.add(create(source.type, id));
            }
        }
        if (callBack == null) {
            return;
        }
        if (source != null) {
            source.pending.add(callBack);
        }
        mHandler.post(() -> {
            synchronized (Mediation.this) {
                if (source != null && !source.pending.remove(callBack)) {
                    return;
                }
            }
            if (loaded) {
                callBack.onFinished();
            } else {
                callBack.onFailed();
            }
        });
    }

    @Override
    public synchronized void finishRequest(int id) {
        Source source = mSources.get(id);
        if (source != null) {
            source.pending.clear();
        }
    }

    @Override
    public synchronized boolean hasCache(int id) {
        Source source = mSources.get(id);
        if (source == null) {
            return false;
        }
        dropExpired(source);
        return !source.cache.isEmpty();
    }

    @Override
    public synchronized List<IEmbeddedMaterial> fetchEmbeddedMaterial(int id) {
        List<IEmbeddedMaterial> result = new ArrayList<>();
        Material material;
        while ((material = take(id, Type.EMBEDDED)) != null) {
            result.add((IEmbeddedMaterial) material);
        }
        return result;
    }

    @Override
    public synchronized IPopupMaterial fetchPopupMaterial(int id) {
        return (IPopupMaterial) take(id, Type.POPUP);
    }

    @Override
    public synchronized IStripMaterial fetchStripMaterial(int id) {
        return (IStripMaterial) take(id, Type.STRIP);
    }

    @Override
    public synchronized IIncentiveMaterial fetchIncentiveMaterial(int id) {
        return (IIncentiveMaterial) take(id, Type.INCENTIVE);
    }

    /**
     * Elements given with enableClick false no longer take clicks; all others do.
     */
    @Override
    public synchronized void setClickableView(int id, List<MaterialViewElement> elements, boolean enableClick) {
        Source source = mSources.get(id);
        if (source != null && elements != null) {
            for (MaterialViewElement element : elements) {
                source.clickable.put(element, enableClick);
            }
        }
    }

    /**
     * The stand-in has one ad network, so the loader type changes nothing.
     */
    @Override
    public void setClickableView(int id, String loaderType, List<MaterialViewElement> elements, boolean enableClick) {
        setClickableView(id, elements, enableClick);
    }

    @Override
    public IMaterialMediaView createMaterialMediaView() {
        return new IMaterialMediaView() {
            private final ImageView mView = new ImageView(Hades.sContext);

            @Override
            public void setMediaStyle(int style) {
            }

            @Override
            public void setEmbeddedMaterial(IEmbeddedMaterial material) {
                mView.setAdjustViewBounds(true);
                mView.setImageDrawable(Material.shape(1200, 628));
            }

            @Override
            public void setFitType(int fitType) {
                mView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            @Override
            public View getView() {
                return mView;
            }
        };
    }

    @Override
    public View registerCustomMaterialView(ICustomMaterialView view, IEmbeddedMaterial material) {
        Material ad = (Material) material;
        clickable(ad, MaterialViewElement.TITLE, view.getTitleView());
        clickable(ad, MaterialViewElement.ICON, view.getIconView());
        clickable(ad, MaterialViewElement.BANNER, view.getBannerView());
        clickable(ad, MaterialViewElement.DESCRIPTION, view.getDescriptionView());
        clickable(ad, MaterialViewElement.CTA, view.getCTAView());
        return view.getRootView();
    }

    @Override
    public View registerCustomMaterialView(ICustomMaterialView view, IEmbeddedMaterial material, float widthHeightRatio) {
        return registerCustomMaterialView(view, material);
    }

    private synchronized void clickable(Material ad, MaterialViewElement element, View view) {
        Source source = mSources.get(ad.mId);
        if (view != null && (source == null || !Boolean.FALSE.equals(source.clickable.get(element)))) {
            view.setOnClickListener(v -> ad.click());
        }
    }

    private Material take(int id, Type type) {
        Source source = mSources.get(id);
        if (source == null || source.type != type) {
            return null;
        }
        dropExpired(source);
        return source.cache.isEmpty() ? null : source.cache.remove(0);
    }

    private static void dropExpired(Source source) {
        for (Iterator<Material> it = source.cache.iterator(); it.hasNext(); ) {
            if (it.next().isExpired()) {
                it.remove();
            }
        }
    }

    private static Material create(Type type, int id) {
        switch (type) {
            case POPUP:
                return new Material.Popup(id);
            case STRIP:
                return new Material.Strip(id);
            case INCENTIVE:
                return new Material.Incentive(id);
            default:
                return new Material.Embedded(id);
        }
    }
}
