package app.core.events.notifications;

/**
 * Receives the app-wide events it was registered for with {@link NotificationCenter}.
 */
public interface NotificationListener<T> {
    /**
     * Called on the notifier's thread with the event number, an id and a payload.
     */
    void onNotification(int event, int id, T obj);
}
