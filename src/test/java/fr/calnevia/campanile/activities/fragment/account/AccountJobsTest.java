/*
 * Tests the account screens reached from the drawer: sign-in, sign-up in its own SignUpActivity,
 * forgotten password and sign-out. The tests check alert dialogs, the fragment in realTabContent,
 * the loyalty data in SearchCriteria, persisted bookings and the members the server stores. Each
 * test opens a fresh HomeActivity with openAccount and keeps its ActivityController, so
 * replyAfterLeavingTheScreen can pause, stop, restart or destroy the activity while a request
 * runs. Tests that need a booking create it before openAccount. Sign-up tests build SignUpActivity
 * from the intent the home started for a result, and deliver its result back to the home by hand.
 */
package fr.calnevia.campanile.activities.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.account.SignUpActivity;
import fr.calnevia.campanile.model.CountryType;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.PersistedResorts;
import start.Screen;
import start.WatchStart;
import support.AppTestCase;

/** The customer account from the drawer's "my account": sign in, sign up, forgotten password, sign out. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Kept so that tests can drive the home's lifecycle while a request is still running.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    /** Opens "my account" from the drawer, after dismissing the "New application" dialog. */
    private void openAccount() throws Exception {
        // setup runs create, start and resume; the "New application" dialog is then cancelled, and
        // the drawer's account item is clicked.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        home.findViewById(R.id.myAccountItem).performClick();
        Screen.settle(null, 0);
    }

    /**
     * The fragment now in realTabContent, used to tell sign-in, profile and other screens apart.
     */
    private Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.realTabContent);
    }

    /**
     * Fills the email and password fields and taps sign in; it does not wait for the reply.
     */
    private void signIn(String email, String password) throws Exception {
        ((TextView) home.findViewById(R.id.account_email)).setText(email);
        ((TextView) home.findViewById(R.id.account_password)).setText(password);
        home.findViewById(R.id.account_sign_in).performClick();
    }

    /** The message of the account alert dialog, once it shows. */
    private String alert(final String tag) throws Exception {
        // Polls until a fragment with the tag exists, then reads alertMessage from its dialog.
        // Error alerts use "dialog"; the forgotten-password confirmation uses "dialog_alert".
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        DialogFragment d = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) d.getDialog().findViewById(R.id.alertMessage)).getText().toString();
    }

    @Test
    public void signInShowsTheProfileAndBookings() throws Exception {
        // The booking is made before the account screen opens, so that signing in can find it.
        bookForJean();
        openAccount();
        signInToProfile();
        assertEquals("Jean Dupont", ((TextView) home.findViewById(R.id.account_name)).getText().toString());
        assertEquals("jean.dupont@example.com", ((TextView) home.findViewById(R.id.account_email)).getText().toString());
        // Signing in also stores the account's loyalty card number in the current SearchCriteria.
        assertEquals("9250000000025", SearchCriteria.getCurrent(home).reservationData.helhoCardNumber);
    }

    /** Signs in as the stand-in's account; waits for its profile, loyalty data and bookings. */
    private void signInToProfile() throws Exception {
        signIn("jean.dupont@example.com", "Secret123");
        // All four checks must hold at once: the profile is showing, reservationData exists,
        // connectedAccount is set, and at least one booking is persisted. The null check comes
        // first so that connectedAccount is never read on null.
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() {
                ReservationData loyalty = SearchCriteria.getCurrent(home).reservationData;
                return current() instanceof ProfileFragment && loyalty != null && loyalty.connectedAccount && jeansBookings() > 0;
            }
        }));
    }

    /**
     * Counts persisted reservations that match both the account's email and resort CAPMO. Sign-in
     * waits for this count to be above zero; sign-out expects it to be zero.
     */
    private int jeansBookings() {
        int n = 0;
        for (Reservation r : PersistedResorts.getCurrent(home).reservations)
            if ("jean.dupont@example.com".equals(r.userAccount) && "CAPMO".equals(r.resortCode)) n++;
        return n;
    }

    /** Books a room for the account on the stand-in, as the booking screens send it. */
    private void bookForJean() throws Exception {
        // The stay starts 20 days from the current day.
        WatchStart.bookAtStandIn(app(), "Paris", "CAPMO", LocalDate.now().plusDays(20), true);
    }

    @Test
    public void signInWithEmptyFields() throws Exception {
        openAccount();
        // An email of a single space counts as empty and gives the fill-in-all-fields message.
        signIn(" ", "Secret123");
        assertEquals(app().getString(R.string.Please_fill_in_all_the_fields), alert("dialog"));
    }

    @Test
    public void signInWithBadEmail() throws Exception {
        openAccount();
        // An email with no @ part gives error_email_incorrect.
        signIn("jean.dupont", "Secret123");
        assertEquals(app().getString(R.string.error_email_incorrect), alert("dialog"));
    }

    @Test
    public void signInWithWrongPassword() throws Exception {
        openAccount();
        signIn("jean.dupont@example.com", "Wrong123");
        assertEquals(app().getString(R.string.customerAccountErrorSignIn), alert("dialog"));
        // The password is not written to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("Wrong123"));
    }

    @Test
    public void signInReplyAfterLeavingTheScreen() throws Exception {
        openAccount();
        // signIn returns nothing, so the lambda returns null to be a Callable.
        assertEquals(app().getString(R.string.customerAccountErrorSignIn), replyAfterLeavingTheScreen(() -> {
            signIn("jean.dupont@example.com", "Wrong123");
            return null;
        }, "dialog"));
    }

    /**
     * Sends a request twice: first with the screen sent to the background while it runs, giving
     * the message shown under tag on return; then with the screen closed by the system while it
     * runs, whose reply must be dropped.
     */
    private String replyAfterLeavingTheScreen(Callable<?> send, String tag) throws Exception {
        // Round one: the progress dialog that appears after sending is kept. The home is paused,
        // its state saved and then stopped, like a screen sent to the background. Once the
        // progress dialog is gone, the home is restarted and the alert is read.
        send.call();
        final Dialog progress = ShadowDialog.getLatestDialog();
        homeController.pause().saveInstanceState(new Bundle()).stop();
        assertTrue(settle(() -> !progress.isShowing()));
        homeController.restart().resume();
        String message = alert(tag);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        // Round two: the first alert is dismissed and the same request sent again. This time the
        // home is destroyed as well, and the only check is that its progress dialog stops showing.
        // The returned message comes from round one.
        send.call();
        final Dialog again = ShadowDialog.getLatestDialog();
        homeController.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertTrue(settle(() -> !again.isShowing()));
        return message;
    }

    @Test
    public void forgotPasswordSendsIt() throws Exception {
        // A known email gets the confirmation alert tagged "dialog_alert".
        assertEquals(app().getString(R.string.customerAccountForgottenPasswordText), forgot("jean.dupont@example.com", "dialog_alert"));
    }

    @Test
    public void forgotPasswordWithBlankField() throws Exception {
        // A blank email gives no alert. The message appears inside the forgotten-password dialog,
        // so the tag is null.
        assertEquals(app().getString(R.string.customerAccountForgotFillField), forgot(" ", null));
    }

    @Test
    public void forgotPasswordWithUnknownEmail() throws Exception {
        // An unknown email is also reported inside the dialog, not in an alert.
        assertEquals(app().getString(R.string.customerAccountForgotUnknownEmailAddress), forgot("nobody@example.com", null));
    }

    /** Asks for a new password; returns the confirmation shown under tag, or the dialog's own message. */
    private String forgot(String email, String tag) throws Exception {
        openAccount();
        final Dialog d = sendForgot(email);
        // With a tag, the answer comes from the alert. Without one, the test waits for the
        // dialog's invalid_data text to become visible and returns that text.
        if (tag != null) return alert(tag);
        final TextView message = (TextView) d.findViewById(R.id.invalid_data);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return message.getVisibility() == View.VISIBLE;
            }
        });
        return message.getText().toString();
    }

    /** Opens the forgotten-password dialog and sends email from it; gives the dialog. */
    private Dialog sendForgot(String email) throws Exception {
        // Opens the dialog, waits with Screen.settle, fills the email field and taps OK. The
        // dialog is returned so that forgot can read its inline message.
        home.findViewById(R.id.account_forgotten_password).performClick();
        Screen.settle(null, 0);
        Dialog d = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((TextView) d.findViewById(R.id.forgotEmail)).setText(email);
        d.findViewById(R.id.sshf_ok).performClick();
        return d;
    }

    @Test
    public void forgotPasswordReplyAfterLeavingTheScreen() throws Exception {
        openAccount();
        // The same background-then-destroyed sequence as for sign-in, with the forgotten-password
        // request and its "dialog_alert" confirmation.
        assertEquals(app().getString(R.string.customerAccountForgottenPasswordText), replyAfterLeavingTheScreen(
                () -> sendForgot("jean.dupont@example.com"), "dialog_alert"));
    }

    @Test
    public void signOutBringsSignInBack() throws Exception {
        bookForJean();
        openAccount();
        signInToProfile();
        // Sign out asks for confirmation in a dialog. After OK, the sign-in screen returns, the
        // app reports not signed in, and the account's persisted bookings are gone.
        home.findViewById(R.id.sign_out).performClick();
        Screen.settle(null, 0);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.sshf_ok).performClick();
        Screen.settle(null, 0);
        assertTrue(current() instanceof SignInFragment);
        assertFalse(CampanileApplication.getInstance().isSignedIn());
        assertEquals(0, jeansBookings());
    }

    /** Opens the sign-up form from the sign-in screen and fills it with a valid new account. */
    private SignUpActivity signUpForm() throws Exception {
        openAccount();
        // The tap starts SignUpActivity for a result. Peeking reads that intent without taking it
        // off the queue, so getNextStartedActivityForResult in signUpThenSignsIn still finds it.
        home.findViewById(R.id.account_sign_up).performClick();
        signUpController = Robolectric.buildActivity(SignUpActivity.class, shadowOf(home).peekNextStartedActivityForResult().intent).setup();
        signUp = signUpController.get();
        ((Spinner) signUp.findViewById(R.id.country_spinner)).setSelection(CountryType.findIndex(CountryType.getCountryTypes(app()), CountryType.FRANCE));
        ((Spinner) signUp.findViewById(R.id.title_spinner)).setSelection(1);
        // The country is set to France and the title spinner to index 1; the server later stores
        // that title as "2". The phone has nine digits, which the short-phone test cuts to eight.
        type(R.id.first_name, "Marie");
        type(R.id.last_name, "Curie");
        type(R.id.phone_number, "611223344");
        type(R.id.user_email, "marie.curie@example.com");
        type(R.id.choose_password, "Radium88");
        type(R.id.confirm_password, "Radium88");
        return signUp;
    }

    /**
     * Set by signUpForm, and used by type, validate and signUpAlert.
     */
    private ActivityController<SignUpActivity> signUpController;
    private SignUpActivity signUp;

    private void type(int id, String text) {
        ((TextView) signUp.findViewById(id)).setText(text);
    }

    /** Taps validate (a second after the screen opened, as the form ignores quicker taps); returns the error under the field. */
    private String validate(int errorId) throws Exception {
        // The main looper clock is moved on by a second before the tap, since the form ignores
        // quicker taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        signUp.findViewById(R.id.validateRegistration).performClick();
        Screen.settle(null, 0);
        TextView error = (TextView) signUp.findViewById(errorId);
        // null means the error view under the field is hidden.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private String signUpAlert() throws Exception {
        // Same wait as alert, but in the sign-up activity's own fragment manager.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return signUp.getSupportFragmentManager().findFragmentByTag("dialog") != null;
            }
        });
        return ((TextView) ((DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .findViewById(R.id.alertMessage)).getText().toString();
    }

    @Test
    public void signUpThenSignsIn() throws Exception {
        signUpForm();
        // No password error: the form is valid and goes to the server.
        assertEquals(null, validate(R.id.password_error));
        assertEquals(app().getString(R.string.customerAccountValidateProfileCreatedText), signUpAlert());
        ((DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.sshf_ok).performClick();
        // After OK the form finishes. Its result code and intent are then passed to the home with
        // receiveResult, along with the intent the home started.
        assertTrue(signUp.isFinishing());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof ProfileFragment;
            }
        });
        assertEquals("Marie Curie", ((TextView) home.findViewById(R.id.account_name)).getText().toString());
        // The server's member shows the mapped values: title index 1 is stored as "2", and the
        // phone "611223344" with France becomes "+33611223344".
        assertEquals("2", server.member("marie.curie@example.com").get("title"));
        assertEquals("+33611223344", server.member("marie.curie@example.com").get("phoneNumber"));
    }

    @Test
    public void signUpReplyAfterLeavingTheScreen() throws Exception {
        // Sent to the background while the request runs: the message waits for the return.
        signUpForm();
        // Round one: with an email already in use, the form is stopped while the request runs, and
        // the error alert is read after it comes back.
        type(R.id.user_email, "jean.dupont@example.com");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        signUp.findViewById(R.id.validateRegistration).performClick();
        signUpController.pause().saveInstanceState(new Bundle()).stop();
        assertTrue(settle(() -> signUp.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        signUpController.restart().resume();
        assertEquals(app().getString(R.string.error_user_already_exist), signUpAlert());
        // Closed by the system while the request runs: the reply is dropped.
        ((DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        // Round two: a new email, with the form destroyed while the request runs. The wait ends
        // once the server holds the member, then Screen.settle(500) gives the dropped reply time
        // to arrive.
        type(R.id.user_email, "marie.curie@example.com");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        signUp.findViewById(R.id.validateRegistration).performClick();
        signUpController.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertTrue(settle(() -> server.member("marie.curie@example.com") != null));
        Screen.settle(500);
    }

    @Test
    public void signUpWithUsedEmail() throws Exception {
        signUpForm();
        type(R.id.user_email, "jean.dupont@example.com");
        // The return value is ignored; an email in use is reported by an alert, not under the
        // field.
        validate(R.id.email_error);
        assertEquals(app().getString(R.string.error_user_already_exist), signUpAlert());
    }

    @Test
    public void signUpWithBadName() throws Exception {
        signUpForm();
        // A digit in the last name gives data_invalid under the field and also the
        // fill-in-all-fields alert.
        type(R.id.last_name, "Curie2");
        assertEquals(app().getString(R.string.data_invalid), validate(R.id.lname_error));
        assertEquals(app().getString(R.string.Please_fill_in_all_the_fields), signUpAlert());
    }

    @Test
    public void signUpWithShortPhone() throws Exception {
        signUpForm();
        // Eight digits instead of the nine that signUpForm uses gives phone_size_invalid.
        type(R.id.phone_number, "61122334");
        assertEquals(app().getString(R.string.phone_size_invalid), validate(R.id.phone_number_error));
    }

    @Test
    public void signUpWithBadEmail() throws Exception {
        signUpForm();
        // An email with nothing after the @ gives email_doesnt_match.
        type(R.id.user_email, "marie.curie@");
        assertEquals(app().getString(R.string.email_doesnt_match), validate(R.id.email_error));
    }

    @Test
    public void signUpWithShortPassword() throws Exception {
        signUpForm();
        // "Ra88" has 4 characters, below the minimum of six that password_length_six_min names.
        type(R.id.choose_password, "Ra88");
        type(R.id.confirm_password, "Ra88");
        assertEquals(app().getString(R.string.password_length_six_min), validate(R.id.password_error));
    }

    @Test
    public void signUpWithOtherConfirmation() throws Exception {
        signUpForm();
        // A confirmation that differs only in its last digit still gives password_dont_match.
        type(R.id.confirm_password, "Radium89");
        assertEquals(app().getString(R.string.password_dont_match), validate(R.id.password_error));
    }
}
