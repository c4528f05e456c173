// Stand-in for Firebase's Subscriber: subscribes a handler to a type, on the given executor or
// on the subscriber's own.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface c_2 {
    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);

    <T> void a(Class<T> type, b_2<? super T> handler);
}
