/*
 * Shows manual setup instructions with custom fonts and closes every open SimpleWindow floating
 * window from the StandOut library when created. Its single button chooses the next screen from
 * the "showhelp" preference and then finishes. MainActivity opens it when the "manual" preference
 * is "1", and OTATimeout opens it once the retry limit is reached.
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

import wei.mark.standout.StandOutWindow;

public class ManualSetting extends Activity implements OnClickListener{

	Button bManual;
	boolean showHelp = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.manual_setting);
		
		// Change Font
		Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
		// Both typefaces are loaded from the app assets by file names held in string resources,
		// and each is applied to the matching views below.
		Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));
		
		bManual = (Button)findViewById(R.id.bManual);
		bManual.setOnClickListener(ManualSetting.this);
		bManual.setTypeface(tf_b);
		
		TextView tvManualTitle = (TextView)findViewById(R.id.tvManualTitle);
		tvManualTitle.setTypeface(tf_b);
		
		TextView tvManual = (TextView)findViewById(R.id.tvManual);
		tvManual.setTypeface(tf_n);
		
		TextView tvManualStep = (TextView)findViewById(R.id.tvManualStep);
		tvManualStep.setTypeface(tf_n);
	
		// Clears SimpleWindow's static onClose flag before closeAll removes the StandOut windows
		// of that class.
		SimpleWindow.onClose = false;
		StandOutWindow.closeAll(this, SimpleWindow.class);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		Log.d("Manual", "Pause");
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		Log.d("Manual", "Resume");
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("Manual", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bManual:
			Log.d("Manual", "bManual is clicked");
			// Disabled at once so repeated taps cannot start a second activity before finish()
			// takes effect.
			bManual.setEnabled(false);
			
			SharedPreferences shared;
			shared = getSharedPreferences("apnsetting", MODE_PRIVATE);
			// This local String hides the boolean field of the same name; only the preference
			// value decides the branch.
			String showHelp = shared.getString("showhelp", "1");
			Log.d("Manual", "showHelp: " + showHelp);
			
			// The default "1" means HelpManual is shown until some other value is stored under
			// "showhelp".
			if(showHelp.contentEquals("1")) {
				Intent intent = new Intent (ManualSetting.this, HelpManual.class);
				startActivity(intent);
			} else {
				Intent waitingIntent = new Intent (ManualSetting.this, WaitingActivity.class);
				startActivity(waitingIntent);
			}
			
			finish();
			
			break;
		}
	}
}
