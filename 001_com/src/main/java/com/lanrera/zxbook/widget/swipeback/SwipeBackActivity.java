/*
 * Base activity that splits BaseActivity's setup into many empty hooks and closes the screen on an
 * edge swipe. After BaseActivity.onCreate returns, onCreate hides the action bar when
 * isTitleBarEnabled is false, then calls onInitFinished, onExtraSetup, onEmptyHook and
 * onContentReady in that order. initViews and initData also fan out to their hooks in a fixed
 * order. Every touch goes to a SwipeBackLayout first, and a completed swipe calls onSwipeBackDone
 * and finishes the activity.
 */
package com.lanrera.zxbook.widget.swipeback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.lanrera.zxbook.base.arch.BaseActivity;

/**
 * Base of screens that close when dragged from the screen edge. Subclasses fill whichever hooks
 * they use: the layout (getLayoutId or getLayoutResId), the views (initViews, initView,
 * initContent, onInit or setupViews), the data (initData, loadData, loadContent, initFragments,
 * refreshUser),
 * then onInitFinished, onExtraSetup, onEmptyHook and onContentReady; onPostCreate after creation,
 * onSwipeBackDone before a swipe closes the screen, onReleaseResources on destroy.
 */
public abstract class SwipeBackActivity extends BaseActivity {
    private final SwipeBackLayout swipeBackLayout = new SwipeBackLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (!isTitleBarEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        onInitFinished();
        onExtraSetup();
        onEmptyHook();
        onContentReady();
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 unless a subclass overrides getLayoutResId.
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // All four hooks get the same saved state and run in this order, so a later hook can rely
        // on views set up by an earlier one.
        initView(savedInstanceState);
        initContent(savedInstanceState);
        onInit(savedInstanceState);
        setupViews(savedInstanceState);
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initContent(Bundle savedInstanceState) {
    }

    public void onInit(Bundle savedInstanceState) {
    }

    public void setupViews(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
        // A subclass that overrides initData without calling super skips all four of these hooks.
        loadData();
        loadContent();
        initFragments();
        refreshUser();
    }

    public void loadData() {
    }

    public void loadContent() {
    }

    public void initFragments() {
    }

    public void refreshUser() {
    }

    public void onInitFinished() {
    }

    public void onExtraSetup() {
    }

    public void onEmptyHook() {
    }

    public void onContentReady() {
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    protected boolean isNightModeEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker sees every event before any view does, so a swipe works whatever lies under
        // the finger. When it reports a finished swipe, that event never reaches the views.
        if (isSwipeBackEnabled() && swipeBackLayout.onTouch(getWindow().getDecorView(), ev)) {
            onSwipeBackDone();
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onSwipeBackDone() {
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Gives subclasses a no-argument hook that runs after the framework's onPostCreate.
        onPostCreate();
    }

    public void onPostCreate() {
    }

    @Override
    protected void onDestroy() {
        // Runs before BaseActivity's onDestroy, while the activity's state is still intact.
        onReleaseResources();
        super.onDestroy();
    }

    public void onReleaseResources() {
    }
}
