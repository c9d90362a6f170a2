/*
 * Builds the left slide-out navigation menu for a screen and fills it from the user's session.
 * slidemenu creates a new SlidingMenu, attaches it to the given activity and inflates the slider
 * layout. It then looks up the layout's views, writes the version, profile name, wallet amount and
 * email read from SessionSave, and highlights the current screen's entry by comparing the stored
 * context with a static activity field of each screen class. A stored profile URL is loaded into
 * the round image through Picasso. Callers construct a MenuSlider with the screen as context and
 * then call slidemenu with that same screen.
 */
package com.ixdelio.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelio.AboutAct;
import com.ixdelio.BookTaxiAct;
import com.ixdelio.CallAndReportissue;
import com.ixdelio.InvitePeopleAct;
import com.ixdelio.MonthlySubscriptionAct;
import com.ixdelio.ProfileAct;
import com.ixdelio.QDMoneyAct;
import com.ixdelio.R;
import com.ixdelio.RateCardAct;
import com.ixdelio.TripHistoryAct;
import com.ixdelio.menu.SlidingMenu;
import com.ixdelio.util.FontHelper;
import com.ixdelio.util.RoundImageSlide;
import com.ixdelio.util.SessionSave;
import com.squareup.picasso.Picasso;

public class MenuSlider {
    /**
     * Holds the menu passed to the constructor only until slidemenu replaces it with the one it
     * builds and returns.
     */
    private SlidingMenu menu;
    /**
     * The screen used for view setup, resource and session reads, and the reference comparisons
     * that pick which entry is highlighted.
     */
    public Context mContext;

    /**
     * Keeps the screen; the screen then builds and attaches its one menu with slidemenu.
     */
    public MenuSlider(Context _context ,SlidingMenu _menu){
        mContext = _context;
        // This menu is discarded when slidemenu runs, since slidemenu always builds a fresh
        // SlidingMenu.
        menu =_menu;
    }

