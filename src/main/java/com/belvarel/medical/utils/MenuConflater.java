/*
 * Reads five resource arrays that run in parallel and turns index i of each into one CustomAction.
 * Entry i of every array must therefore describe the same menu item.
 */
package com.belvarel.medical.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.belvarel.medical.models.CustomAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds menu actions from parallel resource arrays: one action per index.
 */
public class MenuConflater {

    public static List<CustomAction> inflateFromResources(Context context, int titlesArr, int activityArr,
            int trackerArr, int transparentIconsArr, int colorsArr) {
        Resources resources = context.getResources();
        String[] titles = resources.getStringArray(titlesArr);
        String[] activities = resources.getStringArray(activityArr);
        String[] trackers = resources.getStringArray(trackerArr);
        TypedArray icons = resources.obtainTypedArray(transparentIconsArr);
        TypedArray colors = resources.obtainTypedArray(colorsArr);

        List<CustomAction> actions = new ArrayList<CustomAction>();
        // The titles array sets the count, so the other two string arrays must be at least as long
        // or indexing them throws. An icon or colour entry that holds no value gives 0.
        for (int i = 0; i < titles.length; i++) {
            actions.add(new CustomAction(titles[i], activities[i], trackers[i], icons.getResourceId(i, 0), colors.getColor(i, 0)));
        }
        // The typed arrays are recycled only after every action is built, because a recycled
        // TypedArray must not be read again.
        icons.recycle();
        colors.recycle();
        return actions;
    }
}
