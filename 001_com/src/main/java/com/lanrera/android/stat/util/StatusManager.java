/*
 * Decides when the event queue is uploaded and runs each upload in turn on its own single-thread
 * executor. EventManager reports every new queue size to onEventAdded. The lifecycle callbacks
 * count started activities and trigger an upload when that count falls to zero. Each upload task
 * reads a snapshot of the queue, sends it through UploadManager, and removes only the events that
 * call returns.
 */
package com.lanrera.android.stat.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrera.android.stat.db.Event;
import com.lanrera.android.stat.db.EventManager;
import com.lanrera.android.stat.upload.UploadManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends the queued events: once BATCH_SIZE of them wait, and whenever the app's last visible
 * activity stops. Uploaded events leave the queue; a failed upload keeps them for the next try.
 */
public class StatusManager implements Application.ActivityLifecycleCallbacks {
    static final int BATCH_SIZE = 20;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Changed only from activity lifecycle callbacks, which Android delivers on the main thread.
     */
    private int startedActivities;

    public StatusManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void onEventAdded(int queued) {
        // Any size from 20 upward triggers. While uploads keep failing, every further add submits
        // another task, and the tasks run one after another.
        if (queued >= BATCH_SIZE) {
            upload();
        }
    }

    public Future<?> upload() {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                List<Event> events = EventManager.getInstance().getEvents();
                // An empty snapshot ends the task without a network call.
                if (events.isEmpty()) {
                    return;
                }
                List<Event> uploaded = UploadManager.getInstance().uploadEvents(events);
                // A null result leaves every event queued for a later upload.
                if (uploaded != null) {
                    EventManager.getInstance().removeEvents(uploaded);
                }
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a matching start, as for an activity started before
        // registration, can't push the count negative.
        if (--startedActivities <= 0) {
            startedActivities = 0;
            upload();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
