/*
 * Shows a floating overlay that walks the user through numbered manual setup steps, which come
 * from two parallel string arrays: one holds instruction text and the other holds an optional
 * value to copy. createAndAttachView builds the view, starts at step 0 and registers a call-state
 * listener that closes the window when a call rings. onClick moves Step up or down and calls
 * setStep to redraw, or copies the current value to the clipboard. The static onClose flag decides
 * whether closing opens the Finish screen: building the view sets it, and closeMe clears it before
 * closing.
 */
package com.obvoto.apnsetting;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SimpleWindow extends StandOutWindow implements View.OnClickListener{
	TextView tvStep;
	TextView tvValue;
	TextView tvCopyButton;
	ImageView ivCopy;
	ImageView bDone;
	/**
	 * Both arrays are indexed by the same Step, which runs from 0 to maxStep, so each needs at
	 * least maxStep+1 entries. An empty entry in manual_copy_value hides the copy controls for
	 * that step.
	 */
	String[] manual_step;
	String[] manual_copy_value;
	Button bPrevious;
	Button bNext;
	
	Typeface tf_b;
	Typeface tf_n;
	
	/**
	 * Number of the last step. Step 0 is a title page, so the counter runs from 1/16 to 16/16.
	 */
	int maxStep=16;
	int Step;
	int widthPixels;
	int heightPixels;
	int windows_id;
	String phoneBrand;
	PhoneStateListener listener;
	/**
	 * Static so other classes can clear it before closing windows. While it is true, closing the
	 * window starts Finish.
	 */
	static boolean onClose=false;
	
	public boolean onKeyEvent(int id, Window window, KeyEvent event) 
	{
		Log.d("ManualStep", "onKeyEvent id:"+id+" event:"+event.toString() );
	    return super.onKeyEvent(id, window, event);
	}
	
	@Override
	public boolean onClose(int id, Window window) {
		Log.d("ManualStep", "onClose");
		// The call listener goes with the window, so calls after this close nothing.
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
		if(onClose)
		{
			Intent i = new Intent(this,Finish.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(i);
		}
		return super.onClose(id, window);
	}

	@Override
    public String getAppName() {
		return getString(R.string.app_name);
    }

    @Override
    public int getAppIcon() {
        return R.drawable.dtac_logo;
    }
    
    @Override
    public void createAndAttachView(int id, FrameLayout frame) 
    {
        phoneBrand = Build.MANUFACTURER;
        windows_id=id;
        tf_b = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontDtacBold));
        tf_n = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.fontDtacNormal));
        // Each new view restarts at the title page and sets the flag again, so a later close opens
        // Finish unless closeMe clears it first.
        Step=0;
        onClose=true;
        Resources res = getResources();
        manual_step  = res.getStringArray(R.array.manual_step);
        manual_copy_value = res.getStringArray(R.array.manual_copy_value);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View pw_view = inflater.inflate(R.layout.manualstep, frame, true);
        
        tvStep = (TextView) pw_view.findViewById(R.id.tvStep);
        tvValue = (TextView) pw_view.findViewById(R.id.tvValue);
        tvStep.setTypeface(tf_b);
        tvValue.setTypeface(tf_n);
        bPrevious = (Button) pw_view.findViewById(R.id.bPrevious);
        bNext = (Button) pw_view.findViewById(R.id.bNext);
        bDone = (ImageView) pw_view.findViewById(R.id.bDone);
        ivCopy =  (ImageView) pw_view.findViewById(R.id.ivCopy);
        tvCopyButton = (TextView) pw_view.findViewById(R.id.tvCopyButton);
        bPrevious.setTypeface(tf_b);
        bNext.setTypeface(tf_b);
        tvCopyButton.setTypeface(tf_n);
        View vClick = pw_view.findViewById(R.id.vClick);
        // No earlier step exists at step 0. bNext keeps whatever visibility the layout gives it.
        bPrevious.setVisibility(View.INVISIBLE);
        tvCopyButton.setVisibility(View.INVISIBLE);
        //Handle OnClick
        bDone.setOnClickListener(this);
        bPrevious.setOnClickListener(this);
        bNext.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        // vClick and ivCopy both reach the same copy branch in onClick.
        vClick.setOnClickListener(this);
        
        // setStep reads the views and arrays assigned above, so it has to run after them.
        setStep();
        //Handle Call
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        listener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:{
                	 Log.d("Call", "CALL_STATE_IDLE");
                	break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    //Incoming call: close the window
                	Log.d("Call", "CALL_STATE_RINGING");
                	// Goes through closeMe, which clears onClose, so a ringing call ends the guide
                	// without opening Finish.
                	closeMe(windows_id);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //A call is dialing, active or on hold
                	Log.d("Call", "CALL_STATE_OFFHOOK");
                    break;
                default:
                    break;}
            }
        };

        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        
        Log.d("ManualStep", "onShow");
	}
	
    public void closeMe(int id) {
    		Log.d("ManualStep", "Close Me");
	   	// Cleared before close so that onClose skips Finish. An exception from close is only
	   	// logged.
	   	onClose=false;
	    try {
					close(id);
				} catch (Exception e) {
					Log.e("ManualStep", "Error e:"+e.toString());
				}
   }
    
   public int dpToPx(int dp,float dpi) 
   {
	   // Converts dp to whole pixels, rounding down. For example, 250 dp at 320 dpi gives
	   // 250*320/160 = 500 px, and at 240 dpi it gives 375 px.
	   return (int) Math.floor(dp*dpi/160);
   }
   
   @Override
   public StandOutLayoutParams getParams(int id, Window window) {
	// called to get each window position
	   WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	   Display display = wm.getDefaultDisplay();
	   DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        int dpi = metrics.densityDpi;
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        float xdpi=metrics.xdpi;
        float ydpi=metrics.ydpi;
        
	   int hsize,vsize;
	   // The window is a fixed box of 250 by 220 dp. At 480 dpi that is 750 by 660 px.
	   hsize=dpToPx(250, dpi);
	   vsize=dpToPx(220, dpi);
	   phoneBrand = Build.MANUFACTURER;
	   Log.i("ManualStep",phoneBrand+" Create windows density:"+density+" dpi:"+dpi+" xdpi:"+xdpi+", ydpi:"+ydpi+", width:"+hsize+"("+widthPixels+")"+", height: "+vsize+"("+heightPixels+")");
        
        // Integer.MIN_VALUE centres the window on that axis, 0 puts it at the top
        if(phoneBrand.contentEquals("HTC"))
    	{
        	return new StandOutLayoutParams(id, hsize, vsize, Integer.MIN_VALUE, 0);
    	}
    	else
    	{
	    return new StandOutLayoutParams(id, hsize, vsize, Integer.MIN_VALUE, Integer.MIN_VALUE);
    	}
   }
   
   @Override
   public int getFlags(int id) {
      // Keeps the base class flags and adds moving the window by dragging its body and disabling
      // focus for it.
      return super.getFlags(id)
              | StandOutFlags.FLAG_BODY_MOVE_ENABLE
              | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
   }

   @Override
   public String getPersistentNotificationMessage(int id) {
      return getString(R.string.winNotification);
   }

   @Override
   public Intent getPersistentNotificationIntent(int id) {
      // Tapping the notification sends the close intent for this window id without going through
      // closeMe, so onClose is still true and Finish opens.
      return StandOutWindow.getCloseIntent(this, SimpleWindow.class, id);
   }
   
   private void setStep()
   {
	   Log.d("ManualStep", "set step="+Step);
	   // The title page appends extra text for the manufacturer that getParams also checks, and it
	   // never offers copying.
	   if(Step==0)
	   {
		   tvStep.setText(getString(R.string.tvStepTitle));
		   if(phoneBrand.contentEquals("HTC"))
				   {
			   			tvValue.setText(manual_step[Step] + getString(R.string.HTCStep));
				   }
		   else
		   {
			   tvValue.setText(manual_step[Step]);
		   }
		   ivCopy.setVisibility(View.INVISIBLE);
		   tvCopyButton.setVisibility(View.INVISIBLE);
	   }
	   else
	   {
		   // The counter shows the step label then Step/maxStep, e.g. the label followed by 3/16
		   // at Step 3.
		   tvStep.setText(getString(R.string.tvStep)+" "+Step+"/"+maxStep);
		   tvValue.setText(manual_step[Step]);
		   if(manual_copy_value[Step].contentEquals(""))
		   {
			   ivCopy.setVisibility(View.INVISIBLE);
			   tvCopyButton.setVisibility(View.INVISIBLE);
		   }
		   else
		   {
			   ivCopy.setVisibility(View.VISIBLE);
			   tvCopyButton.setVisibility(View.VISIBLE);
		   }
	   } 
   }
   
   /**
    * ClipboardManager and ClipData from android.content need API level 11.
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void copyText(String Label,String Value)
   {
	   // A null or empty value changes nothing: the clipboard is left alone and no toast is shown.
	   if((Value==null)||Value.contentEquals(""))
		   return;
	   ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	   ClipData clip = ClipData.newPlainText(Label, Value);
	   clipboard.setPrimaryClip(clip);
	   Toast.makeText(getApplicationContext(), getString(R.string.copyStart)+" \""+Value+"\" "+ getString(R.string.copyEnd),Toast.LENGTH_LONG).show();
   }
   
   @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.vClick:{
			Log.d("ManualStep", "tvValue is clicked");
			copyText("Label",manual_copy_value[Step]);
			break;			
		}
		case R.id.ivCopy:{
			Log.d("ManualStep", "tvValue is clicked");
			copyText("Label",manual_copy_value[Step]);
			break;			
		}
		
		case R.id.bPrevious:{
			Log.d("ManualStep", "bPrevious is clicked");
			// Leaving step 1 hides bPrevious, and leaving maxStep shows bNext again. Hiding the
			// button at each end is what keeps Step within 0..maxStep.
			if(Step==1)
			{
				bPrevious.setVisibility(View.INVISIBLE);
			}
			if(Step==maxStep)
			{
				bNext.setVisibility(View.VISIBLE);
			}
			Step--;
			setStep();
			break;
		}
			
		case R.id.bNext:{
			Log.d("ManualStep", "bNext is clicked");
			// The mirror of bPrevious: leaving step 0 shows bPrevious, and reaching maxStep hides
			// bNext.
			if((Step==0))
			{
				bPrevious.setVisibility(View.VISIBLE);
			}
			if(Step==maxStep-1)
			{
				bNext.setVisibility(View.INVISIBLE);
			}
			Step++;
			setStep();
			break;
		}
		
		case R.id.bDone:
			Log.d("ManualStep", "bClose is clicked");
			// Done uses closeMe, so it ends the guide without opening Finish.
			closeMe(windows_id);
			break;
		
		}
	}
}
