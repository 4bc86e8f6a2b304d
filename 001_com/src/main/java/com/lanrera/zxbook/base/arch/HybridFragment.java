/*
 * Fragment on HybridFragments, built with arguments through newInstance; refreshContent reloads
 * through the inherited hybridController and does nothing while that controller is null.
 */
package com.lanrera.zxbook.base.arch;

import android.os.Bundle;

import com.lanrera.android.hybrid.app.HybridFragments;

public class HybridFragment extends HybridFragments{

    public static HybridFragment newInstance(Bundle arguments) {
        HybridFragment fragment = new HybridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void refreshContent() {
        if(hybridController == null) {
            return;
        }
        hybridController.refresh();
    }
}
