// Stand-in for the device's print system: a Robolectric shadow of PrintManager whose print plays
// the spooler for one job, into a file, and prints a line of it.
package printer;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class ShadowPrintManager {
    /**
     * Unlike Android, whose print spooler drives the adapter later and returns a PrintJob, this
     * shadow runs onStart through onFinish at once on the calling thread and returns null.
     */
    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
            PrintAttributes attributes) throws IOException {
        PrintAttributes.MediaSize media = attributes.getMediaSize();
        String[] line = {"printed " + printJobName + " " + media.getId()
                + (media.isPortrait() ? " portrait " : " landscape ")};
        File out = File.createTempFile("printed-", ".pdf");
        documentAdapter.onStart();
        documentAdapter.onLayout(null, attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {}, null);
        try (ParcelFileDescriptor destination =
                ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination,
                    new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFailed(CharSequence error) {
                            line[0] = "print of " + printJobName + " failed: " + error + " ";
                        }
                    });
        }
        documentAdapter.onFinish();
        System.out.println(line[0] + out.length() + " bytes to " + out);
        return null;
    }
}
