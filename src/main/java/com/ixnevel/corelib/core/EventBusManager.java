/*
 * Each SubscriberListener is wrapped in its own Subscriber, and that Subscriber is what gets
 * registered on the default EventBus. mSubscribers maps each listener to its wrapper, so
 * unRegister can find the same object again. post() goes straight to the default bus, so every
 * registered wrapper gets each MessageEvent. register and unRegister are synchronized on the
 * singleton, which keeps the map and the bus registrations in step.
 */
package com.ixnevel.corelib.core;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide events on greenrobot EventBus. Listeners need no @Subscribe: each one is wrapped in a
 * subscriber that hands every MessageEvent to onEventHandler on the main thread.
 */
public final class EventBusManager {

    private static final EventBusManager INSTANCE = new EventBusManager();

    /**
     * Keyed by the listener's equals and hashCode, so two listeners that compare equal share one
     * wrapper.
     */
    private final Map<SubscriberListener, Subscriber> mSubscribers = new HashMap<>();

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registering a listener twice changes nothing.
     */
    public synchronized void register(SubscriberListener listener) {
        // Without this check a second, distinct Subscriber would be registered for the same
        // listener, and the listener would get every event twice.
        if (!mSubscribers.containsKey(listener)) {
            Subscriber subscriber = new Subscriber(listener);
            mSubscribers.put(listener, subscriber);
            EventBus.getDefault().register(subscriber);
        }
    }

    public synchronized void unRegister(SubscriberListener listener) {
        // remove returns null for a listener that was never registered, so unRegistering it does
        // nothing.
        Subscriber subscriber = mSubscribers.remove(listener);
        if (subscriber != null) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public void post(MessageEvent event) {
        EventBus.getDefault().post(event);
    }

    public interface SubscriberListener {
        void onEventHandler(MessageEvent event);
    }

    public static class MessageEvent {
        public int eventType;
        public Object data;

        public MessageEvent(int eventType) {
            this.eventType = eventType;
        }

        public MessageEvent(int eventType, Object data) {
            this.eventType = eventType;
            this.data = data;
        }
    }

    /**
     * Public so that EventBus can call its subscriber method.
     */
    public static final class Subscriber {
        private final SubscriberListener mListener;

        Subscriber(SubscriberListener listener) {
            mListener = listener;
        }

        /**
         * With ThreadMode.MAIN, a post made on the main thread is delivered at once; a post from
         * any other thread is queued to the main thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(MessageEvent event) {
            mListener.onEventHandler(event);
        }
    }
}
