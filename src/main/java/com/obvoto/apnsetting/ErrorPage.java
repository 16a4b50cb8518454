/*
 * Shows a verification error passed in the "errorMsg" extra, which Finish supplies. The text is
 * shown in quotes, or the errNull string is shown when the extra is null or empty. The Try Again
 * button reopens MainActivity and closes this page.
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

public class ErrorPage extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This expects to be started with extras, as Finish does it; getExtras returns null for an
        // intent without any.
        Bundle basket = getIntent().getExtras();
        final String errorMsg = basket.getString("errorMsg");

        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));
        setContentView(R.layout.error_page);

        TextView tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        TextView tvErrorTitle = (TextView) findViewById(R.id.tvErrorTitle);
        TextView tvError = (TextView) findViewById(R.id.tvError);
        Button bTryAgain = (Button) findViewById(R.id.bTryAgain);

        bTryAgain.setTypeface(tf_b);
        tvErrorMsg.setTypeface(tf_n);
        tvErrorTitle.setTypeface(tf_b);
        tvError.setTypeface(tf_b);

        // For example, an empty string from Finish shows errNull, and "bad apn" shows as "\"bad
        // apn\"".
        String theError = errorMsg == null || errorMsg.contentEquals("") ? getString(R.string.errNull) : errorMsg;

        tvErrorMsg.setText("\"" + theError + "\"");
        bTryAgain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bTryAgain:
                if (BuildConfig.DEBUG) Log.d("ErrorPage", "bTryAgain is clicked");
                // Try Again restarts the flow from MainActivity; finishing here keeps this page
                // off the back stack.
                Intent intent = new Intent(ErrorPage.this, MainActivity.class);
                startActivity(intent);
                if (BuildConfig.DEBUG) Log.d("ErrorPage", "redirect to Main");
                finish();
                break;
        }
    }

}
