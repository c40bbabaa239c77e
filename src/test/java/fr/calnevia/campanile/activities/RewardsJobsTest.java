/*
 * Drives the rewards screen end to end. openRewards clicks the search home's cards row and builds
 * SelectRewardsActivity from the intent that click started. Each test then fills fields with enter
 * and submits with connect, which waits for the activity's mLoading flag to drop and collects the
 * text of any error dialogs. A connected card reaches the home only when a result is delivered to
 * it by hand, after which the cards row and the next search reflect it.
 */
package fr.calnevia.campanile.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import fr.calnevia.campanile.R;
import start.Screen;
import support.AppTestCase;

import static fr.calnevia.campanile.activities.fragment.SearchJobsTest.forgetCriteria;
import static fr.calnevia.campanile.activities.fragment.SearchJobsTest.openHome;
import static fr.calnevia.campanile.activities.fragment.SearchJobsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A loyalty card or corporate id on the rewards screen, opened from the search home. */
public class RewardsJobsTest extends AppTestCase {

    /**
     * Runs after every test so criteria left by a connected card do not reach later tests.
     */
    @After
    public void forget() throws Exception {
        forgetCriteria();
    }

    /**
     * home and opened are kept so a test can later hand a result back to the same home for the
     * same request intent.
     */
    HomeActivity home;
    SelectRewardsActivity rewards;
    Intent opened;

    private void openRewards() throws Exception {
        home = openHome();
        home.findViewById(R.id.sshf_cards_tv).performClick();
        // Under Robolectric the click only records the start request, so the activity is built
        // here from that intent to receive the same extras.
        opened = shadowOf(home).getNextStartedActivity();
        rewards = Robolectric.buildActivity(SelectRewardsActivity.class, opened).setup().get();
    }

    private void enter(int field, String text) {
        ((TextView) rewards.findViewById(field)).setText(text);
    }

    /** Presses the form's button; the text of the error dialog then shown, or "" once the reply is in. */
    private String connect(int button) throws Exception {
        rewards.findViewById(button).performClick();
        // settle polls until the callable returns true, so dialogs are read only after the reply,
        // or its failure, has been handled.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return !rewards.mLoading;
            }
        });
        String errors = "";
        // Only dialogs still showing that hold the dbfe_subtitle_tv view are read. Each one is
        // dismissed after reading, so a later connect call in the same test sees only its own
        // errors.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.dbfe_subtitle_tv) != null) {
                errors += Screen.texts(dialog.getWindow().getDecorView());
                dialog.dismiss();
            }
        return errors;
    }

    @Test
    public void loyaltyCardGoesWithTheNextSearch() throws Exception {
        openRewards();
        enter(R.id.edit_passforyou_login, "Martin");
        enter(R.id.edit_passforyou_cardnumber, "9250000000017");
        assertEquals("", connect(R.id.button_passforyou_connect));
        assertEquals("Martin Claire", ((TextView) rewards.findViewById(R.id.tv_passforyou_login_name)).getText().toString());
        rewards.finish();
        // Finishing the activity alone does not reach the home, so the result is delivered here.
        // The home refreshes its cards row even on RESULT_CANCELED.
        shadowOf(home).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals("Pass For You: Martin Claire", ((TextView) home.findViewById(R.id.sshf_cards_tv)).getText().toString());
        ((TextView) home.findViewById(R.id.sshf_location_edt)).setText("Lyon");
        assertTrue(search(home).contains("Lyon Confluence"));
        // The search request sent to the server must carry the card's name id, read back from the
        // server's last search.
        assertEquals(500001, server.lastSearchNameId());
    }

    @Test
    public void wrongCardOrIdRefused() throws Exception {
        openRewards();
        enter(R.id.edit_passforyou_login, "Martin");
        enter(R.id.edit_passforyou_cardnumber, "9250000000099");
        assertTrue(connect(R.id.button_passforyou_connect).contains(rewards.getString(R.string.invalid_reward_data)));
        enter(R.id.edit_corporate_cardnumber, "NOBODY");
        assertTrue(connect(R.id.button_corporate_connect).contains(rewards.getString(R.string.invalid_id_number)));
    }

    @Test
    public void emptyFieldsRefused() throws Exception {
        openRewards();
        enter(R.id.edit_passforyou_login, "Martin");
        // With only the login filled in, each form refuses with its own message: one for the card
        // form's missing number, another for the empty corporate id.
        assertTrue(connect(R.id.button_passforyou_connect).contains(rewards.getString(R.string.missing_few_information)));
        assertTrue(connect(R.id.button_corporate_connect).contains(rewards.getString(R.string.forgot_your_id)));
    }
}
