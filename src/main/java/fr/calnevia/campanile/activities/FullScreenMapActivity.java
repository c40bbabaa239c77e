/*
 * Shows one resort, passed in the "selectedRes" extra, as a marker on a full-screen Google map,
 * with a balloon panel under it showing the resort's name and, in search mode, its price and
 * TripAdvisor rating. onCreate reads the extras, wires the balloon and map listeners, and then
 * calls fillMapOnlyWithSelectedResort, which draws the marker already selected and zooms to it.
 * The balloon's tag is shared state: it holds the marker being shown, or null after a map tap. A
 * tap on the balloon closes the screen only while that tag is set. getMarkerIcon picks the pin
 * drawable from brand, selection and availability. The host's lifecycle calls are passed on to the
 * MapView.
 */
package fr.calnevia.campanile.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.fragment.ResortFragment;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;

public class FullScreenMapActivity extends BaseActivity {
	public static int TYPE_SEARCH = 0;
	public static int TYPE_FAVORITE = 1;
	public static int TYPE_BOOKINGS = 2;
	public static int TYPE_BOOKINGS_FROM_DETAILS = 3;
	public static int TYPE_FAVORITE_NO_ROOMS = 4;

	/**
	 * Taken from mapView in onCreate and used by both listeners and by
	 * fillMapOnlyWithSelectedResort.
	 */
	private GoogleMap map;
	private MapView mapView;
	
	/**
	 * Its tag holds the Marker whose details it shows, or null once a map tap hides it; the click
	 * listener tests this tag.
	 */
	private RelativeLayout ballonLayout;
	private int mType;
	/**
	 * Null when the "selectedRes" extra is absent; in that case no marker is drawn and marker
	 * clicks get the map's default handling.
	 */
	private Resort resort = null;

