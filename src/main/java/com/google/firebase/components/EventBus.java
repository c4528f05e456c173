/*
 * Type-keyed publish/subscribe. subscribe records a handler and its executor under an event class.
 * publish looks up the handlers for the event's exact type and runs each one on its executor.
 * Until enablePublishingAndFlushPending runs, published events are queued; that call detaches the
 * queue and republishes its events in order. The bus's monitor guards both handlerMap and
 * pendingEvents.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
    /**
     * Keyed by exact event class. The inner maps are concurrent, so a handler set can be iterated
     * outside the lock while others subscribe.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    /**
     * Non-null until enablePublishingAndFlushPending first runs. After that it stays null and
     * events go straight to handlers.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque();
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Subscribes handler to events of type, run on executor.
     */
    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler again for a type replaces its executor instead of adding a
        // second entry.
        this.handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }

    /**
     * Subscribes handler on the bus's own executor.
     */
    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    public void publish(final Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events are queued until pending events are drained
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (final Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // Dispatch runs outside the lock and hands each handler to its own executor, so
            // publish may return before the handlers run.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    final void enablePublishingAndFlushPending() {
        Queue queue;
        synchronized (this) {
            // The queue is detached under the lock, so each publish call below sees null and
            // dispatches directly instead of requeueing.
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        // A second call finds no queue and does nothing.
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                publish((Event) it.next());
            }
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers;
        handlers = this.handlerMap.get(event.getType());
        // Returns the live entry-set view of the type's map, or an empty set when the type has no
        // subscribers.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }
}
