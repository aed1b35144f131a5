/*
 * Gson fills its public fields from JSON, with image_url mapped to imageUrl. The constructor
 * builds one directly.
 */
package com.belvarel.medical.models;

import com.google.gson.annotations.SerializedName;

/**
 * An article shown in the home screen's banner.
 */
public class BannerItem {

    @SerializedName("image_url")
    public String imageUrl;
    public String url;
    public String title;

    public BannerItem(String imageUrl, String url, String title) {
        this.imageUrl = imageUrl;
        this.url = url;
        this.title = title;
    }
}
