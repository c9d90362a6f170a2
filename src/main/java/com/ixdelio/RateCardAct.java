/*
 * Shows the fare rate card for a company inside the shared slide-menu screen, and routes menu taps
 * to the other screens. Initialize looks up the views, builds the menu and sends a get_rate_card
 * request whose reply arrives later in GetRatecard.getResult, which fills the labels from the
 * reply. Swiping right on the horizontal view or tapping the left header button toggles the menu
 * and rewrites the wallet label from the saved session value. mRateCardAct points at the live
 * instance from Initialize until onDestroy.
 */
package com.ixdelio;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelio.data.MenuSlider;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONObject;

public class RateCardAct extends MainActivity {
	/**
	 * The rate labels start with the layout's own text and are only rewritten by
	 * GetRatecard.getResult after a status 1 reply; wallettext is rewritten each time the menu is
	 * toggled from the swipe or the left button.
	 */
	private TextView 
	O_7to9,O_9to7,Tw_7to9,Tw_9to7,serivr_tax,CancelTxt,HeadTitle,DoneBtn,
	Out_F12,Out_A12,OutW300,OutA300,OutRW300,OutRA300,Out_hint1,Out_hint2,Out_hint3,
	Out_hint4,Out_hint5,Out_hint6,
	T_1to4,T_5to8,T_9to12,T_above12,wallettext;
	private LinearLayout CancelBtn;
	private SlidingMenu menu;
	private MenuSlider menuSlider;
	private View viewHorizontalSwipeToRight;
	private ImageView call_icon;
	/**
	 * Holds the live instance, set on every Initialize, so other classes can reach this activity.
	 * onDestroy clears it again.
	 */
	public static Activity mRateCardAct;
	
	
	
	/**
	 * Raw strings copied out of the driver_fare reply; each stays "" until a successful reply, and
	 * only getResult writes or reads them.
	 */
	private String CompanyId="",onetofour="",fivetoeight="",ninetotwele="",abovetwele="",
		   o_7to9="",o_9to7="",t_7to9="",t_9to7="",service_Tax="";
	
	
	@Override
	public int setLayout() {
		return R.layout.rate_card_lay;
	}
	
