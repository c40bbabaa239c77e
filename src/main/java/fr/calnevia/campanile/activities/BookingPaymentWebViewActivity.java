/*
 * Runs one reservation through the reservation service, shows the payment page the service
 * returns, and then hands the outcome to the result screen. onCreate shows a progress dialog,
 * reads the resort, room and last name extras, and starts Reserve.run with this activity as the
 * callback target. The service then calls back: reserveProcessPaymentId loads the payment URL,
 * reserveDone publishes the confirmation and opens the result screen, and the error callbacks show
 * a message dialog. The progress dialog and the payment id are the state shared between these
 * callbacks and the back button.
 */
package fr.calnevia.campanile.activities;

import java.io.Serializable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.GetReservations;
import fr.calnevia.campanile.webservices.GetReservationsForAccount;
import fr.calnevia.campanile.webservices.Reserve;
import fr.calnevia.campanile.webservices.interfaces.IReserveTarget;

import java.util.ArrayList;

public class BookingPaymentWebViewActivity extends BaseActivity implements IReserveTarget
{
    public final static String RESORT_EXTRA     = "resort";
    public final static String ROOM_EXTRA       = "room";
    public final static String LAST_NAME_EXTRA  = "last_name";

    /**
     * Shared by showActivity and hideActivity; it is null whenever no dialog is held, and that
     * null is what lets showActivity create a new one.
     */
    private ProgressBarAnimationDialog _progressDialog;

    private Resort                     resort;
    private AvailableRoom              room;
    private String                     lastName;
    /**
     * Set by the payment-id callback and sent to Reserve.cancelPaymentProcess on back press; it is
     * still null if back is pressed before that callback arrives.
     */
    private String                       paymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_payment_web_view_activity);

        // The progress dialog goes up before the extras are read and the reservation starts, and
        // it stays up until a callback hides it.
        showActivity();

        resort = (Resort) getIntent().getSerializableExtra(RESORT_EXTRA);
        room = (AvailableRoom) getIntent().getSerializableExtra(ROOM_EXTRA);
        lastName = getIntent().getStringExtra(LAST_NAME_EXTRA);

        // The activity is passed both as the context and as the IReserveTarget that receives the
        // result callbacks.
        Reserve.run(resort, room, BookingPaymentWebViewActivity.this, this);
    }

    /**
     * Dismisses only a dialog that is currently showing, then clears the field; when nothing is
     * showing it does nothing, so the error callback can call it both before and inside its UI
     * runnable.
     */
    private void hideActivity()
    {
        if (null != _progressDialog && _progressDialog.isShowing())
        {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Does nothing while a dialog is held, so repeated back presses do not stack progress dialogs.
     */
    private void showActivity()
    {
        if (null == _progressDialog)
        {
            _progressDialog = new ProgressBarAnimationDialog(this);
            _progressDialog.setProgressBarText(getString(R.string.booking_in_progress));
            _progressDialog.show();
            _progressDialog.getBannerAnimation().start();
        }
    }

    /**
     * The OK button only dismisses the dialog and leaves the activity open.
     */
    @Override
    public void reserveNetworkError()
    {
        hideActivity();

        final Dialog dialog = new Dialog(BookingPaymentWebViewActivity.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.WebServiceNetworkFailure_Body));
        Button okButton = (Button) dialog.findViewById(R.id.dm_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The two retry-related callbacks are empty, so the progress dialog stays up through them.
     */
    @Override
    public void reserveNetworkErrorWillRetry()
    {
    }

    @Override
    public void reserveNetworkErrorWithReservationInProgress()
    {
    }

    /**
     * Publishes the confirmation both through static fields on BookActivity and through intent
     * extras, then opens the result screen. It then refreshes reservations and finishes, so back
     * does not return to the payment page.
     */
    @Override
    public void reserveDone(String confirmationNo, String displayConfirmationNo, ArrayList<String> receipts,
            String message, boolean isAccount)
    {

        SearchCriteria.getCurrent(this);

        hideActivity();
        BookActivity.confirmationNo = confirmationNo;
        BookActivity.displayConfirmationNo = displayConfirmationNo;
        BookActivity.message = message;
        BookActivity.receipts = receipts;
        BookActivity.selectedRoom = room;

        Intent intent = new Intent(this, BookResultActivity.class);
        intent.putExtra("confirmationNo", confirmationNo);
        intent.putExtra("selectedRoom", (Serializable) room);
        intent.putExtra("resort", (Serializable) resort);
        startActivity(intent);

        // isAccount picks how reservations are refreshed: the account-wide fetch, or a lookup by
        // the intent's last name plus the new confirmation number.
        if (isAccount)
        {
            ALog.e("isAcoount is true");
            new GetReservationsForAccount().runNow(null, this, false, false);
        }
        else
        {
            ALog.e("isAcoount is false");
            GetReservations.runAndAdd(lastName, confirmationNo, this, false);
        }

        this.finish();

    }

    /**
     * Only the payment id and URL are used; the page loads with JavaScript enabled in the layout's
     * web view.
     */
    @Override
    public void reserveProcessPaymentId(String paymentId, int paymentNumber, int paymentsCount, String paymentUrl,
            String paymentPurpose)
    {

        hideActivity();
        this.paymentId = paymentId;

        WebView webView = (WebView) findViewById(R.id.dwp_payment_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {

            // Returning false lets the WebView load each link itself, so the payment flow stays
            // inside this screen rather than opening a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }

        });
        webView.loadUrl(paymentUrl);
    }

    @Override
    public void reserveUnavailable()
    {
        // The dialog work is posted with runOnUiThread so views are touched on the main thread,
        // whichever thread makes the callback.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                hideActivity();

                final Dialog dialog = new Dialog(BookingPaymentWebViewActivity.this, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_message);
                ((TextView) dialog.findViewById(R.id.dm_message_tv))
                        .setText(getString(R.string.ReserveError_NotAvailableAnyMore));
                Button okButton = (Button) dialog.findViewById(R.id.dm_ok_btn);
                okButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Here and in reserveErrorWithMessage, the OK button also finishes the activity, while the
     * unavailable dialog only dismisses itself.
     */
    @Override
    public void reserveTimeout()
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                hideActivity();

                final Dialog dialog = new Dialog(BookingPaymentWebViewActivity.this, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_message);
                ((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(getString(R.string.WebServiceTimeout_Body));
                Button okButton = (Button) dialog.findViewById(R.id.dm_ok_btn);
                okButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    public void reserveErrorWithMessage(final String message)
    {
        hideActivity();

        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                hideActivity();

                final Dialog dialog = new Dialog(BookingPaymentWebViewActivity.this, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_message);
                // A message equal to Reserve.CANCEL, ignoring case, is replaced with a fixed
                // cancellation text; any other message, null included, is passed on unchanged.
                String decodedMessage = message;
                if (message != null)
                {
                    if (message.equalsIgnoreCase(Reserve.CANCEL))
                    {
                        decodedMessage = "Payment has been cancelled!";
                    }

                }
                ((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(decodedMessage);
                Button okButton = (Button) dialog.findViewById(R.id.dm_ok_btn);
                okButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }
    
    /**
     * Back does not close the screen directly: it shows progress and asks Reserve to cancel the
     * payment, leaving the next step to the callbacks.
     */
    @Override
    public void onBackPressed()
    {
       showActivity();
       
       Reserve.cancelPaymentProcess(paymentId);
    }
}
