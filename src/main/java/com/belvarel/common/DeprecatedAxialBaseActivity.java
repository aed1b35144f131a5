package com.belvarel.common;

/**
 * The base of the older account screens; it is AxialBaseActivity under its former name.
 */
public class DeprecatedAxialBaseActivity extends AxialBaseActivity {
}
