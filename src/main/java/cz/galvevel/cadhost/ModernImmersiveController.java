/*
 * Works on the window's WindowInsetsController, fetched on every call; hide and show act on the
 * status and navigation bars together.
 */
package cz.galvevel.cadhost;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * From API 30 the system bars are hidden through the window's WindowInsetsController.
 */
public final class ModernImmersiveController implements ImmersiveController {
    private final Window window;

    public ModernImmersiveController(Window window, DecorViewHelper helper) {
        this.window = window;
    }

    @Override
    public void hide() {
        window.getInsetsController().hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void applyBehavior() {
        // The controller keeps the behavior, so show leaves it set and a later hide uses it again.
        window.getInsetsController().setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    public void show() {
        window.getInsetsController().show(WindowInsets.Type.systemBars());
    }
}
