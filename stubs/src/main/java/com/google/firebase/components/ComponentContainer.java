// Stand-in for Firebase's ComponentContainer: gives the provider of an interface, and by default
// the instance behind it, or null.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public interface ComponentContainer {
    default <T> T get(Class<T> anInterface) {
        Provider<T> provider = getProvider(anInterface);
        return provider == null ? null : provider.get();
    }

    <T> Provider<T> getProvider(Class<T> anInterface);
}
