/*
 * Shows the room offers of one resort. onCreateView shows a loading dialog and starts an
 * availability search centred on the resort, using the current search criteria. The first-step
 * callback keeps the scenario id and the resort list, and runs the continue step if that list is
 * non-empty. resortsReceived merges the continue-step data into those resorts. On the last batch
 * it either lists the chosen resort's rooms, requesting rate details for each room, or shows a
 * no-availability message with the other available resorts. Every search failure callback ends in
 * that same no-availability view, and either view dismisses the dialog.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.adapters.ResortResultsAdapter;
import fr.calnevia.campanile.adapters.RoomResultsAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.Location;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.RateDetails;
import fr.calnevia.campanile.webservices.SearchBegin;
import fr.calnevia.campanile.webservices.SearchContinue;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchCallback;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchProcessor;
import fr.calnevia.campanile.webservices.interfaces.IRateDetailsTarget;

import java.util.ArrayList;

public class SelectRoomByResortFragment extends Fragment implements IAvailabilitySearchProcessor,
		IAvailabilitySearchCallback, IRateDetailsTarget {

	View mainView;

	public static final int SET_REWARDS = 0;

	/**
	 * mResults holds the first-step resorts, which resortsReceived updates in place.
	 * mAvailableResults is rebuilt from it with only the available ones; the nearby list and its
	 * click handler index into it.
	 */
	ArrayList<AvailableRoom> mRooms = new ArrayList<AvailableRoom>();
	ArrayList<Resort> mResults = new ArrayList<Resort>();
	ArrayList<Resort> mAvailableResults = new ArrayList<Resort>();
	ResortResultsAdapter mResortAdapter;
	RoomResultsAdapter mRoomsAdapter;
	ListView mListView;

	private static final String RESORT = "resort";

	private Resort mResort;
	private Context mContext;
	private boolean moreToCome;
	private long mWaitingTime;
	/**
	 * Set by the first-step callback and replaced only by a non-null id. It is passed to
	 * SearchContinue and to the room adapter.
	 */
	private String mScenarioId;
	private boolean moreHotelsAvailable;

	Handler mSearchHandler;
	private RelativeLayout headerBannerBestPrice;
	int maxIconsWidth;
	private ProgressBarAnimationDialog dialogProgressBar;


	/**
	 * Stores the resort as a Serializable under the "resort" key. onCreateView reads it back
	 * unchecked, so the fragment must carry this argument.
	 */
	public static SelectRoomByResortFragment create(Resort resort) {
		SelectRoomByResortFragment f = new SelectRoomByResortFragment();
		Bundle args = new Bundle();
		args.putSerializable(RESORT, resort);
		f.setArguments(args);
		return f;
	}

	private TextView textViewCountAdult;

	private EditText editTextCount;

	private ImageView getPoint;

	private Button btnSearch;

	private EditText editLocation;

	private Button btnNearBy;

	private TextView editPromo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Portrait is locked and the instance is retained, so the result lists and the scenario id
		// survive activity recreation while the view is rebuilt.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//
		this.setRetainInstance(true);
		//
		mainView = inflater.inflate(R.layout.screen_select_room, container, false);
		mContext = getActivity();
		AnalyticsManager.sendBookPage("Search.Rates");
		AnalyticsManager.sendTuneCustomEvent("step3_RoomChoice");
		setHasOptionsMenu(true);

		// Precondition: arguments set by create. A missing resort would fail later, at its
		// coordinates or its code.
		mResort = (Resort) getArguments().getSerializable(RESORT);
		//
		mListView = (ListView) mainView.findViewById(R.id.ssr_result_lv);

		// The dialog is dismissed by setAvailibilityView or setNoAvailibilityView while the fragment
		// is attached, or when the view is destroyed.
		dialogProgressBar = new ProgressBarAnimationDialog(mContext);
		dialogProgressBar.setProgressBarText(getString(R.string.loading));
		dialogProgressBar.show();
		dialogProgressBar.getBannerAnimation().start();

		// The banner is a list header, so data rows start at position 1. This is why the
		// nearby-list click handler goes by row id rather than by position.
		headerBannerBestPrice = (RelativeLayout) inflater.inflate(R.layout.banner_best_price, null, false);
		mListView.addHeaderView(headerBannerBestPrice);

		((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.SELECT_ROOM);

		// A new search starts on each view creation. Its results come back through this fragment's
		// search callbacks.
		doSearch();

		return mainView;
	}

	@Override
	public void onDestroyView() {
		if (dialogProgressBar != null) {
			dialogProgressBar.dismiss();
		}
		super.onDestroyView();
	}

	private void doSearch() {

		// Supplies the arrival, nights, adults and children used for the search.
		SearchCriteria crit = SearchCriteria.getCurrent(getActivity());

		SearchBegin sb = new SearchBegin();

		// Search around the resort's own coordinates
		mSearchHandler = sb.beginSearchForAvailability(null, null, new GeoLocation(mResort.latitude, mResort.longitude),
				crit.arrival, crit.nights, crit.adults, crit.children, 0, this, getActivity());

	}

	@Override
	public void availabilitySearchResortsReceived(ArrayList<Resort> results, long delay,
			boolean moreToCome, boolean moreResortsAvailable, String message, String scenarioId) {

		// A null id leaves any earlier scenario id in place for the continue step.
		if (scenarioId != null) {
			mScenarioId = scenarioId;
		}

		mResults = results;

		// With resorts found, the continue step runs at once (delay 0) with the same scenario id
		// and answers in resortsReceived. An empty list goes straight to the no-availability view.
		if (mResults.size() != 0) {
			SearchContinue.run(0L, mScenarioId, this, this.mContext);
		} else {
			setNoAvailibilityView();
		}

	}

	/**
	 * Requests rate details for every room and lists best matches first. Each group keeps its
	 * original order. For example, rooms A, B(best), C, D(best) are shown as B, D, A, C. When
	 * detached, nothing is shown.
	 */
	private void setAvailibilityView(Resort resort) {

		ArrayList<AvailableRoom> bestMatches = new ArrayList<AvailableRoom>();
		ArrayList<AvailableRoom> otherMatches = new ArrayList<AvailableRoom>();

		if (getActivity() != null) {
			for (AvailableRoom room : resort.availableRooms) {

				// Each room's rate-details reply reaches rateDetailsSet, which refreshes
				// mRoomsAdapter so the row shows the new details.
				RateDetails.runNow(resort, room, this, getActivity());

				if (room.bestMatch) {
					bestMatches.add(room);
				} else {
					otherMatches.add(room);
				}
			}

			// add all rooms together but with bestMatches as first items
			bestMatches.addAll(otherMatches);

			mRoomsAdapter = new RoomResultsAdapter(mContext, bestMatches, resort, mScenarioId);
			mListView.setVisibility(View.VISIBLE);

			// Hidden here in case an earlier failure callback has shown it.
			TextView noavail = (TextView) mainView.findViewById(R.id.ssr_no_availability_tv);
			noavail.setVisibility(View.GONE);

			mListView.setAdapter(mRoomsAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}

			});

			mRoomsAdapter.notifyDataSetChanged();

			dialogProgressBar.dismiss();
		}
	}

	private void setNoAvailibilityView() {

		if (getActivity() != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// Builds a header naming the searched hotel, with a text chosen by brand.
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.header_select_room_hotels_nearby_search, null, false);
			// With no brand, the header keeps its layout text. The brands CA, KY, PC and KP each
			// pick their own string, and any other brand falls back to the Campanile one.
			if(mResort.brand !=null){
				if(mResort.brand.equals(Resort.ResortBrands.CA.toString())){
					((TextView)ll.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_campanile),mResort.name));
				}else if(mResort.brand.equals(Resort.ResortBrands.KY.toString())){
					((TextView)ll.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_kyriad),mResort.name));
				}else if(mResort.brand.equals(Resort.ResortBrands.PC.toString())){
					((TextView)ll.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_premiere_classe),mResort.name));
				}else if(mResort.brand.equals(Resort.ResortBrands.KP.toString())){
					((TextView)ll.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_kyriad_prestige),mResort.name));
				}else{
					((TextView)ll.findViewById(R.id.hsrh_hotel_name_tv)).setText(String.format(getString(R.string.hotel_name_campanile),mResort.name));
				}
			}

			TextView noavail = (TextView) mainView.findViewById(R.id.ssr_no_availability_tv);
			noavail.setVisibility(View.VISIBLE);

			// The list appears only if the first step returned resorts. For example, three resorts
			// found but the searched one unavailable shows the hotel header above whichever of the
			// three are available. An error callback before any merge leaves mAvailableResults
			// empty, so only the header shows.
			if (mResults.size() != 0) {

				mResortAdapter = new ResortResultsAdapter(mContext, mAvailableResults);



			mListView.addHeaderView(ll);
				mListView.setVisibility(View.VISIBLE);
				mListView.setAdapter(mResortAdapter);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

						// Header rows report id -1 through ListView's header wrapping, so the
						// check skips them. For data rows, the index is the item id given by
						// ResortResultsAdapter.
						int index = (int) id;
						if (index >= 0) {
							Resort resort = mAvailableResults.get(index);

							HomeActivity ha = (HomeActivity) getActivity();

							ha.pushFragment(ResortFragment.newInstance(resort,ResortFragment.TYPE_SEARCH), true,
									true);
							return;
						}

					}

				});

			}
			// Dismissed even when no list is shown, so the dialog never outlives a no-availability
			// result.
			dialogProgressBar.dismiss();
		}

	}

	// Failure callback
	@Override
	public void availabilitySearchLocationNotFound() {
		// Every search failure shows the same no-availability view, with other resorts only if the
		// first step had returned some.
		setNoAvailibilityView();
	}

	@Override
	public void availabilitySearchNoResort() {
		setNoAvailibilityView();
	}

	@Override
	public void availabilitySearchLocationCanBe(ArrayList<Location> possibilities) {
		setNoAvailibilityView();
	}

	@Override
	public void availabilitySearchWithNetworkError() {
		setNoAvailibilityView();
	}

	@Override
	public void availabilitySearchContinueWithNetworkError() {
		// A continue-step error only matters while the dialog is still up. Once a results view has
		// dismissed it, the displayed rooms are kept.
		if (dialogProgressBar.isShowing()) {
			setNoAvailibilityView();
		}
	}

	@Override
	public void availabilitySearchCorrectLocation(String correctLocation) {
		setNoAvailibilityView();
	}

	/**
	 * Copies the continue-step data onto the step-one resorts, matching codes case-sensitively.
	 * Only the first received match is used. Unmatched resorts keep their earlier values. While
	 * more results are to come the data is merged but nothing is displayed.
	 */
	@Override
	public void resortsReceived(ArrayList<Resort> resorts, boolean moreToCome) {
		// for each result, merge the received infos into the matching result resort

		for (Resort result : mResults) {
			for (Resort received : resorts) {
				if (result.code.equals(received.code)) {
					result.minPrice = received.minPrice;
					result.isAvailable = received.isAvailable;
					result.availablilityKnown = received.availablilityKnown;
					result.minComparedPrice = received.minComparedPrice;
					// Replacing the rooms means setAvailibilityView lists the continue-step rooms,
					// not the first-step ones.
					result.availableRooms = received.availableRooms;
					result.availableRates = received.availableRates;
					break; // break recieved loop
				}
			}
		}

		if (!moreToCome) {

			Resort itsselfAvailable = null;

			// Cleared so that a repeated final batch rebuilds the list rather than adding
			// duplicates.
			mAvailableResults.clear();
			for (Resort resort : mResults) {
				if (resort.isAvailable) {
					mAvailableResults.add(resort);

					// Unlike the merge, this match ignores case: a result coded "ab12" still
					// matches a searched resort coded "AB12".
					if (resort.code.equalsIgnoreCase(mResort.code)) {
						// The passed-in resort's TripAdvisor item is copied onto the matching
						// result only when present, so the room screen built from that result can
						// use it.
						if (mResort.tripAdvisorItem != null) {
							System.out.println("ADD Trip Advisor");
							resort.tripAdvisorItem = mResort.tripAdvisorItem;
						}
						// If several available results match, the last one in mResults is the one
						// shown.
						itsselfAvailable = resort;
					}
				}
			}

			if (itsselfAvailable != null) {

				ALog.i("ROOM CALLING SET AVAILABILITY");
				this.setAvailibilityView(itsselfAvailable);

			} else {

				ALog.i("ROOM CALLING SET NO AVAILABILITY");
				this.setNoAvailibilityView();

			}
		}

	}

	@Override
	public void rateDetailsSet(AvailableRoom rateDetails) {
		// Assumes setAvailibilityView has already created mRoomsAdapter, since only its
		// rate-details requests lead here.
		mRoomsAdapter.notifyDataSetChanged(); // refresh view on details get
		ALog.i(getClass(), "RATE DETAILS RECEIVED");
	}

	/**
	 * Rate-detail failures leave the room list unchanged. The dialog was already dismissed when
	 * the list was built.
	 */
	@Override
	public void rateDetailsNetworkError() {

	}

	@Override
	public void rateDetailsTimeout() {

	}

	@Override
	public void rateDetailsUnavailable(AvailableRoom rate) {

	}

	

}
