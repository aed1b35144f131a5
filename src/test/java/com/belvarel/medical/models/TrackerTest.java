/*
 * Checks the HealthEvent model through its Tracker behaviour, with no server involved. The tests
 * cover parsing the timestamp string, comparing days in the default time zone, sorting, joining
 * tags, picking icons by category and profile gender, and formatting the end date. The event
 * helper builds an illness event for 2015-03-05 and changes only its timestamp, so each test
 * controls the instant it needs.
 */
package com.belvarel.medical.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvarel.medical.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Timestamps take the form 2015-03-05T10:00:00UTC, which is what the tests below feed in.
     */
    private static HealthEvent event(String timestamp) {
        HealthEvent event = new HealthEvent("illness", "Flu", "2015-03-05");
        event.setTimestamp(timestamp);
        return event;
    }

    @Test
    public void timestampParsesAndFallsBackToNow() {
        // 1425549600000 ms is 10:00 UTC on 5 March 2015. A timestamp that does not parse falls
        // back to the current time, so it is no earlier than before and counts as today.
        assertEquals(1425549600000L, event("2015-03-05T10:00:00UTC").getDate().getTime());
        long before = System.currentTimeMillis();
        assertTrue(event("not a time").getDate().getTime() >= before);
        assertTrue(event("not a time").isFromToday());
    }

    @Test
    public void happenedOnComparesTheDay() {
        HealthEvent event = event("2015-03-05T10:00:00UTC");
        // Adding 10 h gives 20:00 UTC on the same day, which matches. Adding 24 h gives 10:00 UTC
        // on 6 March, which does not, and an event from 2015 is never from today.
        assertTrue(event.happenedOn(new Date(1425549600000L + 10 * 3600 * 1000L)));
        assertFalse(event.happenedOn(new Date(1425549600000L + 24 * 3600 * 1000L)));
        assertFalse(event.isFromToday());
    }

    @Test
    public void dateShowsAndMatchesTheDayInTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        // The previous default zone is restored in finally, so later tests keep it even when an
        // assertion here fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 20:00 UTC on 5 March is 05:00 on 6 March in Tokyo.
            HealthEvent event = event("2015-03-05T20:00:00UTC");
            assertEquals("March 06 2015", event.getDateAsString());
            // The Tokyo zone is UTC+9. Base plus 24 h is 19:00 on 6 March there, the same day as
            // the event, while the base itself is 19:00 on 5 March, a different day.
            assertTrue(event.happenedOn(new Date(1425549600000L + 24 * 3600 * 1000L)));
            assertFalse(event.happenedOn(new Date(1425549600000L)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void entriesSortByTimestamp() {
        HealthEvent late = event("2015-03-06T10:00:00UTC");
        HealthEvent early = event("2015-03-04T10:00:00UTC");
        List<Tracker> list = new ArrayList<Tracker>(Arrays.asList(late, early));
        // Trackers compare by timestamp with the earliest first, so the list sorts into date
        // order.
        Collections.sort(list);
        assertEquals(Arrays.asList(early, late), list);
    }

    @Test
    public void tagsJoinWithCommas() {
        HealthEvent event = event("2015-03-05T10:00:00UTC");
        // With no tags set the text is empty; set tags are joined with a comma and a space.
        assertEquals("", event.getTagsAsString());
        event.setTags(new ArrayList<String>(Arrays.asList("a", "b", "c")));
        assertEquals("a, b, c", event.getTagsAsString());
    }

    @Test
    public void healthEventIconsFollowTheCategory() {
        HealthEvent birth = new HealthEvent("birth", "Born", "1980-01-01");
        // The birth "on" icon follows the profile's gender, parsed here from JSON as "M" or "F".
        // The plain type icon and the snapshot icon of a birth event are the injury and journal
        // drawables.
        birth.setUserProfile(new Gson().fromJson("{\"gender\":\"M\"}", UserProfile.class));
        assertEquals(R.drawable.event_born_male_on, birth.getOnTypeIconResource());
        birth.setUserProfile(new Gson().fromJson("{\"gender\":\"F\"}", UserProfile.class));
        assertEquals(R.drawable.event_born_female_on, birth.getOnTypeIconResource());
        assertEquals(R.drawable.event_injury, birth.getTypeIconResource());
        assertEquals(R.drawable.ic_tracker_journal, birth.getSnapshotIconID());

        HealthEvent unknown = new HealthEvent("other", "Other", "2015-01-01");
        // An unknown category falls back to the injury "on" icon, while an event built with no
        // arguments gets the lifestyle one.
        assertEquals(R.drawable.event_injury_on, unknown.getOnTypeIconResource());
        HealthEvent travel = new HealthEvent("travel", "Trip", "2015-01-01");
        assertEquals(R.drawable.event_travel_on, travel.getSnapshotIconID());
        assertEquals(R.drawable.event_lifestyle_on, new HealthEvent().getOnTypeIconResource());
    }

    @Test
    public void endDateIsWrittenOutOrNull() {
        HealthEvent event = new HealthEvent("illness", "Flu", "2015-03-05");
        // An end date such as "2015-03-07" is shown as "March 07 2015". Text that does not parse,
        // or null, gives null instead of throwing.
        event.endDate = "2015-03-07";
        assertEquals("March 07 2015", event.getEndDateAsString());
        event.endDate = "7 March";
        assertNull(event.getEndDateAsString());
        event.endDate = null;
        assertNull(event.getEndDateAsString());
    }
}
