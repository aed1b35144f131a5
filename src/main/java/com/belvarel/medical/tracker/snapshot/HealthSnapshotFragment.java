/*
 * Shows today's health snapshot: a list of tracker and medication entries fetched over the
 * network, and tapping a row opens the matching tracker screen. onAttach takes the host activity
 * as the source of the user profile. onCreate loads the tracker menu actions and opens the local
 * reminder database. onCreateView builds the list and, when the has_snapshot resource flag is on,
 * sends two requests whose callbacks feed entries into SnapshotAdapter. The medication callback
 * also replaces the stored reminders with one per medication and schedules a notification for
 * each.
 */
package com.belvarel.medical.tracker.snapshot;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.belvarel.common.ExpandableHeightListView;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.db.DaoMaster;
import com.belvarel.db.DaoSession;
import com.belvarel.db.LocalReminder;
import com.belvarel.db.LocalReminderDao;
import com.belvarel.db.Med;
import com.belvarel.medical.NOTIFICATIONS;
import com.belvarel.medical.R;
import com.belvarel.medical.home.FirstLaunchActivity;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.Headache;
import com.belvarel.medical.models.Tracker;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.TrackerActivity;
import com.belvarel.medical.tracker.medication.MedPillView;
import com.belvarel.medical.tracker.medication.enums.PillColor;
import com.belvarel.medical.tracker.medication.enums.PillShape;
import com.belvarel.medical.utils.MenuConflater;
import com.belvarel.services.network.HTTPService;

