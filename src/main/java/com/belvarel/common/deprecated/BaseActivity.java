package com.belvarel.common.deprecated;

import android.app.Activity;

/**
 * The base of the older screens that need no injection: a plain Activity.
 */
public class BaseActivity extends Activity {
}
