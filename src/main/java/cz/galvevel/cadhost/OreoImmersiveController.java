/*
 * Adds nothing to LegacyImmersiveController and passes both arguments straight to it, so it hides
 * through the same decor flags.
 */
package cz.galvevel.cadhost;

import android.view.Window;

/**
 * From API 26 to 29 the system bars are hidden as below 26.
 */
public final class OreoImmersiveController extends LegacyImmersiveController {
    public OreoImmersiveController(Window window, DecorViewHelper helper) {
        super(window, helper);
    }
}
