/*
 * Replacement for the floating-window library wei.mark.standout, which no registry serves:
 * a service that shows views in windows over other apps, with a persistent notification for
 * each, written from its callers.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Only show, close and close-all requests are handled here, while the library's service also takes
 * hide, restore and send-data requests, which this stub never acts on.
 */
public abstract class StandOutWindow extends Service {
    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String EXTRA_ID = "id";

    private final SparseArray<Window> windows = new SparseArray<Window>();

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(request(context, cls, ACTION_SHOW, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return request(context, cls, ACTION_CLOSE, id);
    }

    private static Intent request(Context context, Class<?> cls, String action, int id) {
        // The id in the data keeps the pending intents of different windows apart.
        return new Intent(context, cls).setAction(action).putExtra(EXTRA_ID, id)
                .setData(Uri.parse("standout://" + cls.getName() + "/" + id));
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract String getPersistentNotificationMessage(int id);

    public abstract Intent getPersistentNotificationIntent(int id);

    public int getFlags(int id) {
        return 0;
    }

    /** Returns true to keep the window open. */
    public boolean onClose(int id, Window window) {
        return false;
    }

    /** Returns true when the event was used. */
    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            if (ACTION_SHOW.equals(intent.getAction())) {
                showWindow(id);
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                close(id);
            } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
                for (int i = windows.size() - 1; i >= 0; i--) close(windows.keyAt(i));
            }
        }
        if (windows.size() == 0) stopSelf();
        return START_NOT_STICKY;
    }

    private void showWindow(int id) {
        if (windows.get(id) != null) return;
        int flags = getFlags(id);
        Window window = new Window(this, id, flags);
        createAndAttachView(id, window);
        StandOutLayoutParams params = getParams(id, window);
        if ((flags & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, params);
        windows.put(id, window);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(getAppIcon())
                .setContentTitle(getAppName())
                .setContentText(getPersistentNotificationMessage(id))
                .setContentIntent(PendingIntent.getService(this, 0,
                        getPersistentNotificationIntent(id), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
        // The notification is only posted with notify, while the library puts the service in the
        // foreground with its first window's notification, which this stub never does.
        notifications().notify(getClass().getName(), id, notification);
    }

    public final void close(int id) {
        Window window = windows.get(id);
        if (window == null || onClose(id, window)) return;
        windows.remove(id);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(window);
        notifications().cancel(getClass().getName(), id);
        if (windows.size() == 0) stopSelf();
    }

    private NotificationManager notifications() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /** Places a window over other apps; Integer.MIN_VALUE centres it on that axis. */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public StandOutLayoutParams(int id, int width, int height, int x, int y) {
            super(width, height, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            gravity = Gravity.TOP | Gravity.LEFT;
            // Only Integer.MIN_VALUE is read as a position here, while the library also reads
            // Integer.MAX_VALUE as the right or bottom edge, which this stub passes on as a raw
            // offset.
            this.x = x == Integer.MIN_VALUE ? (metrics.widthPixels - width) / 2 : x;
            this.y = y == Integer.MIN_VALUE ? (metrics.heightPixels - height) / 2 : y;
        }
    }
}
