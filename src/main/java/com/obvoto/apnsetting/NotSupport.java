/*
 * Explains why the device cannot be set up and offers only an Exit button that finishes the
 * activity. It reads the operator string and API level again itself rather than using
 * MainActivity's static fields, then applies the same tests to choose a title and message pair.
 * Level 13 and below, and unrecognised SIMs, get the generic text. API 14 and above gets a
 * separate text pair for each recognised operator. The error remark line is hidden only for an
 * unrecognised SIM.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NotSupport extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Here the title feature is requested after super.onCreate, which still works because it
		// comes before setContentView.
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.not_support);
		
		// Change Font
        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
		// Views are looked up first so the branches below can replace their text after the fonts
		// are set.
		Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));
				
		Button bExit = (Button)findViewById(R.id.bExit);
		bExit.setTypeface(tf_b);
		
		TextView tvNotSupportTitle = (TextView)findViewById(R.id.tvNotSupportTitle);
		tvNotSupportTitle.setTypeface(tf_b);
		
		TextView tvNotSupport = (TextView)findViewById(R.id.tvNotSupport);
		tvNotSupport.setTypeface(tf_n);
		
		TextView tvErrorRemark = (TextView)findViewById(R.id.tvErrorRemark);
		tvErrorRemark.setTypeface(tf_n);
		
        TelephonyManager tm;
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String simOper = tm.getSimOperator();
		int SDKver = Build.VERSION.SDK_INT;
        
        if ((simOper != null) && simOper.contains("52018")) { // Dtac SIM
        	
        	// MainActivity starts this screen for this operator only above API 13, so this generic
        	// text appears only when NotSupport is opened by other means.
        	if (SDKver <= Build.VERSION_CODES.HONEYCOMB_MR2) { // API level 13 and below
        		
        		Log.d("NotSupport", "Dtac SDK <= 13");
        		
        		tvNotSupportTitle.setText(getString(R.string.tvNotSupportTitle));
        		tvNotSupport.setText(getString(R.string.tvNotSupport));
				
			} else { // API level above 13
				
				Log.d("NotSupport", "Dtac SDK > 13");
				tvNotSupportTitle.setText(getString(R.string.tvNotSupportDTACTitle));
    			tvNotSupport.setText(getString(R.string.tvNotSupportDTAC));
				
			}
			
		} else if((simOper != null) && simOper.contains("52005")) { // DTN SIM

			// MainActivity never starts NotSupport for this operator code; these texts apply only
			// when it is opened from elsewhere.
			if (SDKver <= Build.VERSION_CODES.HONEYCOMB_MR2) { // API level 13 and below
				
				Log.d("NotSupport", "DTN SDK <= 13");
				
				tvNotSupportTitle.setText(getString(R.string.tvNotSupportTitle));
        		tvNotSupport.setText(getString(R.string.tvNotSupport));
				
			} else { // API level above 13
				
				Log.d("NotSupport", "DTN SDK > 13");
				tvNotSupportTitle.setText(getString(R.string.tvNotSupportICSTitle));
    			tvNotSupport.setText(getString(R.string.tvNotSupportICS));
				
			}
			
		} else { // Other SIM Card
			
			Log.d("NotSupport", "Other SIM");
			
			tvNotSupportTitle.setText(getString(R.string.tvNotSupportTitle));
    		tvNotSupport.setText(getString(R.string.tvNotSupport));
    		// INVISIBLE still keeps the remark's space in the layout, unlike GONE.
    		tvErrorRemark.setVisibility(View.INVISIBLE);
		}
        
		// The switch in onClick handles only bExit, so this listener has no effect on other views.
		bExit.setOnClickListener(this);
		
	}
	
	public void onClick(View v) {
		 switch (v.getId()) {
		    
			case R.id.bExit:
				
				Log.d("NotSupport", "bExit is clicked");
				finish();
				break;
		    }
	}
}
