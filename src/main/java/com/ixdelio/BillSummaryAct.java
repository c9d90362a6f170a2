/*
 * Shows the fare breakdown for one finished trip. Initialize binds the header, amount fields and
 * buttons, reads the trip_id extra and starts a get_trip_detail request through TripDetail. The
 * getResult callback of that request fills the fields and uses faretype to pick which payment rows
 * stay visible. The session value "BillSummary" works as a mode flag shared by Initialize, the
 * done button and onBackPressed. When it equals "BillSummary", back is blocked with a rating
 * prompt, and Next or Done open ReceiptAct in a fresh task. The activity adds itself to
 * TaxiUtil.mActivitylist in Initialize and removes itself in onDestroy.
 */
package com.ixdelio;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelio.interfaces.APIResult;
import com.ixdelio.service.GetRideUpdate;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import org.json.JSONObject;

public class BillSummaryAct extends MainActivity {

	private TextView txtCharged;
	private TextView txtCash;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private TextView txtPackType;
	private TextView txtDriverName;
	private TextView txtConvCharge;
	private TextView txtSubTotal;
	private TextView txtServiceCharge;
	private TextView txtPromotions;
	private TextView txtQDMoney;
	private TextView CancelTxt;
	private TextView SaveImg;
	private TextView HeadTitle;
	private TextView txtNext, txtParkingCharges, txtOtherCharges, txt_service_percent;
	private TextView back;
	private LinearLayout CashView;
	private LinearLayout PaytmView;
	private LinearLayout WalletView;
	private TextView Fare_b;
	private TextView TotalTime;
	private TextView Referl_dis;
	private TextView Other_total;
	private TextView Total_amt_prr;
	private TextView PaytmCash;
	
	/**
	 * Trip id taken from the launching intent's trip_id extra and sent as the only field of the
	 * get_trip_detail request. If the extra is absent it is null, and JSONObject.put with a null
	 * value leaves the key out.
	 */
	private String Tripid;
	private Button done_btn;
	

	@Override
	public int setLayout() {
		return R.layout.bill_summary;

	}

