package com.belvarel.common;

/**
 * A screen made of fragments; the framework's fragments need nothing beyond AxialBaseActivity.
 */
public class AxialBaseFragmentActivity extends AxialBaseActivity {
}
