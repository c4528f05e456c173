// Stand-in for Firebase's Publisher: publishes an event to its type's handlers.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
