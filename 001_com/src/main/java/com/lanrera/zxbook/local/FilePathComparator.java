/*
 * Orders file path strings for the local import list: null first, then paths outside the external
 * storage root before paths under it, then fewer path segments first, then by name through a
 * primary-strength collator for the default locale. When the default language is "zh", an ASCII
 * character sorts before a non-ASCII one at the first differing position. Depth and root results
 * are cached per path string and never cleared, so one instance holds one entry for each distinct
 * path it has compared.
 */
package com.lanrera.zxbook.local;

import android.os.Environment;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Raw Comparator: both arguments are cast to String, so any other element type throws
 * ClassCastException.
 */
public class FilePathComparator implements Comparator {

    private boolean chineseSort;
    private Collator collator = null;
    /**
     * Per-path caches that keep repeated sorts from re-splitting and re-prefix-checking the same
     * strings.
     */
    private Map<String, Integer> depthCache = new HashMap<>();
    private Map<String, Boolean> rootCache = new HashMap<>();
    private String externalRoot;

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((String) o1, (String) o2);
    }

    public int compareFiles(String file1, String file2) {
        // Equal or both-null paths compare as 0 before either null check runs.
        if (TextUtils.equals(file1, file2)) {
            return 0;
        }

        if (file1 == null) {
            return -1;
        } else if (file2 == null) {
            return 1;
        }
        boolean external1 = isUnderExternalStorage(file1);
        boolean external2 = isUnderExternalStorage(file2);

        // Paths not under external storage sort before those under it.
        if (external1 && !external2) {
            return 1;
        } else if (!external1 && external2) {
            return -1;
        }

        int depth1 = pathDepth(file1);
        int depth2 = pathDepth(file2);

        if (depth1 != depth2) {
            // Depth is a segment count, so the subtraction stays small and cannot overflow.
            return depth1 - depth2;
        }

        return compareNames(file1, file2);
    }

    public int pathDepth(String file) {
        if (depthCache.containsKey(file)) {
            return depthCache.get(file);
        }
        // split drops trailing empty strings: "/sdcard/a.txt" gives ["", "sdcard", "a.txt"], depth
        // 3, and "/sdcard/books/" also gives depth 3.
        String[] split = file.split("/");
        int depth = split.length;
        depthCache.put(file, depth);
        return depth;
    }

    public boolean isUnderExternalStorage(String file) {
        if (rootCache.containsKey(file)) {
            return rootCache.get(file);
        }
        if (externalRoot == null) {
            // The root is read once, on first use, and reused for every later path.
            externalRoot = Environment.getExternalStorageDirectory().getPath();
        }
        // A plain string prefix check with no test for a following separator.
        boolean b = file.startsWith(externalRoot);
        rootCache.put(file, b);
        return b;
    }

    public int compareNames(String file1, String file2) {
        // Collator and language are set up lazily on the first name comparison, and the language
        // is not re-read afterwards.
        if (collator == null) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            final String language = Locale.getDefault().getLanguage();
            chineseSort = "zh".equals(language);
        }

        if (file1 == null) {
            file1 = "";
        }
        if (file2 == null) {
            file2 = "";
        }
        int length1 = file1.length();
        int length2 = file2.length();

        if (chineseSort && length1 > 0 && length2 > 0) {
            // ASCII characters sort before non-ASCII ones
            for (int k = 0; k < length1; k++) {
                char c = file1.charAt(k);
                // Reached only when file2 is a prefix of file1, so the longer path sorts after.
                if (k >= length2) {
                    return 1;
                }
                char c2 = file2.charAt(k);
                if (c != c2) {
                    if ((c >= 128) && (c2 < 128)) {
                        return 1;
                    } else if ((c2 >= 128) && (c < 128)) {
                        return -1;
                    }

                    break;
                }
            }
        }
        int i = 0, j = 0;
        for (; i < length1 && j < length2; i++, j++) {
            char c = file1.charAt(i);
            char c2 = file2.charAt(j);
            if (c != c2) {
                // Only the tail from the first difference goes to the collator: "book10" and
                // "book2" differ at index 4, so "10" is compared with "2".
                return collator.compare(file1.substring(i), file2.substring(j));
            }
        }
        // Reached when one string is a prefix of the other or they differ only in ways the loop
        // did not see.
        return collator.compare(file1, file2);
    }

}
