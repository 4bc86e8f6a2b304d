/*
 * Runs a swipeable welcome guide. The pager gets its pages from WelcomePagerAdapter, a row of dot
 * indicators follows the selected page, and a try-now button fades in once the user settles on the
 * last page. The page listener keeps currentPage, previousPage, selectedPage, animatingForward and
 * userScrolled in step. That makes the button animate in on reaching the last page and reverse
 * when the user drags back from it. initViews must run before initData, because the listener and
 * click handler use the animator and views it creates. Tapping the visible button opens
 * MainActivity and closes the guide.
 */
package com.lanrera.zxbook.guide;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.utils.ScreenUtil;

public class UserGuideActivity extends BaseActivity {

    ViewPager pager;
    ImageView guideImage;
    LinearLayout indicatorContainer;
    Button tryNowButton;
    private final WelcomePagerAdapter adapter = new WelcomePagerAdapter();
    private ValueAnimator alphaAnimator;
    /**
     * Page the pager last came to rest on. It only advances at scroll idle after a user scroll,
     * taking its value from selectedPage.
     */
    int currentPage;
    /**
     * The value currentPage held before its last update. It tells a fresh arrival on the last page
     * apart from staying there.
     */
    int previousPage;
    int selectedPage;
    /**
     * True after startAnimator shows the button, false after reverseAnimator hides it.
     */
    boolean animatingForward = false;
    /**
     * Set by every onPageScrolled callback and cleared at idle, so the page bookkeeping shifts
     * once per scroll.
     */
    boolean userScrolled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_guide;
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        pager = findViewById(R.id.view_page);
        guideImage = findViewById(R.id.iv_user_guide);
        indicatorContainer = findViewById(R.id.indicator);
        tryNowButton = findViewById(R.id.try_now);
        indicatorContainer.removeAllViews();
        // One indicator dot per adapter page, so three images give three dots, each spaced by 6 dp
        // of padding on both sides.
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.indicator_user_guide);
            int margin = ScreenUtil.dpToPx(this, 6);
            imageView.setPadding(margin, 0, margin, 0);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorContainer.addView(imageView, params);
        }
        // Selects the first dot to match the pager's start page.
        updateIndicator(0);

        // Fades and scales in the "try now" button on the last page
        alphaAnimator = new ValueAnimator();
        alphaAnimator.setFloatValues(0, 1f);
        alphaAnimator.setInterpolator(new OvershootInterpolator());
        alphaAnimator.setDuration(300);
        // setValues replaces the float values set just above, so only the named alpha and scale
        // holders reach the update listener. OvershootInterpolator lets both briefly run past 1
        // before settling.
        alphaAnimator.setValues(
                PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("scale", 0.5f, 1f)
        );
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue("alpha");
                float scale = (float) animation.getAnimatedValue("scale");
                tryNowButton.setAlpha(alpha);
                tryNowButton.setScaleX(scale);
                tryNowButton.setScaleY(scale);
                // Enabled on every frame, including while reversing. The click handler's alpha
                // test is what keeps a faded button inert.
                tryNowButton.setEnabled(true);
            }
        });
    }

    @Override
    public void initData() {
        pager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page view alive, so the adapter does not
        // rebuild them while swiping.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger2.debug(tag, "onPageScrolled() called with: position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");
                userScrolled = true;
                // Swiping back from the last page hides the button again
                if (position == adapter.getCount() - 2) {
                    // position is the left of the two visible pages, so position 1 with
                    // currentPage 2 (three pages) means a drag back from the last page. The
                    // reverse runs once, because animatingForward is false afterwards, and never
                    // while the show animation is still playing.
                    if (currentPage == position + 1 && !alphaAnimator.isRunning()) {
                        if (animatingForward) {
                            reverseAnimator();
                            animatingForward = false;
                        }
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                Logger2.debug(tag, "onPageSelected() called with: position = [" + position + "]");
                selectedPage = position;
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger2.debug(tag, "onPageScrollStateChanged() called with: state = [" + state + "], index = " + currentPage + ", pre = " + previousPage);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Example with three pages: swiping from page 1 to 2 ends with previousPage 1
                    // and currentPage 2, and the button animates in. A partial drag back that
                    // snaps to page 2 leaves both at 2, but animatingForward is false after the
                    // reverse, so the button animates in again.
                    if (userScrolled) {
                        userScrolled = false;
                        previousPage = currentPage;
                        currentPage = selectedPage;
                    }

                    if (currentPage == adapter.getCount() - 1 && (currentPage != previousPage || !animatingForward)) {
                        startAnimator();
                    }
                }
            }
        });

        tryNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the button is mostly transparent, as it is after the reverse
                // animation.
                if (tryNowButton.getAlpha() > 0.5f) {
                    MainActivity.start(UserGuideActivity.this);
                    finish();
                }
            }
        });
    }

    private void reverseAnimator() {
        Logger2.debug(tag, "reverseAnimator() called");
        // reverse() plays back from the current fraction, fading and shrinking the button while
        // the dots come back.
        alphaAnimator.reverse();
        animatingForward = false;
        indicatorContainer.setVisibility(View.VISIBLE);
    }

    private void startAnimator() {
        Logger2.debug(tag, "startAnimator() called");
        // start() replays from alpha 0 and scale 0.5, and the dots are hidden while the button
        // shows.
        alphaAnimator.start();
        animatingForward = true;
        indicatorContainer.setVisibility(View.GONE);
    }

    private void updateIndicator(int index) {
        // Guards calls made before initViews has looked up the container.
        if(indicatorContainer == null){
            return;
        }
        int childCount = indicatorContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            indicatorContainer.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation and the splash fade-out resource as this screen's exit
        // animation.
        overridePendingTransition(0, R.anim.splash_fade_out);
    }

    @Override
    protected String getPageName() {
        return "page_user_guide";
    }

    /**
     * Left empty without calling super, so the back key does not close the guide.
     */
    @Override
    public void onBackPressed() {
    }
}
