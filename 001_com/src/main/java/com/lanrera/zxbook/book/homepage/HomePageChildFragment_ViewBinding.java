/*
 * ButterKnife binding for HomePageChildFragment. The constructor takes the gradient background
 * view from the source view and fails if the id is missing or the view has another type. unbind
 * nulls that field, and a second call throws because the target is already cleared.
 */
package com.lanrera.zxbook.book.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.LinearGradientView;

public class HomePageChildFragment_ViewBinding implements Unbinder {
    private HomePageChildFragment target;

    @UiThread
    public HomePageChildFragment_ViewBinding(HomePageChildFragment target, View source) {
        this.target = target;

        target.mLinearGradientView = Utils.findRequiredViewAsType(source, R.id.lg_back_ground, "field 'mLinearGradientView'", LinearGradientView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomePageChildFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinearGradientView = null;
    }
}
