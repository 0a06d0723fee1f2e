package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import helper.SharedPreferencesManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.Db;

/** Runs the app in Robolectric against the backend stand-in, started on the tests' own data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** The preferences manager keeps a static reference; each test starts from empty preferences. */
    @Before
    public void freshPreferences() throws Exception {
        Field f = SharedPreferencesManager.class.getDeclaredField("sharedPreferences");
        f.setAccessible(true);
        f.set(null, null);
        SharedPreferencesManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Answers still on their way land in the test that asked for them, not in the next one's fresh preferences.
     * Animations still running end with their test: their static list outlives it, and a listener (the search
     * panel's, which pops the set designer's search pages) would otherwise fire in a later test.
     */
    @After
    public void drainAnswers() {
        pass(700);
        ValueAnimator.clearAllAnimations();
    }

    protected static Db.Client client(String username) {
        for (Db.Client c : server.db.clients)
            if (username.equals(c.username))
                return c;
        throw new AssertionError("no client " + username);
    }

    /** Stores a session for the user as the app does after a sign-in. */
    protected static void signIn(String username) {
        Db.Client c = client(username);
        SharedPreferencesManager.setAuthToken(server.db.token(c));
        SharedPreferencesManager.setProfileID(c.id);
    }

    /** Runs the main looper until done holds; network answers arrive on it. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the wall clock pass, running the main looper, e.g. past NavigationHandler's 710 ms guard. */
    protected static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
