/*
 * Maps a device serial to a phone number held in a static JSON dictionary, and returns the serial
 * itself when the looked-up string is empty.
 */
package com.ixbetor.espardframework.testing;

import eu.amirs.JSON;

public class Config {

   private static JSON phoneNumbersBySerial;

   static {
      phoneNumbersBySerial = JSON.create(JSON.dic(
      ));
   }

   public static String getPhoneNo(String serial) {
      String number =  phoneNumbersBySerial.key(serial).stringValue();
      return number.length() >= 1 ? number : serial;
   }
}
