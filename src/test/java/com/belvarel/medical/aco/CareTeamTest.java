/*
 * Robolectric tests drive the care team screen against an in-process test server whose per-token
 * "care_team_members" collection the tests fill before the screen starts and read afterwards to
 * check adds and removals. setUp gives each test an empty server and a profile, but only tests
 * that call signIn store that profile where the app looks for it, which the signed-out test relies
 * on. Helpers lay the list out at a fixed size so its rows exist, tap them, and read the next
 * intent the screen started. Device contacts come from a nested ContentProvider over an in-memory
 * SQLite database, registered under the contacts authority and filled by addContact before the
 * screen opens.
 */
package com.belvarel.medical.aco;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.events.FilteredCareTeamListEvent;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.contactus.DirectoryActivity;
import com.belvarel.medical.contactus.PhoneInfoActivity;
import com.belvarel.medical.home.FirstLaunchActivity;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.location.LocationActivity;
import com.belvarel.medical.location.LocationInfoActivity;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.physician.PhysicianInfoActivity;
import com.belvarel.medical.physician.PhysicianListActivity;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CareTeamTest {

    /**
     * Replaced in setUp, so no test sees another's members or requests.
     */
    private StandInServer server;
    /**
     * Its access token keys the collection that members() reads and writes.
     */
    private UserProfile user;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
    }

    private void signIn() {
        // Stores the profile in the app's persistence so the care team screen treats the user as
        // signed in; without this call the screen sends the user to first launch instead.
        Constants.getPersistence(RuntimeEnvironment.getApplication()).addUserProfile(user);
    }

    private JsonArray members() {
        // The tests add to this array before the screen loads and read its size after the screen
        // acts, so it is the same collection the server answers from.
        return server.collection(user.getAccessToken(), "care_team_members");
    }

    private void addMember(String json) {
        // Appends one member parsed from JSON text; the order of these calls is the order the
        // screen lists members in.
        members().add(new JsonParser().parse(json));
    }

    /** A physician, a service, a location and a contact, as the server keeps them. */
    private void addOneOfEach() {
        // Physicians carry their fields at top level, while services, locations and contacts keep
        // theirs in a "data" field that is itself a JSON string, hence the doubled escaping; the
        // contact's phone value is a bracketed, comma-separated list held as a string and its
        // email list is empty.
        addMember("{\"_id\":\"m1\",\"type\":\"Physician\",\"type_id\":\"ph2\",\"name\":\"Dr. Marcus Hale\","
                + "\"title\":\"MD\",\"specialties\":\"Cardiology\"}");
        addMember("{\"_id\":\"m2\",\"type\":\"Service\",\"type_id\":\"s2\",\"name\":\"Appointments\","
                + "\"data\":\"{\\\"phone\\\":\\\"555-010-2100\\\"}\"}");
        addMember("{\"_id\":\"m3\",\"type\":\"Location\",\"type_id\":\"pr2\",\"name\":\"Heart and Vessel Center\","
                + "\"data\":\"{\\\"lat\\\":45.5,\\\"long\\\":-122.6,\\\"phone\\\":\\\"555-010-4002\\\",\\\"website\\\":\\\"http://hv.example\\\","
                + "\\\"address\\\":\\\"42 Birch Lane\\\",\\\"city\\\":\\\"Marrowfield\\\",\\\"state\\\":\\\"OR\\\",\\\"postalCode\\\":\\\"97003\\\"}\"}");
        addMember("{\"_id\":\"m4\",\"type\":\"Contact\",\"type_id\":\"c1\",\"data\":\"{\\\"id\\\":\\\"c1\\\",\\\"name\\\":\\\"Ada Quill\\\","
                + "\\\"phone\\\":\\\"[555-010-7000, 555-010-7001]\\\",\\\"email\\\":\\\"[]\\\",\\\"image_uri\\\":\\\"\\\"}\"}");
    }

    /**
     * The list holds members + 2 rows, a first row and a last add row around the members, so four
     * members give six rows; waitFor polls until the load from the server has filled it.
     */
    private CareTeamActivity startCareTeam(int members) {
        CareTeamActivity activity = Robolectric.buildActivity(CareTeamActivity.class).setup().get();
        waitFor(() -> list(activity) != null && list(activity).getCount() == members + 2);
        return activity;
    }

    private static ListView list(Activity activity) {
        // May be null before the screen has set its content, which is why the waits check for null
        // first.
        return activity.findViewById(R.id.careteam_list);
    }

    /** The row on screen at that list position, once the list has laid it out. */
    private static View row(ListView list, int position) {
        // Runs pending main-thread work so adapter changes are applied before the rows are built.
        shadowOf(Looper.getMainLooper()).idle();
        // Without measure and layout the list has no child views and getChildAt returns null; 480
        // by 1600 pixels leaves room for every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Children are indexed from the first visible row, not from the adapter's position 0.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapRow(ListView list, int position) {
        // Clicks with the laid-out row and the adapter's id for it, then idles so any activity
        // start or fragment change is recorded before the test checks.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Each call consumes the intent it returns, so successive calls yield later starts and
        // null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the device contacts from the care team's add row, the given row of its list. */
    private static ListView openContacts(Activity activity, int addRow) {
        // The add row's button shows the add panel; its contact button then opens the contacts
        // list inside this same activity.
        row(list(activity), addRow).findViewById(R.id.add_careteam).performClick();
        click(activity, R.id.add_contact);
        return activity.findViewById(R.id.contact_list);
    }

    @Test
    public void careTeamListsTheServersMembersAndEachTapOpensItsCard() {
        signIn();
        addOneOfEach();
        CareTeamActivity activity = startCareTeam(4);
        ListView list = list(activity);

        // Row 1 is the first member; row 0 is the list's first, non-member row.
        assertEquals("Dr. Marcus Hale", text(row(list, 1), R.id.name));
        assertEquals("Cardiology", text(row(list, 1), R.id.specialities));
        assertEquals("Ada Quill", text(row(list, 4), R.id.name));

        // Row 0 and row 5, the first row and the add row, start nothing.
        tapRow(list, 0);
        tapRow(list, 5);
        assertNull(next(activity));

        tapRow(list, 1);
        Intent physician = next(activity);
        assertEquals(PhysicianInfoActivity.class.getName(), physician.getComponent().getClassName());
        assertEquals("ph2", physician.getStringExtra(Constants.BUNDLE_SELECTION_ID));
        assertEquals("m1", physician.getStringExtra("CARETEAM_ID"));
        assertTrue(physician.getBooleanExtra("IS_CARETEAM_MEMBER", false));

        tapRow(list, 2);
        Intent service = next(activity);
        assertEquals(PhoneInfoActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("555-010-2100", service.getStringExtra("SERVICE_PHONE"));
        assertEquals("m2", service.getStringExtra("CARETEAM_ID"));

        tapRow(list, 3);
        Intent location = next(activity);
        assertEquals(LocationInfoActivity.class.getName(), location.getComponent().getClassName());
        // Built as address, a space, city, a comma, state and postal code: "42 Birch Lane" + " " +
        // "Marrowfield" + ", " + "OR" + " " + "97003".
        assertEquals("42 Birch Lane Marrowfield, OR 97003", location.getStringExtra("HOSPITAL_ADDRESS"));
        assertEquals("45.5", location.getStringExtra("LATITUDE"));

        tapRow(list, 4);
        // A contact opens a fragment tagged CONTACT_CARD in this activity rather than a new
        // activity.
        View card = activity.getFragmentManager().findFragmentByTag("CONTACT_CARD").getView();
        assertEquals("Ada Quill", text(card, R.id.name));
        // The bracketed phone list is shown one number per line, and "[]" gives an empty emails
        // field.
        assertEquals("555-010-7000\n555-010-7001", text(card, R.id.phones));
        assertEquals("", text(card, R.id.emails));
    }

    @Test
    public void membersWhoseDataCannotBeReadOpenNothing() {
        signIn();
        // A service whose data has no phone, a contact whose data is not JSON, and a type the
        // screen has no card for.
        addMember("{\"_id\":\"m1\",\"type\":\"Service\",\"type_id\":\"s1\",\"data\":\"{}\"}");
        addMember("{\"_id\":\"m2\",\"type\":\"Contact\",\"type_id\":\"c1\",\"data\":\"not json\"}");
        addMember("{\"_id\":\"m3\",\"type\":\"Pharmacy\",\"type_id\":\"x\",\"name\":\"Other\"}");
        CareTeamActivity activity = startCareTeam(3);

        // Rows 1 to 3 are the three members; none may start an activity or open a contact card.
        tapRow(list(activity), 1);
        tapRow(list(activity), 2);
        tapRow(list(activity), 3);
        assertNull(next(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag("CONTACT_CARD"));
    }

    @Test
    public void swipingAMemberAsideRemovesItOnTheServer() {
        signIn();
        addOneOfEach();
        CareTeamActivity activity = startCareTeam(4);
        ListView list = list(activity);

        // Row 2 holds Appointments, member m2.
        View second = row(list, 2);
        // The vertical middle of the row, so every event of the gesture falls on that same row.
        float y = second.getTop() + second.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A rightward drag from x 20 through 200 to 460 across the 480-pixel-wide list, over 100
        // ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 460, y, 0));

        // The screen's DELETE brings the collection from four members to three.
        waitFor(() -> members().size() == 3);
        assertEquals("Appointments was removed from Care Team.", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.last("DELETE", "care_team_members/m2"));
        // Three members plus the two extra rows; the location that was row 3 moves up to row 2.
        assertEquals(5, list.getCount());
        assertEquals("Heart and Vessel Center", text(row(list, 2), R.id.name));
    }

    @Test
    public void panelButtonsOpenTheAddScreensWithTheMembersOfTheirType() {
        signIn();
        addOneOfEach();
        // A fifth member, so the list has 5 + 2 = 7 rows and the add row is row 6.
        addMember("{\"_id\":\"m5\",\"type\":\"Physician\",\"type_id\":\"ph1\",\"name\":\"Dr. Anna Keller\"}");
        ActivityController<CareTeamActivity> controller = Robolectric.buildActivity(CareTeamActivity.class).setup();
        CareTeamActivity activity = controller.get();
        waitFor(() -> list(activity) != null && list(activity).getCount() == 7);
        // Each resume loads the team again.
        controller.pause().resume();
        // Still seven rows after the reload, so reloading replaces the list rather than appending
        // to it.
        waitFor(() -> list(activity).getCount() == 7);
        // The panel holding the add buttons, hidden until the add row's button is pressed.
        View panel = (View) activity.findViewById(R.id.add_phys).getParent();
        assertEquals(View.GONE, panel.getVisibility());

        row(list(activity), 6).findViewById(R.id.add_careteam).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(activity, R.id.add_phys);
        Intent physicians = next(activity);
        assertEquals(PhysicianListActivity.class.getName(), physicians.getComponent().getClassName());
        // The _id of every Physician member in collection order: m1 from addOneOfEach, then m5.
        assertEquals(Arrays.asList("m1", "m5"), physicians.getStringArrayListExtra("CARE_TEAM_MEMBERS"));
        click(activity, R.id.add_service);
        Intent services = next(activity);
        assertEquals(DirectoryActivity.class.getName(), services.getComponent().getClassName());
        assertEquals(Arrays.asList("m2"), services.getStringArrayListExtra("CARE_TEAM_MEMBERS"));
        click(activity, R.id.add_loc);
        Intent locations = next(activity);
        assertEquals(LocationActivity.class.getName(), locations.getComponent().getClassName());
        assertEquals(Arrays.asList("m3"), locations.getStringArrayListExtra("CARE_TEAM_MEMBERS"));
    }

    @Test
    public void aLocationRemovedOnItsCardAndAddedAgainShowsAndOpensAgain() {
        signIn();
        addOneOfEach();
        CareTeamActivity activity = startCareTeam(4);
        // Row 3 is the location, m3.
        tapRow(list(activity), 3);
        // Builds the location card from the very intent the tap started, with its care team
        // extras.
        LocationInfoActivity card = Robolectric.buildActivity(LocationInfoActivity.class, next(activity)).setup().get();
        // The card's button first removes the member, as it came from the care team.
        click(card, R.id.add_careteam);
        waitFor(() -> members().size() == 3);
        // A second press adds the location back; the button reads "Remove from Care Team" once the
        // add is answered.
        click(card, R.id.add_careteam);
        waitFor(() -> text(card.getWindow().getDecorView(), R.id.add_careteam).equals("Remove from Care Team"));
        // The re-added member goes to the end of the collection with the same type_id.
        assertEquals("pr2", members().get(3).getAsJsonObject().get("type_id").getAsString());

        // A new care team screen lists four members again, the location now last at row 4, and its
        // tap still opens the location card.
        CareTeamActivity again = startCareTeam(4);
        assertEquals("Heart and Vessel Center", text(row(list(again), 4), R.id.name));
        tapRow(list(again), 4);
        assertEquals(LocationInfoActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void signedOutUserTappingCareTeamIsSentToFirstLaunch() {
        // No signIn call here, so no profile is stored.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_care_team));
        Intent careTeam = next(home);
        assertEquals(CareTeamActivity.class.getName(), careTeam.getComponent().getClassName());

        CareTeamActivity activity = Robolectric.buildActivity(CareTeamActivity.class, careTeam).setup().get();
        // The care team screen starts first launch at once instead of loading a team.
        Intent first = next(activity);
        assertEquals(FirstLaunchActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("trackers", first.getStringExtra("from"));
        // Exactly this flag and no other.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, first.getFlags());
    }

    /** The device's contacts: Robolectric has no contacts provider, so the test registers one. */
    public static class DeviceContacts extends ContentProvider {

        /**
         * Created in memory by create(null), so each registration starts with no contacts.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match those the contacts contract reads; Phone.NUMBER and Email's
            // address both name data1, so one column serves phone and email rows.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT)");
            db.execSQL("CREATE TABLE data (contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The Contacts URI writes to contacts and every other URI to data; the returned URI
            // ends with the new row id, which addContact uses as the contact id.
            long id = db.insert(uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : "data", null, values);
            return Uri.withAppendedPath(uri, Long.toString(id));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                return db.query("contacts", projection, selection, args, null, null, order);
            }
            // Any URI but Contacts reads data rows: Phone's URI gets phone rows, every other URI
            // email rows; the caller's selection and arguments are replaced by this mimetype
            // filter.
            String kind = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
            return db.query("data", projection, "mimetype = ?", new String[] {kind}, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds a contact and one data row per phone, then one for the email unless it is null, and
     * returns the contact id as a string.
     */
    private static String addContact(String name, String email, String... phones) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        String id = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment();
        List<String[]> values = new ArrayList<String[]>();
        // Phones go in first, in the order given, then the email.
        for (String phone : phones) values.add(new String[] {Phone.CONTENT_ITEM_TYPE, phone});
        values.add(new String[] {Email.CONTENT_ITEM_TYPE, email});
        for (String[] value : values) {
            // A null email adds no row, so such a contact has no email data at all.
            if (value[1] != null) {
                ContentValues data = new ContentValues();
                // Phone's column names are used for email rows too; they are the same columns for
                // both kinds.
                data.put(Phone.CONTACT_ID, id);
                data.put(ContactsContract.Data.MIMETYPE, value[0]);
                data.put(Phone.NUMBER, value[1]);
                resolver.insert(ContactsContract.Data.CONTENT_URI, data);
            }
        }
        return id;
    }

    @Test
    public void aTapOnADeviceContactAddsItToTheCareTeamAndASecondTapRemovesIt() throws Exception {
        // Must be registered before addContact, whose inserts go through the resolver to this
        // provider.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        addContact("Bea Stone", null, "555-010-7100");
        String ada = addContact("Ada Quill", "ada@example.com", "555-010-7000");
        signIn();
        CareTeamActivity activity = startCareTeam(0);
        // With no members the add row is row 1.
        ListView contacts = openContacts(activity, 1);
        waitFor(() -> contacts.getCount() == 2);
        // Ada comes first though Bea was inserted first, so the list is not in insertion order.
        assertEquals("Ada Quill", text(row(contacts, 0), R.id.name));
        assertEquals("Bea Stone", text(row(contacts, 1), R.id.name));

        View adaRow = row(contacts, 0);
        contacts.performItemClick(adaRow, 0, 0);
        // The star shows at once, before the server has answered the add.
        assertEquals(View.VISIBLE, adaRow.findViewById(R.id.careteam_star).getVisibility());
        waitFor(() -> members().size() == 1);
        JsonObject member = members().get(0).getAsJsonObject();
        assertEquals("Contact", member.get("type").getAsString());
        assertEquals(ada, member.get("type_id").getAsString());
        assertEquals("Ada Quill", member.get("name").getAsString());
        JSONObject data = new JSONObject(member.get("data").getAsString());
        assertEquals(ada, data.getString("id"));
        // The contacts screen stores phone and email as JSON arrays in string form, one entry each
        // here.
        assertEquals("[\"555-010-7000\"]", data.getString("phone"));
        assertEquals("[\"ada@example.com\"]", data.getString("email"));

        // The stored member shows back on the care team (popping the back stack, the back key's
        // work, which Robolectric's onBackPressed skips), and is starred in the contacts opened
        // again, where the second tap is made.
        activity.getFragmentManager().popBackStackImmediate();
        // One member plus the two extra rows.
        waitFor(() -> list(activity) != null && list(activity).getCount() == 3);
        assertEquals("Ada Quill", text(row(list(activity), 1), R.id.name));
        // With one member the add row is now row 2.
        ListView again = openContacts(activity, 2);
        // Waits for the star on a freshly built row, since the contacts screen learns the team's
        // members after it opens.
        waitFor(() -> again.getCount() == 2 && ((ListAdapter) again.getAdapter()).getView(0, null, again)
                .findViewById(R.id.careteam_star).getVisibility() == View.VISIBLE);

        adaRow = row(again, 0);
        again.performItemClick(adaRow, 0, 0);
        // Removing hides the star as INVISIBLE at once, and the server's collection then empties.
        assertEquals(View.INVISIBLE, adaRow.findViewById(R.id.careteam_star).getVisibility());
        waitFor(() -> members().size() == 0);
    }

    @Test
    public void aSecondTapOnceTheAddIsAnsweredRemovesTheContact() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        addContact("Ada Quill", null, "555-010-7000");
        signIn();
        CareTeamActivity activity = startCareTeam(0);
        TestServer.Recorder recorder = new TestServer.Recorder();
        // The recorder collects events posted on the activity's bus, among them the contacts
        // screen's filtered member list.
        activity.mBus.register(recorder);
        ListView contacts = openContacts(activity, 1);
        // The contacts screen's own member list is in before the first tap: arriving after the
        // add's answer, it would replace the added member's id.
        waitFor(() -> contacts.getCount() == 1 && server.requests().size() == 2
                && !recorder.of(FilteredCareTeamListEvent.class).isEmpty());
        View ada = row(contacts, 0);
        contacts.performItemClick(ada, 0, 0);
        // Tapped again once the add is answered, not waiting for the care team list it asks for.
        waitFor(() -> server.requests().size() == 4);
        // The same row view as the first tap; the second tap must remove the member just added.
        contacts.performItemClick(ada, 0, 0);
        waitFor(() -> members().size() == 0);
    }

    @Test
    public void aContactWithSpacedNumbersAddedFromTheContactsOpensFromTheCareTeam() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Numbers with spaces and parentheses, as a user might have saved them.
        addContact("Ada Quill", "ada@example.com", "555 010 7200", "(555) 010-7201");
        signIn();
        CareTeamActivity activity = startCareTeam(0);
        ListView contacts = openContacts(activity, 1);
        waitFor(() -> contacts.getCount() == 1);
        contacts.performItemClick(row(contacts, 0), 0, 0);
        waitFor(() -> members().size() == 1);

        activity.getFragmentManager().popBackStackImmediate();
        waitFor(() -> list(activity) != null && list(activity).getCount() == 3);
        tapRow(list(activity), 1);
        View card = activity.getFragmentManager().findFragmentByTag("CONTACT_CARD").getView();
        // Both numbers come back exactly as written, one per line, and the email is shown too.
        assertEquals("555 010 7200\n(555) 010-7201", text(card, R.id.phones));
        assertEquals("ada@example.com", text(card, R.id.emails));
    }
}
