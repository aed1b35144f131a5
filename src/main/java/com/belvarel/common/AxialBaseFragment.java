package com.belvarel.common;

import android.app.Activity;
import android.app.Fragment;

/**
 * A fragment injected through its screen's graph when it is attached, so before onCreate.
 */
public class AxialBaseFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((AxialBaseActivity) activity).inject(this);
    }
}
