/*
 * An abstract base screen that gets the device's last known position from Google Play services,
 * fills a UserLocation with its coordinates and reverse-geocodes it off the main thread, then
 * posts the place name and country back through a Handler to the subclass's updateLocation hook.
 * Weather is requested from WeatherStore with the default user profile once a location is found or
 * the connection fails, and the result goes to updateWeather. A subclass must call
 * initializeLocation to start this, since it creates the client and loads the profile the
 * callbacks use. The class also records a formatted creation time and wires an EditText to a date
 * picker that fills in the field and posts a tracker event on the Otto bus.
 */
package com.belvarel.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.belvarel.common.ui.DatePickerManager;
import com.belvarel.common.ui.OnDateSetListener;
import com.belvarel.common.ui.widget.EditText;
import com.belvarel.events.TrackerEvent;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.http.UserDataStore;
import com.belvarel.medical.http.WeatherStore;
import com.belvarel.medical.models.UserLocation;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.models.Weather;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Subclasses supply updateLocation and updateWeather; updateLocation is always invoked from a
 * Runnable posted to mHandler.
 */
public abstract class LocationActivity extends AxialBaseActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Null until initializeLocation runs, which is why onDestroy checks it before disconnecting.
	 */
	private GoogleApiClient mLocationClient;
	/**
	 * Replaced by a new object on each onConnected, so it is null before the first connection.
	 */
	protected UserLocation mUserLocation;
	private WeatherStore mWeatherStore;
	/**
	 * Created during field initialisation, so it is bound to the thread constructing the activity,
	 * and posted Runnables run there.
	 */
	private Handler mHandler = new Handler();
	private SharedPersistence mPersistence;
	/**
	 * Read in initializeLocation; onConnected and updateCurrentWeather dereference it, so they
	 * depend on that call having happened.
	 */
	private UserProfile mUserProfile;
	/**
	 * Formatted once in onCreate and not refreshed afterwards.
	 */
	private String mCreatedAt;

	@Inject
	Bus mBus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the window first appears, even if a text field takes
		// focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setCreatedAt();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set only once a subclass has called initializeLocation.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	protected UserProfile getUserProfile() {
		return mUserProfile;
	}

	public UserLocation getUserLocation() {
		return mUserLocation;
	}

	protected void initializeLocation() {
		mLocationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// connect returns before the connection is made; the outcome arrives later through
		// onConnected or onConnectionFailed.
		mLocationClient.connect();

		mPersistence = Constants.getPersistence(this);
		mUserProfile = mPersistence.readDefaultUserProfile();
	}

	/**
	 * Sets the time this screen was created at
	 */
	private void setCreatedAt() {
		TimeZone tz = TimeZone.getDefault();
		// The h and a patterns give a 12-hour clock with an AM/PM marker, so 14:05 appears as 2:05
		// PM.
		SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy h:mm a");
		df.setTimeZone(tz);
		Date date = new Date();
		mCreatedAt = df.format(date);
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	/**
	 * Using a background thread, execute a geocode to get the location name and
	 * country of the user
	 * 
	 * @param userLocation the location to fill in
	 */
	private void startGeocode(final UserLocation userLocation) {
		// Asks for at most one address; a null or empty result leaves the location untouched and
		// skips updateLocation, and an IOException is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(LocationActivity.this);
				try {
					final List<Address> fromLocation = geocoder
							.getFromLocation(userLocation.getLat(),
									userLocation.getLng(), 1);
					// The fields are set and updateLocation is called on mHandler's thread, so
					// subclass code can touch views there.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (fromLocation != null && fromLocation.size() > 0) {
								Address address = fromLocation.get(0);
								userLocation.setCountry(address
										.getCountryName());
								// The administrative area (state or province level) is used as the
								// location name.
								userLocation.setName(address.getAdminArea());
								updateLocation(userLocation);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// getLastLocation can return null when no fix is cached; then the new UserLocation stays
		// empty and neither geocoding nor a weather request happens.
		Location lastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mLocationClient);

		mUserLocation = new UserLocation();

		if (lastLocation != null) {
			mUserLocation.setLat(lastLocation.getLatitude());
			mUserLocation.setLng(lastLocation.getLongitude());
			// The profile now carries the coordinates, and updateCurrentWeather hands that same
			// profile to WeatherStore.
			mUserProfile.setLocation(mUserLocation);

			// Fills name and country on its own thread, as Geocoder may block on network I/O, and
			// only the result goes back through mHandler. The lookup in startGeocode below repeats
			// it and then notifies updateLocation.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Geocoder geocoder = new Geocoder(LocationActivity.this);
						final List<Address> fromLocation = geocoder.getFromLocation(
								mUserLocation.getLat(), mUserLocation.getLng(), 1);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (fromLocation != null && !fromLocation.isEmpty()) {
									mUserLocation.setCountry(fromLocation.get(0).getCountryName());
									mUserLocation.setName(fromLocation.get(0).getAdminArea());
								}
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();

			// Update name and country
			startGeocode(mUserLocation);

			// Update weather information
			updateCurrentWeather();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Weather is still requested after a failed connection, using the profile as loaded from
		// persistence.
		updateCurrentWeather();
	}

	@Override
	public void onConnectionSuspended(int num) {
	}

	/**
	 * Update the location object
	 * 
	 * @param location the resolved location
	 */
	protected abstract void updateLocation(final UserLocation location);

	/**
	 * Update the weather
	 * 
	 * @param weather the current weather
	 */
	protected abstract void updateWeather(final Weather weather);

	/**
	 * Set up the date picker
	 * 
	 * @param editText the field that shows the picked date
	 */
	public void setUpDatePicker(final EditText editText) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.datetime_picker, null);

		layout.findViewById(R.id.time_picker).setVisibility(DatePicker.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker dateField = (DatePicker) layout
						.findViewById(R.id.date_picker);
				SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy");
				// Date counts years from 1900
				Date d = new Date(dateField.getYear() - 1900, dateField.getMonth(),
						dateField.getDayOfMonth());
				editText.setText(df.format(d));
			}
		});

		// Touching the field opens this manager's picker; its listener below writes the chosen
		// date back into the same field.
		final DatePickerManager datePickerManager = new DatePickerManager(
				editText);

		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -40);

		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean onTouch = false;

				// Only ACTION_DOWN is consumed, returning true and opening the picker; other
				// actions return false and keep their default handling.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					datePickerManager.show(LocationActivity.this);
					onTouch = true;
					break;
				}
				return onTouch;
			}
		});

		datePickerManager.setOnDateSetListener(new OnDateSetListener() {
			@Override
			public void onDateSet(Calendar cal) {
				// Copies the current time of day onto the picked date, so picking a day at
				// 09:30:15 yields that day at 09:30:15.
				Date curDate = new Date();
				cal.set(Calendar.SECOND, curDate.getSeconds());
				cal.set(Calendar.MINUTE, curDate.getMinutes());
				cal.set(Calendar.HOUR_OF_DAY, curDate.getHours());

				// The field shows the date without hours, while the bus event carries the full
				// timestamp with time zone.
				editText.setText(Constants.SMTP_DATETIME_NO_HOURS.format(cal
						.getTime()));

				mBus.post(new TrackerEvent(TrackerEvent.EventType.TIME_EVENT,
						Constants.ISO_DATETIME_TIME_ZONE.format(cal.getTime())));
			}
		});
	}

	private void updateCurrentWeather() {
		// A new WeatherStore is built on each call from the current profile; only onSuccess is
		// overridden here, so updateWeather is called only when a Weather arrives.
		mWeatherStore = new WeatherStore(this, mUserProfile);
		mWeatherStore
				.getWeather(new UserDataStore.ObjectResponse<Weather>() {
					@Override
					public void onSuccess(Weather weather) {
						updateWeather(weather);
					}
				});
	}

}
