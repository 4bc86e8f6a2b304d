package com.lanrera.android.stat.upload;

import com.lanrera.android.stat.db.Event;
import com.lanrera.android.stat.prop.Device;
import com.lanrera.android.stat.prop.Session;

import java.util.List;

/** The JSON body of one upload: {device, session, events}. */
class UploadData {
    Device device;
    Session session;
    List<Event> events;
}
