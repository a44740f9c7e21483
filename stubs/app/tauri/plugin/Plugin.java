// Stand-in for the plug-in host: the base of a plug-in, which takes new intents, activity
// results and events.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.function.BiConsumer;

import androidx.activity.result.ActivityResult;

public abstract class Plugin {
    private final Activity activity;
    private BiConsumer<String, JSObject> eventListener;
    private Invoke waitingInvoke;
    private String waitingCallback;

    public Plugin(Activity activity) {
        this.activity = activity;
    }

    public void load(WebView webView) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void setEventListener(BiConsumer<String, JSObject> listener) {
        eventListener = listener;
    }

    public void trigger(String event, JSObject data) {
        if (eventListener != null) eventListener.accept(event, data);
    }

    public void startActivityForResult(Invoke invoke, Intent intent, String callbackName) {
        activity.startActivityForResult(intent, 0);
        waitingInvoke = invoke;
        waitingCallback = callbackName;
    }

    /** The remembered @ActivityCallback method takes the result with the remembered invoke. */
    public void handleActivityResult(int resultCode, Intent data) throws ReflectiveOperationException {
        getClass().getMethod(waitingCallback, Invoke.class, ActivityResult.class)
                .invoke(this, waitingInvoke, new ActivityResult(resultCode, data));
    }
}
