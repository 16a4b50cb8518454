/*
 * Robolectric tests of the automatic APN setting, of Finish.GetAPN's check of the carriers rows
 * with its result codes, and of the error page. Each test builds a fresh Phone through AppCase
 * with a SIM operator, seeds the carriers table with internetRow, mmsRow or row, launches a screen
 * and taps views by id name. It then reads the screen in front, or reads the table back with rows.
 * Expected texts come from the app's own string resources, so wording changes in resources need no
 * test edits.
 */
package com.obvoto.apnsetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Automatic setting, the APN check and the error page. */
@RunWith(RobolectricTestRunner.class)
public class ApnTest extends AppCase {

    /**
     * Sorting by _id keeps insertion order. Each row comes out as name|apn|type|mmsc, and a null
     * column becomes the text null through string concatenation, which the expected lists rely on.
     * Every queried URI must therefore return these four columns.
     */
    private List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = phone.app.getContentResolver().query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("name")) + "|" + c.getString(c.getColumnIndex("apn"))
                        + "|" + c.getString(c.getColumnIndex("type")) + "|" + c.getString(c.getColumnIndex("mmsc")));
            }
        }
        return rows;
    }

    @Test
    public void autoSettingReplacesRowsAndPrefersInternet() throws Exception {
        phone("52005");
        internetRow("apn", "old");
        mmsRow("name", "other mms");
        // This row has the same name but mnc 18, no numeric and no apn. The expected table keeps
        // it, so a matching name alone must not get a row replaced.
        row("name", "dtac internet", "mcc", "520", "mnc", "18");
        phone.launch(AutoSetting.class);
        assertEquals(string(R.string.tvAutoSettingDTNTitle), text(R.id.tvAutoSettingTitle));
        phone.tap("bAutoSetting");
        // The mnc 18 row stays first and untouched, followed by one fresh internet row and one
        // fresh mms row. Both seeded 52005 rows are gone, including the one named other mms.
        assertEquals(List.of("dtac internet|null|null|null", "dtac internet|internet|default|null",
                "dtac mms|mms|mms|http://mms.dtac.example/"), rows(CARRIERS));
        // preferapn must name the new internet row, not the same-named row of the other network.
        assertEquals(List.of("dtac internet|internet|default|null"),
                rows(Uri.withAppendedPath(CARRIERS, "preferapn")));
        assertEquals(Finish.class, top());
        assertEquals(string(R.string.tvFinishDTN), text(R.id.tvFinish));
    }

    @Test
    public void autoSettingOnDtacSimEndsWithDtacTexts() throws Exception {
        phone("52018");
        phone.launch(AutoSetting.class);
        assertEquals(string(R.string.tvAutoSettingDTAC), text(R.id.tvAutoSetting));
        phone.tap("bAutoSetting");
        assertEquals(string(R.string.tvFinishDTACTitle), text(R.id.tvFinishTitle));
        phone.tap("bFinish");
        // bFinish ends the app, so no screen of it is left.
        assertEquals(null, phone.top());
    }

    @Test
    public void autoSettingRefusedGoesToNotSupport() throws Exception {
        phone("52005");
        // Without this permission the Phone's carriers provider throws SecurityException on every
        // access. The test expects AutoSetting to route to NotSupport instead.
        shadowOf(phone.app).denyPermissions("android.permission.WRITE_APN_SETTINGS");
        phone.launch(AutoSetting.class);
        phone.tap("bAutoSetting");
        assertEquals(NotSupport.class, top());
    }

    @Test
    public void aWrongFieldLeadsToErrorPageWithItsMessage() throws Exception {
        phone("52005");
        internetRow("apn", "wrong");
        mmsRow();
        phone.launch(Finish.class);
        assertEquals(ErrorPage.class, top());
        // The message is shown wrapped in double quotes.
        assertEquals("\"" + string(R.string.errIntAPN) + "\"", text(R.id.tvErrorMsg));
    }

    @Test
    public void getApnNamesEachWrongField() throws Exception {
        // Each case gives the column, the wrong value and the expected string resource name. The
        // errInt prefix picks the internet row as the faulty one, and all other cases target the
        // mms row. For example, type mms,x must fail for the mms row, while the next test accepts
        // default,supl for the internet row.
        String[][] cases = {
                {"type", "supl", "errIntType"}, {"apn", "wap", "errMmsApn"}, {"mmsc", "http://x", "errMmsMmsc"},
                {"mmsproxy", "x", "errMmsMmsProxy"}, {"mmsport", "80", "errMmsMmsPort"}, {"type", "mms,x", "errMmsType"}};
        phone("52005");
        for (String[] wrong : cases) {
            // The table is cleared each round, so only this case's two rows exist. In both
            // branches the faulty row is inserted second.
            phone.app.getContentResolver().delete(CARRIERS, null, null);
            if (wrong[2].startsWith("errInt")) {
                mmsRow();
                internetRow(wrong[0], wrong[1]);
            } else {
                internetRow();
                mmsRow(wrong[0], wrong[1]);
            }
            // Result 1 means a wrong field, and the message is left in the static Finish.errorMsg.
            // The resource name serves as the assertion message, so a failure names its case.
            assertEquals(wrong[2], 1, Finish.GetAPN(phone.app));
            // getIdentifier gives 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException.
            assertEquals(wrong[2], string(phone.app.getResources().getIdentifier(wrong[2], "string",
                    phone.app.getPackageName())), Finish.errorMsg);
        }
    }

    @Test
    public void getApnAcceptsMmscWithoutSlashAndCombinedTypes() throws Exception {
        phone("52005");
        internetRow("type", "default,supl");
        mmsRow("mmsc", "http://mms.dtac.example");
        // 0 means every field matched.
        assertEquals(0, Finish.GetAPN(phone.app));
    }

    @Test
    public void unverifiableApnOffersToCheckAgain() throws Exception {
        phone("52005");
        internetRow();
        // Result 2, with the mms row absent, is kept apart from 1 so that Finish can offer a new
        // check rather than an error page.
        assertEquals(2, Finish.GetAPN(phone.app));
        mmsRow();
        // With the permission gone, the provider throws on the query. Finish must then show the
        // not-verified text and a button leading to SendOTA.
        shadowOf(phone.app).denyPermissions("android.permission.WRITE_APN_SETTINGS");
        phone.launch(Finish.class);
        assertEquals(string(R.string.tvFinishNotVerify), text(R.id.tvFinish));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.bFinishNotVerify).getVisibility());
        phone.tap("bFinishNotVerify");
        assertEquals(SendOTA.class, top());
    }

    @Test
    public void errorPageQuotesTheMessageAndRetries() throws Exception {
        phone("52005");
        Activity page = Robolectric.buildActivity(ErrorPage.class,
                new Intent(phone.app, ErrorPage.class).putExtra("errorMsg", "")).setup().get();
        // An empty errorMsg extra makes the page show errNull instead.
        assertEquals("\"" + string(R.string.errNull) + "\"", ((android.widget.TextView) page.findViewById(R.id.tvErrorMsg)).getText().toString());
        page.findViewById(R.id.bTryAgain).performClick();
        assertTrue(page.isFinishing());
        // Robolectric records the started intent on the page's shadow, so retrying is checked
        // without running MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
