package com.ixbetor.customer;

import com.ixbetor.espardframework.app.IxbetorApplication;

/**
 * The customer app's Application (named in the manifest).
 */
public class CustomerApplication extends IxbetorApplication {

    @Override
    public void onCreate() {
        // Set before the base onCreate, since the code it starts (requests, notifications) reads
        // it.
        PACKAGE_NAME = getPackageName();
        super.onCreate();
    }
}