    /**
     * The _context argument is used only for attachToActivity and must be an Activity or the cast
     * throws ClassCastException; everything else uses mContext, so both should be the same screen
     * for the highlight to match the screen the menu sits on.
     */
    public SlidingMenu slidemenu(Context _context) {
        menu = new SlidingMenu(mContext);
        menu.setMode(SlidingMenu.LEFT);
        // Swiping over the screen content does not open the menu in this touch mode.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // The behind offset is set here and again from a dimension resource two lines below; the
        // resource call comes later.
        menu.setBehindOffset(30);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        // Attaching first and then setting the menu layout is what makes the findViewById calls
        // below find views; they would return null before setMenu inflates sliderlay.
        menu.attachToActivity((Activity) _context, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.sliderlay);

        // The font is applied to the slider container, so it covers the entries inside it.
        FontHelper.applyFont(mContext, menu.findViewById(R.id.slider_contain), "DroidSans.ttf");

        // Each lookup casts to the view type expected at that id in sliderlay; a different type
        // throws ClassCastException here, and an id missing from the layout gives null, which
        // fails only where that view is used below.
        TextView aboutTxt = (TextView) menu.findViewById(R.id.menu_aboutTxt);
        TextView txt1 = (TextView) menu.findViewById(R.id.Txt1);
        TextView meTxt = (TextView) menu.findViewById(R.id.menu_meTxt);
        TextView paymentTxt = (TextView) menu
                .findViewById(R.id.menu_paymentTxt);
        TextView historyTxt = (TextView) menu
                .findViewById(R.id.menu_historyTxt);
        TextView favouritesTxt = (TextView) menu
                .findViewById(R.id.menu_favouritesTxt);
        TextView txt2 = (TextView) menu.findViewById(R.id.Txt2);
        TextView gettaxiTxt = (TextView) menu
                .findViewById(R.id.menu_gettaxiTxt);
        TextView menu_fare_text=(TextView)menu.findViewById(R.id.menu_fare_text);
        TextView settingsTxt=(TextView) menu.findViewById(R.id.tv_menu_settings);
        ImageView imgMeTxt = (ImageView) menu.findViewById(R.id.img_meTxt);
        ImageView imgPaymentTxt = (ImageView) menu
                .findViewById(R.id.img_paymentTxt);
        ImageView imghistoryTxt = (ImageView) menu
                .findViewById(R.id.img_historyTxt);
        ImageView imggettaxiTxt = (ImageView) menu
                .findViewById(R.id.img_gettaxiTxt);
        ImageView imgFavouritesTxt = (ImageView) menu
                .findViewById(R.id.img_favouritesTxt);
        ImageView imgaboutTxt = (ImageView) menu.findViewById(R.id.img_aboutTxt);
        ImageView menu_fare_image=(ImageView) menu.findViewById(R.id.menu_fare_image);
        TextView txtVersio = (TextView) menu.findViewById(R.id.versioncode);
        ImageView img_settings=(ImageView)menu.findViewById(R.id.img_settings);
        LinearLayout gettaxiLayout = (LinearLayout) menu.findViewById(R.id.menu_gettaxi);
        LinearLayout aboutLayout=(LinearLayout)menu.findViewById(R.id.menu_about);
        LinearLayout favouritesLayout = (LinearLayout) menu.findViewById(R.id.menu_favourites);
        LinearLayout historyLayout = (LinearLayout) menu.findViewById(R.id.menu_history);
        LinearLayout meLayout = (LinearLayout) menu.findViewById(R.id.menu_me);
        LinearLayout paymentLayout = (LinearLayout) menu.findViewById(R.id.menu_payment);
        LinearLayout fareLayout=(LinearLayout)menu.findViewById(R.id.menu_fare);
        LinearLayout serttingsLayout=(LinearLayout)menu.findViewById(R.id.menu_settings);
        LinearLayout layout_emergency=(LinearLayout)menu.findViewById(R.id.menu_emergency);
        LinearLayout layout_qdMoney=(LinearLayout)menu.findViewById(R.id.menu_qd_money);

        ImageView img_Emerg=(ImageView)menu.findViewById(R.id.img_emergTxt);
        ImageView img_qd=(ImageView)menu.findViewById(R.id.img_qd_Txt);
        TextView emergTxt=(TextView)menu.findViewById(R.id.menu_emergTxt);
        TextView txtQD=(TextView)menu.findViewById(R.id.menu_qd_Txt);
        TextView wallet_amnt=(TextView) menu.findViewById(R.id.wallet_amt);
        LinearLayout callSupportLayout=(LinearLayout)menu.findViewById(R.id.menu_call_support);
        LinearLayout inviteLayout=(LinearLayout)menu.findViewById(R.id.menu_invite_people);
        LinearLayout reportLayout=(LinearLayout)menu.findViewById(R.id.menu_report_issue);

        TextView textMonthly=(TextView)menu.findViewById(R.id.menu_monthly_text);
        ImageView imgMonthlyImg=(ImageView)menu.findViewById(R.id.menu_mnthly_img);

        ImageView img_call = (ImageView) menu.findViewById(R.id.menu_support_image);
        ImageView img_invite_ppl= (ImageView) menu.findViewById(R.id.menu_invite_image);
        ImageView img_report_issue= (ImageView) menu.findViewById(R.id.menu_report_image);
        ImageView imgback= (ImageView) menu.findViewById(R.id.close_icon);
        TextView txtCall =(TextView)menu.findViewById(R.id.menu_support_text);
        TextView txtInvite=(TextView)menu.findViewById(R.id.menu_invite_text);
        TextView txtReport=(TextView)menu.findViewById(R.id.menu_report_text);
        RelativeLayout relay_edit=(RelativeLayout)menu.findViewById(R.id.relay_img_edit);
        TextView txtDriverName = (TextView) menu.findViewById(R.id.txt_driver_profile_name);
        TextView emailtext=(TextView) menu.findViewById(R.id.emailTxt);
        RoundImageSlide imgProfile=(RoundImageSlide)menu.findViewById(R.id.dash_image);


        // The version, name and email are shown as stored in the session; the version gets a "V "
        // prefix, so a stored value of 2.1 reads "V 2.1".
        txtVersio.setText("V "+SessionSave.getSession("app_version", mContext));
        txtDriverName.setText(SessionSave.getSession("ProfileName", mContext));
        // The amount follows the rs_s string and one space, so a stored wallet_amount of 120 shows
        // that string, a space, then 120.
        wallet_amnt.setText(mContext.getResources().getString(R.string.rs_s)+" "+SessionSave.getSession("wallet_amount", mContext));
        emailtext.setText(SessionSave.getSession("Email", mContext));
        // Highlight the menu entry of the screen the menu is attached to
        if(mContext==BookTaxiAct.bookTaxiActivity){

            // The current entry gets bold sky-blue text and its coloured icon; the else branch
            // sets the plain icon, so each if/else pair below leaves its icon set either way.
            gettaxiTxt.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            gettaxiTxt.setTypeface(Typeface.DEFAULT_BOLD);
            imggettaxiTxt.setImageResource(R.drawable.driver_icon);
        }
        else{
            imggettaxiTxt.setImageResource(R.drawable.driver_icon_black);
        }
        // For example, when built from the monthly subscription screen, mContext is the same
        // object as MonthlySubscriptionAct.MonthlyBookAct, so this entry turns bold sky-blue with
        // monthicon, while the other checks fail and set their plain icons.
        if(mContext==MonthlySubscriptionAct.MonthlyBookAct){
            textMonthly.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            textMonthly.setTypeface(Typeface.DEFAULT_BOLD);
            imgMonthlyImg.setImageResource(R.drawable.monthicon);
        }
        else{
            imgMonthlyImg.setImageResource(R.drawable.monthicon_black);
        }

        // Comparisons are by reference, so an entry is highlighted only when the static field
        // holds the very activity instance this menu was built for.
        if(mContext==CallAndReportissue.CallAndRepAct){
            txtCall.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            txtCall.setTypeface(Typeface.DEFAULT_BOLD);
            img_call.setImageResource(R.drawable.supporticon_blue);

        }
        else{
            img_call.setImageResource(R.drawable.support_icon);
        }
        if(mContext==RateCardAct.mRateCardAct){
            menu_fare_text.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            menu_fare_text.setTypeface(Typeface.DEFAULT_BOLD);
            menu_fare_image.setImageResource(R.drawable.ratecardicon_blue);
        }
        else{
            menu_fare_image.setImageResource(R.drawable.rate_card_icon);
        }

        if(mContext==QDMoneyAct.mQDMoneyAct){
            txtQD.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            txtQD.setTypeface(Typeface.DEFAULT_BOLD);
            img_qd.setImageResource(R.drawable.walleticon_blue);
        }
        else{
            img_qd.setImageResource(R.drawable.wallet_icon);
        }
        if(mContext==InvitePeopleAct.mInvitePeople){
            txtInvite.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            txtInvite.setTypeface(Typeface.DEFAULT_BOLD);
            img_invite_ppl.setImageResource(R.drawable.freedrivesicon_blue);
        }
        else{
            img_invite_ppl.setImageResource(R.drawable.freedrives_icon);
        }
        if(mContext==AboutAct.mAbout){
            aboutTxt.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            aboutTxt.setTypeface(Typeface.DEFAULT_BOLD);
            imgaboutTxt.setImageResource(R.drawable.aboutus_icon_blue);
        }
        else{
            imgaboutTxt.setImageResource(R.drawable.aboutus_icon);
        }
        // Unlike the other entries, the profile entry gets white text, no icon change and no else
        // branch, so its icon stays as the layout defines it.
        if(mContext==ProfileAct.mProfile){
            meTxt.setTextColor(mContext.getResources().getColor(R.color.white));
            meTxt.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if(mContext==TripHistoryAct.mTriphistory){
            historyTxt.setTextColor(mContext.getResources().getColor(R.color.skyblue));
            historyTxt.setTypeface(Typeface.DEFAULT_BOLD);
            imghistoryTxt.setImageResource(R.drawable.mydrivesicon_blue);
        }
        else{
            imghistoryTxt.setImageResource(R.drawable.mydrives_icon);
        }
        // The picture loads only when a profile URL is stored; if loading fails, Picasso shows
        // personblue_icon in the round image instead.
        if(!SessionSave.getSession("MENU_PROFILE_URL", mContext).equalsIgnoreCase("")){
            Picasso.with(mContext)
                    .load("" + SessionSave.getSession("MENU_PROFILE_URL", mContext))
                    .error(R.drawable.personblue_icon).into(imgProfile);

        }
        // The returned menu is also kept in the menu field, replacing the one passed to the
        // constructor.
        return menu;
    }
}
