/*
 * Shows a web page whose URL comes from the intent's url_param extra, with JavaScript enabled, and
 * keeps every followed link inside the same WebView. The action bar carries a custom header with
 * the app name and a back area that closes the screen. The system back button also closes the
 * screen instead of stepping back through the page history.
 */
package fr.calnevia.campanile.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;

public class CampanileWebActivity extends BaseActivity
{
    private WebView            mWebView;

    public final static String URL_PARAM = "url_param";

    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_web_view_fragment);

        // set up the web view
        mWebView = (WebView) findViewById(R.id.swvf_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The custom client makes link clicks load in this view rather than in another app.
        mWebView.setWebViewClient(new CampanileWebViewClient());

        mUrl = getIntent().getStringExtra(URL_PARAM);      
        mWebView.loadUrl(mUrl);

        setupActionBar();
    }

    @Override
    public void onBackPressed()
    {
        this.finish();
        return;
    }

    private class CampanileWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // mUrl tracks the last URL reached through a link; the view loads it here, and
            // returning true keeps the WebView from handling the same request a second time.
            mUrl = url;
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Every menu item is reported as handled; the home item runs the inherited back handling
     * rather than the override above.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            super.onBackPressed();
        }
        return true;
    }
    
    private void setupActionBar()
    {
        ActionBar s = getSupportActionBar(); 
        s.setDisplayShowHomeEnabled(false);
        s.setDisplayHomeAsUpEnabled(false);
        s.setDisplayShowTitleEnabled(false);
        s.setDisplayShowCustomEnabled(true);

        View view = getLayoutInflater().inflate(R.layout.header_title_booking_detail, null);

        TextView headertitle = (TextView) view.findViewById(R.id.headerTitleText);
        headertitle.setText(getString(R.string.app_name));

        // The header's back area finishes the activity, just as the back button does.
        RelativeLayout list = (RelativeLayout) view.findViewById(R.id.backButton);
        list.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
       
        s.setCustomView(view);
    }
}
