package com.google.firebase.components;

import com.google.android.gms.common.internal.x;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements com.google.firebase.a.c_2, com.google.firebase.a.d {
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>> a = new HashMap();
    /**
     * Non-null until a() first runs. After that it stays null and events go straight to handlers.
     */
    private Queue<com.google.firebase.a.a_2<?>> pendingEvents = new ArrayDeque();
    private final Executor c;

    EventBus(Executor executor) {
        this.c = executor;
    }

    /**
     * Subscribes handler to events of type, run on executor.
     */
    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap<>());
        }
        this.a.get(type).put((com.google.firebase.a.b_2<Object>) handler, executor);
    }

    /**
     * Subscribes handler on the bus's own executor.
     */
    @Override
    public <T> void a(Class<T> type, com.google.firebase.a.b_2<? super T> handler) {
        a(type, this.c, handler);
    }

    public void a(final com.google.firebase.a.a_2<?> event) {
        x.a(event);
        synchronized (this) {
            // Events are queued until pending events are drained
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Dispatch happens outside the lock. Each handler runs on the executor registered with it.
        for (final Map.Entry<com.google.firebase.a.b_2<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.a.b_2) entry.getKey()).a(event));
        }
    }

    /**
     * Swaps the queue out under the lock and drains it outside, so handlers never run while this
     * monitor is held. Replayed events meet a null queue and dispatch directly.
     */
    final void a() {
        Queue queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                a((com.google.firebase.a.a_2) it.next());
            }
        }
    }

    private synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
        ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor> handlers;
        handlers = this.a.get(event.a());
        // This is the live entry set of a concurrent map, so handlers added meanwhile may or may
        // not be seen.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }
}
