/*
 * Shows TripAdvisor reviews for one resort. onCreate reads the resort from the fragment arguments.
 * onCreateView builds a header with the rating image and review count, shows a loading dialog,
 * starts a 500 ms timer thread and requests the expanded reviews by resort code through Volley
 * listeners. The timer and the request both call closeProgressBarView, which dismisses the dialog
 * only once the timer flag is set. With a reply at 200 ms, nothing closes then and the timer
 * closes it at 500 ms; with a reply at 900 ms, the timer has already closed it and dismiss runs
 * again.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.adapters.TripAdvisorReviewsAdapter;
import fr.calnevia.campanile.cms.api.APIRequestTripAdvisor;
import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorReview;
import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorReviewExpand;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;

import java.util.ArrayList;
import java.util.List;

public class TripAdvisorReviews extends Fragment { 
	
	private View mContent;
	private TextView tripNumberReviews;
	private ListView tripAdvisorListReviews;
	private APIRequestTripAdvisor tripAdvisorRequest;
	private List<TripAdvisorReview> listDataHeader;
	private View header;
	private ProgressBarAnimationDialog dialogProgressBar;
	/**
	 * Stays false until the timer's posted runnable sets it, so earlier close calls do nothing.
	 */
	private boolean progressBarTimerFinished=false;
	private AsyncImageView tripReviewImage;
	private static final String RESORT = "resort";
	/**
	 * The resort passed to newInstance, kept in the fragment arguments.
	 */
	private Resort myResort;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Reads a Parcelable, so the fragment must be built through newInstance. Without that
		// argument myResort is null and onCreateView loads nothing.
		myResort = getArguments().getParcelable(RESORT);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((HomeActivity)getActivity()).switchHeader(HomeActivity.HeaderType.TA_REVIEW);		
		mContent = inflater.inflate(R.layout.trip_advisor_reviews,container,false);			
		tripAdvisorListReviews = (ListView)mContent.findViewById(R.id.tripAdvisorListReviews);
		dialogProgressBar  = new ProgressBarAnimationDialog(getActivity());		
		dialogProgressBar.setText(getActivity().getString(R.string.loading));
		
		// Inflated without a parent because it is added to the list as a header view.
		header = this.getLayoutInflater(savedInstanceState).inflate(R.layout.item_trip_advisor_title, null);					
		tripReviewImage = (AsyncImageView)header.findViewById(R.id.srri_trip_advisor_rating);
		tripNumberReviews = (TextView)header.findViewById(R.id.numberOfReviewTripAdvisor);	
		
		 
		// For a null resort, no header, dialog or request is set up and the list stays as
		// inflated.
		if(myResort !=null){
				// Both the rating image URL and the review count come from the resort's
				// TripAdvisor item.
				tripReviewImage.getMyPhoto(myResort.tripAdvisorItem.getRating_image_url(),ImageView.ScaleType.FIT_XY,false);
				
				tripNumberReviews.setText(myResort.tripAdvisorItem.getNum_reviews() +" "+getString(R.string.tripAdvisorNumReviewsTravelerText));
				tripAdvisorListReviews.addHeaderView(header);
				
				tripAdvisorRequest = new APIRequestTripAdvisor(getActivity());
				listDataHeader = new ArrayList<TripAdvisorReview>();				
				
				dialogProgressBar.show();
				dialogProgressBar.getBannerAnimation().start();
				this.setProgressBarTimerStart();			
				
				// Reviews are requested by resort code. The answer comes back through one of the
				// two listeners below.
				tripAdvisorRequest.getReviewsExpand(myResort.code, new Response.Listener<TripAdvisorReviewExpand>() {
					@Override
					public void onResponse(TripAdvisorReviewExpand response) {
						
						// A null reply or a detached fragment sets no adapter. Only the timer then
						// closes the dialog.
						if(response != null && getActivity() != null){
							tripAdvisorListReviews.setVisibility(View.VISIBLE);						
							TripAdvisorReviewsAdapter adapterTA = new TripAdvisorReviewsAdapter(TripAdvisorReviews.this.tripAdvisorListReviews,
									getActivity(),R.layout.item_trip_advisor_review, response.getData());
							tripAdvisorListReviews.setAdapter(adapterTA);
							
							closeProgressBarView();	
						}
					}
				}, new Response.ErrorListener() {					
					@Override
					public void onErrorResponse(VolleyError error) {						
						// On error the list stays hidden; the dialog still closes once the timer
						// has finished.
						closeProgressBarView();						
					}
				});				
			}
		
		
		
		
		return mContent;
	}
	
	
	/**
	 * Pairs with onCreate: the resort travels as a Parcelable under the "resort" key.
	 */
	public static TripAdvisorReviews newInstance(Resort extraResort) {		
		TripAdvisorReviews fr = new TripAdvisorReviews();
		Bundle args = new Bundle();
		args.putParcelable(RESORT, extraResort);
		fr.setArguments(args);
		return fr;
	}

	
	public void setProgressBarTimerStart() {
		Log.e("timer", "timer setProgressBarTimerStart");
		// Each call starts its own thread, so calling it twice sets the flag twice.
		new WaitThread().start();
	}
	
	// Keeps the progress dialog visible for at least 500 ms
	public class WaitThread extends Thread {

		@Override
		public void run() {
			try {
				// Sleeps on the worker thread so the UI thread is not blocked during the wait.
				Thread.sleep(500);
				// The flag is set on the main thread, even if the fragment is detached by now.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						try {
							setProgressBarTimerFinished(true);
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}


	public void setProgressBarTimerFinished(boolean progressBarTimerFinished) {
		this.progressBarTimerFinished = progressBarTimerFinished;		
		closeProgressBarView();
	}

	public void closeProgressBarView(){
		// The only gate: once the flag is true, every call dismisses, whether or not reviews have
		// arrived.
		if(progressBarTimerFinished){
			dialogProgressBar.dismiss();	
		}
	}
	

}
