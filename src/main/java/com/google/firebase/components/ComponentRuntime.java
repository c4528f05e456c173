/*
 * Component container. The constructor collects the event bus's own component, each registrar's
 * components and the extra ones, registers one Lazy per component under every interface it
 * provides, then checks required dependencies. Instances come from lazyInstanceMap, built on first
 * get or by initializeEagerComponents, which then releases the events queued on the bus.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ComponentRuntime implements ComponentContainer {
    private final EventBus eventBus;
    private final List<Component<?>> components;
    private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap();

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> iterable, Component<?>... componentArr) {
        this.eventBus = new EventBus(executor);
        ArrayList arrayList = new ArrayList();
        // The bus goes in first as an already-built component for EventBus, Publisher and
        // Subscriber, so other components can depend on it.
        arrayList.add(Component.of(this.eventBus, EventBus.class, Publisher.class, Subscriber.class));
        for (ComponentRegistrar componentRegistrar : iterable) {
            arrayList.addAll(componentRegistrar.getComponents());
        }
        Collections.addAll(arrayList, componentArr);
        // The gathered list goes through m.a and is then made read-only; registration and
        // validation walk that resulting list.
        this.components = Collections.unmodifiableList(m.a(arrayList));
        for (Component<?> component : this.components) {
            register(component);
        }
        // This must follow every register call, because it checks keys in lazyInstanceMap. A
        // missing required interface makes the constructor throw DependencyException.
        validateDependencies();
    }

    /**
     * Instantiates components that are always eager, plus those eager in the default app when
     * eagerFlag is set, then releases events queued meanwhile.
     */
    public final void initializeEagerComponents(boolean eagerFlag) {
        for (Component<?> component : this.components) {
            // Asking for the first provided interface is enough to build the component, because
            // all its interfaces share one Lazy.
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && eagerFlag)) {
                get(component.getProvidedInterfaces().iterator().next());
            }
        }
        // Events published while the eager components were being built are delivered only from
        // here on.
        this.eventBus.enablePublishingAndFlushPending();
    }

    private <T> void register(Component<T> component) {
        // All of the component's interfaces share this one Lazy, so the factory runs at most once
        // per component.
        Lazy lazy = new Lazy(component.getFactory(), new RestrictedComponentContainer(component, this));
        for (Class<? super T> cls : component.getProvidedInterfaces()) {
            // put overwrites, so if two components provide the same interface, the later one in
            // the list wins.
            this.lazyInstanceMap.put(cls, lazy);
        }
    }

    private void validateDependencies() {
        for (Component<?> component : this.components) {
            for (Dependency dependency : component.getDependencies()) {
                // Optional dependencies are not checked, so they may have no provider.
                if (dependency.isRequired() && !this.lazyInstanceMap.containsKey(dependency.getInterface())) {
                    throw new DependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                }
            }
        }
    }

    @Override // com.google.firebase.components.ComponentContainer
    public final <T> Provider<T> getProvider(Class<T> cls) {
        Preconditions.checkNotNull(cls, "Null interface requested.");
        // Returns null for an interface that no component provides.
        return (Provider<T>) this.lazyInstanceMap.get(cls);
    }

    @Override // com.google.firebase.components.ComponentContainer
    public final Object get(Class cls) {
        return ComponentContainer.super.get(cls);
    }
}
