package com.cyrotia.adapter;

import com.cyrotia.mtg.model.mobile.contact.Wifi;

/**
 * A Wi-Fi ticket: the login (label) and password (reference) given for one connection of a
 * partner's Wi-Fi.
 */
public class TargetRef {
   public String id;
   public String userId;
   public String hotelId;
   public String destinationId;
   public String partnerId;
   public String businessId;
   public String wifiId;
   public String wifiConnId;
   public String providerId;
   public String inetConnId;
   public String scenarioId;
   public String label;
   public String reference;
   public Wifi.CONNWIFI confWifi;
   public Wifi.CONNINET connInet;
   public int status;

   public static enum Status {
      ACTIVE(1);

      public final int id;

      Status(int id) {
         this.id = id;
      }
   }
}
