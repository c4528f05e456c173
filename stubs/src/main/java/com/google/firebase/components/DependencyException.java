// Stand-in for Firebase's DependencyException: a required dependency that nothing provides.
package com.google.firebase.components;

public class DependencyException extends RuntimeException {
    public DependencyException(String message) {
        super(message);
    }
}
