/*
 * Runs the About screen, which shows the app version and offers links to social pages, the Play
 * Store listing, a customer care call and a terms page fetched from the server. Initialize finds
 * the views and attaches every listener, and the sliding menu it builds is shared by the header
 * button, the swipe strip, ClickMethod and onKeyDown. Initialize sets the static handles mAbout
 * and TaxiUtil.sContext and registers the activity in TaxiUtil.mActivitylist. onDestroy undoes
 * these, clearing a handle only if it still points at this instance. Tapping terms creates a
 * ShowWebpage, which sends a JSON request to "dynamic_page" and, when the reply has status 1,
 * opens TermsAndConditions with the returned content and title.
 */
package com.ixdelio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class AboutAct extends MainActivity {
    /**
     * Always false; it is passed as the method flag to every Volley_JSON request ShowWebpage
     * starts.
     */
    private final boolean useGetMethod = false;
    private TextView HeadTitle;
    private TextView DoneBtn;
    private LinearLayout CancelBtn;
    private SlidingMenu menu;
    private MenuSlider menuSlider;
    private View viewHorizontalSwipeToRight;
    /**
     * Public static reference to the live About screen, set in Initialize and reset to null in
     * onDestroy only while it still refers to that same instance.
     */
    public static Activity mAbout;
    private TextView VersionNo;
    private TextView like_us_fb;
    private TextView twitter_view;
    private LinearLayout rate_us_on_playstore;
    private TextView terms_con;
    private ImageView call_icon;
    private TextView wallet_text;

    @SuppressWarnings("deprecation")
    @Override
    public int setLayout() {
        return R.layout.aboutactlay;
    }

    @Override
    public void Initialize() {

        mAbout = this;
        TaxiUtil.sContext = this;
        TaxiUtil.mActivitylist.add(this);
        getWalletAmount(AboutAct.this);

        FontHelper.applyFont(this, findViewById(R.id.about_contain), "DroidSans.ttf");
        // menu is still unassigned when handed to the constructor; the usable menu is the one
        // slidemenu returns, and every later toggle and isMenuShowing call relies on that returned
        // instance.
        menuSlider = new MenuSlider(this, menu);
        menu = menuSlider.slidemenu(this);
        CancelBtn = (LinearLayout) findViewById(R.id.leftIconTxt);
        call_icon = (ImageView) findViewById(R.id.call_icon);
        wallet_text = (TextView) findViewById(R.id.wallet_amt);
        VersionNo = (TextView) findViewById(R.id.versionNo);
        // The header's call icon is shown and its right-hand button hidden, so this screen offers
        // only the menu and customer care actions.
        call_icon.setVisibility(View.VISIBLE);
        DoneBtn = (TextView) findViewById(R.id.rightIconTxt);
        like_us_fb = (TextView) findViewById(R.id.like_us_fb);
        twitter_view = (TextView) findViewById(R.id.twitter_lay_view);
        rate_us_on_playstore = (LinearLayout) findViewById(R.id.rateapplay);
        terms_con = (TextView) findViewById(R.id.terms_contain);
        DoneBtn.setVisibility(View.GONE);
        HeadTitle = (TextView) findViewById(R.id.header_titleTxt);
        HeadTitle.setText(getResources().getString(R.string.menu_about));
        viewHorizontalSwipeToRight = findViewById(R.id.view_horizontal_view);
        /*Toggle menu*/
        CancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After toggling, the wallet label is refreshed from the session so it matches the
                // stored value, e.g. the currency string, a space, then "150".
                menu.toggle();
                wallet_text.setText(getResources().getString(R.string.rs_s) + " " +
                        SessionSave.getSession("wallet_amount", AboutAct.this));
            }
        });
        // The version label comes from the session entry "app_version", not from the package data,
        // so it shows whatever was last saved there.
        VersionNo.setText(getResources().getString(R.string.app_buildversion) + " "
                + SessionSave.getSession("app_version", AboutAct.this));

        /*View Touch*/
        viewHorizontalSwipeToRight.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                menu.toggle();
                wallet_text.setText(getResources().getString(R.string.rs_s) + " " +
                        SessionSave.getSession("wallet_amount", AboutAct.this));
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the strip goes to the inherited gestureDetector, and its return
                // value decides whether the strip consumes the event.
                return gestureDetector.onTouchEvent(event);
            }
        });

        /*Like us In FB*/
        like_us_fb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the Facebook page in whichever app handles ACTION_VIEW for that link.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/exampletaxi/?fref=nf"));

                startActivity(intent);
            }
        });

        /*Like us In Twitter*/
        twitter_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_t = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/ExampleTaxi"));

                startActivity(intent_t);
            }
        });

        /*Terms and Condition*/
        terms_con.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Request body fields: the page key "termsconditions" and device_type "2".
                    JSONObject j = new JSONObject();
                    j.put("pagename", "termsconditions");
                    j.put("device_type", "2");
                    String url = "dynamic_page";
                    // Creating the object starts the request at once; the reply arrives later in
                    // getResult, which opens the terms screen.
                    new ShowWebpage(url, j, 1);
                } catch (Exception e) {
                    // A failure while building the request is only logged, so the tap does nothing
                    // visible.
                    e.printStackTrace();
                }
            }
        });

        /*Rate us on PlayStore*/
        rate_us_on_playstore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Package.toString() gives "package " followed by the name, e.g. "package
                // com.ixdelio", so index 1 is this class's Java package name used as the Play
                // Store id.
                Package pack=AboutAct.this.getClass().getPackage();
                String localPackage =pack.toString();
                String [] packarr=localPackage.split(" ");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packarr[1]));
                startActivity(browserIntent);
            }
        });

        call_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CallCustomerCare comes from MainActivity and receives this activity as its
                // context.
                CallCustomerCare(AboutAct.this);
            }
        });
    }

    /**
     * Handles taps on the sliding menu items by view id. Most items start the target screen and
     * finish this one, so the About screen does not stay in the back stack.
     */
    public void ClickMethod(View v) {
        switch (v.getId()) {
            /** Menu Profile Relative Layout Clickable **/
            case R.id.menu_me:
                Intent i = new Intent(AboutAct.this, ProfileAct.class);
                startActivity(i);
                finish();
                break;
            case R.id.menu_gettaxi:
                // Request_Status "2" sends the user to the ongoing trip screen instead of booking,
                // and the monthly booking item does the same.
                if (SessionSave.getSession("Request_Status", AboutAct.this).equalsIgnoreCase("2")) {
                    Intent i1 = new Intent(AboutAct.this, OnGoingTripClass.class);
                    startActivity(i1);
                    finish();
                } else {
                    Intent i2 = new Intent(AboutAct.this, BookTaxiAct.class);
                    startActivity(i2);
                    finish();
                }
                break;
            case R.id.menu_monthlyBooking:
                if (SessionSave.getSession("Request_Status", AboutAct.this).equalsIgnoreCase("2")) {
                    Intent i3 = new Intent(AboutAct.this, OnGoingTripClass.class);
                    startActivity(i3);
                    finish();
                } else {
                    Intent i4 = new Intent(AboutAct.this, MonthlySubscriptionAct.class);
                    startActivity(i4);
                    finish();
                }
                break;
            case R.id.menu_fare:
                Intent i5 = new Intent(AboutAct.this, RateCardAct.class);
                startActivity(i5);
                finish();
                break;
            case R.id.menu_history:
                Intent i6 = new Intent(AboutAct.this, TripHistoryAct.class);
                startActivity(i6);
                finish();

                break;
            case R.id.menu_qd_money:
                // Only some items close the menu before leaving. The others finish the activity
                // with the menu still in whatever state it was.
                menu.toggle();
                Intent i7 = new Intent(AboutAct.this, QDMoneyAct.class);
                startActivity(i7);
                finish();
                break;
            case R.id.menu_invite_people:
                Intent i8 = new Intent(AboutAct.this, InvitePeopleAct.class);
                startActivity(i8);
                finish();
                break;
            case R.id.menu_call_support:
                menu.toggle();
                Intent i9 = new Intent(AboutAct.this, CallAndReportissue.class);
                startActivity(i9);
                finish();
                break;
            // The user is already on About, so this item only closes the menu.
            case R.id.menu_about:
                menu.toggle();
                break;
            case R.id.menu_logout:
                // logout runs inside try so an exception from it or from the toggle is logged
                // rather than crashing the menu tap.
                try {
                    menu.toggle();
                    logout(AboutAct.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the menu is open, Back closes it and returns true so the activity stays. Otherwise
        // the base class handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
            menu.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Matches the add in Initialize so the shared activity list does not keep a destroyed
        // screen.
        TaxiUtil.mActivitylist.remove(this);
        // A newer About screen may already hold the static handles.
        if (mAbout == this) mAbout = null;
        // Same guard as mAbout: the shared context is cleared only if no other screen has replaced
        // it since.
        if (TaxiUtil.sContext == this) TaxiUtil.sContext = null;
        super.onDestroy();
    }

    /**
     * Callback for one dynamic page request. The constructor sends the request and getResult turns
     * the server's JSON reply into either a TermsAndConditions launch or a toast.
     */
    private class ShowWebpage implements APIResult {
        int type;

        public ShowWebpage(String url, JSONObject data, int pagetype) {
            type = pagetype;
            // ShowWebpage.this is handed over as the APIResult, so the reply comes back to this
            // instance's getResult.
            new Volley_JSON(AboutAct.this, ShowWebpage.this, data, useGetMethod).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // Only status 1 counts as success. A missing "detail", "content" or
                        // "title" key throws, and the inner catch shows it as an "Exception Error"
                        // toast.
                        if (response.getInt("status") == 1) {
                            String content = response.getJSONObject("detail").getString("content");
                            String name = response.getJSONObject("detail").getString("title");
                            Intent intent = new Intent(AboutAct.this, TermsAndConditions.class);
                            Bundle bundle = new Bundle();
                            // The content goes in as a direct extra while name and status go
                            // through the bundle. putExtras merges both into the same intent
                            // extras.
                            intent.putExtra("content", content);
                            bundle.putString("name", name);
                            bundle.putBoolean("status", false);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            // Any other status is shown as it stands, e.g. status 0 gives " Status
                            // Error : 0".
                            ShowToast(AboutAct.this, " Status Error : " + response.getString("status"));
                        }

                    } catch (Exception e) {
                        ShowToast(AboutAct.this, "Exception Error : " + e.toString());
                    }
                } else {
                    // On a failed request the result string itself is shown as the toast text.
                    ShowToast(AboutAct.this, result);
                }
            } catch (Exception e) {
                // The outer catch covers exceptions thrown by the toasts or the activity launch
                // above, which are only logged.
                e.printStackTrace();
            }
        }
    }

}
