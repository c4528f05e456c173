// Stand-in for Firebase's dependency exception: a required dependency that nothing provides.
package com.google.firebase.components;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
