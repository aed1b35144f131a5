package com.belvarel.medical.models;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A contact of the device's address book: its id there, its name, phone numbers, e-mail
 * addresses and thumbnail. Contacts sort by name.
 */
public class Contact implements Comparable<Contact>, Serializable {

    private final String mId;
    private final String mName;
    private final ArrayList<String> mPhoneNumbers;
    private final ArrayList<String> mEmailAddresses;
    private final String mThumbnailUri;

    public Contact(String id, String name, ArrayList<String> phones, ArrayList<String> emails) {
        this(id, name, phones, emails, null);
    }

    public Contact(String id, String name, ArrayList<String> phones, ArrayList<String> emails, String thumbnailUri) {
        mId = id;
        mName = name;
        mPhoneNumbers = phones;
        mEmailAddresses = emails;
        mThumbnailUri = thumbnailUri;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<String> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    public ArrayList<String> getEmailAddresses() {
        return mEmailAddresses;
    }

    /**
     * Uri.EMPTY when the contact has no thumbnail.
     */
    public Uri getThumbnailUri() {
        return mThumbnailUri == null ? Uri.EMPTY : Uri.parse(mThumbnailUri);
    }

    /**
     * True when this contact's id is one of the given care-team type ids.
     */
    public boolean isMemberOf(ArrayList<String> typeIds) {
        return typeIds.contains(mId);
    }

    @Override
    public int compareTo(Contact other) {
        return String.valueOf(mName).compareToIgnoreCase(String.valueOf(other.mName));
    }
}
