/*
 * Counts OTA timeouts in the "retrytimes" preference: each creation adds one and saves it. Once
 * the count reaches the limit in R.string.retry_times, it opens ManualSetting and finishes.
 * Otherwise it stays open and its Try Again button restarts SendOTA. MainActivity sets the counter
 * to 0 before a new run.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class OTATimeout extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		
		// Change Font
		Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
		Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));
		
		setContentView(R.layout.ota_timeout);
		
		TextView tvOTATimeout = (TextView)findViewById(R.id.tvOTATimeout);
		TextView tvOTATimeoutTitle = (TextView)findViewById(R.id.tvOTATimeoutTitle);
		Button bTryAgain = (Button)findViewById(R.id.bTryAgain);
		bTryAgain.setTypeface(tf_b);
		tvOTATimeout.setTypeface(tf_n);
		tvOTATimeoutTitle.setTypeface(tf_b);
		
		bTryAgain.setOnClickListener(this);
		
		SharedPreferences shared;
		shared = getSharedPreferences("apnsetting", MODE_PRIVATE);
		int retryTimes = shared.getInt("retrytimes", 0);
		retryTimes++;
		
		// The limit is a string resource parsed as an int, so it must hold a plain integer or
		// parseInt throws.
		int retrySetting = Integer.parseInt(getString(R.string.retry_times));
		
		Log.d("OTATimeout", "retrytimes: " + retryTimes + " >= " + retrySetting);
		
		// Example with a limit of 3 and a counter at 0: the timeouts give 1 and 2, which leave
		// this screen open, and the third gives 3, so 3 >= 3 sends the user to ManualSetting.
		if (retryTimes >= retrySetting) {
			
			Intent intent = new Intent(OTATimeout.this, ManualSetting.class);
			startActivity(intent);
			Log.d("OTATimeout", "redirect to ManualSetting");
			
			// finish() does not end onCreate, so the incremented count below is saved on both
			// paths.
			finish();
		}
		
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("retrytimes", retryTimes);
		editor.commit();
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bTryAgain:
			Log.d("OTATimeout", "bTryAgain is clicked");
			
			Intent intent = new Intent(OTATimeout.this, SendOTA.class);
			startActivity(intent);
			Log.d("OTATimeout", "redirect to SendOTA");
			
			finish();
			
			break;
		}
	}
}
