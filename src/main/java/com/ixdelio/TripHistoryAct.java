/*
 * Shows the signed-in passenger's bookings in three tabs (on going, upcoming, past) inside one
 * RecyclerView, and hosts the sliding side menu that leads to the app's other screens. Initialize
 * wires the views and listeners, then calls initial, which selects the on-going tab. Each tab tap
 * sets bookings_type, restyles the tabs and calls apirequest. apirequest posts to "booking_list"
 * through Volley_JSON, and the reply reaches GetBookinglist.getResult. getResult reads
 * bookings_type as it stands when the reply arrives to pick which JSON arrays and travel_status
 * values to keep, refills mBookingList in place, and switches between the list and the empty-state
 * views. The static mTriphistory and the TaxiUtil.mActivitylist entry are set in Initialize and
 * undone in onDestroy.
 */
package com.ixdelio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelio.adapter.BookingListAdapter;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.interfaces.APIResult;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.service.Volley_JSON;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripHistoryAct extends MainActivity {

	private RecyclerView mRecyclerView;
	private BookingListAdapter mAdapter;

	private SlidingMenu menu;
	private TextView HeadTitle;
	TextView donebtn,wallettext,no_data_icon;
	Dialog mDialog;
	Locale locale;
	private TaxiUtil mUtil;
	/**
	 * Static pointer to the live screen, readable from other classes. It is set in Initialize and
	 * cleared in onDestroy only while it still points at this instance.
	 */
	public static TripHistoryAct mTriphistory;
	public Handler handler;
	Button bookdriveragain1;
	private ListView bookinglist;
	ArrayList<String> event;
	/**
	 * Owned by this screen and handed to mAdapter as its backing list, so getResult empties and
	 * refills this same object and then calls notifyDataSetChanged; assigning a new list here
	 * would leave the adapter showing the old one.
	 */
	private ArrayList<HashMap<String, String>> mBookingList = new ArrayList<HashMap<String, String>>();


	private LinearLayout SlideImg;
	private ImageView call_icon;
	private MenuSlider menuSlider;
	TextView	txt_on_going,txt_up_coming,txt_past_booking;
	private TextView on_nodataTxt;
	// 0 = past, 1 = upcoming, 2 = on going
	private int bookings_type=1;
	private View viewHorizontalSwipeToRight;

	@Override
	public int setLayout() {
		// setLocale runs before the layout id is handed back, ahead of any view inflation for this
		// screen.
		setLocale();
		return R.layout.trip_history_lay;
	}

	@Override
	public void Initialize() {
		// Registers this screen in TaxiUtil's static context and activity list before anything
		// else; the list entry is removed again in onDestroy.
		TaxiUtil.sContext = this;
		mTriphistory = this;
		FontHelper.applyFont(this, findViewById(R.id.triphistory_contain),"DroidSans.ttf");
		TaxiUtil.mActivitylist.add(this);
		mUtil = new TaxiUtil(this);
		Locale.getDefault();
		menuSlider=new MenuSlider(this, menu);
		menu=menuSlider.slidemenu(this);
		SlideImg = (LinearLayout) findViewById(R.id.leftIconTxt);
		wallettext=(TextView)findViewById(R.id.wallet_amt);
		call_icon = (ImageView) findViewById(R.id.call_icon);
		call_icon.setVisibility(View.VISIBLE);
		HeadTitle = (TextView) findViewById(R.id.header_titleTxt);
		bookdriveragain1 = (Button) findViewById(R.id.bookdriver_1);
		donebtn = (TextView) findViewById(R.id.rightIconTxt);
		donebtn.setVisibility(View.GONE);
		HeadTitle.setText(getResources().getString(R.string.menu_mydrives));
		no_data_icon    = (TextView) findViewById(R.id.no_drive_icon);
		on_nodataTxt = (TextView) findViewById(R.id.on_nodataTxt);
		txt_on_going=(TextView)findViewById(R.id.txt_on_going);
		txt_up_coming=(TextView)findViewById(R.id.txt_up_coming);
		txt_past_booking=(TextView)findViewById(R.id.txt_past_booking);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// The adapter is built with the row layout and the shared mBookingList, which starts empty
		// until the first reply fills it.
		mAdapter = new BookingListAdapter(this, R.layout.bookings_item, mBookingList);
		mRecyclerView.setAdapter(mAdapter);

		// initial must run after mRecyclerView and mAdapter are assigned, because it sends the
		// first request and the reply handler uses both of them.
		initial();


		viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);
		// A right swipe on this strip opens or closes the side menu and refreshes the wallet label
		// from the "wallet_amount" session value, prefixed with the rs_s string.
		viewHorizontalSwipeToRight
				.setOnTouchListener(new OnSwipeTouchListener(TripHistoryAct.this) {

					@Override
					public void onSwipeRight() {

						menu.toggle();
						wallettext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount",TripHistoryAct.this));

					}

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Each touch goes to the listener's gestureDetector, and its return value
						// decides whether the strip consumes the event.
						return gestureDetector.onTouchEvent(event);
					}
				});


		call_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The call icon, made visible above, passes this screen to CallCustomerCare, which
				// is inherited from MainActivity since this class does not declare it.
				CallCustomerCare(TripHistoryAct.this);
			}
		});





		bookdriveragain1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a loading indicator, then opens BookTaxiAct without finishing this screen,
				// so back from there can return here.
				showLoading(TripHistoryAct.this);
				Intent intent=new Intent(TripHistoryAct.this,BookTaxiAct.class);
				startActivity(intent);
				TaxiUtil.Animation(TripHistoryAct.this);

			}
		});

		// Each tab listener follows the same steps: set bookings_type, hide the empty-state views
		// and the book button (getResult shows them again if the reply yields no rows), paint the
		// tapped tab myblue with white text and the other two white with myblack text, then
		// request the list.
		txt_on_going.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bookdriveragain1.setVisibility(View.GONE);
				bookings_type=2;
				no_data_icon.setVisibility(View.GONE);
				on_nodataTxt.setVisibility(View.GONE);
				txt_on_going.setBackgroundColor(getResources().getColor(R.color.myblue));
				txt_up_coming.setBackgroundColor(getResources().getColor(R.color.white));
				txt_past_booking.setBackgroundColor(getResources().getColor(R.color.white));
				txt_on_going.setTextColor(getResources().getColor(R.color.white));
				txt_up_coming.setTextColor(getResources().getColor(R.color.myblack));
				txt_past_booking.setTextColor(getResources().getColor(R.color.myblack));
				apirequest();



			}
		});

		txt_up_coming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bookdriveragain1.setVisibility(View.GONE);
				no_data_icon.setVisibility(View.GONE);
				bookings_type=1;
				on_nodataTxt.setVisibility(View.GONE);
				txt_on_going.setBackgroundColor(getResources().getColor(R.color.white));
				txt_up_coming.setBackgroundColor(getResources().getColor(R.color.myblue));
				txt_past_booking.setBackgroundColor(getResources().getColor(R.color.white));
				txt_up_coming.setTextColor(getResources().getColor(R.color.white));
				txt_on_going.setTextColor(getResources().getColor(R.color.myblack));
				txt_past_booking.setTextColor(getResources().getColor(R.color.myblack));
				apirequest();



			}
		});

		txt_past_booking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txt_on_going.setBackgroundColor(getResources().getColor(R.color.white));
				txt_up_coming.setBackgroundColor(getResources().getColor(R.color.white));
				txt_past_booking.setBackgroundColor(getResources().getColor(R.color.myblue));
				txt_past_booking.setTextColor(getResources().getColor(R.color.white));
				txt_on_going.setTextColor(getResources().getColor(R.color.myblack));
				txt_up_coming.setTextColor(getResources().getColor(R.color.myblack));
				bookdriveragain1.setVisibility(View.GONE);
				no_data_icon.setVisibility(View.GONE);
				on_nodataTxt.setVisibility(View.GONE);
				bookings_type=0;
				apirequest();


			}
		});

		// The header's left icon toggles the menu the same way the swipe does, refreshing the
		// wallet label each time.
		SlideImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
				wallettext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount",TripHistoryAct.this));

			}
		});


	}



	/**
	 * Makes the on-going tab (type 2) the starting tab, overriding the field's initial value of 1.
	 * It applies the same styling as tapping that tab and sends the first request.
	 */
	public void initial() {
		bookdriveragain1.setVisibility(View.GONE);
		no_data_icon.setVisibility(View.GONE);
		bookings_type=2;
		txt_on_going.setBackgroundColor(getResources().getColor(R.color.myblue));
		txt_up_coming.setBackgroundColor(getResources().getColor(R.color.white));
		txt_past_booking.setBackgroundColor(getResources().getColor(R.color.white));
		txt_on_going.setTextColor(getResources().getColor(R.color.white));
		txt_up_coming.setTextColor(getResources().getColor(R.color.myblack));
		txt_past_booking.setTextColor(getResources().getColor(R.color.myblack));
		apirequest();
	}

	/**
	 * Handles taps on the side menu's items by view id. Most items open their screen and finish
	 * this one; menu_history only closes the menu, because the user is already on this screen, and
	 * unknown ids do nothing.
	 */
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.menu_me:
			Intent i = new Intent(TripHistoryAct.this, ProfileAct.class);
			startActivity(i);
			finish();
			break;
		case R.id.menu_gettaxi:
			// A "Request_Status" session value of "2", compared ignoring case, sends both this
			// item and the monthly item to OnGoingTripClass instead of their own screens.
			if(SessionSave.getSession("Request_Status",this).equalsIgnoreCase("2")){
				Intent j=new Intent(TripHistoryAct.this,OnGoingTripClass.class);
				startActivity(j);
				finish();
			}
			else{
			Intent j=new Intent(TripHistoryAct.this,BookTaxiAct.class);
			startActivity(j);
				finish();
			}
			break;

		case R.id.menu_monthlyBooking:
			// The loading indicator is shown before the route is chosen, whichever screen is
			// opened.
			showLoading(TripHistoryAct.this);
			if(SessionSave.getSession("Request_Status",this).equalsIgnoreCase("2")){
				Intent j=new Intent(TripHistoryAct.this,OnGoingTripClass.class);
				startActivity(j);
				finish();
			}
			else{
				Intent j=new Intent(TripHistoryAct.this,MonthlySubscriptionAct.class);
				startActivity(j);
				finish();
			}
			break;

		case R.id.menu_fare:
			Intent k=new Intent(TripHistoryAct.this,RateCardAct.class);
			startActivity(k);
			finish();
			break;

		case R.id.menu_history:
			menu.toggle();
			break;

		case R.id.menu_qd_money:
			Intent l=new Intent(TripHistoryAct.this,QDMoneyAct.class);
			startActivity(l);
			finish();
			break;

		case R.id.menu_invite_people:
			Intent m=new Intent(TripHistoryAct.this,InvitePeopleAct.class);
			startActivity(m);
			finish();
			break;

			case R.id.menu_call_support:
				Intent n=new Intent(TripHistoryAct.this,CallAndReportissue.class);
				startActivity(n);
				finish();
				break;

			case R.id.menu_about:
				Intent o=new Intent(TripHistoryAct.this, AboutAct.class);
				startActivity(o);
				finish();
				break;

		case R.id.menu_logout:
			// The menu is closed before logging out; any exception thrown by logout is swallowed,
			// so a failure leaves the user on this screen.
			menu.toggle();
			try {
				logout(this);
			} catch (Exception e) {
			}

			break;

		default:
			break;
		}

	}


	@Override
	public void onBackPressed() {
		// Back always opens BookTaxiAct and finishes this screen, whatever screen came before.
		// While the side menu is open, onKeyDown handles back first.
		Intent intent=new Intent(this,BookTaxiAct.class);
		startActivity(intent);
		TaxiUtil.Animation(this);
		finish();
	}


