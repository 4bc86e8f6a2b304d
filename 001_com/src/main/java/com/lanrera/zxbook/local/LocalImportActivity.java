/*
 * Hosts the local book import screen. On start it loads LocalImportFragment into its container,
 * and it routes activity results with request code 123 to that fragment, which it finds by its
 * class simple name used as the tag. showFragment is the shared helper that builds a fragment by
 * reflection and swaps it into the container with a fade.
 */
package com.lanrera.zxbook.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class LocalImportActivity extends SwipeBackActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        showFragment(fragmentManager, LocalImportFragment.class, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug("LocalImportActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only code 123 is handed to the fragment, and if no fragment is found by tag the result
        // is dropped. All other codes go to the base class.
        if (requestCode == 123) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(LocalImportFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger2.debug("LocalImportActivity", "onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + permissions + "], grantResults = [" + grantResults + "]");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSwipeBackDone() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment class needs a public no-argument constructor. If newInstance fails, the error
     * is logged and null is returned, so callers must allow for null.
     */
    public static Fragment showFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
        int identify = R.id.container;
        try {
            String fragmentTag = fragmentClass.getSimpleName();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            Fragment prevFragment = fragmentManager.findFragmentById(identify);
            Fragment newFragment = fragmentClass.newInstance();
            newFragment.setArguments(fragmentArgs);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            //使用fade作为fragment的动画
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // With back stack entries, the top entry is popped (this runs asynchronously) and the
            // previous fragment is kept, so the new fragment goes on the back stack under its tag.
            // With an empty back stack, the previous fragment is removed and nulled, so the swap
            // is not added to the back stack.
            if (backStackCount > 0) {
                fragmentManager.popBackStack();
            } else if (prevFragment != null) {
                fragmentTransaction.remove(prevFragment);
                prevFragment = null;
            }

            fragmentTransaction.replace(identify, newFragment, fragmentTag);

            if (prevFragment != null) {
                fragmentTransaction.addToBackStack(fragmentTag);
            }

            // Commits even after state has been saved instead of throwing, so the change may be
            // lost if the activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
            return newFragment;

        } catch (InstantiationException | IllegalAccessException e) {
            Logger2.logError("", e);
        }
        return null;
    }
}
