// Stand-in for Firebase's RestrictedComponentContainer: the runtime as one component's factory
// sees it, limited to the interfaces that component declares as dependencies.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

final class RestrictedComponentContainer implements ComponentContainer {
    private final Set<Class<?>> dependencies = new HashSet<>();
    private final ComponentContainer container;

    RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
        for (Dependency dependency : component.getDependencies()) {
            dependencies.add(dependency.getInterface());
        }
        this.container = container;
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> anInterface) {
        if (!dependencies.contains(anInterface)) {
            throw new IllegalArgumentException("Undeclared dependency " + anInterface);
        }
        return container.getProvider(anInterface);
    }
}
