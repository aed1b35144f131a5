package com.belvarel.medical.tracker;

import com.belvarel.common.AxialBaseFragment;

import java.util.ArrayList;

/**
 * A tracker's card, shown by TrackerActivity.
 */
public abstract class CardFragment extends AxialBaseFragment {

    public abstract ArrayList<String> getTags();
}
