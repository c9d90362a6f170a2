/*
 * Shows a driver estimate built from the launching intent's extras. alert_message holds a JSON
 * string with start_date, end_date, hours and fare, while TripType and Pickup come as plain
 * extras. The screen adds itself to TaxiUtil.mActivitylist during setup and removes itself in
 * onDestroy. The back text and OK button both close it through onBackPressed, while the refill
 * button opens QDMoneyAct and finishes this screen.
 */
package com.ixdelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelio.util.TaxiUtil;

import org.json.JSONObject;

public class DriverEstAct extends MainActivity {

	private TextView menuIcon;
	private TextView TripType;
	private TextView headTitle, BackText, txtApprox, txtPickUpValue;
	private TextView txtStartTime, txtEndTime, txtQDDetails, txtQDAmount;
    private TextView layOK;
    private Button layRefill;
	private String alert_msg;
	private Bundle alert_bundle = new Bundle();
	private String pickUpLocation = "";
	JSONObject json;

	@Override
	public int setLayout() {
		return R.layout.driverest_lay;
	}

	@Override
	public void Initialize() {
		// Paired with the removal in onDestroy, so the shared list holds this screen only while it
		// is alive.
		TaxiUtil.mActivitylist.add(this);
		menuIcon = (TextView) findViewById(R.id.leftIcon);
		menuIcon.setVisibility(View.GONE);
		headTitle = (TextView) findViewById(R.id.header_titleTxt);
		BackText = (TextView) findViewById(R.id.back_text);
		TripType = (TextView) findViewById(R.id.triptype);
		headTitle.setText(getResources().getString(R.string.drv_est));
		txtQDDetails = (TextView) findViewById(R.id.txt_qd_content_details);
		txtPickUpValue = (TextView) findViewById(R.id.txt_pickup_value);
		txtStartTime = (TextView) findViewById(R.id.txt_start_time_value);
		txtEndTime = (TextView) findViewById(R.id.txt_end_time_value);
		txtApprox = (TextView) findViewById(R.id.txt_approx_hrs);
		BackText.setVisibility(View.VISIBLE);
		txtQDAmount = (TextView) findViewById(R.id.txt_qd_amount);
		layRefill = (Button) findViewById(R.id.lay_refill);
        layOK = (TextView) findViewById(R.id.lay_ok_button);
		BackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		layOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// All extras parsing sits in one try, so a missing key or bad JSON stops the remaining
		// fields from being filled and is only printed.
		try {

			alert_bundle = getIntent().getExtras();
			if (alert_bundle != null) {
				alert_msg = alert_bundle.getString("alert_message");
				json = new JSONObject(alert_msg);
				// "1" and outstation "XO" mean one way; any other value shows "Return". A missing
				// TripType throws here, and the fields below stay unset.
				if (alert_bundle.getString("TripType").equalsIgnoreCase("1")
						|| alert_bundle.getString("TripType").equalsIgnoreCase("XO"))
					TripType.setText("One way");
				else
					TripType.setText("Return");
				txtPickUpValue.setText(""+alert_bundle.getString("Pickup"));
				txtStartTime.setText(""+json.getString("start_date"));
				txtEndTime.setText(""+json.getString("end_date"));
				txtApprox.setText(json.getString("hours") + " "
						+ getResources().getString(R.string.hour));
				// The fare is shown as the raw string after a fixed "Rs. " prefix, and the note
				// text joins two string resources with "500. " between them.
				txtQDAmount.setText("Rs. " + json.getString("fare"));
				txtQDDetails.setText(getResources().getString(
						R.string.driver_note_details)
						+ "500. "
						+ getResources().getString(
								R.string.driver_note_details1));
			}
			// This line runs even without extras, when json is still null; the resulting exception
			// is caught below like any parsing failure.
			System.err.println("Driver Estimate alert"+json.getString("message"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Attached after the try, so the refill button still works when the extras could not be
		// read.
		layRefill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DriverEstAct.this,
						QDMoneyAct.class);
				startActivity(intent);
				finish();
                TaxiUtil.Animation(DriverEstAct.this);
			}
		});
	}

	@Override
    protected void onDestroy() {
        TaxiUtil.mActivitylist.remove(this);
        super.onDestroy();
    }
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
            finish();
    }
}
