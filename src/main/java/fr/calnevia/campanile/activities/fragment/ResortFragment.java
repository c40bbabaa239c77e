/*
 * Shows one hotel's detail screen inside HomeActivity, built from a Resort and a display type
 * passed in the fragment arguments. populateViewForOrientation inflates the layout for the current
 * orientation. In portrait it fills in the name, photos, map, services, info panels, prices and
 * call buttons, and sets up the action bar for the type; in landscape it shows only a full-screen
 * photo pager. Tapping a photo requests landscape and the close button requests portrait, while
 * mCurrentImage carries the pager position across each rebuild. A broadcast receiver, created
 * during portrait setup and toggled in onPause and onResume, refreshes the availability views when
 * RESORT_UPDATED_ACTION arrives, and each tap and page view is tagged with an analytics name
 * chosen by type.
 */
package fr.calnevia.campanile.activities.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.CheckAvailabilityActivity;
import fr.calnevia.campanile.activities.FullScreenMapActivity;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.NoConnectionActivity;
import fr.calnevia.campanile.adapters.BannerPagerAdapter;
import fr.calnevia.campanile.adapters.ImagesPagerAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.CountryType;
import fr.calnevia.campanile.model.Feature;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.Resort.ResortBrands;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.CampanileViewPager;
import fr.calnevia.campanile.view.CustomScrollView;
import fr.calnevia.campanile.view.DepthPageTransformer;
import fr.calnevia.campanile.view.ExpandablePanel;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Expects to be created through newInstance and hosted by a HomeActivity, since arguments,
 * activity casts and the support action bar are used without checks.
 */
@SuppressWarnings("ConstantConditions")
public class ResortFragment extends Fragment {
	/**
	 * Bundle keys written by newInstance and read back in onCreate, so the resort and type survive
	 * fragment recreation.
	 */
	private static final String RESORT = "resort";
	private static final String TYPE_ARG = "type";
	/**
	 * Broadcast action that the receiver built in populateViewForOrientation listens for on the
	 * application context.
	 */
	public static final String RESORT_UPDATED_ACTION = "RESORT_UPDATED";
	/**
	 * Delay in milliseconds between banner pages while the handler keeps sliding.
	 */
	private static final int SLIDE_TIME_FRAME = 4000;

	/**
	 * Request code for the full-screen map; onActivityResult only acts on a RESULT_OK answer
	 * carrying this code.
	 */
	public static final int REQUEST_CODE_RESORT_MAP_PREVIEW = 1;
	/**
	 * Display types stored in mType; they choose the action bar, which price and availability
	 * views show, and the analytics page name.
	 */
	public static final int TYPE_SEARCH = 0, TYPE_FAVORITE = 1, TYPE_BOOKINGS = 2, TYPE_BOOKINGS_FROM_DETAILS = 3, TYPE_FAVORITE_NO_ROOMS = 4, TYPE_LAST_VIEWED = 5, TYPE_LAST_SEARCHES = 6;
	/**
	 * Message code that makes the banner handler reschedule itself.
	 */
	private static final int BANNER_SLIDE_HANDLER_MSG_WHAT = 1;
	private int mType;
	private Context mContext;
	private Activity mActivity;
	private DisplayImageOptions imageOptions;

	/**
	 * Height in pixels of the first shown service label, -1 until its first layout; once set it is
	 * kept, even when the views are rebuilt.
	 */
	private int firstLabelHight = -1;

	private Resort resort;
	private TextView mResortName;
	private TextView mTextHotelNotAvailable;
	private TextView mTextHotelAddress;
	private CampanileViewPager mResortImagesPager;
	private ImageView mResortImagesPager_no_image;

	private CampanileViewPager mBannerPager;
	private BannerPagerAdapter mBannerPagerAdapter;

	private ImageView mBestPriceImage;
	private ImageView mNextGen;

	private CustomScrollView cScrollView;
	private RelativeLayout tripAdvisorReviewsButton; // opens the TripAdvisor reviews
	private AsyncImageView mPromoImage;
	private LinearLayout selectRoomButtonBottom;
	private TextView btnAddToContacts;
	private TextView btnCallToBook;
	private TextView btnInformation;
	private TextView tvCheckAvailability;
	private LinearLayout mapListButton;

	/**
	 * Created once during portrait setup and null until then, which onResume checks before
	 * registering it.
	 */
	private BroadcastReceiver resortDataUpdatedReceiver = null;
	/**
	 * Keeps register and unregister calls paired across portrait setup, onPause and onResume, so
	 * the receiver is never registered twice or removed when absent.
	 */
	private boolean receiverRegistered;
	private IntentFilter filter;

	/**
	 * Two-digit day of month used in the action bar date range.
	 */
	private final SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd", Locale.getDefault());
	/**
	 * Current photo index, shared by the portrait and landscape pagers so switching orientation
	 * reopens the same picture.
	 */
	private int mCurrentImage = 0;

	/**
	 * Handler on the creating thread's looper that pages the banner right on every message. A
	 * BANNER_SLIDE_HANDLER_MSG_WHAT message reposts itself every SLIDE_TIME_FRAME ms; any other
	 * code removes the pending slide messages.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			ALog.i(ResortFragment.class, "HANDLER GOT MSG WHAT: " + what);
			// The page moves before the what check, so a message with any other code still
			// advances the banner once before the slides stop.
			mBannerPager.pageRight();
			if (msg.what == BANNER_SLIDE_HANDLER_MSG_WHAT) {
				// BANNER SHOULD SLIDE
				handler.sendEmptyMessageDelayed(BANNER_SLIDE_HANDLER_MSG_WHAT, SLIDE_TIME_FRAME);
			} else {
				// BANNER SHOULD NOT SLIDE
				ALog.i("HANDLER BANNER SHOULD STOP");
				handler.removeMessages(BANNER_SLIDE_HANDLER_MSG_WHAT);
			}
		}

	};

	/**
	 * Sum of the first two service label heights, -1 until measured; used as the services panel's
	 * collapsed height and kept once set.
	 */
	private int labelHeight = -1;

