/*
 * Shows three titled OTA help sections in the bundled typefaces. Tapping the button disables it,
 * tries to expand the notification panel, and then finishes the activity. The panel is opened
 * through reflection on android.app.StatusBarManager. Any failure in that reflective call is
 * caught, and the activity still closes.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;

public class HelpOTA extends Activity implements View.OnClickListener {
    Button bHelpOTA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));


        setContentView(R.layout.help_ota);

        bHelpOTA = (Button) findViewById(R.id.bHelpOTA);
        bHelpOTA.setOnClickListener(this);
        bHelpOTA.setTypeface(tf_b);

        TextView tvHelpOTATitle1 = (TextView) findViewById(R.id.tvHelpOTATitle1);
        TextView tvHelpOTA1 = (TextView) findViewById(R.id.tvHelpOTA1);
        TextView tvHelpOTATitle2 = (TextView) findViewById(R.id.tvHelpOTATitle2);
        TextView tvHelpOTA2 = (TextView) findViewById(R.id.tvHelpOTA2);
        TextView tvHelpOTATitle3 = (TextView) findViewById(R.id.tvHelpOTATitle3);
        TextView tvHelpOTA3 = (TextView) findViewById(R.id.tvHelpOTA3);

        tvHelpOTATitle1.setTypeface(tf_b);
        tvHelpOTA1.setTypeface(tf_n);

        tvHelpOTATitle2.setTypeface(tf_b);
        tvHelpOTA2.setTypeface(tf_n);

        tvHelpOTATitle3.setTypeface(tf_b);
        tvHelpOTA3.setTypeface(tf_n);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bHelpOTA:
                if (BuildConfig.DEBUG) Log.d("bHelpOTA", "bFinishOTA is clicked");
                bHelpOTA.setEnabled(false);

                // The service is fetched by its string name and used as the receiver of the
                // reflective call below.
                Object sbservice = getSystemService("statusbar");
                Class<?> statusbarManager;

                // StatusBarManager is hidden API, so its expand method is called by reflection
                try {
                    statusbarManager = Class.forName("android.app.StatusBarManager");

                    Method showsb;
                    // From API 17 (Jelly Bean MR1) the method is named expandNotificationsPanel;
                    // earlier releases expose it as expand.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        showsb = statusbarManager.getMethod("expandNotificationsPanel");
                    else
                        showsb = statusbarManager.getMethod("expand");

                    // An error here lands in the empty catch block, so finish below runs whether
                    // or not the panel opened.
                    showsb.invoke(sbservice);
                } catch (Exception e) {
                }
                finish();
                break;

        }
    }
}
