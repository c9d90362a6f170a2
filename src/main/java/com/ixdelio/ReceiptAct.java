/*
 * Runs the after-trip screen, where the passenger rates the driver and leaves feedback before
 * going back to booking. Initialize restores the saved pendingAction, shows any alert_message
 * passed in the intent extras, stops the GetRideUpdate service and clears the TaxiStatus and
 * trip_id session values. Submitting sends update_ratings_comments through RatingTrip, whose
 * callback clears trip-related session values and opens BookTaxiAct. The back key is held on this
 * screen with a toast, so the rating flow is the way out.
 */
package com.ixdelio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.RoundImageSlide;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ReceiptAct extends MainActivity {
	
	/**
	 * onSaveInstanceState saves this value by name and Initialize reads it back with valueOf, so a
	 * re-created screen keeps it.
	 */
	private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
	
	private TextView P_fare, skip_this,header_titleTxt,leftIcon,back_text,sr_btn_submit_rating,sr_txt_driver_name;
	private ImageView Fb_share,Tw_share,Msg_share,Mail_share;

    private EditText FeedBack;
    
    private RoundImageSlide sr_img_driver;
	private String alert_msg;
	private Bundle mMessage = null;
	private final Handler mRunOnUi = new Handler();
	private Bundle alert_bundle=new Bundle();
	private TaxiUtil mUtil;
	private static String NotifyMessage           = "";
	private RatingBar P_ratingbar;
	private final String PENDING_ACTION_BUNDLE_KEY = "com.ixdelio:PendingAction";
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Holds the RatingBar value as text. It starts at "0.0", which is the same text a zero rating
	 * turns into, so submit treats "0.0" as no rating chosen.
	 */
	private String Rating_number="0.0";
	
	
	@Override
	public int setLayout() {
		setLocale();
		return R.layout.lay_receipt;
	}
	
	@Override
	public void Initialize() {
		
		 // The saved key is always written with pendingAction.name() in onSaveInstanceState, so
		 // valueOf gets a name it knows.
		 if (BsavedInstanceState != null) 
	        {
	            String name = BsavedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
	            pendingAction = PendingAction.valueOf(name);
	        }
		
		// Static handle to this screen; onDestroy clears it only while it still points here.
		TaxiUtil.sContext=ReceiptAct.this;
		
		P_fare			= (TextView)findViewById(R.id.fare_amt);
		skip_this = (TextView)findViewById(R.id.skip_this);
		leftIcon=(TextView)findViewById(R.id.leftIcon);
		back_text=(TextView)findViewById(R.id.back_text);
		header_titleTxt=(TextView)findViewById(R.id.header_titleTxt);
	    P_ratingbar = (RatingBar)findViewById(R.id.ratingBar);
		Fb_share=(ImageView) findViewById(R.id.share1);
	   	Tw_share=(ImageView) findViewById(R.id.share2);
		Msg_share=(ImageView) findViewById(R.id.share3);
	  	Mail_share=(ImageView) findViewById(R.id.share4);
	    FeedBack = (EditText)findViewById(R.id.feedbacktext);
	
                        	
	  	header_titleTxt.setText(""+getResources().getText(R.string.sr_submit_rating_title)+"");
	    header_titleTxt.setPadding(10, 10, 10, 10);
	   	leftIcon.setVisibility(View.GONE);
		back_text.setVisibility(View.GONE);
		mUtil = new TaxiUtil(ReceiptAct.this);
		try 
		{
	      	 
	      	 // With no extras, alert_msg stays null and no alert is shown; an empty alert_message
	      	 // is also skipped.
	      	 alert_bundle = getIntent().getExtras();
	      	 if(alert_bundle!=null)
	      	  {
	      		alert_msg=alert_bundle.getString("alert_message");
	      	  }
	      	   
	      	    if(alert_msg!=null && alert_msg.length()!=0)
	    		  {
	    			  alert_view (ReceiptAct.this,""+getResources().getString(R.string.message)+"", ""+alert_msg+"", ""+getResources().getString(R.string.ok)+"", "");
	    		  }
	        
	    }
	    catch (Exception e) {
			e.printStackTrace();
		}
		
		
		    Intent i = getIntent();
		    mMessage = i.getExtras();
		    
		   
			FontHelper.applyFont(this,findViewById(R.id.headlayout), "avantgardeitcbybt-book.ttf");
			
		    // Stops the GetRideUpdate service and blanks TaxiStatus and trip_id as soon as the
		    // screen opens, before any rating is sent.
		    Intent intent=new Intent(getApplicationContext(),GetRideUpdate.class);
			getApplicationContext().stopService(intent); 
			
			SessionSave.saveSession("TaxiStatus", "", ReceiptAct.this);
			SessionSave.saveSession("trip_id", "", ReceiptAct.this);
			
			 P_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() 
				{
			            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) 
				    {
			               
			    	         // Float concatenation gives text such as "3.5" for three and a half
			    	         // stars, or "4.0" for four.
			    	         Rating_number=""+ratingBar.getRating();
			            }
		        });
			
			// Clears Pass_Tripid and trip_id and opens booking. back_text itself is hidden above.
			back_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					SessionSave.saveSession("Pass_Tripid","", ReceiptAct.this);
					SessionSave.saveSession("trip_id","", ReceiptAct.this);
					
					Intent i=new Intent(ReceiptAct.this,BookTaxiAct.class);
					startActivity(i);
					ReceiptAct.this.finish();
				}
			});
			
			sr_img_driver=(RoundImageSlide) findViewById(R.id.sr_img_driver);
			sr_txt_driver_name=(TextView) findViewById(R.id.sr_txt_driver_name);
			sr_btn_submit_rating=(TextView)findViewById(R.id.sr_btn_submit_rating);
			
			sr_btn_submit_rating.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// A rating is required. Otherwise the request carries pass_id from the
						// Pass_Tripid session value, the rating text, the trimmed feedback and
						// user_type "P"; for example, four stars and " Good " send ratings "4.0"
						// and comments "Good".
						if(Rating_number.equalsIgnoreCase("0.0")){	
							alert_view(ReceiptAct.this, "Message", "Please provide rating", "OK", "");
						}
						else{
						JSONObject j=new JSONObject();
						j.put("pass_id", SessionSave.getSession("Pass_Tripid",ReceiptAct.this));
						j.put("ratings",""+Rating_number);
						j.put("comments",FeedBack.getText().toString().trim());
						j.put("user_type","P");
						
						new RatingTrip("update_ratings_comments",j);

						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
				  }
				});
					
			try {
				// The driver's name gets an "Mr " prefix, and Picasso loads the photo only when
				// Driver_Image is not empty.
				sr_txt_driver_name.setText("Mr "+SessionSave.getSession("Driver_Name", ReceiptAct.this));
				
				if(SessionSave.getSession("Driver_Image",ReceiptAct.this).length()>0){
					Picasso.with(ReceiptAct.this).load(""+SessionSave.getSession("Driver_Image",ReceiptAct.this)).into(sr_img_driver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}
   

	@Override
	 protected void onResume()
	 {
		 super.onResume();
	 }
	 @Override
	    protected void onDestroy()  
	    {
	        // A newer screen may already hold the static handle.
	        if (TaxiUtil.sContext == ReceiptAct.this) TaxiUtil.sContext = null;
	        super.onDestroy();
	    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores pendingAction by name so Initialize can restore it when the screen is re-created.
		super.onSaveInstanceState(outState);
		// Read back in Initialize when the screen is re-created.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	/**
	 * super is not called, so the back key only shows the toast and the screen stays open.
	 */
	public void onBackPressed() {
		Toast.makeText(ReceiptAct.this, "Please Rate the Driver", Toast.LENGTH_SHORT).show();
    }
	
	   
    /**
     * Making an instance sends the rating request at once; Volley_JSON reports the outcome to
     * getResult.
     */
    private class RatingTrip implements APIResult
	 {
	    	private Dialog mDialog;
	    	
			public RatingTrip(String url,JSONObject obj)
			{
				new Volley_JSON(ReceiptAct.this, this,obj, false).execute(url);
			}

			public void getResult(boolean isSuccess, String result) 
			{
				// If the call fails, nothing happens, so the screen stays and the user can submit
				// again.
				if(isSuccess)
				{
					JSONObject json;
					try 
					{
						json = new JSONObject(result);
						if(json.getInt("status")==1)
						{
							// On success the trip, bill, payment and rating session values are
							// blanked before the confirmation dialog shows.
							SessionSave.saveSession("Request_Status","", ReceiptAct.this);
							SessionSave.saveSession("Pass_Tripid","", ReceiptAct.this);
							SessionSave.saveSession("trip_id","", ReceiptAct.this);
							SessionSave.saveSession("BillSummary","", ReceiptAct.this);
							SessionSave.saveSession("paytm_tripfare","", ReceiptAct.this);
							SessionSave.saveSession("paytm_tripid","", ReceiptAct.this);
						    SessionSave.saveSession("PaytmPayment","", ReceiptAct.this);
						    SessionSave.saveSession("RATING_STATUS","", ReceiptAct.this);
							
							View view = View.inflate(ReceiptAct.this,R.layout.alert_view, null);
							mDialog = new Dialog(ReceiptAct.this, R.style.dialogwinddow);
							mDialog.setContentView(view);
							// The dialog can be cancelled; closing it without tapping OK leaves
							// this screen open, since only the OK handler navigates.
							mDialog.setCancelable(true);
							FontHelper.applyFont(ReceiptAct.this,mDialog.findViewById(R.id.alert_id), "DroidSans.ttf");
							mDialog.show();
					
							TextView title_text = (TextView) mDialog.findViewById(R.id.title_text);
							TextView message_text = (TextView) mDialog.findViewById(R.id.message_text);
							Button button_success = (Button) mDialog.findViewById(R.id.button_success);
							Button button_failure = (Button) mDialog.findViewById(R.id.button_failure);
							button_failure.setVisibility(View.GONE);
							
							title_text.setText(""+getResources().getString(R.string.message));
							message_text.setText(""+json.getString("message"));
							
							button_success.setText(""+getResources().getString(R.string.ok));
							button_success.setOnClickListener(new View.OnClickListener() {
									
								@Override
								public void onClick(View v) 
								{
									try 
									{
										// The dialog is dismissed before BookTaxiAct starts and
										// this screen finishes.
										mDialog.dismiss();
									} 
									catch (Exception e) {
										e.printStackTrace();
									}
									Intent booking=new Intent(ReceiptAct.this,BookTaxiAct.class);
									startActivity(booking);
									TaxiUtil.Animation(ReceiptAct.this);
									ReceiptAct.this.finish();
									
									
								}
							});
							
						}
						else if(json.getInt("status")==-1)
						{
							// Status -1 clears fewer values, leaving Request_Status and the
							// payment keys, and opens booking directly with no dialog. Other
							// statuses do nothing.
							SessionSave.saveSession("Pass_Tripid", "", ReceiptAct.this);
							SessionSave.saveSession("trip_id","", ReceiptAct.this);
							SessionSave.saveSession("BillSummary", "", ReceiptAct.this);
							SessionSave.saveSession("RATING_STATUS", "", ReceiptAct.this);
							
							
							Intent booking=new Intent(ReceiptAct.this,BookTaxiAct.class);
							startActivity(booking);
							ReceiptAct.this.finish();
						}
						
					} 
					catch(Exception e) 
					{
						// Any parse error also opens booking and finishes this screen, without
						// clearing any session values.
						Intent booking=new Intent(ReceiptAct.this,BookTaxiAct.class);
						startActivity(booking);
						ReceiptAct.this.finish();
     				}
				}
			}
	    	
	    }

}
