/*
 * Holds a required connection type, ANY or MOBILE, and a string value.
 */
package com.cyrotia.adapter;

public class Condition {
   public Condition.ConnectionType type;
   public String value;

   public static enum ConnectionType {
      ANY,
      MOBILE;
   }
}
