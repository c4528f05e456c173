// Stand-in for Play services' object helper: null-safe equality.
package com.google.android.gms.common.internal;

public final class w {
    public static boolean a(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
