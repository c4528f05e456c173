// Stand-in for Firebase's container helper: the instance behind a container's provider, or null.
package com.google.firebase.components;

final class c_2 {
    static <T> T a(ComponentContainer container, Class<T> anInterface) {
        com.google.firebase.b.a_2<T> provider = container.getProvider(anInterface);
        return provider == null ? null : provider.get();
    }
}
