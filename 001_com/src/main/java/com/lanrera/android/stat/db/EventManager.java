/*
 * Keeps the pending stat events in memory and writes the whole list as Gson JSON to the
 * "stat_events" preferences after every change. A lazily created singleton loads the saved list
 * once. addEvent appends an event and then reports the new size to StatManager's dispatcher.
 * getEvents hands out a copy, so an upload can read it while new events arrive, and removeEvents
 * drops the events that were sent.
 */
package com.lanrera.android.stat.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.stat.StatApi;
import com.lanrera.android.stat.StatManager;
import com.lanrera.android.stat.util.StatusManager;

import java.util.ArrayList;
import java.util.List;

/** The queue of events not yet uploaded, kept in the "stat_events" prefs so it outlives the process. */
public class EventManager {
    private static EventManager instance;
    private final Gson gson = new Gson();
    private final SharedPreferences prefs;
    private final List<Event> events;

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager(StatApi.getApplication());
        }
        return instance;
    }

    private EventManager(Context context) {
        prefs = context.getSharedPreferences("stat_events", Context.MODE_PRIVATE);
        // Stored JSON of "null" or an empty string parses to null, hence the fallback to an empty
        // list below.
        List<Event> saved = gson.fromJson(prefs.getString("events", "[]"), new TypeToken<List<Event>>() {
        }.getType());
        events = saved == null ? new ArrayList<Event>() : saved;
    }

    public void addEvent(Event event) {
        int count;
        synchronized (this) {
            events.add(event);
            save();
            count = events.size();
        }
        // The dispatcher is called after the lock is released, so the upload it may start doesn't
        // run while this monitor is held.
        StatusManager dispatcher = StatManager.getInstance().getDispatcher();
        if (dispatcher != null) {
            dispatcher.onEventAdded(count);
        }
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void removeEvents(List<Event> uploaded) {
        // Event doesn't override equals, so removeAll matches by identity; only the instances
        // handed out by getEvents are removed.
        events.removeAll(uploaded);
        save();
    }

    private void save() {
        prefs.edit().putString("events", gson.toJson(events)).apply();
    }
}
