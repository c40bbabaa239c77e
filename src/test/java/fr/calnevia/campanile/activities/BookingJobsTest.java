/*
 * Robolectric tests of booking a room, from a hotel's room list through the booking form, card
 * checks, web payment and the confirmation screen's actions. openBooking writes dates and guests
 * into the shared SearchCriteria, fetches the resort, opens its room list, finds the room by type
 * and rate and clicks its book button to get a BookActivity. form and fillForm type the guest and
 * card data, confirm ticks the terms and clicks confirm, and message reads the latest dialog.
 * Results are checked against the test server from AppTestCase, which reports each booking's
 * fields and the rooms left. The PrintSpooler shadow replaces PrintManager.print and keeps the
 * adapter so the printed document can be laid out.
 */
package fr.calnevia.campanile.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.webservices.GetResortInfos;
import start.Screen;
import support.AppTestCase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Booking a room from the book button of a hotel's room list. */
@Config(shadows = BookingJobsTest.PrintSpooler.class)
public class BookingJobsTest extends AppTestCase {

    /** The print spooler's part: takes the document the app hands to print. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static, so it keeps the adapter from the last print call across tests. layout() fails if
         * nothing has been printed.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only stores the adapter. Returning null means the app gets no print job back.
            adapter = documentAdapter;
            return null;
        }

        /** Lays the document out on A4 (PdfDocument has no native part under this host, so it is not written). */
        static String layout() {
            // A4 at 300 by 300 dpi with no margins, so the layout does not depend on the host's
            // print settings.
            PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
            // Old attributes and extras are passed as null. The callback only stores the info, so
            // this relies on the adapter calling onLayoutFinished before onLayout returns;
            // otherwise info[0] stays null and the next line fails.
            adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                    info[0] = i;
                }
            }, null);
            // The document's name and page count, e.g. "booking.pdf 1" for a one-page
            // confirmation.
            return info[0].getName() + " " + info[0].getPageCount();
        }
    }

    /** The room list of a hotel for 2 nights from next week; the book button of the room of this type and rate. */
    private BookActivity openBooking(final String code, String roomType, String rate, int adults, int children) throws Exception {
        // SearchCriteria is shared app state, so each call overwrites what an earlier test set.
        SearchCriteria sc = SearchCriteria.getCurrent(app());
        Calendar c = Calendar.getInstance();
        // Arrival is today plus 7 days and departure today plus 9 days, which matches nights = 2.
        c.add(Calendar.DAY_OF_MONTH, 7);
        sc.arrival = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 2);
        sc.departure = c.getTime();
        sc.nights = 2;
        sc.adults = adults;
        sc.children = children;
        // Clears reservation data left by an earlier booking, so the search starts fresh.
        sc.reservationData = null;
        GetResortInfos.run(new ArrayList<String>(Collections.singletonList(code)), null, app());
        // The room list needs the resort's record, so this waits until the fetch has stored it.
        assertTrue(settle(() -> PersistedResorts.getCurrent(app()).getResortWithCode(code) != null));
        SelectRoomByResortActivity list = Robolectric.buildActivity(SelectRoomByResortActivity.class,
                new Intent(app(), SelectRoomByResortActivity.class).putExtra("resortCode", code)).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.ssr_result_lv);
        // Waits for the adapter to hold more than one item before the scan starts.
        assertTrue(settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1));
        // The scan starts after the header views, because the adapter's items are counted from
        // them.
        int i = lv.getHeaderViewsCount();
        // A linear scan with no bound. If no room has this type and rate, it runs past the end and
        // the adapter throws.
        while (!((AvailableRoom) lv.getAdapter().getItem(i)).roomType.equals(roomType) || !((AvailableRoom) lv.getAdapter().getItem(i)).rateCode.equals(rate))
            i++;
        final AvailableRoom room = (AvailableRoom) lv.getAdapter().getItem(i);
        // The room's details load separately and must be present before its row can book.
        assertTrue(settle(() -> room.details != null));
        // The row is built straight from the adapter instead of from the list's laid-out children.
        View cell = lv.getAdapter().getView(i, null, lv);
        cell.findViewById(R.id.ir_book_btn).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), next.getComponent().getClassName());
        BookActivity book = Robolectric.buildActivity(BookActivity.class, next).setup().get();
        // Runs the work BookActivity posted on startup, such as the breakfast dialog that form and
        // addBreakfast look up.
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    private static void click(Dialog d, String text) {
        // A label that is not found makes find return null, and this call then fails on it.
        find(d.getWindow().getDecorView(), text).performClick();
    }

    /**
     * A depth-first search that returns the first TextView whose whole text equals the label, or
     * null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Skips breakfast if not chosen, proceeds to the form and types the guest's data. */
    private static void form(BookActivity book, String first) {
        // The breakfast dialog is tagged "dialog" and may be absent. If present it is cancelled,
        // so no breakfast is added.
        DialogFragment breakfast = (DialogFragment) book.getSupportFragmentManager().findFragmentByTag("dialog");
        if (breakfast != null)
            breakfast.getDialog().findViewById(R.id.b_booking_breakfast_dialog_cancel).performClick();
        // The guest fields are filled after this click, so they are typed into the form it opens.
        book.findViewById(R.id.b_proceed_to_booking_btn).performClick();
        ((EditText) book.findViewById(R.id.b_first_name_edt)).setText(first);
        ((EditText) book.findViewById(R.id.b_last_name_edt)).setText("Martin");
        ((EditText) book.findViewById(R.id.b_email_edt)).setText("anne.martin@example.com");
        ((EditText) book.findViewById(R.id.b_phone_edt)).setText("0601020304");
    }

    /** The form, then the card: its type, this number, an expiry in January two years on. */
    private static void fillForm(BookActivity book, String first, String card) {
        form(book, first);
        book.findViewById(R.id.b_credit_card_type_tv).performClick();
        // The card type is picked by first digit: "5555…" gives Mastercard, and anything else,
        // including an empty number, gives Visa.
        click(ShadowDialog.getLatestDialog(), card.startsWith("5") ? "Mastercard" : "Visa");
        ((EditText) book.findViewById(R.id.b_credit_card_number_edt)).setText(card);
        book.findViewById(R.id.b_credit_card_expiration_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, "January");
        // The expiry year is the current year plus 2, so the card is never expired when the test
        // runs.
        click(d, "" + (Calendar.getInstance().get(Calendar.YEAR) + 2));
    }

    private String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string once the latest dialog is dismissed, so an old message is not
        // read again.
        return d.isShowing() ? Screen.texts(d.getWindow().getDecorView()) : "";
    }

    /** Ticks the terms, confirms, and waits for the next screen the booking starts. */
    private Intent confirm(final BookActivity book) throws Exception {
        ((CheckBox) book.findViewById(R.id.b_terms_and_conditions_cb)).setChecked(true);
        book.findViewById(R.id.b_confirm_btn).performClick();
        final Intent[] next = new Intent[1];
        // On a timeout the assertion shows the latest dialog's text, which holds the reason the
        // form refused.
        assertTrue(message(), settle(() -> (next[0] = shadowOf(book).getNextStartedActivity()) != null));
        return next[0];
    }

    private String arrival() {
        // The server keys its room counts by arrival day in this format.
        return new SimpleDateFormat("yyyy-MM-dd").format(SearchCriteria.getCurrent(app()).arrival);
    }

    @Test
    public void bookARoom() throws Exception {
        BookActivity book = openBooking("CAPMO", "DBL", "PRBA", 2, 0);
        String summary = Screen.texts(book);
        // Two nights in a double at this rate total 158€00 including VAT.
        assertTrue(summary, summary.contains("Campanile Paris 14 - Montparnasse\n") && summary.contains("2 nights\n2 adults, 0 children\n")
                && summary.contains("Total incl. VAT\n158€00\n"));
        fillForm(book, "Anne", "4111 1111 1111 1111");
        TextView terms = (TextView) book.findViewById(R.id.b_terms_and_conditions_tv);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        GeneralConditionsActivity page = Robolectric.buildActivity(GeneralConditionsActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        // The page loads the terms from the same server as the bookings.
        assertEquals(app().getString(R.string.server_url) + "terms", shadowOf((WebView) page.findViewById(R.id.general_conditions)).getLastLoadedUrl());
        Intent result = confirm(book);
        assertEquals(BookResultActivity.class.getName(), result.getComponent().getClassName());
        Map<String, String> b = server.booking(result.getStringExtra("confirmationNo"));
        assertEquals("CONFIRMED DBL PRBA 2 Martin 158.00 EUR", b.get("state") + " " + b.get("roomType") + " " + b.get("rate") + " "
                + b.get("nights") + " " + b.get("lastName") + " " + b.get("total"));
        // The room count goes from 8 (checked in confirmRefused) to 7, so exactly one double was
        // taken.
        assertEquals(7, server.roomsLeft("CAPMO", "DBL", arrival()));
    }

    @Test
    public void aDigitInANameIsRefused() throws Exception {
        BookActivity book = openBooking("CAPMO", "DBL", "PRBA", 2, 0);
        // The name check fires as soon as the form is submitted for proceeding. The dialog shows
        // the error and an OK button.
        form(book, "Ann3");
        assertEquals(app().getString(R.string.AuthErrorInvalidData) + "\nOK\n", message());
    }

    @Test
    public void missingFieldsAreListed() throws Exception {
        BookActivity book = openBooking("CAPMO", "DBL", "PRBA", 2, 0);
        // Empty first name and card, then the email is cleared too. The dialog lists all three in
        // one sentence.
        fillForm(book, "", "");
        ((EditText) book.findViewById(R.id.b_email_edt)).setText("");
        confirmRefused(book, "Missing fields\nYou must enter your first name, email address and card number.");
    }

    @Test
    public void aBadEmailIsRefused() throws Exception {
        BookActivity book = openBooking("CAPMO", "DBL", "PRBA", 2, 0);
        // The address has no dot after the "@" part, which is enough to be refused.
        fillForm(book, "Anne", "4111111111111111");
        ((EditText) book.findViewById(R.id.b_email_edt)).setText("anne.martin@example");
        confirmRefused(book, "Missing field\nYou must enter your email address.");
    }

    @Test
    public void aCardNumberFailingItsTypeIsRefused() throws Exception {
        BookActivity book = openBooking("CAPMO", "DBL", "PRBA", 2, 0);
        fillForm(book, "Anne", "5555555555554444");
        String invalid = app().getString(R.string.InvalidCardNumber);
        EditText number = (EditText) book.findViewById(R.id.b_credit_card_number_edt);
        // These are one digit short, a Visa number while the type is Mastercard, and the valid
        // Mastercard number with its last digit changed. Each is refused with the same message.
        for (String n : new String[] { "555555555555444", "4111111111111111", "5555555555554445" }) {
            number.setText(n);
            confirmRefused(book, invalid);
        }
    }

    @Test
    public void untickedTermsAreRefused() throws Exception {
        BookActivity book = openBooking("CAPMO", "DBL", "PRBA", 2, 0);
        // fillForm never ticks the terms box, so confirming with it unticked is refused.
        fillForm(book, "Anne", "4111111111111111");
        confirmRefused(book, app().getString(R.string.YouMustApproveCgv));
    }

    /** Two other forms take the last two rooms of the type while this one is open. */
    @Test
    public void aRoomGoneMeanwhileIsUnavailable() throws Exception {
        // The tests expect two T21 rooms left at JJLKX for these dates. The two forms below take
        // both.
        BookActivity book = openBooking("JJLKX", "T21", "PRBA", 2, 0);
        // The other forms reuse this form's intent, so they book the same room, dates and rate.
        Intent same = book.getIntent();
        for (int i = 0; i < 2; i++) {
            BookActivity other = Robolectric.buildActivity(BookActivity.class, same).setup().get();
            fillForm(other, "Anne", "4111111111111111");
            assertEquals(BookResultActivity.class.getName(), confirm(other).getComponent().getClassName());
        }
        // Both bookings went through and the room type is sold out for the arrival day.
        assertEquals(0, server.roomsLeft("JJLKX", "T21", arrival()));
        fillForm(book, "Anne", "4111111111111111");
        ((CheckBox) book.findViewById(R.id.b_terms_and_conditions_cb)).setChecked(true);
        book.findViewById(R.id.b_confirm_btn).performClick();
        // The open form only learns the room is gone from the server's answer, so the error is
        // waited for rather than read at once.
        assertTrue(message(), settle(() -> message().startsWith(app().getString(R.string.ReserveError_NotAvailableAnyMore))));
    }

    /** Confirms with the terms ticked; the form answers with this message and books nothing. */
    private void confirmRefused(BookActivity book, String expected) {
        book.findViewById(R.id.b_confirm_btn).performClick();
        // The message's text is followed by the dialog's OK button text.
        assertEquals(expected + "\nOK\n", message());
        assertNull(shadowOf(book).getNextStartedActivity());
        // 8 rooms left means no booking was made, since bookARoom's one booking brings it to 7.
        assertEquals(8, server.roomsLeft("CAPMO", "DBL", arrival()));
        // Dismissing makes message() return "" afterwards, so the next check in a loop reads a
        // fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void addBreakfast() throws Exception {
        // Two adults and one child, so the breakfast counters are limited to those numbers.
        BookActivity book = openBooking("CAPMO", "T21", "PRBA", 2, 1);
        Dialog d = ((DialogFragment) book.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // Each counter is pressed three times but stops at the guest count, which gives "2 1".
        for (int i = 0; i < 3; i++) {
            d.findViewById(R.id.b_booking_breakfast_dialog_counter_plus_1).performClick();
            d.findViewById(R.id.b_booking_breakfast_dialog_counter_plus_2).performClick();
        }
        assertEquals("2 1", text(d.findViewById(R.id.b_booking_breakfast_dialog_counter_text_1)) + " "
                + text(d.findViewById(R.id.b_booking_breakfast_dialog_counter_text_2)));
        d.findViewById(R.id.b_booking_breakfast_dialog_ok).performClick();
        // Lets the form update its price and breakfast text after the dialog closes.
        shadowOf(Looper.getMainLooper()).idle();
        // The total including breakfasts is 257€50, and it is the same total the server stores
        // below.
        assertEquals("257€50 2 adult breakfasts\n1 child breakfast", text(book.findViewById(R.id.b_price_with_vat_tv)).trim() + " "
                + text(book.findViewById(R.id.b_booking_breakfast_text_tv)));
        fillForm(book, "Anne", "4111111111111111");
        Intent result = confirm(book);
        assertEquals("257.50 EUR", server.booking(result.getStringExtra("confirmationNo")).get("total"));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** London Waterloo is paid on its web payment page: the app opens it, the user pays there. */
    private BookingPaymentWebViewActivity openPaymentPage() throws Exception {
        // CALWA is paid on a web page, so only the guest's data is filled and no card is entered.
        BookActivity book = openBooking("CALWA", "DBL", "PRBA", 2, 0);
        form(book, "Anne");
        Intent next = confirm(book);
        assertEquals(BookingPaymentWebViewActivity.class.getName(), next.getComponent().getClassName());
        BookingPaymentWebViewActivity pay = Robolectric.buildActivity(BookingPaymentWebViewActivity.class, next).setup().get();
        final WebView web = (WebView) pay.findViewById(R.id.dwp_payment_wv);
        // The payment URL is loaded once the form has a pending payment, so this waits for it.
        assertTrue(settle(() -> shadowOf(web).getLastLoadedUrl() != null));
        return pay;
    }

    @Test
    public void payOnTheWebPaymentPage() throws Exception {
        final BookingPaymentWebViewActivity pay = openPaymentPage();
        String url = shadowOf((WebView) pay.findViewById(R.id.dwp_payment_wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(app().getString(R.string.server_url) + "pay/"));
        // Opening the URL directly stands for the user paying on that page. The test server
        // answers 200 and the booking completes.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        final Intent[] result = new Intent[1];
        // The payment activity notices the paid booking and starts the result screen, which can
        // take a few polls.
        assertTrue(settle(() -> (result[0] = shadowOf(pay).getNextStartedActivity()) != null));
        assertEquals(BookResultActivity.class.getName(), result[0].getComponent().getClassName());
        Map<String, String> b = server.booking(result[0].getStringExtra("confirmationNo"));
        // This hotel books in pounds, and the total comes back as GBP.
        assertEquals("CONFIRMED CALWA 218.00 GBP", b.get("state") + " " + b.get("resort") + " " + b.get("total"));
    }

    @Test
    public void backCancelsThePayment() throws Exception {
        BookingPaymentWebViewActivity pay = openPaymentPage();
        Screen.settle(600); // the page's first poll is answered; the next is 1 s away
        pay.onBackPressed();
        // Back does not leave the payment page straight away; it shows a cancellation message
        // instead.
        assertFalse(pay.isFinishing());
        assertTrue(settle(() -> message().equals("Payment has been cancelled!\nOK\n")));
        // Still 8 rooms, so the cancelled payment left no booking holding a room.
        assertEquals(8, server.roomsLeft("CALWA", "DBL", arrival()));
    }

    @Test
    public void confirmationScreenAndItsActions() throws Exception {
        PersistedResorts.getCurrent(app()).reservations.clear(); // those of earlier tests
        BookActivity book = openBooking("CAPMO", "SGL", "PRNR", 1, 0);
        fillForm(book, "Anne", "5555555555554444");
        ((EditText) book.findViewById(R.id.b_security_code_edt)).setText("123");
        final Intent intent = confirm(book);
        final String conf = intent.getStringExtra("confirmationNo");
        // The non-refundable rate PRNR is stored as confirmed.
        assertEquals("CONFIRMED PRNR", server.booking(conf).get("state") + " " + server.booking(conf).get("rate"));
        BookResultActivity result = Robolectric.buildActivity(BookResultActivity.class, intent).setup().get();
        String texts = Screen.texts(result);
        // A single at PRNR for two nights totals 105€40.
        assertTrue(texts, texts.contains(conf + "\nCampanile Paris 14 - Montparnasse\n") && texts.contains("Total incl. VAT\n105€40\n"));
        // Each button's started intent is read straight after its click, so the list order matches
        // the expected lines below.
        int[] buttons = { R.id.br_resort_view_hotel_tv, R.id.br_route_btn, R.id.br_call_resort_btn, R.id.br_share_btn, R.id.br_calendar_btn,
                R.id.br_add_to_contacts_btn };
        StringBuilder started = new StringBuilder();
        for (int id : buttons) {
            result.findViewById(id).performClick();
            Intent i = shadowOf(result).getNextStartedActivity();
            if (id == R.id.br_resort_view_hotel_tv)
                assertEquals("CAPMO", ((Resort) i.getParcelableExtra("resort_details_data")).code);
            // An explicit intent is listed by its short class name, an implicit one by its action,
            // each followed by its data.
            started.append(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction()).append(' ').append(i.getData()).append('\n');
        }
        assertEquals(".activities.HomeActivity null\ncom.google.android.maps.MapsActivity http://maps.google.com/maps?daddr=48.8412,2.321\n"
                + "android.intent.action.DIAL tel:+33 1 43 20 10 10\nandroid.intent.action.CHOOSER null\n"
                + "android.intent.action.INSERT content://com.android.calendar/events\nandroid.intent.action.INSERT content://com.android.contacts/contacts\n",
                started.toString());
        // Saving reports its result with a toast.
        result.findViewById(R.id.br_save_btn).performClick();
        assertEquals(app().getString(R.string.the_booking_is_saved_in_gallery), ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.br_print_btn).performClick();
        // Printing hands the adapter to the PrintSpooler shadow, and laying it out gives one page
        // named booking.pdf.
        assertEquals("booking.pdf 1", PrintSpooler.layout());
        // Both the action bar's OK and back start the next screen with NEW_TASK and CLEAR_TASK, so
        // the booking screens are cleared from the back stack.
        result.getSupportActionBar().getCustomView().findViewById(R.id.hc_ok_tv).performClick();
        result.onBackPressed();
        for (int i = 0; i < 2; i++)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(result).getNextStartedActivity().getFlags());
        // The confirmed booking is stored in the phone's reservations, which were emptied at the
        // start of this test.
        assertTrue(settle(() -> {
            for (Reservation r : PersistedResorts.getCurrent(app()).reservations)
                if (conf.equals(r.confirmationNo)) return true;
            return false;
        }));
    }
}
