// The start: it plays the plug-in host for CadHostPlugin under Robolectric.
package cz.galvevel.cadhost.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.tauri.plugin.Invoke;

import cz.galvevel.cadhost.CadHostPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import printer.ShadowPrintManager;

/**
 * Robolectric runs the one test, session, with the PrintManager shadow installed; main reaches it
 * through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrintManager.class)
public class HostExample {
    /**
     * Carries main's arguments into session, since JUnitCore passes the test none.
     */
    private static final String LAUNCH = "cadhost.launch";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty(LAUNCH, String.join(" ", args));
        Result result = JUnitCore.runClasses(HostExample.class);
        result.getFailures().forEach(System.err::println);
        // The exit status is 0 only when session passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** This is the answer of the invoke that waits on a picker. */
    private CompletableFuture<String> waiting;

    @Test
    public void session() throws Exception {
        String[] launch = System.getProperty(LAUNCH, "").trim().split("\\s+");
        Intent start = launch[0].isEmpty() ? new Intent(Intent.ACTION_MAIN) : intent(launch);
        Activity activity = Robolectric.buildActivity(Activity.class, start).setup().get();
        CadHostPlugin plugin = new CadHostPlugin(activity);
        plugin.setEventListener((name, data) -> System.out.println("event " + name + " " + data));
        plugin.load(new WebView(activity));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            // The limit of 2 keeps JSON arguments whole even when they contain spaces.
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            // A line is intent WORDS, result ok URI or result cancel while a picker waits, or a
            // command name with optional JSON; blank lines are skipped.
            if (words[0].equals("intent")) {
                plugin.onNewIntent(intent(rest.split("\\s+")));
            } else if (words[0].equals("result") && waiting != null) {
                String[] result = rest.split("\\s+");
                // Any word but ok cancels with null data; ok needs the URI as its second word.
                boolean ok = result[0].equals("ok");
                plugin.handleActivityResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        ok ? new Intent().setData(Uri.parse(result[1])) : null);
                // Waits up to 60 seconds for the answer; a timeout throws and ends the session as
                // a failure.
                System.out.println(waiting.get(60, TimeUnit.SECONDS));
                waiting = null;
            } else if (!words[0].isEmpty()) {
                CompletableFuture<String> answer = call(plugin, words[0], rest.isEmpty() ? "{}" : rest);
                // A command that started a picker has no answer yet, so the answer is kept in
                // waiting until a result line arrives.
                IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                if (started == null) {
                    System.out.println(answer.get(60, TimeUnit.SECONDS));
                    continue;
                }
                Intent picker = started.intent;
                String title = picker.getStringExtra(Intent.EXTRA_TITLE);
                // Prints e.g. started android.intent.action.CREATE_DOCUMENT type application/pdf
                // title plan.pdf.
                System.out.println("started " + picker.getAction()
                        + (picker.getType() != null ? " type " + picker.getType() : "")
                        + (title != null ? " title " + title : ""));
                waiting = answer;
            }
        }
    }

    /** This calls a command as the host does: the answer is "resolve {json}" or "reject …". */
    public static CompletableFuture<String> call(CadHostPlugin plugin, String name, String args) {
        CompletableFuture<String> answer = new CompletableFuture<>();
        Invoke invoke = new Invoke(args, data -> answer.complete("resolve " + data),
                message -> answer.complete("reject " + message));
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is an Invoke.
            CadHostPlugin.class.getMethod(name, Invoke.class).invoke(plugin, invoke);
        } catch (InvocationTargetException e) {
            // An exception thrown by the command becomes the reject, and String.valueOf turns a
            // null message into the text null; complete keeps only the first value, so an answer
            // already given stands.
            invoke.reject(String.valueOf(e.getCause().getMessage()));
        } catch (ReflectiveOperationException e) {
            invoke.reject("no command " + name);
        }
        return answer;
    }

    public static Intent intent(String... words) {
        Uri uri = Uri.parse(words[1]);
        // SEND puts the URI in EXTRA_STREAM as a share does; any other first word gives
        // ACTION_VIEW with the URI as data, and words[1] must exist.
        Intent intent = words[0].equals("SEND")
                ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)
                : new Intent(Intent.ACTION_VIEW, uri);
        if (words.length > 2 && words[2].equals("persistable")) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        return intent;
    }
}
