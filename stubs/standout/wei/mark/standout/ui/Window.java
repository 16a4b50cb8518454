/*
 * Replacement for the floating-window library wei.mark.standout, which no registry serves:
 * the frame that holds one floating window's view, written from its callers.
 */
package wei.mark.standout.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

/**
 * This frame never adds a title bar, close button or resize corner, which the library's window
 * draws when system decoration is asked for.
 */
public class Window extends FrameLayout {
    private final StandOutWindow service;
    private final int id;
    private final int flags;
    private float lastX, lastY;
    private boolean dragging;

    public Window(StandOutWindow service, int id, int flags) {
        super(service);
        this.service = service;
        this.id = id;
        this.flags = flags;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return service.onKeyEvent(id, this, event) || super.dispatchKeyEvent(event);
    }

    /** With FLAG_BODY_MOVE_ENABLE, a drag that starts on a child is taken over to move the window. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) == 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getRawX();
            lastY = event.getRawY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = dragging || Math.hypot(event.getRawX() - lastX, event.getRawY() - lastY)
                    > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) == 0) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            params.x += (int) (event.getRawX() - lastX);
            params.y += (int) (event.getRawY() - lastY);
            ((WindowManager) getContext().getSystemService(android.content.Context.WINDOW_SERVICE))
                    .updateViewLayout(this, params);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
