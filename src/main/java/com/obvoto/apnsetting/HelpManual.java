/*
 * Shows the help_manual screen with styled step texts, a close button and a "don't show" checkbox.
 * Each checkbox change writes "showhelp" to the private "apnsetting" preferences: "0" when checked
 * and "1" when unchecked. Back is overridden to only log, so the close button is the way out, and
 * it opens WaitingActivity and finishes this screen.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class HelpManual extends Activity implements View.OnClickListener {
    Button bHelpClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manual_setting);

        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));

        // This second setContentView replaces the layout set above, so every view below is looked
        // up in help_manual.
        setContentView(R.layout.help_manual);
        TextView tvStep = (TextView) findViewById(R.id.tvStep);
        TextView tvValue = (TextView) findViewById(R.id.tvValue);
        Button bPrevious = (Button) findViewById(R.id.bPrevious);
        Button bNext = (Button) findViewById(R.id.bNext);

        TextView tvHelp0 = (TextView) findViewById(R.id.tvHelp0);
        TextView tvHelp1 = (TextView) findViewById(R.id.tvHelp1);
        TextView tvHelp2 = (TextView) findViewById(R.id.tvHelp2);
        TextView tvHelp3 = (TextView) findViewById(R.id.tvHelp3);

        tvStep.setTypeface(tf_b);
        tvValue.setTypeface(tf_n);
        bPrevious.setTypeface(tf_b);
        bNext.setTypeface(tf_b);

        tvHelp0.setTypeface(tf_b);
        tvHelp1.setTypeface(tf_n);
        tvHelp2.setTypeface(tf_n);
        tvHelp3.setTypeface(tf_n);

        bHelpClose = (Button) findViewById(R.id.bHelpClose);
        bHelpClose.setTypeface(tf_b);

        CheckBox cbHelpDontShow = (CheckBox) findViewById(R.id.cbHelpDontShow);
        cbHelpDontShow.setTypeface(tf_b);

        bHelpClose.setOnClickListener(this);
        cbHelpDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is stored as a string rather than a boolean, so any reader must
                // use getString to get the "0" or "1" value.
                SharedPreferences shared = getSharedPreferences("apnsetting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();

                if (isChecked) {
                    editor.putString("showhelp", "0");
                    if (BuildConfig.DEBUG) Log.d("Help", "dont show is checked");
                } else {
                    editor.putString("showhelp", "1");
                    if (BuildConfig.DEBUG) Log.d("Help", "dont show is unchecked");
                }
                // commit writes synchronously on the UI thread, so the value is stored before the
                // listener returns.
                editor.commit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (BuildConfig.DEBUG) Log.d("Help", "Back press");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bHelpClose:
                if (BuildConfig.DEBUG) Log.d("Help", "bHelpClose is clicked");
                // Disabling the button stops a second tap from starting WaitingActivity twice.
                bHelpClose.setEnabled(false);
                Intent waitingIntent = new Intent(this, WaitingActivity.class);
                startActivity(waitingIntent);
                this.finish();
                break;
        }
    }

}
