/*
 * A named form step with a connection, a condition and its HTTP requests.
 */
package com.cyrotia.adapter;

import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.util.ArrayList;
import java.util.List;

public class FormStep {
   public Wifi.CONNINET connection;
   public Condition condition;
   public String name;
   public String title;
   List<FormRequest> requests;

   /**
    * Creates the list lazily, so callers can append to it without a null check.
    */
   public final List<FormRequest> getRequests() {
      if (this.requests == null) {
         this.requests = new ArrayList();
      }

      return this.requests;
   }
}
