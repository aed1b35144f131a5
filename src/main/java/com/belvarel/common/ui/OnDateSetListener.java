/*
 * Callback that receives the Calendar holding the date just picked.
 */
package com.belvarel.common.ui;

import java.util.Calendar;

public interface OnDateSetListener {
    void onDateSet(Calendar calendar);
}
