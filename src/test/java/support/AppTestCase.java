package support;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.tradedoubler.sdk.MobileSDK;
import com.tune.Tune;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.reminder.ReminderManager;
import fr.calnevia.campanile.utils.ConnectionManager;
import fr.calnevia.campanile.utils.KioskManager;
import fr.calnevia.campanile.utils.PersistedResorts;
import server.StandInServer;
import start.Screen;

/** Runs each test with the server stand-in listening where the app's setting points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public abstract class AppTestCase {

    protected StandInServer server;
    private final TimeZone hostZone = TimeZone.getDefault();

    /**
     * Each test runs as in a new process: the app's process-wide singletons and listener lists
     * start empty, and so do the lists the ad and analytics stand-ins record.
     * The phone is in France: its "today" is the Paris hotels' today, at any hour UTC.
     */
    @Before
    public void startServer() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        newProcess();
        server = new StandInServer(URI.create(app().getString(R.string.server_url)).getPort());
        server.start();
    }

    /** The app's process-wide state starts again from what it stored, as in a new process. */
    protected static void newProcess() throws Exception {
        forget(SearchCriteria.class, "_criteria");
        forget(PersistedResorts.class, "_current");
        forget(KioskManager.class, "sInstance");
        forget(ReminderManager.class, "instance");
        forget(ConnectionManager.class, "instance");
        for (String list : new String[] {"persistedResorts", "favoritesListeners", "reservationListeners"})
            emptied(PersistedResorts.class, list);
        emptied(SearchCriteria.class, "bookmarksListeners");
        Tune.SENT.clear();
        MobileSDK.SENT.clear();
        AppEventsLogger.SENT.clear();
        Tracker.SENT.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(hostZone);
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void emptied(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        List<?> list = (List<?>) field.get(null);
        synchronized (list) {
            list.clear();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app's background work post back until the condition holds (10 s at most). */
    protected static boolean settle(Callable<Boolean> until) throws Exception {
        return Screen.settle(until, 10000);
    }
}