	public void Initialize() {
		
		GetRideUpdate.cancelNotify();
		// Paired with the removal in onDestroy, so this screen stays in the shared activity list
		// only while it is alive.
		TaxiUtil.mActivitylist.add(this);
		SaveImg = (TextView)findViewById(R.id.rightIconTxt);
		done_btn = (Button)findViewById(R.id.done_button);
		SaveImg.setVisibility(View.VISIBLE);
		CancelTxt = (TextView) findViewById(R.id.leftIcon);
		CancelTxt.setVisibility(View.GONE);
		back = (TextView) findViewById(R.id.back_text);
		// rightIconTxt is looked up twice, so SaveImg and txtNext refer to the same view. The GONE
		// set through SaveImg above is overridden by the visibility set on txtNext further down.
		txtNext = (TextView) findViewById(R.id.rightIconTxt);
		back.setVisibility(View.VISIBLE);
		HeadTitle = (TextView)findViewById(R.id.header_titleTxt);
		HeadTitle.setText(getResources().getString(R.string.bill_summary));
		SaveImg.setBackgroundResource(R.drawable.back_green_to_white);
		SaveImg.setText(getResources().getString(R.string.save));
		SaveImg.setTextColor(getResources().getColor(R.color.grayblack));
		SaveImg.setVisibility(View.GONE);
		
		
		WalletView = (LinearLayout) findViewById(R.id.walletView);
		CashView = (LinearLayout) findViewById(R.id.cashView);
		PaytmView = (LinearLayout) findViewById(R.id.paytmView);
		txtDriverName = (TextView) findViewById(R.id.txt_name_value);
		txtStartTime = (TextView) findViewById(R.id.txt_start_value);
		txtEndTime = (TextView) findViewById(R.id.txt_end_value);
		txtCharged = (TextView) findViewById(R.id.txt_charged_value);
		txtConvCharge = (TextView) findViewById(R.id.txt_coven_charge);
		txtPackType = (TextView) findViewById(R.id.txt_type_value);
		txtSubTotal = (TextView) findViewById(R.id.txt_sub_total);
		txtServiceCharge = (TextView) findViewById(R.id.txt_service_tax);
		txtPromotions = (TextView) findViewById(R.id.txt_promotions);
		txtQDMoney = (TextView) findViewById(R.id.txt_qd_money);
		txtCash = (TextView) findViewById(R.id.txt_cash);

		Fare_b = (TextView) findViewById(R.id.fareamt_b);
		TotalTime = (TextView) findViewById(R.id.totlatime_b);
		Referl_dis = (TextView) findViewById(R.id.ref_amt);
		Total_amt_prr = (TextView) findViewById(R.id.ref_total);
		Other_total = (TextView) findViewById(R.id.other_total);
		PaytmCash = (TextView) findViewById(R.id.paytm_cash);
		txtParkingCharges = (TextView) findViewById(R.id.txt_parking_charges);
		txtOtherCharges = (TextView) findViewById(R.id.txt_other_charges);
		txt_service_percent = (TextView) findViewById(R.id.txt_service_percent);
		
		txtNext.setBackgroundResource(R.drawable.back_green_to_white);
		
		done_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same mode check as onBackPressed. In BillSummary mode the button opens the
				// receipt; otherwise it calls onBackPressed, which then falls through to the
				// normal back behaviour.
				if(SessionSave.getSession("BillSummary", BillSummaryAct.this).equalsIgnoreCase("BillSummary"))
				{
					Intent home = new Intent();
			    	  // Receipt details stored in the session travel to ReceiptAct as the Message
			    	  // extra, together with TaxiUtil's bill summary text as alert_message.
			    	  home.putExtra("Message", SessionSave.getSession("receipt_details", BillSummaryAct.this));
			    	  Bundle extras = new Bundle();
			    	  extras.putString("alert_message", TaxiUtil.getBillSummaryMessage());
			    	  home.putExtras(extras);
					
			    	  home.setAction(Intent.ACTION_MAIN);
			          home.addCategory(Intent.CATEGORY_LAUNCHER);
			          // NEW_TASK combined with CLEAR_TASK clears the existing task, so ReceiptAct
			          // becomes its root and back cannot return to this bill.
			          home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
			                  | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
			                  | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
			                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			          ComponentName cn = new ComponentName(BillSummaryAct.this, ReceiptAct.class);
			          home.setComponent(cn);
			          startActivity(home);
			          TaxiUtil.Animation(BillSummaryAct.this);
				}
				else
				{
					onBackPressed();
				}
				
			}
		});
		
		txtNext.setVisibility(View.GONE);
		// Next is shown only in BillSummary mode, and the back arrow is hidden then. This matches
		// onBackPressed, which refuses to leave in that mode.
		if(SessionSave.getSession("BillSummary", this).equalsIgnoreCase("BillSummary"))
		{
			txtNext.setText(""+getResources().getString(R.string.next));
			txtNext.setVisibility(View.VISIBLE);
			back.setVisibility(View.GONE);
		}
		
		Intent i = getIntent();
		Log.e("Bill Summary ", "Bill Summary : "+i.getStringExtra("trip_id"));
		Tripid = i.getStringExtra("trip_id");
		
		try
		{
			// The request body is built inside try, so a JSONException from put is logged instead
			// of aborting Initialize.
			JSONObject j = new JSONObject();
			j.put("trip_id", Tripid);
			new TripDetail("get_trip_detail",j);
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
		}
		
		txtNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the same intent as the done button in BillSummary mode, but applies no
				// transition animation afterwards.
				Intent home = new Intent();
		    	  home.putExtra("Message", SessionSave.getSession("receipt_details", BillSummaryAct.this));
		    	  Bundle extras = new Bundle();
		    	  extras.putString("alert_message", TaxiUtil.getBillSummaryMessage());
		    	  home.putExtras(extras);
				
		    	  home.setAction(Intent.ACTION_MAIN);
		          home.addCategory(Intent.CATEGORY_LAUNCHER);
		          home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
		                  | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
		                  | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION
		                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		          ComponentName cn = new ComponentName(BillSummaryAct.this, ReceiptAct.class);
		          home.setComponent(cn);
		          startActivity(home);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry added in Initialize before the framework teardown runs.
		TaxiUtil.mActivitylist.remove(this);
		super.onDestroy();
	}

	/**
	 * Each instance sends its request from the constructor, so creating it is enough. The response
	 * returns through getResult, which updates the views found in Initialize.
	 */
	private class TripDetail implements APIResult {

		public TripDetail(String method, JSONObject data) {
			new Volley_JSON(BillSummaryAct.this, this, data, false)
					.execute(method);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			Log.e("BillSummaryAct", result.toString());
			// A failed request (isSuccess false) is only logged above; the screen stays unfilled
			// and no message is shown.
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					// Only status 1 fills the screen; any other status leaves the fields as laid
					// out. On success the ride update service is also stopped here.
					if (json.getInt("status")== 1) {
						stopService(new Intent(BillSummaryAct.this, GetRideUpdate.class));
						txtDriverName.setText(" "
								+ json.getJSONObject("detail").getString(
										"driver_name")
								+ " "
								+ json.getJSONObject("detail").getString(
										"driver_lastname"));
						txtStartTime.setText(""
								+ date_time(json.getJSONObject("detail")
										.getString("pickup_time")));
						txtEndTime.setText(""+date_time(json.getJSONObject("detail").getString("drop_time")));
						txtPackType.setText(json.getJSONObject("detail")
								.getString("trip_plan"));
						// Every amount is shown as the rupee symbol string plus two decimals via
						// String.format, which uses the default locale. For example, 42.5 becomes
						// "42.50".
						Fare_b.setText(getResources().getString(R.string.rs_symbol) + " "
								+ String.format("%.2f",json.getJSONObject("detail").getDouble("trip_fare")));
						TotalTime.setText(json.getJSONObject("detail").getString("trip_duration")+getResources().getString(R.string.hour));
						txtConvCharge
								.setText(getResources().getString(R.string.rs_symbol) + " "
										+ String.format("%.2f",json.getJSONObject("detail").getDouble("convenience_charge")));
						txtServiceCharge
								.setText(getResources().getString(R.string.rs_symbol) + " "
										+ String.format("%.2f",json.getJSONObject("detail").getDouble("tax_amount")));
						txtPromotions
								.setText(getResources().getString(R.string.rs_symbol) + " "
										+ String.format("%.2f",json.getJSONObject("detail").getDouble("promo_discount")));
						txtParkingCharges.setText(getResources().getString(R.string.rs_symbol) + " "
										+ String.format("%.2f",json.getJSONObject("detail").getDouble("parking_charge")));
						txtOtherCharges.setText(getResources().getString(R.string.rs_symbol) + " "
										+ String.format("%.2f",json.getJSONObject("detail").getDouble("other_charge")));
						txt_service_percent.setText(getResources().getString(R.string.service_tax1)+"@"+json.getJSONObject("detail").getDouble("tax_percentage")+getResources().getString(R.string.service_tax2));
						
						// Other total adds the parking and other charges: parking 20 and other 5
						// show 25.00.
						double oth_chr = json.getJSONObject("detail").getDouble("parking_charge")+json.getJSONObject("detail").getDouble("other_charge"); 
						Other_total.setText(getResources().getString(R.string.rs_symbol) + " "+String.format("%.2f",oth_chr));
						
						// Discount total adds the referral and promo discounts: 15 and 10 show
						// 25.00.
						double tt_amt = json.getJSONObject("detail").getDouble("refferal_discount")+json.getJSONObject("detail").getDouble("promo_discount");
						Total_amt_prr.setText(getResources().getString(R.string.rs_symbol) + " "+String.format("%.2f",tt_amt));
						
						Referl_dis.setText(getResources().getString(R.string.rs_symbol) + " "
								+ String.format("%.2f",json.getJSONObject("detail").getDouble("refferal_discount")));
						
						  // Sub total is fare plus convenience charge plus tax, without parking,
						  // other charges or discounts. For example, 100 + 10 + 5 shows 115.00.
						  double subTot=json.getJSONObject("detail").getDouble("trip_fare")+json.getJSONObject("detail").getDouble("convenience_charge")+json.getJSONObject("detail").getDouble("tax_amount");
						  txtSubTotal.setText(getResources().getString(R.string.rs_symbol) + " "+String.format("%.2f",subTot));
						
						
						// faretype picks the payment layout. Values 0 and 1 show amt as both
						// charged and cash and hide the Paytm and wallet rows. Value 2 shows amt
						// in the Paytm row and hides the cash and wallet rows. Value 3 shows the
						// wallet share plus the remaining cash. Any other value leaves every row
						// visible and unset.
						if(json.getJSONObject("detail").getString("faretype").equalsIgnoreCase("0")){
							txtCharged
							.setText(getResources().getString(R.string.rs_symbol) + " "
									+ String.format("%.2f",json.getJSONObject("detail").getDouble("amt")));
							
							  txtCash
							  .setText(getResources().getString(R.string.rs_symbol) + " "
							  + String.format("%.2f",json.getJSONObject("detail").getDouble("amt")));
							  PaytmView.setVisibility(View.GONE);
							  WalletView.setVisibility(View.GONE);
						}else if(json.getJSONObject("detail").getString("faretype").equalsIgnoreCase("1")){
							
							 txtCharged
								.setText(getResources().getString(R.string.rs_symbol) + " "
										+ String.format("%.2f",json.getJSONObject("detail").getDouble("amt")));
							 
							 txtCash
							 .setText(getResources().getString(R.string.rs_symbol) + " "
							 + String.format("%.2f",json.getJSONObject("detail").getDouble("amt")));
							WalletView.setVisibility(View.GONE);
							PaytmView.setVisibility(View.GONE);
						
							
						}else if(json.getJSONObject("detail").getString("faretype").equalsIgnoreCase("2")){
							
							  txtCharged
							  .setText(getResources().getString(R.string.rs_symbol) + " "
							  + String.format("%.2f",json.getJSONObject("detail").getDouble("amt")));
							  
							  PaytmCash
							  .setText(getResources().getString(R.string.rs_symbol) + " "
							  + String.format("%.2f",json.getJSONObject("detail").getDouble("amt")));
							  
							  WalletView.setVisibility(View.GONE);
							  CashView.setVisibility(View.GONE);
							  }else if(json.getJSONObject("detail").getString("faretype").equalsIgnoreCase("3")){
							  
							  PaytmView.setVisibility(View.GONE);
							  
							  txtQDMoney
							  .setText(getResources().getString(R.string.rs_symbol) + " "
							  + String.format("%.2f",json.getJSONObject("detail").getDouble("wallet_payment")));
							  
							  // amt is compared as the string "0", so a value such as "0.00" takes
							  // this branch. Cash is amt minus wallet_payment: amt 200 with wallet
							  // 50 shows 150.00.
							  if(!json.getJSONObject("detail").getString("amt").equalsIgnoreCase("0")){ 
								  double tot_am=json.getJSONObject("detail").getDouble("amt")-json.getJSONObject("detail").getDouble("wallet_payment");	
								  
								  txtCharged
								.setText(getResources().getString(R.string.rs_symbol) + " "
										+ String.format("%.2f",json.getJSONObject("detail").getDouble("amt")));
								  
								  txtCash
									.setText(getResources().getString(R.string.rs_symbol) + " "
											+ String.format("%.2f",tot_am));
								  
							  }
							  else
							  { 
								  // When amt is "0", only the cash row is set, to a plain 0
								  // without decimals, and txtCharged keeps its layout text.
								  txtCash
								  .setText(getResources().getString(R.string.rs_symbol) + " " +"0");
								  
							  }
						}

					}
				}

				catch (Exception e1) {
					// Any missing key or non-numeric value stops the remaining updates. Fields set
					// before the failure keep their new text, and the user sees a retry toast.
					e1.printStackTrace();
					Log.e("BillSummaryError", e1.toString());
					Toast.makeText(getApplicationContext(),
							"Please try again later", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// In BillSummary mode back is swallowed with a prompt to rate the driver, so leaving goes
		// through Next or Done instead.
		if(SessionSave.getSession("BillSummary", this).equalsIgnoreCase("BillSummary"))
		{
			Toast.makeText(getApplication(), "Please Rate the Driver", Toast.LENGTH_SHORT).show();
			
		}
		else{
			super.onBackPressed();	
		}
		
	}

}
