package support;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.concurrent.Callable;

import fr.calnevia.campanile.R;
import server.StandInServer;
import start.Screen;

/** Runs each test with the server stand-in listening where the app's setting points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public abstract class AppTestCase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(URI.create(app().getString(R.string.server_url)).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app's background work post back until the condition holds (10 s at most). */
    protected static boolean settle(Callable<Boolean> until) throws Exception {
        return Screen.settle(until, 10000);
    }
}
