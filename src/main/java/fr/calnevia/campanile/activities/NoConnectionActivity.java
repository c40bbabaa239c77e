/*
 * Shows the no-internet screen, whose new-search button closes this activity.
 */
package fr.calnevia.campanile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import fr.calnevia.campanile.R;

public class NoConnectionActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_no_internet_layout);
        ((Button) findViewById(R.id.snif_new_search_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish() only closes this screen and starts no new search here.
                finish();
            }
        });
    }
}
