// Stand-in for Firebase's Provider: hands out an instance on request.
package com.google.firebase.b;

public interface a_2<T> {
    T get();
}
