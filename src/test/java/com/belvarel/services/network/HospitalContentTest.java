/*
 * Checks HTTPService calls for hospital-wide content that take no signed-in user: contact info,
 * physicians, the banner, the content feed, the portal view and two emergency wait-time calls.
 * Some results are posted on the recorder's bus, and others are handed to callbacks. Each test
 * waits for a given number of answers and then tells them apart by type before asserting on their
 * fields.
 */
package com.belvarel.services.network;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvarel.events.BannerItemEvent;
import com.belvarel.medical.models.ContactUs;
import com.belvarel.medical.models.NewsArticle;
import com.belvarel.medical.models.WaitTimeResult;
import com.belvarel.medical.physician.PhysicianSummary;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HospitalContentTest {

    private StandInServer server;
    private Activity activity;
    private TestServer.Recorder recorder;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new TestServer.Recorder();
    }

    @Test
    public void contactInfoArrivesAfterTheConfig() {
        HTTPService.GetContactInfoForHospital(activity, recorder.bus);
        // Contact info arrives as two events: first the config JSON, then a list of ContactUs. The
        // first request the server sees must be the config path.
        waitFor(() -> recorder.events.size() == 2);

        assertTrue(((JsonObject) recorder.events.get(0)).has("description"));
        ContactUs contact = (ContactUs) ((ArrayList<?>) recorder.events.get(1)).get(0);
        assertNotNull(contact.name);
        assertNotNull(contact.phone);
        assertTrue(server.requests().get(0).path.endsWith("/config"));
    }

    @Test
    public void physiciansAndBannerArriveOnTheBus() {
        HTTPService.GetPhysicians(activity, recorder.bus);
        HTTPService.getBannerContent(activity, recorder.bus);
        // The two calls run together, so the loop tells their events apart by type instead of by
        // position.
        waitFor(() -> recorder.events.size() == 2);

        for (Object event : recorder.events) {
            if (event instanceof BannerItemEvent) {
                assertNotNull(((BannerItemEvent) event).bannerItems.get(0).title);
            } else {
                assertNotNull(((PhysicianSummary) ((ArrayList<?>) event).get(0)).toString());
            }
        }
    }

    @Test
    public void feedAndPortalAndWaitTimesAreFetched() {
        final List<Object> answers = new ArrayList<Object>();
        // u1 must reach the server as the user_token query parameter of the news request.
        HTTPService.getContentFeed(activity, "news", "u1", (e, articles) -> answers.add(articles));
        HTTPService.getPortalView(activity, (e, portal) -> answers.add(portal));
        HTTPService.GetEdWaitTime(activity, (e, wait) -> answers.add(wait));
        HTTPService.GetEdWaitTimeNonOakz(activity, (e, wait) -> answers.add(wait));
        // Callbacks can finish in any order, so the loop sorts answers by their class.
        waitFor(() -> answers.size() == 4);

        assertEquals("u1", server.last("GET", "/news").query.get("user_token"));
        JsonObject oakzWait = null;
        WaitTimeResult wait = null;
        for (Object answer : answers) {
            assertNotNull(answer);
            if (answer instanceof ArrayList) assertFalse(((ArrayList<NewsArticle>) answer).isEmpty());
            if (answer instanceof JsonObject && ((JsonObject) answer).has("wait_time")) oakzWait = (JsonObject) answer;
            if (answer instanceof WaitTimeResult) wait = (WaitTimeResult) answer;
        }
        // One wait-time answer is a JsonObject with wait_time and the other a WaitTimeResult, and
        // both must show the same wait time.
        assertEquals(oakzWait.get("wait_time").getAsString(), wait.getWaitTimeString());
    }
}
