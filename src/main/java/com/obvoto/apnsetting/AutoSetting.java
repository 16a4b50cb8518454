/*
 * Shows a setup screen whose texts depend on the SIM operator code and, when its button is tapped,
 * rewrites APN entries in the telephony carriers provider. The click handler first calls removeAPN
 * to delete matching internet and MMS rows, then setAPN to insert new internet and MMS rows built
 * from string resources and make the internet row the preferred APN. Both results must be true to
 * open Finish, which re-checks the stored rows; any false result opens NotSupport instead. In
 * either case this activity finishes, so Back does not return to it.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AutoSetting extends Activity implements View.OnClickListener {
    Button bAutoSetting;
    /**
     * Rows are inserted into and deleted from this carriers table.
     */
    final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
    /**
     * Updating the apn_id column at this URI selects which carriers row is the preferred APN.
     */
    final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, so this runs ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Used only to choose the screen texts below.
        String simOper = tm.getSimOperator();
        setContentView(R.layout.auto_setting);

        bAutoSetting = (Button) findViewById(R.id.bAutoSetting);
        bAutoSetting.setTypeface(tf_b);

        TextView tvAutoSettingTitle = (TextView) findViewById(R.id.tvAutoSettingTitle);
        tvAutoSettingTitle.setTypeface(tf_b);

        TextView tvAutoSetting = (TextView) findViewById(R.id.tvAutoSetting);
        tvAutoSetting.setTypeface(tf_n);

        // If the operator code contains "52018", the first pair of texts is shown; any other code,
        // including no match at all, gets the second pair.
        if (simOper.contains("52018")) {
            tvAutoSettingTitle.setText(getString(R.string.tvAutoSettingDTACTitle));
            tvAutoSetting.setText(getString(R.string.tvAutoSettingDTAC));
        } else {
            tvAutoSettingTitle.setText(getString(R.string.tvAutoSettingDTNTitle));
            tvAutoSetting.setText(getString(R.string.tvAutoSettingDTN));
        }

        bAutoSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bAutoSetting:
                // Disabling the button stops a second tap from running the provider writes again
                // while this activity is closing.
                bAutoSetting.setEnabled(false);
                if (BuildConfig.DEBUG) Log.d("AutoSetting", "bAutoSetting is clicked");

                // setAPN runs even when removal reported failure; the outcome depends on both
                // results together.
                boolean success_del = removeAPN();
                if (BuildConfig.DEBUG) Log.d("AutoSetting", "removeAPN:" + success_del);

                boolean success_set = setAPN();
                if (BuildConfig.DEBUG) Log.d("AutoSetting", "setAPN:" + success_set);

                if (success_del && success_set) {
                    if (BuildConfig.DEBUG) Log.d("AutoSetting", "redirect to Finish");
                    Intent intent = new Intent(AutoSetting.this, Finish.class);
                    startActivity(intent);
                } else {
                    if (BuildConfig.DEBUG) Log.d("AutoSetting", "redirect to NotSupport");
                    Intent intent = new Intent(AutoSetting.this, NotSupport.class);
                    startActivity(intent);
                }
                // Finishing after either redirect keeps this screen off the back stack.
                finish();
                break;
        }
    }

    /**
     * Returns true only if both inserts and the preferred-APN update complete without throwing.
     * The internet row's _id is read back through the URI that insert returns. If insert returns
     * null, id stays -1 and that value is still written as apn_id.
     */
    private boolean setAPN() {
        int id = -1;
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", getString(R.string.confIntName));
        values.put("apn", getString(R.string.confIntApn));
        values.put("type", getString(R.string.confIntType));
        values.put("mcc", getString(R.string.confMCC));
        values.put("mnc", getString(R.string.confMNC));
        values.put("numeric", getString(R.string.confNumeric));

        ContentValues mmsValue = new ContentValues();
        mmsValue.put("name", getString(R.string.confMmsName));
        mmsValue.put("apn", getString(R.string.confMmsApn));
        // A trailing slash is appended, and Finish.checkingMMS accepts mmsc with or without it.
        mmsValue.put("mmsc", getString(R.string.confMmsMmsc) + "/");
        mmsValue.put("mmsproxy", getString(R.string.confMmsMmsProxy));
        mmsValue.put("mmsport", getString(R.string.confMmsMmsPort));
        mmsValue.put("type", getString(R.string.confMmsType));
        mmsValue.put("mcc", getString(R.string.confMCC));
        mmsValue.put("mnc", getString(R.string.confMNC));
        mmsValue.put("numeric", getString(R.string.confNumeric));
        try {
            Uri newRow = resolver.insert(APN_TABLE_URI, values);
            if (BuildConfig.DEBUG) Log.d("AutoSetting", "dtac internet was inserted.");
            if (newRow != null) {
                // The row URI from insert is queried because the numeric _id is needed for the
                // preferred-APN update.
                Cursor cursor = resolver.query(newRow, null, null, null, null);
                int idIndex = cursor.getColumnIndex("_id");
                cursor.moveToFirst();
                id = cursor.getInt(idIndex);
                cursor.close();
                if (BuildConfig.DEBUG) Log.d("AutoSetting", "getting dtac internet id=" + id);
            }
        } catch (Exception e) {
            Log.e("AutoSetting", e.toString());
            return false;
        }

        // The MMS row is inserted only after the internet insert succeeded; an exception here
        // returns false before the preferred APN is touched.
        try {
            resolver.insert(APN_TABLE_URI, mmsValue);
            if (BuildConfig.DEBUG) Log.d("AutoSetting", "dtac mms was inserted.");
        } catch (Exception e) {
            Log.e("AutoSetting", e.toString());
            return false;
        }

        ContentValues values1 = new ContentValues();
        // Points the preferred APN at the internet row inserted above.
        values1.put("apn_id", id);
        boolean result;

        try {
            resolver.update(PREFERRED_APN_URI, values1, null, null);
            if (BuildConfig.DEBUG) Log.d("AutoSetting", "Setting dtac internet as default");
            result = true;
        } catch (Exception e) {
            Log.e("AutoSetting", e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Deletes by name, mcc and mnc, then by type, mcc and mnc, using literal values. The number of
     * rows deleted is not checked, so matching nothing still counts as success. A failure in the
     * first delete returns false at once; a failure in the second still returns false, but only
     * after the step finishes.
     */
    private boolean removeAPN() {
        boolean result = true;
        ContentResolver resolver = getContentResolver();

        try {
            String[] selectionargs = new String[]{"dtac internet", "520", "05"};
            resolver.delete(APN_TABLE_URI,
                    "name=?  and "
                            + "mcc=? and "
                            + "mnc=?",
                    selectionargs);
            if (BuildConfig.DEBUG) Log.d("AutoSetting", "dtac internet was removed ");
        } catch (Exception e) {
            Log.e("AutoSetting", e.toString());
            return false;
        }

        try {
            String[] selectionmms = new String[]{"mms", "520", "05"};
            resolver.delete(APN_TABLE_URI, "type=? and mcc=? and mnc=?", selectionmms);
            if (BuildConfig.DEBUG) Log.d("AutoSetting", "mms APN were removed ");
        } catch (Exception e) {
            Log.e("AutoSetting", e.toString());
            result = false;
        }
        return result;
    }
}