	@Override
	public void Initialize() 
	{
		mRateCardAct=this;
		
		// Applies the font to every view under rate_card_contain, so it reaches the labels before
		// their text is set.
		FontHelper.applyFont(this,findViewById(R.id.rate_card_contain), "DroidSans.ttf");
		
		menuSlider = new MenuSlider(RateCardAct.this,menu);
		// The menu returned here replaces the field, and every later menu.toggle() call uses this
		// returned instance.
		menu=menuSlider.slidemenu(RateCardAct.this);
		getWalletAmount(this);
		
		CancelBtn=(LinearLayout) findViewById(R.id.leftIconTxt);		
		CancelTxt=(TextView) findViewById(R.id.leftIcon);
		DoneBtn = (TextView)findViewById(R.id.rightIconTxt);
		wallettext = (TextView)findViewById(R.id.wallet_amt);
		// The right header slot stays hidden on this screen, while the call icon is shown and
		// wired to CallCustomerCare below.
		DoneBtn.setVisibility(View.GONE);
		call_icon=(ImageView) findViewById(R.id.call_icon);
		call_icon.setVisibility(View.VISIBLE);
		
		HeadTitle = (TextView) findViewById(R.id.header_titleTxt);
		HeadTitle.setText(getResources().getString(R.string.menu_rate_card));
		
		T_1to4=(TextView) findViewById(R.id.t1_4);
		T_5to8=(TextView) findViewById(R.id.t5_8);
		T_9to12=(TextView) findViewById(R.id.t9_12);
		T_above12=(TextView) findViewById(R.id.above_12);
		O_7to9=(TextView) findViewById(R.id.o_daytime);
		O_9to7=(TextView) findViewById(R.id.o_nighttime);
		Tw_7to9=(TextView) findViewById(R.id.t_daytime);
		Tw_9to7=(TextView) findViewById(R.id.t_nighttime);
		serivr_tax=(TextView) findViewById(R.id.serv_tax);
		
		Out_hint1=(TextView) findViewById(R.id.hour_limit);
		Out_hint2=(TextView) findViewById(R.id.hour_limit_above);
		Out_hint3=(TextView) findViewById(R.id.km_limit);
		Out_hint4=(TextView) findViewById(R.id.km_limit_above);
		Out_hint5=(TextView) findViewById(R.id.r_km_limit);
		Out_hint6=(TextView) findViewById(R.id.r_km_limit_above);
		
		
		Out_F12=(TextView) findViewById(R.id.o_12hours);
		Out_A12=(TextView) findViewById(R.id.o_above12);
		
		OutW300=(TextView) findViewById(R.id.o_km_amt);
		OutA300=(TextView) findViewById(R.id.o_abovekm);
		OutRW300=(TextView) findViewById(R.id.r_km_amt);
		OutRA300=(TextView) findViewById(R.id.r_abovekm);
		
		
		
	    
		try 
	      {			
		   // The request body carries the static BookTaxiAct.CompanyId and is_monthly "0".
		   // Creating GetRatecard starts the call at once, and its result comes back through
		   // getResult.
		   JSONObject j=new JSONObject();		
		   j.put("company_id",BookTaxiAct.CompanyId);
		   j.put("is_monthly","0");
		   // Logged at error level so the city and company id show in logcat whatever the log
		   // filter.
		   Log.e("City_Name", TaxiUtil.City+"---"+BookTaxiAct.CompanyId);
		   new GetRatecard("get_rate_card",j); 
	      }
	      catch(Exception e)
	      {
	    	  e.printStackTrace();
	      }
		
	      viewHorizontalSwipeToRight=findViewById (R.id.view_horizontal_view);
		 
	      // On a right swipe, the handler opens or closes the menu and refreshes the wallet label
	      // from the "wallet_amount" session value, prefixed by rs_s and a space. onTouch passes
	      // every event to the listener's gestureDetector and returns its result, so the gesture
	      // detector decides whether the touch is consumed.
	      viewHorizontalSwipeToRight.setOnTouchListener (new OnSwipeTouchListener (RateCardAct.this) {
	            public void onSwipeRight() {
	            	menu.toggle();
	            	wallettext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount", RateCardAct.this));

	            }   
	           
	            public boolean onTouch(View v, MotionEvent event) {
	                return gestureDetector.onTouchEvent(event);
	            }
	        });
	       
	      // The left header button does the same as a right swipe: it toggles the menu and
	      // rewrites the wallet label.
	      CancelBtn.setOnClickListener(new View.OnClickListener(){		
				public void onClick(View v) 
				{		
					menu.toggle();
					wallettext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount", RateCardAct.this));
				}
			});
	      
	      call_icon.setOnClickListener(
	  			new View.OnClickListener(){
	  				public void onClick (View v) {	
	  					CallCustomerCare(RateCardAct.this);
	  				}				
	  		});
		  
	      
		  try 
	      {			
			JSONObject j=new JSONObject();		
			j.put("passenger_id","7");
		   	 
	    	  
	      }
	      catch(Exception e)
	      {
	    	  Log.e("Error", e.toString());
	      }
	}
	
	
	/**
	 * Menu click handler, chosen by view id. Most entries start another activity and finish this
	 * one, so going back does not return to the rate card. menu_fare only toggles the menu and
	 * leaves this screen open.
	 */
	public void ClickMethod(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.menu_me:
			Intent ProfAct=new Intent(RateCardAct.this,ProfileAct.class);
			startActivity(ProfAct);
			RateCardAct.this.finish();
			break;
		case R.id.menu_gettaxi:
			// A "Request_Status" of "2" sends the user to the ongoing-trip screen instead of the
			// booking screen.
			if(SessionSave.getSession("Request_Status", RateCardAct.this).equalsIgnoreCase("2"))
			{
				Intent tripact=new Intent(RateCardAct.this,OnGoingTripClass.class);
				startActivity(tripact);
				RateCardAct.this.finish();
			}
			else
			{
				Intent GetTaxiAct=new Intent(RateCardAct.this,BookTaxiAct.class);
				startActivity(GetTaxiAct);
				RateCardAct.this.finish();
			}
			break;
	   case R.id.menu_monthlyBooking:
			
			// A loading indicator is shown first, then the same Request_Status check as
			// menu_gettaxi chooses between the ongoing-trip screen and the monthly subscription
			// screen.
			showLoading(this);
			if(SessionSave.getSession("Request_Status", RateCardAct.this).equalsIgnoreCase("2"))
			{
				Intent tripact=new Intent(RateCardAct.this,OnGoingTripClass.class);
				startActivity(tripact);
				RateCardAct.this.finish();
			}
			else
			{
				Intent monthlyBookingAct=new Intent(RateCardAct.this,MonthlySubscriptionAct.class);
				startActivity(monthlyBookingAct);
				RateCardAct.this.finish();
			}
			break;
		case R.id.menu_fare:
			menu.toggle();
			break;
		case R.id.menu_history:	
			Intent histAct=new Intent(RateCardAct.this,TripHistoryAct.class);
			startActivity(histAct);
			RateCardAct.this.finish();
			break;
		case R.id.menu_qd_money:
			Intent QdMnyAct=new Intent(RateCardAct.this,QDMoneyAct.class);
			startActivity(QdMnyAct);
			RateCardAct.this.finish();
			break;
		case R.id.menu_invite_people:
			Intent IviteAct=new Intent(RateCardAct.this,InvitePeopleAct.class);
			startActivity(IviteAct);
			RateCardAct.this.finish();
			break;
		case R.id.menu_call_support:
			Intent CallInfoAct=new Intent(RateCardAct.this,CallAndReportissue.class);
			startActivity(CallInfoAct);
			RateCardAct.this.finish();
			break;
		case R.id.menu_about:
			Intent AboutAppAct=new Intent(RateCardAct.this,AboutAct.class);
			startActivity(AboutAppAct);
			RateCardAct.this.finish();
			break;
		case R.id.menu_logout:
			try 
			{
				// The menu is closed before logout runs, and any exception from either call is
				// only printed.
				menu.toggle();				
				logout(RateCardAct.this);
			} catch (Exception e) {e.printStackTrace();}
			break;
		
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		// MenuSlider only compares against mRateCardAct; a newer rate card screen keeps its own.
		if (mRateCardAct == this) mRateCardAct = null;
		super.onDestroy();
	}

