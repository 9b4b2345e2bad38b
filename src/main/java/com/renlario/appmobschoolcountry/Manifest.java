/*
 * Holds the app's own permission name string as a compile-time constant that other code can
 * reference.
 */
package com.renlario.appmobschoolcountry;

public final class Manifest {
    public static final class permission {
            public static final String C2D_MESSAGE="com.renlario.appmobschoolcountry.permission.C2D_MESSAGE";

    }
}
