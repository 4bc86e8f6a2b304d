package com.lanrera.zxbook.base.push.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.push.PushPlatform;
import com.lanrera.zxbook.base.push.PushRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * 魅族push透传消息的provider
 */
public class MzPushIntentProvider extends ContentProvider {
    /**
     * The matcher starts empty, with NO_MATCH for the root. onCreate adds code 1 for "register"
     * and code 2 for "msg".
     */
    private final UriMatcher uriMatcher;

    public MzPushIntentProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    protected static void sendRegister(Context context, String registerId) {
        sendAction(context, "register", registerId);
    }

    protected static void sendMsg(Context context, String msg) {
        sendAction(context, "msg", msg);
    }

    /**
     * Any exception from the resolver insert is logged and swallowed, so the caller gets no error
     * back.
     */
    private static void sendAction(Context context, String action, String msg) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        try {
            context.getContentResolver().insert(
                    Uri.parse("content://" + context.getPackageName() + ".MzPushIntentProvider/" + action), values);
        } catch (Exception e) {
            Log.e("MzPushIntentProvider", "invoke exception:" + e.getMessage());
        }
    }

    @Override
    public boolean onCreate() {
        try {
            String packageName = getContext().getPackageName();
            // The authority is built from the package name exactly as sendAction builds its URI,
            // so the sender's paths match codes 1 and 2 here.
            String authority = packageName + ".MzPushIntentProvider";
            uriMatcher.addURI(authority, "register", 1);
            uriMatcher.addURI(authority, "msg", 2);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The incoming URI is returned as-is. Handling is delayed, so insert returns before the
        // message is processed.
        handleInsert(uri, values);
        return uri;
    }

    private void handleInsert(@NonNull Uri uri, @Nullable ContentValues values) {
        //对象固定为<key=msg,value=消息体>
        String msg = values == null ? null : values.getAsString("msg");
        // A null values object or an empty msg is dropped before any delay is scheduled.
        if (TextUtils.isEmpty(msg)) {
            Log.e("MzPushIntentProvider", "msg is null, skip");
            return;
        }
        // The 800 ms delay and observeOn move the work onto the main thread. Matching happens only
        // then, and a path other than register or msg is logged and ignored.
        Single.just(true).delay(800L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
            int matchResult = uriMatcher.match(uri);
            Log.d("MzPushIntentProvider", "handle action:" + matchResult + "," + msg);
            switch (matchResult) {
                case 1:
                    //注册
                    handleRegister(msg);
                    break;
                case 2:
                    //消息
                    handleMessage(msg);
                    break;
                default:
                    break;
            }
        });
    }

    private void handleRegister(String msg) {
        // For the register action, the message string itself is stored as the push id.
        PushRegistry.getInstance().savePushId(msg, PushPlatform.MZ);
    }

    private void handleMessage(String msg) {
        // The parsed PushMessage goes straight to PushRegistry with no check here.
        PushMessage pushMessage = JsonUtil.fromJson(msg, PushMessage.class);
        PushRegistry.getInstance().handleMessage(pushMessage);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