import it.sephiroth.android.library.util.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HealthSnapshotFragment extends Fragment {

	/**
	 * Filled by ButterKnife.inject in onCreateView and null before that call.
	 */
	@InjectView(android.R.id.list) ExpandableHeightListView mSnapshotList;
	@InjectView(R.id.snapshot_wrapper) LinearLayout mSnapshotContainer;
	@InjectView(R.id.setup_health) Button mSetupHealthButton;
	
	//this is the free form meds stuff
	private LocalReminderDao localDao;
	private DaoMaster daoMaster;
	/**
	 * Opened writable in onCreate and closed in onDestroy, so localDao may only be used between
	 * those two calls.
	 */
	private SQLiteDatabase db;
	private DaoSession daoSession;
	
    private OnFragmentInteractionListener mListener;
	private SnapshotAdapter mSnapshotAdapter;
	private Activity mActivity;
    /**
     * Menu actions built from the tracker resource arrays; each snapshot row is matched to one of
     * these by its localized title to know which tracker screen to open.
     */
    private List<CustomAction> mTrackerCustomActions;
	private UserProfile mUserProfile;

    
    /**
     * The arguments are an empty Bundle and nothing reads from them.
     */
    public static HealthSnapshotFragment newInstance() {
        HealthSnapshotFragment fragment = new HealthSnapshotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        
        return fragment;
    }

    public HealthSnapshotFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
        	
        }
        
        // Cached because later listeners start activities and inflate views from it; onCreate runs
        // after onAttach, so this is non-null here.
        mActivity =  getActivity();
        mTrackerCustomActions = MenuConflater.inflateFromResources(mActivity, R.array.tracker_menu, R.array.tracker_menu_activity, R.array.tracker_menu_tracker, R.array.tracker_menu_transparent_icons, R.array.tracker_menu_colors);
        
        //start med stuff
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mActivity, "meds-db", null);
        // The reminder DAO built from this session is what the medication callback clears and
        // refills.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        
        localDao = daoSession.getLocalReminderDao();
  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_health_snapshot, container, false);            
        ButterKnife.inject(this, rootView);
        
        // Relies on onAttach having stored the host as the listener; the profile decides both the
        // setup button and the requests below.
        mUserProfile = mListener.getUserProfile();
	   	mSnapshotAdapter = new SnapshotAdapter(getActivity());
	    // The header is added before setAdapter, which older ListView versions require; it shows
	    // the localized snapshot title.
	    mSnapshotList.addHeaderView(setHeaderforContentListWithTitle(mActivity.getResources().getString(R.string.health_snapshot)));
        mSnapshotList.setAdapter(mSnapshotAdapter);
        mSnapshotList.setExpanded(true);

        // A null or empty access token shows the button into the first-launch flow; only the
        // tracker callback hides it again.
        if (mUserProfile.getAccessToken() == null || mUserProfile.getAccessToken().equals("")) {
        	mSetupHealthButton.setVisibility(View.VISIBLE);
        	mSetupHealthButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// FLAG_ACTIVITY_NO_HISTORY keeps the first-launch activity off the back stack
					// once the user leaves it.
					startActivity(new Intent(mActivity, FirstLaunchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
				}
        	});
        }
        
        // With the has_snapshot flag off, no requests are sent and the list stays empty.
        if (mActivity.getResources().getBoolean(R.bool.has_snapshot)){
	        HTTPService.getAllSnapshotEntries(getActivity(), mUserProfile, new HTTPService.OnTrackerEntryRequestListener() {
				@Override
				public void addTrackers(ArrayList<? extends Tracker> trackerEntries) {
					// Callbacks can arrive after the fragment is detached; the isAdded check
					// guards the getResources calls below, which need an attached activity.
					if (trackerEntries == null || trackerEntries.size() < 1 || !isAdded())
						return;
					
					// The incoming list is put in descending Tracker order. Only entries for which
					// isFromToday holds are passed on, each with the menu action whose title
					// equals the entry's localized title.
					Collections.sort(trackerEntries);
					Collections.reverse(trackerEntries);
					// Hidden as soon as any entry arrives, even if none of them is from today.
					mSetupHealthButton.setVisibility(View.GONE);
					for (Tracker entry : trackerEntries) {
					  if (entry.isFromToday()) {
						CustomAction trackerAction = getTrackerActionFromList(mTrackerCustomActions, getResources().getString(entry.getTitleID()));
						mSnapshotAdapter.updateTrackersList(entry, trackerAction); //iterating in reverse order to get the latest first
						mSnapshotContainer.setVisibility(View.VISIBLE);
				      }
					}
				}
            });
	        
	        HTTPService.GetToday(getActivity(), mUserProfile, new HTTPService.OnMedEntryRequestListener() {
				@Override
				public void addMedication(ArrayList<Med> MedEntries) {
					if (MedEntries == null || MedEntries.isEmpty() || !isAdded())
						return;			
					
					// Every stored reminder is cancelled and deleted before the new ones are
					// written, so the table and the scheduled notifications match this response
					// only. For example, 3 stored reminders and 2 new meds leave exactly 2. A null
					// or empty response returns earlier and leaves the old reminders in place.
					List<LocalReminder> reminderList = localDao.queryBuilder().list();
			    	if (reminderList.size() > 0) {
			    		//wipe out all previous notifs
			    		NOTIFICATIONS.CancelAllMedNotifs(getActivity(), reminderList);
			    		localDao.deleteAll();
			    		
			    	}
			    	
					for (Med med : MedEntries) {
						CustomAction trackerAction = getTrackerActionFromList(mTrackerCustomActions, getResources().getString(med.getTitleID()));
						
						mSnapshotContainer.setVisibility(View.VISIBLE);
						mSnapshotAdapter.updateTrackersList(med, trackerAction); //iterating in reverse order to get the latest first
						
						//then for each med, we need to get a notification scheduled
						LocalReminder localReminder = new LocalReminder();
			    		localReminder.setMessage(med.getDataAsString());
			    		localReminder.setTitle(med.getName());
			    		localReminder.setTime24(med.getTime24());
			    		// The id is a random number between 0 and 99999999. insertOrReplace writes
			    		// the row under that id before the notification is scheduled from it.
			    		localReminder.setId((long) MathUtils.random(0, 99999999));
			    		
			    		//insert to the local db here
			    		localDao.insertOrReplace(localReminder);
		
			    		//then schedule the notification
			    		
			    		NOTIFICATIONS.ScheduleMedNotif(getActivity(), localReminder);
			    		
					}
				}
            });
     
        }

        return rootView;
    }
   

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; localDao cannot be used after this.
        db.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the departed activity.
        mListener = null;
    }
    
	/**
	 * Holds EntryHolder pairs of tracker and menu action and re-sorts them on every update. The
	 * fragment's request callbacks add to it through updateTrackersList.
	 */
	class SnapshotAdapter extends BaseAdapter implements OnNewTrackersListener {
		 /**
		  * Binds one row's views; the head image fields are used only for headache entries.
		  */
		 class ViewHolder {
			private ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}

			@InjectView(R.id.item) LinearLayout snapshotItem;
			@InjectView(R.id.icon) ImageView icon;
			@InjectView(R.id.title) TextView title;
			@InjectView(R.id.data) TextView data;
			@InjectView(R.id.bottom_bar) View bottomBar;
			@InjectView(R.id.dosage_amount_container) RelativeLayout dosageContainer;
			
			@InjectView(R.id.head) FrameLayout headLayout;
	   	    @InjectView(R.id.headache_backhead) ImageView backHead;
	   	    @InjectView (R.id.headache_forehead) ImageView foreHead;
	   	    @InjectView (R.id.headache_face) ImageView face;
	   	    @InjectView (R.id.headache_neck) ImageView neck;
	   	    
	   	 	/**
	   	 	 * Colours each listed region with one value taken from a 101x101 diagonal gradient:
	   	 	 * the pixel in column 0 at row stress*100. For example, stress 0 gives pixel (0,0),
	   	 	 * the first gradient colour, and stress 1 gives row 100, about halfway along the
	   	 	 * diagonal. A stress below 0 or above 1 makes getPixel throw, which getView catches.
	   	 	 * Null regions show nothing.
	   	 	 */
	   	 	public void showHeadacheHead(Headache headache) {

            	if (headache.getRegions() != null) {
					
					for (String region : headache.getRegions()) {
		                int[] colors = new int[] {0xFFED7E58, 0xFFCF5C60};
		                
		                Bitmap bitmap = Bitmap.createBitmap(101, 101, Bitmap.Config.ARGB_8888);
		                Canvas c = new Canvas(bitmap);
		                c.drawColor(0xff000000);

		                LinearGradient grad = new LinearGradient(0f, 0f, 101f, 101f, colors, null, Shader.TileMode.CLAMP);
		                Paint p = new Paint();
		                p.setStyle(Paint.Style.FILL);
		                p.setShader(grad);

		                c.drawRect(0, 0, 101, 101, p);

		                int color = bitmap.getPixel(0, (int) (headache.getStress() * 100));
		                	               
		                showHeadacheRegion(region, color);
		            }
            	
            	} 
	   		}
	   	 	
	   	/**
	   	 * Region names are matched null-safely with StringUtils.equals. Forehead and backhead also
	   	 * accept the short forms "fore" and "back", and any other name is ignored. The matched
	   	 * image's drawable is multiplied by the colour and made visible.
	   	 */
	   	private void showHeadacheRegion(String region, int color) {
	   		
	   		if (StringUtils.equals(region, "fore") || StringUtils.equals(region, "forehead")) {
	   			foreHead.setVisibility(View.VISIBLE);
	   			Drawable d = foreHead.getDrawable();
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                foreHead.setImageDrawable(d);
	   		} else if (StringUtils.equals(region, "back") || StringUtils.equals(region, "backhead")){
	   			backHead.setVisibility(View.VISIBLE);
	   			Drawable d = backHead.getDrawable();
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                backHead.setImageDrawable(d);
	   		} else if (StringUtils.equals(region, "face")){
	   			face.setVisibility(View.VISIBLE);
	   			Drawable d = face.getDrawable();
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                face.setImageDrawable(d);
	   		} else if (StringUtils.equals(region, "neck")){
	   			neck.setVisibility(View.VISIBLE);
	   			Drawable d = neck.getDrawable();
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                neck.setImageDrawable(d);
	   		}
	   	}
		}

		 /**
		  * Pairs a tracker with the menu action its row opens; ordering comes from
		  * Tracker.compareTo alone.
		  */
		 class EntryHolder implements Comparable<EntryHolder>{
		   	public EntryHolder(Tracker tracker, CustomAction trackerAction) {
		   		this.tracker = tracker;
		   		this.trackerAction = trackerAction;
		   	}
			
			Tracker tracker;
			CustomAction trackerAction;

			
			@Override
			public int compareTo(EntryHolder entryHolder) {
				return tracker.compareTo(entryHolder.tracker);
			}
		   }	 
		 
		private final Context mContext;
		private final LayoutInflater mLayoutInflater;
		
		/**
		 * Pixel width of the default display, read once at construction. A width under 850 selects
		 * the smaller pill sizes and spacing in getView.
		 */
		private final int SCREEN_WIDTH;

		private ArrayList<EntryHolder> mEntries = new ArrayList<EntryHolder>();
		private ArrayList<CustomAction> mTrackerActions = new ArrayList<CustomAction>();
		public SnapshotAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			
			SCREEN_WIDTH = displayMetrics.widthPixels;
		}

		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Tracker getItem(int position) {
			return mEntries.get(position).tracker;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever a new entry re-sorts the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tracker entry = mEntries.get(position).tracker;

	        // A fresh row is inflated on each call, so the pill views added below always go into
	        // an empty container.
	        View itemView = mLayoutInflater.inflate(R.layout.health_snapshot_item, parent, false);
	        ViewHolder viewHolder = new ViewHolder(itemView);
	                
	        viewHolder.title.setText(mContext.getResources().getString(entry.getTitleID()).toUpperCase());
	        viewHolder.data.setText(entry.getDataAsString());
	        // The type name chooses the row style: Headache shows the head drawing, Medications a
	        // row of pills, and any other type the snapshot icon.
	        if ("Headache".equals(entry.getTypeName())) {
	        	try {
		        	viewHolder.icon.setVisibility(View.GONE);
		        	viewHolder.headLayout.setVisibility(View.VISIBLE);
		        	viewHolder.showHeadacheHead((Headache) entry);
	        	} catch (Exception e) { //if any errors happen, just show the usual icon, and we fail gracefully
	        		e.printStackTrace();
		        	viewHolder.icon.setVisibility(View.VISIBLE);
		        	viewHolder.headLayout.setVisibility(View.GONE);
	        	}

	        } else if ("Medications".equals(entry.getTypeName())) {
	        	viewHolder.icon.setVisibility(View.GONE);
	        	viewHolder.dosageContainer.setVisibility(View.VISIBLE);

		        Med med = ((Med) entry);
		        PillShape pillShape = PillShape.parseFromName(med.getShape());
		        PillColor pillColor = PillColor.parseFromName(med.getColor());

		        pillShape = PillShape.getSecondaryShapeIfExist(pillShape);

		        int dosageAmount = med.getDailyDosageAmount();
		        int pillSize;
		        
		        // Pill size in pixels falls as the daily dosage grows: 1→240, 2→200, 3→180, 4→160,
		        // anything else 120. On screens under 850 px wide, a dosage above 4 gets 45 and
		        // the rest lose 80, so dosage 2 gives 120. A dosage of 0 or less adds no pills.
		        switch (dosageAmount){
		        case 1:
		        	pillSize = 240;
		        	break;
		        case 2:
		        	pillSize = 200;
		        	break;
		        case 3:
		        	pillSize = 180;
		        	break;
		        case 4:
		        	pillSize = 160;
		        	break;
		        	
		        	default:
		        		pillSize = 120;
		        }
	        	
	        	if (SCREEN_WIDTH < 850) {
		        	if (dosageAmount > 4){
		        		pillSize = 45;
			        }else {
		        		pillSize -= 80;  //80 is a fudge factor
		        	}
	        	}

		        for(int i = 0; i < dosageAmount; i++) {
		        	MedPillView medPillView = new MedPillView(getActivity(), pillShape, pillColor, med.getScore());
		        	ImageView image = new ImageView(getActivity());
		        	image.setImageDrawable(medPillView);
		        	
		        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pillSize, pillSize);
					// Each pill is shifted right by a fixed step per index, so the pills overlap:
					// the third pill (i = 2) starts 70 px in, or 40 px on narrow screens.
					int marginIncrement = i * 35; //35 is a fudge factor	
					
			        if (SCREEN_WIDTH < 850) {
						marginIncrement = i * 20; //20 is a fudge factor 2
					}
					params.setMargins(marginIncrement, 0, 0, 0);
					image.setLayoutParams(params);
					
		        	viewHolder.dosageContainer.addView(image);
		        }
	        
	        } else {
	        	viewHolder.icon.setImageResource(entry.getSnapshotIconID());
	        }
	        
	        // ImageView.setColorFilter(int) uses SRC_ATOP, so a transparent colour leaves the mood
	        // icon's own colours showing.
	        if ("Mood".equals(entry.getTypeName())) {
	        	viewHolder.icon.setColorFilter(Color.TRANSPARENT);
	        } 
	        
            final int localPosition = position;
            viewHolder.snapshotItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the entry at click time by the position this row was drawn for, and
					// passes its matched menu action and a fixed source label to the tracker
					// screen.
					startActivity(new Intent(mActivity, TrackerActivity.class).putExtra("ACTION", mEntries.get(localPosition).trackerAction).putExtra("SOURCE", "Home Screen Health Snapshot"));
					mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
            });
	        
	        // The divider bar is hidden only on the last row.
	        if (position == mEntries.size() - 1) {
	        	viewHolder.bottomBar.setVisibility(View.GONE);
	        }
	        
        	itemView.setTag(viewHolder);

	        return itemView;
		}

		@Override
		public void updateTrackersList(Tracker tracker, CustomAction trackerAction) {
			mEntries.add(new EntryHolder(tracker, trackerAction));
			mTrackerActions.add(trackerAction);
			
			Collections.sort(mEntries);
			Collections.reverse(mEntries);
			notifyDataSetChanged();
	    }
		
	}

	/**
	 * Inflates the header layout and sets its title text; onCreateView uses it once for the list
	 * header.
	 */
	private FrameLayout setHeaderforContentListWithTitle(String title){
		FrameLayout header = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.healthnews_header, null);
		TextView mTitle = (TextView) header.findViewById(R.id.title);
        mTitle.setText(title);
        
        return header;
	}

	/**
	 * Returns the first action whose title equals type, or a new empty CustomAction when none
	 * matches, so callers never get null. Titles are compared with equals, so the localized string
	 * must match exactly.
	 */
	private CustomAction getTrackerActionFromList( List<CustomAction> trackerActions ,String type ){
		CustomAction trackerAction = new CustomAction();
		
		for (CustomAction tAction: trackerActions) {
			if (tAction.getTitle().equals(type)) {
				trackerAction = tAction;
				break;
			}
		}

		return trackerAction;
	}
	

	
    /**
     * Implemented by the host activity to supply the user profile the requests are made with.
     */
    public interface OnFragmentInteractionListener {
        public UserProfile getUserProfile();
    }

	/**
	 * Receives one tracker and its menu action at a time; SnapshotAdapter implements it to add a
	 * row.
	 */
	public interface OnNewTrackersListener {
		public void updateTrackersList(Tracker tracker, CustomAction trackerAction);
	}
}
