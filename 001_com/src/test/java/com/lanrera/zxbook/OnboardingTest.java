package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.guide.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /** Three guide pages with one dot each; "try now", faint until the last page, opens the main screen there. */
    @Test
    public void lastPageOpensMain() throws Exception {
        ready();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_page);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.indicator)).getChildCount());
        ViewGroup dots = guide.findViewById(R.id.indicator);
        guide.findViewById(R.id.try_now).performClick(); // still faint on page 1: ignored
        assertFalse(guide.isFinishing());
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        View tryNow = guide.findViewById(R.id.try_now);
        tryNow.setAlpha(1f); // as the arrival animation on the last page leaves it
        tryNow.performClick();
        assertNotNull(started(MainActivity.class));
        assertTrue(guide.isFinishing());
    }
}
