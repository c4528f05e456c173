// Stand-in for Firebase's Publisher: publishes an event to its type's handlers.
package com.google.firebase.a;

public interface d {
    void a(a_2<?> event);
}
