package cz.galvevel.cadhost;

import app.tauri.annotation.InvokeArg;

/**
 * This is the argument of copyToCache and releaseUri: a document's URI.
 */
@InvokeArg
public final class UriArgs {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
