// Stand-in for Firebase's component list check: hands the runtime the components in the order
// they were registered.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

final class m {
    static List<Component<?>> a(List<Component<?>> components) {
        return new ArrayList<>(components);
    }
}
