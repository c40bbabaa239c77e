/*
 * Stand-in for the platform's reverse geocoding (android.location.Geocoder asks a location
 * service that is not here; Robolectric answers no address). Answers the city of the server
 * stand-in's data (stubs/server/server/hotels.json) nearest to the point, within 30 km; farther
 * out the address has a country code and no locality. Tests that need it name it in @Config(shadows).
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.Gson;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class NearestCityGeocoder {

    static class Data { List<City> cities; }
    static class City { String name, country; double lat, lng; }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        File f = new File(System.getProperty("user.dir"), "stubs/server/server/hotels.json");
        Data data = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Data.class);
        City nearest = null;
        double best = Double.MAX_VALUE;
        for (City c : data.cities) {
            double d = km(latitude, longitude, c.lat, c.lng);
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryCode(nearest.country);
        if (best <= 30)
            address.setLocality(nearest.name);
        List<Address> result = new ArrayList<Address>();
        result.add(address);
        return result;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
