/*
 * Holds permission name strings as constants for code to reference.
 */
package com.prinevia.paysdk;

public final class Manifest {
   public static final class permission {
	  public static final String READ_PAYMENT_STATUS = "com.example.app.permission.READ_PAYMENT_STATUS";
      public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
   }
}
