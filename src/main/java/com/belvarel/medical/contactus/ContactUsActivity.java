/*
 * Shows the hospital's contact locations as a list, with phone text and a button that saves the
 * numbers to the device contacts. onCreate registers on the bus and asks HTTPService for the
 * contact info. Two subscribers take what is posted back: a JsonObject config that supplies the
 * header views and the feedback address, and a list of ContactUs entries that becomes the list
 * adapter. mFeedbackEmail is shared between the row text and the email menu action, so its final
 * value depends on whether the config arrives. The options menu sends email or opens Facebook or
 * the website, and it hides items whose resource strings are empty.
 */
package com.belvarel.medical.contactus;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.belvarel.common.AxialBaseListActivity;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.medical.R;
import com.belvarel.medical.models.ContactUs;
import com.belvarel.modules.ContactUsActivityModule;
import com.belvarel.services.mixpanel.MixpanelService;
import com.belvarel.services.network.HTTPService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

public class ContactUsActivity extends AxialBaseListActivity {

    @Inject Bus mBus;
    @Inject MixpanelService mMixpanelService;

    /**
     * Starts as the support address resource and is replaced by the config's feedback_email (or an
     * empty string) once the config arrives.
     */
    private String mFeedbackEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        mFeedbackEmail = getString(R.string.email_support_address);
        mMixpanelService.trackScreenView("Contact Us");

        // Registration comes before the request so that a reply posted on the bus can reach the
        // subscribers below.
        mBus.register(this);
        HTTPService.GetContactInfoForHospital(this, mBus);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering events to, and keeping a reference to, a
        // destroyed activity.
        mBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void HospitalConfigBusReturn(JsonObject hospitalConfig) {
        if(hospitalConfig != null) {
            JsonElement hospDescript = hospitalConfig.get("description");
            String hospitalDescriptionHTML = "";
            if(hospDescript != null) {
                hospitalDescriptionHTML = hospDescript.getAsString();
            }

            JsonElement feedbackEmail = hospitalConfig.get("feedback_email");
            if(feedbackEmail != null) {
                mFeedbackEmail = feedbackEmail.getAsString();
            } else {
                mFeedbackEmail = "";
            }

            TextView hospitalDesc = (TextView)getLayoutInflater().inflate(R.layout.contact_description, null);
            View billboard = getLayoutInflater().inflate(R.layout.brand_billboard, null);

            // The billboard is added first and the description second, so they appear in that
            // order above the rows; the description header is added only when its HTML is
            // non-empty.
            if (hospitalDesc != null) {
                ListView listView = getListView();
                listView.addHeaderView(billboard);

                if (hospitalDescriptionHTML != null && hospitalDescriptionHTML.length() > 0) {
                    hospitalDesc.setText(Html.fromHtml(hospitalDescriptionHTML));
                    listView.addHeaderView(hospitalDesc);
                }
            }
        }


    }

