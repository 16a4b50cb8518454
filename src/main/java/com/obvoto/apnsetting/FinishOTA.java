/*
 * Shows an end screen with one button, using the bundled typefaces. Tapping the button opens
 * HelpOTA and closes this screen.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FinishOTA extends Activity implements View.OnClickListener {
    Button bFinishOTA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));

        setContentView(R.layout.finish_ota);
        bFinishOTA = (Button) findViewById(R.id.bFinishOTA);
        bFinishOTA.setOnClickListener(this);
        bFinishOTA.setTypeface(tf_b);

        TextView tvFinishOTATitle = (TextView) findViewById(R.id.tvFinishOTATitle);
        tvFinishOTATitle.setTypeface(tf_b);
        TextView tvFinishOTA = (TextView) findViewById(R.id.tvFinishOTA);
        tvFinishOTA.setTypeface(tf_n);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bFinishOTA:
                if (BuildConfig.DEBUG) Log.d("FinishOTA", "bFinishOTA is clicked");
                // Disabling the button stops repeated taps from opening HelpOTA more than once
                // before finish takes effect.
                bFinishOTA.setEnabled(false);

                Intent HelpOTAIntent = new Intent(this, HelpOTA.class);
                startActivity(HelpOTAIntent);
                // Finishing keeps this screen off the back stack once HelpOTA opens.
                this.finish();
                break;
        }
    }
}
