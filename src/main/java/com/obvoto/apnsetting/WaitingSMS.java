/*
 * Waits for a settings SMS and moves on to the next screen. A receiver registered in onResume
 * checks the sender of each incoming message. A body containing the success text leads to
 * FinishOTA, while a first message without it stores a manual flag, and any second message from
 * that sender leads to ManualSetting. If neither happens, a delayed Runnable opens ManualSetting
 * or OTATimeout depending on isManual. Every redirect cancels the timer and finishes the activity.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaitingSMS extends Activity {
	    private smsReceiver receiver;
	    private Handler timmer;
	    Button bOTASetting;
	    boolean isManual;
	    Intent ManualIntent,TimeoutIntent;
	    /**
	     * Runs only if no redirect cancelled it first. isManual is set by a first message that
	     * lacks the success text.
	     */
	    private Runnable mUpdateTimeTask = new Runnable() {
		       @Override
			public void run() {
		    	   Log.i("SendOTA", "Redirect to Timeout");
		    	   if(isManual)
		    		startActivity(ManualIntent);
		    	   else
		    		startActivity(TimeoutIntent);
		    	   finish();
			}
	    };

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontDtacBold));
	        Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontDtacNormal));
	        setContentView(R.layout.ota_send);
	        bOTASetting = (Button) this.findViewById(R.id.bOTASetting);
	        bOTASetting.setTypeface(tf_b);
	        TextView tvOTASettingTitle = (TextView) this.findViewById(R.id.tvOTASettingTitle);
	        tvOTASettingTitle.setTypeface(tf_b);
	        TextView tvOTASetting = (TextView) this.findViewById(R.id.tvOTASetting);
	        tvOTASetting.setTypeface(tf_n);
	        tvOTASettingTitle.setText(getString(R.string.tvWaitSMSTitle));
	        tvOTASetting.setText(getString(R.string.tvWaitSMS));
	        bOTASetting.setVisibility(View.INVISIBLE);
	        isManual=false;
	        ManualIntent=new Intent(this, ManualSetting.class);
	        TimeoutIntent=new Intent(this, OTATimeout.class);
	        timmer=new Handler();
	        // The OTATimeout resource is parsed as a delay in milliseconds, so a non-numeric value
	        // throws here in onCreate.
	        timmer.postDelayed(mUpdateTimeTask, Integer.parseInt(getString(R.string.OTATimeout)));
	        Log.i("SendOTA", "Set Timmer : "+getString(R.string.OTATimeout));
	    }

	    public void onResume() {
	 	       super.onResume();
	 	       // Registered once: the receiver and its count stay until onDestroy.
	 	       if(receiver!=null) return;
	 	    		receiver=new smsReceiver();
	 	    		IntentFilter itf = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	 	    		// SMS_RECEIVED is an ordered broadcast, and priority 1000 ranks this receiver
	 	    		// high so its abortBroadcast calls stop delivery to lower-priority receivers.
	 	    		itf.setPriority(1000);
	 	    		registerReceiver(receiver,itf);
	 	    		Log.i("SendOTA", "smsReceiver: registered");
	 	    }
	    
	 	    public void onDestroy () {
	 	 	       unregisterReceiver(receiver);
	 	 	       // Otherwise the timer would still start a screen after this one is gone.
	 	 	       timmer.removeCallbacks(mUpdateTimeTask);
	 	 	       Log.i("SendOTA", "smsReceiver: unregistered");
	 	 	       super.onDestroy();
	 	 	   }
	    
	    public class smsReceiver extends BroadcastReceiver {
	    	
		    public static final String ACTION_RESP = "android.provider.Telephony.SMS_RECEIVED";
		    /**
		     * This is held per receiver instance. onResume creates the receiver only once, so the
		     * count lasts while this screen waits, also across the back-press Popup.
		     */
		    boolean waiting=false;
		    Intent myIntent;
		    /**
		     * Adds NEW_TASK, starts the target, cancels the timeout so it cannot open a second
		     * screen, then finishes the activity.
		     */
		    private void redirectPage(Context context,Intent myIntent)
		    {
		    	myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(myIntent);
		        if(timmer!=null)
		        {
		        	Log.i("SendOTA", "Remove Timmer");
		    	    timmer.removeCallbacks(mUpdateTimeTask);
		        }
		    	Log.i("SendOTA", "Redirect Page");
		        finish();
		    }
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	Log.i("SendOTA", "smsReceiver: SMS Received");
		    	Bundle bundle = intent.getExtras();

		    	if (bundle != null) {
		    		Log.i("SendOTA", "smsReceiver : New SMS");
		    		// Only the first PDU is decoded, so the body that is checked is that part of
		    		// the message.
		    		Object[] pdus = (Object[]) bundle.get("pdus");
		    		SmsMessage sms;
		    		sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
		    		Log.i("SendOTA", "smsReceiver Body: " + sms.getMessageBody());
		    		Log.i("SendOTA", "smsReceiver Sender: " + sms.getDisplayOriginatingAddress());
		    		// The sender only has to contain the otaSender text. Messages from other
		    		// senders are neither aborted nor acted on.
		    		if(sms.getDisplayOriginatingAddress().contains(getString(R.string.otaSender)))
		    		{
		    			abortBroadcast();
		    			abortBroadcast();
		    			Log.i("SendOTA", "smsSender match : "+getString(R.string.otaSender));
		    			// After a first message without the success text, the next matching
		    			// message goes to ManualSetting whatever its body says.
		    			if(waiting)
		    			{
		    				waiting=false;
		    				Log.i("SendOTA", "get 2nd message");
		    				myIntent= new Intent(context, ManualSetting.class);
		    		    	redirectPage(context,myIntent);
		    			}
		    			else
		    			{
		    				Pattern pt3;
		    		    	Matcher match3;
		    				
		    				// The resource text is used as a regex group, and find succeeds if it
		    				// appears anywhere on a line of the body. Any regex characters in that
		    				// text act as pattern syntax.
		    				pt3 = Pattern.compile(".*("+getString(R.string.otaSuccess)+").*");
		    		    	match3 = pt3.matcher(sms.getMessageBody());
		    		    	if(match3.find())
		    		    	{
		    		    		Log.i("SendOTA", "smsBody match : "+getString(R.string.otaSuccess));
		    		    		Log.i("SendOTA", "OTA Success");
		    		    		myIntent = new Intent(context,FinishOTA.class);
		    		    		redirectPage(context,myIntent);
		    		    	}
		    		    	else
		    		    	{
		    		    		// Saves manual "1" in the apnsetting preferences and sets
		    		    		// isManual, so a later timeout opens ManualSetting instead of
		    		    		// OTATimeout.
		    		    		waiting=true;
		    		    		Log.i("SendOTA", "waiting 2nd message");
		    		    		SharedPreferences shared = getSharedPreferences("apnsetting", MODE_PRIVATE);
		    					SharedPreferences.Editor editor = shared.edit();
		    					editor.putString("manual",  "1");
		    				    editor.commit();
		    				    isManual=true;
		    		    		Log.i("SendOTA", "Set Manual = 1");
		    		    	}
		    			}
		    		}
		    	}
		    }
		}

		@Override
		public void onBackPressed() {
		   // Back opens a Popup carrying message and button texts instead of leaving, so this
		   // activity, its receiver and its timer keep running.
		   Bundle basket = new Bundle();
		   basket.putString("Message",getString(R.string.OTAWaitingExit));
		   basket.putString("Button", getString(R.string.OTAWaitingExitButton));
		   Intent i = new Intent(this, Popup.class);
		   i.putExtras(basket);
		   Log.d("SendOTA", "Popup Back pressed");
		   startActivity(i);
		}

}
