/*
 * Carries banner items to bus subscribers; the home screen shows only the first one.
 */
package com.belvarel.events;

import com.belvarel.medical.models.BannerItem;

import java.util.ArrayList;

public class BannerItemEvent {

    public final ArrayList<BannerItem> bannerItems;

    public BannerItemEvent(ArrayList<BannerItem> bannerItems) {
        this.bannerItems = bannerItems;
    }
}
