/*
 * Invoke.parseArgs fills it through setName from JSON such as {"name":"a/b:c.pdf"}; name stays
 * null when absent.
 */
package cz.galvevel.cadhost;

import app.tauri.annotation.InvokeArg;

/**
 * This is the argument of prepareExport: the name that the export file takes.
 */
@InvokeArg
public final class PrepareArgs {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
