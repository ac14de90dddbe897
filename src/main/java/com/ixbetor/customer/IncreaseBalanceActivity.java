package com.ixbetor.customer;

import com.ixbetor.espardframework.app.UniversalIncreaseBalanceActivity;

/**
 * All behaviour comes from UniversalIncreaseBalanceActivity; this subclass adds nothing.
 */
public class IncreaseBalanceActivity extends UniversalIncreaseBalanceActivity {

}