    @Subscribe
    public void ContactUsBusReturn(final ArrayList<ContactUs> contactusObj) {
        ArrayAdapter<ContactUs> adapter = new ArrayAdapter<ContactUs>(this, R.layout.contactus_item, contactusObj) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = getLayoutInflater().inflate(R.layout.contactus_item, parent, false);
                if (row == null) {
                    return null;
                }
                ContactUsViewHolder holder = new ContactUsViewHolder(row);
                final ContactUs item = getItem(position);
                holder.officeText.setText(item.name);

                // Without a movement method, links in the address HTML would not respond to taps.
                holder.addressText.setMovementMethod(LinkMovementMethod.getInstance());
                // For example, address "1 Main St", city "Town", state "NJ" and postal code
                // "07000" give "1 Main St<br />Town, NJ 07000", which displays as two lines.
                holder.addressText.setText(Html.fromHtml(String.format("<address>%s<br />%s, %s %s</address>",
                        item.address, item.city, item.state, item.postal_code)));

                String numbers;
                // The phone text layout is chosen in this order: a marker in the package name,
                // then the has_appts_num flag, and otherwise the item phone followed by the
                // feedback address.
                if (getPackageName().contains("sequenom")) {
                    numbers = String.format("Customer Support:\n%s\n%s\n\nBilling Support:\n555.010.0100, Option 2\n%s", item.phone, "clientservices@company.example", "billingsupport@company.example");
                } else if (getResources().getBoolean(R.bool.has_appts_num)){

                    //Goryeb goes here
                    if (getPackageName().contains("goryeb")) {
                        // Assigning to item.phone changes the model object itself, so both the
                        // Main Number line and the contact saved on click use this number.
                        item.phone = "555-010-0200";
                    }

                    // In this branch the appointment line is always present, and each later line
                    // is appended only when its resource string is non-blank.
                    numbers = getResources().getString(R.string.appt_title) + ": " + getResources().getString(R.string.appt_number) + "\n";

                    if (StringUtils.isNotBlank(getResources().getString(R.string.phys_ref_number))) {
                        numbers += "Physician Referral Service: " + getResources().getString(R.string.phys_ref_number) + "\n";
                    }

                    if (StringUtils.isNotBlank(getResources().getString(R.string.patient_acct_number))) {
                        // The feedback address appears only when the patient account number is
                        // shown.
                        numbers += "Patient Account Information: " + getResources().getString(R.string.patient_acct_number) + "\n" + mFeedbackEmail;
                    }

                    if (StringUtils.isNotBlank(item.phone)) {
                        // The main number is prepended last so that it ends up first; phone
                        // "555-1000" with appointment title "Appointments" and number "555-2000"
                        // gives "Main Number: 555-1000\nAppointments: 555-2000\n".
                        numbers = "Main Number: " + item.phone + "\n" + numbers;
                    }

                } else {
                    numbers = item.phone + "\n" + mFeedbackEmail;
                }

                holder.phoneText.setText(numbers);
                // Linkify.ALL turns the phone numbers and email addresses in the text into
                // tappable links.
                Linkify.addLinks(holder.phoneText, Linkify.ALL);

                holder.contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When has_appts_num is set, a separate contact is saved for each
                        // non-blank number, named hospital name plus a suffix. Otherwise a single
                        // contact is saved with item.phone. The toast shows whatever addContacts
                        // did.
                        final String bundleId = getString(R.string.bundle_id);
                        String hospitalName = getHospitalName(bundleId, item.city);


                        if (getResources().getBoolean(R.bool.has_appts_num)) {
                            if (StringUtils.isNotBlank(item.phone)) {
                                Log.d("Phone", "Main number added");
                                addContacts(hospitalName + " - Main", item.phone, item.address, item.city, item.state, item.postal_code);
                            }

                            if (StringUtils.isNotBlank(getString(R.string.appt_number))) {
                                Log.d("Phone", "Appt number added");
                                addContacts(hospitalName + " - " + getResources().getString(R.string.appt_title), getResources().getString(R.string.appt_number), item.address, item.city, item.state, item.postal_code);
                            }

                            if (StringUtils.isNotBlank(getString(R.string.phys_ref_number))) {
                                Log.d("Phone", "Phy ref number added");
                                addContacts(hospitalName + " - Physician Referral Service", getResources().getString(R.string.phys_ref_number), item.address, item.city, item.state, item.postal_code);
                            }

                            if (StringUtils.isNotBlank(getString(R.string.patient_acct_number))) {
                                Log.d("Phone", "Patient Account Added");
                                addContacts(hospitalName + " - Patient Account Information", getResources().getString(R.string.patient_acct_number), item.address, item.city, item.state, item.postal_code);
                            }
                        } else {
                            addContacts(hospitalName, item.phone, item.address, item.city, item.state, item.postal_code);
                        }

                        Toast.makeText(ContactUsActivity.this, "Added to Contacts", Toast.LENGTH_LONG).show();
                    }
                });

                return row;
            }
        };

        // The adapter replaces any earlier one each time a contact list is posted.
        setListAdapter(adapter);
    }


    @Override
    public List<Object> getModules() {
        return Arrays.<Object>asList(new ContactUsActivityModule(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Facebook and website items are hidden when their resource strings are empty. For one
        // fixed bundle id, a non-empty website item is retitled as the patient portal login.
        getMenuInflater().inflate(R.menu.contactus, menu);

        if(getString(R.string.facebook_profile).length() == 0) {
            MenuItem fb = menu.findItem(R.id.menu_item_facebook);
            if (fb != null) {
                fb.setVisible(false);
            }
        }

        MenuItem website = menu.findItem(R.id.menu_item_website);
        if(getString(R.string.website_url).length() == 0) {
            if (website != null) {
                website.setVisible(false);
            }
        } else {
            if(StringUtils.equalsIgnoreCase(getString(R.string.bundle_id), "blackstone")) {
                assert website != null;
                website.setTitle(R.string.patient_portal_login);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_item_question:
                // Sends to mFeedbackEmail as it stands at tap time, which is an empty string if
                // the config had no feedback_email.
                Intent contactEmailIntent = new Intent(Intent.ACTION_SEND);
                contactEmailIntent.setType("text/html");
                contactEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mFeedbackEmail});
                contactEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("Question about %s for Android", getString(R.string.app_name)));
                startActivity(Intent.createChooser(contactEmailIntent, getResources().getString(R.string.share)));
                handled = true;
                break;
            case R.id.menu_item_facebook:
                final String profile_id = getResources().getString(R.string.facebook_profile);
                try
                {
                    PackageManager pm = getPackageManager();
                    if (pm == null)
                        throw new AssertionError();
                    // getPackageInfo throws when the app package is not installed. The catch then
                    // opens the web profile URL instead, and it does the same for any other
                    // exception in the try.
                    pm.getPackageInfo(getString(R.string.facebook_package), 0);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s%s", getString(R.string.facebook_profile_uri), profile_id))));
                }
                catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s%s", getString(R.string.facebook_web_uri), profile_id))));
                }
                handled = true;
                break;
            case R.id.menu_item_website:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url))));

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Views are bound from one inflated row by ButterKnife; a new holder is made for every row in
     * getView.
     */
    static class ContactUsViewHolder {
        @InjectView(R.id.officeText) TextView officeText;
        @InjectView(R.id.addressText) TextView addressText;
        @InjectView(R.id.phoneText) TextView phoneText;
        @InjectView(R.id.add_contact) Button contactButton;

        private ContactUsViewHolder(View view) {ButterKnife.inject(this, view);}
    }

    /**
     * Builds four inserts (raw contact, work phone, given name, work postal) and applies them as
     * one batch, so the data rows attach to the raw contact created in the same call.
     */
    public void addContacts(String hospName, String phone, String street, String city, String state, String postalCode) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Holds index 0, the raw contact insert; each withValueBackReference swaps it for that
        // insert's new row id when the batch runs.
        int rawContactInsertIndex = ops.size();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .build());

        //Contact name
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, hospName)
                .build());

        //Address
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, street + " " + city + " " + state + " " + postalCode)
                .build());

        // Failures only print a stack trace; the method returns normally, so callers can't tell
        // the save failed.
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The matches are case-sensitive except "lima", which ignores case; any other bundle id falls
     * back to the app name.
     */
    private String getHospitalName(String bundleId, String city) {
        String hospitalName;

        if ("ah-morristown".equals(bundleId)) {
            hospitalName = "Example Hospital One";
        
        } else if ("ah-newton".equals(bundleId)) {
            hospitalName = "Example Hospital Two";
        
        } else if ("ah-overlook".equals(bundleId)) {
            hospitalName = "Example Hospital Three";
        
        } else if ("ah-goryeb".equals(bundleId)) {
            hospitalName = "Example Pediatric Clinic";
        
        } else if ("ah-chilton".equals(bundleId)) {
            hospitalName = "Example Hospital Four";
        
        } else if ("lima".equalsIgnoreCase(bundleId)) {
            hospitalName = "Example Hospital Five";
        
        } else {
            hospitalName = getString(R.string.app_name);
        
        }
        return hospitalName;
    }
}
