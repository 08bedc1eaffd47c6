package com.cyrotia.adapter;

/**
 * A Wi-Fi ticket: the login (label) and password (reference) given for one connection of a
 * partner's Wi-Fi.
 */
public class TargetRef {
   public String id;
   public String destinationId;
   public String partnerId;
   public String businessId;
   public String wifiId;
   public String wifiConnId;
   public String providerId;
   public String label;
   public String reference;
   public int status;

   public static enum Status {
      ACTIVE(1);

      public final int id;

      Status(int id) {
         this.id = id;
      }
   }
}
