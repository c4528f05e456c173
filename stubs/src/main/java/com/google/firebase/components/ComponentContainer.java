// Stand-in for Firebase's ComponentContainer: gives the instance or the provider of an interface.
package com.google.firebase.components;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);

    <T> com.google.firebase.b.a_2<T> getProvider(Class<T> anInterface);
}
