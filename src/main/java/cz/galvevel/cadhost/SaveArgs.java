/*
 * Invoke.parseArgs fills it by setter from JSON such as
 * {"mime":"application/pdf","name":"plan.pdf","path":"/tmp/plan.pdf"}; absent fields stay null,
 * and its mapper ignores unknown ones.
 */
package cz.galvevel.cadhost;

import app.tauri.annotation.InvokeArg;

/**
 * These are the arguments of saveDocument: the document's type and name, and the file to copy.
 */
@InvokeArg
public final class SaveArgs {
    private String mime;
    private String name;
    private String path;

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
