/*
 * Shows the bookable rooms of one resort for the saved search criteria. The resort is looked up
 * from the "resortCode" intent extra. onCreate builds a custom action bar, shows a loading dialog
 * and starts an availability search centred on the resort's coordinates.
 * availabilitySearchResortsReceived stores the found resorts and the scenario id and continues the
 * search through SearchContinue. resortsReceived merges the incoming prices into those resorts; on
 * the final batch it lists the resort's rooms if the resort is available, or else falls back to a
 * list of the other available resorts. Both result views dismiss the loading dialog.
 */
package fr.calnevia.campanile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.adapters.ResortResultsAdapter;
import fr.calnevia.campanile.adapters.RoomResultsAdapter;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.Location;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.RateDetails;
import fr.calnevia.campanile.webservices.SearchBegin;
import fr.calnevia.campanile.webservices.SearchContinue;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchCallback;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchProcessor;
import fr.calnevia.campanile.webservices.interfaces.IRateDetailsTarget;

import java.util.ArrayList;

public class SelectRoomByResortActivity extends BaseActivity implements IAvailabilitySearchProcessor, IAvailabilitySearchCallback, IRateDetailsTarget {

    private ListView mListView;
    private Handler mSearchHandler;
    private boolean moreToCome;


    /**
     * The resort found by the intent's code. Its coordinates centre the search, its code selects
     * the room list in resortsReceived, and its brand and name fill the no-availability header.
     */
    private Resort mResort;

    public static final int SET_REWARDS = 0;
    private long mWaitingTime;

    private EditText editLocation;
    private ImageView getPoint;
    private Button btnNearBy, btnSearch;

    private RelativeLayout headerBannerBestPrice;

    private LayoutInflater inflater;

    /**
     * Only overwritten by a non-null id, so a later callback without one keeps the earlier id. It
     * is handed to SearchContinue and to the room adapter.
     */
    private String mScenarioId;

    private boolean moreHotelsAvailable;

    private final ArrayList<AvailableRoom> mRooms    = new ArrayList<>();
    private       RoomResultsAdapter       mRoomsAdapter;

    /**
     * Replaced wholesale by each availabilitySearchResortsReceived call. resortsReceived then
     * updates these entries in place.
     */
    ArrayList<Resort> mResults = new ArrayList<>();
    /**
     * Filled in resortsReceived only once the search reports nothing more to come. It backs the
     * fallback resort list and that list's click handler.
     */
    ArrayList<Resort> mAvailableResults = new ArrayList<>();
    private ResortResultsAdapter mResortAdapter;
    private Context mContext;

    private ProgressBarAnimationDialog dialogProgressBar;

    int maxIconsWidth;

