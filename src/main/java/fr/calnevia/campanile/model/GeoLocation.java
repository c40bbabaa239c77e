/*
 * Holds a latitude/longitude pair plus the moment the object was built, with constructors
 * converting from raw floats or either location type.
 */
package fr.calnevia.campanile.model;

import java.util.Calendar;
import java.util.Date;

public final class GeoLocation {
    public Float latitude;
    public Float longitude;
    public Date creationTime;

    public GeoLocation() {
        this.creationTime = new Date();
    }

    public GeoLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.creationTime = new Date();
    }

    public GeoLocation(android.location.Location location) {
        latitude = (float)location.getLatitude();
        longitude = (float)location.getLongitude();
        creationTime = new Date();
    }

    public GeoLocation(fr.calnevia.campanile.model.Location location) {
        latitude = location.latitude.floatValue();
        longitude = location.longitude.floatValue();
        creationTime = new Date();
    }

    /**
     * True when creationTime lies strictly after now minus one hour. For example, an object
     * created at 10:00 gives true at 10:59, but false at 11:00 because before() is strict.
     */
    public Boolean isRecent() {
        Calendar recentTimeLimit = Calendar.getInstance();
        recentTimeLimit.add(Calendar.HOUR, -1);
        return recentTimeLimit.getTime().before(creationTime);
    }
}
