package app.core.events.notifications;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide events by number: listeners registered for an event get each notification of it, on the
 * caller's thread.
 */
public class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    /**
     * Parallel to listeners: index i holds the event that listeners[i] was registered for. Both
     * lists change together under the lock.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<NotificationListener> listeners = new ArrayList<>();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Adding a listener twice for one event makes it notified twice.
     */
    public synchronized void addListener(int event, NotificationListener<?> listener) {
        events.add(event);
        listeners.add(listener);
    }

    /** Removes the listener from every event it was registered for. */
    public synchronized void removeListener(NotificationListener<?> listener) {
        // Walks backwards so that a removal doesn't shift the indices still to visit.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                events.remove(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyListeners(int event, int id, Object obj) {
        // Targets are collected under the lock and called outside it, so a listener may add or
        // remove listeners while being notified.
        List<NotificationListener> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < listeners.size(); i++) {
                if (events.get(i) == event) targets.add(listeners.get(i));
            }
        }
        for (NotificationListener listener : targets) listener.onNotification(event, id, obj);
    }
}
