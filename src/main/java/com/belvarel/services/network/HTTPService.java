/*
 * Wraps the app's calls to its backend services: tracker histories, activity and weight goals,
 * health events, care team members, medications, hospital content, image upload and a one-time
 * migration of a local database. Most methods are static and take the current Activity for
 * resources, dialogs and the Ion request context. Each one builds a URL from string resources and
 * either delegates to a per-type store that answers through an ArrayResponse or ObjectResponse
 * callback, or sends an Ion request directly. Results come back asynchronously, as objects posted
 * on an Otto Bus, as calls to a small listener interface, or through a FutureCallback the caller
 * supplies. Failures are mostly only logged or shown as a Toast. The few instance methods read the
 * user ID from SharedPersistence and write the migration flags back to it.
 */
package com.belvarel.services.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvarel.db.Med;
import com.belvarel.events.ActivityGoalEvent;
import com.belvarel.events.BannerItemEvent;
import com.belvarel.events.CareTeamUpdateEvent;
import com.belvarel.events.FilteredCareTeamListEvent;
import com.belvarel.events.HealthJournalEvent;
import com.belvarel.events.ImageEvent;
import com.belvarel.events.TrackerEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.http.ActivityStore;
import com.belvarel.medical.http.CardioStore;
import com.belvarel.medical.http.CareTeamMemberStore;
import com.belvarel.medical.http.FitnessStore;
import com.belvarel.medical.http.GlucoseStore;
import com.belvarel.medical.http.HeadacheStore;
import com.belvarel.medical.http.HealthEventStore;
import com.belvarel.medical.http.MoodStore;
import com.belvarel.medical.http.SleepStore;
import com.belvarel.medical.http.UserDataStore;
import com.belvarel.medical.http.WeightStore;
import com.belvarel.medical.models.ActivityBikeGoal;
import com.belvarel.medical.models.ActivityGoal;
import com.belvarel.medical.models.ActivityRunGoal;
import com.belvarel.medical.models.ActivityWalkGoal;
import com.belvarel.medical.models.BannerItem;
import com.belvarel.medical.models.Cardio;
import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.ContactUs;
import com.belvarel.medical.models.Deletable;
import com.belvarel.medical.models.Fitness;
import com.belvarel.medical.models.Glucose;
import com.belvarel.medical.models.Headache;
import com.belvarel.medical.models.HealthEvent;
import com.belvarel.medical.models.HealthEventCategory;
import com.belvarel.medical.models.Mood;
import com.belvarel.medical.models.NewsArticle;
import com.belvarel.medical.models.Sleep;
import com.belvarel.medical.models.Tracker;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.models.WaitTimeResult;
import com.belvarel.medical.models.Weight;
import com.belvarel.medical.models.WeightGoal;
import com.belvarel.medical.physician.PhysicianSummary;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.deprecated.trackerutils.WeightPreferences;
import com.belvarel.medical.tracker.medication.DailySchedule;
import com.belvarel.medical.tracker.medication.MedicationSchedule;
import com.belvarel.medical.tracker.medication.enums.DosageForm;
import com.belvarel.medical.tracker.medication.enums.PillColor;
import com.belvarel.medical.tracker.medication.enums.PillShape;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is used only by track, the signup interest and goal sync, and the database
 * migration; every other member is static and takes its Activity per call.
 */
public class HTTPService {

    /**
     * Log tag shared by the methods that log under the class name; some callbacks log under their
     * own literal tags instead.
     */
    private static final String TAG = "HTTPService";
    /**
     * Supplies the launching intent, the package name, string resources and the context for
     * dialogs, so it has to be a live Activity while requests started from it are still running.
     */
    private Activity activity;
    /**
     * Source of the user ID that goes into the interest and profile URLs, and the place where the
     * migration flags are written.
     */
    private SharedPersistence sharedPersistence;

    /**
     * Only stores the two references; no request starts until one of the instance methods is
     * called.
     */
    public HTTPService(Activity activity, SharedPersistence persistence) {
        this.activity = activity;
        sharedPersistence = persistence;
    }

    ///////////////////////////////// Static Methods /////////////////////////////////

    public static void deleteGoals(String type, final Activity activity, final UserProfile userProfile, final FutureCallback<JsonObject> futureCallback) {

        // type chooses which goal list is fetched: "weight", "walk", "run" or "bike". Any other
        // value matches no branch, so nothing is requested and futureCallback is not called. Every
        // goal in the fetched list gets its own DELETE, so futureCallback runs once per goal:
        // three goals give three calls, and an empty or null list gives none.
        if (type.equals("weight")) {
            WeightStore weightStore = new WeightStore(activity, userProfile);
            // The deletes start only inside this asynchronous callback, after the goal list has
            // arrived. deleteGoals itself returns before any DELETE has been sent.
            weightStore.getGoal(new UserDataStore.ArrayResponse<WeightGoal>() {
                @Override
                public void onSuccess(ArrayList<WeightGoal> weightGoals) {
                    if (weightGoals != null) {
                        for (WeightGoal weightGoal : weightGoals) {
                            // "weight_goal" becomes the path segment between the access token and
                            // the goal id in the DELETE URL built by deleteGoal.
                            HTTPService.deleteGoal("weight_goal", activity, userProfile, weightGoal, futureCallback);
                        }
                    }
                }
            });
        } else if (type.equals("walk")) {
            ActivityStore activityStore = new ActivityStore(activity, userProfile);
            activityStore.getWalkGoal(new UserDataStore.ArrayResponse<ActivityWalkGoal>() {
                @Override
                public void onSuccess(ArrayList<ActivityWalkGoal> activityGoals) {
                    if (activityGoals != null) {
                        for (ActivityWalkGoal activityGoal : activityGoals) {
                            // Walk goals are deleted under the "activity_walk_goal" path segment.
                            HTTPService.deleteGoal("activity_walk_goal", activity, userProfile, activityGoal, futureCallback);
                        }
                    }
                }
            });
        } else if (type.equals("run")) {
            ActivityStore activityStore = new ActivityStore(activity, userProfile);
            activityStore.getRunGoal(new UserDataStore.ArrayResponse<ActivityRunGoal>() {
                @Override
                public void onSuccess(ArrayList<ActivityRunGoal> activityGoals) {
                    if (activityGoals != null) {
                        // The run goals are iterated through their ActivityGoal type and passed on
                        // to deleteGoal as a Deletable.
                        for (ActivityGoal activityGoal : activityGoals) {
                            HTTPService.deleteGoal("activity_run_goal", activity, userProfile, activityGoal, futureCallback);
                        }
                    }
                }
            });
        } else if (type.equals("bike")) {
            ActivityStore activityStore = new ActivityStore(activity, userProfile);
            activityStore.getBikeGoal(new UserDataStore.ArrayResponse<ActivityBikeGoal>() {
                @Override
                public void onSuccess(ArrayList<ActivityBikeGoal> activityGoals) {
                    if (activityGoals != null) {
                        for (ActivityGoal activityGoal : activityGoals) {
                            // Bike goals go to the "activity_goal" path segment, which is
                            // different from the segments used for walk and run goals.
                            HTTPService.deleteGoal("activity_goal", activity, userProfile, activityGoal, futureCallback);
                        }
                    }
                }
            });
        }


    }

