// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// camera actions (capture, record, time-lapse, format) and the event listeners of a session.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchListenerExistsException;
import com.lannotix.wificam.customer.exception.IchListenerNotExistsException;
import com.lannotix.wificam.customer.type.ICatchEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICatchWificamControl {
    private final ICatchWificamSession mSession;
    private final Map<Integer, List<ICatchWificamListener>> mListeners = new HashMap<>();

    ICatchWificamControl(ICatchWificamSession session) {
        mSession = session;
    }

    public synchronized boolean addEventListener(int eventId, ICatchWificamListener listener) {
        List<ICatchWificamListener> listeners = mListeners.get(eventId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(eventId, listeners);
        }
        if (listeners.contains(listener)) {
            throw new IchListenerExistsException("event " + eventId);
        }
        return listeners.add(listener);
    }

    public synchronized boolean delEventListener(int eventId, ICatchWificamListener listener) {
        List<ICatchWificamListener> listeners = mListeners.get(eventId);
        if (listeners == null || !listeners.remove(listener)) {
            throw new IchListenerNotExistsException("event " + eventId);
        }
        return true;
    }

    void dispatch(ICatchEvent event) {
        List<ICatchWificamListener> listeners;
        synchronized (this) {
            List<ICatchWificamListener> registered = mListeners.get(event.getEventID());
            if (registered == null) {
                return;
            }
            listeners = new ArrayList<>(registered);
        }
        for (ICatchWificamListener listener : listeners) {
            listener.eventNotify(event);
        }
    }

    public boolean capturePhoto() {
        return control("capturePhoto");
    }

    public boolean startMovieRecord() {
        return control("startMovieRecord");
    }

    public boolean stopMovieRecord() {
        return control("stopMovieRecord");
    }

    public boolean startTimeLapse() {
        return control("startTimeLapse");
    }

    public boolean stopTimeLapse() {
        return control("stopTimeLapse");
    }

    public boolean formatStorage() {
        return control("formatStorage");
    }

    private boolean control(String action) {
        return "OK".equals(mSession.request(ICatchWificamSession.CMD_CONTROL, action));
    }
}
