package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tallevik.campanile.main.MainActivity;
import com.tallevik.campanile.service.WearableMessagesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URI;

import fr.calnevia.campanile.R;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the watch app in its host: the server stand-in, the watch's bound service, then the
 * manifest's watch launcher activity (MainActivity) while the phone side answers through the
 * Wearable stand-in; prints the texts on screen and writes target/screens/watch.png.
 * Run: mvn -B -q test -Dtest=start.WatchStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w160dp-h160dp")
public class WatchStart {

    /** The host's part: Robolectric does not create bound services, so it is created here and its binder handed to bindService. */
    public static WearableMessagesService bindService(Application app) {
        WearableMessagesService service = Robolectric.buildService(WearableMessagesService.class).create().get();
        ComponentName name = new ComponentName(app, WearableMessagesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        return service;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer(URI.create(app.getString(R.string.server_url)).getPort());
        server.start();
        try {
            bindService(app);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("fr.calnevia.campanile", MainActivity.class.getName());
            Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            Screen.settle(3000);
            System.out.println("=== Watch screen ===\n" + Screen.texts(activity));
            Screen.png(activity, 320, 320, new File("target/screens/watch.png"));
            System.out.println("Screen written to target/screens/watch.png");
        } finally {
            server.stop();
        }
    }
}
