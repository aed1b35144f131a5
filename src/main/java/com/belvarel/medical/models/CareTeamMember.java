package com.belvarel.medical.models;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

/**
 * A member of the user's care team: a physician, service, location or phone contact, named by
 * its type and the id it has in its own list. data holds JSON text with the member's details.
 */
public class CareTeamMember {

    @SerializedName("_id")
    public String id;
    public String type;
    @SerializedName("type_id")
    public String typeId;
    public String name;
    public String title;
    public String specialties;
    public String data;
    @SerializedName("image_url")
    private String imageUrl;

    public CareTeamMember() {}

    public CareTeamMember(String type, String typeId) {
        this.type = type;
        this.typeId = typeId;
    }

    /**
     * Uri.EMPTY itself when the member has no image.
     */
    public Uri getImageUri() {
        return imageUrl == null ? Uri.EMPTY : Uri.parse(imageUrl);
    }
}
