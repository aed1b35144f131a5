package com.belvarel.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvarel.medical.models.UserProfile;
import com.belvarel.standin.StandInServer;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stand-in server, started once per test run on the port the app's addresses name, and
 * what tests need to wait for the app's requests.
 */
public final class TestServer {

    private static StandInServer server;

    private TestServer() {}

    /** The server, emptied of users and requests. */
    public static synchronized StandInServer fresh() {
        if (server == null) {
            server = StandInServer.start(8383, "stubs/server/hospital.json");
        }
        server.reset();
        return server;
    }

    /** A signed-in user's profile as the server answers it. */
    public static UserProfile signIn(String email) {
        String token = server.createUser(email);
        return new Gson().fromJson(server.profile(token), UserProfile.class);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("Timed out waiting");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Everything posted on a bus, in order. */
    public static class Recorder {

        public final Bus bus = new Bus(ThreadEnforcer.ANY);
        public final List<Object> events = new ArrayList<Object>();

        public Recorder() {
            bus.register(this);
        }

        @Subscribe
        public void on(Object event) {
            events.add(event);
        }

        @SuppressWarnings("unchecked")
        public <T> List<T> of(Class<T> type) {
            List<T> found = new ArrayList<T>();
            for (Object event : events) {
                if (type.isInstance(event)) found.add((T) event);
            }
            return found;
        }
    }
}
