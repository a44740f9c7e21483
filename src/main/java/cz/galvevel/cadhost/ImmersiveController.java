/*
 * One interface over the per-API ways of hiding and showing the system bars.
 */
package cz.galvevel.cadhost;

/**
 * This hides and shows the system bars of a window.
 */
public interface ImmersiveController {
    void hide();

    /** This lets a swipe show the hidden bars for a while. */
    void applyBehavior();

    void show();
}
