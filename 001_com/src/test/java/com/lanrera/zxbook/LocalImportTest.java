package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ExpandableListView;

import com.lanrera.zxbook.local.LocalImportActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {
    /** A book file of 20 KB or more on the storage is listed for import; a smaller one is not. */
    @Test
    public void scanListsBookFiles() throws Exception {
        ready();
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "长篇.txt"))) {
            out.write(new byte[30 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "短.txt"))) {
            out.write(new byte[100]);
        }
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("books", dir, "书籍", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        LocalImportActivity activity = Robolectric.buildActivity(LocalImportActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.fragment_local_load_list);
        until("scan listed", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
