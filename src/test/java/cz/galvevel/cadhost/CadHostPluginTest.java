/*
 * Each test builds a fresh activity and CadHostPlugin under Robolectric and calls commands through
 * HostExample.call. Pickers are answered through handleActivityResult, and printing is read from
 * the line ShadowPrintManager writes to stdout.
 */
package cz.galvevel.cadhost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.InsetsController;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import cz.galvevel.cadhost.example.HostExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import printer.ShadowPrintManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrintManager.class)
public class CadHostPluginTest {
    private Activity activity;
    private CadHostPlugin plugin;
    /**
     * The event name and data are appended without a separator, e.g. opened{}.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void start() {
        // @Before uses an empty intent; a test that needs a launch intent calls start again, which
        // replaces activity and plugin.
        start(new Intent());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        plugin = new CadHostPlugin(activity);
        plugin.setEventListener((name, data) -> events.append(name).append(data));
        plugin.load(new WebView(activity));
    }

    /** This calls a command as the start does, with ' for " in its arguments. */
    private CompletableFuture<String> call(String command, String args) {
        // For example, {'uri':'x'} becomes {"uri":"x"}; an apostrophe inside a value would be
        // turned as well.
        return HostExample.call(plugin, command, args.replace('\'', '"'));
    }

    private static JSONObject resolved(CompletableFuture<String> answer) throws Exception {
        String text = answer.get(10, TimeUnit.SECONDS);
        // A reject fails here with the answer text as the message; the 8 below is the length of
        // "resolve" plus its space.
        assertTrue(text, text.startsWith("resolve "));
        return new JSONObject(text.substring(8));
    }

    private String pendingUris() throws Exception {
        var uris = resolved(call("takePendingUris", "{}")).getJSONArray("uris");
        return uris.length() + " " + uris.optString(0);
    }

    private static File file(String path, String text) throws Exception {
        // Every call gets its own temporary folder, and mkdirs makes any subfolder the path names.
        File file = new File(Files.createTempDirectory("cadhost").toFile(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void launchIntentIsQueuedOnceAndItsGrantKeptUntilReleased() throws Exception {
        start(HostExample.intent("VIEW", "content://d/a.dwg", "persistable"));
        // The persistable launch grant is expected to be taken while the plug-in loads.
        assertEquals(1, activity.getContentResolver().getPersistedUriPermissions().size());
        assertEquals("1 content://d/a.dwg", pendingUris());
        // A second take must be empty and no event may have fired, so the launch intent gives no
        // opened event.
        assertEquals("0 ", pendingUris() + events);
        resolved(call("releaseUri", "{'uri':'content://d/a.dwg'}"));
        assertEquals(0, activity.getContentResolver().getPersistedUriPermissions().size());
    }

    @Test
    public void newSendIntentIsQueuedAndFiresOpenedOnce() throws Exception {
        Intent send = HostExample.intent("SEND", "content://d/b.dxf");
        // Delivering the same intent twice must queue one URI and fire opened only once.
        plugin.onNewIntent(send);
        plugin.onNewIntent(send);
        assertEquals("opened{}", events.toString());
        assertEquals("1 content://d/b.dxf", pendingUris());
    }

    @Test
    public void openDocumentAnswersThePickedUriAndPersistsIt() throws Exception {
        CompletableFuture<String> picked = call("openDocument", "{}");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " */*", picker.getAction() + " " + picker.getType());
        // Robolectric starts no real activity, so the result is passed straight to the plug-in.
        plugin.handleActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://d/c")));
        JSONObject out = resolved(picked);
        assertEquals("content://d/c true", out.getString("uri") + " " + out.getBoolean("persisted"));
    }

    @Test
    public void prepareExportEmptiesTheFolderAndMakesTheNameSafe() throws Exception {
        // a/b:c.pdf is expected as a_b_c.pdf inside a folder named export, with the slash and
        // colon replaced.
        File old = new File(resolved(call("prepareExport", "{'name':'a/b:c.pdf'}")).getString("path"));
        assertEquals("export/a_b_c.pdf", old.getParentFile().getName() + "/" + old.getName());
        old.createNewFile();
        // A blank name should give the export folder's own path and remove the earlier file.
        String blank = resolved(call("prepareExport", "{'name':' '}")).getString("path");
        assertEquals(new File(old.getParentFile(), "export").getPath(), blank);
        assertFalse(old.exists());
    }

    @Test
    public void saveDocumentOverwritesTheChosenFileAndDeletesTheTempFile() throws Exception {
        File temp = file("plan.pdf", "new");
        // The old content is longer, so an exact "new" afterwards proves the file was truncated.
        File target = file("chosen.pdf", "older and longer");
        String args = "{'mime':'application/pdf','name':'plan.pdf','path':'" + temp + "'}";
        CompletableFuture<String> saved = call("saveDocument", args);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT + " application/pdf plan.pdf", picker.getAction()
                + " " + picker.getType() + " " + picker.getStringExtra(Intent.EXTRA_TITLE));
        plugin.handleActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        assertEquals("plan.pdf", resolved(saved).getString("name"));
        assertEquals("new", Files.readString(target.toPath()));

        Files.writeString(temp.toPath(), "new");
        CompletableFuture<String> cancelled = call("saveDocument", args);
        plugin.handleActivityResult(Activity.RESULT_CANCELED, null);
        // A cancel still resolves, with uri as JSON null, and the temporary file is deleted
        // anyway.
        assertTrue(resolved(cancelled).isNull("uri"));
        assertFalse(temp.exists());
    }

    @Test
    public void copyToCacheNamesTheCopyByTheLastSegmentOrRejectsAMissingFile() throws Exception {
        File source = file("primary:Download/PLAN.DWG", "drawing");
        // The encoded %2F keeps primary:Download/PLAN.DWG as one last path segment while the
        // decoded path still names the file; the expected name is what follows its slash.
        String uri = "file://" + source.getParent() + "%2FPLAN.DWG";
        JSONObject out = resolved(call("copyToCache", "{'uri':'" + uri + "'}"));
        assertEquals("PLAN.DWG 7", out.getString("name") + " " + out.getLong("size"));
        assertEquals("drawing", Files.readString(Path.of(out.getString("path"))));
        // The copy is expected under a fixed name, otevrene/vykres.dwg, not under the source's
        // name.
        assertTrue(out.getString("path").endsWith("/otevrene/vykres.dwg"));

        String missing = call("copyToCache", "{'uri':'file:///no/a.dwg'}").get(10, TimeUnit.SECONDS);
        // The reject is expected to start with the exception's simple class name.
        assertTrue(missing, missing.startsWith("reject FileNotFoundException: "));
    }

    @Test
    public void setImmersiveHidesAndShowsTheSystemBars() throws Exception {
        InsetsController insets = (InsetsController) activity.getWindow().getInsetsController();
        int bars = WindowInsets.Type.systemBars();
        resolved(call("setImmersive", "{'on':true}"));
        assertEquals(0, insets.getRequestedVisibleTypes() & bars);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                insets.getSystemBarsBehavior());
        resolved(call("setImmersive", "{'on':false}"));
        assertEquals(bars, insets.getRequestedVisibleTypes() & bars);
    }

