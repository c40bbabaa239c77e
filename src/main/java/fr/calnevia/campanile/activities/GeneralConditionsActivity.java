/*
 * Shows the terms and conditions URL from the current SearchCriteria's reservation data in a
 * WebView, under a custom header with a back button. If the criteria, its reservation data or the
 * URL is null, nothing is loaded and the page stays empty. The back key, the header button and the
 * home item all close the screen.
 */
package fr.calnevia.campanile.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.SearchCriteria;

public final class GeneralConditionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_conditions);

        SearchCriteria criteria = SearchCriteria.getCurrent(this);

        if (criteria != null && criteria.reservationData != null
        		&& criteria.reservationData.termsAndConditions != null) {

            WebView view = (WebView) this.findViewById(R.id.general_conditions);

            // Returning false keeps every link the page follows inside this WebView.
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false; // force webview to load all urls inline
                }
            });

            view.loadUrl(criteria.reservationData.termsAndConditions);
        }

        setupActionBar();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// This calls the base back handling directly, not the override above.
			super.onBackPressed();
		}
		return true;
	}

    private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();

		LayoutInflater inflater = LayoutInflater.from(this);

		View headerLayout = inflater.inflate(R.layout.header_general_conditions, null);

		View bBack = headerLayout.findViewById(R.id.backButton);

		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// The custom view replaces the title and up arrow, which are switched off below.
		actionBar.setCustomView(headerLayout);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
	}

}
