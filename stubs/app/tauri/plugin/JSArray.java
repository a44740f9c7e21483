// Stand-in for the plug-in host: a JSON array.
package app.tauri.plugin;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {
    public JSArray(String[] values) throws JSONException {
        super((Object) values);
    }
}
