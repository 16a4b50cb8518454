/*
 * Replacement for the floating-window library wei.mark.standout, which no registry serves:
 * the window flags that its callers ask for, written from those calls.
 */
package wei.mark.standout.constants;

/**
 * Only two flags exist here, while the library defines many more.
 */
public final class StandOutFlags {
    /** Dragging the window's body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    /** The window never takes focus, so keys go on to the screen beneath it. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 1;

    private StandOutFlags() {
    }
}
