/*
 * onLayout names the document without a page count, and onWrite copies the whole file into the
 * descriptor the print system supplies, ignoring the requested page ranges. Each stops with its
 * cancel callback if the signal is already cancelled.
 */
package cz.galvevel.cadhost;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * This hands a finished PDF file to the print system as it is.
 */
public final class PdfPrintAdapter extends PrintDocumentAdapter {
    private final File file;
    private final String name;

    public PdfPrintAdapter(@NotNull File file, @NotNull String name) {
        this.file = file;
        this.name = name;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
            CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // The second argument reports a changed layout whenever the attributes differ; with null
        // old attributes, as ShadowPrintManager passes, equals is false, so true is reported.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
            CancellationSignal cancellationSignal, WriteResultCallback callback) {
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            return;
        }
        // Both streams close before any callback runs, since try-with-resources closes them before
        // the catch block.
        try (FileInputStream input = new FileInputStream(file);
                FileOutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
            StreamUtils.copy(input, output);
        } catch (IOException e) {
            // A missing file fails here, e.g. /no/plan.pdf, and its exception message becomes the
            // error text.
            callback.onWriteFailed(e.getMessage());
            return;
        }
        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
    }
}
