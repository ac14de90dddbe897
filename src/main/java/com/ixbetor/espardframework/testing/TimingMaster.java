package com.ixbetor.espardframework.testing;

import android.support.test.espresso.idling.CountingIdlingResource;

/**
 * This class helps to inject a custom idler to our tests, and by using it, we can pause espresso UI testing when needed
 */
public class TimingMaster {

   private static CountingIdlingResource theInstance;

   /**
    * Created lazily with debug counting on. After destroy, the next call creates a fresh resource
    * with a zero count.
    */
   public static CountingIdlingResource getInstance() {
      if(theInstance == null) {
         theInstance = new CountingIdlingResource("MainIdlingResource", true);
      }

      return theInstance;
   }

   public static void destroy() {
      theInstance = null;
   }
}
