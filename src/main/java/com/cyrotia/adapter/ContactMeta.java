/*
 * Plain holder of three strings: key, value and extra.
 */
package com.cyrotia.adapter;

public class ContactMeta {
   public String extra;
   public String key;
   public String value;
}
