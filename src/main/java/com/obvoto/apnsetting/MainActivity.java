/*
 * Runs at launch: reads the SIM operator string and the platform API level, starts exactly one
 * next screen based on them, then finishes itself. Both values go into static fields that any
 * class can read after this runs. For the operator containing "52005" on API 14 and above,
 * Finish.GetAPN's result decides between Finish and the setup path. The setup path picks
 * ManualSetting or SendOTA from the "apnsetting" preferences and resets the retry counter that
 * OTATimeout increments.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;

public class MainActivity extends Activity {
	
	/**
	 * Static and refreshed on every onCreate, so other classes see the values from the most recent
	 * launch, or defaults (0 and null) if MainActivity has not run in this process.
	 */
	public static int SDKver;
	public static String simOper;
	TelephonyManager tm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Removing the title bar has to be requested before any content view exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		Log.d("Main", "Application Start");
		
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		simOper = tm.getSimOperator();
		SDKver = Build.VERSION.SDK_INT;
		
		Log.d("Main", "simOper=" + simOper + " SDKver=" + SDKver);
		
		// Uses contains rather than equals, so any operator string that includes the code matches;
		// the null check must come first.
		if ((simOper != null) && simOper.contains("52018")) { // Dtac SIM
			
			// HONEYCOMB_MR2 is API 13, so this branch covers level 14 and up.
			if (SDKver > Build.VERSION_CODES.HONEYCOMB_MR2) { // API level above 13
				
				Log.d("Main", "redirect to DTAC Not Support");
				
				Intent intent = new Intent (MainActivity.this, NotSupport.class);
				startActivity(intent);
			
			} else { // API level 13 and below
				
				Log.d("Main", "redirect to DTAC autoSetting");
				
				Intent intent = new Intent (MainActivity.this, AutoSetting.class);
				startActivity(intent);
			}
			
		} else if((simOper != null) && simOper.contains("52005")) { // DTN SIM
			
			if (SDKver > Build.VERSION_CODES.HONEYCOMB_MR2) { // API level above 13
								
				// Three outcomes: 0 starts Finish, a positive value starts the setup path, and a
				// negative value starts nothing while finish() below still closes this screen.
				int checkAPN = Finish.GetAPN(MainActivity.this);
				Log.d("Main", "checkAPN: " + checkAPN);
									
				if (checkAPN == 0) {
					Log.d("Main", "redirect to Finish");
						
					Intent intent = new Intent(MainActivity.this, Finish.class);
					startActivity(intent);
				
				} else if (checkAPN > 0) {
					Log.d("Main", "redirect to DTN manualSetting");
					
					SharedPreferences shared;
					shared = getSharedPreferences("apnsetting", MODE_PRIVATE);
					
					// Stored as a string; when the key is absent the default "0" sends the user to
					// SendOTA.
					String manualSetting = shared.getString("manual", "0");
					
					SharedPreferences.Editor editor = shared.edit();
					// commit() writes synchronously, so the next screen and OTATimeout read a
					// counter of 0 for this run.
					editor.putInt("retrytimes", 0); // reset retry times before start send OTA
					editor.commit();
					
					Log.d("Main", "manualSetting: " + manualSetting);
					
					Intent intent;
					
					if (manualSetting.contentEquals("1")) {
						intent = new Intent (MainActivity.this, ManualSetting.class);
					} else {
						intent = new Intent (MainActivity.this, SendOTA.class);
					}
					startActivity(intent);
				}
					
			} else { // API level 13 and below
				
				Log.d("Main", "redirect to DTN autoSetting");
				
				Intent intent = new Intent (MainActivity.this, AutoSetting.class);
				startActivity(intent);
			}
			
		} else { // Other SIM Card
			
			Log.d("Main", "redirect to Other SIM Card");
			
			Intent intent = new Intent (MainActivity.this, NotSupport.class);
			startActivity(intent);
		}
		
		// Called on every path, so Back from the started screen does not return here.
		finish();
		
	}
}