    private EditText editTextCount;
    private TextView textViewCountAdult;
    private TextView editPromo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_select_room);

        mContext = getApplicationContext();

        String code = this.getIntent().getStringExtra("resortCode");
        // doSearch reads mResort's latitude and longitude straight after this, so the code extra
        // has to match a persisted resort.
        mResort = PersistedResorts.getCurrent(this).getResortWithCode(code);

        // Used without a null check, so the activity's theme must provide a support action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // This custom header carries its own back button, which replaces the home/up navigation
        // disabled above.
        View mView = getLayoutInflater().inflate(R.layout.header_title_booking_detail, null);
        TextView title = ((TextView) mView.findViewById(R.id.headerTitleText));
        title.setText(R.string.select_room);

        final RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.backButton);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setCustomView(mView);

        mListView = (ListView) findViewById(R.id.ssr_result_lv);

        // The dialog stays up until setAvailibilityView or setNoAvailibilityView dismisses it.
        // availabilitySearchContinueWithNetworkError also checks whether it is still showing to
        // tell if a result has been drawn yet.
        this.dialogProgressBar = new ProgressBarAnimationDialog(this);
        this.dialogProgressBar.setProgressBarText(getString(R.string.loading));
        this.dialogProgressBar.show();
        this.dialogProgressBar.getBannerAnimation().start();

        inflater = this.getLayoutInflater();

        headerBannerBestPrice = (RelativeLayout) inflater.inflate(
                R.layout.banner_best_price, null, false);

        // The banner is added before any adapter is set, so it stays the first row under both the
        // room adapter and the resort adapter.
        mListView.addHeaderView(headerBannerBestPrice);

        doSearch();
    }

    private void doSearch() {
        SearchCriteria criteria = SearchCriteria.getCurrent(this);
        // Searches by location only: the first two arguments are null, and the position is the
        // resort's coordinates. Arrival, nights, adults and children come from the saved
        // SearchCriteria. This activity serves as both processor and callback.
        mSearchHandler = new SearchBegin().beginSearchForAvailability(null,
                null,
                new GeoLocation(mResort.latitude, mResort.longitude),
                criteria.arrival,
                criteria.nights,
                criteria.adults,
                criteria.children,
                0,
                this,
                this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // True is returned for every item, so no menu selection reaches the superclass.
        return true;
    }

    @Override
    public void availabilitySearchResortsReceived(ArrayList<Resort> results,
                                                  long newResultsInMs,
                                                  boolean moreToCome,
                                                  boolean moreResortsAvailable,
                                                  String message,
                                                  String scenarioId) {
        if (scenarioId != null) {
            mScenarioId = scenarioId;
        }

        this.mResults = results;

        // An empty list leaves nothing to price, so the fallback view is shown at once. Otherwise
        // the search continues with the stored scenario id, and resortsReceived merges the prices
        // into mResults by code.
        if (this.mResults.size() != 0) {
            SearchContinue.run(0L, mScenarioId, this, this.mContext);
        } else {
            this.setNoAvailibilityView();
        }
    }

    /**
     * Requests rate details for every room, then puts best-match rooms before the rest, keeping
     * each group's order. For example, rooms A (best), B, C (best) are shown as A, C, B. Each rate
     * request that succeeds lands in rateDetailsSet, which refreshes the adapter created below.
     */
    private void setAvailibilityView(Resort resort) {
        final ArrayList<AvailableRoom> conventionalRooms = new ArrayList<>();
        final ArrayList<AvailableRoom> bestMatchRooms = new ArrayList<>();

        for (AvailableRoom room : resort.availableRooms) {
            RateDetails.runNow(resort, room, this, this);

            if (room.bestMatch) {
                bestMatchRooms.add(room);
            } else {
                conventionalRooms.add(room);
            }
        }
        // at the end display the conventional rooms
        bestMatchRooms.addAll(conventionalRooms);

        mRoomsAdapter = new RoomResultsAdapter(mContext, bestMatchRooms, resort, mScenarioId);
        mListView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.ssr_no_availability_tv)).setVisibility(View.GONE);
        mListView.setAdapter(mRoomsAdapter);
        // Replaces any listener set earlier, including the fallback list's; tapping a room row
        // does nothing here.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int rid, long position) {
            }
        });

        mRoomsAdapter.notifyDataSetChanged();
        dialogProgressBar.dismiss();
    }

    /**
     * Inflates a header naming the resort with brand-specific wording; any unrecognised brand uses
     * the Campanile wording, the same as CA. If brand is null the header keeps its layout text.
     */
    private void setNoAvailibilityView() {
        final LinearLayout header = (LinearLayout) this.getLayoutInflater().inflate(
                R.layout.header_select_room_hotels_nearby_search, null, false
        );
        if (null != mResort.brand) {
            if (mResort.brand.equals(Resort.ResortBrands.CA.toString()))
                ((TextView) header.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_campanile), mResort.name));
            else if (mResort.brand.equals(Resort.ResortBrands.KY.toString()))
                ((TextView) header.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_kyriad), mResort.name));
            else if (mResort.brand.equals(Resort.ResortBrands.PC.toString()))
                ((TextView) header.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_premiere_classe), mResort.name));
            else if (mResort.brand.equals(Resort.ResortBrands.KP.toString()))
                ((TextView) header.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_kyriad_prestige), mResort.name));
            else
                ((TextView) header.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_campanile), mResort.name));
        }
        ((TextView) findViewById(R.id.ssr_no_availability_tv)).setVisibility(View.VISIBLE);

        // The header and the resort list are shown only when mResults has entries; otherwise only
        // the message appears. mAvailableResults can still be empty here when a failure callback
        // arrives before resortsReceived has seen its last batch.
        if (this.mResults.size() != 0) {
            mResortAdapter = new ResortResultsAdapter(mContext, mAvailableResults);
            mListView.addHeaderView(header);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mResortAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int rid, long pos) {
                    // The fourth argument is the row id, not the position. Header rows added with
                    // addHeaderView report an id of -1 and are skipped; any other id is used
                    // directly as an index into mAvailableResults.
                    if ((int) pos >= 0) {
                        final Resort resort = mAvailableResults.get((int) pos);
                        // Opens HomeActivity with the chosen resort as a Parcelable extra, flagged
                        // as not the first page.
                        final Intent intent = new Intent(SelectRoomByResortActivity.this, HomeActivity.class);
                        intent.putExtra(Parameters.EXTRA_HOME_ACTIVITY_IS_FIRST_PAGE, false);
                        intent.putExtra(Parameters.EXTRA_HOME_ACTIVITY_RESORT, (Parcelable) resort);
                        startActivity(intent);
                    }
                }
            });
        }
        dialogProgressBar.dismiss();
    }

    /**
     * This and the four callbacks below all end in the no-availability view, which lists other
     * resorts only if mResults already holds entries.
     */
    @Override
    public void availabilitySearchLocationNotFound() {
        this.setNoAvailibilityView();
    }

    @Override
    public void availabilitySearchNoResort() {
        this.setNoAvailibilityView();
    }

    @Override
    public void availabilitySearchLocationCanBe(ArrayList<Location> arrayList) {
        this.setNoAvailibilityView();
    }

    @Override
    public void availabilitySearchWithNetworkError() {
        this.setNoAvailibilityView();
    }

    @Override
    public void availabilitySearchCorrectLocation(String arrayList) {
        this.setNoAvailibilityView();
    }


    @Override
    public void resortsReceived(ArrayList<Resort> resorts, boolean moreToCome) {
        ALog.i("RESORTS RECEIVED");
        // update the search results with the availability received
        for (Resort result : mResults) {
            ALog.i("RESORTS RECEIVED CURRENT RESORT: " + result.code);
            for (Resort resort : resorts) {
                ALog.i("RESORTS RECEIVED PRICER: " + resort.code);
                if (result.code.equals(resort.code)) {
                    result.minPrice = resort.minPrice;
                    result.isAvailable = resort.isAvailable;
                    result.availablilityKnown = resort.availablilityKnown;
                    result.minComparedPrice = resort.minComparedPrice;
                    result.availableRooms = resort.availableRooms;
                    result.availableRates = resort.availableRates;
                    break;
                }
            }
        }

        // On the last batch each available resort is collected, and the current resort is matched
        // ignoring case, unlike the exact match above. If the resort is available, its rooms are
        // shown; otherwise the other available resorts are listed.
        if (!moreToCome) {
            Resort currentResort = null;
            for (Resort resort : mResults) {
                if (resort.isAvailable) {
                    mAvailableResults.add(resort);
                    if (resort.code.equalsIgnoreCase(mResort.code)) {
                        currentResort = resort;
                    }
                }
            }

            if (currentResort != null) {
                this.setAvailibilityView(currentResort);
            }else {
                this.setNoAvailibilityView();
            }
        }
    }

    @Override
    public void rateDetailsNetworkError() {
        // nop
    }

    @Override
    public void rateDetailsUnavailable(AvailableRoom availableRoom) {
        // nop
    }

    @Override
    public void rateDetailsSet(AvailableRoom availableRoom) {
        // Refreshes the whole room list, so details fetched for any room appear in its row.
        mRoomsAdapter.notifyDataSetChanged();
        ALog.i(this.getClass(), "RATE DETAILS RECEIVED");
    }

    @Override
    public void rateDetailsTimeout() {
        // nop
    }

    @Override
    public void availabilitySearchContinueWithNetworkError() {
        // A continuation error changes the screen only while the loading dialog is still up, so a
        // result view that has already been drawn is left in place.
        if (dialogProgressBar.isShowing()) {
            this.setNoAvailibilityView();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        dialogProgressBar.dismiss();
        super.onDestroy();
    }

}
