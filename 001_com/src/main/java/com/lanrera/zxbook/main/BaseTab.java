/*
 * Drives one bottom tab: it shows the icon and title, a red dot, and up to two overlay icons that
 * the subclass supplies and animates. The constructor finds the views and builds the icon bounce
 * animators. bind sets the icon and text, then applyLayout asks the subclass for overlay resources
 * and positions and has it create its animators. Because those animators exist only after bind,
 * bind must run before a tab is selected. setSelectedState(true) starts the bounce, and the
 * subclass startAnimation runs either after the bounce or alongside it, as shouldPlayAnimation
 * decides. Red dot changes come from RedPointManager and are filtered by tabKey.
 */
package com.lanrera.zxbook.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.RedPointManager;
import com.lanrera.zxbook.user.account.d.BindStateHub;

public abstract class BaseTab implements RedPointManager.RedPointListener {
    protected ImageView preIcon1;
    protected ImageView preIcon2;
    private ImageView iconView;
    private TextView nameView;
    private View rootView;
    private ImageView redPointView;
    private String tabKey;

    private ValueAnimator bounceOutAnimator;
    private ValueAnimator bounceInAnimator;

    public BaseTab(View rootView) {
        this.rootView = rootView;
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        preIcon1 = (ImageView) rootView.findViewById(R.id.iv_icon_pre1);
        preIcon2 = (ImageView) rootView.findViewById(R.id.iv_icon_pre2);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        redPointView = (ImageView) rootView.findViewById(R.id.iv_red_point);
        initAnimators();
    }

    public View getRootView() {
        return rootView;
    }

    public void bind(TabItem tabItem) {
        iconView.setImageResource(tabItem.iconRes);
        nameView.setText(tabItem.title);
        applyLayout();
    }

    /**
     * 更新红点
     */
    public void updateRedPoint(boolean showRedPoint) {
        // While BindStateHub.isEnabled() returns false every red dot update is dropped, so the dot
        // keeps its current visibility.
        if (!BindStateHub.isEnabled()) {
            return;
        }
        // Posting runs the change on the view's UI thread, so callers on any thread can use it;
        // INVISIBLE hides the dot but keeps its space in the layout.
        redPointView.post(() -> redPointView.setVisibility(showRedPoint ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * 设置key
     *
     * @param tabKey 当key的对应的红点flag改变时，会更新红点
     */
    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
        // The default of true means a key with no stored flag shows the dot.
        boolean flag = RedPointManager.getInstance().getFlag(this.tabKey, true);
        updateRedPoint(flag);
    }

    @Override
    public void onFlagChanged(String key, boolean showRedPoint) {
        // A null or empty tabKey ignores every change; otherwise only the matching key updates
        // this tab.
        if (!TextUtils.isEmpty(tabKey) && tabKey.equals(key)) {
            updateRedPoint(showRedPoint);
        }
    }

    private void applyLayout() {
        int f1iRes = getPreIcon1Res();
        // Zero means no resource, so the overlay keeps whatever image its layout gave it.
        if (f1iRes != 0) {
            preIcon1.setImageResource(f1iRes);
        }
        int f2iRes = getPreIcon2Res();
        if (f2iRes != 0) {
            preIcon2.setImageResource(f2iRes);
        }
        // The layout hooks run even when no resource was set, and the BaseTab versions do nothing.
        layoutPreIcon1(preIcon1);
        layoutPreIcon2(preIcon2);
        // The subclass animators are built here, after layout, so their listeners can read the
        // final layout params.
        createAnimators();
        createSecondAnimator();
    }

    public void setSelectedState(boolean selectedState) {
        iconView.setSelected(selectedState);
        nameView.setSelected(selectedState);
        preIcon1.setVisibility(selectedState ? View.VISIBLE : View.GONE);
        preIcon2.setVisibility(selectedState ? View.VISIBLE : View.GONE);
        // Deselecting only hides the overlays; it does not stop or reset animators that are
        // already running.
        if (selectedState) {
            // bounceIn scales the icon from 0.8 to 1.2 over 100 ms, and its end listener starts
            // bounceOut from 1.2 to 1 over 200 ms, 300 ms in all.
            bounceInAnimator.start();
            boolean shouldPlayAnimation = shouldPlayAnimation();
            // When the subclass returns false, its animation starts now, alongside the bounce,
            // instead of from bounceIn's end listener.
            if (!shouldPlayAnimation) {
                startAnimation();
            }
        }
    }

    /**
     * Called from the constructor, so both bounce animators exist before bind or setSelectedState
     * can run.
     */
    private void initAnimators() {
        bounceOutAnimator = ValueAnimator.ofFloat(1.2f, 1);
        bounceOutAnimator.setDuration(200);
        bounceOutAnimator.addUpdateListener(animation -> {
            float ratio = (float) animation.getAnimatedValue();
            iconView.setScaleX(ratio);
            iconView.setScaleY(ratio);
        });

        bounceInAnimator = ValueAnimator.ofFloat(0.8f, 1.2f);
        bounceInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Chaining here makes the icon overshoot to 1.2 and then settle back to 1.
                bounceOutAnimator.start();
                boolean shouldPlayAnimation = shouldPlayAnimation();
                if (shouldPlayAnimation) {
                    startAnimation();
                }
            }
        });
        bounceInAnimator.setDuration(100);
        bounceInAnimator.addUpdateListener(animation -> {
            float ratio = (float) animation.getAnimatedValue();
            iconView.setScaleX(ratio);
            iconView.setScaleY(ratio);
        });
    }


    /**
     * 是否在图标弹跳结束后再开始动画
     *
     * @return true默认
     */
    protected boolean shouldPlayAnimation() {
        return true;
    }

    /**
     * 第一个预加载View的资源
     */
    protected abstract int getPreIcon1Res();

    /**
     * preIcon1  LayoutParams
     */
    protected abstract void layoutPreIcon1(ImageView preIcon1);

    /**
     * 第二个预加载View的资源
     */
    protected int getPreIcon2Res() {
        return 0;
    }

    /**
     * preIcon2  LayoutParams
     */
    protected void layoutPreIcon2(ImageView preIcon2) {

    }

    /**
     * 创建动画
     */
    protected abstract void createAnimators();

    /**
     * 创建第二个动画
     */
    protected void createSecondAnimator() {

    }

    /**
     * 开始动画
     */
    protected abstract void startAnimation();
}
