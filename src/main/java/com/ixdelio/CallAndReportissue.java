/*
 * Support screen that offers a phone call to customer care, an email to the admin address stored
 * in the session, and the Hotline FAQ and live chat screens. Initialize publishes the instance
 * through two static fields and TaxiUtil, builds the sliding menu and binds the click and swipe
 * handlers. ClickMethod handles the menu entries; apart from support and logout, each entry starts
 * another screen and finishes this one. The back key closes an open menu before any default
 * handling, and onDestroy removes the instance from TaxiUtil.mActivitylist.
 */
package com.ixdelio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freshdesk.hotline.Hotline;
import com.ixdelio.data.MenuSlider;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.util.SessionSave;
import com.ixdelio.util.TaxiUtil;

public class CallAndReportissue extends MainActivity{
	public static CallAndReportissue mTag;// Shared instance
	public static CallAndReportissue CallAndRepAct;//To access through the other class
	private TextView Title;
	private LinearLayout SlideImg;
	private LinearLayout Live_Chat;
	private TextView call;
	private TextView email;
	private SlidingMenu menu;
	private MenuSlider menuSlider;
	private View viewHorizontalSwipeToRight;
	private TextView walltext;
	private LinearLayout myFAQ;
	
	
	@Override
	public int setLayout() {
		return R.layout.newcallsupport;
	}
	@Override
	public void Initialize() {
		// The static context and the current_act label are set globally here, so other code
		// reading them sees this screen. The label value "MyTaxiAct" is used as it stands.
		TaxiUtil.sContext =this;
		CallAndRepAct = this;
		menuSlider = new MenuSlider(this, menu);
		// menu is assigned from the return value of slidemenu, and every later toggle and the
		// onKeyDown check use that returned menu.
		menu=menuSlider.slidemenu(this);
		getWalletAmount(this);
		mTag=this;// Shared instance
		TaxiUtil.mActivitylist.add(mTag);
		TaxiUtil.current_act = "MyTaxiAct";
		Title = (TextView)findViewById(R.id.header_titleTxt);
		Title.setText(getResources().getString(R.string.support));
		SlideImg=(LinearLayout)findViewById(R.id.leftIconTxt);
		call=(TextView)findViewById(R.id.call_customercare);
		email=(TextView)findViewById(R.id.mail);
		Live_Chat=(LinearLayout)findViewById(R.id.live_chat);
		viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);
		walltext=(TextView)findViewById(R.id.wallet_amt);
		myFAQ = (LinearLayout) findViewById(R.id.faq);
		// The displayed address is the one showReportIssue addresses the mail to.
		email.setText(SessionSave.getSession("AdminMail", this));
		// A right swipe on the strip view opens the menu, the same as tapping the left icon. Both
		// paths refresh the wallet label from the stored wallet_amount session value.
		viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(CallAndReportissue.this) {
			
			 @Override
			 public void onSwipeRight() {
				 menu.toggle();
				 walltext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount",CallAndReportissue.this));
			 }
			
			 // Every touch on the strip goes to the gesture detector, and its result is returned,
			 // so the view consumes the touches the detector recognises.
			 public boolean onTouch (View v, MotionEvent event) {
		         return gestureDetector.onTouchEvent(event);
		     }
			
		 });
		SlideImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.toggle();
				walltext.setText(getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount",CallAndReportissue.this));
			}
		});
		myFAQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Hotline.showFAQs(getApplicationContext());
				
			}
		});
		Live_Chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					   Hotline.showConversations(getApplicationContext());
			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// To call admin Number
				CallCustomerCare(CallAndReportissue.this);
				
			}
		});
		
		email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// To Send Mail to Admin
				showReportIssue();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		hide_keyboard(this);
	}
	@Override
	public void showReportIssue() {
		try {
        	
            // ACTION_SENDTO with a mailto: URI targets email apps. The recipient comes from the
            // AdminMail session value, and the body is "Content" followed directly by the stored
            // ReportMessage, with no separator.
            Intent intentGmail = new Intent(android.content.Intent.ACTION_SENDTO);
            intentGmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{SessionSave.getSession("AdminMail", this)});
            intentGmail.setType("text/plain");
            intentGmail.putExtra(Intent.EXTRA_SUBJECT,"IXDELIO FEEDBACK ");
            intentGmail.putExtra(Intent.EXTRA_TEXT, "Content"+SessionSave.getSession("ReportMessage", this));
            intentGmail.setData(Uri.parse("mailto:"));
            intentGmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentGmail);
            
        } catch (ActivityNotFoundException e) {
           // When no app matches, startActivity throws ActivityNotFoundException, which becomes a
           // toast instead of a crash.
           ShowToast(CallAndReportissue.this, "GMail app not Found in this Device");
        }
	}
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.menu_me:
			Intent i = new Intent(this, ProfileAct.class);
			startActivity(i);
			finish();
			break;
		case R.id.menu_gettaxi:
			// A Request_Status of "2" sends both booking entries to the ongoing trip screen
			// instead of starting a new booking.
			if (SessionSave.getSession("Request_Status", this).equalsIgnoreCase("2")) {
				Intent i1 = new Intent(this, OnGoingTripClass.class);
			
				startActivity(i1);
			
				finish();
			} else {
				Intent i1 = new Intent(this, BookTaxiAct.class);
			
				startActivity(i1);
			
				finish();
			}
			
			break;
		case R.id.menu_monthlyBooking:
			// The monthly entry shows the loading indicator before switching screens.
			showLoading(this);
			if (SessionSave.getSession("Request_Status", this).equalsIgnoreCase("2")) {
				Intent i1 = new Intent(this, OnGoingTripClass.class);
			
				startActivity(i1);
			
				finish();
			} else {
				Intent i1 = new Intent(this, MonthlySubscriptionAct.class);
			
				startActivity(i1);
			
				finish();
			}
			
			break;
		case R.id.menu_fare:
			Intent i2 = new Intent(this, RateCardAct.class);
			startActivity(i2);
			finish();

			break;

		case R.id.menu_history:
			Intent i3 = new Intent(this, TripHistoryAct.class);
			startActivity(i3);
			finish();

			break;
			
		case R.id.menu_qd_money: 
			Intent i6 = new Intent(this,QDMoneyAct.class); 
			startActivity(i6);
			finish();
			
			break;

		case R.id.menu_invite_people:
			Intent i4 = new Intent(this, InvitePeopleAct.class);
			overridePendingTransition(0, 0);
			startActivity(i4);
			finish();

			break;

		// This screen is already support, so this entry only closes the menu and starts nothing.
		case R.id.menu_call_support:
			menu.toggle();
			break;

		case R.id.menu_about:
			Intent i5 = new Intent(this, AboutAct.class);
			startActivity(i5);
			finish();
			break;

		case R.id.menu_logout:
			menu.toggle();
			// Any exception from logout is ignored; the menu has already been closed either way.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the menu open only closes the menu and consumes the key; otherwise the normal
		// key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
			menu.toggle();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		TaxiUtil.mActivitylist.remove(this);
		super.onDestroy();
	}
}
