package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.tallevik.campanile.main.MainActivity;
import com.tallevik.campanile.service.WearableMessagesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.webservices.GetReservations;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the watch app in its host: the server stand-in, the watch's bound service, then the
 * manifest's watch launcher activity (MainActivity) while the phone side answers through the
 * Wearable stand-in; prints the texts on screen and writes target/screens/watch.png.
 * Run: mvn -B -q test -Dtest=start.WatchStart -Dsurefire.failIfNoSpecifiedTests=false
 * Options (-D...): phone.booking=KYPGL (a booking made at the stand-in from tomorrow, imported by
 * the phone), phone.location=48.842,2.345 or off (the phone's location services), click=
 * my_reservation or find_near_hotels (the menu button the user then presses: that screen is shown).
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

    /** Books a double room for 2 adults (1 breakfast) at the stand-in for 2 nights from this day for Jean DUPONT,
     *  with his account when asked, as the booking screens send it: search, reserve begin, continue; gives its number. */
    public static String bookAtStandIn(Context app, String place, String hotel, LocalDate arrival, boolean withAccount) throws Exception {
        String sid = find(soap(app, "<AsyncSearchBeginRequest><Location>" + place + "</Location><Arrival>" + arrival
                + "</Arrival><Duration>2</Duration><Room adults=\"2\"/></AsyncSearchBeginRequest>"), "scenarioId=\"([^\"]+)\"");
        String room = " scenarioId=\"" + sid + "\" adultsBreakfasts=\"1\"><ResortCode>" + hotel
                + "</ResortCode><RoomType>DBL</RoomType><RateCode>PRBA</RateCode>";
        soap(app, "<AsyncReserveBeginRequest" + room + "<FirstName>Jean</FirstName><LastName>DUPONT</LastName>"
                + (withAccount ? "<Login>jean.dupont@example.com</Login><Password>Secret123</Password>" : "")
                + "<CcNumber>4111111111111111</CcNumber><CcType>VI</CcType><CcExpiration>" + (arrival.getYear() + 2)
                + "-01</CcExpiration></AsyncReserveBeginRequest>");
        return find(soap(app, "<AsyncReserveContinueRequest" + room + "</AsyncReserveContinueRequest>"), "<ConfirmationNumber>(\\d+)<");
    }

    private static String soap(Context app, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + "ws/x").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        out.close();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) throw new IllegalStateException(text);
        return m.group(1);
    }

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer(URI.create(app.getString(R.string.server_url)).getPort());
        server.start();
        try {
            if (System.getProperty("phone.booking") != null) {
                String number = bookAtStandIn(app, "Paris", System.getProperty("phone.booking"), LocalDate.now().plusDays(1), false);
                GetReservations.runAndAdd("DUPONT", number, app, false);
                Screen.settle(2000);
            }
            String position = System.getProperty("phone.location");
            if (position != null) {
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
                location.setProviderEnabled(LocationManager.GPS_PROVIDER, !position.equals("off"));
                if (!position.equals("off")) {
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(Double.parseDouble(position.split(",")[0]));
                    fix.setLongitude(Double.parseDouble(position.split(",")[1]));
                    fix.setTime(System.currentTimeMillis());
                    location.simulateLocation(fix);
                }
            }
            bindService(app);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("fr.calnevia.campanile", MainActivity.class.getName());
            final Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            Screen.settle(new Callable<Boolean>() {
                public Boolean call() {
                    return main.findViewById(com.tallevik.campanile.R.id.layout_menu).getVisibility() == View.VISIBLE;
                }
            }, 25000);
            Activity activity = main;
            String click = System.getProperty("click");
            if (click != null) {
                main.findViewById(click.equals("my_reservation") ? com.tallevik.campanile.R.id.button_my_reservation
                        : com.tallevik.campanile.R.id.button_find_near_hotels).performClick();
                System.out.println("=== Watch menu ===\n" + Screen.texts(main));
                Intent next = shadowOf(main).getNextStartedActivity();
                final Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // The near hotels screen shows its progress until the phone answers.
                Screen.settle(new Callable<Boolean>() {
                    public Boolean call() {
                        View progress = shown.findViewById(com.tallevik.campanile.R.id.layout_progress);
                        return progress == null || progress.getVisibility() != View.VISIBLE;
                    }
                }, 25000);
                Screen.settle(500);
                activity = shown;
            }
            Screen.png(activity, 320, 320, new File("target/screens/watch.png"));
            System.out.println("=== Watch screen ===\n" + Screen.texts(activity));
            System.out.println("Screen written to target/screens/watch.png");
        } finally {
            server.stop();
        }
    }
}
