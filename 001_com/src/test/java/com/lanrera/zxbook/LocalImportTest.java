/*
 * Tests the local book import screen against a storage volume registered on Robolectric's
 * StorageManager shadow. The first test writes two .txt files into a Books folder and waits for
 * the scan to fill the expandable list. It then picks the one listed row, imports it and looks for
 * the file's path among the current user's deduplicated shelf records. The second test taps the
 * list's header and expects an ACTION_GET_CONTENT request to be started while the screen stays
 * open.
 */
package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ExpandableListView;

import com.lanrera.zxbook.local.LocalImportActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {
    /** A book file of 20 KB or more on the storage is listed for import, a smaller one is not; picked, it is imported. */
    @Test
    public void scanListsBookFiles() throws Exception {
        ready();
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "长篇.txt"))) {
            // 30 * 1024 = 30720 bytes is above the 20 KB size for listing, while the 100-byte file
            // below stays under it.
            out.write(new byte[30 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "短.txt"))) {
            out.write(new byte[100]);
        }
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // Registers the Books folder itself as a mounted volume, so it is the storage the screen
        // scans.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("books", dir, "书籍", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        LocalImportActivity activity = Robolectric.buildActivity(LocalImportActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.fragment_local_load_list);
        until("scan listed", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // Group 0 must hold exactly one child: the 30 KB file is listed and the 100-byte file is
        // left out.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // a tap on its row picks it, a tap on 导入 puts it on the shelf
        touch(list.findViewById(R.id.local_book_item_view));
        touch(activity.findViewById(R.id.fragment_loacl_import_footer));
        until("imported", activity::isFinishing);
        // The shelf query uses the id of the account that is current at this point, which is the
        // account that did the import.
        long uid = bg(() -> UserManager.getInstance().getCurrentUserId());
        assertTrue(bg(() -> BookShelfManager.getInstance().queryRecordsDeduplicated(uid)).stream().anyMatch(r -> r.path.endsWith("长篇.txt")));
    }

    /** Without the vendor file manager, a tap on the list's header opens the system file picker and the screen stays. */
    @Test
    public void headerOpensSystemPicker() throws Exception {
        ready();
        LocalImportActivity activity = Robolectric.buildActivity(LocalImportActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.fragment_local_load_list);
        until("header shown", () -> list.getChildCount() > 0);
        touch(list.getChildAt(0));
        // A one-element array lets the lambda below store the intent it receives, because a lambda
        // cannot assign a local variable.
        ShadowActivity.IntentForResult[] picked = new ShadowActivity.IntentForResult[1];
        // The wait also ends if the activity finishes, so a screen that closes instead of opening
        // the picker reaches the assertFalse below.
        until("picker started", () -> activity.isFinishing() || (picked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertFalse(activity.isFinishing());
        assertEquals(Intent.ACTION_GET_CONTENT, picked[0].intent.getAction());
    }
}
