// Stand-in for Firebase's Lazy: makes its instance once, on first use, through the factory.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.function.Function;

/**
 * Calls the factory once under double-checked locking, or again on every get while it returns
 * null.
 */
class Lazy<T> implements Provider<T> {
    private final Function<ComponentContainer, T> factory;
    private final ComponentContainer container;
    private volatile T instance;

    Lazy(Function<ComponentContainer, T> factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = factory.apply(container);
                }
            }
        }
        return instance;
    }
}