	/**
	 * Making an instance sends the request, naming the API method, here get_rate_card. Volley_JSON
	 * then calls getResult with the outcome.
	 */
	private class GetRatecard implements APIResult
	    {
			public GetRatecard(String method,JSONObject obj) 
			{				
				new Volley_JSON(RateCardAct.this, this, obj, false).execute(method);
			}
			   
			public void getResult(boolean isSuccess, String result) 
			{				
				// If the call fails, nothing is changed and the labels keep whatever they showed
				// before.
				if (isSuccess) 
				{
					try 
					{
						 JSONObject json = new JSONObject(result);
						 Log.e("RateCard_API", json.toString());
						 // Only status 1 updates the screen; any other status leaves every field
						 // and label as it was.
						 if (json.getInt("status") == 1) 
						 {
						 
							 // The fares sit under detail.driver_fare. If any key below is
							 // missing, getString throws, the catch at the end logs it, and the
							 // labels set before that key keep their new text.
							 JSONObject rate_card_json = json.getJSONObject("detail").getJSONObject("driver_fare");
							 
							 o_7to9=""+rate_card_json.getString("Oneway_7am_9pm");
							 o_9to7=""+rate_card_json.getString("Oneway_9pm_7am");
							 t_9to7=""+rate_card_json.getString("Return_9pm_7am");
							 t_7to9=""+rate_card_json.getString("Return_7am_9pm");
							 onetofour=""+rate_card_json.getString("1hr_to_4hr");
							 fivetoeight=""+rate_card_json.getString("5hr_to_8hr");
							 ninetotwele=""+rate_card_json.getString("9hr_to_12hr");
							 abovetwele=""+rate_card_json.getString("above_12hr");
							 service_Tax=""+rate_card_json.getString("service_tax");
							 
							 // Hour slabs put the value first. For example, "100" becomes "100 "
							 // followed by the rs_s and hr strings, with no space between those
							 // two.
							 T_1to4.setText(onetofour+" "+getResources().getString(R.string.rs_s)+getResources().getString(R.string.hr));
							 T_5to8.setText(fivetoeight+" "+getResources().getString(R.string.rs_s)+getResources().getString(R.string.hr));
							 T_9to12.setText(ninetotwele+" "+getResources().getString(R.string.rs_s)+getResources().getString(R.string.hr));
							 T_above12.setText(abovetwele+" "+getResources().getString(R.string.rs_s)+getResources().getString(R.string.hr));
							 
							 // One-way and return fares put the rs_s string first, then a space
							 // and the value.
							 O_7to9.setText(getResources().getString(R.string.rs_s)+" "+o_7to9);
							 O_9to7.setText(getResources().getString(R.string.rs_s)+" "+o_9to7);
							 Tw_7to9.setText(getResources().getString(R.string.rs_s)+" "+t_7to9);
							 Tw_9to7.setText(getResources().getString(R.string.rs_s)+" "+t_9to7);
							 serivr_tax.setText(service_Tax+getResources().getString(R.string.sertx));
							 
							 // The hints join literal English with the reply value and no space
							 // before the unit, so a limit of "12" reads "First 12Hours". All four
							 // distance hints read out_return_distance_limit.
							 Out_hint1.setText("First "+rate_card_json.getString("out_station_time_limit")+"Hours");
							 Out_hint2.setText("Above "+rate_card_json.getString("out_station_time_limit")+"Hours");
							 Out_hint3.setText("Within "+rate_card_json.getString("out_return_distance_limit")+"Km");
							 Out_hint4.setText("Above "+rate_card_json.getString("out_return_distance_limit")+"Km");
							 Out_hint5.setText("Within  "+rate_card_json.getString("out_return_distance_limit")+"Km");
							 Out_hint6.setText("Above "+rate_card_json.getString("out_return_distance_limit")+"Km");
							 
							 
							 // The first-period label shows out_return_convenience, and the label
							 // after it shows out_return_per_hour with the hr suffix.
							 Out_F12.setText(getResources().getString(R.string.rs_s)+" "+rate_card_json.getString("out_return_convenience"));
							 Out_A12.setText(getResources().getString(R.string.rs_s)+" "+rate_card_json.getString("out_return_per_hour")+getResources().getString(R.string.hr));
							 
							 
							 // The four per-km charges each end with the km suffix. The first pair
							 // reads the one-way keys and the second pair reads the return keys.
							 OutW300.setText(getResources().getString(R.string.rs_s)+" "+rate_card_json.getString("out_oneway_first_tarnsit_charge")+getResources().getString(R.string.km));
							 OutA300.setText(getResources().getString(R.string.rs_s)+" "+rate_card_json.getString("out_oneway_second_tarnsit_charge")+getResources().getString(R.string.km));
							 OutRW300.setText(getResources().getString(R.string.rs_s)+" "+rate_card_json.getString("out_return_first_tarnsit_charge")+getResources().getString(R.string.km));
							 OutRA300.setText(getResources().getString(R.string.rs_s)+" "+rate_card_json.getString("out_return_second_tarnsit_charge")+getResources().getString(R.string.km));
							 
						 }
												
					}
					 catch(Exception e)
					 {
						 // A parse error or missing key is only logged, so no retry or message
						 // reaches the user.
						 Log.e("Exception", e.toString());
					 }
				}
			}
	      
	  }


	
	
	

}
