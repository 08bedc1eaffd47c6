/*
 * Describes one HTTP call made by a form step: its action, method, path and parameter maps.
 */
package com.cyrotia.adapter;

import com.cyrotia.mtg.model.mobile.contact.FrmParam;

import java.util.HashMap;
import java.util.Map;

public class FormRequest {
   public FormAction action;
   public Map<String, FrmParam> bodyParams;
   public Map<String, FrmParam> headerParams;
   public HttpMethod method;
   public String path;
   Map<String, FrmParam> params;
   public Map<String, FrmParam> queryParams;

   /**
    * Creates the map lazily, so every call returns the same non-null, mutable map.
    */
   public final Map<String, FrmParam> getParams() {
      if (this.params == null) {
         this.params = new HashMap();
      }

      return this.params;
   }

   public static enum FormAction {
      CHECK,
      REQSMS,
      WAITSMS,
      CONFIRMSMS;
   }

   public static enum HttpMethod {
      GET,
      POST;
   }
}
