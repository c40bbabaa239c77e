package start;

import android.app.Activity;
import android.content.Intent;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URI;

import server.StandInServer;

/**
 * Starts the phone app in its host: the server stand-in, then the manifest's launcher activity
 * (HomeActivity); prints the texts on screen and writes target/screens/phone.png.
 * Run: mvn -B -q test -Dtest=start.PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(URI.create(
                RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        server.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("fr.calnevia.campanile", HomeActivity.class.getName());
            Activity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
            Screen.settle(3000);
            System.out.println("=== Phone screen ===\n" + Screen.texts(activity));
            Screen.png(activity, 800, 1560, new File("target/screens/phone.png"));
            System.out.println("Screen written to target/screens/phone.png");
        } finally {
            server.stop();
        }
    }
}
