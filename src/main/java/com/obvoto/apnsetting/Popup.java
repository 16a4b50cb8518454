/*
 * Shows a dialog-style screen whose message and button label come from the launching intent's
 * "Message" and "Button" extras. It finishes if either extra is missing, when paused, or when the
 * close image or the button is tapped. Back is ignored.
 */
package com.obvoto.apnsetting;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Popup extends Activity implements OnClickListener{
	
	Button bClickButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Change Font
        Typeface tf_b = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacBold));
		Typeface tf_n = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.fontDtacNormal));
	
		
		setContentView(R.layout.popup);		
		
		ImageView bClose = (ImageView)findViewById(R.id.bClose);
		bClose.setOnClickListener(this);
		
		bClickButton = (Button)findViewById(R.id.bClickButton);
		bClickButton.setOnClickListener(this);
		bClickButton.setTypeface(tf_b);
		
		TextView tvMessage = (TextView)findViewById(R.id.tvMessage);
		tvMessage.setTypeface(tf_n);
		
		// The launching intent must carry extras; both keys are read before either is checked.
		Bundle gotBasket = getIntent().getExtras();
		String message = gotBasket.getString("Message");
		String button = gotBasket.getString("Button");

		if (message != null) {
			
			tvMessage.setText(message);
			
		} else {
			
			// finish() only schedules closing, so the button check below still runs.
			finish();
		}
		
		if (button != null) {
			
			bClickButton.setText(button);
			
		} else {
			
			finish();
		}
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Finishing on pause means the popup never comes back once it is covered or the user
		// leaves it.
		finish();
		
	}
	
	/**
	 * Empty override swallows Back, so only the two controls or pausing can close the popup.
	 */
	public void onBackPressed() {
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bClose:
			
			Log.d("Popup", "bClose is clicked");
			finish();
			break;
			
		// Behaves the same as bClose; the label text is the only difference.
		case R.id.bClickButton:
			
			Log.d("Popup", "bClickButton is clicked");
			finish();
			break;
		}
	}
}
