package com.google.firebase.components;

import com.google.android.gms.common.internal.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ComponentRuntime implements ComponentContainer {
    private final EventBus eventBus;
    private final List<Component<?>> components;
    private final Map<Class<?>, Lazy<?>> b = new HashMap();

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> iterable, Component<?>... componentArr) {
        this.eventBus = new EventBus(executor);
        ArrayList arrayList = new ArrayList();
        // The bus is registered as a component itself, ahead of registrar and explicit components.
        arrayList.add(Component.of(this.eventBus, EventBus.class, com.google.firebase.a.d.class, com.google.firebase.a.c_2.class));
        for (ComponentRegistrar componentRegistrar : iterable) {
            arrayList.addAll(componentRegistrar.getComponents());
        }
        Collections.addAll(arrayList, componentArr);
        this.components = Collections.unmodifiableList(m.a(arrayList));
        for (Component<?> component : this.components) {
            a(component);
        }
        // Runs after every component is mapped, so a dependency may be provided by a component
        // later in the list.
        a();
    }

    /**
     * Instantiates components flagged by e(), plus those flagged by f() when eagerFlag is set,
     * then releases events queued meanwhile.
     */
    public final void a(boolean eagerFlag) {
        for (Component<?> component : this.components) {
            if (component.e() || (component.f() && eagerFlag)) {
                get(component.a().iterator().next());
            }
        }
        this.eventBus.a();
    }

    /**
     * One Lazy is shared by all interfaces of a component, so each interface yields the same
     * instance. A later component with the same interface replaces the earlier mapping.
     */
    private <T> void a(Component<T> component) {
        Lazy lazy = new Lazy(component.c(), new r(component, this));
        for (Class<? super T> cls : component.a()) {
            this.b.put(cls, lazy);
        }
    }

    private void a() {
        for (Component<?> component : this.components) {
            for (Dependency dependency : component.b()) {
                if (dependency.b() && !this.b.containsKey(dependency.a())) {
                    throw new i(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
                }
            }
        }
    }

    @Override // com.google.firebase.components.ComponentContainer
    public final <T> com.google.firebase.b.a_2<T> getProvider(Class<T> cls) {
        x.a(cls, "Null interface requested.");
        // Null when no component provides cls.
        return (com.google.firebase.b.a_2<T>) this.b.get(cls);
    }

    @Override // com.google.firebase.components.ComponentContainer
    public final Object get(Class cls) {
        return c_2.a(this, cls);
    }
}