	/**
	 * Used only for the TripAdvisor rating image: cached on disk and in memory, decoded as RGB_565
	 * (2 bytes per pixel instead of 4), faded in over 500 ms.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_full_map);
        setupActionBar();

		// A missing "type_of_map" extra defaults to TYPE_SEARCH. That is the only mode the balloon
		// code checks for.
		this.mType = getIntent().getIntExtra("type_of_map",ResortFragment.TYPE_SEARCH);
		resort = (Resort)getIntent().getSerializableExtra("selectedRes");

		ballonLayout = (RelativeLayout)findViewById(R.id.balloon_layout);

		// The tag check means a tap closes the screen only while a marker is selected.
		ballonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ballonLayout.getTag() != null) {
					finish();
				}
			}
		});

		// Maps must be initialized before BitmapDescriptorFactory is used below; a failure is
		// rethrown unchecked, so the activity stops instead of drawing without icons.
		try {
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
				
		mapView = (MapView) findViewById(R.id.sfsm_map_view);
		// Forwards the saved state to the MapView; this must come before getMap.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();

		// The map shows a single resort, so the location layer, compass and zoom buttons are
		// switched off.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.setMyLocationEnabled(false);
		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);

		// Fills the balloon from the resort field and takes only the title from the clicked
		// marker; that works because fillMapOnlyWithSelectedResort adds exactly one marker.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				// Returning false hands the click back to the map's default marker behaviour.
				if (resort == null) {
					return false;
				}
				final TextView title = (TextView)ballonLayout.findViewById(R.id.balloon_item_title);
				title.setText(marker.getTitle());
				
				if (mType == ResortFragment.TYPE_SEARCH) {
					TextView snippet = (TextView)ballonLayout.findViewById(R.id.balloon_item_snippet);
					
					if (resort.minPrice != null) {
						snippet.setVisibility(View.VISIBLE);
						snippet.setText(getString(R.string.map_price_from,resort.minPrice));
					} else {
						snippet.setVisibility(View.VISIBLE);
						snippet.setText(getString(R.string.price_unavailable));
					}
					
					AsyncImageView trip_advisor_image = (AsyncImageView) ballonLayout.findViewById(R.id.srri_trip_advisor_rating);
					TextView reviews_number = (TextView) ballonLayout.findViewById(R.id.numberOfReviewTripAdvisor);
					TextView tripAdvisor = (TextView) ballonLayout.findViewById(R.id.srri_trip_advisor_text);
					
					// The rating row is shown only when the resort has a TripAdvisor item, its
					// brand is not PC, and the rating is non-blank; every other branch hides all
					// three views. Example: a rating of "  " trims to length 0 and hides them.
					if (resort.tripAdvisorItem != null) {
						if (!resort.brand.equals(Resort.ResortBrands.PC.toString())) {
							if (resort.tripAdvisorItem.getRating()!=null) {
								if (resort.tripAdvisorItem.getRating().trim().length() > 0) {
									tripAdvisor.setVisibility(View.VISIBLE);
									trip_advisor_image.setVisibility(View.VISIBLE);
									reviews_number.setVisibility(View.VISIBLE);
									trip_advisor_image.getMyPhoto(resort.tripAdvisorItem.getRating_image_url(), ImageView.ScaleType.FIT_XY, false, imageOptions);
									reviews_number.setText(resort.tripAdvisorItem.getNum_reviews()+ " "+getString(R.string.tripAdvisorNumReviewsText));
								} else {
									tripAdvisor.setVisibility(View.GONE);
									trip_advisor_image.setVisibility(View.GONE);
									reviews_number.setVisibility(View.GONE);
								}
							} else {
								tripAdvisor.setVisibility(View.GONE);
								trip_advisor_image.setVisibility(View.GONE);
								reviews_number.setVisibility(View.GONE);
							}
						} else {
							tripAdvisor.setVisibility(View.GONE);
							trip_advisor_image.setVisibility(View.GONE);
							reviews_number.setVisibility(View.GONE);
						}
					} else {
						tripAdvisor.setVisibility(View.GONE);
						trip_advisor_image.setVisibility(View.GONE);
						reviews_number.setVisibility(View.GONE);
					}
				}

				// Switches to the selected pin and stores the marker in the tag, which enables the
				// balloon's close-on-tap.
				marker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIcon(resort.brand,true,resort.isAvailable)));
				ballonLayout.setVisibility(View.VISIBLE);
				ballonLayout.setTag(marker);
				// The cast truncates the zoom, so 13.7 becomes 13 and the camera recentres at that
				// level or slightly further out.
				int zoom = (int)map.getCameraPosition().zoom;
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
				map.animateCamera(cameraUpdate);
				return true;
			}
		});

		// A tap on empty map hides the balloon and clears its tag, so a later balloon tap does
		// nothing until a marker is clicked again.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng position) {
				ballonLayout.setVisibility(View.GONE);
				ballonLayout.setTag(null);
			}
		});
		
		// Runs after the listeners are set, and opens the screen with the balloon already shown.
		fillMapOnlyWithSelectedResort();
	}
	
	/**
	 * Adds the resort's marker and fills the balloon the same way the marker click handler does.
	 * When the mode is not search, the price line is hidden as well. It then selects the marker
	 * and zooms to it.
	 */
	private void fillMapOnlyWithSelectedResort() {
		
		// Clearing first leaves the single resort marker as the only one on the map.
		this.map.clear();
		
		if (resort == null) {
			return;
		}
		
		LatLng position = new LatLng(resort.latitude, resort.longitude);
		String brand = resort.brand;
		boolean is_available = resort.isAvailable;
		
		Marker marker = this.map.addMarker(new MarkerOptions()
		.position(position)
		.title(resort.fullName())
		.icon(BitmapDescriptorFactory.fromResource(getMarkerIcon(brand, false,is_available))));
		final TextView title = (TextView)ballonLayout.findViewById(R.id.balloon_item_title);
		title.setText(resort.fullName());
		TextView snippet = (TextView)ballonLayout.findViewById(R.id.balloon_item_snippet);
		
		if (mType == ResortFragment.TYPE_SEARCH) {
			if (resort.minPrice != null) {
				snippet.setVisibility(View.VISIBLE);
				snippet.setText(getString(R.string.map_price_from,resort.minPrice));
			} else {
				snippet.setVisibility(View.VISIBLE);
				snippet.setText(getString(R.string.price_unavailable));
			}
			
			AsyncImageView trip_advisor_image = (AsyncImageView) ballonLayout.findViewById(R.id.srri_trip_advisor_rating);
			TextView reviews_number = (TextView) ballonLayout.findViewById(R.id.numberOfReviewTripAdvisor);
			TextView tripAdvisor = (TextView) ballonLayout.findViewById(R.id.srri_trip_advisor_text);
			
			if (resort.tripAdvisorItem != null) {
				if (!resort.brand.equals(Resort.ResortBrands.PC.toString())) {
					if (resort.tripAdvisorItem.getRating()!=null) {
						if (resort.tripAdvisorItem.getRating().trim().length() > 0) {
							tripAdvisor.setVisibility(View.VISIBLE);
							trip_advisor_image.setVisibility(View.VISIBLE);
							reviews_number.setVisibility(View.VISIBLE);
	
							trip_advisor_image.getMyPhoto(resort.tripAdvisorItem.getRating_image_url(), ImageView.ScaleType.FIT_XY, false, imageOptions);
							reviews_number.setText(resort.tripAdvisorItem.getNum_reviews()+ " "+getString(R.string.tripAdvisorNumReviewsText));
				             
						} else {
							tripAdvisor.setVisibility(View.GONE);
							trip_advisor_image.setVisibility(View.GONE);
							reviews_number.setVisibility(View.GONE);
						}
						
	
					} else {
						tripAdvisor.setVisibility(View.GONE);
						trip_advisor_image.setVisibility(View.GONE);
						reviews_number.setVisibility(View.GONE);
					}
				} else {
					tripAdvisor.setVisibility(View.GONE);
					trip_advisor_image.setVisibility(View.GONE);
					reviews_number.setVisibility(View.GONE);
					
				}
			} else {
				tripAdvisor.setVisibility(View.GONE);
				trip_advisor_image.setVisibility(View.GONE);
				reviews_number.setVisibility(View.GONE);
			}
		} else {
			// In the other modes only the title shows; the TripAdvisor views keep their layout
			// defaults.
			snippet.setVisibility(View.GONE);
		}
	
		// The marker is added with the plain pin and replaced right away with the selected one, so
		// it starts out selected and its tag is set.
		marker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIcon(this.resort.brand,true,this.resort.isAvailable)));
		ballonLayout.setVisibility(View.VISIBLE);
		ballonLayout.setTag(marker);
		// A fixed zoom of 13 is used here; later marker clicks keep the current zoom.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 13);
		map.animateCamera(cameraUpdate);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item closes the screen, but returning true reports every item as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onResume() {
		// MapView needs its host's lifecycle forwarded: onCreate, onResume, onPause, onDestroy and
		// onLowMemory are passed on here.
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unlike onResume and onPause, where the MapView is called first, here the activity's own
		// teardown runs before the MapView's.
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Matches brand against the enum names, so brand must not be null. GT, TI and RT share the
	 * Golden Tulip pins, and an unknown brand gets ic_logo whatever the flags. Example: "KY",
	 * selected, unavailable gives ic_map_kyriad_selected_unavailable.
	 */
	private int getMarkerIcon(String brand, boolean selected, boolean isAvailable) {
		
		ALog.i(getClass(),"Marker: selected="+ selected+",available="+isAvailable);
		if (brand.equals(Resort.ResortBrands.CA.toString())) {
			if (isAvailable) {
				return selected? R.drawable.ic_map_campanile_selected : R.drawable.ic_map_campanile;
			} else {
				return selected? R.drawable.ic_map_campanile_selected_unavailable : R.drawable.ic_map_campanile_unavailable; 
			}
		} else if (brand.equals(Resort.ResortBrands.KY.toString())) {
			if (isAvailable) {
				return selected? R.drawable.ic_map_kyriad_selected : R.drawable.ic_map_kyriad;
			} else {
				return selected? R.drawable.ic_map_kyriad_selected_unavailable : R.drawable.ic_map_kyriad_unavailable;
			}

		} else if (brand.equals(Resort.ResortBrands.PC.toString())) {
			if (isAvailable) {
				return selected? R.drawable.ic_map_premiereclasse_selected : R.drawable.ic_map_premiereclasse;
			} else {
				return selected? R.drawable.ic_map_premiereclasse_selected_unavailable : R.drawable.ic_map_premiereclasse_unavailable;
			}

		} else if (brand.equals(Resort.ResortBrands.JJ.toString())) {
			if (isAvailable) {
				return selected? R.drawable.ic_map_jijiang_selected : R.drawable.ic_map_jijiang;
			} else {
				return selected? R.drawable.ic_map_jijang_selected_unavailable : R.drawable.ic_map_jijiang_unavailable;
			}

		} else if (brand.equals(Resort.ResortBrands.KP.toString())) {
			if (isAvailable) {
				return selected? R.drawable.ic_map_kyriadprestige_selected : R.drawable.ic_map_kyriadprestige;
			} else {
				return selected? R.drawable.ic_map_kyriadprestige_selected_unavailable : R.drawable.ic_map_kyriadprestige_unavailable;
			}

		} else if (brand.equals(Resort.ResortBrands.GT.toString()) || brand.equals(Resort.ResortBrands.TI.toString()) || brand.equals(Resort.ResortBrands.RT.toString())) {
			if (isAvailable) {
				return selected? R.drawable.ic_map_goldentulip_selected : R.drawable.ic_map_goldentulip;
			} else {
				return selected? R.drawable.ic_map_goldentulip_selected_unavailable : R.drawable.ic_map_goldentulip_unavailable;
			}

		} else {
			return R.drawable.ic_logo;
		}
		
	}
	
	/**
	 * Hides the home icon, up arrow and title and shows an inflated header in their place; its
	 * back button closes the screen.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View headerView = getLayoutInflater().inflate(R.layout.header_title_booking_detail, null);

        TextView textView = (TextView) headerView.findViewById(R.id.headerTitleText);

		RelativeLayout bkBackButton = (RelativeLayout)headerView.findViewById(R.id.backButton);
		bkBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FullScreenMapActivity.this.finish();
			}
		});

		actionBar.setCustomView(headerView);
	}
}
