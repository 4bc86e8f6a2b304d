/*
 * Runs the foreground service behind the read-aloud notification, queuing every start command to
 * one background HandlerThread, where commands are handled in order. start() sends type 4 with
 * book, chapter, cover and link extras, which builds the custom notification and puts the service
 * in the foreground. The notification's buttons send types 2, 3, 5 and 6 back to this same
 * service, which passes them on to ReadingConfig, some of them on the UI thread. stop() ends the
 * service, and onDestroy removes the notification and stops the worker looper.
 */
package com.lanrera.zxbook.reader.tts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.push.notification.NotificationHelper;
import com.lanrera.zxbook.common.router.RouterActivity;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.ThreadUtil;

public class SpeechService extends Service {
    /**
     * The same id is used for startForeground, notify and cancel, so each update replaces the
     * single notification.
     */
    private final int notificationId = 100;
    private final String logTag = "SpeechService";
    private final String channelId = "tts_play";
    private volatile Looper serviceLooper;
    /**
     * Created in onCreate, which runs before any onStartCommand, so it is set whenever a command
     * arrives.
     */
    private volatile SpeechService.ServiceHandler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug(logTag, "onCreate");
        HandlerThread handlerThread = new HandlerThread("SpeechService");
        handlerThread.start();
        serviceLooper = handlerThread.getLooper();
        handler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationHelper.getInstance().cancel(notificationId);
        stopForeground(true);
        // quit drops any commands still queued, so an update pending at stop time is never shown.
        serviceLooper.quit();
        Logger2.debug(logTag, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands the intent to the worker thread, so cover loading and notification building do not
        // block the main thread.
        Message message = handler.obtainMessage();
        message.obj = intent;
        handler.sendMessage(message);
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent, which handleIntent ignores.
        return START_STICKY;
    }

    @WorkerThread
    protected void handleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // -1 when the extra is missing, which falls to default and does nothing.
            int type = intent.getIntExtra("speech_type", -1);
            switch (type) {
                case 2: // pause button in the notification
                    ReadingConfig.getInstance().stopTtsPlayback();
                    break;
                case 3: // close button in the notification
                    // Runs on the UI thread and clears the speaking flag only if it is set.
                    ThreadUtil.runOnUiThread(() -> {
                        if (ReadingConfig.getInstance().isSpeaking()) {
                            ReadingConfig.getInstance().setSpeaking(false);
                        }
                    });
                    break;
                case 4: // show or update the notification
                    // The pause flag chooses the button icon; start() sets all of these extras.
                    boolean pause = intent.getBooleanExtra("speech_is_pause", false);
                    String chapterName = intent.getStringExtra("speech_chapter_name");
                    String bookName = intent.getStringExtra("speech_book_name");
                    String image = intent.getStringExtra("speech_image");
                    String path = intent.getStringExtra("speech_path");
                    showNotification(this, notificationId, pause, Uri.parse(intent.getStringExtra("speech_uri")), bookName, chapterName, image, path);
                    break;

                case 5: // previous button in the notification
                    ThreadUtil.runOnUiThread(() -> {
                        ReadingConfig.getInstance().notifyPaginationChanged();
                    });
                    break;
                case 6: // next button in the notification
                    ThreadUtil.runOnUiThread(() -> {
                        ReadingConfig.getInstance().notifyDisplayChanged();
                    });
                    break;
                default:
                    break;
            }

        }
    }

    @WorkerThread
    private void showNotification(Context context, int id, boolean isPause, Uri uri, String bookName, String chapterName, String image, String path) {
        if (chapterName == null) {
            chapterName = "";
        }
        if (bookName == null) {
            bookName = "";
        }

        Bitmap bitmapLarge = null;
        try {
            // The cover bitmap is loaded only when path is empty; a failed load leaves the cover
            // view unchanged.
            if(TextUtils.isEmpty(path)){
                bitmapLarge = ImageUtils.getRoundBitmap(context, image, ScreenUtil.dpToPx(AppHelper.getApplication(), 4.0F));
            }
        } catch (Exception e) {
            Logger2.error(logTag, "get cover error : " + e);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger2.error(logTag, "notificationManager is null");
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // 处理点击事件打开指定的页面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, RouterActivity.class);
        intent.setData(uri);

        // Request code 0 with FLAG_UPDATE_CURRENT means each update rewrites the tap target with
        // the latest uri.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_speech_notification);
        // While paused the button shows the play icon, otherwise the pause icon; both send type 2.
        remoteViews.setImageViewResource(R.id.notification_pause, isPause ? R.drawable.ic_notification_play : R.drawable.ic_notification_pause);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, buildActionIntent(context, 2));
        remoteViews.setOnClickPendingIntent(R.id.notification_pre, buildActionIntent(context, 5));
        remoteViews.setOnClickPendingIntent(R.id.notification_next, buildActionIntent(context, 6));
        remoteViews.setOnClickPendingIntent(R.id.notification_close, buildActionIntent(context, 3));
        remoteViews.setTextViewText(R.id.notification_chapter_name, chapterName);
        remoteViews.setTextViewText(R.id.notification_book_name, bookName);
        if (bitmapLarge != null) {
            remoteViews.setImageViewBitmap(R.id.notification_cover, bitmapLarge);
        }

        // Title and text both use the chapter name, and the notification is ongoing, silent and
        // without vibration.
        builder.setContentTitle(chapterName)
                .setContentText(chapterName)
                .setSmallIcon(R.drawable.push_small)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setVibrate(new long[]{0})
                .setSound(null);
        // From Android O a channel is needed; it is created on each call with low importance and
        // no lights, sound or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "语音朗读", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        // startForeground on every update keeps the service in the foreground, and notify then
        // posts the same notification again.
        startForeground(id, notification);
        notificationManager.notify(id, notification);
    }

    /**
     * The type doubles as the request code, so each button gets its own PendingIntent; with one
     * shared code, FLAG_UPDATE_CURRENT would overwrite the extras and every button would send the
     * last type.
     */
    private PendingIntent buildActionIntent(Context context, int type){
        Intent intent = new Intent(context,SpeechService.class);
        intent.putExtra("speech_type",type);
        return PendingIntent.getService(context,type,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the worker looper; obj is the intent from onStartCommand and may be null.
            SpeechService.this.handleIntent((Intent) msg.obj);
        }
    }

    /**
     * Builds a type 4 intent; startService runs onCreate first if needed, then queues the update.
     */
    public static void start(Context context, boolean isPause, String uri, String bookName, String chapterName, String image, String path) {
        Intent intent = new Intent(context, SpeechService.class);
        intent.putExtra("speech_type", 4);
        intent.putExtra("speech_is_pause", isPause);
        intent.putExtra("speech_book_name", bookName);
        intent.putExtra("speech_chapter_name", chapterName);
        intent.putExtra("speech_image", image);
        intent.putExtra("speech_uri", uri);
        intent.putExtra("speech_path", path);
        context.startService(intent);
    }


    /**
     * Stopping the service runs onDestroy, which removes the notification.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, SpeechService.class);
        context.stopService(intent);
    }

}
