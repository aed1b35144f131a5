/*
 * Shows a list of contacts and lets the user add a contact to the care team, or remove it, by
 * tapping its row; a star marks members. onCreate registers on the Otto bus, queues a ContactsJob
 * and requests the care team members, and the answers come back as bus events. A ContactsEvent
 * fills mContacts, which the adapter shares by reference, and a FilteredCareTeamListEvent replaces
 * mCareTeamTypeIds and mMembers together. A tap posts an add or a remove through HTTPService, and
 * the resulting CareTeamUpdateEvent triggers a fresh member request. The bus subscription lasts
 * from onCreate to onDestroy.
 */
package com.belvarel.medical.aco;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.events.CareTeamUpdateEvent;
import com.belvarel.events.ContactsEvent;
import com.belvarel.events.FilteredCareTeamListEvent;
import com.belvarel.jobs.ContactsJob;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.Contact;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.services.mixpanel.MixpanelService;
import com.belvarel.services.network.HTTPService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends AxialBaseFragment{

    /**
     * onCreate uses mBus, mJobManager and mPersistence straight away, so injection must finish
     * before it runs.
     */
    @Inject Bus mBus;
    @Inject JobManager mJobManager;
    @Inject SharedPersistence mPersistence;
    @Inject MixpanelService mMixpanelService;

    private UserProfile mUserProfile;

    /**
     * Bound by ButterKnife.inject in onCreateView, so it is null before the view exists.
     */
    @InjectView(R.id.contact_list) ListView mContactsList;

    /**
     * The adapter wraps this same instance, so it is changed in place and then notified. It is
     * changed only inside the main-thread runnable.
     */
    private ArrayList<Contact> mContacts = new ArrayList<Contact>();
    /**
     * Ids of the contacts that are care team members, read by both the tap handler and the
     * adapter's star. A tap on a non-member appends its id here before the server answers.
     */
    private ArrayList<String> mCareTeamTypeIds = new ArrayList<String>();
    private ArrayList<String> mCareTeamIds  = new ArrayList<String>();

    /**
     * Pairs each member's server id with its type id, so that a removal can turn a contact id into
     * the server id.
     */
    private ArrayList<FilteredCareTeamListEvent.MemberWrapper> mMembers = new ArrayList<FilteredCareTeamListEvent.MemberWrapper>();

    private ContactsAdapter mContactsAdapter;
    private Activity mActivity;

    public static ContactsFragment newInstance(){
        return new ContactsFragment();
    }

    public ContactsFragment(){ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity must be set first, because the adapter, the job and the HTTP calls all use it
        // as their context.
        mActivity = getActivity();
        // Registering before the job and the request start lets their answer events reach this
        // subscriber.
        mBus.register(this);

        // The adapter is built here rather than in onCreateView, so it already exists when a
        // ContactsEvent arrives and it outlives any recreation of the view.
        mContactsAdapter = new ContactsAdapter(mActivity, mContacts);
        mJobManager.addJobInBackground(new ContactsJob(mActivity, mBus));
        // The profile must be read before getCareTeamMembers below, which is given it.
        mUserProfile = mPersistence.readDefaultUserProfile();

        // Declare setHasOptionsMenu(true) to allow action items to be added in the action bar.
        setHasOptionsMenu(true);

        // when the fragment is first created, we ask for the current list of members of the care team
        HTTPService.getCareTeamMembers(mActivity, mUserProfile, mBus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_contacts, container, false);
        ButterKnife.inject(this, rootView);

        // The empty view is added into the root because setEmptyView only toggles visibility and
        // needs a view already in the hierarchy; it shows while mContacts is empty.
        View emptyView = mActivity.getLayoutInflater().inflate(R.layout.empty, rootView, false);
        rootView.addView(emptyView);
        mContactsList.setEmptyView(emptyView);
        mContactsList.setAdapter(mContactsAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed fragment gets no more events.
        mBus.unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Up replaces the container with CareTeamFragment under the tag "CARETEAM" and pushes
            // the change onto the back stack, so Back returns here.
            case android.R.id.home:
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, CareTeamFragment.newInstance(), "CARETEAM")
                        .addToBackStack(null)
                        .commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnItemClick(R.id.contact_list)
    public void addOrRemoveContactFromCareTeam(AdapterView<?> parent, View view, int position, long id){

        // The list has no headers and the adapter maps position straight to mContacts, so the
        // tapped position indexes mContacts directly.
        Contact contact = mContacts.get(position);

        // The star is taken from the tapped row, so it changes at once without waiting for the
        // adapter to redraw.
        ImageView star = (ImageView)view.findViewById(R.id.careteam_star);

        // if contact does not belong to the care team, it needs to be added
        if (! contact.isMemberOf(mCareTeamTypeIds) ){

            // Recording the id now keeps the star visible through redraws until a filtered list
            // replaces these ids.
            mCareTeamTypeIds.add(contact.getId());
            star.setVisibility(View.VISIBLE);

            CareTeamMember mem = new CareTeamMember("contact", contact.getId());

            mem.name = contact.getName();

            try {
                // Builds a payload such as {"id":…, "name":…, "phone":[…], "email":[…],
                // "image_uri":…}, with the phone numbers and email addresses as JSON arrays.
                JSONObject data = new JSONObject();
                data.put("id", contact.getId());
                data.put("name", contact.getName());
                data.put("phone", new JSONArray(contact.getPhoneNumbers()));
                data.put("email", new JSONArray(contact.getEmailAddresses()));
                data.put("image_uri", contact.getThumbnailUri());

                mem.data = data.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HTTPService.postCareTeamMember(mActivity, mUserProfile, mem, mBus);

        } else { // if contact belongs already to the care team, it needs to be removed

            star.setVisibility(View.INVISIBLE);

            CareTeamMember mem = new CareTeamMember();
            // The server id is looked up in mMembers by the contact id. If no wrapper matches, the
            // lookup's initial value is sent.
            mem.id = getIdFromTypeId(contact.getId());

            HTTPService.removeCareTeamMember(mActivity, mUserProfile, mem, mBus);
        }

    }

    /**
     * The current care team members are asked for once the server has answered the add or
     * removal, so the list holds it. An added member's id is kept at once, for a removal that
     * comes before that list.
     */
    @Subscribe
    public void refreshAfterUpdate(CareTeamUpdateEvent e){
        // Only an ADD stores a new wrapper. Every action, ADD or not, then requests the list
        // again.
        if (e.action == CareTeamUpdateEvent.Action.ADD){
            mMembers.add(new FilteredCareTeamListEvent.MemberWrapper(e.member.id, e.member.typeId));
        }
        HTTPService.getCareTeamMembers(mActivity, mUserProfile, mBus);
    }

    @Subscribe
    public void getContactsFromJob(final ContactsEvent contactsEvent){
        // Only LOADED events are handled; any other type is ignored.
        if (contactsEvent.getType() == ContactsEvent.LOADED){

            // The list and view update are posted to the main looper, since the event can arrive
            // on the job's background thread.
            Handler mainThread = new Handler(Looper.getMainLooper());

            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mContacts.addAll(contactsEvent.contacts);
                    // Contact's natural ordering sets the row order.
                    Collections.sort(mContacts);  // sort after adding because just sending a notifyDataSetChanged does not sort anything
                    mContactsAdapter.notifyDataSetChanged();
                }
            });

        }

    }

    @Subscribe
    public void getFilteredMemberIds(FilteredCareTeamListEvent filteredCareTeamListEvent){
        // Only events of type 3 are applied. Both lists are cleared and refilled together so they
        // stay in step. The adapter is not notified here, so stars change when rows are next
        // drawn.
        if (filteredCareTeamListEvent.type == 3){
            mCareTeamTypeIds.clear();
            mCareTeamTypeIds.addAll(filteredCareTeamListEvent.filteredCareTeamTypeIds);

            mMembers.clear();
            mMembers.addAll(filteredCareTeamListEvent.filteredCareTeamList);
        }
    }

    /**
     * A linear scan where the first wrapper with a matching typeId wins; when none matches, the
     * empty initial id is returned.
     */
    private String getIdFromTypeId(String typeId){

        String id = "";
        for (FilteredCareTeamListEvent.MemberWrapper member : mMembers){
            if (member.typeId.equals(typeId)){
                id = member.id;
                break;
            }
        }
        return id;

    }

    /**
     * An inner class, so getView reads the fragment's mCareTeamTypeIds directly.
     */
    class ContactsAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * The constructor replaces this initial list with the fragment's own mContacts.
         */
        private ArrayList<Contact> mContacts = new ArrayList<Contact>();

        public ContactsAdapter(Context context, ArrayList<Contact> contacts){
            this.mContext = context;
            this.mContacts = contacts;

            this.mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Contact getItem(int i) {
            return mContacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Contact contact = mContacts.get(position);

            ViewHolder viewHolder;

            // A row is inflated only when there is no view to recycle; a recycled row brings its
            // ViewHolder back through its tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.contact_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(contact.getName());

            Uri uri = contact.getThumbnailUri();

            // SimpleDraweeView loads the image from the URI on its own.
            viewHolder.photo.setImageURI(uri);

            // Both branches set the star, because a recycled row still shows the previous
            // contact's state.
            if ( contact.isMemberOf(mCareTeamTypeIds) ){
                viewHolder.star.setVisibility(View.VISIBLE);
            } else {
                viewHolder.star.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the row's child views, so the ButterKnife lookup runs once per inflated row.
         */
        class ViewHolder {

            @InjectView(R.id.name) TextView name;
            @InjectView(R.id.photo) SimpleDraweeView photo;
            @InjectView(R.id.careteam_star) ImageView star;

            private ViewHolder(View view){
                ButterKnife.inject(this, view);
            }
        }
    }
}
