/*
 * Lets one app read static field values declared in another app's code through a content provider.
 * Each app's authority is its package name plus ".compaignsdk.provider". The reading side calls
 * queryConfigValue with the target package, a class name and a field name, which become the path
 * get_value/<class>/<field>. The serving side matches that path in query, reads the field by
 * reflection and only answers when the field carries CrossProcessField. The answer is the value's
 * toString in a one-row, one-column cursor. Any miss yields null rather than an exception.
 */
package com.lanrera.android.hybrid.data.crossprocess;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lanrera.android.util.IOUtil;

public class ConfigProvider extends ContentProvider {
    /**
     * Built in onCreate from this app's own package name, so each installed app serves under its
     * own authority.
     */
    private String AUTHORITY;
    private UriMatcher uriMatcher;

    public static String queryConfigValue(Context context, String packageName, String targetClass, String targetField) {
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(packageName + ".compaignsdk.provider")
                .appendPath("get_value")
                .appendPath(targetClass)
                .appendPath(targetField)
                .build();
        // ContentResolver.query may return null, for instance when no provider has this authority,
        // so the cursor is null-checked before use.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            // Runs on every path, including the early return inside the try.
            IOUtil.closeCursor(cursor);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        AUTHORITY = getContext().getPackageName() + ".compaignsdk.provider";
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each * matches exactly one path segment, so only paths with precisely a class and a
        // field match code 1.
        uriMatcher.addURI(AUTHORITY, "get_value/*/*", 1);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == 1) {
            // Segment 0 is the literal "get_value", so the class name is at index 1 and the field
            // name at index 2.
            String targetClass = uri.getPathSegments().get(1);
            String targetField = uri.getPathSegments().get(2);
            try {
                // getDeclaredField only finds fields declared on that exact class, not inherited
                // ones. The class is loaded through this provider's class loader.
                java.lang.reflect.Field field = Class.forName(targetClass).getDeclaredField(targetField);
                // only fields marked with CrossProcessField may be read
                if (field.isAnnotationPresent(CrossProcessField.class)) {
                    field.setAccessible(true);
                    // Passing null as the instance works only for static fields. For an instance
                    // field, get throws, the catch below handles it, and the result is null.
                    Object value = field.get(null);
                    return new SingleValueCursor(value == null ? null : value.toString());
                }
            } catch (Exception e) {
                // A missing class, a missing field or a failed read all end here, and the caller
                // gets null, the same as for an unmarked field.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // MIME types, inserts, deletes and updates are not offered. This provider only answers
        // query.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Presents one String as a cursor with a single row and a single column named "value". Callers
     * must still moveToFirst before reading, as queryConfigValue does.
     */
    static class SingleValueCursor extends AbstractCursor {
        private String value = null;

        public SingleValueCursor(String value) {
            this.value = value;
        }

        @Override
        public String[] getColumnNames() {
            return new String[]{"value"};
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public String getString(int column) {
            return value;
        }

        /**
         * Each numeric getter parses the stored text on demand and falls back to zero when the
         * text is null or doesn't parse. For example, "1000017" gives 1000017 from getInt, and
         * "1.0.17" gives 0.
         */
        @Override
        public short getShort(int column) {
            try {
                return Short.parseShort(value);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public int getInt(int column) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public long getLong(int column) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return 0L;
            }
        }

        @Override
        public float getFloat(int column) {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                return 0F;
            }
        }

        @Override
        public double getDouble(int column) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                return 0D;
            }
        }

        @Override
        public boolean isNull(int column) {
            return false;
        }
    }

}
