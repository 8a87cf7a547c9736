package net.client.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Events {

    /**
     * Receives each dispatched event. args[0] is the call's event; the rest are the callback's
     * values.
     */
    public interface Listener {
        void onEvent(EventType type, Object... args);
    }

    /**
     * Fans each event out to every registered listener, in registration order.
     */
    public static class EventDispatcher {

        /**
         * A listener registered during a dispatch misses that event, because the loop walks the
         * list as it was when it began.
         */
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        public void register(Listener listener) {
            listeners.add(listener);
        }

        public void dispatch(EventType type, Object... args) {
            // A listener that throws stops the event from reaching the listeners after it.
            for (Listener listener : listeners) {
                listener.onEvent(type, args);
            }
        }
    }
}
