package com.elrebex.base.fragment.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elrebex.base.manager.EventBroadcaster;

/**
 * 使用布局id的基类Fragment
 *
 * Order of the hooks: initView and initData once the view is inflated, loadData on the first
 * resume of that view, onShow on every resume or un-hide. Events sent through EventBroadcaster
 * arrive in onActivityResult(int, Intent) while the view exists.
 */
public abstract class BaseFragment extends Fragment implements EventBroadcaster.EventReceiver {
    protected View rootView;
    /**
     * Reset when the view is destroyed, so a recreated view loads its data again.
     */
    private boolean dataLoaded = false;

    @LayoutRes
    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void onShow() {
    }

    /**
     * Receives the event code sent through EventBroadcaster, for example 0 after the login page
     * closes.
     */
    public void onActivityResult(int requestCode, Intent data) {
    }

    protected void onActivityResultBase(int requestCode, Intent data) {
        // Handlers touch views and the context, so events are dropped while there is no view.
        if (isAdded() && getView() != null) {
            onActivityResult(requestCode, data);
        }
    }

    /**
     * @return true when the fragment consumed the back press
     */
    public boolean handleBackPressed() {
        return false;
    }

    public String getFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBroadcaster.getInstance().registerEventReceive(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            dataLoaded = true;
            loadData();
        }
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onShow();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBroadcaster.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onEvent(int eventCode, Intent intent) {
        onActivityResultBase(eventCode, intent);
    }
}
