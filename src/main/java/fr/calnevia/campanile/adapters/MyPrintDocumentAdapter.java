/*
 * Handles one print job. onLayout builds a fresh PDF document for the chosen attributes and
 * reports a single page. onWrite then draws the activity's br_content_ll view onto that page,
 * scaled to fit, and streams the PDF to the print destination. The two callbacks share the
 * document, and it is closed after each write. The context must be an Activity whose window
 * contains that view.
 */
package fr.calnevia.campanile.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;

import fr.calnevia.campanile.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints the booking confirmation shown by the given activity (the br_content_ll block of
 * BookResultActivity, or of the BookingDetailsFragment it shows) on one page, scaled to fit.
 */
@TargetApi(19)
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {

    private Context mContext;
    private PrintedPdfDocument mPdfDocument;
    private PrintAttributes mPrintAttributes;

    public MyPrintDocumentAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // A new layout replaces the previous layout's document, closing it first.
        if (mPdfDocument != null) {
            mPdfDocument.close();
        }
        mPrintAttributes = newAttributes;
        mPdfDocument = new PrintedPdfDocument(mContext, newAttributes);
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("booking.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
                .build();
        // Passing true reports that the layout changed, so the framework asks for a new write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        View content = ((Activity) mContext).getWindow().findViewById(R.id.br_content_ll);

        // After an earlier write has closed and nulled the document, a new one is built from the
        // last attributes.
        if (mPdfDocument == null) {
            mPdfDocument = new PrintedPdfDocument(mContext, mPrintAttributes);
        }
        PdfDocument.Page page = mPdfDocument.startPage(0);
        Canvas canvas = page.getCanvas();
        // The smaller ratio keeps the whole view on the page with its proportions. For example, a
        // 1000×3000 view on a 500×800 canvas gives min(0.5, 0.267) ≈ 0.267, so the height fills
        // the page and the width takes about 267.
        float scale = Math.min((float) canvas.getWidth() / content.getWidth(), (float) canvas.getHeight() / content.getHeight());
        canvas.scale(scale, scale);
        content.draw(canvas);
        mPdfDocument.finishPage(page);

        try {
            mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Closed whether or not the write succeeded; setting it to null makes the next onWrite
            // start a new document.
            mPdfDocument.close();
            mPdfDocument = null;
        }
        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
    }
}
