/*
 * Tests of MainActivity's routing by SIM operator, API level, the APN check and the manual flag,
 * and of the NotSupport screen. route fakes Build.VERSION.SDK_INT through reflection around a bare
 * create of MainActivity, then reads the short class name of the screen it starts. Expected texts
 * come from the app's own resources.
 */
package com.obvoto.apnsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Launch routing and the not-supported screen. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest extends AppCase {

    @Test
    public void launchSendsDtnSimWithoutApnToSendOta() throws Exception {
        phone("52005");
        prefs().edit().putInt("retrytimes", 2).commit();
        phone.launch(MainActivity.class);
        assertEquals(SendOTA.class, top());
        // Launch resets the counter to 0 from 2. The default of -1 makes a missing key fail.
        assertEquals(0, prefs().getInt("retrytimes", -1));
    }

    /** The screen MainActivity starts, at this API level; MainActivity always finishes. */
    private String route(int sdk) {
        int real = Build.VERSION.SDK_INT;
        // Restored in finally, so a failed assertion cannot leave the faked level for later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            // Only create runs, so the routing must happen in onCreate.
            Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
            assertTrue(main.isFinishing());
            // getShortClassName drops the package, so the result reads like .AutoSetting.
            return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    @Test
    public void routesBySimAndApiLevel() throws Exception {
        phone("52018");
        // The same 52018 SIM gives NotSupport at 14 but AutoSetting at 13.
        assertEquals(".NotSupport", route(14));
        assertEquals(".AutoSetting", route(13));
        sim("52005");
        assertEquals(".AutoSetting", route(13));
        sim("52099");
        // An unknown operator and an empty SIM both go to NotSupport even at 35.
        assertEquals(".NotSupport", route(35));
        sim("");
        assertEquals(".NotSupport", route(35));
    }

    @Test
    public void dtnSimRoutesByApnCheckAndManualFlag() throws Exception {
        phone("52005");
        internetRow();
        mmsRow();
        // Correct rows lead straight to Finish.
        assertEquals(".Finish", route(35));
        phone.app.getContentResolver().delete(CARRIERS, null, null);
        prefs().edit().putString("manual", "1").commit();
        // With no rows and manual set to 1, the route goes to ManualSetting instead of SendOTA.
        assertEquals(".ManualSetting", route(35));
    }

    @Test
    public void notSupportTellsWhyAndExits() throws Exception {
        phone("52099");
        phone.launch(NotSupport.class);
        assertEquals(string(R.string.tvNotSupport), text(R.id.tvNotSupport));
        // The remark is hidden for 52099 but shown for 52018.
        assertEquals(View.INVISIBLE, phone.top().findViewById(R.id.tvErrorRemark).getVisibility());
        phone.tap("bExit");
        assertEquals(null, phone.top());
    }

    @Test
    public void notSupportTextFollowsSimAndApiLevel() throws Exception {
        phone("52018");
        phone.launch(NotSupport.class);
        assertEquals(string(R.string.tvNotSupportDTACTitle), text(R.id.tvNotSupportTitle));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.tvErrorRemark).getVisibility());
        sim("52005");
        phone.launch(NotSupport.class);
        // After switching to 52005 without a new Phone, the same screen shows the ICS text at the
        // test's default API level.
        assertEquals(string(R.string.tvNotSupportICS), text(R.id.tvNotSupport));
    }
}
