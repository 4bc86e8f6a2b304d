/*
 * Starts the image viewer through its static start helper, then checks that the url reaches the
 * "img_url" extra. It builds the activity from that same recorded intent and clicks the container
 * view, after which the viewer must be finishing.
 */
package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.lanrera.zxbook.view.ImageViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /** The viewer opens with the image url it is given and a tap anywhere closes it. */
    @Test
    public void tapCloses() throws Exception {
        ready();
        ImageViewerActivity.start(host(), backend.url + "cover/1.png");
        Intent i = started(ImageViewerActivity.class);
        assertEquals(backend.url + "cover/1.png", i.getStringExtra("img_url"));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, i).setup().get();
        // The click goes to the root container rather than the image, which is what makes a tap
        // anywhere close the viewer.
        viewer.findViewById(R.id.container).performClick();
        assertTrue(viewer.isFinishing());
    }
}
