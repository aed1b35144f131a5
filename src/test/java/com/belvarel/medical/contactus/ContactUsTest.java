/*
 * Robolectric tests for the contact screen: opening it from the home menu, the list rows it
 * builds, writing its phone numbers to the contacts provider, and its options-menu intents. setUp
 * resets the test server and loads the hospital entry from the JSON file the tests use as expected
 * values. open builds the activity and waits for its list adapter before any test reads rows
 * through it. choose and the small text helpers are shared by every test, and each expected string
 * is rebuilt from that JSON or from string resources instead of being hard-coded.
 */
package com.belvarel.medical.contactus;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /** The hospital's entry in the stand-in server's data file. */
    private JsonObject hospital;

    @Before
    public void setUp() throws Exception {
        TestServer.fresh();
        // The entry is reached through apps, then healthapp. A missing key makes getAsJsonObject
        // return null, so the next call throws in setUp and every test in the class fails.
        hospital = new JsonParser().parse(new FileReader("stubs/server/hospital.json")).getAsJsonObject()
                .getAsJsonObject("apps").getAsJsonObject("healthapp");
    }

    private ContactUsActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume. The wait that follows keeps
        // the tests from reading rows before getListAdapter returns non-null.
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        waitFor(() -> screen.getListAdapter() != null);
        return screen;
    }

    /** Picks an entry that the screen's options menu shows. */
    static void choose(Activity screen, int id) {
        // RoboMenu supplies a real Menu for onCreateOptionsMenu to fill, so the item's visibility
        // can be asserted. The click itself then goes through the activity's shadow.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // A hidden item fails here rather than being clicked unseen; an id the menu lacks makes
        // findItem return null and throws.
        assertTrue(menu.findItem(id).isVisible());
        shadowOf(screen).clickMenuItem(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String str(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsString();
    }

    @Test
    public void homeMenuOpensTheHospitalDescriptionAndItsContactRows() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        choose(home, R.id.menu_contact_us);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());
        ContactUsActivity screen = open(intent);

        ListView list = screen.getListView();
        JsonObject config = hospital.getAsJsonObject("config");
        // Positions 0 and 1 are the two header views. Position 1 is the description TextView,
        // compared with the HTML text from the config after Html.fromHtml strips its markup.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals(Html.fromHtml(str(config, "description")).toString(),
                ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Two headers plus one row per contact, so a JSON array of three contacts gives a count of
        // 5.
        assertEquals(2 + hospital.getAsJsonArray("contact").size(), list.getAdapter().getCount());
        int i = 2;
        for (JsonElement c : hospital.getAsJsonArray("contact")) {
            // Contact rows begin at position 2, and i advances once per JSON contact, so row order
            // must match the order of the JSON array.
            View row = list.getAdapter().getView(i++, null, list);
            assertEquals(str(c, "name"), text(row, R.id.officeText));
            // The address reads "address", a line break, then "city, state postal_code"; for parts
            // A, B, C and D that is "A\nB, C D". trim() ignores whitespace around the text.
            assertEquals(str(c, "address") + "\n" + str(c, "city") + ", " + str(c, "state") + " " + str(c, "postal_code"),
                    text(row, R.id.addressText).trim());
            // Five lines: the contact's own main number, three fixed lines whose numbers come from
            // string resources, and last the config's feedback email.
            assertEquals("Main Number: " + str(c, "phone") + "\n"
                    + screen.getString(R.string.appt_title) + ": " + screen.getString(R.string.appt_number) + "\n"
                    + "Physician Referral Service: " + screen.getString(R.string.phys_ref_number) + "\n"
                    + "Patient Account Information: " + screen.getString(R.string.patient_acct_number) + "\n"
                    + str(config, "feedback_email"), text(row, R.id.phoneText));
        }
    }

    /** Keeps the rows inserted into it, as the contacts provider would. */
    public static class Contacts extends ContentProvider {
        /**
         * uris and rows are parallel lists: index n of each belongs to the n-th insert.
         */
        final List<Uri> uris = new ArrayList<Uri>();
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            uris.add(uri);
            rows.add(values);
            // rows.size() is read after the add, so ids run from 1 in insert order: the first
            // insert gets 1 and the fifth gets 5. The RAW_CONTACT_ID assertions depend on this
            // numbering.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * onCreate returns true so the provider counts as started. The other operations do nothing
         * and return null or 0, since the screen under test only inserts.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addToContactsWritesOneContactPerNumber() {
        // The provider is registered under ContactsContract.AUTHORITY, so the activity's inserts
        // land in its lists instead of a real contacts database.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContactUsActivity screen = open(null);
        ListView list = screen.getListView();
        // Position 2 is the first contact row, after the two headers, so only the first JSON
        // contact is added.
        list.getAdapter().getView(2, null, list).findViewById(R.id.add_contact).performClick();

        JsonElement c = hospital.getAsJsonArray("contact").get(0);
        String app = screen.getString(R.string.app_name);
        List<String> names = new ArrayList<String>();
        List<String> numbers = new ArrayList<String>();
        // 16 inserts: four numbers, each written as one raw contact plus three data rows.
        assertEquals(16, contacts.rows.size());
        // Each group of four is a raw contact at i, then phone, name and postal rows. For i = 4
        // the raw contact is the fifth insert, so its id is 5, or i + 1, and all three data rows
        // must carry it.
        for (int i = 0; i < 16; i += 4) {
            assertEquals(ContactsContract.RawContacts.CONTENT_URI, contacts.uris.get(i));
            for (int j = 1; j < 4; j++) {
                assertEquals(ContactsContract.Data.CONTENT_URI, contacts.uris.get(i + j));
                assertEquals(i + 1, (long) contacts.rows.get(i + j).getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            }
            assertEquals(Phone.TYPE_WORK, (int) contacts.rows.get(i + 1).getAsInteger(Phone.TYPE));
            numbers.add(contacts.rows.get(i + 1).getAsString(Phone.NUMBER));
            names.add(contacts.rows.get(i + 2).getAsString(StructuredName.GIVEN_NAME));
            // The whole address is joined with single spaces and stored in the CITY column of the
            // postal row.
            assertEquals(str(c, "address") + " " + str(c, "city") + " " + str(c, "state") + " " + str(c, "postal_code"),
                    contacts.rows.get(i + 3).getAsString(StructuredPostal.CITY));
        }
        // The names and numbers lists fill in the same group order, so each name lines up with its
        // number: main, appointments, physician referral, then patient account.
        assertEquals(Arrays.asList(app + " - Main", app + " - " + screen.getString(R.string.appt_title),
                app + " - Physician Referral Service", app + " - Patient Account Information"), names);
        assertEquals(Arrays.asList(str(c, "phone"), screen.getString(R.string.appt_number),
                screen.getString(R.string.phys_ref_number), screen.getString(R.string.patient_acct_number)), numbers);
        assertEquals("Added to Contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAsksByMailAndOpensFacebookAndTheWebsite() {
        ContactUsActivity screen = open(null);

        // The question item must start a chooser that wraps an ACTION_SEND intent, not the send
        // intent itself.
        choose(screen, R.id.menu_item_question);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient extra is an array holding just the config's feedback email.
        assertArrayEquals(new String[]{str(hospital.getAsJsonObject("config"), "feedback_email")},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Question about " + screen.getString(R.string.app_name) + " for Android",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Both Facebook cases append the same profile string and differ only in the URI prefix.
        String profile = screen.getString(R.string.facebook_profile);
        choose(screen, R.id.menu_item_facebook);
        // With no Facebook package known to the package manager, the item opens the web URI.
        assertEquals(Uri.parse(screen.getString(R.string.facebook_web_uri) + profile),
                shadowOf(screen).getNextStartedActivity().getData());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = screen.getString(R.string.facebook_package);
        // Once the package manager lists the package named by facebook_package, the same item
        // switches to the profile URI form.
        shadowOf(screen.getPackageManager()).installPackage(facebook);
        choose(screen, R.id.menu_item_facebook);
        assertEquals(Uri.parse(screen.getString(R.string.facebook_profile_uri) + profile),
                shadowOf(screen).getNextStartedActivity().getData());

        // The website item opens the website_url resource with ACTION_VIEW.
        choose(screen, R.id.menu_item_website);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(screen.getString(R.string.website_url)), web.getData());
    }
}
