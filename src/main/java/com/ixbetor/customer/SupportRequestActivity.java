/*
 * Customer-app support request screen; all of its behavior comes from
 * UniversalSupportRequestActivity, which it extends without changes.
 */
package com.ixbetor.customer;

import com.ixbetor.espardframework.app.UniversalSupportRequestActivity;

public class SupportRequestActivity extends UniversalSupportRequestActivity {

}
