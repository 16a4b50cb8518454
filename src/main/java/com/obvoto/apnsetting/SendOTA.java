/*
 * Shows a styled prompt with one button that starts settings delivery by dialing a USSD code, but
 * only when the phone is on one of two listed network operators; on any other operator it opens
 * Popup with a no-network message instead. The USSDReturn flag links onClick to onResume: once the
 * call starts, returning to this screen forwards to WaitingSMS and closes this one.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SendOTA extends Activity implements OnClickListener {
	
	Button bOTASetting;
	// set once the USSD call is started, so returning to this screen moves on to WaitingSMS
	boolean USSDReturn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this runs ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Reset on every creation, so a recreated screen waits for a new button press before
        // redirecting.
        USSDReturn = false;
        Typeface tf_b = Typeface.createFromAsset(getAssets(),"fonts/"+getString(R.string.fontDtacBold));
		Typeface tf_n = Typeface.createFromAsset(getAssets(),"fonts/"+getString(R.string.fontDtacNormal));
        setContentView(R.layout.ota_send);
        
        bOTASetting = (Button) this.findViewById(R.id.bOTASetting);
        bOTASetting.setTypeface(tf_b);
        
        TextView tvOTASettingTitle = (TextView) this.findViewById(R.id.tvOTASettingTitle);
        tvOTASettingTitle.setTypeface(tf_b);
        TextView tvOTASetting = (TextView) this.findViewById(R.id.tvOTASetting);
        tvOTASetting.setTypeface(tf_n);
    	
    	tvOTASettingTitle.setText(getString(R.string.tvOTASettingTitle));
    	tvOTASetting.setText(getString(R.string.tvOTASetting));
    	bOTASetting.setText(getString(R.string.bOTASetting));
        
        bOTASetting.setOnClickListener(this);
        
        
    }
	@Override
    protected void onResume() {
        super.onResume();
        Log.d("SendOTA","onResume");
        // onResume also runs on first display, and the flag keeps that pass from redirecting.
        if (USSDReturn) {
        	Log.d("SendOTA","redirect to Waiting SMS");
        	Intent intent = new Intent(this, WaitingSMS.class);
            startActivity(intent);
            // finish drops this screen from the back stack, so Back from WaitingSMS does not
            // return here.
            finish();
        }

    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bOTASetting:
	        	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	        	String network = tm.getNetworkOperator();
	        	// getNetworkOperator gives the numeric operator code, compared exactly against the
	        	// two accepted values.
	        	if (!network.contentEquals("52018") && !network.contentEquals("52005")) {
	        		Bundle basket = new Bundle();
			    	basket.putString ("Message", getString(R.string.noNetworkMessage));
			    	basket.putString ("Button", getString(R.string.noNetworkButton));
			    	Intent popupIntent = new Intent(SendOTA.this, Popup.class);
	                popupIntent.putExtras(basket);
	                Log.d("SendOTA","Popup No Network");
	                startActivity(popupIntent);
	        	} else {
	        		// Set before dialing, so the onResume that follows the dialer sees it.
	        		USSDReturn = true;
	        		// The '#' is encoded because a raw '#' would begin a URI fragment and be left
	        		// out of the dialed string.
	        		startActivityForResult(new Intent(Intent.ACTION_CALL,
		        	    Uri.parse("tel:*" + getString(R.string.OTAUSSDCode) + Uri.encode("#"))), 1);
	        	}
		}
	}
	
	

}
