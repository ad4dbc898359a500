/*
 * Gives subclasses two callbacks, onFirstVisible and onVisibilityChanged, by combining the pager's
 * user-visible hint with whether a view has been created. Both setUserVisibleHint and
 * onViewCreated can fire them, but only once mRootView is set, so a hint that arrives before the
 * view exists is picked up later when onViewCreated reads getUserVisibleHint. reset, run from
 * onCreate and onDestroy, restores the flags so each create-to-destroy lifetime gets a single
 * onFirstVisible call.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.fragment;

import android.os.Bundle;
import android.view.View;

import com.daltedex.business.base.BBaseFragment;
import com.daltedex.business.bbase;

public class LazyFragment extends BBaseFragment {
    private boolean mFirstVisible;
    private View mRootView;
    private boolean mVisible;
    private boolean mReuseView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before onViewCreated are ignored here; onViewCreated replays the
        // current hint once the view exists.
        if (mRootView == null) {
            return;
        }
        if (mFirstVisible && isVisibleToUser) {
            onFirstVisible();
            mFirstVisible = false;
        }
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            mVisible = true;
        } else if (mVisible) {
            mVisible = false;
            onVisibilityChanged(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first created view is kept; later ones are replaced by it when reuse is on
        if (mRootView == null) {
            mRootView = view;
            if (getUserVisibleHint()) {
                if (mFirstVisible) {
                    onFirstVisible();
                    mFirstVisible = false;
                }
                onVisibilityChanged(true);
                mVisible = true;
            }
        }
        bbase.loge("onViewCreated:" + (mRootView == view));
        // reset sets mReuseView to true and nothing here clears it, so super and subclasses
        // receive the first kept view rather than a newly created one.
        super.onViewCreated(mReuseView ? mRootView : view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reset();
    }

    private void reset() {
        mFirstVisible = true;
        mVisible = false;
        mRootView = null;
        mReuseView = true;
    }

    protected void onFirstVisible() {
        bbase.log("BaseFragment", "onFragmentFirstVisible: " + getClass().getSimpleName());
    }

    protected void onVisibilityChanged(boolean visible) {

    }
}
