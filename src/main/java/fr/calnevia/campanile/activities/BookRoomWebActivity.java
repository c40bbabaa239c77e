/*
 * Shows a booking screen for one room of a resort and, when the header's done action is tapped,
 * saves a reservation built on the device to the persisted resort store and closes. onCreate reads
 * the resort code, scenario id and chosen room from the launching intent, and the done listener
 * combines that room with the current search criteria. Cookie syncing is started and stopped with
 * the activity's resume and pause. A SHA-1 helper turns the current time plus a culture tag into a
 * session value.
 */
package fr.calnevia.campanile.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.AvailableRate;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.ReservationRoom;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.PersistedResorts;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BookRoomWebActivity extends BaseActivity
{
    private Button           btnRoute;
    private WebView          webView;

    private Resort           resort;
    private String           scenarioId;
    private AvailableRoom    room;
    private AvailableRate    rate;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_booking_activity);

        // The resort is looked up among the persisted resorts by the code passed in the intent, so
        // the caller must pass a code that store holds; the result is used at once below and again
        // in the done listener.
        resort = PersistedResorts.getCurrent(this).getResortWithCode(getIntent().getStringExtra("resortCode"));
        scenarioId = getIntent().getStringExtra("scenarioId");
        // The room arrives as a Serializable extra and supplies the rate code, room type and price
        // details copied into the reservation.
        room = (AvailableRoom) getIntent().getSerializableExtra("availableRoom");
        resort.getRateForCode(room.rateCode);

        setupActionBar();
    }

    /**
     * Replaces the action bar title with a custom header whose done action is the only place a
     * reservation is saved.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.header_title_button, null);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
       
        actionBar.setIcon(R.drawable.ic_logo);

        ((TextView) inflatedView.findViewById(R.id.htb_title_tv)).setText(R.string.select_room);

        TextView addTv = (TextView) inflatedView.findViewById(R.id.htb_action_tv);
        addTv.setText(R.string.default_done);
        addTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Nights, arrival date, adults and children come from the current search criteria,
                // not from the room.
                SearchCriteria criteria = SearchCriteria.getCurrent(BookRoomWebActivity.this);

                // add a fake reservation
                Reservation res = new Reservation();
                res.lastName = "Simpson";
                res.firstName = "Homer";
                res.confirmationNo = "887766554433";
                res.nameId = -1L;
                res.nights = criteria.nights;
                res.resortCode = resort.code;
                res.displayedConfirmationNumber = "887766554433";
                res.cancellationNumber = null;
                res.arrival = criteria.arrival;
                res.totalPriceWithoutVat = room.details.totalPriceWithoutVat;
                res.totalPriceWithVat = room.details.totalPriceWithVat;
                res.vat = room.details.vat;
                res.cancellationPolicy = room.details.rateConditions;

                ReservationRoom reservationRoom = new ReservationRoom();
                reservationRoom.adults = criteria.adults;
                reservationRoom.children = criteria.children;
                // The rate description comes from a linear scan of the resort's rates for the
                // first entry whose code equals the room's rate code; for example, rates A and B
                // with room rate code B give B's description. With no rate list or no match, the
                // name falls back to UNKNOWN.
                AvailableRate selectedRate = null;
                if (resort.availableRates != null)
                {
                    for (AvailableRate iteratedRate : resort.availableRates)
                    {
                        if (iteratedRate.rateCode.equals(room.rateCode))
                        {
                            selectedRate = iteratedRate;
                            break;
                        }
                    }
                }
                if (selectedRate != null)
                {
                    reservationRoom.rateName = selectedRate.description;
                }
                else
                {
                    reservationRoom.rateName = "UNKNOWN";
                }
                reservationRoom.roomType = room.roomType;
                ArrayList<ReservationRoom> rooms = new ArrayList<ReservationRoom>();
                rooms.add(reservationRoom);

                res.rooms = rooms;

                // The reservation is appended to the shared persisted list and saved before
                // finish, so it is written out before this screen closes.
                PersistedResorts pr = PersistedResorts.getCurrent(BookRoomWebActivity.this);
                pr.reservations.add(res);
                pr.save(BookRoomWebActivity.this);

                finish();
            }
        });

        actionBar.setCustomView(inflatedView);
    }

    /**
     * Syncing stops here and restarts in onResume, so it runs only while the activity is in the
     * foreground.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Every menu item is reported as handled, but only the home item does anything: it closes the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return true;
    }

    /**
     * Builds the input from the current time in milliseconds followed by the culture tag; for
     * example, 1000 and fr-FR give 1000fr-FR. That string's SHA-1 hex is both logged and returned.
     */
    private String getWebSessionCookie()
    {
        String infosCookie = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + getCulture();
        ALog.d(getClass(), "LOCALE HASH: " + sha1Hash(infosCookie));
        return sha1Hash(infosCookie);
    }

    /**
     * Maps the language_code resource to a language-country tag: en gives en-GB, zh gives zh-CN,
     * and any other value, fr included, gives fr-FR.
     */
    private String getCulture()
    {
        String lang = getString(R.string.language_code);
        Locale l;
        if (lang.equals("en"))
           l = Locale.UK;
        else if( lang.equals("zh"))
           l = Locale.CHINA;
        else
           l = Locale.FRANCE;
            
        return l.getLanguage() + "-" + l.getCountry();
    }

    /**
     * Returns the SHA-1 of the UTF-8 bytes as uppercase hex, two characters per byte, which makes
     * 40 characters for the 20-byte digest. If the algorithm or encoding is unavailable, the stack
     * trace is printed and null is returned.
     */
    private String sha1Hash(String toHash)
    {
        String hash = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes)
            {
                // %02X keeps the leading zero, so a byte of 10 becomes 0A; negative bytes print as
                // their unsigned value, so -1 gives FF.
                sb.append(String.format("%02X", b));
            }
            hash = sb.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return hash;
    }
}
