/*
 * Splash request that remembers when it was created. It keeps the container to draw into and a
 * countdown length that release shortens by the time already spent.
 */
package com.lanrera.android.ad.base.splash;

import android.view.ViewGroup;

import com.lanrera.android.ad.base.AdRequestBase;

public class SplashAd2 extends AdRequestBase {

    private ViewGroup container;
    private int countDownTime;
    /**
     * Set when the object is constructed; isExpired and release both measure elapsed milliseconds
     * from here.
     */
    private long startTime = System.currentTimeMillis();
    private boolean clicked;

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
    }

    @Override
    public boolean isExpired() {
        long time = System.currentTimeMillis() - startTime;
        // True only within the first 2000 ms after construction, and only while release has not
        // been called.
        return time < 2000L && !clicked;
    }

    @Override
    public boolean isShown() {
        return clicked;
    }

    @Override
    public void release() {
        clicked = true;
        // Example: with countDownTime 5000, release at 1200 ms leaves 3800. If elapsed time is not
        // below countDownTime, it stays as it was.
        int countDown = (int)(System.currentTimeMillis() - startTime);
        if (countDown < countDownTime) {
            countDownTime -= countDown;
        }
    }

    @Override
    public final String getSourceName() {
        return "splash";
    }
}
