/*
 * A static helper that takes the shared stream URI out of an intent, as a SEND intent carries it.
 */
package cz.galvevel.cadhost;

import android.content.Intent;
import android.net.Uri;

/**
 * This reads an intent's extras with the typed calls of API 33.
 */
public final class IntentExtras {
    private IntentExtras() {
    }

    public static Uri getStreamUri(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