    /**
     * Starts three independent goal requests on one store. Each non-null result posts its own
     * ActivityGoalEvent tagged WALK, BIKE or RUN, in whatever order the responses arrive. A null
     * list posts nothing, so a subscriber can receive anywhere from zero to three events.
     */
    public static void getActivityGoals(final Activity activity,
                                        final UserProfile userProfile,
                                        final Bus bus) {

        ActivityStore activityStore = new ActivityStore(activity, userProfile);
        activityStore.getWalkGoal(new UserDataStore.ArrayResponse<ActivityWalkGoal>() {
            @Override
            public void onSuccess(ArrayList<ActivityWalkGoal> activityGoals) {
                if (activityGoals != null) {
                    bus.post(new ActivityGoalEvent(activityGoals, ActivityGoalEvent.GoalType.WALK));
                }
            }
        });
        activityStore.getBikeGoal(new UserDataStore.ArrayResponse<ActivityBikeGoal>() {
            @Override
            public void onSuccess(ArrayList<ActivityBikeGoal> activityGoals) {
                if (activityGoals != null) {
                    bus.post(new ActivityGoalEvent(activityGoals, ActivityGoalEvent.GoalType.BIKE));
                }
            }
        });
        activityStore.getRunGoal(new UserDataStore.ArrayResponse<ActivityRunGoal>() {
            @Override
            public void onSuccess(ArrayList<ActivityRunGoal> activityGoals) {
                if (activityGoals != null) {
                    bus.post(new ActivityGoalEvent(activityGoals, ActivityGoalEvent.GoalType.RUN));
                }
            }
        });

    }

    /**
     * Receives tracker batches from getAllSnapshotEntries. It is called once for each store that
     * returns a non-null list, possibly with mixed subclasses across calls.
     */
    public interface OnTrackerEntryRequestListener {
        void addTrackers(ArrayList<? extends Tracker> trackers);
    }

    /**
     * Starts nine history requests at the same time, one per tracker store, and hands each
     * non-null result to the listener as it arrives. There is no completion signal and no fixed
     * order. A listener that needs the full set has to merge or sort the batches itself.
     */
    public static void getAllSnapshotEntries(final Activity activity,
                                             final UserProfile userProfile,
                                             final OnTrackerEntryRequestListener trackerRequester) {

        WeightStore weightStore = new WeightStore(activity, userProfile);
        CardioStore cardioStore = new CardioStore(activity, userProfile);
        GlucoseStore glucoseStore = new GlucoseStore(activity, userProfile);
        ActivityStore activityStore = new ActivityStore(activity, userProfile);
        SleepStore sleepStore = new SleepStore(activity, userProfile);
        HeadacheStore headacheStore = new HeadacheStore(activity, userProfile);
        MoodStore moodStore = new MoodStore(activity, userProfile);
        HealthEventStore eventStore = new HealthEventStore(activity, userProfile);
        FitnessStore fitnessStore = new FitnessStore(activity, userProfile);

        // Of all the snapshot batches, only the weights have the user profile attached before they
        // are passed on.
        weightStore.getHistory(new UserDataStore.ArrayResponse<Weight>() {
            @Override
            public void onSuccess(ArrayList<Weight> weights) {
                if (weights != null) {
                    for (Weight weight : weights) {
                        weight.setUserProfile(userProfile);
                    }
                    trackerRequester.addTrackers(weights);
                }
            }
        });


        cardioStore.getHistory(new UserDataStore.ArrayResponse<Cardio>() {
            @Override
            public void onSuccess(ArrayList<Cardio> cardios) {
                if (cardios != null) {
                    trackerRequester.addTrackers(cardios);
                }
            }
        });

        glucoseStore.getHistory(new UserDataStore.ArrayResponse<Glucose>() {
            @Override
            public void onSuccess(ArrayList<Glucose> glucoses) {
                if (glucoses != null) {
                    trackerRequester.addTrackers(glucoses);
                }
            }
        });

        // Only activities with more than zero steps are passed on. For example, entries with 0 and
        // 1200 steps yield a one-element list. An all-zero history still results in a call with an
        // empty list. Inside this callback the loop variable shadows the activity parameter.
        activityStore.getHistory(new UserDataStore.ArrayResponse<com.belvarel.medical.models.Activity>() {
            @Override
            public void onSuccess(ArrayList<com.belvarel.medical.models.Activity> activities) {
                if (activities != null) {
                    ArrayList<com.belvarel.medical.models.Activity> filteredActivities = new ArrayList<com.belvarel.medical.models.Activity>();
                    for (com.belvarel.medical.models.Activity activity : activities) {
                        if (activity.getSteps() > 0) {
                            filteredActivities.add(activity);
                        }
                    }
                    trackerRequester.addTrackers(filteredActivities);
                }
            }
        });

        // Sleep, headache, mood, health event and fitness histories below are passed on unchanged
        // whenever they are non-null.
        sleepStore.getHistory(new UserDataStore.ArrayResponse<Sleep>() {
            @Override
            public void onSuccess(ArrayList<Sleep> sleeps) {
                if (sleeps != null) {
                    trackerRequester.addTrackers(sleeps);
                }
            }
        });

        headacheStore.getHistory(new UserDataStore.ArrayResponse<Headache>() {
            @Override
            public void onSuccess(ArrayList<Headache> headaches) {
                if (headaches != null) {
                    trackerRequester.addTrackers(headaches);
                }
            }
        });

        moodStore.getHistory(new UserDataStore.ArrayResponse<Mood>() {
            @Override
            public void onSuccess(ArrayList<Mood> moods) {
                if (moods != null) {
                    trackerRequester.addTrackers(moods);
                }
            }
        });

        eventStore.getHistory(new UserDataStore.ArrayResponse<HealthEvent>() {
            @Override
            public void onSuccess(ArrayList<HealthEvent> healthEvents) {
                if (healthEvents != null) {
                    trackerRequester.addTrackers(healthEvents);
                }
            }
        });

        fitnessStore.getHistory(new UserDataStore.ArrayResponse<Fitness>() {
            @Override
            public void onSuccess(ArrayList<Fitness> fitnesses) {
                if (fitnesses != null) {
                    trackerRequester.addTrackers(fitnesses);
                }
            }
        });

    }