/**
 * Sends one booking_list request and parses its reply. The string fields are scratch space
 * overwritten for every row, so only the map built for each row keeps its values.
 */
private class GetBookinglist implements APIResult {
	JSONArray bookingary;
	String passengers_log_id = "",pickup_location = "",drop_location = "",pickuptime = "",
			travel_status = "",passenger_name = "",driver_id = "", drivername = "",message="",pickup_latitude="",pickup_longitude="",drop_latitude="",drop_longitude="",notes="";
	public GetBookinglist(String url, JSONObject data) {
		// The request is sent from the constructor itself, with this object as the callback, so
		// creating a GetBookinglist is what starts the call.
		new Volley_JSON(TripHistoryAct.this, this, data, false)
				.execute(url);
	}
	@Override
	public void getResult(boolean isSuccess, String result) {
		// The list is cleared for every reply, failed or not, so a tab never shows the rows of
		// the tab before it; the visibility block below follows the list.
		if(mBookingList!=null && mBookingList.size()>0){mBookingList.clear();}
		// A failed request skips all parsing; the list was already cleared above, so the no-data
		// views are shown.
		if (isSuccess) {
			// Any exception while parsing, such as a missing key in one row, ends parsing
			// silently, and rows added before it stay. Example: if the third pending entry lacks
			// notes_driver, the first two rows are still shown.
			try {
				Log.e("Avery","My Drives"+bookings_type);
				JSONObject json = new JSONObject(result);


				// A status other than 1 stores only the server's message in the message field and
				// adds no rows, which leads to the empty-state views.
				if (json.getInt("status") == 1) {

					// Upcoming keeps every entry of pending_bookings, with no travel_status
					// filter.
					if (bookings_type==1){
						bookingary= json.getJSONObject("detail").getJSONArray("pending_bookings");
					for (int i = 0; i < bookingary.length(); i++) {

							HashMap<String,String> map=new HashMap<>();
							passengers_log_id = bookingary.getJSONObject(
									i).getString("passengers_log_id");
							pickup_location = bookingary.getJSONObject(
									i).getString("pickup_location");
							drop_location = bookingary.getJSONObject(i)
									.getString("drop_location");
							pickuptime = MainActivity.date_time_conv(bookingary.getJSONObject(i)
									.getString("pickuptime"));
							travel_status = bookingary.getJSONObject(
									i).getString("travel_status");
							passenger_name = bookingary.getJSONObject(
									i).getString("passenger_name");
							drivername = bookingary.getJSONObject(
									i).getString("drivername");
							driver_id = bookingary.getJSONObject(i).getString(
									"driver_id");
							pickup_latitude = bookingary.getJSONObject(i).getString(
									"pickup_latitude");
							pickup_longitude = bookingary.getJSONObject(i).getString(
									"pickup_longitude");
							drop_latitude = bookingary.getJSONObject(i).getString(
									"drop_latitude");
							drop_longitude = bookingary.getJSONObject(i).getString(
									"drop_longitude");
							notes = bookingary.getJSONObject(i).getString(
									"notes_driver");

							// The row maps use the same keys in all three branches. The JSON key
							// notes_driver is stored as "notes", pickuptime holds the text
							// returned by MainActivity.date_time_conv, and bookings_type is stored
							// as text, "1" in this branch.
							map.put("passengers_log_id",passengers_log_id);
							map.put("pickup_location",pickup_location);
							map.put("drop_location",drop_location);
							map.put("pickuptime",pickuptime);
							map.put("travel_status",travel_status);
							map.put("passenger_name",passenger_name);
							map.put("driver_id",driver_id);
							map.put("drivername",drivername);
							map.put("bookings_type",""+bookings_type);
							map.put("pickup_latitude",pickup_latitude);
							map.put("pickup_longitude",pickup_longitude);
							map.put("drop_latitude",drop_latitude);
							map.put("drop_longitude",drop_longitude);
							map.put("notes",notes);
							mBookingList.add(map);

					}
					}
					else if(bookings_type==0){
						// Past keeps only entries whose travel_status is "2", "1" or "5"; entries
						// with any other value are skipped.
						bookingary= json.getJSONObject("detail").getJSONArray("past_bookings");
						Log.e("Past Bookings","Past Bookings: "+ bookingary);

						for (int i = 0; i < bookingary.length(); i++) {
							if (bookingary.getJSONObject(i).getString("travel_status").equals("2") ||
									bookingary.getJSONObject(i).getString("travel_status").equals("1") ||
									bookingary.getJSONObject(i).getString("travel_status").equals("5")){

								HashMap<String,String> map=new HashMap<>();
								passengers_log_id = bookingary.getJSONObject(
										i).getString("passengers_log_id");
								pickup_location = bookingary.getJSONObject(
										i).getString("pickup_location");
								drop_location = bookingary.getJSONObject(i)
										.getString("drop_location");
								pickuptime = MainActivity.date_time_conv(bookingary.getJSONObject(i)
										.getString("pickuptime"));
								travel_status = bookingary.getJSONObject(
										i).getString("travel_status");
								passenger_name = bookingary.getJSONObject(
										i).getString("passenger_name");
								drivername = bookingary.getJSONObject(
										i).getString("drivername");
								driver_id = bookingary.getJSONObject(i).getString(
										"driver_id");
								pickup_latitude = bookingary.getJSONObject(i).getString(
										"pickup_latitude");
								pickup_longitude = bookingary.getJSONObject(i).getString(
										"pickup_longitude");
								drop_latitude = bookingary.getJSONObject(i).getString(
										"drop_latitude");
								drop_longitude = bookingary.getJSONObject(i).getString(
										"drop_longitude");
								notes = bookingary.getJSONObject(i).getString(
										"notes_driver");
								map.put("passengers_log_id",passengers_log_id);
								map.put("pickup_location",pickup_location);
								map.put("drop_location",drop_location);
								map.put("pickuptime",pickuptime);
								map.put("travel_status",travel_status);
								map.put("passenger_name",passenger_name);
								map.put("driver_id",driver_id);
								map.put("drivername",drivername);
								map.put("bookings_type",""+bookings_type);
								map.put("pickup_latitude",pickup_latitude);
								map.put("pickup_longitude",pickup_longitude);
								map.put("drop_latitude",drop_latitude);
								map.put("drop_longitude",drop_longitude);
								map.put("notes",notes);

								// Kept rows are also appended to the static TaxiUtil.bookinglist,
								// which this class adds to but never clears.
								TaxiUtil.bookinglist.add(map);
								mBookingList.add(map);

							}
							}

					}

					else if (bookings_type==2){
						// On going joins two arrays in order: pending_bookings entries with
						// travel_status "9" or "3", then past_bookings entries with "2", "1" or
						// "5". Example: pending statuses 9, 4, 3 and past statuses 2, 6 give three
						// rows, in the order 9, 3, 2.
						bookingary= json.getJSONObject("detail").getJSONArray("pending_bookings");
						Log.e("Pending Bookings","Pending Bookings: "+ bookingary);
						for (int i = 0; i < bookingary.length(); i++) {
							if (bookingary.getJSONObject(i).getString("travel_status").equals("9") || bookingary.getJSONObject(i).getString("travel_status").equals("3")){

								HashMap<String,String> map=new HashMap<>();
								passengers_log_id = bookingary.getJSONObject(
										i).getString("passengers_log_id");
								pickup_location = bookingary.getJSONObject(
										i).getString("pickup_location");
								drop_location = bookingary.getJSONObject(i)
										.getString("drop_location");
								pickuptime = MainActivity.date_time_conv(bookingary.getJSONObject(i)
										.getString("pickuptime"));
								travel_status = bookingary.getJSONObject(
										i).getString("travel_status");

								passenger_name = bookingary.getJSONObject(
										i).getString("passenger_name");
								drivername = bookingary.getJSONObject(
										i).getString("drivername");
								driver_id = bookingary.getJSONObject(i).getString(
										"driver_id");
								pickup_latitude = bookingary.getJSONObject(i).getString(
										"pickup_latitude");
								pickup_longitude = bookingary.getJSONObject(i).getString(
										"pickup_longitude");
								drop_latitude = bookingary.getJSONObject(i).getString(
										"drop_latitude");
								drop_longitude = bookingary.getJSONObject(i).getString(
										"drop_longitude");
								notes = bookingary.getJSONObject(i).getString(
										"notes_driver");
								map.put("passengers_log_id",passengers_log_id);
								map.put("pickup_location",pickup_location);
								map.put("drop_location",drop_location);
								map.put("pickuptime",pickuptime);
								map.put("travel_status",travel_status);
								map.put("passenger_name",passenger_name);
								map.put("driver_id",driver_id);
								map.put("drivername",drivername);
								map.put("bookings_type",""+bookings_type);
								map.put("pickup_latitude",pickup_latitude);
								map.put("pickup_longitude",pickup_longitude);
								map.put("drop_latitude",drop_latitude);
								map.put("drop_longitude",drop_longitude);
								map.put("notes",notes);

								TaxiUtil.bookinglist.add(map);
								mBookingList.add(map);

							}

						}

						// This pass uses the same filter as the past tab, so these rows appear
						// under both tabs, tagged here with bookings_type "2".
						bookingary= json.getJSONObject("detail").getJSONArray("past_bookings");

						Log.e("Past Bookings", bookingary.toString());
						for (int i = 0; i < bookingary.length(); i++) {
							if (bookingary.getJSONObject(i).getString("travel_status").equals("2") ||
									bookingary.getJSONObject(i).getString("travel_status").equals("1") ||
									bookingary.getJSONObject(i).getString("travel_status").equals("5")){

								HashMap<String,String> map=new HashMap<>();
								passengers_log_id = bookingary.getJSONObject(
										i).getString("passengers_log_id");
								pickup_location = bookingary.getJSONObject(
										i).getString("pickup_location");
								drop_location = bookingary.getJSONObject(i)
										.getString("drop_location");
								pickuptime = MainActivity.date_time_conv(bookingary.getJSONObject(i)
										.getString("pickuptime"));
								travel_status = bookingary.getJSONObject(
										i).getString("travel_status");
								passenger_name = bookingary.getJSONObject(
										i).getString("passenger_name");
								drivername = bookingary.getJSONObject(
										i).getString("drivername");
								driver_id = bookingary.getJSONObject(i).getString(
										"driver_id");
								pickup_latitude = bookingary.getJSONObject(i).getString(
										"pickup_latitude");
								pickup_longitude = bookingary.getJSONObject(i).getString(
										"pickup_longitude");
								drop_latitude = bookingary.getJSONObject(i).getString(
										"drop_latitude");
								drop_longitude = bookingary.getJSONObject(i).getString(
										"drop_longitude");
								notes = bookingary.getJSONObject(i).getString(
										"notes_driver");
								map.put("passengers_log_id",passengers_log_id);
								map.put("pickup_location",pickup_location);
								map.put("drop_location",drop_location);
								map.put("pickuptime",pickuptime);
								map.put("travel_status",travel_status);
								map.put("passenger_name",passenger_name);
								map.put("driver_id",driver_id);
								map.put("drivername",drivername);
								map.put("bookings_type",""+bookings_type);
								map.put("pickup_latitude",pickup_latitude);
								map.put("pickup_longitude",pickup_longitude);
								map.put("drop_latitude",drop_latitude);
								map.put("drop_longitude",drop_longitude);
								map.put("notes",notes);

								TaxiUtil.bookinglist.add(map);
								mBookingList.add(map);

							}

						}
					}

				} else {

					message=json.getString("message");

				}

			} catch (Exception e) {


			}
		}
		// The list's size after parsing decides the view state. A non-empty list shows the
		// RecyclerView, refreshes the adapter and hides the no-data icon, text and book button; an
		// empty one, from any cause, does the reverse.
		if(mBookingList.size()>0){
			mRecyclerView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			no_data_icon.setVisibility(View.GONE);
			on_nodataTxt.setVisibility(View.GONE);
			bookdriveragain1.setVisibility(View.GONE);
		}else{
			mRecyclerView.setVisibility(View.GONE);
			no_data_icon.setVisibility(View.VISIBLE);
			on_nodataTxt.setVisibility(View.VISIBLE);
			bookdriveragain1.setVisibility(View.VISIBLE);

		}

	}

}



	private void apirequest()
	{
		// Builds the request body: the user id from the "Id" session value, start "0", limit "100"
		// and device_type "1", all as strings.
		JSONObject j=new JSONObject();
		try{
			j.put("id", SessionSave.getSession("Id", TripHistoryAct.this));
			j.put("start", "0");
			j.put("limit", "100");
			j.put("device_type", "1");
			String url="booking_list";
			// When the device is offline, an alert is shown instead and no request is sent, so
			// getResult does not run for this tap.
			if(TaxiUtil.isOnline(TripHistoryAct.this))
			{
				new GetBookinglist(url, j);
			}
			else
			{
				TripHistoryAct.this.alert_view(TripHistoryAct.this, ""+getResources().getString(R.string.message),
						""+getResources().getString(R.string.check_internet_connection),""+getResources().getString(R.string.ok),
						"");
			}

		}
		catch(Exception e){
			// An error while building the body is only printed, and no request is sent.
			e.printStackTrace();
		}


	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the side menu is open, back closes it and returns true. This consumes the key, so
		// onBackPressed does not run. Any other key, or back with the menu closed, goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
			menu.toggle();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		// Removes the entry added in Initialize, so TaxiUtil's list no longer holds this finished
		// screen.
		TaxiUtil.mActivitylist.remove(this);
		// MenuSlider only compares against mTriphistory; a newer history screen keeps its own.
		if (mTriphistory == this) mTriphistory = null;
		super.onDestroy();
	}
}
