/*
 * Tests of the manual path. ManualSetting sends to HelpManual until showhelp is 0, HelpManual
 * stores that choice, and WaitingActivity opens the system APN settings with a floating guide
 * window shown by a service. guide() sets up that state. The other tests drive the guide through
 * Phone.tap, which also finds views in floating windows, and then check the windows, clipboard,
 * toasts, notification and the resulting screen.
 */
package com.obvoto.apnsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Manual setting, its help, and the floating guide over the APN settings. */
@RunWith(RobolectricTestRunner.class)
public class ManualTest extends AppCase {

    /** The guide as WaitingActivity shows it over the APN settings. */
    private View guide() throws Exception {
        phone("52005");
        phone.launch(WaitingActivity.class);
        // Exactly one floating window must be up, because window and shown read index 0 of
        // phone.windows().
        assertEquals(1, phone.windows().size());
        return phone.windows().get(0);
    }

    private String window(int id) {
        return ((TextView) phone.windows().get(0).findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return phone.windows().get(0).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void manualSettingOpensHelpUntilItIsTurnedOff() throws Exception {
        phone("52005");
        phone.launch(ManualSetting.class);
        phone.tap("bManual");
        assertEquals(HelpManual.class, top());
        // commit writes at once, so the next launch already reads 0.
        prefs().edit().putString("showhelp", "0").commit();
        phone.launch(ManualSetting.class);
        phone.tap("bManual");
        assertEquals(WaitingActivity.class, top());
    }

    @Test
    public void manualSettingClosesAnOpenGuideWithoutFinish() throws Exception {
        guide();
        phone.launch(ManualSetting.class);
        // Launching ManualSetting again must remove the open guide and stay on ManualSetting
        // rather than go on to Finish.
        assertTrue(phone.windows().isEmpty());
        assertEquals(ManualSetting.class, top());
    }

    @Test
    public void helpManualStoresDontShowAndClosesToWaiting() throws Exception {
        phone("52005");
        phone.launch(HelpManual.class);
        phone.tap("cbHelpDontShow");
        // Each read's default is the opposite of the expected value, so a missing key fails the
        // assertion.
        assertEquals("0", prefs().getString("showhelp", "1"));
        phone.tap("cbHelpDontShow");
        assertEquals("1", prefs().getString("showhelp", "0"));
        // Back is expected to leave HelpManual in front. Only bHelpClose moves on.
        phone.back();
        assertEquals(HelpManual.class, top());
        phone.tap("bHelpClose");
        assertEquals(WaitingActivity.class, top());
    }

    @Test
    public void waitingShowsTheGuideOverApnSettingsAndComingBackOpensFinish() throws Exception {
        View guide = guide();
        // An implicit intent, so Phone counts it as another app in front.
        assertEquals("android.settings.APN_SETTINGS", phone.otherApps.get(0).getAction());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) guide.getLayoutParams();
        int dpi = phone.app.getResources().getDisplayMetrics().densityDpi;
        // The size is 250 by 220 dp in pixels with integer division: at 160 dpi it is 250 by 220,
        // and at 320 dpi 500 by 440.
        assertEquals(250 * dpi / 160, params.width);
        assertEquals(220 * dpi / 160, params.height);
        // FLAG_NOT_FOCUSABLE keeps key input going to the window below, the APN settings.
        assertNotEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertEquals(string(R.string.tvStepTitle), window(R.id.tvStep));
        // Correct rows are seeded before Back, so the check on returning passes and Finish comes
        // up.
        internetRow();
        mmsRow();
        phone.back();
        assertTrue(phone.windows().isEmpty());
        assertEquals(Finish.class, top());
    }

    @Test
    public void guideStepsRunFromZeroToSixteen() throws Exception {
        guide();
        // manual_step needs at least seventeen entries, indexes 0 to 16.
        String[] steps = phone.app.getResources().getStringArray(R.array.manual_step);
        assertTrue(!shown(R.id.bPrevious) && shown(R.id.bNext));
        // Sixteen Next taps reach the last step, where Next is hidden. Sixteen Previous taps
        // return to step 0, where Previous is hidden.
        for (int step = 1; step <= 16; step++) phone.tap("bNext");
        // The label is tvStep's text followed by current/total.
        assertEquals(string(R.string.tvStep) + " 16/16", window(R.id.tvStep));
        assertEquals(steps[16], window(R.id.tvValue));
        assertTrue(shown(R.id.bPrevious) && !shown(R.id.bNext));
        for (int step = 15; step >= 0; step--) phone.tap("bPrevious");
        assertEquals(steps[0], window(R.id.tvValue));
        assertTrue(!shown(R.id.bPrevious) && shown(R.id.bNext));
    }

    @Test
    public void guideCopiesOnlyStepsThatHaveAValue() throws Exception {
        guide();
        ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Step 4 has a copyable value, so the copy icon shows.
        for (int step = 1; step <= 4; step++) phone.tap("bNext");
        assertTrue(shown(R.id.ivCopy));
        phone.tap("vClick");
        // Tapping vClick puts the step's value on the clipboard and toasts it in quotes between
        // copyStart and copyEnd.
        assertEquals("dtac internet", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.copyStart) + " \"dtac internet\" " + string(R.string.copyEnd),
                ShadowToast.getTextOfLatestToast());
        phone.tap("bNext");
        // Step 5 has no value, so both copy hints are hidden.
        assertTrue(!shown(R.id.ivCopy) && !shown(R.id.tvCopyButton));
        phone.tap("vClick");
        // The tap at step 5 must not toast, so the count stays at the one toast from step 4.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void doneClosesTheGuideWithoutFinish() throws Exception {
        guide();
        phone.tap("bDone");
        assertTrue(phone.windows().isEmpty());
        assertEquals(WaitingActivity.class, top());
        // The SimpleWindow service must have stopped itself, which lets Phone destroy it and drop
        // it.
        assertEquals(null, phone.service(SimpleWindow.class));
    }

    @Test
    public void notificationClosesTheGuideAndOpensFinish() throws Exception {
        guide();
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is the guide's.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(string(R.string.winNotification), shadowOf(notification).getContentText().toString());
        internetRow();
        mmsRow();
        // Sending the content intent queues whatever it starts, and run carries it out. The guide
        // and its notification must then be gone, with Finish in front.
        notification.contentIntent.send();
        phone.run();
        assertTrue(phone.windows().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(Finish.class, top());
    }

    @Test
    public void ringingCallClosesTheGuide() throws Exception {
        guide();
        TelephonyManager tm = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state reaches the app's listener through the main looper, which run idles.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0812345678");
        phone.run();
        assertTrue(phone.windows().isEmpty());
        // The guide closes, but no screen changes.
        assertEquals(WaitingActivity.class, top());
    }
}
