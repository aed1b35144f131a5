/*
 * Sends user data to the server through Ion, using the held activity as context and for URL string
 * resources. Each path carries the stored user ID or the profile's access token. Interest and
 * weight-goal updates are fire-and-forget: failures are only printed and the result is ignored.
 * sendMRemedyDB chains two requests behind one progress dialog, a file upload and then a migration
 * call built from the upload's reply. It sets the migrated flags in SharedPersistence on success,
 * or at once when there is no file to send.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.deprecated.trackerutils.WeightPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

/**
 * Util class that can be used for tasks such as calling a web service to update information.
 */
public class LaunchActivityUtils {

	/**
	 * Serves as the Ion context, the source of string resources and the host of dialogs, so it
	 * must still be alive when the migration callbacks show dialogs.
	 */
	private Activity activity;
	private SharedPersistence sharedPersistence;

	public LaunchActivityUtils(Activity activity, SharedPersistence sharedPersistence)
	{
		this.activity = activity;
		this.sharedPersistence = sharedPersistence;
	}

	
	/**
	 * Sends JsonObject containing a user's interests or goals to server
	 * @param iog The JsonObject
	 * @param addInterestsOrGoals The url path endpoint 'interests' or 'goals'
	 */
	public void updateInterestsOrGoals(JsonObject iog, String addInterestsOrGoals) {
		// create user interests
		// user/:userId/interests/:type
		String userID = sharedPersistence.getUserID();
		// With user ID 42 and type "goals" the path is "user/42/interests/goals", inserted into
		// the R.string.oakz_uri format string; the interests segment stays fixed whatever the
		// argument is.
		String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userID + "/" + "interests" + "/" + addInterestsOrGoals);
		Ion.with(activity)
		.load(url)
		.addQuery("version", "2")
		.setJsonObjectBody(iog)
		.asString()
		.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				// Errors are only printed; the caller gets no signal and nothing is retried.
				if ( e != null ) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saves a users weight goal to server
	 * @param weightGoal The weight goal
	 */
	public void updateWeightGoal(int weightGoal) {
		//set use profile weight goal
		//user/:userId/profile
		String userID = sharedPersistence.getUserID();
		// Targets the profile path for the stored user ID, for example "user/42/profile", with a
		// body holding only weight_goal.
		String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userID + "/" + "profile");

		final JsonObject weightGoalJson = new JsonObject();
		weightGoalJson.addProperty("weight_goal", weightGoal);

		Ion.with(activity)
		.load(url)
		.setJsonObjectBody(weightGoalJson)
		.asString()
		.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				if ( e != null ) {
					e.printStackTrace();
				} 
			}
		});
		
	}

	/**
	 * Sends the mRemedy db file to server in order to migrate their data to new database
	 * @param profile The userProfile class to get the users access token
	 */
	public void sendMRemedyDB(final UserProfile profile)
	{
		final File dbpath = activity.getDatabasePath("mremedy_db.sql");
		// With no local database file there is nothing to migrate, so the else branch marks the
		// migration done at once.
		if(dbpath.exists())
		{
			// This one dialog is shared by both requests below and is dismissed in each of their
			// success and error branches.
			final ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage("Migrating your data.");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();

			// First step: a multipart upload of the database file with a 30-second timeout; the
			// second request keeps Ion's default timeout.
			Ion.with(activity, String.format(activity.getString(R.string.service_uri_format), "file"))
			.setTimeout(30000)
			.setMultipartFile("file", dbpath)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					if (e != null) {
						dialog.setMessage("An error occurred.");
						dialog.dismiss();
						e.printStackTrace();
					} else {
						// The upload reply must contain file_url, which becomes file_uri in the
						// migration request.
						String fileLoc = result.get("file_url").getAsString();
						WeightPreferences prefs = new WeightPreferences(activity);
						String weightUnit = "";
						// Only a "US" setting, after trimming spaces, maps to lb; any other value
						// maps to kg.
						if(prefs.getUnits().trim().equals("US"))
							weightUnit = "lb";
						else
							weightUnit = "kg";
						TimeZone tz = TimeZone.getDefault();
						Date now = new Date();
						// The offset is in milliseconds and is taken at the current instant, so it
						// includes daylight saving time.
						int offsetFromUtc = tz.getOffset(now.getTime());  
						//Calculate utc offset
						String plusOrMinus = offsetFromUtc < 0 ? "-" : "+";
						// Worked example: an offset of -18000000 ms gives "-", 5 hours and 300 %
						// 60 = 0 minutes, so "-0500"; an offset of +19800000 ms gives "+0530".
						String utcOffset = String.format("%s%02d%02d", plusOrMinus, Math.abs(offsetFromUtc) / 3600000, (Math.abs(offsetFromUtc) / 60000) % 60);	

						JsonObject json = new JsonObject();
						json.addProperty("file_type", "sqlite3");
						json.addProperty("file_uri", fileLoc);
						json.addProperty("utc_offset", utcOffset);
						json.addProperty("weight_unit", weightUnit);
						json.addProperty("platform", "android");
						
						// The second step sends the migration request under the profile's access
						// token, not the stored user ID.
						Ion.with(activity, String.format(activity.getString(R.string.oakz_uri), "user/" + profile.getAccessToken() + "/migrations"))
						.setJsonObjectBody(json)
						.asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() { 

							@Override
							public void onCompleted(Exception e, JsonObject result) {
								if (e != null) {
									dialog.setMessage("An error occurred.");
									dialog.dismiss();
									e.printStackTrace();
								} else 
								{
									// Both flags are set only after the server accepts the
									// migration, so an error in either step leaves them unchanged.
									sharedPersistence.setMigrated(true);
									sharedPersistence.setPastMigrated(true);
									dialog.dismiss();
									AlertDialog.Builder alert = new AlertDialog.Builder(activity);
									alert.setTitle("Your Health Data");
									alert.setMessage("Your data has been backed up.  We are migrating it to work with this new version of the app," +
											" this may take some time."
											);
									// The button has no action of its own; pressing it only closes
									// the alert.
									alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {}
									});
									alert.show();
									
								}

							}
						});

					}

				}
			});
		}
		else
		{
			sharedPersistence.setMigrated(true);
			sharedPersistence.setPastMigrated(true);
		}

	}
	/**
	 * Initializes tracking for the app build (crashlytics or ion logging) 
	 */
	public void track() {
		// Package names ending in ".debug" get a toast with the app name and debug-level Ion
		// logging under the "axial-ion" tag; all other packages start Crashlytics instead.
		if (activity.getPackageName().endsWith(".debug")) {
			Toast.makeText(activity, R.string.app_name, Toast.LENGTH_LONG)
					.show();
			Ion.getDefault(activity).configure()
					.setLogging("axial-ion", Log.DEBUG);
		} else {
			Crashlytics.start(activity);
		}
	}

	

}
