/*
 * Read-modify-write on the decor view's system UI visibility bits, shared by the legacy immersive
 * controllers.
 */
package cz.galvevel.cadhost;

import android.view.View;

/**
 * This sets and clears system UI visibility flags on a decor view, keeping the others.
 */
public final class DecorViewHelper {
    private final View decor;

    public DecorViewHelper(View decor) {
        this.decor = decor;
    }

    @SuppressWarnings("deprecation")
    public void addFlags(int flags) {
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    @SuppressWarnings("deprecation")
    public void clearFlags(int flags) {
        // For example, with LAYOUT_STABLE and FULLSCREEN set, clearing FULLSCREEN leaves
        // LAYOUT_STABLE.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
    }
}
