/*
 * Host stand-in: plays the phone's part around the app under Robolectric. It installs the app as
 * a phone does (the carriers provider, the SIM and network operators, and the manifest's
 * permissions, which a phone grants at install below target 23), then starts each activity and
 * service that the app asks for, pausing and resuming its screens as a phone would. An intent
 * for another app (the dialer, the APN settings) brings that app to the front; back() returns.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    /** What the app asked of other apps, in order. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PrintStream out;
    private ActivityController<? extends Activity> resumed;
    private boolean away;
    private int startId;

    public Phone(String sim, String network, PrintStream out) throws Exception {
        this.out = out;
        Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(sim);
        shadowOf(tm).setNetworkOperator(network);
        // Every permission the manifest requests is granted here. Android grants signature and
        // privileged permissions only to apps that qualify for them, whatever the target.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Opens a screen of the app as the launcher does, and carries out what follows. */
    public void launch(Class<? extends Activity> screen) {
        open(new Intent(app, screen));
        run();
    }

    /** The app's screen in front, or under the other app that is. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** A service of the app while it runs. */
    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> service = services.get(cls.getName());
        return service == null ? null : service.get();
    }

    /** The user taps the view with this id name, on the screen in front or on a floating window. */
    public void tap(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = away || top() == null ? null : top().findViewById(id);
        for (View window : windows()) if (view == null) view = window.findViewById(id);
        if (view == null) throw new IllegalArgumentException("No view " + name + " in front");
        say("tap " + name);
        view.performClick();
        run();
    }

    /** The user presses Back: from another app, back to the app's screen. */
    public void back() {
        say("back");
        if (away) {
            away = false;
            resumeTop();
        } else if (top() != null) {
            top().onBackPressed();
        }
        run();
    }

    /** Carries out what the app asked of the phone until nothing more is pending. */
    public void run() {
        boolean moved = true;
        while (moved) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            Intent service = intent == null ? shadowOf(app).getNextStartedService() : null;
            if (intent != null) {
                open(intent);
            } else if (service != null) {
                deliver(service);
            } else {
                moved = closeFinished() | stopServices();
            }
        }
    }

    private void open(Intent intent) {
        // Covered screens are only paused here, and are stopped only when they finish. Android
        // also stops an activity once it is no longer visible, for example when another app comes
        // to the front.
        if (resumed != null) resumed.pause();
        resumed = null;
        // Any intent without a component counts as another app here. Android resolves implicit
        // intents by intent filters, which may match the app's own screens.
        if (intent.getComponent() == null) {
            otherApps.add(intent);
            away = true;
            say("-> other app: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
            return;
        }
        away = false;
        ActivityController<? extends Activity> screen;
        try {
            screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.push(screen);
        resumed = screen.setup();
        say("== " + screen.get().getClass().getSimpleName() + " ==");
        show(screen.get().getWindow().getDecorView());
    }

    private void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        List<View> before = windows();
        service.get().onStartCommand(intent, 0, ++startId);
        for (View window : windows()) {
            if (!before.contains(window)) {
                say("== " + service.get().getClass().getSimpleName() + " window ==");
                show(window);
            }
        }
    }

    /** The floating windows that the app's services show. */
    public List<View> windows() {
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE));
        List<View> windows = new ArrayList<>();
        for (View view : manager.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                windows.add(view);
            }
        }
        return windows;
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                if (screen == resumed) {
                    screen.pause();
                    resumed = null;
                }
                screen.stop().destroy();
                it.remove();
                closed = true;
            }
        }
        if (closed) resumeTop();
        return closed;
    }

    private void resumeTop() {
        if (away || resumed != null || screens.isEmpty()) return;
        resumed = screens.peek().resume();
        say("<- back to " + resumed.get().getClass().getSimpleName());
    }

    private boolean stopServices() {
        boolean stopped = false;
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
                stopped = true;
            }
        }
        return stopped;
    }

    private void show(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            say(view instanceof Button ? "  [" + text + "]" : "  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
        }
    }

    private void say(String line) {
        if (out != null) out.println(line);
    }
}
