// Stand-in for Firebase's Component: the interfaces it provides, its dependencies, the factory
// that makes its instance, and whether it is made eagerly, always or in the default app.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

public final class Component<T> {
    private final Set<Class<? super T>> providedInterfaces;
    private final Set<Dependency> dependencies;
    private final Function<ComponentContainer, T> factory;
    private final boolean eager;
    private final boolean eagerInDefaultApp;

    public Component(Set<Class<? super T>> providedInterfaces, Set<Dependency> dependencies,
                     Function<ComponentContainer, T> factory, boolean eager, boolean eagerInDefaultApp) {
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.factory = factory;
        this.eager = eager;
        this.eagerInDefaultApp = eagerInDefaultApp;
    }

    /**
     * A component for an instance that already exists.
     */
    @SafeVarargs
    public static <T> Component<T> of(final T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Set<Class<? super T>> interfaces = new LinkedHashSet<>();
        interfaces.add(anInterface);
        Collections.addAll(interfaces, additionalInterfaces);
        return new Component<>(interfaces, Collections.<Dependency>emptySet(), container -> instance, false, false);
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public Function<ComponentContainer, T> getFactory() {
        return factory;
    }

    public boolean isAlwaysEager() {
        return eager;
    }

    public boolean isEagerInDefaultApp() {
        return eagerInDefaultApp;
    }
}
