/*
 * Bridges a Tauri web front end to Android document, print and window features. URIs that arrive
 * through VIEW or SEND intents are queued in a pending list, which the front end drains with
 * takePendingUris. Open and save pickers start through startActivityForResult and finish in the
 * callbacks named there; saving copies a caller-supplied file into the chosen document on a worker
 * thread. copyToCache copies a document into the app cache so it can be read as a plain file, and
 * prepareExport hands out a cache path for export output. Printing and immersive switching run on
 * the UI thread, and persisted read grants can be given back through releaseUri.
 */
package cz.galvevel.cadhost;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;

import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

@TauriPlugin
public final class CadHostPlugin extends Plugin {
    /**
     * Kept so that the static task methods can reach the content resolver, cache directory, system
     * services and window through the plugin instance.
     */
    private final Activity activity;
    /**
     * Holds URI strings from incoming intents until takePendingUris delivers and clears them. The
     * same URI can appear twice if two intents carry it.
     */
    private final List<String> pending = new ArrayList<>();

    public CadHostPlugin(@NotNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void load(@NotNull WebView webView) {
        // The launch intent is only queued here and no "opened" event fires; the front end picks
        // it up through takePendingUris.
        collectIntent(activity.getIntent());
    }

    @Override
    public void onNewIntent(@NotNull Intent intent) {
        // Later intents fire an empty "opened" event only when a URI was queued, and the front end
        // then pulls the URIs itself.
        if (collectIntent(intent)) trigger("opened", new JSObject());
    }

    /**
     * Returns true when a URI was queued. VIEW reads the intent data, SEND reads EXTRA_STREAM, and
     * any other action or a null intent queues nothing.
     */
    private boolean collectIntent(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        Uri uri = null;
        if (action != null) {
            switch (action) {
                case Intent.ACTION_VIEW:
                    uri = intent.getData();
                    break;
                case Intent.ACTION_SEND:
                    // On API 33 and later the helper is used; older releases fall back to the
                    // untyped getParcelableExtra overload, which is deprecated from API 33.
                    uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            ? IntentExtras.getStreamUri(intent)
                            : intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    break;
                default:
                    break;
            }
        }
        if (uri != null) {
            tryPersist(uri, intent.getFlags());
            pending.add(uri.toString());
            // Rewriting the intent to MAIN with no data means that collecting the same intent
            // again, for example activity.getIntent() on a later load, does not queue the URI a
            // second time.
            intent.setAction(Intent.ACTION_MAIN);
            intent.setData(null);
            return true;
        }
        return false;
    }

    /**
     * Asks for a persisted read grant only when the persistable flag is present. A refusal from
     * the system comes back as false instead of an exception.
     */
    private boolean tryPersist(@NotNull Uri uri, int flags) {
        if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) == 0) return false;
        try {
            activity.getContentResolver().takePersistableUriPermission(
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return true;
        } catch (SecurityException ignored) { return false; }
    }

    @Command
    public void takePendingUris(Invoke invoke) {
        JSObject out = new JSObject();
        // If JSArray construction throws, "uris" is sent as null rather than as an empty array.
        JSArray uris = null;
        try {
            uris = new JSArray(pending.toArray(new String[0]));
        } catch (JSONException ignored) {
        }
        out.put("uris", uris);
        // Cleared after copying so that each queued URI is handed out once.
        pending.clear();
        invoke.resolve(out);
    }

