/*
 * Each call adds or removes only its own decor flags through DecorViewHelper, so flags set
 * elsewhere, such as LAYOUT_STABLE, survive.
 */
package cz.galvevel.cadhost;

import android.view.View;
import android.view.Window;

/**
 * Below API 30 the system bars are hidden through the decor view's system UI visibility flags.
 */
@SuppressWarnings("deprecation")
public class LegacyImmersiveController implements ImmersiveController {
    private static final int HIDDEN =
            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private final DecorViewHelper helper;

    public LegacyImmersiveController(Window window, DecorViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void hide() {
        helper.addFlags(HIDDEN);
    }

    @Override
    public void applyBehavior() {
        helper.addFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void show() {
        // Clearing the sticky flag along with the hidden ones returns the decor to its flags from
        // before hide, e.g. LAYOUT_STABLE alone.
        helper.clearFlags(HIDDEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
