/*
 * Shows the settings page: two toggles for notification preferences stored in
 * LouvreSharedPreferences, and four text rows that each push another fragment onto the
 * HomeActivity stack. Each toggle is loaded from its preference with false as the default, and
 * each later change writes the new value back and moves the label through updateToggleButton. The
 * legal notice and terms rows open web pages whose URLs are read from the application's config at
 * the moment of the tap.
 */
package fr.calnevia.campanile.activities.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Metrics;

public class MoreHomeFragment extends Fragment  {
    private View mContent;

    /**
     * Preference keys; the stored values are found by these exact strings, so changing one makes
     * its saved choice read as false again.
     */
    public static final String NOTIFICATION_MY_BOOKING = "notificatin_my_bookins";
    public static final String NOTIFICATION_SECIAL_OFFERS = "notificatin_special_offers";

    private ToggleButton mAlertAboutMyBookingBtn;
    private ToggleButton mSpecialOffersBtn;
    private TextView mLegalNoticeView;
    private TextView mTermsAndConditionsView;
    private TextView mPreviousSearchesView;
    private TextView mRecentlyViewedHotelsView;

    public static MoreHomeFragment newInstance() {
        return new MoreHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.screen_more_home_fragment, container, false);
        mAlertAboutMyBookingBtn = (ToggleButton) mContent.findViewById(R.id.smhf_alerts_about_my_bookings_tgl);
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it back.
        mAlertAboutMyBookingBtn.setChecked(LouvreSharedPreferences.getBooleanPreference(getActivity(), NOTIFICATION_MY_BOOKING, false));
        mAlertAboutMyBookingBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateToggleButton(buttonView, isChecked);
                LouvreSharedPreferences.setBooleanPreference(getActivity(), NOTIFICATION_MY_BOOKING, isChecked);
            }
        });
        // Called by hand because the listener was not in place when the stored state was applied.
        updateToggleButton(mAlertAboutMyBookingBtn, mAlertAboutMyBookingBtn.isChecked());

        mSpecialOffersBtn = (ToggleButton) mContent.findViewById(R.id.smhf_special_offers_tgl);
        mSpecialOffersBtn.setChecked(LouvreSharedPreferences.getBooleanPreference(getActivity(), NOTIFICATION_SECIAL_OFFERS, false));
        mSpecialOffersBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateToggleButton(buttonView, isChecked);
                LouvreSharedPreferences.setBooleanPreference(getActivity(), NOTIFICATION_SECIAL_OFFERS, isChecked);
            }
        });
        updateToggleButton(mSpecialOffersBtn, mSpecialOffersBtn.isChecked());

        mLegalNoticeView = (TextView) mContent.findViewById(R.id.smhf_legal_notice_tv);
        // The URL is looked up on each tap rather than when the view is built, so the config
        // current at tap time is used.
        mLegalNoticeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).pushFragment(CampanileWebFragment.newInstance(CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getWebview().getLegal_notice(),
																								null, false), true, true);	
			}
		});
        
        mTermsAndConditionsView = (TextView) mContent.findViewById(R.id.smhf_terms_and_conditions_tv);
        // Same as the legal notice row, using the terms and conditions URL.
        mTermsAndConditionsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).pushFragment(CampanileWebFragment.newInstance(CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getWebview().getTerms_and_conditions(),
																								null, false), true, true);	
			}
		});
        
        mPreviousSearchesView = (TextView) mContent.findViewById(R.id.smhf_previous_searches_history_tv);
        mPreviousSearchesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).pushFragment(SearchHistoryFragment.newInstance(), true, true);	
			}
		});
        
        mRecentlyViewedHotelsView = (TextView) mContent.findViewById(R.id.smhf_recently_viewed_hotels_tv);
        mRecentlyViewedHotelsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).pushFragment(RecentlyViewedResorts.create(), true, true);	
			}
		});
        
        ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.MORE_HOME);

        return mContent;
    }

    /**
     * When checked, the label sits to the right with 15 dp of right padding; when unchecked, to
     * the left with 15 dp of left padding, converted to pixels through Metrics.
     */
    private void updateToggleButton(CompoundButton button, boolean isChecked) {
        if ( isChecked ) {
            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            button.setPadding(0, 0, Metrics.dpToPx(15), 0);
        } else {
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            button.setPadding(Metrics.dpToPx(15), 0, 0, 0);
        }
    }
}
