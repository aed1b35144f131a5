/*
 * Shows the user's care team as a list with a header and footer, and lets the user open members,
 * add new ones, or swipe them away. onResume empties the list and asks HTTPService for the team;
 * getCareTeamMembers takes the reply from the Otto bus, refills the list, rebuilds the per-type id
 * lists and installs swipe-to-delete. The adapter reads the same ArrayList the fragment changes,
 * so each change is followed by notifyDataSetChanged. The add buttons open per-type screens with
 * the ids already on the team, and a tapped row opens a card picked by the member's type.
 */
package com.belvarel.medical.aco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.contactus.DirectoryActivity;
import com.belvarel.medical.contactus.PhoneInfoActivity;
import com.belvarel.medical.location.LocationActivity;
import com.belvarel.medical.location.LocationInfoActivity;
import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.Contact;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.physician.PhysicianInfoActivity;
import com.belvarel.medical.physician.PhysicianListActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.services.mixpanel.MixpanelService;
import com.belvarel.services.network.HTTPService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareTeamFragment extends AxialBaseFragment {

    /**
     * Used to receive the care team reply in getCareTeamMembers, and passed to HTTPService for
     * both loading and removing members.
     */
    @Inject Bus mBus;

    @Inject MixpanelService mMixpanelService;

    @Inject SharedPersistence mPersistence;

    /**
     * Sliding add panel, found by id rather than injected; kept hidden except while the footer's
     * add button has expanded it.
     */
    SlidingUpPanelLayout mBaseLayout;

    Button mAddCareTeamButton;

    private Activity mActivity;

    private UserProfile mUserProfile;

    /**
     * The one list the adapter also holds; it is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    private ArrayList<CareTeamMember> mCareTeamMembers = new ArrayList<CareTeamMember>();

    private CareTeamMembersAdapter mCareTeamMembersAdapter;

    /**
     * These four lists hold team record ids per member type. Each reply rebuilds them, and each is
     * sent as CARE_TEAM_MEMBERS to its add screen; they stay empty until the first reply.
     */
    private ArrayList<String> mPhysicianMembers = new ArrayList<String>();

    private ArrayList<String> mServiceMembers = new ArrayList<String>();

    private ArrayList<String> mLocationMembers = new ArrayList<String>();

    private ArrayList<String> mContactMembers = new ArrayList<String>();

    @InjectView(R.id.add_phys) Button mAddPhysician;

    @InjectView(R.id.add_service) Button mAddService;

    @InjectView(R.id.add_loc) Button mAddLocation;

    @InjectView(R.id.add_contact) Button mAddContact;

    @InjectView(R.id.careteam_list) EnhancedListView mCareTeamListView;

    public static CareTeamFragment newInstance() {

        return new CareTeamFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mPersistence must already be injected when this runs; the profile read here is reused
        // for every load and every removal.
        mUserProfile = mPersistence.readDefaultUserProfile();

        mActivity = getActivity();

        // The adapter can be built before any view exists because it only needs the context and
        // the shared list.
        mCareTeamMembersAdapter = new CareTeamMembersAdapter(mActivity, mCareTeamMembers);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_care_team, container, false);

        mBaseLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // The panel starts hidden; only the footer button below opens it.
        mBaseLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        Button addButton;

        // InjectViews
        ButterKnife.inject(this, rootView);

        // Listen for Bus events
        mBus.register(this);

        // By this point ButterKnife.inject has filled mCareTeamListView and mAddService, which the
        // steps below depend on.
        LinearLayout headerView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.careteam_header, null);

        LinearLayout footerView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.careteam_footer, null);
        addButton = (Button) footerView.findViewById(R.id.add_careteam);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaseLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // The header is added before the footer and before setAdapter, which older ListView
        // versions require. Positions then run header at 0, members at 1 through n and footer at
        // n+1.
        mCareTeamListView.addHeaderView(headerView);

        mCareTeamListView.addFooterView(footerView);

        mCareTeamListView.setAdapter(mCareTeamMembersAdapter);

        // Builds whose bundle_id contains "ah-aco-patient" hide the service add button, so
        // openServiceList cannot be reached from the screen.
        if (getString(R.string.bundle_id).contains("ah-aco-patient")) {
            mAddService.setVisibility(View.GONE);
        }

        // Every callback is empty, so sliding the panel changes no state here.
        mBaseLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelCollapsed(View view) {

            }

            @Override
            public void onPanelExpanded(View view) {

            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Old rows are cleared at once; the bus reply in getCareTeamMembers replaces them.
        if (mCareTeamMembers.size() > 0) {
            mCareTeamMembers.clear();
            mCareTeamMembersAdapter.notifyDataSetChanged();
        }

        // mBus is passed so the loaded members can be posted back to this fragment.
        HTTPService.getCareTeamMembers(mActivity, mUserProfile, mBus);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding on pause means the panel is closed when the user comes back.
        mBaseLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public void onDestroyView() {
        // The bus is unregistered before the injected views are nulled, so getCareTeamMembers,
        // whose setUpDelete uses mCareTeamListView, cannot run after the list view is gone.
        super.onDestroyView();

        // Unregister from bus
        mBus.unregister(this);

        // Reset injected views
        ButterKnife.reset(this);

    }

    /**
     * getCareTeamMembers() - receives the loaded care team members from the bus and updates the view
     * @param members ArrayList containing care team member information
     */
    @Subscribe
    public void getCareTeamMembers(ArrayList<CareTeamMember> members) {

        // Replaces the rows, since another reply (an earlier resume's, or the contacts screen's)
        // may have filled the list since onResume emptied it.
        mCareTeamMembers.clear();
        // Filling the same instance the adapter holds is what makes the new rows show after
        // notifyDataSetChanged.
        mCareTeamMembers.addAll(members);
        mCareTeamMembersAdapter.notifyDataSetChanged();

        // Each per-type list is replaced by the team record ids of that type. These lists are
        // handed to the add screens.
        mPhysicianMembers = filterByMemberType("Physician", mCareTeamMembers);
        // For example, a Service member with id "5" lands in mServiceMembers as "5", not as its
        // typeId.
        mServiceMembers = filterByMemberType("Service", mCareTeamMembers);
        mLocationMembers = filterByMemberType("Location", mCareTeamMembers);
        mContactMembers = filterByMemberType("Contact", mCareTeamMembers);

        // Remove care team member
        setUpDelete(mCareTeamMembers, mCareTeamMembersAdapter, mUserProfile);

    }

    @OnClick(R.id.add_phys)
    public void openPhysList() {

        // Sends the physician record ids gathered from the last reply; this is an empty list if no
        // reply has come yet.
        startActivity(new Intent(mActivity, PhysicianListActivity.class)
                .putStringArrayListExtra("CARE_TEAM_MEMBERS", mPhysicianMembers));

    }

    @OnClick(R.id.add_service)
    public void openServiceList() {

        startActivity(new Intent(mActivity, DirectoryActivity.class)
                .putStringArrayListExtra("CARE_TEAM_MEMBERS", mServiceMembers));

    }

    @OnClick(R.id.add_loc)
    public void openLocations() {

        startActivity(new Intent(mActivity, LocationActivity.class)
                .putStringArrayListExtra("CARE_TEAM_MEMBERS", mLocationMembers));

    }

    @OnClick (R.id.add_contact)
    public void openContacts() {

        // The panel is hidden first so it does not stay open over the contacts screen. The
        // activity's fragment manager replaces fragment_container, and the back stack entry lets
        // Back return here.
        mBaseLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        getActivity().getFragmentManager().beginTransaction()
                     .replace(R.id.fragment_container, ContactsFragment.newInstance(), "CONTACTS")
                     .addToBackStack(null).commit();

    }

    @OnItemClick(R.id.careteam_list)
    public void openCareTeamMemberCard(int position) {

        // Header and footer rows have no care team member
        if (position < 1 || position > mCareTeamMembers.size()) {
            return;
        }

        // With three members, positions 1 to 3 are valid, and position 2 maps to index 1. The
        // header (0) and footer (4) were rejected above.
        CareTeamMember memberSelected = mCareTeamMembers.get(position-1);
        String type = memberSelected.type;

        // A type outside these four strings matches no branch, so nothing opens.
        if (type.equals("Physician")) {

            openPhysicianCard(memberSelected);

        } else if (type.equals("Service")) {

            openServiceCard(memberSelected);

        } else if (type.equals("Location")) {

            openLocationCard(memberSelected);

        } else if (type.equals("Contact")) {

            openContactCard(memberSelected);

        }
    }

    private void openPhysicianCard(CareTeamMember memberSelected) {

        // typeId identifies the physician for the info screen, and id is the team record, flagged
        // as already on the team.
        startActivity(new Intent(mActivity, PhysicianInfoActivity.class)
                .putExtra(Constants.BUNDLE_SELECTION_ID, memberSelected.typeId)
                .putExtra("CARETEAM_ID", memberSelected.id)
                .putExtra("IS_CARETEAM_MEMBER", true));
    }

    private void openServiceCard(CareTeamMember memberSelected) {

        JSONObject servJson;

        try {

            // data must be JSON with a "phone" key. On a parse failure or a missing key, the stack
            // trace is printed and no screen opens, since startActivity sits inside the try.
            servJson = new JSONObject(memberSelected.data);

            startActivity(new Intent(mActivity, PhoneInfoActivity.class)
                    .putExtra("SERVICE_ID", memberSelected.typeId)
                    .putExtra("SERVICE_NAME", memberSelected.name)
                    .putExtra("SERVICE_PHONE", servJson.getString("phone"))
                    .putExtra("CARETEAM_ID", memberSelected.id)
                    .putExtra("IS_CARETEAM_MEMBER", true));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openContactCard(CareTeamMember memberSelected) {

        JSONObject dataObj;

        try {
            // The Contact is built from the id, name, phone and email inside data, not from the
            // member's own fields; any missing key ends in the catch with no card shown.
            dataObj = new JSONObject(memberSelected.data);

            ArrayList<String> phone = jsonArrayToArrayList(dataObj, "phone");
            ArrayList<String> email = jsonArrayToArrayList(dataObj, "email");

            Contact contact = new Contact(dataObj.getString("id"), dataObj.getString("name"), phone, email);

            // Uses the fragment's own manager, unlike openContacts; the back stack entry returns
            // the user to the list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ContactCardFragment.newInstance(contact), "CONTACT_CARD")
                    .addToBackStack(null).commit();

        } catch (JSONException e) {

            e.printStackTrace();

        }

    }

    /**
     * Parse JSONArray into corresponding ArrayList of values
     * @throws JSONException
     */
    private ArrayList<String> jsonArrayToArrayList(JSONObject dataObj, String key) throws JSONException {

        // get throws if the key is absent. A value equal to the string "[]" gives an empty list.
        // Any other value is read as text and parsed as a JSON array, so "[\"a\",\"b\"]" gives
        // ["a","b"].
        ArrayList<String> values = new ArrayList<String>();

        if (!dataObj.get(key).equals("[]")) {

            String jsonStrings = dataObj.getString(key).trim();
            JSONArray valuesJson = new JSONArray(jsonStrings);

            for (int i = 0; i < valuesJson.length(); i++) {

                values.add(valuesJson.getString(i));

            }

        }

        return values;
    }

    /**
     * LOCATION_ID carries the location's typeId and CARETEAM_ID the team record id. Example
     * address: "1 Main St" "Springfield" "IL" "62701" becomes "1 Main St Springfield, IL 62701".
     */
    private void openLocationCard(CareTeamMember memberSelected) {

        JSONObject locJson;

        try {

            // lat, long, phone, website, address, city, state and postalCode must all be present
            // in data; any missing one ends in the catch and no screen opens. specialties is sent
            // as HOSPITAL_TYPE.
            locJson = new JSONObject(memberSelected.data);

            startActivity(new Intent(mActivity, LocationInfoActivity.class)
                    .putExtra("LOCATION_ID", memberSelected.typeId)
                    .putExtra("LATITUDE", locJson.getString("lat"))
                    .putExtra("LONGITUDE", locJson.getString("long"))
                    .putExtra("HOSPITAL_NAME", memberSelected.name)
                    .putExtra("HOSPITAL_TYPE", memberSelected.specialties)
                    .putExtra("HOSPITAL_PHONE", locJson.getString("phone"))
                    .putExtra("HOSPITAL_WEB", locJson.getString("website"))
                    .putExtra("CARETEAM_ID", memberSelected.id)
                    .putExtra("IS_CARETEAM_MEMBER", true)
                    .putExtra("HOSPITAL_ADDRESS", locJson.getString("address") + " " +
                            locJson.getString("city") + ", " +
                            locJson.getString("state") + " " +
                            locJson.getString("postalCode")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * filterByMemberType - filters the care team members on memberType
     * @param memberType filter info
     * @param members ArrayList of all care team members
     * @return ArrayList<String> of the ids of matching members
     */
    private ArrayList<String> filterByMemberType(String memberType, ArrayList<CareTeamMember> members) {

        // Keeps the team record ids in list order. Given Physician "7", Location "9" and Physician
        // "12", "Physician" gives ["7","12"]; an empty list gives an empty result.
        ArrayList<String> returnedMembers = new ArrayList<String>();

        for (CareTeamMember m : members) {
            if (m.type.equals(memberType)) {
                returnedMembers.add(m.id);
            }
        }

        return returnedMembers;
    }

    /**
     * setUpDelete - handles dismissal and removal of care team member
     * @param members ArrayList or all care team members
     * @param adapter BaseAdapter backing the Care Team ListView
     * @param userProfile holds info for the profile
     */
    private void setUpDelete(final ArrayList<CareTeamMember> members, final BaseAdapter adapter, final UserProfile userProfile) {

        // Only member rows may be swiped; the header and footer rows hold no member.
        mCareTeamListView.setShouldSwipeCallback(new EnhancedListView.OnShouldSwipeCallback() {

            @Override
            public boolean onShouldSwipe(EnhancedListView listView, int position) {
                return position >= 0 && position < members.size();
            }
        });

        mCareTeamListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {

                // The member is taken before the remove so its name and record can still be used
                // for the server call and the toast.
                final CareTeamMember removedMember = members.get(position);

                // The row goes from the shared list and the screen before the server request is
                // sent, so the list updates without waiting for it.
                members.remove(position);
                adapter.notifyDataSetChanged();

                // Remove on the server
                HTTPService.removeCareTeamMember(mActivity, mUserProfile, removedMember, mBus);

                Toast.makeText(mActivity, removedMember.name + " was removed from Care Team.", Toast.LENGTH_LONG).show();

                // Returning null offers no undo for this removal.
                return null;

            }
        });

        // Enable swipe to dismiss on the list
        mCareTeamListView.enableSwipeToDismiss();

    }

    /**
     * Renders the shared member list: Contact rows read their name and photo from the data JSON,
     * and other types read the member's fields.
     */
    class CareTeamMembersAdapter extends BaseAdapter {

        private final Context mContext;

        /**
         * The constructor replaces this empty list with the fragment's own list, so both refer to
         * one instance.
         */
        private ArrayList<CareTeamMember> mCareTeamMembers = new ArrayList<CareTeamMember>();

        private final LayoutInflater mLayoutInflater;

        public CareTeamMembersAdapter(Context context, ArrayList<CareTeamMember> careTeamMembers) {

            mContext = context;

            mCareTeamMembers = careTeamMembers;

            mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            return mCareTeamMembers.size();
        }

        @Override
        public CareTeamMember getItem(int position) {
            return mCareTeamMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it changes whenever rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            CareTeamMember backendCareTeamMember = getItem(position);

            // Viewholder pattern to avoid slowdowns when scrolling
            ViewHolder viewHolder;

            // Layout's already set
            if (view != null) {
                // A recycled row already carries its ViewHolder as its tag, so no lookup by id is
                // needed.
                viewHolder = (ViewHolder) view.getTag();
            }
            // View needs to be inflated
            else {

                // Only rows created fresh are inflated and get a new holder stored as their tag.
                view = mLayoutInflater.inflate(R.layout.careteam_member_item, parent, false);

                // Viewholder pattern to avoid scroll slowdowns
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);

            }

            // Contact rows keep their display data in the JSON string data rather than in name,
            // title and specialties.
            if (backendCareTeamMember.type.equals("Contact")) {

                JSONObject dataObj;

                try {

                    dataObj = new JSONObject(backendCareTeamMember.data);

                    viewHolder.name.setText(dataObj.getString("name"));
                    Log.d("NAMERRONI", dataObj.getString("name"));
                    // Title and specialities are set to empty so a recycled row does not keep text
                    // from another member.
                    viewHolder.title.setText("");
                    viewHolder.specialities.setText("");

                    // A missing "image_uri" (a contact without a thumbnail) reads as empty.
                    Uri imagePatientUri = Uri.parse(dataObj.optString("image_uri"));

                    if (!imagePatientUri.equals(Uri.EMPTY)) {
                        viewHolder.photo.setImageURI(imagePatientUri);
                    } else {
                        viewHolder.photo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.default_doctor_photo));
                        viewHolder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {


                // Non-contact rows always set all three texts, which also overwrites whatever a
                // recycled row held.
                viewHolder.name.setText(backendCareTeamMember.name);
                viewHolder.title.setText(backendCareTeamMember.title);
                viewHolder.specialities.setText(backendCareTeamMember.specialties);

                // Without an image, Location and Service rows show the locations icon, and every
                // other type falls back to the default doctor photo, fitted to the centre.
                if (backendCareTeamMember.getImageUri() != Uri.EMPTY) {

                    viewHolder.photo.setImageURI(backendCareTeamMember.getImageUri());

                } else if (backendCareTeamMember.type.equals("Location") || backendCareTeamMember.type.equals("Service")) {

                    viewHolder.photo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_menu_locations));

                } else {
                    viewHolder.photo.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.default_doctor_photo));
                    viewHolder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

            return view;

        }

        /**
         * Holds the four child views of one row, bound once when the row is inflated and reused
         * each time the row is recycled.
         */
        class ViewHolder {

            @InjectView(R.id.photo) SimpleDraweeView photo;

            @InjectView(R.id.name) TextView name;

            @InjectView(R.id.title) TextView title;

            @InjectView(R.id.specialities) TextView specialities;

            private ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }

        }
    }
}
