/*
 * Shows a web page in a WebView, taking the URL, a header type and a horizontal-scroll flag from
 * the fragment arguments. onCreateView reads those arguments and sends an analytics page for the
 * legal and terms headers. It can also pin the horizontal touch position, then opens an animated
 * progress dialog and loads the URL. The inner WebViewClient keeps every link inside this WebView
 * and closes the dialog when a page finishes. The activity header switches to the given type only
 * when one was supplied.
 */
package fr.calnevia.campanile.activities.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;

/**
 * WebView screen
 */
public class CampanileWebFragment extends Fragment {

    private View mContent;

    private String mUrl;
    /**
     * Argument key for the address to load.
     */
    public static final String URL_PARAM = "url_param";
    private WebView mWebView;
    private ProgressBarAnimationDialog dialogProgressBar;

    private boolean disalbeHorisontalScroll;
    private Context context;

    /**
     * Stores all three values in the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static CampanileWebFragment newInstance(String url, HomeActivity.HeaderType headerType, boolean disableHorisontalScroll) {
        CampanileWebFragment fragment = new CampanileWebFragment();

        Bundle args = new Bundle();
        args.putString(URL_PARAM, url);
        args.putBoolean("disable_horisontal_scroll", disableHorisontalScroll);
        args.putSerializable("header_type", headerType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delegates to the three-argument factory.
     */
    public static CampanileWebFragment newInstance(String url, HomeActivity.HeaderType headerType, boolean disableHorisontalScroll, Context context) {
        return newInstance(url, headerType, disableHorisontalScroll);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Force Portrait orientation
         */
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each instance uses the header type it was created with.
        HomeActivity.HeaderType type = (HomeActivity.HeaderType) getArguments().getSerializable("header_type");

        mContent = inflater.inflate(R.layout.screen_web_view_fragment, container, false);

        mWebView = (WebView) mContent.findViewById(R.id.swvf_web_view);

        if(type == HomeActivity.HeaderType.LEGAL)
        {
          AnalyticsManager.sendPage("LegalNotice");
        }
        else  if(type == HomeActivity.HeaderType.TERM)
        {
            AnalyticsManager.sendPage("TermsConditions");
        }

        disalbeHorisontalScroll = getArguments().getBoolean("disable_horisontal_scroll");

        // Every move, up and cancel event gets the x of the last down event, so the WebView sees
        // only vertical movement. Returning false lets the WebView still handle the event as
        // usual.
        if(disalbeHorisontalScroll)
        {
            mWebView.setHorizontalScrollBarEnabled(false);
            // Keep the touch on the x position where it started to block horizontal scrolling
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                float m_downX;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            m_downX = event.getX();
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            event.setLocation(m_downX, event.getY());
                            break;
                        }
                    }

                    return false;
                }
            });
        }

        // Opened before loading starts and closed in onPageFinished or onDestroyView.
        dialogProgressBar = new ProgressBarAnimationDialog(getActivity());
        dialogProgressBar.show();
        dialogProgressBar.getBannerAnimation().start();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CampanileWebViewClient());

        mUrl = getArguments().getString(URL_PARAM);
        mWebView.loadUrl(mUrl);

        // A null type leaves the current header unchanged.
        if (type != null) {
            ((HomeActivity) getActivity()).switchHeader(type);
        }

        return mContent;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupActionBar();
    }

    @Override
    public void onDestroyView() {
        if (dialogProgressBar != null) {
            dialogProgressBar.dismiss();
            dialogProgressBar.getBannerAnimation().stop();
        }
        super.onDestroyView();
    }

    private void setupActionBar() {
    }

    /**
     * Loads every link in this same WebView rather than passing it elsewhere, and records the
     * newest URL in mUrl. onPageFinished runs again for each later page, so dismiss and stop are
     * called on each one.
     */
    private class CampanileWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mUrl = url;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dialogProgressBar.dismiss();
            dialogProgressBar.getBannerAnimation().stop();
        }
    }
}