    @Command
    public void openDocument(Invoke invoke) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The result is routed by name to openDocumentResult.
            startActivityForResult(invoke, intent, "openDocumentResult");
        } catch (Exception e) {
            invoke.reject(e.getMessage() != null
                    ? e.getMessage() : "Výběr souboru se nepodařilo otevřít");
        }
    }

    @ActivityCallback
    public void openDocumentResult(Invoke invoke, ActivityResult result) {
        JSObject out = new JSObject();
        Intent data = result.getData();
        // Cancelling the picker, or getting no data back, resolves with a null uri and no
        // "persisted" key instead of rejecting.
        if (result.getResultCode() != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            out.put("uri", null);
            invoke.resolve(out);
            return;
        }
        Uri uri = data.getData();
        // Forcing the persistable flag on means a persisted grant is always attempted, and the
        // outcome is reported as "persisted".
        boolean persisted = tryPersist(uri,
                data.getFlags() | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        out.put("uri", uri.toString());
        out.put("persisted", persisted);
        invoke.resolve(out);
    }

    @Command
    public void saveDocument(Invoke invoke) {
        try {
            SaveArgs args = invoke.parseArgs(SaveArgs.class);
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(args.getMime());
            intent.putExtra(Intent.EXTRA_TITLE, args.getName());
            startActivityForResult(invoke, intent, "saveDocumentResult");
        } catch (Exception e) {
            invoke.reject(e.getMessage() != null
                    ? e.getMessage() : "Dialog pro uložení se nepodařilo otevřít");
        }
    }

    @ActivityCallback
    public void saveDocumentResult(Invoke invoke, ActivityResult result) {
        // The callback parses the same invoke arguments again to get the path of the file to copy.
        SaveArgs args = invoke.parseArgs(SaveArgs.class);
        File temp = new File(args.getPath());
        Intent data = result.getData();
        Uri uri = (data != null) ? data.getData() : null;
        if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
            // On cancel the source file is deleted and the call resolves with a null uri.
            temp.delete();
            JSObject out = new JSObject();
            out.put("uri", null);
            invoke.resolve(out);
            return;
        }
        // The copy runs off the UI thread, and the invoke is resolved or rejected from that worker
        // thread.
        new Thread(() -> {
            try {
                ContentResolver resolver = activity.getContentResolver();
                // Mode "wt" truncates the target, so overwriting a longer existing document leaves
                // no old trailing bytes.
                OutputStream output = resolver.openOutputStream(uri, "wt");
                if (output == null) throw new FileNotFoundException(uri.toString());
                try (output) {
                    try(FileInputStream input = new FileInputStream(temp)) {
                        StreamUtils.copy(input, output);
                    }
                }

                String finalName = args.getName();
                // The provider may store the document under a different name than the one
                // requested, so its display name is read back. The requested name stays when the
                // query gives no row or a null value.
                try (Cursor cursor = resolver.query(uri, new String[]{
                    OpenableColumns.DISPLAY_NAME
                }, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                        finalName = cursor.getString(0);
                    }
                }

                JSObject out = new JSObject();
                out.put("uri", uri.toString());
                out.put("name", finalName);
                invoke.resolve(out);
            } catch (Exception e) {
                invoke.reject(e.toString());
            } finally {
                // The source file is removed whether the copy succeeded or failed.
                temp.delete();
            }
        }).start();
    }

    @Command
    public void prepareExport(@NotNull Invoke invoke) {
        PrepareArgs args = invoke.parseArgs(PrepareArgs.class);
        File exportDir = new File(activity.getCacheDir(), "export");
        // The export directory is emptied on every call, so any previously returned export path
        // stops being valid.
        exportDir.mkdirs();
        File[] old = exportDir.listFiles();
        if (old != null) for (File file : old) file.delete();
        String name = args.getName();
        // Each of \ / : * ? " < > | becomes an underscore, so "a/b:c.dxf" turns into "a_b_c.dxf".
        // A blank result falls back to "export".
        String safe = Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).replaceAll("_");
        if (Strings.isBlank(safe)) safe = "export";
        JSObject ret = new JSObject();
        ret.put("path", new File(exportDir, safe).getAbsolutePath());
        invoke.resolve(ret);
    }

    @Command
    public void copyToCache(@NotNull Invoke invoke) {
        var args = invoke.parseArgs(UriArgs.class);
        // Content reads can block, so the copy runs on a new thread.
        new Thread(() -> copyToCacheTask(args, this, invoke)).start();
    }

    private static void copyToCacheTask(UriArgs args, CadHostPlugin self, Invoke invoke) {
        try {
            Uri uri = Uri.parse(args.getUri());
            ContentResolver resolver = self.activity.getContentResolver();
            // This default also serves as the marker for the fallback below, so a provider name
            // that is exactly "vykres" triggers the fallback too.
            String name = "vykres";
            // A value of -1 means the provider reported no size.
            long size = -1;
            try (Cursor cursor = resolver.query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex gives -1 for a missing column, which is why both indices are
                    // checked before use.
                    int nameCol = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeCol = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameCol >= 0 && !cursor.isNull(nameCol)) {
                        name = cursor.getString(nameCol);
                    }
                    if (sizeCol >= 0 && !cursor.isNull(sizeCol)) {
                        size = cursor.getLong(sizeCol);
                    }
                }
            }
            // Bez zobrazovaného jména použijeme poslední část cesty URI.
            if (name.equals("vykres")) {
                String segment = uri.getLastPathSegment();
                if (segment != null) {
                    // Decoded document IDs can contain slashes, for example
                    // "primary:Download/plan.dwg", which yields "plan.dwg".
                    int slash = segment.lastIndexOf('/');
                    if (slash != -1) {
                        segment = segment.substring(slash + 1);
                    }
                    if (!Strings.isBlank(segment)) {
                        name = segment;
                    }
                }
            }
            File dir = new File(self.activity.getCacheDir(), "otevrene");
            dir.mkdirs();
            File[] old = dir.listFiles();
            // Only the latest opened copy is kept, so earlier returned paths become invalid.
            if (old != null) for (File file : old) file.delete();
            // The extension comes from the display name, lowercased. "Plan.DXF" gives vykres.dxf
            // and "notes" gives vykres.bin. Only dwg and dxf are kept as they are, while the real
            // name is returned separately.
            int dot = name.lastIndexOf('.');
            String ext = (dot != -1 ? name.substring(dot + 1) : "")
                    .toLowerCase(Locale.ROOT);
            if (!"dwg".equals(ext) && !"dxf".equals(ext)) ext = "bin";
            File target = new File(dir, "vykres." + ext);
            InputStream input = resolver.openInputStream(uri);
            // A null stream from the resolver is reported as FileNotFoundException.
            if (input == null) throw new FileNotFoundException(args.getUri());
            try (input; FileOutputStream output = new FileOutputStream(target)) {
                StreamUtils.copy(input, output);
            }
            JSObject out = new JSObject();
            out.put("path", target.getAbsolutePath());
            out.put("name", name);
            // The provider's size is preferred, and the length of the copied file is used when the
            // provider gave none.
            out.put("size", size >= 0 ? size : target.length());
            invoke.resolve(out);
        } catch (SecurityException e) {
            invoke.reject("SecurityException: " + e.getMessage());
        } catch (FileNotFoundException e) {
            invoke.reject("FileNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            invoke.reject(e.toString());
        }
    }

    @Command
    public void printPdf(@NotNull Invoke invoke) {
        PrintArgs args = invoke.parseArgs(PrintArgs.class);
        activity.runOnUiThread(() -> printPdfTask(this, args, invoke));
    }

    private static void printPdfTask(CadHostPlugin self, PrintArgs args, Invoke invoke) {
        try {
            PrintManager manager =
                    (PrintManager) self.activity.getSystemService(Context.PRINT_SERVICE);
            MediaSize media;
            // Any other paper value falls back to A4. A null value makes the switch throw, and the
            // catch below turns that into a rejection.
            switch (args.getPaper()) {
                case "A3":
                    media = MediaSize.ISO_A3;
                    break;
                case "A2":
                    media = MediaSize.ISO_A2;
                    break;
                case "A1":
                    media = MediaSize.ISO_A1;
                    break;
                case "A0":
                    media = MediaSize.ISO_A0;
                    break;
                default:
                    media = MediaSize.ISO_A4;
                    break;
            }
            media = args.getLandscape() ? media.asLandscape() : media.asPortrait();
            PrintAttributes attributes =
                    new PrintAttributes.Builder().setMediaSize(media).build();
            String title = args.getName();
            // Only a lowercase ".pdf" suffix is trimmed from the job title, so "plan.pdf" becomes
            // "plan". The adapter still receives the full name.
            if (title.endsWith(".pdf")) title = title.substring(0, title.length() - 4);
            manager.print(title, new PdfPrintAdapter(
                    new File(args.getPath()), args.getName()), attributes);
            // Resolves once the print job has been handed to PrintManager, not when printing
            // finishes.
            invoke.resolve();
        } catch (Exception e) {
            invoke.reject(e.getMessage() != null
                    ? e.getMessage() : "Tisk se nepodařilo spustit");
        }
    }

    @Command
    public void releaseUri(@NotNull Invoke invoke) {
        var args = invoke.parseArgs(UriArgs.class);
        try {
            // Failures, such as a URI without a persisted grant, are ignored, and the call
            // resolves regardless.
            activity.getContentResolver().releasePersistableUriPermission(
                    Uri.parse(args.getUri()), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        invoke.resolve();
    }

    @Command
    public void setImmersive(@NotNull Invoke invoke) {
        ImmersiveArgs args = invoke.parseArgs(ImmersiveArgs.class);
        activity.runOnUiThread(() -> setImmersiveTask(this, args, invoke));
    }

    private static void setImmersiveTask(CadHostPlugin self,
        ImmersiveArgs args, Invoke invoke) {
        try {
            Window window = self.activity.getWindow();
            View decor = window.getDecorView();
            DecorViewHelper helper = new DecorViewHelper(decor);
            ImmersiveController controller;
            // The controller is picked by API level: R and later, O through Q, or older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                controller = new ModernImmersiveController(window, helper);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                controller = new OreoImmersiveController(window, helper);
            } else {
                controller = new LegacyImmersiveController(window, helper);
            }
            // Turning immersive on calls hide and then applyBehavior, while turning it off only
            // calls show.
            if (args.getOn()) {
                controller.hide();
                controller.applyBehavior();
            } else {
                controller.show();
            }
            invoke.resolve();
        } catch (Exception e) {
            invoke.reject(e.getMessage() != null ? e.getMessage()
                    : "Celou obrazovku se nepodařilo přepnout");
        }
    }
}
