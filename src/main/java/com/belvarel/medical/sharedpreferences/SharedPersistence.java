/*
 * Stores app settings and the signed-in user's profile in one private SharedPreferences file named
 * "SHARED_PREFERENCE", with a typed getter and setter for each flag or value. A string set under
 * "USERS" lists user ids, and Persistence stores each profile separately under its id. The first
 * id read back becomes the cached default profile in mUserProfile, which the id and name getters
 * serve from memory. Most setters write through one shared editor and commit at once, so the value
 * is on disk before the call returns. The network profile fetch reuses these methods to log the
 * user out on an HTTP 401, and a static Weather value is held in memory only.
 */
package com.belvarel.medical.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.models.Weather;
import com.belvarel.medical.user.Persistence;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.libcore.RawHeaders;
import com.koushikdutta.ion.HeadersCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class SharedPersistence {

    /**
     * Values written by setSettinsSyncOption; getSettingSyncOption falls back to RESTORE_SETTINGS
     * when nothing is stored.
     */
    public static final int SYNC_SETTINGS = 1;
    public static final int RESTORE_SETTINGS = 2;
    /**
     * These strings are the preference key names already on disk, so renaming one makes earlier
     * stored values unreadable and the getter returns its default.
     */
    private String SHARED_PERSISTENCE_TA_IS_ACCEPTED = "TA_IS_ACCEPTED";
    private String SHARED_PERSISTENCE_TRACKING_DISABLED = "TRACKING_DISABLED";
    private String SHARED_PERSISTENCE_UPGRADED_TO_40 = "UPGRADED_TO_40";
    private String SHARED_PERSISTENCE_INSTALLED = "INSTALLED";
    private String SHARED_PERSISTENCE_ONBOARD_FIRST_NAME = "FIRST_NAME";
    private String SHARED_PERSISTENCE_ONBOARD_LAST_NAME = "LAST_NAME";
    private String SHARED_PERSISTENCE_ONBOARD_EMAIL = "EMAIL";
    private String SHARED_PERSISTENCE_ONBOARD_DOB = "DOB";
    private String SHARED_PERSISTENCE_ONBOARD_SEX = "SEX";
    private String SHARED_PERSISTENCE_ONBOARD_WEIGHT_GOAL = "WEIGHT_GOAL";
    private String SHARED_PERSISTENCE_ONBOARD_HEIGHT = "HEIGHT";
    private String SHARED_PERSISTENCE_SIGNUP_SKIPPED = "SIGNUP SKIPPED";
    private String SHARED_PERSISTENCE_IS_POLLING = "IS_POLLING";
    private String SHARED_PERSISTENCE_IS_MIGRATED = "IS_MIGRATED";
    private String SHARED_PERSISTENCE_IS_PAST_MIGRATED = "IS_PAST_MIGRATED";
    private String SHARED_PREFERENCE_RECENT_SYNC_DATE = "RECENT_SYNC_DATE";
    private String SHARED_PREFERENCE_BACKUP_COUNT = "BACKUP_COUNT";
    private String SHARED_PREFERENCE_PREVIOUS_USER_ID = "PREVIOUS_USER_ID";
    private String SHARED_PREFERENCE_USER_ID = "USER_ID";
    private String SHARED_PREFERENCE_EMAIL_ID = "EMAIL_ID";
    private String SHARED_PREFERENCE_PASSWORD = "PASSWORD";
    private static final String SHARED_PREFERENCE_USER_IMAGE = "USER_IMAGE";
    private String SHARED_PREFERENCE_AUTO_SYNC = "AUTO_SYNC";
    private String SHARED_PREFERENCE_NEWS_PERSONALIZED = "NEWS_PERSONALIZED";
    private String SHARED_PERSISTENCE_INITIAL_DRAWER_HINT = "INITIAL DRAWER HINT";
    private String SHARED_PREFERENCE_SYNC_SETTINGS = "sync_settings";
    private String SHARED_PREFERENCE_DATABASE_VERSION_NUMBER = "DATABASE_VERSION";
    private String SHARED_PREFERENCE_NEWUSERSIGNUP = "NEW_USER_SIGNUP";
    private String SHARED_PREFERENCE_NEWUSERSIGNIN = "NEW_USER_SIGNIN";
    private static final String SHARED_PREFERENCE_SIGN_IN_HASH = "SIGN_IN_HASH";
    private String SHARED_PERSISTENCE_ENCRYPTION_WARNING_SUPPRESSED = "ENCRYPTION_WARNING_SUPPRESSED";
    private String SHARED_PERSISTENCE_GRID_TYPE = "GRID_TYPE";
    public static final String PROPERTY_REG_ID = "registration_id";
    private String SHARED_PERSISTENCE_EOL_NOTIFY = "EOL_NOTIFY";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Cached default profile; the constructor, addUserProfile, updateProfile and every
     * readDefaultUserProfile call replace it.
     */
    private UserProfile mUserProfile = new UserProfile();
    private static final String USER_PROFILES = "USERS";
    private static Weather sWeather;
    private Context context;
    private SharedPreferences mPreferences;
    /**
     * One editor created in the constructor and reused by every setter, so a commit also writes
     * anything another method put but did not commit.
     */
    private SharedPreferences.Editor mEditor;

    public SharedPersistence(Context context) {
        this.context = context;
        // Every instance opens the same named file, so separate SharedPersistence objects see the
        // same stored values.
        mPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        // Loads the profile from disk during construction, so getUserID is correct straight after
        // new SharedPersistence(context).
        mUserProfile = readDefaultUserProfile();
    }

    /**
     * Returns the installed versionName, or "1.0" when the package lookup throws.
     */
    public String getFormattedVersion() {
        String version = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            // Do nothing
        }
        return version;
    }

    public boolean isPastMigrated() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_IS_PAST_MIGRATED, false);
    }

    public void setPastMigrated(boolean migrated) {
        mEditor.putBoolean(SHARED_PERSISTENCE_IS_PAST_MIGRATED, migrated);
        mEditor.commit();
    }

    public boolean isMigrated() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_IS_MIGRATED, false);
    }

    public void setMigrated(boolean migrated) {
        mEditor.putBoolean(SHARED_PERSISTENCE_IS_MIGRATED, migrated);
        mEditor.commit();
    }

    public boolean isInitialDrawerHintVisible() {
        // Defaults to true, so the hint shows until something stores false.
        return mPreferences.getBoolean(SHARED_PERSISTENCE_INITIAL_DRAWER_HINT, true);
    }

    public void setInitialDrawerHintVisibility(boolean isVisible) {
        mEditor.putBoolean(SHARED_PERSISTENCE_INITIAL_DRAWER_HINT, isVisible);
        mEditor.commit();
    }

    public boolean isAlreadyInstalled() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_INSTALLED, false);
    }

    public void setInstalled(boolean b) {
        mEditor.putBoolean(SHARED_PERSISTENCE_INSTALLED, b);
        mEditor.commit();
    }

    public void setSignupSkipped(boolean b) {
        mEditor.putBoolean(SHARED_PERSISTENCE_SIGNUP_SKIPPED, b);
        mEditor.commit();
    }

    public boolean isSignupSkipped() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_SIGNUP_SKIPPED, false);
    }

    public boolean isUpgraded() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_UPGRADED_TO_40, false);
    }

    public void setUpgraded(boolean upgraded) {
        mEditor.putBoolean(SHARED_PERSISTENCE_UPGRADED_TO_40, upgraded);
        mEditor.commit();
    }

    public boolean isPolling() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_IS_POLLING, false);
    }

    public void setPolling(boolean poll) {
        mEditor.putBoolean(SHARED_PERSISTENCE_IS_POLLING, poll);
        mEditor.commit();
    }

    public boolean isTermsAccepted() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_TA_IS_ACCEPTED, false);
    }

    public boolean isEOLNotify() {
        // Defaults to true, unlike the other flags, which default to false.
        return mPreferences.getBoolean(SHARED_PERSISTENCE_EOL_NOTIFY, true);
    }

    public void setTermsAccepted(boolean b) {
        mEditor.putBoolean(SHARED_PERSISTENCE_TA_IS_ACCEPTED, b);
        mEditor.commit();
    }

    public void setEOLNotify(boolean b) {
        mEditor.putBoolean(SHARED_PERSISTENCE_EOL_NOTIFY, b);
        mEditor.commit();
    }

    public String getRecentSyncDate() {
        // When no date has been stored, returns the localized R.string.auto text instead of a
        // date.
        return mPreferences.getString(SHARED_PREFERENCE_RECENT_SYNC_DATE, context.getResources().getString(R.string.auto));
    }

    public void setRecentSyncDate(String recentDate) {
        mEditor.putString(SHARED_PREFERENCE_RECENT_SYNC_DATE, recentDate);
        mEditor.commit();
    }

    public String getBackupCount() {
        // When no count has been stored, returns the localized R.string.none text.
        return mPreferences.getString(SHARED_PREFERENCE_BACKUP_COUNT, context.getResources().getString(R.string.none));
    }

    public void setBackupCount(String backupCount) {
        mEditor.putString(SHARED_PREFERENCE_BACKUP_COUNT, backupCount);
        mEditor.commit();
    }

    public String getPreviousUserID() {
        return mPreferences.getString(SHARED_PREFERENCE_PREVIOUS_USER_ID, "");
    }

    public void setPreviousUserID(String previousUserID) {
        mEditor.putString(SHARED_PREFERENCE_PREVIOUS_USER_ID, previousUserID);
        mEditor.commit();
    }

    public String getUserID() {
        // Read from the cached profile, not from preferences; defaultString turns a null id into
        // "".
        String userId = mUserProfile.getUserId();
        return StringUtils.defaultString(userId);
    }

    public boolean isUserLoggedIn() {
        // A blank id such as "" or "   " counts as logged out.
        return StringUtils.isNotBlank(getUserID());
    }

    public void clearUserID() {
        // Changes only the in-memory profile; the stored profile and the "USERS" set keep the id,
        // so a later readDefaultUserProfile restores it.
        mUserProfile.setUserId("");
    }

    public String getPID() {
        String p = mUserProfile.getPID();
        return p == null ? "" : p;
    }

    public String getLastName() {
        String p = mUserProfile.getLastName();
        return p == null ? "" : p;
    }

    public String getEmailID() {
        // Unlike getPID and getLastName, a null email is returned as null.
        return mUserProfile.getEmail();
    }


    public boolean getAutoSync() {
        return false;
    }

    public void setAutoSync(boolean autoSync) {
    }

    public int getDatabaseVersion() {
        // A missing value reads as version 1.
        return mPreferences.getInt(SHARED_PREFERENCE_DATABASE_VERSION_NUMBER, 1);
    }

    public void setDatabaseVersion(int version) {
        mEditor.putInt(SHARED_PREFERENCE_DATABASE_VERSION_NUMBER, version);
        mEditor.commit();
    }

    public String getCopyRight1() {
        return context.getString(R.string.axial_about);
    }

    public String getCopyRight2() {
        return context.getString(R.string.medical_library_copyright);
    }

    public void setNewUserSignIn(boolean newUserSignIn) {
        mEditor.putBoolean(SHARED_PREFERENCE_NEWUSERSIGNIN, newUserSignIn);
        mEditor.commit();
    }

    /**
     * Stores the installed versionCode under "appVersion" and returns it. If the package lookup
     * throws NameNotFoundException, the stored value is returned unchanged; that is
     * Integer.MIN_VALUE when none was stored.
     */
    public int updatePersistenceToLatestVersion() {
        int currentVersion = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
            mEditor.putInt(PROPERTY_APP_VERSION, currentVersion);
            mEditor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            currentVersion = getVersion();
        }
        return currentVersion;
    }

    public int getVersion() {
        return mPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public void setRegistrationId(String registrationId) {
        mEditor.putString(PROPERTY_REG_ID, registrationId);
        mEditor.commit();
    }

    public String getRegistrationId() {
        // Must be read before updatePersistenceToLatestVersion, which overwrites the stored
        // version this value is compared against.
        int registeredVersion = getVersion();
        int currentVersion = updatePersistenceToLatestVersion();
        // Example: stored version 12 and installed version 13 give "", and 13 is now stored, so
        // the next call compares equal and returns the stored id. With nothing stored, MIN_VALUE
        // differs from any real versionCode, so the result is "".
        if (!(registeredVersion == currentVersion)) {
            return "";
        }
        return mPreferences.getString(PROPERTY_REG_ID, "");
    }

    public void setSettinsSyncOption(int no) {
        mEditor.putInt(SHARED_PREFERENCE_SYNC_SETTINGS, no);
        mEditor.commit();
    }

    public int getSettingSyncOption() {
        return mPreferences.getInt(SHARED_PREFERENCE_SYNC_SETTINGS, RESTORE_SETTINGS);
    }

    public String getFirstName() {
        // Re-reads the profile from disk on each call and replaces the cached profile as a side
        // effect.
        return readDefaultUserProfile().getFirstName();
    }

    public int getWeightGoal() {
        return readDefaultUserProfile().getWeightGoal();
    }

    public boolean isTrackingDisabled() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_TRACKING_DISABLED, false);
    }


    public void setTrackingDisabled(boolean disabled) {
        mEditor.putBoolean(SHARED_PERSISTENCE_TRACKING_DISABLED, disabled);
        mEditor.commit();
    }

    public boolean isEncryptionWarningSuppressed() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_ENCRYPTION_WARNING_SUPPRESSED, false);
    }

    public void setEncryptionWarningSuppressed(boolean suppressed) {
        mEditor.putBoolean(SHARED_PERSISTENCE_ENCRYPTION_WARNING_SUPPRESSED, suppressed);
        mEditor.commit();
    }

    public boolean isNewsPersonalized() {
        // Derived from the stored profile's interests, not from the NEWS_PERSONALIZED key that
        // setNewsPersonalized writes.
        return readDefaultUserProfile().hasInterests();
    }

    public void setNewsPersonalized(boolean b) {
        mEditor.putBoolean(SHARED_PREFERENCE_NEWS_PERSONALIZED, b);
        mEditor.commit();
    }

    public String getUserImageUrl() {
        return readDefaultUserProfile().getImage();
    }

    /**
     * Registers the id in the "USERS" set, writes the profile to its own Persistence store, and
     * makes it the cached default. Profiles with a null or empty id are ignored and nothing is
     * written.
     */
    public void addUserProfile(UserProfile userProfile) {
        String userID = userProfile.getUserId();
        if (userID == null || userID.length() < 1) {
            return;
        }
        // The set returned by getStringSet must not be modified, so its ids are copied into a new
        // set before adding. Adding an id that is already present leaves the set unchanged.
        Set<String> profiles = new HashSet<String>();
        Set<String> localStoredProfile = mPreferences.getStringSet(USER_PROFILES, null);
        if (localStoredProfile != null) {
            profiles.addAll(localStoredProfile);
        }
        profiles.add(userID);

        mEditor.putStringSet(USER_PROFILES, profiles);
        mEditor.commit();
        // now serialize the user profile object

        Persistence userPersistence = new Persistence(context, userID);
        userPersistence.persistUserProfile(userProfile);
        // set the default user_profile
        mUserProfile = userProfile;
    }

    public UserProfile readUserProfile(String userId) {
        Persistence userPersistence = new Persistence(context, userId);
        return userPersistence.readUserProfile();
    }

    /**
     * Returns an empty UserProfile when no ids are stored. Otherwise it loads the first id from
     * the set's array, which is HashSet order, so with several stored ids the chosen one is not
     * tied to insertion order.
     */
    public UserProfile readDefaultUserProfile() {
        UserProfile userProfile;
        Set<String> localStoredProfile = mPreferences.getStringSet(USER_PROFILES, null);
        if (localStoredProfile == null || localStoredProfile.size() < 1) {
            userProfile = new UserProfile();
            return userProfile;
        }

        Object[] profiles = localStoredProfile.toArray();
        if (profiles.length < 0) {
            userProfile = new UserProfile();
            return userProfile;
        }
        // Also replaces mUserProfile, so a profile cached by addUserProfile can be swapped for
        // another stored user when several ids exist.
        userProfile = readUserProfile(String.valueOf(profiles[0]));

        // set the default profile
        mUserProfile = userProfile;
        return userProfile;
    }


    /**
     * Does nothing, not even clearing per-user storage, when the "USERS" set is missing or empty.
     * Otherwise it drops the id from the set, clears that user's Persistence data, and resets the
     * cache if the id was the default.
     */
    public void removeUserProfile(String userID) {
        Set<String> localStoredProfile = mPreferences.getStringSet(USER_PROFILES, null);
        if (localStoredProfile == null || localStoredProfile.size() < 1) {
            return;
        }
        // The set is copied before removing for the same reason as in addUserProfile; removing an
        // absent id leaves it unchanged.
        Set<String> sets = new HashSet<String>();
        sets.addAll(localStoredProfile);
        sets.remove(userID);
        mEditor.putStringSet(USER_PROFILES, sets);
        mEditor.commit();
        Persistence persistence = new Persistence(context, userID);
        persistence.clear();
        if (mUserProfile != null) {
            if (userID.equals(mUserProfile.getUserId())) {
                // currently deleting the default user profile
                mUserProfile = new UserProfile();
            }
        }
    }

    /**
     * Writes and then reads back, so the cache holds exactly what the per-user store returns
     * rather than the caller's object.
     */
    public void updateProfile(String uid, UserProfile userProfile) {
        Persistence persistence = new Persistence(context, uid);
        persistence.persistUserProfile(userProfile);
        // get the profile
        mUserProfile = readUserProfile(uid);
    }

    /**
     * Callback for getUserProfileFromNetwork; onFailure can receive null when the response parsed
     * to no profile.
     */
    public interface OnProfileUpdate {
        public void onSuccess(UserProfile userProfile);

        public void onAuthFailure();

        public void onFailure(Exception e);
    }

    ;

    /**
     * Sends a GET to the URL built from R.string.oakz_uri with "user/<id>/profile". The header
     * callback handles a 401 by logging out locally, and the completion callback reports the
     * parsed profile or the error. The two run separately, so onAuthFailure may be followed by
     * onFailure or onSuccess. The fetched profile is passed to the caller and is not stored here.
     */
    public void getUserProfileFromNetwork(final String userId, final OnProfileUpdate onProfileUpdate) {
        String restCall = "user/" + userId + "/profile";
        Ion.with(context, String.format(context.getString(R.string.oakz_uri), restCall)).onHeaders(new HeadersCallback() {
            @Override
            public void onHeaders(RawHeaders rawHeaders) {
                // Only a 401 status is acted on here; other error statuses reach the caller only
                // through the completion callback.
                if (rawHeaders.getResponseCode() == 401) {
                    // invalid credentials
                    // log out the user
                    UIWarnings.displayGeneralNetworkWarning(context);
                    // A second 401 finds the profile gone and keeps the id the first stored.
                    if (isUserLoggedIn()) {
                        // Must run before removeUserProfile, because removing the default profile
                        // resets the cache and getUserID would then return "".
                        setPreviousUserID(getUserID());
                    }
                    // Removes the current user's id from the "USERS" set and clears its
                    // Persistence data.
                    removeUserProfile(getUserID());
                    setNewsPersonalized(false);
                    setAutoSync(false);
                    // These resets are committed through the shared editor before the caller is
                    // told about the failure.
                    setNewUserSignIn(false);

                    // check if the callback is null
                    if (onProfileUpdate != null) {
                        onProfileUpdate.onAuthFailure();
                    }
                }
            }
        }).as(new TypeToken<UserProfile>() {
        }).setCallback(new FutureCallback<UserProfile>() {
            @Override
            public void onCompleted(Exception e, UserProfile result) {
                // With a null callback the result is dropped.
                if (onProfileUpdate != null) {
                    // check for exceptions
                    if (e != null) {
                        onProfileUpdate.onFailure(e);
                        return;
                    }
                    if (result == null) {
                        // A response that parsed to null is reported as a failure with a null
                        // exception.
                        onProfileUpdate.onFailure(null);
                        return;
                    }
                    onProfileUpdate.onSuccess(result);
                }
            }
        });

    }

    public void setOnboardFirstName(String fn){
        mEditor.putString(SHARED_PERSISTENCE_ONBOARD_FIRST_NAME,fn);
        mEditor.commit();
    }
    public void setOnboardLastName(String ln){
        mEditor.putString(SHARED_PERSISTENCE_ONBOARD_LAST_NAME,ln);
        mEditor.commit();
    }
    public void setOnboardEmail(String e){
        mEditor.putString(SHARED_PERSISTENCE_ONBOARD_EMAIL,e);
        mEditor.commit();
    }
    public void setOnboardDOB(String dob){
        mEditor.putString(SHARED_PERSISTENCE_ONBOARD_DOB,dob);
        mEditor.commit();
    }
    public void setOnboardSex(String sex){
        mEditor.putString(SHARED_PERSISTENCE_ONBOARD_SEX,sex);
        mEditor.commit();
    }
    /**
     * Stored as a float, so the double is narrowed, for example 175.3 reads back as roughly
     * 175.3000030517578.
     */
    public void setOnboardHeight(double h){
        mEditor.putFloat(SHARED_PERSISTENCE_ONBOARD_HEIGHT,(float)h);
        mEditor.commit();
    }
    public String getOnboardFirstName(){
        return mPreferences.getString(SHARED_PERSISTENCE_ONBOARD_FIRST_NAME, "");
    }
    public String getOnboardLastName(){
        return mPreferences.getString(SHARED_PERSISTENCE_ONBOARD_LAST_NAME, "");
    }
    public String getOnboardEmail(){
        return mPreferences.getString(SHARED_PERSISTENCE_ONBOARD_EMAIL, "");
    }

    public String getOnboardSex(){
        return mPreferences.getString(SHARED_PERSISTENCE_ONBOARD_SEX, "");
    }

    public String getOnboardDOB(){
        return mPreferences.getString(SHARED_PERSISTENCE_ONBOARD_DOB, "");
    }

    public double getOnboardHeight(){
        // Returns 0 when no height has been stored.
        return mPreferences.getFloat(SHARED_PERSISTENCE_ONBOARD_HEIGHT, 0);
    }
    public void clearOnboardFirstName() {
        // Each clear method uses a fresh editor and commits only its own removal, so pending puts
        // on the shared editor are not written.
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(SHARED_PERSISTENCE_ONBOARD_FIRST_NAME);
        edit.commit();
    }
    public void clearOnboardLastName() {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(SHARED_PERSISTENCE_ONBOARD_LAST_NAME);
        edit.commit();
    }
    public void clearOnboardEmail() {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(SHARED_PERSISTENCE_ONBOARD_EMAIL);
        edit.commit();
    }

    public void clearOnboardSex() {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(SHARED_PERSISTENCE_ONBOARD_SEX);
        edit.commit();
    }

    public void clearOnboardDOB() {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(SHARED_PERSISTENCE_ONBOARD_DOB);
        edit.commit();
    }

    public void clearOnboardHeight() {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(SHARED_PERSISTENCE_ONBOARD_HEIGHT);
        edit.commit();
    }

    /**
     * Makes six separate commits, one per onboarding key, so an interruption can leave some fields
     * cleared and others kept.
     */
    public void clearAllOnboardingData(){
        clearOnboardFirstName();
        clearOnboardLastName();
        clearOnboardEmail();
        clearOnboardSex();
        clearOnboardDOB();
        clearOnboardHeight();
    }

    public void setGridMenuType(String gridMenuType){
        mEditor.putString(SHARED_PERSISTENCE_GRID_TYPE,gridMenuType);
        mEditor.commit();
    }

    public String getGridMenuType(){
        // Defaults to "contact" when no grid type is stored.
        return mPreferences.getString(SHARED_PERSISTENCE_GRID_TYPE,"contact");
    }
    /**
     * Static, so the value is shared by all instances, is null until set, and is not persisted.
     */
    public static void setWeather(Weather weather) {
        sWeather = weather;
    }

    public static Weather getWeather() {
        return sWeather;
    }
}
