/*
 * Carries the single flag setImmersive reads to choose between hiding and showing.
 */
package cz.galvevel.cadhost;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ImmersiveArgs {
    private boolean on;

    public boolean getOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
