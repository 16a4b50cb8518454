/*
 * Each test first calls one of the phone methods, which builds the Phone host with its carriers
 * provider and SIM and network operators. The other helpers then read the screen in front, the
 * app's strings and its apnsetting preferences, or insert carriers rows. row takes raw pairs,
 * while internetRow and mmsRow start from a full 52005 row and replace single columns.
 */
package com.obvoto.apnsetting;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import phone.Phone;

/** What the tests share: the phone of stubs/host around the app, and short reads of its state. */
abstract class AppCase {
    static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
    /**
     * phone stays null until phone(...) runs, and every other helper needs it.
     */
    Phone phone;

    void phone(String sim, String network) throws Exception {
        phone = new Phone(sim, network, null);
    }

    void phone(String sim) throws Exception {
        // Uses the same code for SIM and network, the case where SendOTA finds the operator's
        // network.
        phone(sim, sim);
    }

    /** Another SIM in the same phone. */
    void sim(String sim) {
        // Only the SIM operator changes. The network operator, the carriers rows and the
        // preferences stay as they are.
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
    }

    /**
     * Throws NullPointerException when no screen is left, so tests expecting none call phone.top()
     * directly.
     */
    Class<?> top() {
        return phone.top().getClass();
    }

    String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    String string(int id) {
        return phone.app.getString(id);
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the name must match the file the app uses.
        return phone.app.getSharedPreferences("apnsetting", 0);
    }

    /** Adds a carriers row from name, value pairs. */
    void row(String... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate name and value, and an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        phone.app.getContentResolver().insert(CARRIERS, values);
    }

    /** The internet row as AutoSetting writes it, with pairs that replace its values. */
    void internetRow(String... changes) {
        row(with(new String[]{"name", "dtac internet", "apn", "internet", "type", "default",
                "mcc", "520", "mnc", "05", "numeric", "52005"}, changes));
    }

    void mmsRow(String... changes) {
        row(with(new String[]{"name", "dtac mms", "apn", "mms", "mmsc", "http://mms.dtac.example/",
                "mmsproxy", "proxy.dtac.example", "mmsport", "8080", "type", "mms",
                "mcc", "520", "mnc", "05", "numeric", "52005"}, changes));
    }

    /**
     * Replaces the value of each change whose name is already among the defaults. A name that is
     * missing, such as mmsc for internetRow, is silently dropped. For example, internetRow("apn",
     * "wrong") gives apn=wrong and keeps the other five pairs. Each caller builds a new array, so
     * the in-place edit stays local.
     */
    private static String[] with(String[] pairs, String[] changes) {
        for (int c = 0; c < changes.length; c += 2) {
            for (int i = 0; i < pairs.length; i += 2) if (pairs[i].equals(changes[c])) pairs[i + 1] = changes[c + 1];
        }
        return pairs;
    }
}
