// Stand-in for Firebase's restricted container: the runtime as one component's factory sees it,
// limited to the interfaces that component declares as dependencies.
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

final class r implements ComponentContainer {
    private final Set<Class<?>> dependencies = new HashSet<>();
    private final ComponentContainer container;

    r(Component<?> component, ComponentContainer container) {
        for (Dependency dependency : component.b()) {
            dependencies.add(dependency.a());
        }
        this.container = container;
    }

    @Override
    public <T> T get(Class<T> anInterface) {
        return c_2.a(this, anInterface);
    }

    @Override
    public <T> com.google.firebase.b.a_2<T> getProvider(Class<T> anInterface) {
        if (!dependencies.contains(anInterface)) {
            throw new IllegalArgumentException("Undeclared dependency " + anInterface);
        }
        return container.getProvider(anInterface);
    }
}