    /**
     * Saves one health event through its store and gives feedback by Toast. On success the event
     * object returned by the store is posted on the bus, not the one passed in.
     */
    public static void postHealthEvent(final Activity activity,
                                       final UserProfile userProfile,
                                       final HealthEvent event,
                                       final Bus mBus) {

        HealthEventStore eventStore = new HealthEventStore(activity, userProfile);
        eventStore.addHealthEvent(event, new UserDataStore.ObjectResponse<HealthEvent>() {
            @Override
            public void onSuccess(HealthEvent event) {
                // A null result is how the store reports a failed save here. The user sees the
                // server-issue message and nothing is posted.
                if (event == null) {
                    Toast.makeText(activity, activity.getString(R.string.could_not_save_server_issue), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "Saved", Toast.LENGTH_LONG).show();
                    mBus.post(event);
                }
            }
        });
    }

    /**
     * One response produces two bus posts: a HealthJournalEvent carrying the list in the order
     * received, and a TrackerEvent carrying a reversed copy.
     */
    public static void getHealthEvents(final Activity activity,
                                       final UserProfile userProfile,
                                       final Bus bus) {

        HealthEventStore eventStore = new HealthEventStore(activity, userProfile);
        eventStore.getHistory(new UserDataStore.ArrayResponse<HealthEvent>() {
            @Override
            public void onSuccess(ArrayList<HealthEvent> events) {
                if (events != null) {
                    bus.post(new HealthJournalEvent(HealthJournalEvent.Type.EVENT,
                            HealthJournalEvent.HTTPType.GET,
                            events));

                    // Copying into a Tracker list gives TrackerEvent its element type and keeps
                    // the reverse from touching events. A response of [A, B, C] posts [A, B, C] in
                    // the journal event and [C, B, A] in the tracker event.
                    ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                    trackerEntries.addAll(events);
                    Collections.reverse(trackerEntries);

                    bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                            TrackerEvent.TrackerType.HEALTH_EVENT,
                            trackerEntries));
                }
            }
        });
    }

    /**
     * Fetches the weight history and posts it reversed as a WEIGHT TrackerEvent. A null list posts
     * nothing.
     */
    public static void getWeights(final Activity activity,
                                  final UserProfile userProfile,
                                  final Bus bus) {

        WeightStore weightStore = new WeightStore(activity, userProfile);
        weightStore.getHistory(new UserDataStore.ArrayResponse<Weight>() {
            @Override
            public void onSuccess(ArrayList<Weight> weights) {
                if (weights != null) {

                    // The reversal works on a fresh copy, so the list the store handed over is
                    // left unchanged.
                    ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                    trackerEntries.addAll(weights);
                    Collections.reverse(trackerEntries);

                    bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                            TrackerEvent.TrackerType.WEIGHT,
                            trackerEntries));
                }
            }
        });
    }

    /**
     * Same pattern as getWeights for cardio entries, posted with the CARDIO tracker type.
     */
    public static void getCardios(final Activity activity,
                                  final UserProfile userProfile,
                                  final Bus bus) {

        CardioStore cardioStore = new CardioStore(activity, userProfile);
        cardioStore.getHistory(new UserDataStore.ArrayResponse<Cardio>() {
            @Override
            public void onSuccess(ArrayList<Cardio> cardios) {
                if (cardios != null) {

                    ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                    trackerEntries.addAll(cardios);
                    Collections.reverse(trackerEntries);

                    bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                            TrackerEvent.TrackerType.CARDIO,
                            trackerEntries));
                }
            }
        });
    }

    /**
     * Same pattern as getWeights for glucose readings, posted with the GLUCOSE tracker type.
     */
    public static void getGlucoses(final Activity activity,
                                    final UserProfile userProfile,
                                    final Bus bus) {

        GlucoseStore glucoseStore = new GlucoseStore(activity, userProfile);
        glucoseStore.getHistory(new UserDataStore.ArrayResponse<Glucose>() {
            @Override
            public void onSuccess(ArrayList<Glucose> glucoses) {
                if (glucoses != null) {

                    ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                    trackerEntries.addAll(glucoses);
                    Collections.reverse(trackerEntries);

                    bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                            TrackerEvent.TrackerType.GLUCOSE,
                            trackerEntries));
                }
            }
        });
    }

    /**
     * Fitness entries are requested only after the activity history arrives non-null, so the two
     * requests run one after the other. If either list is null, no event is posted. Unlike
     * getAllSnapshotEntries, zero-step activities are kept here.
     */
    public static void getActivities(final Activity activity,
                                     final UserProfile userProfile,
                                     final Bus bus) {

        final ActivityStore activityStore = new ActivityStore(activity, userProfile);
        final FitnessStore fitnessStore = new FitnessStore(activity, userProfile);

        activityStore.getHistory(
                new UserDataStore.ArrayResponse<com.belvarel.medical.models.Activity>() {
                    @Override
                    public void onSuccess(final ArrayList<com.belvarel.medical.models.Activity> activities) {
                        if (activities != null) {
                            fitnessStore.getHistory(new UserDataStore.ArrayResponse<Fitness>() {
                                                        @Override
                                                        public void onSuccess(ArrayList<Fitness> fitnesses) {
                                                            if (fitnesses != null) {

                                                                // The two lists are merged, sorted by Tracker's
                                                                // natural ordering, then reversed, so the posted
                                                                // list runs from the greatest element to the least.
                                                                // For example, a sorted [a1, f1, a2] is posted as
                                                                // [a2, f1, a1].
                                                                ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                                                                trackerEntries.addAll(activities);
                                                                trackerEntries.addAll(fitnesses);
                                                                Collections.sort(trackerEntries);
                                                                Collections.reverse(trackerEntries);

                                                                bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                                                                        TrackerEvent.TrackerType.ACTIVITY,
                                                                        trackerEntries));
                                                            }
                                                        }
                                                    }
                            );
                        }
                    }
                });
    }

    /**
     * Same pattern as getWeights for sleep entries, posted with the SLEEP tracker type.
     */
    public static void getSleeps(final Activity activity,
                                 final UserProfile userProfile,
                                 final Bus bus) {

        SleepStore sleepStore = new SleepStore(activity, userProfile);
        sleepStore.getHistory(new UserDataStore.ArrayResponse<Sleep>() {
            @Override
            public void onSuccess(ArrayList<Sleep> sleeps) {
                if (sleeps != null) {

                    ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                    trackerEntries.addAll(sleeps);
                    Collections.reverse(trackerEntries);

                    bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                            TrackerEvent.TrackerType.SLEEP,
                            trackerEntries));
                }
            }
        });
    }

    /**
     * Same pattern as getWeights for headache entries, posted with the HEADACHE tracker type.
     */
    public static void getHeadaches(final Activity activity,
                                    final UserProfile userProfile,
                                    final Bus bus) {

        HeadacheStore headacheStore = new HeadacheStore(activity, userProfile);
        headacheStore.getHistory(new UserDataStore.ArrayResponse<Headache>() {
            @Override
            public void onSuccess(ArrayList<Headache> headaches) {
                if (headaches != null) {

                    ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                    trackerEntries.addAll(headaches);
                    Collections.reverse(trackerEntries);

                    bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                            TrackerEvent.TrackerType.HEADACHE,
                            trackerEntries));
                }
            }
        });
    }

    /**
     * Same pattern as getWeights for mood entries, posted with the MOOD tracker type.
     */
    public static void getMoods(final Activity activity,
                                final UserProfile userProfile,
                                final Bus bus) {

        MoodStore moodStore = new MoodStore(activity, userProfile);
        moodStore.getHistory(new UserDataStore.ArrayResponse<Mood>() {
            @Override
            public void onSuccess(ArrayList<Mood> moods) {
                if (moods != null) {

                    ArrayList<Tracker> trackerEntries = new ArrayList<Tracker>();
                    trackerEntries.addAll(moods);
                    Collections.reverse(trackerEntries);

                    bus.post(new TrackerEvent(TrackerEvent.EventType.GET_EVENT,
                            TrackerEvent.TrackerType.MOOD,
                            trackerEntries));
                }
            }
        });
    }

    /**
     * Fetches the health event categories in one of two languages and posts them as a CATEGORY
     * HealthJournalEvent. On error the stack trace is printed and nothing is posted.
     */
    public static void getHealthEventCategories(final Activity activity, final Bus bus) {

        // The bundle id from resources is inserted between "app/" and "/health_event_categories",
        // and the whole path then fills the oakz_uri format.
        String url = String.format(activity.getString(R.string.oakz_uri), "app/" + activity.getResources().getString(R.string.bundle_id) + "/health_event_categories");
        String lang;
        // getDisplayLanguage names the language in the default locale's own language. Only an
        // exact match with the Spanish name selects "es"; every other locale falls back to "en".
        if (Locale.getDefault().getDisplayLanguage().equals("espa\u00f1ol")) {
            lang = "es";
        } else {
            lang = "en";
        }
        Ion.with(activity).load(url).addQuery("lang", lang).as(new TypeToken<ArrayList<HealthEventCategory>>() { }).setCallback(new FutureCallback<ArrayList<HealthEventCategory>>() {
            @Override
            public void onCompleted(Exception e, ArrayList<HealthEventCategory> result) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    bus.post(new HealthJournalEvent(HealthJournalEvent.Type.CATEGORY, result));
                }
            }
        });

    }

    /**
     * The URL is the patient_portal_css_url format filled with the bundle id. The Future is
     * returned so the caller can cancel the request, and the result is also delivered to the given
     * callback.
     */
    public static Future<JsonObject> getPortalView(final Activity activity, FutureCallback<JsonObject> future) {
        String url = String.format(activity.getResources().getString(R.string.patient_portal_css_url), activity.getResources().getString(R.string.bundle_id));
        return Ion.with(activity).load(url).asJsonObject().setCallback(future);
    }

    /**
     * Fetches any URL as plain text; the caller supplies the full URL and handles both the result
     * and the error.
     */
    public static Future<String> getHtmlBody(final Activity activity, final String url, FutureCallback<String> future){
        return Ion.with(activity).load(url).asString().setCallback(future);
    }

    /**
     * The app id that fills the first placeholder of the hospital URL depends on the package name.
     * When the name contains a specific marker, a separate bundle id resource is used. feedType
     * fills the second placeholder and userID is sent as the user_token query parameter.
     */
    public static void getContentFeed(final Activity activity, String feedType, String userID, FutureCallback<ArrayList<NewsArticle>> futureCallback) {
        String appId;

        if (activity.getPackageName().contains("RE_avera")) {
            appId = activity.getString(R.string.avera_bundle_id);
        } else {
            appId = activity.getString(R.string.bundle_id);
        }

        String url = String.format(activity.getString(R.string.hospital_uri_format), appId, feedType);
        Ion.with(activity).load(url).addQuery("user_token", userID).as(new TypeToken<ArrayList<NewsArticle>>() {}).setCallback(futureCallback);
    }

    /**
     * Fetches the emergency wait time from the oakz_uri base as untyped JSON; interpreting it is
     * left to the caller's callback.
     */
    public static Future<JsonObject> GetEdWaitTime(final Activity activity,
                                            FutureCallback<JsonObject> future) {

        String url = String.format(activity.getString(R.string.oakz_uri), "ed_wait_time");
        return Ion.with(activity).load(url).asJsonObject().setCallback(future);
    }

    /**
     * Uses a complete URL taken from resources rather than the oakz_uri format, and Gson maps the
     * response straight into a WaitTimeResult.
     */
    public static Future<WaitTimeResult> GetEdWaitTimeNonOakz(final Activity activity,
                                                              FutureCallback<WaitTimeResult> future) {

        String url = activity.getString(R.string.ed_wait_time_url);
        return Ion.with(activity).load(url).as(new TypeToken<WaitTimeResult>(){}).setCallback(future);
    }

    /**
     * On success the physician list is posted on the bus as a plain ArrayList. Otto routes posts
     * by runtime class, so ArrayList subscribers on the same bus also receive the lists posted by
     * getCareTeamMembers and GetContactInfoForHospital.
     */
    public static void GetPhysicians(final Activity activity, final Bus mBus) {

        String url = String.format(activity.getString(R.string.hospital_uri_format), activity.getString(R.string.bundle_id), "physicians");
        Ion.with(activity)
                .load(url)
                .as(new TypeToken<ArrayList<PhysicianSummary>>() {})
                .setCallback(new FutureCallback<ArrayList<PhysicianSummary>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<PhysicianSummary> physicians) {
                        // A transport error and a null body show the same server-error Toast; only
                        // the log lines tell them apart.
                        if (e != null) {
                            Log.e(TAG, "Error on Physician List Get");
                            Toast.makeText(activity, activity.getString(R.string.error_with_server), Toast.LENGTH_LONG).show();
                        } else if (physicians == null) {
                            Log.d(TAG, "Get Physicians: Physicians returned null");
                            Toast.makeText(activity, activity.getString(R.string.error_with_server), Toast.LENGTH_LONG).show();
                        } else {
                            mBus.post(physicians);
                        }
                    }
                });

    }

    /**
     * One response produces five posts: the raw member list, then four FilteredCareTeamListEvents.
     * Members whose type is none of the four strings appear only in the raw list.
     */
    public static void getCareTeamMembers(final Activity activity,
                                          final UserProfile userProfile,
                                          final Bus bus) {

        CareTeamMemberStore careTeamMemberStore = new CareTeamMemberStore(activity, userProfile);
        careTeamMemberStore.getHistory(new UserDataStore.ArrayResponse<CareTeamMember>() {
            @Override
            public void onSuccess(ArrayList<CareTeamMember> careTeamMembers) {
                if (careTeamMembers != null) {
                    bus.post(careTeamMembers);
                    // The integer tags the tab or section: 0 for Physician, 1 for Service, 2 for
                    // Location and 3 for Contact. Subscribers rely on this mapping.
                    bus.post(new FilteredCareTeamListEvent(0, filterByMemberType("Physician", careTeamMembers)));
                    bus.post(new FilteredCareTeamListEvent(1, filterByMemberType("Service", careTeamMembers)));

                    bus.post(new FilteredCareTeamListEvent(2, filterByMemberType("Location", careTeamMembers)));
                    bus.post(new FilteredCareTeamListEvent(3, filterByMemberType("Contact", careTeamMembers)));
                }
            }
        });

    }

    /**
     * Adds a member through the store and posts an ADD event that carries the member object the
     * store returns. A null result posts nothing.
     */
    public static void postCareTeamMember(final Activity activity,
                                          final UserProfile userProfile,
                                          final CareTeamMember careTeamMember,
                                          final Bus bus) {

        CareTeamMemberStore careTeamMemberStore = new CareTeamMemberStore(activity, userProfile);
        careTeamMemberStore.addCareTeamMember(careTeamMember, new UserDataStore.ObjectResponse<CareTeamMember>() {
            @Override
            public void onSuccess(CareTeamMember ctMember) {
                if (ctMember != null) {
                    bus.post(new CareTeamUpdateEvent(CareTeamUpdateEvent.Action.ADD, ctMember));
                }
            }
        });

    }

    /**
     * Sends a DELETE directly with Ion, built from the user's access token and member.id. The
     * posted REMOVE event carries no member, so a subscriber cannot tell from the event which
     * member was removed.
     */
    public static void removeCareTeamMember(final Activity activity,
                                            final UserProfile userProfile,
                                            final CareTeamMember member,
                                            final Bus bus) {

        String uri = String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/care_team_members/" + member.id);
        Ion.with(activity).load("DELETE", uri).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    bus.post(new CareTeamUpdateEvent(CareTeamUpdateEvent.Action.REMOVE));
                }
            }
        });
    }

    /**
     * Fetches banner items for this app's bundle id and posts them wrapped in a BannerItemEvent.
     * On error the stack trace is printed and nothing is posted.
     */
    public static void getBannerContent(final Activity activity, final Bus bus) {

        String uri = String.format(activity.getString(R.string.oakz_uri), "/app/" + activity.getString(R.string.bundle_id) + "/banner_content");
        Ion.with(activity).load(uri).as(new TypeToken<ArrayList<BannerItem>>() { } )
                .setCallback(new FutureCallback<ArrayList<BannerItem>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<BannerItem> result) {
                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            bus.post(new BannerItemEvent(result));
                        }
                    }
                });
    }

    /**
     * Works in two stages. First, on the calling thread, the image at fileUri's path is decoded,
     * halved in both dimensions and written back over the same file as PNG. Then that file is
     * uploaded as the multipart "file" part while a horizontal progress dialog is shown. fileUri's
     * path must point to a decodable image file.
     */
    public static void uploadImage(final Activity activity, Uri fileUri, final Bus bus) {

        final Bitmap preScaledBitmap = BitmapFactory.decodeFile(fileUri.getPath());
        // Integer division halves each side: 4000x3000 becomes 2000x1500, and an odd 1001 pixels
        // becomes 500. Filtering is off, so the scaling uses nearest-neighbour sampling.
        final Bitmap postScaledBitmap = Bitmap.createScaledBitmap(preScaledBitmap, preScaledBitmap.getWidth() / 2, preScaledBitmap.getHeight() / 2, false);

        // The stream is closed in finally whether or not compress succeeds. A failure is only
        // printed, and the upload below still sends whatever is on disk. PNG is lossless, so the
        // quality argument of 100 has no effect.
        FileOutputStream fileOut = null;
        try {
            File file = new File(fileUri.getPath());
            fileOut = new FileOutputStream(file);
            postScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The dialog is shown before the request starts and is closed either by the progress
        // callback or by the error branch below.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Uploading Image ...");
        progressDialog.setMessage("Upload in progress ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        // The target is the "image" endpoint on the service_uri_format base, not the oakz_uri base
        // used elsewhere.
        Ion.with(activity).load(String.format(activity.getString(R.string.service_uri_format), "image"))
                .uploadProgressDialog(progressDialog)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(int downloaded, int total) {
                        // The dialog is dismissed as soon as the reported count equals the total.
                        // Until then the raw count is set as the progress value.
                        if (total == downloaded) {
                            progressDialog.dismiss();
                        } else {
                            progressDialog.setProgress(downloaded);
                        }
                    }
                })
                .setMultipartFile("file", new File(fileUri.getPath()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {

                        // Only the error branch dismisses the dialog here; on success the dialog
                        // relies on the progress callback having reached the total.
                        if (e != null) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(activity, "Unable to upload image", Toast.LENGTH_LONG).show();
                        } else {
                            Log.d("IMAGE_SHIT", jsonObject.toString());
                            // An ImageEvent with the returned URL is posted only when the response
                            // contains image_url. Otherwise the upload ends without any user
                            // feedback.
                            if (jsonObject != null && jsonObject.has("image_url")) {
                                Log.d("IMAGE_URL", jsonObject.get("image_url").getAsString());
                                bus.post(new ImageEvent(jsonObject.get("image_url").getAsString()));
                            }
                        }
                    }
                });

    }

    ///////////////////////////////// Public Methods /////////////////////////////////

    public static Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth, float newHeight) {
        // A null input returns null without touching the other arguments. For a non-null bitmap,
        // each axis is scaled independently, so the aspect ratio is not kept: 200x100 scaled to
        // 50x50 uses factors 0.25 and 0.5. The output is created with filtering enabled.
        if (bitmapToScale == null) {
            return null;
        }
        //get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(newWidth / width, newHeight / height);

        // recreate the new Bitmap and set it back
        return Bitmap.createBitmap(bitmapToScale, 0, 0,
                bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);
    }

    /**
     * Does exactly one of two things, chosen by the package name. A name ending in ".debug" shows
     * a Toast with the app name and turns on debug logging for the default Ion instance under the
     * "axial-ion" tag. Any other package name starts Crashlytics.
     */
    public void track() {
        if (activity.getPackageName().endsWith(".debug")) {
            Toast.makeText(activity, R.string.app_name, Toast.LENGTH_LONG).show();
            Ion.getDefault(activity).configure().setLogging("axial-ion", Log.DEBUG);
        } else {
            Crashlytics.start(activity);
        }
    }

    /**
     * Acts only when the launching intent's "from" extra equals "signup". In that case three
     * independent requests are started, and their results are not reported back to the caller.
     */
    public void getInterestsOrGoals() {
        Intent intent = activity.getIntent();

        // hasExtra is checked first so that equals is never called on a missing extra.
        if (intent.hasExtra("from") && intent.getStringExtra("from").equals("signup")) {

            JsonParser parser = new JsonParser();
            // The "interests" and "goals" extras must hold JSON text whose top level is an object;
            // the casts depend on that.
            JsonObject userInterests = (JsonObject) parser.parse(intent.getStringExtra("interests"));
            JsonObject userGoals = (JsonObject) parser.parse(intent.getStringExtra("goals"));
            // When no weight_goal extra is present, 0 is used and is still sent to the profile.
            int weightGoal = intent.getIntExtra("weight_goal", 0);

            // "condition" and "goal" become the last path segment of the interests URL built in
            // updateInterestsOrGoals.
            updateInterestsOrGoals(userInterests, "condition");
            updateInterestsOrGoals(userGoals, "goal");
            updateWeightGoal(weightGoal);

        }
    }

    /**
     * Sends iog as the JSON body to the user's interests URL of the given type, with the query
     * parameter version=2. The response text is ignored and errors are only printed.
     */
    public void updateInterestsOrGoals(JsonObject iog, String type) {
        String userID = sharedPersistence.getUserID();
        String interestsUrl = String.format(activity.getString(R.string.oakz_uri), "user/" + userID + "/interests/" + type);
        Ion.with(activity)
                .load(interestsUrl)
                .addQuery("version", "2")
                .setJsonObjectBody(iog)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends a one-field JSON body to the user's profile URL. A goal of 150 is sent as
     * {"weight_goal":150}. Errors are only printed.
     */
    public void updateWeightGoal(int goal) {
        String userID = sharedPersistence.getUserID();
        String profileUrl = String.format(activity.getString(R.string.oakz_uri), "user/" + userID + "/profile");

        JsonObject json = new JsonObject();
        json.addProperty("weight_goal", goal);

        Ion.with(activity)
                .load(profileUrl)
                .setJsonObjectBody(json)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Migrates the local database when its file exists. The file is uploaded with a 30-second
     * timeout, the returned file_url is sent to the user's migrations endpoint along with unit and
     * timezone details, and on success both migration flags are set and an alert is shown. If the
     * file is missing, the flags are set right away with no request.
     */
    public void sendMRemedyDB(final UserProfile userProfile) {

        // getDatabasePath only resolves the path under the app's database directory; exists()
        // decides which branch runs.
        File file = activity.getDatabasePath("mremedy_db.sql");
        if (file.exists()) {
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Migrating your data.");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            Ion.with(activity)
                    .load(String.format(activity.getString(R.string.service_uri_format), "file"))
                    .setTimeout(30000)
                    .setMultipartFile("file", file)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject jsonObject) {
                            // On an upload error the spinner is dismissed and the migration flags
                            // are not changed.
                            if (e != null) {
                                dialog.setMessage("An error occurred.");
                                dialog.dismiss();
                                e.printStackTrace();
                            } else if (!jsonObject.has("file_url")) {
                                dialog.dismiss();
                            } else {
                                String fileUri = jsonObject.get("file_url").getAsString();

                                WeightPreferences weightPreferences = new WeightPreferences(activity);
                                String weightUnit;
                                // The stored unit is trimmed and compared with "US": an exact
                                // match sends "lb", and anything else sends "kg".
                                if (weightPreferences.getUnits().trim().equals("US")) {
                                    weightUnit = "lb";
                                } else {
                                    weightUnit = "kg";
                                }
                                TimeZone tz = TimeZone.getDefault();
                                Date now = new Date();
                                // The offset is taken for the current instant, so it includes any
                                // daylight saving in effect.
                                int offset = tz.getOffset(now.getTime());
                                // Builds a sign followed by two-digit hours and two-digit minutes
                                // from milliseconds. For example, -18000000 ms gives 5 hours and
                                // 300 % 60 = 0 minutes, so "-0500". Likewise 19800000 gives 5
                                // hours and 330 % 60 = 30 minutes, so "+0530".
                                String utcOffset = String.format("%s%02d%02d", (offset < 0) ? "-" : "+", Math.abs(offset) / 3600000, (Math.abs(offset) / 60000) % 60);

                                JsonObject json = new JsonObject();
                                json.addProperty("file_type", "sqlite3");
                                json.addProperty("file_uri", fileUri);
                                json.addProperty("utc_offset", utcOffset);
                                json.addProperty("weight_unit", weightUnit);
                                json.addProperty("platform", "android");

                                // The second request goes to the migrations path under the user's
                                // access token and carries the uploaded file's URI in the body
                                // built above.
                                Ion.with(activity)
                                        .load(String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/migrations"))
                                        .setJsonObjectBody(json)
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                if (e != null) {
                                                    dialog.setMessage("An error occurred.");
                                                    dialog.dismiss();
                                                    e.printStackTrace();
                                                } else {
                                                    // Both flags are set only after the server has
                                                    // accepted the migration request, so an earlier
                                                    // failure leaves them as they were.
                                                    sharedPersistence.setMigrated(true);
                                                    sharedPersistence.setPastMigrated(true);
                                                    dialog.dismiss();

                                                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                                    alert.setTitle("Your Health Data");
                                                    alert.setMessage("Your data has been backed up.  We are migrating it to work with this new version of the app, this may take some time.");
                                                    // The OK handler is empty; pressing the button
                                                    // simply closes the alert.
                                                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    });
                                                    alert.show();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // With no local database there is nothing to migrate, so the flags are set directly.
            sharedPersistence.setMigrated(true);
            sharedPersistence.setPastMigrated(true);
        }
    }

    ///////////////////////////////// Private Methods /////////////////////////////////

    private static ArrayList<FilteredCareTeamListEvent.MemberWrapper> filterByMemberType(String type, ArrayList<CareTeamMember> careTeamMembers) {
        // Builds one wrapper per member whose type exactly matches the given string, comparing
        // case-sensitively. Each wrapper pairs the member id with a type id. For "Contact", the
        // type id is the "id" field parsed from member.data, and a member whose data does not
        // parse is skipped after printing the error. For every other type, member.typeId is used
        // as is.
        ArrayList<FilteredCareTeamListEvent.MemberWrapper> filteredMembers = new ArrayList<FilteredCareTeamListEvent.MemberWrapper>();
        for (CareTeamMember member : careTeamMembers) {
            if (member.type.equals(type)) {

                if (type.equals("Contact")) {
                    try {
                        String typeId = new JSONObject(member.data).getString("id");
                        filteredMembers.add(new FilteredCareTeamListEvent.MemberWrapper(member.id, typeId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String typeId = member.typeId;
                    filteredMembers.add(new FilteredCareTeamListEvent.MemberWrapper(member.id, typeId));
                }

            }
        }

        return filteredMembers;
    }

    /**
     * Sends a DELETE to user/<access token>/<type>/<goal id> on the oakz_uri base. The caller's
     * callback receives the result and any error unchanged.
     */
    private static void deleteGoal(String type, Activity activity, UserProfile userProfile, Deletable goal, FutureCallback<JsonObject> futureCallback) {

        Log.d("WEIGHTGOAL_ID", goal.getId());
        Ion.with(activity)
                .load("DELETE", String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/" + type + "/" + goal.getId()))
                .asJsonObject()
                .setCallback(futureCallback);

    }

    ///////////////////////////////// Medication Endpoints //////////////////////////////

    public interface OnMedEntryRequestListener {
        /**
         * Receives the medication lists produced by MedSuggestion, GetUserMeds and GetToday.
         */
        void addMedication(ArrayList<Med> medications);
    }

    /**
     * Each call starts its own request, and nothing ties a response to the latest query. Responses
     * for earlier text can therefore reach the listener after those for later text.
     */
    public static void MedSuggestion(final Activity activity, String med, final OnMedEntryRequestListener onMedEntryRequestListener) {

        // The med text is encoded and appended after the suggestion path as one segment of the
        // URL path. On error the message is logged and the listener is not called.
        final String url = String.format(activity.getString(R.string.oakz_uri), activity.getString(R.string.med_suggestion_url) + Uri.encode(med));
        Log.i(TAG, url);
        Ion.with(activity)
                .load(url)
                .as(new TypeToken<ArrayList<Med>>() {})
                .setCallback(new FutureCallback<ArrayList<Med>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Med> result) {
                        if (e != null) {
                            Log.e(TAG, "Error on med suggestion", e);
                        } else {
                            onMedEntryRequestListener.addMedication(result);
                        }
                    }
                });

    }

    public interface OnPostMedListener {
        /**
         * Called after a new medication has been accepted; it receives the Med object the caller
         * passed in, not the server's response.
         */
        void medicationPosted(Med med);
    }

    /**
     * The Med is serialized with Gson and the JSON text is parsed back into a JsonObject, because
     * Ion's body setter takes a JsonObject. The target is the medication_schedules path under the
     * user's access token. On error the failure is only logged and the listener is not called.
     */
    public static void PostNewMed(final Activity activity,
                                  UserProfile userProfile,
                                  final Med med,
                                  final OnPostMedListener onPostMedListener) {

        Gson gson = new Gson();
        String jsonMed = gson.toJson(med);
        final String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/" + activity.getString(R.string.medication_schedules));
        JsonObject jsonObject = new JsonParser().parse(jsonMed).getAsJsonObject();

        Log.i(TAG, "Post New Med Sent: " + jsonMed);

        Ion.with(activity)
                .load(url)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            Log.e(TAG, "Post New Med", e);
                        } else {
                            Log.i(TAG, "Post New Med: " + result.toString());
                            Toast.makeText(activity, "Saved", Toast.LENGTH_LONG).show();
                            onPostMedListener.medicationPosted(med);
                        }
                    }
                });

    }

    /**
     * Fetches the user's medications from the medications path under the access token. Before the
     * listener runs, any null score is replaced with 0: scores [null, 3] become [0, 3]. On error
     * the failure is only logged and the listener is not called.
     */
    public static void GetUserMeds(final Activity activity,
                                   UserProfile userProfile,
                                   final OnMedEntryRequestListener onMedEntryRequestListener) {

        final String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/" + activity.getString(R.string.medications));

        Ion.with(activity)
                .load(url)
                .as(new TypeToken<ArrayList<Med>>() {})
                .setCallback(new FutureCallback<ArrayList<Med>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Med> result) {
                        if (e != null) {
                            Log.e(TAG, "Problem on getting schedule", e);
                        } else {
                            for (Med med : result) {
                                if (med.getScore() == null) {
                                    med.setScore(0);
                                }
                            }
                            onMedEntryRequestListener.addMedication(result);
                        }
                    }
                });

    }

    public interface OnMedUpdatedListener {
        /**
         * Signals that an update request has finished, whether it succeeded or failed.
         */
        void medUpdated();
    }

    /**
     * Sends the whole serialized schedule with PUT to medication_schedules/<oakz id>. The listener
     * is called on both success and error, so the caller can refresh either way; only the Toast
     * text differs.
     */
    public static void UpdateMedSchedule(final Activity activity,
                                         UserProfile userProfile,
                                         MedicationSchedule medicationSchedule,
                                         final OnMedUpdatedListener medUpdatedListener) {

        final String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/" + activity.getString(R.string.medication_schedules) + "/" + medicationSchedule.getOakzId());

        Gson gson = new Gson();
        String jsonStr = gson.toJson(medicationSchedule);
        Log.i(TAG, "Update Med Schedule Json Sent: " + jsonStr);

        JsonObject jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();

        Ion.with(activity)
                .load("PUT", url)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            Log.e(TAG, "Problem on update med schedule", e);
                            Toast.makeText(activity, "There was an error. Please try again", Toast.LENGTH_LONG).show();
                            medUpdatedListener.medUpdated();
                        } else {
                            Log.i(TAG, result.toString());
                            Toast.makeText(activity, "Saved", Toast.LENGTH_LONG).show();
                            medUpdatedListener.medUpdated();
                        }
                    }
                });

    }

    /**
     * Sends a DELETE to medications/<oakz id> and reads the response as text. The caller gets no
     * callback; the only feedback is a Toast on success or a log line on error.
     */
    public static void DeleteMedication(final Activity activity, UserProfile userProfile,
                                        Med med) {

        final String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/" + activity.getString(R.string.medications) + "/" + Long.toString(med.getOakz_id()));

        Ion.with(activity)
                .load("DELETE", url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.e(TAG, "Delete Medication Problem", e);
                        } else {
                            Log.d(TAG, "Deleted");
                            Toast.makeText(activity, "Deleted", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * Replaces the medication on the server with a PUT of the full serialized Med to the same
     * medications/<oakz id> path used by DeleteMedication. The caller gets no callback.
     */
    public static void UpdateMedication(final Activity activity,
                                        UserProfile userProfile,
                                        Med med) {

        final String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/" + activity.getString(R.string.medications) + "/" + Long.toString(med.getOakz_id()));

        Gson gson = new Gson();
        String jsonStr = gson.toJson(med);
        JsonObject jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();

        Log.i(TAG, "Update Med Json Sent: " + jsonStr);

        Ion.with(activity)
                .load("PUT", url)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            Log.e(TAG, "Update Med Problem", e);
                        } else {
                            Log.i(TAG, result.toString());
                            Toast.makeText(activity, "Saved", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    //////////////////////////////// Image Blob Loading ////////////////////////////////

    public static void InsertImage(String url, ImageView imageView) {

        // Loads the URL into the view, using the pill drawable both as the placeholder and as the
        // error image. The rotation animation plays while loading and the fade-in plays when the
        // image appears.
        Ion.with(imageView)
                .placeholder(R.drawable.pill)
                .error(R.drawable.pill)
                .animateLoad(R.anim.rotation)
                .animateIn(R.anim.fade_in)
                .load(url);

    }

    //////////////////////////////// Getting hospital info ////////////////////////////////
    public static void GetContactInfoForHospital(final Activity activity, final Bus bus) {

        // Runs two requests one after the other. The hospital config is posted as a raw
        // JsonObject, and only then is the contact list fetched and posted as an ArrayList. A
        // config error is only logged, while a null config shows the contact-us error Toast and
        // stops the chain.
        Ion.with(activity)
                .load(String.format(activity.getString(R.string.hospital_uri_format), activity.getString(R.string.bundle_id), "config"))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (e != null) {
                            Log.e(TAG, "Problem on getting hospital config", e);
                        } else if (jsonObject == null) {
                            Toast.makeText(activity, activity.getString(R.string.error_with_contact_us), Toast.LENGTH_LONG).show();
                        } else {
                            bus.post(jsonObject);
                            Ion.with(activity)
                                    .load(String.format(activity.getString(R.string.hospital_uri_format), activity.getString(R.string.bundle_id), "contact"))
                                    .as(new TypeToken<ArrayList<ContactUs>>() {})
                                    .setCallback(new FutureCallback<ArrayList<ContactUs>>() {
                                        @Override
                                        public void onCompleted(Exception e, ArrayList<ContactUs> result) {
                                            // A contact error and a null contact list show the
                                            // same Toast and post nothing; only the log lines
                                            // differ.
                                            if (e != null) {
                                                Log.e(TAG, "Problem on getting hospital contact info", e);
                                                Toast.makeText(activity, activity.getString(R.string.error_with_contact_us), Toast.LENGTH_LONG).show();
                                            } else {
                                                if (result == null) {
                                                    Log.e(TAG, "Result is null getting contact info");
                                                    Toast.makeText(activity, activity.getString(R.string.error_with_contact_us), Toast.LENGTH_LONG).show();
                                                } else {
                                                    bus.post(result);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Fetches the user's "today" entries as a raw JSON array and turns each entry whose "type"
     * contains "medications" into a Med with a single schedule. Entries of any other type are
     * dropped. The listener receives the list even when it is empty; on error the failure is only
     * logged.
     */
    public static void GetToday(final Activity activity,
                                UserProfile userProfile,
                                final OnMedEntryRequestListener onMedEntryRequestListener) {

        final String url = String.format(activity.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/today");
        final Gson gson = new Gson();

        Ion.with(activity)
                .load(url)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if (e != null) {
                            Log.e(TAG, "Problem on Get Today", e);
                        } else {
                            ArrayList<Med> trackerList = new ArrayList<>();
                            for (int i = 0; i < result.size(); i++) {
                                JsonObject jsonObject = result.get(i).getAsJsonObject();
                                // Every array element must be an object with a string "type" field
                                // for this test to run.
                                if (jsonObject.get("type").getAsString().contains("medications")) {
                                    // Gson first fills the Med from the top-level entry. The
                                    // fields below are then overwritten from the nested
                                    // "medication" object.
                                    Med m = gson.fromJson(jsonObject, Med.class);

                                    JsonObject medJson = jsonObject.get("medication").getAsJsonObject();
                                    String medName = medJson.get("name").getAsString();
                                    m.setName(medName);

                                    // Each of the keys read below has to be present in the nested
                                    // object; an explicit JSON null selects the default. A null
                                    // score becomes 1 here, whereas GetUserMeds uses 0.
                                    if (!medJson.get("score").isJsonNull()) {
                                        int medScore = medJson.get("score").getAsInt();
                                        m.setScore(medScore);
                                    } else {
                                        m.setScore(1);
                                    }

                                    if (!medJson.get("color").isJsonNull()) {
                                        String color = medJson.get("color").getAsString();
                                        m.setColor(color);
                                    } else {
                                        // Color and shape defaults are stored as enum display
                                        // names, while the dosage form default below is stored as
                                        // the enum constant's name().
                                        m.setColor(PillColor.GRAY.getDisplayName());
                                    }

                                    // A null image_url leaves whatever Gson set from the top-level
                                    // entry, without a default.
                                    if (!medJson.get("image_url").isJsonNull()) {
                                        String imageUrl = medJson.get("image_url").getAsString();
                                        m.setImage_url(imageUrl);
                                    }

                                    if (!medJson.get("dosage_form").isJsonNull()) {
                                        String dosForm = medJson.get("dosage_form").getAsString();
                                        m.setDosage_form(dosForm);
                                    } else {
                                        m.setDosage_form(DosageForm.TABLET.name());
                                    }

                                    if (!medJson.get("shape").isJsonNull()) {
                                        String shapeName = medJson.get("shape").getAsString();
                                        m.setShape(shapeName);
                                    } else {
                                        m.setShape(PillShape.CAPSULE.getDisplayName());
                                    }
                                    // Each Med gets exactly one MedicationSchedule holding exactly
                                    // one DailySchedule, parsed from the entry's "daily_schedule"
                                    // object, which therefore must be present.
                                    List<MedicationSchedule> medicationSchedules = new ArrayList<>();
                                    List<DailySchedule> dailySchedules = new ArrayList<>();
                                    DailySchedule dailySchedule = gson.fromJson(jsonObject
                                            .get("daily_schedule")
                                            .getAsJsonObject(), DailySchedule.class);
                                    dailySchedules.add(dailySchedule);
                                    MedicationSchedule medicationSchedule = new MedicationSchedule();
                                    medicationSchedule.setDailySchedule(dailySchedules);
                                    medicationSchedules.add(medicationSchedule);
                                    m.setMedicationSchedules(medicationSchedules);
                                    trackerList.add(m);
                                }
                            }
                            // The listener is called once per response with all medication entries
                            // found, or with an empty list when there are none.
                            onMedEntryRequestListener.addMedication(trackerList);
                        }
                    }
                });

    }

}
