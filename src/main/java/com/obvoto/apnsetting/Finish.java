/*
 * Checks whether the carriers provider holds correct internet and MMS rows for the configured MCC
 * and MNC, then shows the result. GetAPN scans the matching rows and calls checkingInternet and
 * checkingMMS on each, which return 0 for correct, 1 for a mismatch and 2 when fields are null. On
 * a mismatch they also set the static errorMsg. onCreate maps result 0 to success texts chosen by
 * SIM operator and result 1 to ErrorPage carrying errorMsg. Any other result shows a "not
 * verified" text with a button back to MainActivity.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Finish extends Activity implements View.OnClickListener {

    /**
     * Shared between the static checkers and onCreate; the last failing check to run decides its
     * text, and onCreate clears it after handing it to ErrorPage.
     */
    static String errorMsg;
    static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
    static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));

        setContentView(R.layout.finish);
        Button bFinish = (Button) findViewById(R.id.bFinish);
        bFinish.setOnClickListener(this);
        bFinish.setTypeface(tf_b);

        Button bFinishNotVerify = (Button) findViewById(R.id.bFinishNotVerify);
        bFinishNotVerify.setOnClickListener(this);
        bFinishNotVerify.setTypeface(tf_b);


        TextView tvFinishTitle = (TextView) findViewById(R.id.tvFinishTitle);
        tvFinishTitle.setTypeface(tf_b);
        TextView tvFinish = (TextView) findViewById(R.id.tvFinish);
        tvFinish.setTypeface(tf_n);

        // The scan runs synchronously in onCreate, before any result is shown.
        int checkAPN = GetAPN(this);

        if (BuildConfig.DEBUG) Log.d("Finish", "checkAPN = " + checkAPN);
        if (checkAPN == 0) {
            if (BuildConfig.DEBUG) Log.d("Finish", "checkAPN = 0");
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Same operator test as in AutoSetting, so both screens show the matching text pair.
            if (tm.getSimOperator().contains("52018")) {
                if (BuildConfig.DEBUG) Log.d("Finish", "tvFinishDTAC");
                tvFinishTitle.setText(getString(R.string.tvFinishDTACTitle));
                tvFinish.setText(getString(R.string.tvFinishDTAC));
            } else {
                if (BuildConfig.DEBUG) Log.d("Finish", "tvFinishDTN");
                tvFinishTitle.setText(getString(R.string.tvFinishDTNTitle));
                tvFinish.setText(getString(R.string.tvFinishDTN));
            }
        } else if (checkAPN == 1) {
            Bundle basket = new Bundle();
            basket.putString("errorMsg", errorMsg);
            Intent intent = new Intent(Finish.this, ErrorPage.class);
            intent.putExtras(basket);
            // The bundle already holds the message, so clearing the field here does not affect
            // what ErrorPage shows.
            errorMsg = "";
            if (BuildConfig.DEBUG) Log.d("Finish", "errorMsg :" + errorMsg);
            if (BuildConfig.DEBUG) Log.d("Finish", "redirect to Error page ");
            startActivity(intent);
            finish();
        } else {
            if (BuildConfig.DEBUG) Log.d("Finish", "Cannot Verify");
            tvFinishTitle.setText(getString(R.string.tvFinishNotVerifyTitle));
            tvFinish.setText(getString(R.string.tvFinishNotVerify));
            // This button is made visible only on this path; on other paths it keeps the
            // visibility the layout gives it.
            bFinishNotVerify.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bFinish:
                if (BuildConfig.DEBUG) Log.d("Finish", "bFinish is clicked");
                this.finish();
                break;

            case R.id.bFinishNotVerify:
                if (BuildConfig.DEBUG) Log.d("Finish", "bFinishNotVerify is clicked");
                // Sends the user back to MainActivity to try the flow again.
                Intent intent = new Intent(Finish.this, MainActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    /**
     * Each check is repeated on every row until it returns 0, and after that it is skipped, so a 0
     * sticks. Otherwise the value from the last row checked stands. For example, if row A gives
     * internet 0 and MMS 1, and row B gives MMS 0, the result is 0. If no rows match, both stay 1
     * and the result is 1, with errorMsg left as it was.
     */
    public static int GetAPN(Context context) {
        int setInternet = 1, setMMS = 1, apnid, idIndex, nameIndex;
        String name;
        Cursor cursor;

        try {
            // The provider filter uses the same MCC and MNC resources that setAPN writes.
            String[] selectionmms = new String[]{context.getString(R.string.confMCC), context.getString(R.string.confMNC)};
            cursor = context.getContentResolver().query(APN_TABLE_URI, null, "mcc=? and mnc=?",
                    selectionmms, null);
        } catch (SecurityException e) {
            // Only a SecurityException is mapped to 2, meaning "cannot verify"; other exceptions
            // are not caught here.
            if (BuildConfig.DEBUG) Log.d("Finish", "Security Exception");
            return 2;
        }

        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                idIndex = cursor.getColumnIndex(BaseColumns._ID);
                // apnid and name are read on each row, but only name is used, and only for
                // logging.
                apnid = cursor.getShort(idIndex);
                nameIndex = cursor.getColumnIndex("name");
                name = cursor.getString(nameIndex);
                if (BuildConfig.DEBUG) Log.d("Finish", "name=" + name);
                // Both checkers run on the same row, so an internet row is also checked as MMS and
                // can set an MMS error message.
                if (setInternet != 0) setInternet = checkingInternet(cursor, context);
                if (setMMS != 0) setMMS = checkingMMS(cursor, context);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Both 0 gives 0; otherwise a 2 from either check gives 2, and anything else gives 1. For
        // example, internet 0 with MMS 2 returns 2.
        return (setInternet == 0 && setMMS == 0) ? 0 : (setInternet == 2 || setMMS == 2) ? 2 : 1;
    }

    /**
     * Returns 2 when apn or type is null. Returns 0 when apn equals confIntApn exactly and type
     * contains confIntType. Otherwise returns 1 and sets errorMsg to the APN error if apn differs,
     * or else the type error.
     */
    private static int checkingInternet(Cursor cursor, Context context) {
        int correct = 1;
        String apn = cursor.getString(cursor.getColumnIndex("apn"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        if (BuildConfig.DEBUG)
            Log.d("Finish", "checkingInternet apn=" + apn + " type=" + type);
        if (apn != null && type != null) {
            // The pattern "(.*)X(.*)" makes the whole-string match act as a contains test, with X
            // read as a regex. For example, X "default" accepts "default,supl".
            if (apn.contentEquals(context.getString(R.string.confIntApn)) && type.matches("(.*)" + context.getString(R.string.confIntType) + "(.*)")) {

                if (BuildConfig.DEBUG) Log.d("Finish", "checkingInternet: true");
                correct = 0;
            } else {
                if (!apn.contentEquals(context.getString(R.string.confIntApn))) {
                    errorMsg = context.getString(R.string.errIntAPN);
                    if (BuildConfig.DEBUG) Log.d("Finish", "checkingInternet: apn incorrect");
                } else {
                    errorMsg = context.getString(R.string.errIntType);
                    if (BuildConfig.DEBUG) Log.d("Finish", "checkingInternet: type incorrect");
                }
            }
        } else {
            correct = 2;
        }
        return correct;
    }

    /**
     * Requires all five columns to be non-null, or returns 2. Fields are tested in order: apn,
     * mmsc, mmsproxy, mmsport, then type, each by exact text. The first mismatch sets the matching
     * errorMsg and returns 1; if all match it returns 0.
     */
    private static int checkingMMS(Cursor cursor, Context context) {
        int correct = 1;
        String apn, mmsc, mmsproxy, mmsport, type;

        apn = cursor.getString(cursor.getColumnIndex("apn"));
        mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
        mmsproxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
        mmsport = cursor.getString(cursor.getColumnIndex("mmsport"));
        type = cursor.getString(cursor.getColumnIndex("type"));

        if (apn != null && mmsc != null && mmsproxy != null && mmsport != null && type != null) {
            if (BuildConfig.DEBUG) {
                Log.d("Finish", "checkingMMS apn=" + apn + " mmsc=" + mmsc + " mmsproxy=" + mmsproxy +
                        " mmsport=" + mmsport + " type=" + type);
            }
            if (apn.contentEquals(context.getString(R.string.confMmsApn))) {

                // For example, an mmsc of X or X + "/" passes, where X is confMmsMmsc; the slashed
                // form is what setAPN stores.
                if (!mmsc.contentEquals(context.getString(R.string.confMmsMmsc)) &&
                        !mmsc.contentEquals(context.getString(R.string.confMmsMmsc) + "/")) {
                    errorMsg = context.getString(R.string.errMmsMmsc);
                    if (BuildConfig.DEBUG) Log.d("Finish", "checkingMMS: mmsc incorrect");
                } else if (mmsproxy.contentEquals(context.getString(R.string.confMmsMmsProxy))) {
                    if (mmsport.contentEquals(context.getString(R.string.confMmsMmsPort))) {
                        if (type.contentEquals(context.getString(R.string.confMmsType))) {
                            if (BuildConfig.DEBUG) Log.d("Finish", "checkingMMS: true");
                            correct = 0;
                        } else {
                            errorMsg = context.getString(R.string.errMmsType);
                            if (BuildConfig.DEBUG) Log.d("Finish", "checkingMMS: type incorrect");
                        }
                    } else {
                        errorMsg = context.getString(R.string.errMmsMmsPort);
                        if (BuildConfig.DEBUG) Log.d("Finish", "checkingMMS: mmsport incorrect");
                    }
                } else {
                    errorMsg = context.getString(R.string.errMmsMmsProxy);
                    if (BuildConfig.DEBUG) Log.d("Finish", "checkingMMS: mmsproxy incorrect");
                }
            } else {
                errorMsg = context.getString(R.string.errMmsApn);
                if (BuildConfig.DEBUG) Log.d("Finish", "checkingMMS: apn incorrect");
            }
        } else {
            correct = 2;
        }
        return correct;
    }

}
