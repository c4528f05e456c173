// Stand-in for the Facebook SDK's CallbackManager: no callbacks arrive here.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
