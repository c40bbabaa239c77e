/*
 * Shows the user's favourite resorts in a list, with an optional auto-sliding banner pager above
 * it and an edit toggle in the action bar. onCreateView wires the views in a fixed order, then
 * refreshList copies the persisted favourites into mFavoritesResort, the list shared with
 * ResortFavoritesAdapter. Removal, from the long-press dialog or from the remove control on a row,
 * first deletes the favourite from PersistedResorts and then animates the row away.
 * MyOnDismissCallback then shrinks the local list and switches between the list and the
 * empty-state layout. The banner slides through a Handler that reposts itself every
 * SLIDE_TIME_FRAME milliseconds until the pager is touched or the view is destroyed.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nhaarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.adapters.BannerPagerAdapter;
import fr.calnevia.campanile.adapters.ResortFavoritesAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.cms.data.BannersDto.Response.Location;
import fr.calnevia.campanile.cms.data.BannersDto.Response.Location.Banner;
import fr.calnevia.campanile.listeners.OnBannerClickListener;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.CampanileViewPager;
import fr.calnevia.campanile.view.ResortFavoriteItemCell;

import java.util.ArrayList;

public class FavouritesHomeFragment extends Fragment implements ResortFavoriteItemCell.ResortFavoriteItemListener, OnBannerClickListener {
    /**
     * Message code that drives the banner auto-slide; handleMessage reschedules only messages
     * carrying this code.
     */
    private static final int BANNER_SLIDE_HANDLER_MSG_WHAT = 1;
    /**
     * Delay in milliseconds between two automatic banner pages, so 4000 gives one slide every four
     * seconds.
     */
    private static final int SLIDE_TIME_FRAME = 4000;

    private Context mContext;

    private View mContent;

    /**
     * Backing list handed to ResortFavoritesAdapter by reference; it is refilled in place and
     * never replaced, so the adapter keeps reading the same instance.
     */
    private final ArrayList<Resort> mFavoritesResort = new ArrayList<Resort>();
    private ListView mResultsListView;
    private LinearLayout mNoFavoritesLayout;
    private PersistedResorts mPersistResorts;
    private CampanileViewPager mBannerPager;
    private BannerPagerAdapter mBannerPagerAdapter;
    private ToggleButton mEditToggleButton;
    private ResortFavoritesAdapter mAdapter;
    private AnimateDismissAdapter mAnimateDismissAdapter;

    public FavouritesHomeFragment() {

    }

    public static FavouritesHomeFragment create(){
        return new FavouritesHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AnalyticsManager.sendPage("FavHotels");

        mContext = this.getActivity();

        mContent = inflater.inflate(R.layout.screen_favourites_home_fragment, container, false);

        mPersistResorts = PersistedResorts.getCurrent(mContext);

        mResultsListView = (ListView) mContent.findViewById(R.id.sfhf_favorites_lv);

        setupBanner();

        // The adapter reads mFavoritesResort directly, so it must exist before refreshList fills
        // the list; this fragment is passed as the row listener for clicks, long presses and
        // remove taps.
        mAdapter = new ResortFavoritesAdapter(mContext, mFavoritesResort, this); 
        // The dismiss wrapper animates rows out of mResultsListView and reports the dismissed
        // positions to MyOnDismissCallback, which does the actual removal.
        mAnimateDismissAdapter = new AnimateDismissAdapter(mAdapter, new MyOnDismissCallback());
        mAnimateDismissAdapter.setAbsListView(mResultsListView);
        mResultsListView.setAdapter(mAdapter);

        setupNoFavorites();

        ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.FAVORITE_HOME);;

        setupActionBar();

        ((HomeActivity) getActivity()).hideKeyboard();

        // Runs last because it touches mAdapter, mNoFavoritesLayout and mEditToggleButton, which
        // are only created by the calls above; calling it earlier would hit null fields.
        refreshList();

        return mContent;
    }

	private void setupNoFavorites() {
		mNoFavoritesLayout = (LinearLayout) mContent.findViewById(R.id.sfhf_no_favorites_ll);
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.ic_emptydata_nofavourite_small, ImageSpan.ALIGN_BASELINE);
        String text = getString(R.string.favorites_how_to_add);
        SpannableString buildSpan = new SpannableString(text);
		// the "xxxx" placeholder in the text is replaced by the icon
		int index = text.indexOf("xxxx");
		// The string resource must contain the placeholder: if indexOf returns -1 the span would
		// start at -1 and setSpan throws. If the placeholder starts at character 10, the icon
		// covers characters 10 to 14.
		buildSpan.setSpan(imageSpan, index, index + 4, 0);
		TextView favoritesHowTo = (TextView) mNoFavoritesLayout.findViewById(R.id.sfnff_info_tv);
		favoritesHowTo.setText(buildSpan);
	}
    
    /**
     * Builds the custom action bar header around the edit toggle and installs it on the hosting
     * HomeActivity's support action bar, replacing the title.
     */
    private void setupActionBar() {
    	LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View inflatedLayout = layoutInflater.inflate(R.layout.header_favourite_hotels, null);

    	 mEditToggleButton = (ToggleButton) inflatedLayout.findViewById(R.id.hfh_action_tgl);
         mEditToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                 // Checking enters edit mode and relabels the button Cancel; unchecking leaves it
                 // and relabels it Edit. notifyDataSetChanged makes each visible row redraw in the
                 // new mode.
                 if ( isChecked ) {
                     AnalyticsManager.sendAction("FavHotels", "Modify");
                     mEditToggleButton.setText(R.string.default_cancel);
                     mAdapter.setIsEditMode(isChecked);
                     mAdapter.notifyDataSetChanged();
                 } else {
                     AnalyticsManager.sendAction("FavHotels", "Cancel");
                     mEditToggleButton.setText(R.string.default_edit);
                     mAdapter.setIsEditMode(isChecked);
                     mAdapter.notifyDataSetChanged();
                 }
             }
         });
         
			ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(inflatedLayout);
	}
    
    /**
     * Looks for the first location of type "favorite" in the banners loaded by the application,
     * keeps only banners with a non-empty picture, and shows them in the pager. Nothing happens
     * unless the banners DTO exists and its status code is 200.
     */
    private void setupBanner() {
    	mBannerPager = (CampanileViewPager) mContent.findViewById(R.id.sfhf_banner_pager);
    	
		if (CampanileApplication.getInstance().getBannersDto() != null&&CampanileApplication.getInstance().getBannersDto().getStatus().getCode() == 200) {
			for (Location location : CampanileApplication.getInstance().getBannersDto().getResponse().getLocations()) {
				if (location.getType().equals("favorite")) {
					if (location.getBanners() != null && location.getBanners().length > 0) {
						ArrayList<Banner> filteredBanners = new ArrayList<Location.Banner>();
						for (Banner banner : location.getBanners()) {
  							if (banner.getPicture() != null && !banner.getPicture().isEmpty()) {
								filteredBanners.add(banner);
						}
						}
						
						// With at least one usable banner the pager is shown and the method
						// returns; the hide below is reached only when every banner lacked a
						// picture.
						if (!filteredBanners.isEmpty()) {
							mBannerPager.setVisibility(View.VISIBLE);
						    mBannerPagerAdapter = new BannerPagerAdapter(mContext, filteredBanners, this);
						    mBannerPager.setAdapter(mBannerPagerAdapter);
						    // The pager starts at the position the adapter reports as its centre
						    // instead of position zero, without animation.
						    mBannerPager.setCurrentItem(mBannerPagerAdapter.getCenterPosition(), false);
						    
						    // A single banner has nothing to slide to, so the timer and the touch
						    // listener are set up only for two or more.
						    if (filteredBanners.size() > 1) {
						    	handler.sendEmptyMessageDelayed(BANNER_SLIDE_HANDLER_MSG_WHAT, SLIDE_TIME_FRAME);
							    // Any touch cancels the pending slide and nothing here reposts it,
							    // so auto-sliding stays off for the rest of this view; returning
							    // false lets the pager still handle the swipe.
							    mBannerPager.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										ALog.i("BANNER PERFORMING ON TOUCH");
										if (handler != null) {
											handler.removeMessages(BANNER_SLIDE_HANDLER_MSG_WHAT);
										}
										
										return false;
									}
								});
						    }
							return;
						}
						mBannerPager.setVisibility(View.GONE);
					}
					// Only the first location of type "favorite" is used; when its banner array is
					// null or empty the pager keeps the visibility set by the layout.
					break;
				}
			}
		}
	}
    
    /**
     * Reloads favourites from PersistedResorts into the shared list in place, then shows either
     * the list with the edit toggle or the empty-state layout; zero favourites shows the empty
     * layout and hides both the list and the toggle.
     */
    private void refreshList() {
        mFavoritesResort.clear();
        mFavoritesResort.addAll(mPersistResorts.getFavorites());
        mAdapter.notifyDataSetChanged();
        
        mNoFavoritesLayout.setVisibility(mFavoritesResort.size() == 0 ? View.VISIBLE : View.GONE);
        mResultsListView.setVisibility(mFavoritesResort.size() == 0 ? View.GONE : View.VISIBLE);
        mEditToggleButton.setVisibility(mFavoritesResort.size() == 0 ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public void clickItem(Resort resort) {
    	((HomeActivity)getActivity()).pushFragment(ResortFragment.newInstance(resort, ResortFragment.TYPE_FAVORITE), true, true);
    }
    
    @Override
    public void longPress(final Resort resort, final int position) {
        // The dialog has a single entry, so any tap on it deletes.
        final CharSequence[] items = {getString(R.string.delete)};
        showDeleteDialog(resort, position, items);
    }

    private void showDeleteDialog(final Resort resort, final int position, CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name)
                .setIcon(getResources().getDrawable(R.drawable.ic_logo))
                .setItems(items, new DialogInterface.OnClickListener() {
                    // The favourite leaves the persisted store before the row animation starts.
                    // The local list shrinks when the animation ends.
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsManager.sendAction("FavHotels", "Delete");
                        mPersistResorts.removeFavoriteResort(resort.code, mContext);
                        mAnimateDismissAdapter.animateDismiss(position);
                    }
                }).show();
    }
    
    @Override
    public void removeResortClick(Resort resort, int position) {
        mPersistResorts.removeFavoriteResort(resort.code, mContext);
        mAnimateDismissAdapter.animateDismiss(position);
    }
    
    /**
     * Called by AnimateDismissAdapter once the row animation ends.
     */
    private class MyOnDismissCallback implements OnDismissCallback {
        @Override
        public void onDismiss(final AbsListView listView, final int[] reverseSortedPositions) {
            // The positions arrive highest first, so each removal leaves the lower indices still
            // pointing at their rows; for positions 5 and 2, removing 5 leaves index 2 unchanged.
            for ( int position : reverseSortedPositions ) {
                mAdapter.remove(position);
            }

            // Repeats refreshList's visibility switch, because the last favourite may just have
            // gone.
            mNoFavoritesLayout.setVisibility(mFavoritesResort.size() == 0 ? View.VISIBLE : View.GONE);
            mResultsListView.setVisibility(mFavoritesResort.size() == 0 ? View.GONE : View.VISIBLE);
            mEditToggleButton.setVisibility(mFavoritesResort.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the pending slide message so the handler does not page a pager whose view has been
        // torn down.
        handler.removeMessages(BANNER_SLIDE_HANDLER_MSG_WHAT);
        super.onDestroyView();
    }

	
	@Override
	public void onBannerClick(Banner banner) {
		// An external link opens its value in whatever app handles ACTION_VIEW for that URI, an
		// in-app-webview link pushes a web fragment onto HomeActivity's stack, and any other link
		// type does nothing.
		if (banner.getLink_type().equals("external")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink_value()));
			mContext.startActivity(browserIntent);
		}
		else if (banner.getLink_type().equals("in-app-webview")) {
			((HomeActivity) getActivity()).pushFragment(CampanileWebFragment.newInstance(banner.getLink_value(), null, false), true, true);
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment. Each slide message pages the banner right and posts the next one
	 * SLIDE_TIME_FRAME later, an endless cycle until a touch or onDestroyView removes the pending
	 * message.
	 */
	private final Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	final int what = msg.what;
		    	ALog.i(FavouritesHomeFragment.class, "HANDLER GOT MSG WHAT: " + what);
		        mBannerPager.pageRight();
		        if (msg.what == BANNER_SLIDE_HANDLER_MSG_WHAT) {
		        	handler.sendEmptyMessageDelayed(BANNER_SLIDE_HANDLER_MSG_WHAT, SLIDE_TIME_FRAME);
		        }
		        else {
		        	ALog.i("HANDLER BANNER SHOULD STOP");
		        	handler.removeMessages(BANNER_SLIDE_HANDLER_MSG_WHAT);
		        }
		    }
	};

}
