/*
 * Shows a full-screen terms-agreement screen with three checkboxes. Each control exists twice:
 * once in a portrait layout and once in a landscape layout, and only one layout is visible at a
 * time. A click on either copy updates the shared boolean fields, and updateControls then writes
 * those fields back into both copies so they stay in step across rotation. Items 1 and 2 must be
 * checked to enable the agree button, while item 3 is kept separately and ends up in
 * GPSupport.isAgreedNightPush. While open, the activity replaces the RALVATIX context with itself
 * and restores the previous one when the user agrees.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.support.GPSupport;

public class AgreementActivity extends Activity {

	/**
	 * Context that RALVATIX held before onCreate replaced it with this activity; pushAgree puts it
	 * back.
	 */
	private Context mContext = null;
	/**
	 * isAgreedAll is recomputed as isChecked1 && isChecked2 on every updateControls call;
	 * isChecked3 is the optional item copied to GPSupport.isAgreedNightPush on agree.
	 */
	private boolean isAgreedAll, isChecked1, isChecked2, isChecked3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws when
		// content is already attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_agreement);
		
		// initControls clears all four fields, so the following updateControls shows every box
		// unchecked and the agree button dimmed and disabled.
		initControls();
		updateControls();
		
		// The initial layout choice comes from the current orientation; later rotations go through
		// onConfigurationChanged.
		updateOrientation(getResources().getConfiguration().orientation);
		
		// The current context is read before it is replaced. Reversing these two lines would save
		// this activity, and pushAgree would then restore it instead of the earlier context.
		mContext = RALVATIX.getContext();
		RALVATIX.setContext(this);
	}

    @Override
    public void onConfigurationChanged(final Configuration configuration)
    {
		// Shows the layout for the new orientation and rebuilds its checkboxes from the fields, so
		// the newly visible copy matches what the user ticked in the other one.
		updateOrientation(configuration.orientation);
		updateControls();

        super.onConfigurationChanged(configuration);
    }
	
	@Override
	public void onBackPressed() {
		// Back navigation is disabled until the terms are agreed
	}
	
	/**
	 * Every lookup is null-checked, so a layout that lacks one orientation's copy of a control is
	 * simply skipped; the V and H copies receive identical text and call identical handlers.
	 */
	private void initControls() {
		isAgreedAll = false;
		isChecked1 = false;
		isChecked2 = false;
		isChecked3 = false;
		
		TextView textTitleV = findViewById(R.id.text_title_v);
		if(textTitleV != null)
			textTitleV.setText(R.string.string_game_agreement_title);
		
		TextView textTitleH = findViewById(R.id.text_title_h);
		if(textTitleH != null)
			textTitleH.setText(R.string.string_game_agreement_title);
		
		TextView textCheck1V = findViewById(R.id.text_check1_v);
		if(textCheck1V != null)
			textCheck1V.setText(R.string.string_agreement_text1);
		
		TextView textCheck1H = findViewById(R.id.text_check1_h);
		if(textCheck1H != null)
			textCheck1H.setText(R.string.string_agreement_text1);
		
		TextView textCheck2V = findViewById(R.id.text_check2_v);
		if(textCheck2V != null)
			textCheck2V.setText(R.string.string_agreement_text2);
		
		TextView textCheck2H = findViewById(R.id.text_check2_h);
		if(textCheck2H != null)
			textCheck2H.setText(R.string.string_agreement_text2);
		
		TextView textCheck3V = findViewById(R.id.text_check3_v);
		if(textCheck3V != null)
			textCheck3V.setText(R.string.string_agreement_text3);
		
		TextView textCheck3H = findViewById(R.id.text_check3_h);
		if(textCheck3H != null)
			textCheck3H.setText(R.string.string_agreement_text3);
		
		Button centerButtonV = findViewById(R.id.button_center_v);
		if(centerButtonV != null)
			centerButtonV.setText(R.string.string_select_all);
		
		Button centerButtonH = findViewById(R.id.button_center_h);
		if(centerButtonH != null)
			centerButtonH.setText(R.string.string_select_all);
		
		Button agreeAllTextV = findViewById(R.id.button_agreeall_v);
		if(agreeAllTextV != null)
			agreeAllTextV.setText(R.string.string_agreement);
		
		Button agreeAllTextH = findViewById(R.id.button_agreeall_h);
		if(agreeAllTextH != null)
			agreeAllTextH.setText(R.string.string_agreement);
		
		
		// The listener reads the box's checked state after the click has already toggled it, so
		// the field follows the widget; the V and H boxes for the same item share one pushCheck
		// method.
		CheckBox agreement1CheckV = findViewById(R.id.checkbox_agreement1_v);
		if(agreement1CheckV != null)
			agreement1CheckV.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	if(v != null) {
		            	boolean isChecked = ((CheckBox)v).isChecked();
		            	pushCheck1(isChecked);
	            	}
	            }
	        });
		
		CheckBox agreement2CheckV = findViewById(R.id.checkbox_agreement2_v);
		if(agreement2CheckV != null)
			agreement2CheckV.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	if(v != null) {
		            	boolean isChecked = ((CheckBox)v).isChecked();
		            	pushCheck2(isChecked);
	            	}
	            }
	        });
		
		CheckBox agreement3CheckV = findViewById(R.id.checkbox_agreement3_v);
		if(agreement3CheckV != null)
			agreement3CheckV.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	if(v != null) {
		            	boolean isChecked = ((CheckBox)v).isChecked();
		            	pushCheck3(isChecked);
	            	}
	            }
	        });
		
		CheckBox agreement1CheckH = findViewById(R.id.checkbox_agreement1_h);
		if(agreement1CheckH != null)
			agreement1CheckH.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	if(v != null) {
		            	boolean isChecked = ((CheckBox)v).isChecked();
		            	pushCheck1(isChecked);
	            	}
	            }
	        });
		
		CheckBox agreement2CheckH = findViewById(R.id.checkbox_agreement2_h);
		if(agreement2CheckH != null)
			agreement2CheckH.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	if(v != null) {
		            	boolean isChecked = ((CheckBox)v).isChecked();
		            	pushCheck2(isChecked);
	            	}
	            }
	        });
		
		CheckBox agreement3CheckH = findViewById(R.id.checkbox_agreement3_h);
		if(agreement3CheckH != null)
			agreement3CheckH.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	if(v != null) {
		            	boolean isChecked = ((CheckBox)v).isChecked();
		            	pushCheck3(isChecked);
	            	}
	            }
	        });
		
		// Only items 1 and 2 have buttons that open the full terms text; item 3 has none.
		Button check1ButtonV = findViewById(R.id.button_check1_v);
		if(check1ButtonV != null)
			check1ButtonV.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	pushText1();
	            }
	        });
		
		Button check2ButtonV = findViewById(R.id.button_check2_v);
		if(check2ButtonV != null)
		check2ButtonV.setOnClickListener( new View.OnClickListener( ) {
	        @Override
	        public void onClick( View v ) {
	        	pushText2();
	        }
	    });
		
		Button check1ButtonH = findViewById(R.id.button_check1_h);
		if(check1ButtonH != null)
			check1ButtonH.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	pushText1();
	            }
	        });
		
		Button check2ButtonH = findViewById(R.id.button_check2_h);
		if(check2ButtonH != null)
		check2ButtonH.setOnClickListener( new View.OnClickListener( ) {
	        @Override
	        public void onClick( View v ) {
	        	pushText2();
	        }
	    });
		
		Button selectAllButtonV = findViewById(R.id.button_selectall_v);
		if(selectAllButtonV != null)
			selectAllButtonV.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	pushSelectAll();
	            }
	        });
		
		// This is the same view as agreeAllTextV above, so it receives both the label and this
		// listener.
		Button agreeAllButtonV = findViewById(R.id.button_agreeall_v);
		if(agreeAllButtonV != null)
			agreeAllButtonV.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	pushAgree();
	            }
	        });
		
		Button selectAllButtonH = findViewById(R.id.button_selectall_h);
		if(selectAllButtonH != null)
			selectAllButtonH.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	pushSelectAll();
	            }
	        });
		
		Button agreeAllButtonH = findViewById(R.id.button_agreeall_h);
		if(agreeAllButtonH != null)
			agreeAllButtonH.setOnClickListener( new View.OnClickListener( ) {
	            @Override
	            public void onClick( View v ) {
	            	pushAgree();
	            }
	        });
	}
	
	/**
	 * Pushes the three check fields into both layout copies and then derives whether agreeing is
	 * allowed.
	 */
	private void updateControls() {
		CheckBox agreement1V = findViewById(R.id.checkbox_agreement1_v);
		if(agreement1V != null) {
			agreement1V.setChecked(isChecked1);
		}
		
		CheckBox agreement1H = findViewById(R.id.checkbox_agreement1_h);
		if(agreement1H != null) {
			agreement1H.setChecked(isChecked1);
		}
		
		CheckBox agreement2V = findViewById(R.id.checkbox_agreement2_v);
		if(agreement2V != null) {
			agreement2V.setChecked(isChecked2);
		}
		
		CheckBox agreement2H = findViewById(R.id.checkbox_agreement2_h);
		if(agreement2H != null) {
			agreement2H.setChecked(isChecked2);
		}
		
		CheckBox agreement3V = findViewById(R.id.checkbox_agreement3_v);
		if(agreement3V != null) {
			agreement3V.setChecked(isChecked3);
		}
		
		CheckBox agreement3H = findViewById(R.id.checkbox_agreement3_h);
		if(agreement3H != null) {
			agreement3H.setChecked(isChecked3);
		}
		
		// Item 3 is not required. For example, with items 1 and 3 checked and item 2 unchecked,
		// this is false, and both agree buttons are dimmed to 0.5 alpha and disabled.
		isAgreedAll = (isChecked1 && isChecked2);
		
		Button button = findViewById(R.id.button_agreeall_v);
        if(button != null) {
        	if(isAgreedAll)
        		button.setAlpha(1.0f);
        	else
        		button.setAlpha(0.5f);
        	button.setEnabled(isAgreedAll);
        }
        
        button = findViewById(R.id.button_agreeall_h);
        if(button != null) {
        	if(isAgreedAll)
        		button.setAlpha(1.0f);
        	else
        		button.setAlpha(0.5f);
        	button.setEnabled(isAgreedAll);
        }
	}
	
	private void updateOrientation(int orientation) {
		RelativeLayout layoutV = findViewById(R.id.layout_agreement_v);
		RelativeLayout layoutH = findViewById(R.id.layout_agreement_h);
		
		// Orientations other than landscape and portrait leave both layouts' visibility unchanged.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 가로화면
			if(layoutV != null)
	    		layoutV.setVisibility(View.INVISIBLE);
	    	if(layoutH != null)
	    		layoutH.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로화면
        	if(layoutV != null)
	    		layoutV.setVisibility(View.VISIBLE);
	    	if(layoutH != null)
	    		layoutH.setVisibility(View.INVISIBLE);
        }
	}
	
	private void pushCheck1(boolean isChecked) {
		isChecked1 = isChecked;
		updateControls();
		
		// This runs on every click that leaves items 1 and 3 both checked, so unchecking and
		// rechecking either item shows the alert and calls the listener again. An empty
		// pushAlertMessage skips only the dialog; the listener is still called.
		if(isChecked1 && isChecked3) {
			if(RALVATIX.pushAlertMessage.length() > 0)
				showAlert(RALVATIX.pushAlertMessage);
			
			RALVATIX.getMainListener().didAgreedTermsAndNightPush();
		}
	}
	
	/**
	 * Item 2 affects only whether the agree button is enabled.
	 */
	private void pushCheck2(boolean isChecked) {
		isChecked2 = isChecked;
		updateControls();
	}
	
	private void pushCheck3(boolean isChecked) {
		isChecked3 = isChecked;
		updateControls();
		
		if(isChecked1 && isChecked3) {
			if(RALVATIX.pushAlertMessage.length() > 0)
				showAlert(RALVATIX.pushAlertMessage);
			
			RALVATIX.getMainListener().didAgreedTermsAndNightPush();
		}
	}
	
	/**
	 * Uses the RALVATIX context, which onCreate set to this activity, so the web page opens on top
	 * of this screen. Nothing happens if the context or the device is null. The page URL is built
	 * from the platform base URL, the game key and the device locale with terms type 1; pushText2
	 * is identical except that it uses terms type 3.
	 */
	private void pushText1() {
		Context context = RALVATIX.getContext();
		if(context != null) {
			Intent intent = new Intent(context, CommonWebActivity.class);
			
			GPDevice device = RALVATIX.getDevice();
			if(device != null) {
				String host = RALVATIX.getPlatformBaseUrl();
				String url = String.format("%s%spGameIdx=%s&pLanguage=%s&pTermsType=1", 
							host, "/Service/CSCenter/Type5/View5.aspx?",
							RALVATIX.getGameKey(), device.locale);
				intent.putExtra("url", url);
				
				context.startActivity(intent);
			}
		}
	}
	
	private void pushText2() {
		Context context = RALVATIX.getContext();
		if(context != null) {
			Intent intent = new Intent(context, CommonWebActivity.class);
			
			GPDevice device = RALVATIX.getDevice();
			if(device != null) {
				String host = RALVATIX.getPlatformBaseUrl();
				String url = String.format("%s%spGameIdx=%s&pLanguage=%s&pTermsType=3", 
							host, "/Service/CSCenter/Type5/View5.aspx?",
							RALVATIX.getGameKey(), device.locale);
				intent.putExtra("url", url);
				
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * After these assignments the check on items 1 and 3 always passes, so select-all always leads
	 * to the alert when the message is non-empty and always calls didAgreedTermsAndNightPush.
	 */
	private void pushSelectAll() {
		isAgreedAll = true;
		isChecked1 = true;
    	isChecked2 = true;
    	isChecked3 = true;
		
		updateControls();
		
		if(isChecked1 && isChecked3) {
			if(RALVATIX.pushAlertMessage.length() > 0)
				showAlert(RALVATIX.pushAlertMessage);
			
			RALVATIX.getMainListener().didAgreedTermsAndNightPush();
		}
	}
	
	/**
	 * Restores the context saved in onCreate and stores "1" under "agreeterms" in the cache.
	 * finish() only schedules the activity to close, so the night-push flag and the didAgreedTerms
	 * call after it still run within this call.
	 */
	private void pushAgree() {
		GPLog.pushLog("pushAgree - isAgreedNightPush : " + isChecked3);
		
		RALVATIX.setContext(mContext);
		
		GPUtil.setCacheDataString("agreeterms", "1");
		
		finish();
		
		GPSupport.isAgreedNightPush = isChecked3;
		
		RALVATIX.getMainListener().didAgreedTerms();
	}
	
	private void showAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(AgreementActivity.this);
	    
	    TextView view = new TextView(AgreementActivity.this);
	    // The text view gets one line more than GPUtil.getLines reports for the message, and the
	    // message is centered in it.
	    view.setLines(GPUtil.getLines(message) + 1);
	    view.setText(message);
	    view.setGravity(Gravity.CENTER);
	    
	    alert.setView(view);
		
	    // The confirm handler is empty; pressing the button only dismisses the dialog.
	    alert.setPositiveButton(R.string.string_confirm, 
					new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
	    
	    alert.show();
	}
}
