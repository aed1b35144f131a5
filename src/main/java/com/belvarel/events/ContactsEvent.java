package com.belvarel.events;

import com.belvarel.medical.models.Contact;

import java.util.Collection;

/**
 * The device's contacts, read by ContactsJob. Type 0: the contacts were loaded.
 */
public class ContactsEvent {

    public static final int LOADED = 0;

    private final int mType;
    public final Collection<Contact> contacts;

    public ContactsEvent(int type, Collection<Contact> contacts) {
        mType = type;
        this.contacts = contacts;
    }

    public int getType() {
        return mType;
    }
}
