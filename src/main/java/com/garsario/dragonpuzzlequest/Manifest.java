/*
 * Holds the app's custom permission names as string constants, each namespaced under the
 * application package.
 */
package com.garsario.dragonpuzzlequest;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garsario.dragonpuzzlequest.permission.C2D_MESSAGE";
        public static final String READ_PAYMENT_STATUS="com.garsario.dragonpuzzlequest.permission.READ_PAYMENT_STATUS";
    }
}
