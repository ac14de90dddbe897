/*
 * Reuses UniversalMessageListActivity unchanged as this package's message list screen.
 */
package com.ixbetor.customer;

import com.ixbetor.espardframework.app.UniversalMessageListActivity;

public class MessageListActivity extends UniversalMessageListActivity {

}