    @Test
    public void setImmersiveBelowApi30ChangesOnlyItsOwnDecorFlags() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // LAYOUT_STABLE is set first so the test can show that only the controller's own flags
        // change.
        int stable = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(stable);
        int sdk = Build.VERSION.SDK_INT;
        // Lowering SDK_INT to 29 steers setImmersive to the decor-flag path; the finally block
        // puts the static field back for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            resolved(call("setImmersive", "{'on':true}"));
            assertEquals(stable | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
            resolved(call("setImmersive", "{'on':false}"));
            assertEquals(stable, decor.getSystemUiVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void printPdfPrintsOnTheAskedPaperReportsAFailedCopyAndNeedsAPaper() throws Exception {
        String pdf = file("plan.pdf", "%PDF-1.4").getPath();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // ShadowPrintManager prints its result line to stdout, so stdout is captured with
        // autoflush and restored in finally even if a call fails.
        System.setOut(new PrintStream(printed, true));
        try {
            // Both calls must resolve; the missing file shows only in the printed line.
            for (String path : new String[]{pdf, "/no/plan.pdf"}) {
                resolved(call("printPdf", "{'path':'" + path
                        + "','name':'plan.pdf','paper':'A3','landscape':true}"));
            }
        } finally {
            System.setOut(out);
        }
        // The expected lines have the job name plan without .pdf and media ISO_A3 in landscape,
        // with 8 bytes being the length of %PDF-1.4, then a failure line that starts with the
        // missing path.
        assertTrue(printed.toString(), printed.toString().matches("printed plan ISO_A3 landscape 8 bytes "
                + "to .*\n" + "print of plan failed: /no/plan.pdf .*\n"));
        String noPaper = call("printPdf", "{'name':'plan.pdf'}").get(10, TimeUnit.SECONDS);
        assertTrue(noPaper, noPaper.startsWith("reject "));
    }
}
