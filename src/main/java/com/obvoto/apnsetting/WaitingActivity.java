/*
 * Opens the system APN settings over a manual-setting page. The first pause shows the step guide
 * overlay, and coming back to the front afterwards closes every overlay and finishes. The waiting
 * flag records that the first pause has happened.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import wei.mark.standout.StandOutWindow;

	public class WaitingActivity extends Activity {
		boolean waiting;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        waiting = false;
	        // Starting settings here puts it on top, so this activity pauses almost at once and
	        // onPause shows the guide over it.
	        Intent myIntent = new Intent("android.settings.APN_SETTINGS");
	        this.startActivity(myIntent);
	        setContentView(R.layout.manual_setting);
	        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontDtacBold));
	        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontDtacNormal));
	        Button bManual = (Button) this.findViewById(R.id.bManual);
	        bManual.setTypeface(tf_b);
	        TextView tvManualTitle = (TextView) this.findViewById(R.id.tvManualTitle);
	        tvManualTitle.setTypeface(tf_b);
	        TextView tvManual = (TextView) this.findViewById(R.id.tvManual);
	        tvManual.setTypeface(tf_n);
	        TextView tvManualStep = (TextView) this.findViewById(R.id.tvManualStep);
	        tvManualStep.setTypeface(tf_n);
	    }
	    
	    @Override
	    protected void onPause() {
	       super.onPause();
	       Log.d("Waiting", "Pause waiting:"+waiting);
	       if(!waiting)
	       {
	       try {
	    	   // If showing id 1 throws, onClose is cleared so that closing old windows does not
	    	   // open Finish, then id 0 is shown. If that also fails, Finish opens instead.
	    	   StandOutWindow.show(this, SimpleWindow.class, 1);
	       } catch (Exception e) {
	    	   try{
	    		   SimpleWindow.onClose=false;
		    	   StandOutWindow.closeAll(this, SimpleWindow.class);
	    		   StandOutWindow.show(this, SimpleWindow.class, 0);
	    	   }catch(Exception e2)
	    	   {
			      Intent i = new Intent(this,Finish.class);
			      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      startActivity(i);
			      finish();
	    	   }
	       }
	       }
	       waiting = true;
	    }

	    @Override
	    protected void onResume() {
	       super.onResume();
	       Log.d("Waiting", "Resume waiting:"+waiting);
	       // Returning after the first pause means the user left settings, so the guide is removed
	       // and this page ends.
	       if(waiting)
	       {
	    	   StandOutWindow.closeAll(this, SimpleWindow.class);
	    	   finish();
	       }
	    }

	}
