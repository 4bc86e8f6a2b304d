/*
 * Base for the app's fragments: onCreateView inflates getLayoutId and binds views, and
 * onViewCreated calls initViews and then asks for a one-time loadData. With isLazyLoadEnabled
 * true, loading also waits for setUserVisibleHint(true), so whichever of the two arrives last
 * starts it; the isLoaded, isVisibleToUser and isViewCreated flags carry this state between
 * callbacks. On attach the fragment registers itself as the host BaseActivity's back-press
 * interceptor and on detach removes itself only if still registered. Subscriptions given to
 * addDisposable are cleared in onDestroy and view bindings released in onDestroyView.
 */
package com.lanrera.zxbook.base.arch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.utils.MemoryUtil;

public abstract class BaseFragment extends Fragment implements BaseActivity.BackPressInterceptor {
    private Unbinder unbinder;
    private CompositeDisposable disposables;

    public final String tag = getClass().getSimpleName();
    public final String TAG = tag;

    protected Activity activity;
    protected boolean isLoaded = false;
    protected boolean isVisibleToUser = false;
    protected boolean isViewCreated = false;

    /**
     * Instantiates by reflection, which needs an accessible no-argument constructor; any failure
     * is logged and null is returned, so callers must check the result.
     */
    public static <T extends BaseFragment> T createFragment(Bundle args, Class<T> fragmentClass) {
        try {
            T fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            Logger2.error(fragmentClass.getSimpleName(), "new Fragment error!", e);
        }
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, and loadDataOnce waits for both
        // flags.
        this.isVisibleToUser = isVisibleToUser;
        if (isLazyLoadEnabled()) {
            loadDataOnce();
        }
    }

    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; the cast throws otherwise.
        activity = (Activity) context;
        // Registration overwrites any earlier interceptor, so the most recently attached fragment
        // receives back presses.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setBackPressInterceptor(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Context context =getContext();
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            // Cleared only if this fragment is still the registered one, so detaching an older
            // fragment does not drop a newer fragment's interceptor.
            if (baseActivity.getBackPressInterceptor() == this) {
                baseActivity.setBackPressInterceptor(null);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Set after initViews so loadData never runs before the views are initialised.
        isViewCreated = true;
        loadDataOnce();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0) {
            // not layout
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();

        MemoryUtil.logMemory("onFragmentResumed: " + tag);
    }

    protected abstract int getLayoutId();

    public abstract void initViews(View view);

    // Loads data once; with lazy loading it waits until the fragment is also visible
    private void loadDataOnce() {
        // Lazy trace: the hint true arrives first (visible true, view not created, nothing
        // happens); onViewCreated then sets the view flag and calls here, so loadData runs once
        // and isLoaded blocks later calls. isLoaded is not reset in this class, so a view
        // recreated on the same instance does not load again.
        if (isLazyLoadEnabled()) {
            if (!isLoaded && isVisibleToUser && isViewCreated) {
                isLoaded = true;
                loadData();
            }
        } else if (!isLoaded && isViewCreated) {
            isLoaded = true;
            loadData();
        }
    }

    public abstract void loadData();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        // Disposes every subscription added through addDisposable.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
