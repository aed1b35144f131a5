/*
 * Builds Contact objects from the platform contacts provider in three queries. First, phone
 * numbers and e-mail addresses are grouped by contact id into maps. Then each row of the contacts
 * table is joined to those maps by its id. The list is posted once all rows are read, even when it
 * is empty, and a failing run is not retried.
 */
package com.belvarel.jobs;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belvarel.events.ContactsEvent;
import com.belvarel.medical.models.Contact;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device's contacts (name, phone numbers, e-mail addresses, thumbnail) on the job
 * queue's thread and posts them as a ContactsEvent from that thread. The job is not persisted,
 * so the activity and the bus it holds are never written out.
 */
public class ContactsJob extends Job {

    private final transient Activity mActivity;
    private final transient Bus mBus;

    public ContactsJob(Activity activity, Bus bus) {
        // Priority 1; no persistence or network requirement is requested in these params.
        super(new Params(1));
        mActivity = activity;
        mBus = bus;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        ContentResolver resolver = mActivity.getContentResolver();
        // Phones and e-mails are read up front so each contact row below needs one map lookup, not
        // a query of its own.
        Map<String, ArrayList<String>> phones = readValues(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER);
        Map<String, ArrayList<String>> emails = readValues(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS);

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // The projection's order fixes the indexes read below: 0 is the id, 1 the display name, 2
        // the thumbnail URI.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI}, null, null, null);
        // A null cursor leaves the list empty, but the event below is still posted.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // valuesOf inserts an empty list for a contact without phones or e-mails, so
                    // Contact gets a non-null list; for example, contact 7 with no e-mail receives
                    // [].
                    contacts.add(new Contact(id, cursor.getString(1), valuesOf(phones, id), valuesOf(emails, id),
                            cursor.getString(2)));
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
        mBus.post(new ContactsEvent(ContactsEvent.LOADED, contacts));
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // False makes a failing run end without a retry, and no event is posted for that run.
        return false;
    }

    /**
     * One data kind (phones or e-mails) of every contact, by contact id.
     */
    private static Map<String, ArrayList<String>> readValues(ContentResolver resolver, Uri uri, String idColumn, String valueColumn) {
        Map<String, ArrayList<String>> values = new HashMap<String, ArrayList<String>>();
        Cursor cursor = resolver.query(uri, new String[] {idColumn, valueColumn}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Rows append to their contact's list: rows (5,"111") and (5,"222") give 5 ->
                    // [111, 222].
                    valuesOf(values, cursor.getString(0)).add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    private static ArrayList<String> valuesOf(Map<String, ArrayList<String>> values, String id) {
        // Create-on-miss: each id gets one list, and later calls return that same instance, so
        // appends accumulate.
        if (!values.containsKey(id)) {
            values.put(id, new ArrayList<String>());
        }
        return values.get(id);
    }
}
