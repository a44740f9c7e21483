// Stand-in for the plug-in host: one call of a command, its JSON arguments and its answer.
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.Consumer;

public class Invoke {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String args;
    private final Consumer<JSObject> onResolve;
    private final Consumer<String> onReject;

    public Invoke(String args, Consumer<JSObject> onResolve, Consumer<String> onReject) {
        this.args = args;
        this.onResolve = onResolve;
        this.onReject = onReject;
    }

    public <T> T parseArgs(Class<T> type) {
        try {
            return MAPPER.readValue(args, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void resolve(JSObject data) {
        onResolve.accept(data);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void reject(String message) {
        onReject.accept(message);
    }
}