	/**
	 * Creates a new instance of this class and returns it.
	 * 
	 * @param resort
	 *            the resort to show
	 * @param type
	 *            the detail type
	 * @return a new instance
	 */
	public static ResortFragment newInstance(Resort resort, int type) {
		// The arguments are the only place the resort and type are stored at creation; onCreate
		// reads them back.
		ResortFragment f = new ResortFragment();
		Bundle args = new Bundle();
		args.putParcelable(RESORT, resort);
		args.putInt(TYPE_ARG, type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// getArguments is read without a null check, so the fragment must come from newInstance.
		mType = getArguments().getInt(TYPE_ARG);
		resort = getArguments().getParcelable(RESORT);
		// The host activity is cast to HomeActivity and told which resort and type are shown.
		ALog.d(ResortFragment.class, "ResortType => " + mType);
		((HomeActivity) getActivity()).setCurrentResort(resort);
		((HomeActivity) getActivity()).setCurrentSearchType(mType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is set here, before populateViewForOrientation and the analytics calls use it.
		mContext = getActivity();

		// Portrait is requested first so the first build shows the full details; landscape is
		// reached later only through a photo tap.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A bare FrameLayout root lets onConfigurationChanged and onActivityResult clear and
		// refill the same container.
		FrameLayout root = new FrameLayout(getActivity());
		populateViewForOrientation(inflater, root);
		tagPage();
		AnalyticsManager.sendTuneCustomEvent("step2_HotelDetails");

		// Reports the resort code with its minimum price formatted as a currency.
		AnalyticsManager.sendFacebookViewedContentEvent(mContext, resort.code,
				fr.calnevia.campanile.model.Locale.getCurrency(mContext, resort.minPrice));
		return root;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the content inside the existing root for the new orientation; getView is the
		// FrameLayout returned by onCreateView.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.resort_details_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the call action is handled here; other items go to the default handling.
		switch (item.getItemId()) {
			case R.id.action_call:
				callResort();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the system auto-rotate setting: a value of 1 allows sensor rotation, while 0, or a
	 * missing setting left at -1, forces portrait.
	 */
	private void manageRotation() {
		int rotationSettingVal = -1;
		try {
			rotationSettingVal = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (rotationSettingVal == 1) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clears the previous build so repeated calls do not stack layouts; inflating with a
		// parent attaches the new layout to it.
		viewGroup.removeAllViewsInLayout();
		// The same layout name serves both orientations, but each branch below looks up different
		// ids, so the resource resolved for the current orientation must contain them.
		final View subview = inflater.inflate(R.layout.screen_resort_detail, viewGroup);

		/*******************************************
		 * Portrait view: full resort details
		 ********************************************/
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			((HomeActivity) getActivity()).getSupportActionBar().show();
			((TextView) subview.findViewById(R.id.srd_resort_name)).setText(resort.fullName());

			// Options for the TripAdvisor rating image: cached on disk and in memory, sampled
			// down, stored as RGB_565 to use two bytes per pixel, and faded in over 500 ms.
			imageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500))
					.build();

			// Looked up before the action bar setup below, which reads it; moving this after the
			// switch would leave it null there.
			selectRoomButtonBottom = (LinearLayout) subview.findViewById(R.id.selectRoomButtonBottom);
			tripAdvisorReviewsButton = (RelativeLayout) subview
					.findViewById(R.id.srd_trip_advisor_panel);
			// Pushes the reviews screen only when a network is available; otherwise it pushes a
			// no-connection screen with a try-again message.
			tripAdvisorReviewsButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tagAction("TripAdvisor");
					if (CampanileApplication.getInstance().isNetworkAvailable()) {
						((HomeActivity) getActivity())
								.pushFragment(TripAdvisorReviews.newInstance(resort), true,
										true);
					} else {
						((HomeActivity) getActivity())
								.pushFragment(NoConnectionFragment
										.newInstance(getString(R.string.error_try_again)), true,
										true);
					}

				}
			});

			setHasOptionsMenu(true);

			// Must also be found before setupActionBarFavorite, which changes its text.
			tvCheckAvailability = (TextView) subview.findViewById(R.id.selectButtonText);

			// Favorite and last-viewed get the favorite header, both bookings types get the
			// bookings header, and search, last searches and favorite-no-rooms get the search
			// header.
			switch (mType) {
			case TYPE_FAVORITE:
			case TYPE_LAST_VIEWED:
				setupActionBarFavorite();
				break;
			case TYPE_BOOKINGS:
			case TYPE_BOOKINGS_FROM_DETAILS:
				setupActionBarBookings();
				break;
			default:
				setupActionBar();
				break;
			}
			// Each portrait build records the resort in the recently viewed list and saves it.
			saveInRecentViewedResorts();

			cScrollView = (CustomScrollView) subview.findViewById(R.id.srd_scv);

			AsyncImageView aiv = (AsyncImageView) subview.findViewById(R.id.srd_static_map_img);
			// Loads a 400x400 static map image at zoom 16, centred on the resort coordinates;
			// tapping it opens the full-screen map.
			aiv.getMyPhoto("http://maps.google.com/maps/api/staticmap?" + "center="
					+ resort.latitude + "," + resort.longitude + "&zoom=16&size=400x400"
					+ "&sensor=false&key=" + getString(R.string.google_maps_app_key),
					ScaleType.FIT_CENTER, false);

			aiv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showFullMap();
				}
			});

			ImageView hotelBrandImage = (ImageView) subview.findViewById(R.id.srd_brand_img);
			// The brand logo; the selected and available flags are only logged by getMarkerIcon.
			hotelBrandImage
					.setImageResource(getMarkerIcon(resort.brand, true, resort.isAvailable));

			// Add Button favorite
			ToggleButton btnFav = (ToggleButton) subview.findViewById(R.id.srd_favorite_tgl);
			// The toggle starts checked when the resort code is already among the favorites.
			if (PersistedResorts.getCurrent(mContext)
					.resortIsPresentInFavorites(resort.code))
				btnFav.setChecked(true);
			else
				btnFav.setChecked(false);
			// The listener is attached after the initial setChecked above, so only later changes
			// run it. isPressed limits the "Fav" tag to real taps.
			btnFav.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if (button.isPressed()) {
						tagAction("Fav");
					}
					// Every change is saved at once; checking the toggle also sends the favorite
					// analytics events.
					PersistedResorts resorts = PersistedResorts.getCurrent(mContext);
					if (isChecked) {
						AnalyticsManager.sendTuneCustomEvent("favorite", resort.code);
						AnalyticsManager.sendFacebookFavoriteEvent(getActivity(), resort.code);
						resorts.addFavoriteResort(resort, mContext);

					} else {
						resorts.removeFavoriteResort(resort.code, mContext);
					}
					resorts.save(mContext);
				}
			});

			// Hotel not available text
			mTextHotelNotAvailable = (TextView) subview.findViewById(R.id.srd_not_available_tv);

			// For favorite, bookings-from-details and last-viewed the warning stays hidden.
			// Otherwise it shows only when availability is known and false, and INVISIBLE keeps
			// its space in the layout.
			if (!(TYPE_FAVORITE == mType || TYPE_BOOKINGS_FROM_DETAILS == mType || mType == TYPE_LAST_VIEWED)) {
				if (resort.availablilityKnown && (!resort.isAvailable)) {
					mTextHotelNotAvailable.setVisibility(View.VISIBLE);
				} else {
					mTextHotelNotAvailable.setVisibility(View.INVISIBLE);
				}
			} else {
				mTextHotelNotAvailable.setVisibility(View.INVISIBLE);
			}

			// Hotel image
			mResortImagesPager = (CampanileViewPager) subview
					.findViewById(R.id.srd_hotel_images_vp);
			// Keeps mCurrentImage in step with swipes, so the landscape rebuild opens on the same
			// photo.
			mResortImagesPager
					.setOnPageChangeListener(new CampanileViewPager.SimpleOnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							mCurrentImage = position;
						}

					});
			// A null or empty picture list hides the pager and shows the placeholder image
			// instead.
			if ((resort.pictures != null) && (!resort.pictures.isEmpty())) {
				ImagesPagerAdapter fadapter = new ImagesPagerAdapter(mContext, resort.pictures);
				fadapter.setImageClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Requesting landscape triggers the rebuild into the full-screen photo
						// branch.
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				});
				mResortImagesPager.setAdapter(fadapter);
				// The page transformer is applied only on API 11 and later.
				if (Build.VERSION.SDK_INT >= 11)
					mResortImagesPager.setPageTransformer(true, new DepthPageTransformer());
				// Restores the last photo index, for example after returning from landscape.
				mResortImagesPager.setCurrentItem(mCurrentImage);
			} else {
				mResortImagesPager.setVisibility(View.INVISIBLE);
				mResortImagesPager_no_image = (ImageView) subview
						.findViewById(R.id.srd_hotel_images_vp_no_image);
				mResortImagesPager_no_image.setVisibility(View.VISIBLE);
			}

			// Expandable panels
			ExpandablePanel panel;

			final View xpb_about = subview.findViewById(R.id.srd_about_panel);
			// The same view as tripAdvisorReviewsButton; the rating data below shows or hides it.
			final View xpb_review = subview.findViewById(R.id.srd_trip_advisor_panel);

			// The about panel is filled and shown only when a description exists; otherwise its
			// visibility is left as the layout sets it.
			if (resort.description != null) {
				TextView contentMsg = (TextView) subview.findViewById(R.id.valueInfos);
				contentMsg.setText(Html.fromHtml(resort.description));
				xpb_about.setVisibility(View.VISIBLE);
				panel = (ExpandablePanel) subview.findViewById(R.id.srd_about_panel);
				panel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

					@Override
					public void onExpand(View handle, View content) {
						tagAction("Description");
					}

					@Override
					public void onCollapse(View handle, View content) {
					}
				});
			}

			// Show trip advisor rating
			if (resort.tripAdvisorItem == null) {
				// The review panel is hidden when there is no TripAdvisor item, for brand PC, or
				// when the rating is null or blank; only a non-blank rating shows the rating image
				// and review count.
				xpb_review.setVisibility(View.GONE);
			} else if (resort.brand.equals(ResortBrands.PC.toString())) {
				xpb_review.setVisibility(View.GONE);
			} else {
				if (resort.tripAdvisorItem.getRating() == null) {
					xpb_review.setVisibility(View.GONE);
				} else if ((resort.tripAdvisorItem.getRating().trim().length() > 0)) {
					AsyncImageView reviewImage = (AsyncImageView) xpb_review
							.findViewById(R.id.trip_advisor_rating);
					reviewImage.getMyPhoto(resort.tripAdvisorItem.getRating_image_url(),
							ScaleType.FIT_XY, false, imageOptions);

					TextView nOfReviewView = (TextView) xpb_review.findViewById(R.id.numOfReview);
					nOfReviewView.setText(resort.tripAdvisorItem.getNum_reviews() + " "
							+ getString(R.string.tripAdvisorNumReviewsTravelerText));
					xpb_review.setVisibility(View.VISIBLE);
				} else {
					xpb_review.setVisibility(View.GONE);
				}
			}

			// Hotel address
			mTextHotelAddress = (TextView) subview.findViewById(R.id.srd_hotel_address_tv);
			// Joins the address with carriage returns removed, then the city, then the country
			// name, each on a new line. Missing parts are skipped, so a null address with a known
			// city starts with a newline.
			StringBuilder hotelAddressBuilder = new StringBuilder();
			if (resort.address != null) {
				hotelAddressBuilder.append(resort.address.replace("\r", "").trim());
			}
			if (resort.city != null) {
				hotelAddressBuilder.append("\n" + resort.city);
			}
			if (resort.countryCode != null) {
				// The country name is found from the code with CountryType.findByCode, and its
				// string form is appended.
				hotelAddressBuilder.append("\n" + CountryType.findByCode(resort.countryCode));
			}
			String hotelAddress = hotelAddressBuilder.toString();
			mTextHotelAddress.setText(hotelAddress);

			// Services expandable panel
			final ExpandablePanel xpb_services = (ExpandablePanel) subview
					.findViewById(R.id.srd_services_block_xp);

			LinearLayout services_col1 = (LinearLayout) subview.findViewById(R.id.services_col_1);
			LinearLayout services_col2 = (LinearLayout) subview.findViewById(R.id.services_col_2);

			services_col1.removeAllViews();
			services_col2.removeAllViews();
			List<Feature> allFeatures = resort.getFeatures();
			// isfirst marks the first shown label and issecond the next one; each flag is used
			// once.
			boolean isfirst = true, issecond = false;
			if (allFeatures != null && allFeatures.size() > 0) {
				xpb_services.setVisibility(View.VISIBLE);
				for (int i = 0; i < allFeatures.size(); i++) {
					final Feature feature = allFeatures.get(i);
					// A feature with a null or empty description gets no label but still uses up
					// an index, so column placement follows its position in the list.
					if((feature.description != null) && (feature.description.length() > 0)){
						// Labels are created with the host activity stored in onAttach.
						final TextView label = new TextView(mActivity);
						label.setTextColor(Color.argb(0xaa, 0, 0, 0));
						label.setTextSize(14);
						label.setText(feature.description);
						label.setMaxLines(10);
						label.setGravity(Gravity.CENTER_VERTICAL);
						label.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

						ALog.e(feature.code);

						if (feature.code.equals("wifiplus") || feature.code.equals("wifiplusplus")) {
							ALog.e("----------------->" + feature.code);
						}

						// For the icon, 1c_douche uses a fixed drawable, and wifiplus and
						// wifiplusplus pick a KY, CA or PC variant by brand, with the LH one as
						// fallback. Any other code is looked up as a drawable named after the
						// code; getIdentifier returns 0 when none exists, which leaves the label
						// without an icon.
						label.setCompoundDrawablesWithIntrinsicBounds(
								feature.code.equals("1c_douche") ? R.drawable.c_douche
										: feature.code.equals("wifiplus") ? (resort.brand
												.equals(ResortBrands.KY.toString()) ? R.drawable.wifi_plus_ky
												: resort.brand.equals(ResortBrands.CA.toString()) ? R.drawable.wifi_plus_ca
														: resort.brand.equals(ResortBrands.PC.toString()) ? R.drawable.wifi_plus_pc
																: R.drawable.wifi_plus_lh)
												: (feature.code.equals("wifiplusplus") ? resort.brand
														.equals(ResortBrands.KY.toString()) ? R.drawable.wifi_plus_plus_ky
														: resort.brand.equals(ResortBrands.CA
																.toString()) ? R.drawable.wifi_plus_plus_ca
																: resort.brand.equals(ResortBrands.PC
																		.toString()) ? R.drawable.wifi_plus_plus_pc
																		: R.drawable.wifi_plus_plus_lh
														: getResources().getIdentifier(feature.code,
																"drawable", mContext.getPackageName())),
								0, 0, 0);
						label.setPadding(0, 10, 0, 10);
						label.setCompoundDrawablePadding(10);
						// The second shown label sets a 200-pixel collapsed height until it is
						// laid out, then replaces it with its own height plus the first label's.
						if (issecond) {
							label.measure(0, 0);
							xpb_services.setCollapsedHeight(200);
							label.getViewTreeObserver().addOnGlobalLayoutListener(
									new OnGlobalLayoutListener() {

										@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
										@Override
										public void onGlobalLayout() {
											// For example, a first label of 48 px and a second of
											// 40 px give a collapsed height of 88 px. The sum
											// relies on firstLabelHight already being stored;
											// labelHeight is kept once set.
											if (labelHeight == -1) {
												labelHeight = label.getHeight() + firstLabelHight;
											}
											xpb_services.setCollapsedHeight(labelHeight);
											final ViewTreeObserver observer = label
													.getViewTreeObserver();
											// The listener removes itself after one run, using the
											// older method name below API 16, where the newer one
											// does not exist.
											if (Build.VERSION.SDK_INT < 16)
											{
												observer
														.removeGlobalOnLayoutListener(this);
											} 
											else
											{
												observer
														.removeOnGlobalLayoutListener(this);
											}
										}
									});
							issecond = false;
						}
						// The first shown label only records its height, which the second label's
						// listener reads.
						if (isfirst) {
							label.measure(0, 0);
							label.getViewTreeObserver().addOnGlobalLayoutListener(
									new OnGlobalLayoutListener() {

										@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
										@Override
										public void onGlobalLayout() {
											if (firstLabelHight == -1) {
												firstLabelHight = label.getHeight();
											}
											final ViewTreeObserver observer = label
													.getViewTreeObserver();
											if (Build.VERSION.SDK_INT < 16)
											{
												observer
														.removeGlobalOnLayoutListener(this);
											}
											else
											{
												observer
														.removeOnGlobalLayoutListener(this);
											}

										}
									});
							isfirst = false;
							issecond = true;
						}
						
						// Even indices go to the first column and odd ones to the second, so
						// features 0, 2 and 4 sit left and 1 and 3 sit right.
						if (i % 2 == 0) {
							services_col1.addView(label);
						} else {
							services_col2.addView(label);
						}
					}
				}
			} else {
				// With no features at all, the whole services panel is hidden.
				xpb_services.setVisibility(View.GONE);
			}
			setupInfosPanel(subview);

			// Call to book button
			if (!TextUtils.isEmpty(resort.phone)) {
				// The call and information buttons are wired only when there is a phone number;
				// the add-contact button also needs an address.
				if (!TextUtils.isEmpty(resort.address)) {
					// ADD Resort phone to Android Contacts
					btnAddToContacts = (TextView) subview.findViewById(R.id.srd_add_to_contact_btn);
					btnAddToContacts.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tagAction("AddContact");
							// Opens the system insert-contact screen, prefilled with the phone,
							// the address and the resort's full name.
							Intent intent = new Intent(Intent.ACTION_INSERT,
									ContactsContract.Contacts.CONTENT_URI);
							intent.putExtra(ContactsContract.Intents.Insert.PHONE, resort.phone);
							intent.putExtra(ContactsContract.Intents.Insert.POSTAL, resort.address);
							intent.putExtra(ContactsContract.Intents.Insert.NAME, resort.fullName());
							startActivity(intent);
						}
					});
				}
				btnCallToBook = (TextView) subview.findViewById(R.id.srd_call_to_book_btn);
				// Both call buttons show the phone number in their label and dial through
				// callResort after sending their own analytics events.
				btnCallToBook.setText(getString(R.string.srd_call_to_book, resort.phone));

				btnCallToBook.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tagAction("CallToBook");
						AnalyticsManager.sendTuneCustomEvent("call", resort.code, "forBooking");
						AnalyticsManager.sendFacebookCallEvent(getActivity(), resort.code, "forBooking");
						callResort();
					}
				});

				btnInformation = (TextView) subview.findViewById(R.id.srd_information_btn);
				btnInformation.setText(getString(R.string.srd_call_for_info, resort.phone));

				btnInformation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tagAction("CallInformation");
						AnalyticsManager.sendTuneCustomEvent("call", resort.code, "forInformation");
						AnalyticsManager.sendFacebookCallEvent(getActivity(), resort.code, "forInformation");
						callResort();
					}
				});
			}

			TextView txtPriceFrom = (TextView) subview.findViewById(R.id.srd_price_from);
			TextView txtPriceFromLabel = (TextView) subview.findViewById(R.id.srd_price_from_label);

			View panel_conditions_informations = subview.findViewById(R.id.srd_conditions_panel);

			// Price and conditions are hidden for favorite, bookings-from-details and last-viewed,
			// when availability is unknown, or when minPrice is null or empty; otherwise the price
			// is shown formatted with conditions.
			if ((mType == TYPE_FAVORITE) || (mType == TYPE_BOOKINGS_FROM_DETAILS)
					|| (mType == TYPE_LAST_VIEWED) || (!resort.availablilityKnown)
					|| (resort.minPrice == null) || (resort.minPrice.length() <= 0)) {
				panel_conditions_informations.setVisibility(View.GONE);
				txtPriceFrom.setVisibility(View.GONE);
				txtPriceFromLabel.setVisibility(View.GONE);
			} else {
				txtPriceFrom.setText(fr.calnevia.campanile.model.Locale.formatPriceWithConditions(mContext,
						resort.minPrice));

				txtPriceFrom.setVisibility(View.VISIBLE);
				txtPriceFromLabel.setVisibility(View.VISIBLE);
				panel_conditions_informations.setVisibility(View.VISIBLE);
			}

			// The best-price badge appears only for PMS resorts. CA and JJ share the Campanile
			// image, KY and KP share the Kyriad one, PC has its own, other brands hide it, and a
			// null brand leaves the layout's visibility.
			if (resort.PMS) {
				// If best price
				mBestPriceImage = (ImageView) subview.findViewById(R.id.srd_bestprice_img);
				if (resort.brand != null) {
					mBestPriceImage.setVisibility(View.VISIBLE);
					if (resort.brand.equals(ResortBrands.CA.toString())) {
						mBestPriceImage.setImageResource(R.drawable.ic_best_available_rate_campanile);
					} else if (resort.brand.equals(ResortBrands.KY.toString())) {
						mBestPriceImage.setImageResource(R.drawable.ic_best_available_rate_kyriad);
					} else if (resort.brand.equals(ResortBrands.PC.toString())) {
						mBestPriceImage.setImageResource(R.drawable.ic_best_available_rate_premiere);
					} else if (resort.brand.equals(ResortBrands.KP.toString())) {
						mBestPriceImage.setImageResource(R.drawable.ic_best_available_rate_kyriad);
					} else if (resort.brand.equals(ResortBrands.JJ.toString())) {
						mBestPriceImage.setImageResource(R.drawable.ic_best_available_rate_campanile);
					} else {
						mBestPriceImage.setVisibility(View.GONE);
					}
				}
			}

			if (resort.isPromo()) {
				// This condition holds for every type except TYPE_FAVORITE. The banner URL is
				// checked off the main thread before the banner is shown.
				if (mType != TYPE_FAVORITE || mType == TYPE_LAST_VIEWED) {
					mPromoImage = (AsyncImageView) subview.findViewById(R.id.srd_promo_img);
					CheckAndDownloadPromoBanner obj = new CheckAndDownloadPromoBanner(
							resort.getPromoImgUrl(mContext));
					obj.execute();
				}
			}

			// If next Gen
			if (resort.isNewGenOrNewBuild()) {
				// New-generation or new-build resorts get their badge drawable from the resort
				// itself.
				mNextGen = (ImageView) subview.findViewById(R.id.srd_newgen_img);
				mNextGen.setImageResource(resort.getNewGenOrNewBuildDrawable());
				mNextGen.setVisibility(View.VISIBLE);
			}

			/************************************
			 * set listener to update from the search result
			 **************************************/
			if (!receiverRegistered) {
				// The receiver is created and registered once per fragment instance; later
				// portrait builds reuse it.
				receiverRegistered = true;
				filter = new IntentFilter();
				filter.addAction(RESORT_UPDATED_ACTION);
				resortDataUpdatedReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// Broadcasts are ignored when the fragment is detached or in landscape,
						// where the portrait views are not in the layout.
						if (intent.getAction().equals(RESORT_UPDATED_ACTION) && isAdded()
								&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							ALog.i(this.getClass(), "Got the action");
							// Only the search and last-searches types refresh; the warning and the
							// select-room button then follow the updated resort fields.
							if (mType == TYPE_SEARCH || mType == TYPE_LAST_SEARCHES) {
								if ((resort.availablilityKnown) && (!resort.isAvailable)) {
									mTextHotelNotAvailable.setVisibility(View.VISIBLE);
								} else {
									mTextHotelNotAvailable.setVisibility(View.INVISIBLE);
								}
								// Handle Avaiability of hotels
								if (resort.availablilityKnown
										&& (!resort.availablilityKnown || resort.isAvailable)) {
									// The check reduces to availability known and resort
									// available; in that case the button opens room selection
									// without a network check.
									selectRoomButtonBottom.setVisibility(View.VISIBLE);
									selectRoomButtonBottom.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											((HomeActivity) mActivity)
													.pushFragment(SelectRoomByResortFragment
															.create(resort),
															true, true);
										}
									});
								} else
									selectRoomButtonBottom.setVisibility(View.GONE);
							}
						}
					}
				};

				// Registered on the application context, so onPause must unregister it on that
				// same context.
				mActivity.getApplicationContext().registerReceiver(resortDataUpdatedReceiver,
						filter);
			}
		}
		/*******************************************
		 * Landscape view: full screen resort pictures
		 ********************************************/
		else {
			// Landscape shows only the photo pager, the resort name and a close button, with the
			// action bar hidden.
			tagAction("PhotoLandscape");
			((HomeActivity) getActivity()).getSupportActionBar().hide();

			mResortImagesPager = (CampanileViewPager) subview
					.findViewById(R.id.sfg_resort_image_vp);
			mResortImagesPager
					.setOnPageChangeListener(new CampanileViewPager.SimpleOnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							mCurrentImage = position;
						}

					});

			View btn_close_fragment = subview.findViewById(R.id.srd_land_image_close);
			btn_close_fragment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Requesting portrait brings back the full details build.
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});

			mResortName = (TextView) subview.findViewById(R.id.sfg_resort_name_tv);
			mResortName.setText(resort.fullName());

			// Uses the same placeholder logic as portrait when there are no pictures.
			if ((resort.pictures != null) && (resort.pictures.size() > 0)) {
				ImagesPagerAdapter fadapter = new ImagesPagerAdapter(mContext, resort.pictures);
				mResortImagesPager.setAdapter(fadapter);
				if (Build.VERSION.SDK_INT >= 11)
					mResortImagesPager.setPageTransformer(true, new DepthPageTransformer());
				mResortImagesPager.setCurrentItem(mCurrentImage);
			} else {
				mResortImagesPager.setVisibility(View.INVISIBLE);
				mResortImagesPager_no_image = (ImageView) subview
						.findViewById(R.id.srd_hotel_images_vp_no_image);
				mResortImagesPager_no_image.setVisibility(View.VISIBLE);
			}
		}

	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Action Methods
	// //////////////////////////////////////////////////////////////////////////////////////

	private void callResort() {
		// Devices without telephony get a toast and no intent.
		if(getActivity() != null && !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			System.out.println("no telefony feature");
			Toast.makeText(getActivity(), getString(R.string.your_device_doesnt_allow_you_to_make_a_call), Toast.LENGTH_SHORT).show();
			return;
		}
		String uri = "tel:" + resort.phone;
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	private void saveInRecentViewedResorts() {
		// Adds the resort to the recently viewed list and persists it immediately.
		PersistedResorts persistedResorts = PersistedResorts.getCurrent(mContext);
		persistedResorts.addRecentViewedResort(resort, mContext);
		persistedResorts.save(mContext);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupActionBar() {
		// The header for search types shows the stay dates, location and guest counts from the
		// current SearchCriteria.
		SearchCriteria criteria = SearchCriteria.getCurrent(mActivity);
		View customLayout = mActivity.getLayoutInflater().inflate(R.layout.header_result_search,
				null);
		TextView tvDates = (TextView) customLayout.findViewById(R.id.hrs_dates_tv);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(criteria.arrival);
		// Each date is the day plus a short month: an arrival on 5 March gives 05 followed by
		// short_months[2], since Calendar.MONTH counts from 0.
		String arrivalDateString = dayDateFormat.format(criteria.arrival.getTime()).concat(
				" " + getShortMonth(calendar.get(Calendar.MONTH)));
		calendar.setTime(criteria.departure);
		String departureDateString = dayDateFormat.format(criteria.departure.getTime()).concat(
				" " + getShortMonth(calendar.get(Calendar.MONTH)));
		tvDates.setText(arrivalDateString + " - " + departureDateString);

		TextView location = (TextView) customLayout.findViewById(R.id.hrs_location_tv);
		location.setText(criteria.getCompleteLocation(mActivity));

		TextView adults = (TextView) customLayout.findViewById(R.id.hrs_adults_tv);
		adults.setText("" + criteria.adults);

		TextView children = (TextView) customLayout.findViewById(R.id.hrs_children_tv);
		// The children count shows only when above 0; INVISIBLE keeps the header layout stable.
		if (criteria.children > 0) {
			children.setVisibility(View.VISIBLE);
			children.setText("" + criteria.children);
		} else {
			children.setVisibility(View.INVISIBLE);
		}

		// Handle Avaiability of hotels
		if (resort.availablilityKnown && (!resort.availablilityKnown || resort.isAvailable)) {
			// The check reduces to availability known and resort available. The button then opens
			// room selection when online, or a no-connection screen otherwise; if the check fails,
			// the button is removed.
			selectRoomButtonBottom.setVisibility(View.VISIBLE);
			selectRoomButtonBottom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CampanileApplication.getInstance().isNetworkAvailable()) {
						((HomeActivity) mActivity).pushFragment(
								SelectRoomByResortFragment.create(resort), true, true);
					} else {
						((HomeActivity) mActivity).pushFragment(NoConnectionFragment.newInstance(),
								true, true);
					}
				}
			});
		} else
			selectRoomButtonBottom.setVisibility(View.GONE);

		// Hides the default home, up and title elements so only the custom header shows.
		ActionBar bar = ((HomeActivity) mActivity).getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		RelativeLayout back_button = (RelativeLayout) customLayout.findViewById(R.id.backButton);
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagAction("Back");
				// Back calls onBackPressed when HomeActivity reports it is on its first page;
				// otherwise it finishes the activity.
				if (((HomeActivity) mActivity).isFirstPage()) {
					getActivity().onBackPressed();
				} else {
					getActivity().finish();
				}
			}
		});
		mapListButton = (LinearLayout) customLayout.findViewById(R.id.map_list_button);
		// The map or list switch in the shared search header is not used on this screen.
		mapListButton.setVisibility(View.GONE);
		bar.setCustomView(customLayout);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setupActionBarBookings() {
		// The bookings header uses the same back handling as search, and the select-room button is
		// always hidden.
		ActionBar bar = ((HomeActivity) mActivity).getSupportActionBar();
		View customLayout = mActivity.getLayoutInflater().inflate(
				R.layout.header_resort_by_favorite, null);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(customLayout);
		RelativeLayout back_button = (RelativeLayout) customLayout.findViewById(R.id.backButton);
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((HomeActivity) mActivity).isFirstPage()) {
					getActivity().onBackPressed();
				} else {
					getActivity().finish();
				}
			}
		});
		// Handle Avaiability of hotels
		selectRoomButtonBottom.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setupActionBarFavorite() {
		// The favorite header disables the drawer and relabels the bottom button to check
		// availability.
		ActionBar bar = ((HomeActivity) mActivity).getSupportActionBar();
		View customLayout = mActivity.getLayoutInflater().inflate(
				R.layout.header_resort_by_favorite, null);

		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		((HomeActivity) mActivity).disableDrawer();

		tvCheckAvailability.setText(R.string.check_availability_title_big);

		// Opens availability checking for this resort code when online, otherwise the
		// no-connection activity; the button's visibility is left as the layout sets it.
		selectRoomButtonBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CampanileApplication.getInstance().isNetworkAvailable()) {
					Intent intent = new Intent(mActivity, CheckAvailabilityActivity.class);
					intent.putExtra("resortCode", resort.code);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, NoConnectionActivity.class);
					startActivity(intent);
				}
			}
		});

		RelativeLayout back_button = (RelativeLayout) customLayout.findViewById(R.id.backButton);
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back here always uses onBackPressed.
				getActivity().onBackPressed();
			}
		});

		bar.setCustomView(customLayout);

	}

	private void showFullMap() {
		Intent intent = new Intent(mActivity, FullScreenMapActivity.class);
		// The resort is passed as Serializable along with the type; the map may answer with
		// another resort's code.
		intent.putExtra("selectedRes", (Serializable) resort);
		intent.putExtra("type_of_map", mType);
		startActivityForResult(intent, REQUEST_CODE_RESORT_MAP_PREVIEW);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_RESORT_MAP_PREVIEW && resultCode == Activity.RESULT_OK) {
			// Swaps the shown resort for the persisted one with the returned code, repopulates the
			// views, then scrolls back to the top.
			String resortCode = data.getStringExtra("resort_code");
			// The returned code is looked up in the persisted resorts, and the views are rebuilt
			// for that resort, then scrolled to the top.
			resort = PersistedResorts.getCurrent(mContext).getResortWithCode(resortCode);
			populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
			cScrollView.scrollTo(0, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers only a receiver that portrait setup created and onPause removed.
		if (!receiverRegistered && resortDataUpdatedReceiver != null) {
			receiverRegistered = true;
			mActivity.getApplicationContext().registerReceiver(resortDataUpdatedReceiver, filter);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("NewApi")
	public static boolean exists(String URLName) {
		try {
			// Blocking check, so it runs from the background task. setFollowRedirects is static
			// and turns off redirects for every later HttpURLConnection in the process. The HEAD
			// status must be exactly 200, so redirects and other codes count as missing, and any
			// exception gives false.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public static int getTextHeight(String text, int textWidth, float textSize, Typeface typeface) {
		// Estimates the height of wrapped text: it counts lines by calling breakText repeatedly at
		// the given width, then multiplies by the bound height of Py.
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);

		int twidth = textWidth;
		int textlinecount = 0;

		int textlength = text.length();
		int mTextOffset = 0;
		// For example, 100 characters with 40 fitting per line break as 40, 40 and 20, giving 3
		// lines and three times the Py height; empty text gives 0.
		while (mTextOffset < textlength - 1) {
			mTextOffset += textPaint.breakText(text, mTextOffset, textlength, true, twidth, null);
			textlinecount++;
		}

		Rect bounds = new Rect();
		textPaint.getTextBounds("Py", 0, 2, bounds);

		return (int) Math.floor(textlinecount * (bounds.height()));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters only when registered, keeping the flag and the context in step.
		if (receiverRegistered) {
			receiverRegistered = false;
			mActivity.getApplicationContext().unregisterReceiver(resortDataUpdatedReceiver);
		}
	}

	private void setupInfosPanel(View root) {
		ExpandablePanel panel;
		// The rooms, restaurant and cafe panels follow one pattern: fill the header and HTML body,
		// flip the arrow on expand and collapse, tag the expand, and hide the panel when there is
		// no content.
		panel = (ExpandablePanel) root.findViewById(R.id.srd_rooms_panel);
		if (resort.rooms != null) {
			final TextView expandInfos = (TextView) panel.findViewById(R.id.expandInfos);
			expandInfos.setText(R.string.hotel_rooms);
			final TextView valueInfos = (TextView) panel.findViewById(R.id.valueInfos);
			valueInfos.setText(Html.fromHtml(resort.rooms));
			panel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

				@Override
				public void onExpand(View handle, View content) {
					tagAction("Rooms");
					expandInfos.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_arrow_up, 0);
				}

				@Override
				public void onCollapse(View handle, View content) {
					expandInfos.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_arrow_down, 0);
				}
			});
			panel.setVisibility(View.VISIBLE);
		} else {
			panel.setVisibility(View.GONE);
		}

		panel = (ExpandablePanel) root.findViewById(R.id.srd_restaurant_panel);
		if (resort.restaurant != null) {
			final TextView expandInfos = (TextView) panel.findViewById(R.id.expandInfos);
			expandInfos.setText(R.string.hotel_restaurant);
			final TextView valueInfos = (TextView) panel.findViewById(R.id.valueInfos);
			valueInfos.setText(Html.fromHtml(resort.restaurant));
			panel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

				@Override
				public void onExpand(View handle, View content) {
					tagAction("Restaurant");
					expandInfos.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_arrow_up, 0);
				}

				@Override
				public void onCollapse(View handle, View content) {
					expandInfos.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_arrow_down, 0);
				}
			});
			panel.setVisibility(View.VISIBLE);
		} else {
			panel.setVisibility(View.GONE);
		}

		panel = (ExpandablePanel) root.findViewById(R.id.srd_cafe_panel);
		// The cafe panel needs the LeCafe flag as well as text.
		if ((resort.LeCafe) && (resort.cafe != null)) {
			final TextView expandInfos = (TextView) panel.findViewById(R.id.expandInfos);
			expandInfos.setText(R.string.hotel_cafe);
			final TextView valueInfos = (TextView) panel.findViewById(R.id.valueInfos);
			valueInfos.setText(Html.fromHtml(resort.cafe));
			panel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

				@Override
				public void onExpand(View handle, View content) {
					tagAction("Cafe");
					expandInfos.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_arrow_up, 0);
				}

				@Override
				public void onCollapse(View handle, View content) {
					expandInfos.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_arrow_down, 0);
				}
			});
			panel.setVisibility(View.VISIBLE);
		} else {
			panel.setVisibility(View.GONE);
		}
	}

	/******************************************************************************************/
	private String getShortMonth(int month) {
		// month is 0-based like Calendar.MONTH and indexes short_months directly, so the array
		// needs 12 entries.
		return getResources().getStringArray(R.array.short_months)[month];
	}

	/*******************************************
	 * Check for Resort brands
	 *****************************************/
	@SuppressWarnings("UnusedParameters")
	private int getMarkerIcon(String brand, boolean isSelected, boolean isAvailable) {
		ALog.i(this.getClass(), "Marker: selected=" + isSelected + ",available=" + isAvailable);
		// Maps each brand to a map logo: CA, KY, PC, JJ and KP each have one, GT, TI and RT share
		// the Golden Tulip one, and any other brand gets the app logo. brand must not be null.
		return (brand.equals(ResortBrands.CA.toString())) ? R.drawable.ic_map_campanile
				: (brand.equals(ResortBrands.KY.toString())) ? R.drawable.ic_map_kyriad
						: (brand.equals(ResortBrands.PC.toString())) ? R.drawable.ic_map_premiereclasse
								: (brand.equals(ResortBrands.JJ.toString())) ? R.drawable.ic_map_jijiang
										: (brand.equals(ResortBrands.KP.toString())) ? R.drawable.ic_map_kyriadprestige
												: ((brand.equals(ResortBrands.GT.toString()))
														|| (brand.equals(ResortBrands.TI
																.toString())) || (brand
														.equals(ResortBrands.RT.toString()))) ? R.drawable.ic_map_goldentulip
														: R.drawable.ic_logo;
	}

	// ////////////////////////////////////////////
	// pub banner
	// ////////////////////////////////////////////
	private class CheckAndDownloadPromoBanner extends AsyncTask<Void, Void, Void> {
		/**
		 * Checks the promo image URL off the main thread, then loads the image into mPromoImage on
		 * the main thread, only when the URL answered 200.
		 */
		String url;
		Boolean isValid = false;

		public CheckAndDownloadPromoBanner(String url) {
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the blocking HEAD request on the background thread.
			isValid = exists(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			if (isValid) {
				// Download the image and set
				mPromoImage.getPictoPhoto(resort.getPromoImgUrl(mContext), ScaleType.FIT_XY, false);
				mPromoImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here so populateViewForOrientation and the listeners can use the activity; attach
		// runs before onCreateView.
		mActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// For the favorite-no-rooms type, the host activity is finished along with the fragment.
		if (mType == TYPE_FAVORITE_NO_ROOMS) {
			getActivity().finish();
		}
	}

	/********************************************************************************/
	protected void tagPage() {

		// Chooses the page name by type: favorite types use FavHotels, last-viewed uses
		// LastViewed, and last searches and all other types use Search.
		switch (mType) {
		case TYPE_FAVORITE:
		case TYPE_FAVORITE_NO_ROOMS:
			AnalyticsManager.sendPage("FavHotels.HotelDetails");
			break;
		case TYPE_LAST_SEARCHES:
			AnalyticsManager.sendPage("Search.HotelDetails");
			break;
		case TYPE_LAST_VIEWED:
			AnalyticsManager.sendPage("LastViewed.HotelDetails");
			break;
		default:
			AnalyticsManager.sendPage("Search.HotelDetails");
		}
	}

	protected void tagAction(String action) {

		// Uses the same type-to-screen mapping as tagPage, sending the action with the resort
		// code.
		switch (mType) {
		case TYPE_FAVORITE:
		case TYPE_FAVORITE_NO_ROOMS:
			AnalyticsManager.sendActionWithHotelID("FavHotels.HotelDetails", action, resort.code);
			break;
		case TYPE_LAST_SEARCHES:
			AnalyticsManager.sendActionWithHotelID("Search.HotelDetails", action, resort.code);
			break;
		case TYPE_LAST_VIEWED:
			AnalyticsManager.sendActionWithHotelID("LastViewed.HotelDetails", action, resort.code);
			break;
		default:
			AnalyticsManager.sendActionWithHotelID("Search.HotelDetails", action, resort.code);
		}
	}

	protected void tagAction(String action, String param) {

		// Adds one extra parameter to the action event, using the same screen mapping.
		switch (mType) {
		case TYPE_FAVORITE:
		case TYPE_FAVORITE_NO_ROOMS:
			AnalyticsManager.sendActionWithHotelIDAndParam("FavHotels.HotelDetails", action, resort.code, param);
			break;
		case TYPE_LAST_SEARCHES:
			AnalyticsManager.sendActionWithHotelIDAndParam("Search.HotelDetails", action, resort.code, param);
			break;
		case TYPE_LAST_VIEWED:
			AnalyticsManager.sendActionWithHotelIDAndParam("LastViewed.HotelDetails", action, resort.code, param);
			break;
		default:
			AnalyticsManager.sendActionWithHotelIDAndParam("Search.HotelDetails", action, resort.code, param);
		}
	}
}
