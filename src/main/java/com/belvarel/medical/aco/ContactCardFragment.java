/*
 * newInstance stores a Contact as a Serializable in the argument bundle. onCreateView reads it
 * back and fills the name, phone and e-mail text views.
 */
package com.belvarel.medical.aco;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.Contact;

/**
 * A care-team contact's card: the name, then the phone numbers and e-mail addresses, each a link.
 */
public class ContactCardFragment extends Fragment {

    private static final String CONTACT = "CONTACT";

    public static ContactCardFragment newInstance(Contact contact) {
        ContactCardFragment fragment = new ContactCardFragment();
        Bundle args = new Bundle();
        // The framework keeps arguments across fragment recreation, so the contact survives there
        // rather than in a field.
        args.putSerializable(CONTACT, contact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_card, container, false);
        // Requires creation through newInstance, which is what puts the contact into the
        // arguments.
        Contact contact = (Contact) getArguments().getSerializable(CONTACT);

        ((TextView) view.findViewById(R.id.name)).setText(contact.getName());
        TextView phones = (TextView) view.findViewById(R.id.phones);
        // Numbers are joined one per line; Linkify then turns each recognized number into a
        // tap-to-dial link.
        phones.setText(TextUtils.join("\n", contact.getPhoneNumbers()));
        Linkify.addLinks(phones, Linkify.PHONE_NUMBERS);
        TextView emails = (TextView) view.findViewById(R.id.emails);
        // Addresses are joined the same way and linked as e-mail addresses.
        emails.setText(TextUtils.join("\n", contact.getEmailAddresses()));
        Linkify.addLinks(emails, Linkify.EMAIL_ADDRESSES);
        return view;
    }
}
