package com.ixbetor.customer;

import com.ixbetor.espardframework.app.IxbetorActivity;

/**
 * Common superclass of the customer screens; everything comes from IxbetorActivity.
 */
public abstract class BaseActivity extends IxbetorActivity {

}
